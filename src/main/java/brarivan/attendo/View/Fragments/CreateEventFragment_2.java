/*
 * Second step of the event creation flow: it loads the exhibitors the backend returns for the
 * current event and shows them in a two-column grid where taps toggle selection. It then posts
 * either the chosen exhibitor ids or a skip status, and opens step three with the event.
 * onCreateView binds the views through Init before onActivityCreated reads the EVENT and EDITING
 * arguments and starts the fetch. Both network requests report to the same onSuccess, which tells
 * them apart by request URL. The field addSkip is set just before a submit and read when that
 * request's reply arrives.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import brarivan.attendo.Controller.Adapters.ExhibitorsGridAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Exhibitors;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.CreateEventStepsListener;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.ItemDecorationAlbumColumns;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons, the shared back arrow and grid items, and as
 * the HTTP callback for both endpoints it calls.
 */
public class CreateEventFragment_2 extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback, ExhibitorsGridAdapter.clickListener {

    ImageView imgNoRecord;
    View rootView;
    /**
     * exhIDs holds the last comma-joined selection; addSkip is "add" or "skip" for the last
     * submit, and onSuccess reads it to set has_exhibitor.
     */
    String exhIDs, addSkip = "";
    RecyclerView mExhibitorsRV;
    /**
     * Filled only by a successful get_exhibitors reply; stays null until then.
     */
    ArrayList<Exhibitors> mExhibList;
    ExhibitorsGridAdapter exhibitorsGridAdapter;
    TextView btnSkip;
    private TextView btnNext;
    FloatingActionButton fab_add;
    Globals mGlobal;
    Events event;
    /**
     * Taken from the arguments and passed on unchanged to step three.
     */
    boolean editing;
    String eventID;
    Context mContext;
    FragmentActivity mActivity;
    CreateEventStepsListener stepsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the layout is inflated once while Init
        // rebinds the views on every call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.create_event_fragment_2, null);
        return Init(rootView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Depends on mContext, which Init set during onCreateView.
        ActivityMain.SetImageInfo(CreateEventMainFragment.ImgInfo, mContext.getString(R.string.INFO_TAG_CREATE_EVENT2));
        // The parent fragment must implement CreateEventStepsListener or this cast throws;
        // UpdateSteps(1) marks this step in the parent's indicator.
        stepsListener = (CreateEventStepsListener) getParentFragment();
        stepsListener.UpdateSteps(1);
        ActivityMain.mTvABTitle.setText("Add Exhibitors");

        // Arguments are required here, and EVENT must be present because its id is read straight
        // away.
        event = (Events) getArguments().getSerializable("EVENT");
        eventID = event.getEvent_id();
        editing = getArguments().getBoolean("EDITING");
        // When editing an event that already has exhibitors, Skip is hidden so the only way on is
        // submitting a selection.
        if(editing) {
            if(event.getHas_exhibitor().equals("yes")) {
                btnSkip.setVisibility(View.GONE);
            }
        }
        // The request is asynchronous; the grid is built later in onSuccess.
        FetchExhibitors();
        CreateEventMainFragment.imgInfo.setVisibility(View.GONE);

        btnNext.setOnClickListener(this);
        fab_add.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        // The back arrow belongs to the parent fragment, but its clicks come here and are handled
        // by the img_back case.
        CreateEventMainFragment.imgBack.setOnClickListener(this);
    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        // The application object is cast to Globals to reach the active user's id for every
        // request.
        mGlobal = (Globals) mActivity.getApplicationContext();
        imgNoRecord = view.findViewById(R.id.img_no_record);

        btnSkip = view.findViewById(R.id.btn_skip);
        mExhibitorsRV = view.findViewById(R.id.rv_exhibitors);
        mExhibitorsRV.setNestedScrollingEnabled(false);
        btnNext = view.findViewById(R.id.btn_exhibitor_next);
        fab_add = view.findViewById(R.id.fab_add);
        return view;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exhibitor_next:
                // addSkip must be set before the request, since onSuccess reads it when the reply
                // arrives.
                addSkip = "add";
                SelectExhibitors();
                break;

            case R.id.fab_add:
                // Exhibitor creation replaces content in the activity's fragment manager, not the
                // parent's child manager.
                Fragment createEventFragment = new CreateExhibitorFragment();
                Utility.ReplaceFragment(createEventFragment,mActivity.getSupportFragmentManager());
                break;

            case R.id.btn_skip:
                addSkip = "skip";
                Skip();
                break;

            case R.id.img_back:
                // Going back rebuilds step one with the same event object, so its edits carry
                // over.
                Bundle bundle=new Bundle();
                bundle.putSerializable("EVENT", event);
                Utility.ReplaceFragment_create_event(new CreateEventFragment_1(), getFragmentManager(),bundle);
                break;
        }

    }

    private void Skip() {
        // A skip posts only user, event and status "skip", with no exhibitors field.
        String eventID = event.getEvent_id();
        FormBody params = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", eventID)
                .add("status", addSkip)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-backend.example/api/v0.1/event_exhibitor_info", params, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SelectExhibitors() {
        // Joins selected ids in list order; with ids 4 and 9 selected the result is "4,9", and the
        // empty first separator avoids a leading comma.
        StringBuilder IDs = new StringBuilder();
        String separator = "";
        for (Exhibitors exhib : exhibitorsGridAdapter.mExList) {
            if (exhib.isIs_selected()) {
                IDs.append(separator).append(exhib.getExhibitor_id());
                separator = ",";
            }
        }
        exhIDs = IDs.toString();
        // toString never returns null, so an empty string means nothing was selected; then only an
        // alert is shown and no request is sent.
        if (exhIDs == null || exhIDs.equals("")) {
            Utility.ShowAlert(mActivity, "Exhibitors", "No Exhibitors selected");
        } else {
            String eventID = event.getEvent_id();
            FormBody params = new FormBody.Builder()
                    .add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("event_id", eventID)
                    .add("exhibitors", exhIDs)
                    .add("status", addSkip)
                    .build();
            try {
                HttpHelper.CallApi(mActivity, "https://events-backend.example/api/v0.1/event_exhibitor_info", params, this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("IDs", exhIDs);

    }



    private void FetchExhibitors() {
        // Posts the user and event ids; the reply is matched in onSuccess by the get_exhibitors
        // URL.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", mGlobal.mActiveUser.getUser_id());
        builder.add("event_id", event.getEvent_id());
        try {
            FormBody formBody = builder.build();
            HttpHelper.CallApi(mActivity, "https://events-backend.example/api/v0.1/get_exhibitors", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed request shows nothing on screen; the posted runnable is empty.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }


    @Override
    public void onSuccess(Call call, String response) {
        Log.d("Res~~~~~~~~~~~~~", response);
        try {
            // Both endpoints share this callback, so the request URL decides which branch parses
            // the reply.
            String url = call.request().url().toString();

            if (url.equals("https://events-backend.example/api/v0.1/get_exhibitors")) {
                Gson gson = new Gson();
                final JSONObject jsonObject = new JSONObject(response);
                // On a non-"true" status mExhibList keeps its earlier value, null on first load,
                // and SetAdapter then shows the no-record image.
                if (jsonObject.getString("status").equals("true")) {
                    Exhibitors[] exhibArrray = gson.fromJson(jsonObject.getString("response"), Exhibitors[].class);
                    mExhibList = new ArrayList<>(Arrays.asList(exhibArrray));
                }
                // View changes are posted with runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SetAdapter(mExhibList);
                    }
                });

            } else if (url.equals("https://events-backend.example/api/v0.1/event_exhibitor_info")) {
                Gson gson = new Gson();
                final JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("true")) {
                    // The pending action decides the flag: "skip" sets has_exhibitor to "no",
                    // "add" sets it to "yes".
                    if (addSkip.equals("skip")) {
                        event.setHas_exhibitor("no");
                    } else if (addSkip.equals("add")) {
                        event.setHas_exhibitor("yes");
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Step three gets the editing flag and the event with its updated
                            // has_exhibitor value.
                            Bundle bundle=new Bundle();
                            bundle.putBoolean("EDITING", editing);
                            bundle.putSerializable("EVENT", event);
                            Utility.ReplaceFragment_create_event(new CreateEventFragment_3(), getFragmentManager(),bundle);
                        }
                    });

                } else {
                    // When the backend refuses the submit, its message is shown as a toast and the
                    // user stays on this step.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (JSONException json) {
            // Malformed JSON is only printed; no view changes follow.
            json.printStackTrace();
        }
    }

    //**********************
    //*****SET ADAPTER******
    //**********************

    private void SetAdapter(ArrayList<Exhibitors> mExList) {
        // A null or empty list shows the no-record image and hides Next, so SelectExhibitors can
        // only run once an adapter exists.
        if (mExList != null && mExList.size() > 0) {
            imgNoRecord.setVisibility(View.GONE);
            mExhibitorsRV.setLayoutManager(new GridLayoutManager(mContext, 2));
            // The adapter receives the mExhibList field, which is the same list onSuccess passed
            // in as mExList.
            exhibitorsGridAdapter = new ExhibitorsGridAdapter(mActivity, this, mExhibList);
            mExhibitorsRV.setAdapter(exhibitorsGridAdapter);
            // the kept view keeps the spacing of an earlier load, so it is added once
            if (mExhibitorsRV.getItemDecorationCount() == 0)
                mExhibitorsRV.addItemDecoration(new ItemDecorationAlbumColumns(
                        getResources().getDimensionPixelSize(R.dimen.dp_1), 2));
            // Next is shown only when at least one exhibitor exists.
            btnNext.setVisibility(View.VISIBLE);

            // The click listener goes to the adapter both through its constructor and through this
            // setter.
            exhibitorsGridAdapter.setClickListener(this);
        } else {
            imgNoRecord.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position, Exhibitors model) {
        // Toggles selection in the adapter's own list, which SelectExhibitors reads, then redraws
        // the grid.
        if (exhibitorsGridAdapter.mExList.get(position).isIs_selected()) {
            exhibitorsGridAdapter.mExList.get(position).setIs_selected(false);
        } else {
            exhibitorsGridAdapter.mExList.get(position).setIs_selected(true);
        }
        // notifyDataSetChanged redraws the whole grid so the toggled item shows its new state.
        exhibitorsGridAdapter.notifyDataSetChanged();
    }
}
