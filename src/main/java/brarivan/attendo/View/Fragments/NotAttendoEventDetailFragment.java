/*
 * Shows one personal CPD event from the arguments. onCreateView runs Init, which binds the views
 * and wires back to pop the stack. onActivityCreated then reads the event and fills the texts, and
 * shows either a pager of its pictures or a no-pictures notice.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.NonEventDetailImgPagerAdapter;
import brarivan.attendo.Model.Non_attendo_events;
import brarivan.attendo.R;

/**
 * A personal CPD event (arg "EVENT" = Non_attendo_events): its pictures in a pager, name, date,
 * CPD hours, place and description.
 */
public class NotAttendoEventDetailFragment extends Fragment {

    Context mContext;
    FragmentActivity mActivity;
    /**
     * Set in onActivityCreated, after Init has bound the views it fills.
     */
    Non_attendo_events event;

    ImageView imgBack;
    ViewPager vpImages;
    FontTextView tvNoPictures, tvName, tvDate, tvCpd, tvAddress, tvDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.not_attendo_event_detail_fragment, null);
        return Init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The event is read here, once the views from Init exist.
        event = (Non_attendo_events) getArguments().getSerializable("EVENT");

        tvName.setText(event.getNon_event_name());
        tvDate.setText(event.getNon_event_date());
        // A prefixed count, for example a value of 3 shows "CPD hours: 3".
        tvCpd.setText("CPD hours: " + event.getNon_event_cpd());
        tvAddress.setText(event.getNon_event_address());
        tvDescription.setText(event.getNon_event_description());

        // A null or empty picture list hides the pager and shows the notice. Exactly one of the
        // two is ever visible.
        boolean hasPictures = event.getNon_event_pictures() != null && !event.getNon_event_pictures().isEmpty();
        vpImages.setVisibility(hasPictures ? View.VISIBLE : View.GONE);
        tvNoPictures.setVisibility(hasPictures ? View.GONE : View.VISIBLE);
        if (hasPictures) {
            // The pages are fragments nested in this one, so they use the child fragment manager.
            // No adapter is set when there are no pictures.
            vpImages.setAdapter(new NonEventDetailImgPagerAdapter(getChildFragmentManager(), mContext, event.getNon_event_pictures()));
        }
    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();

        imgBack = view.findViewById(R.id.img_back);
        vpImages = view.findViewById(R.id.vp_images);
        tvNoPictures = view.findViewById(R.id.tv_no_pictures);
        tvName = view.findViewById(R.id.tv_event_name);
        tvDate = view.findViewById(R.id.tv_date);
        tvCpd = view.findViewById(R.id.tv_cpd);
        tvAddress = view.findViewById(R.id.tv_address);
        tvDescription = view.findViewById(R.id.tv_description);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only pops the stack and saves nothing.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
