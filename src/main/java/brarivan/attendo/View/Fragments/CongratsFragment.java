/*
 * Shows a confirmation screen after an event is saved, with wording picked from the payment status
 * of the "EVENT" argument. Its close icon selects the first tab of the main activity's bottom bar
 * and replaces this screen with the events pager at position 0.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

public class CongratsFragment extends Fragment implements View.OnClickListener {

    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;

    FontTextView tvTxt,tvDesc;
    ImageView imgClose;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so the layout_ attributes on the layout's root element are
        // ignored.
        return inflater.inflate(R.layout.create_event_success_view, null);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Init(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires a Serializable Events under "EVENT". A payment status of exactly "true" selects
        // the "updated" heading; null or any other value selects "created". The description text
        // is the same in both cases.
        Events objEvet = (Events) getArguments().getSerializable("EVENT");
        if(objEvet.getPayment_status() != null && objEvet.getPayment_status().equals("true") ) {
            tvTxt.setText("Your event has been updated !");
            tvDesc.setText("Give us few minutes to set up this event, an event approval will be sent shortly.");
        }else{
            tvTxt.setText("Your event has been Created !");
            tvDesc.setText("Give us few minutes to set up this event, an event approval will be sent shortly.");
        }
    }

    private View Init(View view) {

        // The activity and application references are set here, once the view exists and the
        // fragment is attached.
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        imgClose = (ImageView) view.findViewById(R.id.img_close);
        tvTxt = (FontTextView) view.findViewById(R.id.tv_text);
        tvDesc = (FontTextView) view.findViewById(R.id.tv_description);
        imgClose.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {

        // Selects the first tab through the activity's static bottom bar, then shows the events
        // pager with POSITION 0.
        ActivityMain.bottomBarOrg.onClick(ActivityMain.bottomBarOrg.getTabAtPosition(0));
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", 0);
        Utility.ReplaceFragment(new EventsPagerFragment(), mActivity.getSupportFragmentManager(), bundle);
    }
}
