/*
 * Lists the user's CPD events in an expandable list with two groups, Attendo events and personal
 * events, fetched from a server and refreshable by pulling down. onCreate starts the first POST
 * through HttpHelper. onSuccess and onFailure receive both that list request and the
 * emailed-report request sent from the speed-dial menu, and tell them apart by request URL. A list
 * response goes through ParseEvents into the two ArrayList fields; then, on the UI thread,
 * SetAllEventsAdapter rebuilds the adapter, the header count and the search watcher. Menu sorts
 * reorder those same lists in place before the adapter is told to redraw, and a child tap opens a
 * detail fragment chosen by the item's class.
 */
package brarivan.attendo.View.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.internal.NavigationMenu;
import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.CPD_AllEvents_Adapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Non_attendo_events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CpdAllEventsFragment extends Fragment implements HttpHelper.HttpCallback, View.OnClickListener {

Globals mGlobal;
Context mContext;
String mEventType;
FragmentActivity mActivity;
/**
 * Replaced on every successful list response and sorted in place by sort; null until the first
 * successful response arrives.
 */
ArrayList<Events> mAttendoEvents;
ArrayList<Non_attendo_events> mNonAttendoEvents;
View view, header;
CPD_AllEvents_Adapter cpd_allEvents_adapter;
/**
 * Held so that the next SetAllEventsAdapter call can detach the watcher it added earlier before
 * adding a new one.
 */
TextWatcher searchWatcher;
PullToRefreshView mPullToRefreshView;
FabSpeedDial fab_EventsAllCpd;
HashMap<String, ArrayList<?>> eventsByGroup;
/**
 * The raw "total_cpd_count" string from the last successful response, shown in the list header.
 */
String cpdCount;
RequestBody body;
FontEditText mTxtSearch;
ExpandableListView mCpdAllLv;
FontButton btnOkEmailConfirmDialog;
FontButton btnCancelEmailConfirmDialog;
Dialog dialogEmailConfirmation;
ImageView imgNoRecord;
View viewBlur;
String mEventTypeSecondary="" ;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity = getActivity();
    mContext = getActivity();
    mGlobal = ((Globals) mActivity.getApplicationContext());
    // Requires arguments containing "event_type"; the value is passed unchanged to the event
    // detail screen.
    mEventType = getArguments().getString("event_type");
    // The request starts before any view exists; its result is applied later, on the UI thread, by
    // SetAllEventsAdapter.
    FetchEvents(true);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    // The view built on the first call is kept in the field and reused whenever the fragment's
    // view is created again, for example on return from a detail screen. A view can have only one
    // parent, so it is detached from its old container before being returned.
    if (view != null) {
        // reuse the already built view, detaching it from its previous parent
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
    } else {
        view = Init(inflater.inflate(R.layout.cpd_all_events, container, false));
    }
    return view;
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Each time the activity is created, the overlay is hidden and any menu left open is closed
    // before the listeners are attached again.
    viewBlur.setVisibility(View.GONE);

    if (fab_EventsAllCpd.isMenuOpen())
        fab_EventsAllCpd.closeMenu();

    fab_EventsAllCpd.setMenuListener(new FabSpeedDial.MenuListener() {

        //possible triger for  creating dynamic fab menu
        @Override
        public boolean onPrepareMenu(NavigationMenu menu) {

            // The overlay covers the list while the menu is open; tapping it reaches onClick,
            // which closes the menu.
            viewBlur.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {

                case R.id.gen_csv:
                    // ShowEmailConfirmation clears the OK button's listener, so this listener must
                    // be attached after that call. It sends the report request and then closes the
                    // dialog.
                    ShowEmailConfirmation(mActivity, "Confirmation!", "Do you want to email a report of All events to yourself?");
                    btnOkEmailConfirmDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            generateCSV();
                            dialogEmailConfirmation.dismiss();
                        }
                    });
                    break;

                case R.id.sort_az:
                    sort("name");
                    break;
                case R.id.sort_09:
                    sort("date");
                    break;
            }

            // Runs for every menu item, including the report item, so the list is redrawn after a
            // sort.
            cpd_allEvents_adapter.notifyDataSetChanged();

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
            //refreshing the view
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Refetches after a half-second delay with no progress dialog. The pull
                    // spinner is stopped by SetAllEventsAdapter or by the failure paths.
                    FetchEvents(false);
                }
            }, 500);
        }
    });

    mCpdAllLv.setOnScrollListener(new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // The header view occupies position 0, so pull-to-refresh is enabled only while the
            // list is scrolled to its top; anywhere else, a downward drag scrolls the list
            // instead.
            if (firstVisibleItem == 0) {
                mPullToRefreshView.setEnabled(true);
            } else
                mPullToRefreshView.setEnabled(false);
        }
    });

    mCpdAllLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The adapter can return either event type. A child of any other type opens nothing,
            // but the click is still reported as handled.
            final Object obj = cpd_allEvents_adapter.getChild(groupPosition, childPosition);
            Bundle bundle;
            if (obj instanceof Events) {                                                    //show Attendo event data
                bundle = new Bundle();
                bundle.putString("view_to_go", "");
                bundle.putString("event_type", mEventType);
                bundle.putString("SECONDARYTYPE", "All Events");
                bundle.putSerializable("EVENT", ((Events) obj));

                Utility.ReplaceFragment(new EventsDetailPagerFragment(),
                        mActivity.getSupportFragmentManager(), bundle);

            } else if (obj instanceof Non_attendo_events) {//show non attendo event data
                bundle = new Bundle();
                bundle.putSerializable("EVENT", ((Non_attendo_events) obj));

                Utility.ReplaceFragment(new NotAttendoEventDetailFragment(),
                        mActivity.getSupportFragmentManager(), bundle);
            }
            return true;
        }
    });

    viewBlur.setOnClickListener(this);
}

/**
 * A mode of "name", in any case, sorts both lists by title; any other mode sorts both by date. The
 * sort rearranges the same list objects stored in eventsByGroup.
 */
private void sort(String mode) {
    if (mode.equalsIgnoreCase("name")) {
        Collections.sort(mAttendoEvents, Utility.TitleComparator);
        Collections.sort(mNonAttendoEvents, Utility.nonAttendo_TitleComparator);
    } else {
        Collections.sort(mAttendoEvents, Utility.DateComparator);
        Collections.sort(mNonAttendoEvents, Utility.nonAttendo_DateComparator);
    }
}



/**
 * Sends the user id and the "all_events" tag to the report endpoint, with progress shown. The
 * server's message is then shown by the report branch in onSuccess. This URL must match exactly
 * the string compared in onSuccess and onFailure; otherwise the report response would be parsed as
 * an event list.
 */
private void generateCSV() {
    RequestBody body = new FormBody.Builder()
            .add("user_id", mGlobal.mActiveUser.getUser_id())
            .add("tag", "all_events")
            .build();
    String mUrl = "https://api.example/api/v0.1/guest_generate_csv_report";
    try {
        HttpHelper.CallApi(mActivity, mUrl, body, CpdAllEventsFragment.this, true);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

private View Init(View view)
{
    mCpdAllLv = (ExpandableListView) view.findViewById(R.id.cpd_all_exp_list);
    imgNoRecord = view.findViewById(R.id.img_no_record);
    mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
    viewBlur = view.findViewById(R.id.view_blur);
    fab_EventsAllCpd = (FabSpeedDial) view.findViewById(R.id.fab_all_event_cpd);
    // Inflated without a parent and added before any adapter is set, so it stays at list position
    // 0 and later carries the CPD total.
    header = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.cpd_listing_header, null);
    mCpdAllLv.addHeaderView(header);
    mTxtSearch = (FontEditText) view.findViewById(R.id.ed_search);
    return view;
}


private void FetchEvents(boolean isDialogReq) {
    String mUrl = "https://api.example/api/v0.1/guest_cpd_list"; //All events
    RequestBody requestBody1 = new FormBody.Builder()
            .add("user_id", mGlobal.mActiveUser.getUser_id())
            .add("tag", "all_events")
            .build();
    // Every fetch goes through here, with the progress indicator off.
    FetchEvents(mUrl, requestBody1, false);
}

private void FetchEvents(String url, RequestBody mRequestBody, boolean showProgreess) {
    try {
        // An exception thrown while starting the request is only logged.
        HttpHelper.CallApi(mActivity, url, mRequestBody, this, showProgreess); //added post request with parameters
    } catch (Exception e) {
        e.printStackTrace();
    }
}

@Override
public void onFailure(final Call call, IOException e) {
    e.printStackTrace();
    mActivity.runOnUiThread(new Runnable() {
        public void run() {

            mPullToRefreshView.setRefreshing(false);
            // The refresh indicator is stopped for both requests. The no-record image is shown
            // only when the list request fails, so a failed report leaves the current list
            // visible.
            if (!call.request().url().toString().equals("https://api.example/api/v0.1/guest_generate_csv_report"))
                imgNoRecord.setVisibility(View.VISIBLE);
        }
    });
}

@Override
public void onSuccess(final Call call, String response) {
    try {
        Log.d("Response .......", response);
        if (!call.request().url().toString().equals("https://api.example/api/v0.1/guest_generate_csv_report")){
            ParseEvents(response);
        }
        else {
            // A report response is expected to be JSON carrying a "message" field, which is shown
            // in an alert on the UI thread.
            final JSONObject jsonObj = new JSONObject(response);
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Utility.ShowAlert(mActivity, "Message!", jsonObj.getString("message"));
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    catch (final Exception e) {
        e.printStackTrace();
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mPullToRefreshView.setRefreshing(false);
                if (!call.request().url().toString().equals("https://api.example/api/v0.1/guest_generate_csv_report"))
                    imgNoRecord.setVisibility(View.VISIBLE);
            }
        });
    }
}

private void ParseEvents(String resp) throws Exception {
    Log.d("Response........", resp);
    JSONObject jsonObj = new JSONObject(resp);
    // "status" is compared as a string, so only the exact text "true" loads new lists. Otherwise
    // the fields keep their previous lists and the adapter is rebuilt from them; before any
    // successful load these are null, which leads to the empty state.
    if (jsonObj.getString("status").equals("true")) {                           //true or false
        Gson gson = new Gson();
        cpdCount = jsonObj.getString("total_cpd_count");
        // "response" is read as a string and parsed again as an object that holds the two event
        // arrays.
        JSONObject resonseList = new JSONObject(jsonObj.getString("response"));
        Non_attendo_events[] response2 = gson.fromJson(resonseList.getString("non_attendo_events"), Non_attendo_events[].class);         //array 2
        Events[] response1 = gson.fromJson(resonseList.getString("attendo_events"), Events[].class);                                      //array 1

        // Gson's arrays are copied into resizable ArrayLists owned by this fragment, which sort
        // later reorders.
        mAttendoEvents = new ArrayList<>(Arrays.asList(response1));
        mNonAttendoEvents = new ArrayList<>(Arrays.asList(response2));
    }

    // Views are touched only through runOnUiThread.
    mActivity.runOnUiThread(new Runnable() {
        public void run() {
            SetAllEventsAdapter(mAttendoEvents, mNonAttendoEvents);
        }
    });
}

private void SetAllEventsAdapter(ArrayList<Events> attendoEvents, ArrayList<Non_attendo_events> nonAttendoEvents) {
    mPullToRefreshView.setRefreshing(false);
    // A fresh map is built each time under two fixed group titles. Group 0 is Attendo and group 1
    // is Personal, matching the two expandGroup calls below.
    eventsByGroup = new HashMap<String, ArrayList<?>>();
    ArrayList<String> headerList = new ArrayList<String>();
    headerList.add("Attendo Events");
    headerList.add("Personal Events");
    eventsByGroup.put(headerList.get(0), attendoEvents); // Header, Child data
    eventsByGroup.put(headerList.get(1), nonAttendoEvents);

    // Example: with 0 Attendo events and 3 personal events, the list is shown with both groups
    // expanded, the first showing only its title. If both lists are null or empty, the no-record
    // image appears and the search box and menu are hidden.
    if ((attendoEvents != null && attendoEvents.size() > 0)
            || (nonAttendoEvents != null && nonAttendoEvents.size() > 0)) {

        imgNoRecord.setVisibility(View.GONE);
        fab_EventsAllCpd.setVisibility(View.VISIBLE);
        mTxtSearch.setVisibility(View.VISIBLE);
        FontTextView txtCPD_Header = (FontTextView) header.findViewById(R.id.tv_header);
        txtCPD_Header.setText("Total Events CPD : " + cpdCount);
        cpd_allEvents_adapter = new CPD_AllEvents_Adapter(mContext, headerList, eventsByGroup, mActivity);
        mCpdAllLv.setAdapter(cpd_allEvents_adapter);
        mCpdAllLv.expandGroup(0);
        mCpdAllLv.expandGroup(1);

        try {
            // Cleared so the new adapter starts unfiltered; the previous load's watcher is removed.
            mTxtSearch.setText("");
            Utility.hideKeyBoard(mActivity);
            mTxtSearch.removeTextChangedListener(searchWatcher);
            mTxtSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                public void afterTextChanged(Editable s) {
                    try {
                        // Filters on every edit; if the filter throws, the exception is only
                        // logged.
                        cpd_allEvents_adapter.FilterList(s.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    } else {
        imgNoRecord.setVisibility(View.VISIBLE);
        fab_EventsAllCpd.setVisibility(View.GONE);
        mTxtSearch.setVisibility(View.GONE);
    }
}

@Override
public void onClick(View view) {
    // Only viewBlur registers this listener, so a tap on the overlay closes the speed-dial menu.
    fab_EventsAllCpd.closeMenu();
}

/**
 * Each call builds a new dialog and stores it, with its buttons, in the fields the caller then
 * uses. The OK button's listener is cleared for the caller to set, No simply dismisses, and
 * because the dialog is not cancelable only these buttons close it.
 */
public void ShowEmailConfirmation(Activity activity, String title, String message) {
    dialogEmailConfirmation = new Dialog(activity);
    dialogEmailConfirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);

    dialogEmailConfirmation.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    dialogEmailConfirmation.setContentView(R.layout.confirm_dialog);

    DisplayMetrics displaymetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    Window window = dialogEmailConfirmation.getWindow();
    window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    lp.copyFrom(window.getAttributes());
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(lp);

    TextView tvHeader = (TextView) dialogEmailConfirmation.findViewById(R.id.tv_header);
    TextView tvMsg = (TextView) dialogEmailConfirmation.findViewById(R.id.tv_msg);
    btnOkEmailConfirmDialog = (FontButton) dialogEmailConfirmation.findViewById(R.id.btn_ok);
    btnCancelEmailConfirmDialog = (FontButton) dialogEmailConfirmation.findViewById(R.id.btn_cancel);

    tvHeader.setText(title);
    // The message is parsed as HTML, so any markup in it is rendered instead of shown as text.
    tvMsg.setText(Html.fromHtml(message));
    btnOkEmailConfirmDialog.setText("Yes");
    btnCancelEmailConfirmDialog.setText("No");

    // the caller attaches its own listener to the OK button
    btnOkEmailConfirmDialog.setOnClickListener(null);

    btnCancelEmailConfirmDialog.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // close dialog
            dialogEmailConfirmation.dismiss();
        }
    });
    dialogEmailConfirmation.setCancelable(false);
    dialogEmailConfirmation.show();
}
}
