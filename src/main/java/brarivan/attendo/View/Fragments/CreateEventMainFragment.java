/*
 * Hosts the multi-step create/edit event flow. On creation it loads the first step into its child
 * fragment manager, passes the event along when arguments exist (edit mode) and records create
 * versus edit in the global isCreatEvent flag. The header widgets are published through static
 * fields, so the step fragments can relabel or hide the header icons and rebind the back arrow.
 * Steps report their position through UpdateSteps, which colours the five step labels and the four
 * lines between them.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.CreateEventStepsListener;
import brarivan.attendo.Utilities.Utility;

import java.util.ArrayList;

public class CreateEventMainFragment extends Fragment implements CreateEventStepsListener {

    ArrayList<View> mLines;
    ArrayList<FontTextView> mTvList;
    private FontTextView tv1, tv2, tv3, tv4, tv5;
    private View line1, line2, line3, line4;
    View view;
    public static ImageView ImgInfo, imgBack, imgInfo;
    TextView tvTitle;

    Context mContext;
    FragmentActivity mActivity;
    public static boolean exitEditing;
    public static View viewSteps, header;
    Globals mGlobal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) (mActivity.getApplicationContext());
        // Arguments mean edit mode: only the "EVENT" object is forwarded to step 1, and
        // isCreatEvent becomes false.
        if (getArguments() != null) {
            Events event = (Events) getArguments().getSerializable("EVENT");
            Bundle args = new Bundle();
            args.putSerializable("EVENT", event);
            Utility.ReplaceFragment_create_event(new CreateEventFragment_1(), getChildFragmentManager(),args);
            mGlobal.isCreatEvent=false;
        } else {
            Utility.ReplaceFragment_create_event(new CreateEventFragment_1(), getChildFragmentManager());
            mGlobal.isCreatEvent=true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, for example when returning from the back
        // stack, so Init and the static view fields run only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.create_event_main_fragment, null);
            view = Init(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null){
            tvTitle.setText("Edit Event");
        }
        else {
            tvTitle.setText("Create Event");
        }
    }

    private View Init(View view) {

        tv1 = (FontTextView) view.findViewById(R.id.tv_1);
        tv2 = (FontTextView) view.findViewById(R.id.tv_2);
        tv3 = (FontTextView) view.findViewById(R.id.tv_3);
        tv4 = (FontTextView) view.findViewById(R.id.tv_4);
        tv5 = (FontTextView) view.findViewById(R.id.tv_5);
        tvTitle = (FontTextView) view.findViewById(R.id.tv_actionbar_title);

        line1 = view.findViewById(R.id.line_1);
        line2 = view.findViewById(R.id.line_2);
        line3 = view.findViewById(R.id.line_3);
        line4 = view.findViewById(R.id.line_4);

        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgInfo = (ImageView) view.findViewById(R.id.img_info);
        ImgInfo = (ImageView) view.findViewById(R.id.img_info_);
        header = view.findViewById(R.id.header);
        viewSteps = view.findViewById(R.id.view_steps);

        // Both lists follow step order, because UpdateSteps indexes them directly by step.
        mTvList = new ArrayList<>();
        mTvList.add(tv1);
        mTvList.add(tv2);
        mTvList.add(tv3);
        mTvList.add(tv4);
        mTvList.add(tv5);

        mLines = new ArrayList<>();
        mLines.add(line1);
        mLines.add(line2);
        mLines.add(line3);
        mLines.add(line4);

        return view;
    }

    /**
     * Accepts -1 to 4: -1 highlights step 0 but keeps the back arrow, and 0 hides the arrow.
     * Labels after the current one are deselected, the line just before it turns green and later
     * lines turn grey; earlier labels and lines keep the state set by previous calls. Example: 2
     * selects tv3, deselects tv4 and tv5, turns line index 1 green and turns indexes 2 and 3 grey.
     * Values above 4 run past the five-label list.
     */
    @Override
    public void UpdateSteps(int currentStep) {
        if (currentStep == -1) {
            imgBack.setVisibility(View.VISIBLE);
            currentStep = 0;
        } else if (currentStep == 0) {
            imgBack.setVisibility(View.GONE);
        } else {
            imgBack.setVisibility(View.VISIBLE);
        }
        mTvList.get(currentStep).setSelected(true);

        for (int i = currentStep + 1; i < mTvList.size(); i++) {
            mTvList.get(i).setSelected(false);
        }
        if (currentStep != 0) {
            int index = currentStep - 1;
            mLines.get(index).setBackgroundColor(getResources().getColor(R.color.apple_green));
            for (int i = index + 1; i < mLines.size(); i++) {
                mLines.get(i).setBackgroundColor(getResources().getColor(R.color.light_grey));
            }
        } else {
            for (int i = currentStep; i < mLines.size(); i++) {
                mLines.get(i).setBackgroundColor(getResources().getColor(R.color.light_grey));
            }
        }
    }

}
