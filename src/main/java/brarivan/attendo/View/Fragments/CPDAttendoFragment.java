/*
 * Shows a pull-to-refresh list of the user's Attendo CPD events fetched from a remote API, with a
 * CPD count in the list header, text search, date or title sorting and an emailed CSV report.
 * onCreate starts the list request. HttpHelper reports back through onSuccess or onFailure, and
 * ParseEvents tells a list response from a report response by comparing the request URL, then
 * hands the list to SetEventsAdapter on the UI thread. Each successful load rebuilds the adapter,
 * the search watcher and the header count, while the sort menu reorders the adapter's own list in
 * place. The root view is inflated once and reused when the fragment's view is created again.
 */
package brarivan.attendo.View.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.internal.NavigationMenu;
import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.CpdEventsAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own list item listener, HTTP callback and click listener; that click listener is
 * attached only to the blur overlay.
 */
public class CPDAttendoFragment extends Fragment implements AdapterView.OnItemClickListener, HttpHelper.HttpCallback, View.OnClickListener {

    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;

    View view;
    View header;
    /**
     * Read from the "event_type" argument and passed to the adapter and to the detail screen.
     */
    String mEventType;

    PullToRefreshView mPullToRefreshView;
    ListView mEventslv;
    FabSpeedDial fab_EventsSort;
    FontEditText mTxtSearch;
    ImageView imgNoRecord;

    View viewBlur, headerSearach;

    CpdEventsAdapter eventsAdapter;
    /**
     * Written on the HTTP callback path and read by the UI-thread runnable posted right after it.
     */
    ArrayList<Events> mAttendoEvents;
    /**
     * Kept so the next load can detach it before attaching a new one.
     */
    TextWatcher searchWatcher;

    Dialog dialogEmailConfirmation;
    FontButton btnOkEmailConfirmDialog,btnCancelEmailConfirmDialog;

    RequestBody body;
    /**
     * Set by ParseEvents before SetEventsAdapter writes it into the header text.
     */
    String cpdCount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        // Requires arguments holding "event_type"; with no arguments, getArguments() returns null
        // and this line throws.
        mEventType = getArguments().getString("event_type");
        // Starts the first list load before any view exists; the response later fills views
        // created in onCreateView.
        FetchEvents(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.cpd_att_events, container, false);
            view = Init(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onPrepareMenu shows the blur overlay while the speed-dial menu is open, and both close
        // paths hide it again.
        fab_EventsSort.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                viewBlur.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.sort_09:
                        sort("date");
                        break;
                    case R.id.sort_az:
                        sort("name");
                        break;
                    case R.id.gen_csv:
                        // The dialog is created first and the OK listener is attached afterwards,
                        // because ShowEmailConfirmation makes new buttons and clears their OK
                        // listener.
                        ShowEmailConfirmation(mActivity,"Confirmation!","Do you want to email a report of Attendo events to yourself?");
                        btnOkEmailConfirmDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                generateCSV();
                                dialogEmailConfirmation.dismiss();
                            }
                        });
                        break;
                }
                // Runs after every menu choice, so rows reordered in place by sort are redrawn.
                eventsAdapter.notifyDataSetChanged();
                viewBlur.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void onMenuClosed() {
                viewBlur.setVisibility(View.GONE);
            }
        });

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Waits 500 ms, then reloads; the spinner is stopped by SetEventsAdapter, by the
                // failure paths, or by a status other than "true".
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        FetchEvents(false);

                    }
                }, 500);
            }

        });

        mEventslv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Pull to refresh is enabled only while the first visible position is 0, the
                // header, so scrolling back up through the list does not start a reload.
                if (i == 0)
                    mPullToRefreshView.setEnabled(true);
                else
                    mPullToRefreshView.setEnabled(false);
            }
        });
    }

    /**
     * Posts the user id and tag to the report endpoint; the reply arrives in onSuccess, where the
     * URL check routes it to an alert instead of the list.
     */
    private void generateCSV() {
        RequestBody body = new FormBody.Builder()
                .add("user_id",mGlobal.mActiveUser.getUser_id())
                .add("tag","attendo_events")
                .build();

        try {
            HttpHelper.CallApi(mActivity, "https://events-api.example/api/v0.1/guest_generate_csv_report",body,this,true );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the adapter's rows, sorts the copy with Utility.DateComparator for "date" or
     * Utility.TitleComparator for any other key, then refills the same list object so the adapter
     * keeps its reference; the caller notifies the adapter.
     */
    private void sort(String s) {
        List<Events> tempArray = new ArrayList<>(eventsAdapter.mEvents.size());

        for(Object event : eventsAdapter.mEvents) {
            tempArray.add(event != null ? (Events) event : null);
        }
        if (s.equals("date")) {
            Collections.sort(tempArray, Utility.DateComparator);
        } else {
            Collections.sort(tempArray, Utility.TitleComparator);
        }
        eventsAdapter.mEvents.clear();
        eventsAdapter.mEvents.addAll(tempArray);
    }

    /**
     * Runs inside onCreateView, so the header is added before SetEventsAdapter calls setAdapter.
     */
    private View Init(View view) {

        mEventslv = (ListView) view.findViewById(R.id.events_list);
        fab_EventsSort = (FabSpeedDial) view.findViewById(R.id.fab_sort);
        imgNoRecord = (ImageView) view.findViewById(R.id.img_no_record);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        viewBlur = view.findViewById(R.id.view_blur);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTxtSearch = (FontEditText) view.findViewById(R.id.ed_search);

        //Creates header view of the events listview
        header = inflater.inflate(R.layout.cpd_listing_header, null);
        mEventslv.addHeaderView(header);
        viewBlur.setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the header, so list positions are one ahead of adapter indexes: tapping
        // the first event gives position 1 and adapter item 0.
        if (position != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("view_to_go", "");
            bundle.putString("event_type", mEventType);
            bundle.putString("SECONDARYTYPE", "AttendO Events");
            bundle.putSerializable("EVENT", (Events) eventsAdapter.getItem(position - 1));
            Utility.ReplaceFragment(new EventsDetailPagerFragment(), mActivity.getSupportFragmentManager(), bundle);
        }
    }

    private void FetchEvents(boolean isLoading) {
        // Posts the user id with the "attendo_events" tag to the list endpoint.
        FetchEvents("https://events-api.example/api/v0.1/guest_cpd_list",new FormBody.Builder().add("user_id", mGlobal.mActiveUser.getUser_id()).add("tag","attendo_events").build(),true);
    }

    private void FetchEvents(String url, RequestBody body, boolean isLoading) {
        try {
            // An exception thrown while starting the call is only printed, and no UI state is
            // changed.
            HttpHelper.CallApi(mActivity, url,body,this,isLoading );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run on the UI thread; ParseEvents posts it there through runOnUiThread.
     */
    private void SetEventsAdapter(ArrayList<?> listEvents) {

        try {
            mPullToRefreshView.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or empty list falls to the else branch, which shows the no-record image and hides
        // sort and search.
        if (listEvents != null && listEvents.size() != 0) {
            try {
                imgNoRecord.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (listEvents.size() > 0) {
                    fab_EventsSort.setVisibility(View.VISIBLE);
                    mTxtSearch.setVisibility(View.VISIBLE);
                } else {
                    fab_EventsSort.setVisibility(View.GONE);
                    mTxtSearch.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            mEventslv.setVisibility(View.VISIBLE);
            FontTextView textView = (FontTextView) header.findViewById(R.id.tv_header);
            textView.setText("Attendo Events CPD : "+cpdCount);

            // A new adapter is built on every load, so any earlier sort order or search filter is
            // dropped.
            eventsAdapter = new CpdEventsAdapter(mContext, mActivity, mEventType, listEvents);
            mEventslv.setAdapter(eventsAdapter);
            mEventslv.setOnItemClickListener(this);

            try {
                // Cleared before the new watcher is attached, so the new watcher is not fired by
                // the reset. The previous load's watcher is removed, so one watcher filters.
                mTxtSearch.setText("");
                Utility.hideKeyBoard(mActivity);
                mTxtSearch.removeTextChangedListener(searchWatcher);
                mTxtSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        try{
                            // The whole search text is passed to the adapter's filter after each
                            // edit.
                            eventsAdapter.FilterList(s.toString());
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imgNoRecord.setVisibility(View.VISIBLE);
            fab_EventsSort.setVisibility(View.GONE);
            mTxtSearch.setVisibility(View.GONE);
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                if (!call.request().url().toString().equals("https://events-api.example/api/v0.1/guest_generate_csv_report")) {
                    try {
                        imgNoRecord.setVisibility(View.VISIBLE);
                        fab_EventsSort.setVisibility(View.GONE);
                        mPullToRefreshView.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(Call call, String responseBody) {
        try {
            Log.d("Response .......", responseBody);
            ParseEvents(responseBody,call);
        } catch (Exception e) {
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if(!call.request().url().toString().equals("https://events-api.example/api/v0.1/guest_generate_csv_report")) {
                        imgNoRecord.setVisibility(View.VISIBLE);
                        fab_EventsSort.setVisibility(View.GONE);
                        mPullToRefreshView.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * The "response" field's text is parsed by Gson into an Events array, and "attendo_cpd_count"
     * becomes the header count. A missing key throws, and the exception reaches the catch in
     * onSuccess.
     */
    private void ParseEvents(String response,Call call) throws Exception {
        Log.d("Response........",response);
        final JSONObject jsonObj = new JSONObject(response);

        // status is compared as the string "true". Any other value only stops the refresh spinner.
        if (jsonObj.getString("status").equals("true")) {

            // The request URL is the only thing that separates the report reply from the list
            // reply.
            if(call.request().url().toString().equals("https://events-api.example/api/v0.1/guest_generate_csv_report")){
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Shows the server's "message" text in an alert.
                            Utility.ShowAlert(mActivity,"Message!",jsonObj.getString("message"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {

                Gson gson = new Gson();

                cpdCount = jsonObj.getString("attendo_cpd_count");

                Events[] eventsArray = gson.fromJson(jsonObj.getString("response"), Events[].class);

                // Wrapped in an ArrayList because Arrays.asList returns a fixed-size list.
                mAttendoEvents = new ArrayList<Events>(Arrays.asList(eventsArray));

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        SetEventsAdapter(mAttendoEvents);
                    }
                });

            }
        } else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mPullToRefreshView.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        viewBlur.setVisibility(View.GONE);
        fab_EventsSort.closeMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        viewBlur.setVisibility(View.GONE);

        if (fab_EventsSort.isMenuOpen())
            fab_EventsSort.closeMenu();
    }

    /**
     * Builds a new dialog on each call and replaces the stored dialog and button references. The
     * OK listener is cleared, so the caller must attach one after this returns. The dialog cannot
     * be cancelled, so only its two buttons close it.
     */
    public void ShowEmailConfirmation(Activity activity, String msgHead, String msgBody) {

        dialogEmailConfirmation = new Dialog(activity);
        dialogEmailConfirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEmailConfirmation.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialogEmailConfirmation.setContentView(R.layout.confirm_dialog);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();

        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Window window = dialogEmailConfirmation.getWindow();
        // Gravity is start and vertically centred, and the width is set to match the parent, so
        // the dialog spans the screen and its height follows its content.
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        wlmp.copyFrom(window.getAttributes());
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlmp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlmp);

        TextView tvHeader = (TextView) dialogEmailConfirmation.findViewById(R.id.tv_header);
        TextView tvMsg = (TextView) dialogEmailConfirmation.findViewById(R.id.tv_msg);
        btnOkEmailConfirmDialog = (FontButton) dialogEmailConfirmation.findViewById(R.id.btn_ok);
        btnCancelEmailConfirmDialog = (FontButton) dialogEmailConfirmation.findViewById(R.id.btn_cancel);
        tvHeader.setText(msgHead);
        // The message body is interpreted as HTML, so tags in msgBody are rendered as formatting.
        tvMsg.setText(Html.fromHtml(msgBody));
        btnOkEmailConfirmDialog.setText("Yes");
        btnCancelEmailConfirmDialog.setText("No");
        btnOkEmailConfirmDialog.setOnClickListener(null);
        btnCancelEmailConfirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEmailConfirmation.dismiss();
            }
        });
        dialogEmailConfirmation.setCancelable(false);
        dialogEmailConfirmation.show();
    }
}
