/*
 * Loads and lists the active user's past events. onCreate posts a form request with this fragment
 * as the HttpHelper callback. onSuccess parses the JSON into mEvents and posts SetEventsAdapter to
 * the UI thread. SetEventsAdapter builds a new EventsAdapter, shows either the list or the empty
 * image, shows or hides the sort button, and wires the header search box to the adapter's filter.
 * Pull-to-refresh repeats the same request, the sort menu reorders the adapter's shown list in
 * place, and tapping a row opens the detail pager for that row's event.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.internal.NavigationMenu;
import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontEditText;

import brarivan.attendo.Controller.Adapters.EventsAdapter;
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

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PastEventsFragment extends Fragment implements AdapterView.OnItemClickListener, HttpHelper.HttpCallback,
        View.OnClickListener {
    View view;
    ListView mEventslv;
    PullToRefreshView mPullToRefreshView;
    /**
     * Static, like imgNoRecord and eventsAdapter, so each Init or SetEventsAdapter call replaces
     * the one value shared by every instance of this class.
     */
    public static FabSpeedDial fab_EventsSort;
    public static View imgNoRecord;
    View viewBlur;
    /**
     * Stays null until a load returns at least one event; the sort menu, the search watcher and
     * onItemClick all read it through this static field, so they always reach the newest adapter.
     */
    public static EventsAdapter eventsAdapter;

    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;

    RequestBody body;
    View header;

    /**
     * Written by ParseEvents and read later on the UI thread; it still holds the previous load's
     * list, or null on the first load, until a new response gets past JSON parsing.
     */
    ArrayList<Events> mEvents;
    /**
     * Left null when the fragment has no arguments, because the exception below is caught; it is
     * passed on to the adapter and to the detail screen.
     */
    String mEventType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();

        try {
            mEventType = getArguments().getString("event_type");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The request goes out here, before onCreateView has created the views that
        // SetEventsAdapter later changes.
        SetUpEvents(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls and detached from its old parent so
        // it can be attached again; because Init runs only once, the search header is added to the
        // list only once.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else
            view = Init(inflater.inflate(R.layout.events_listing, container, false));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            fab_EventsSort.setMenuListener(new FabSpeedDial.MenuListener() {
                @Override
                public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                    // A blur view covers the list while the sort menu is open, and both closing
                    // paths below hide it again.
                    viewBlur.setVisibility(View.VISIBLE);
                    return true;
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.sort_09:
                            // This sorts the adapter's filtered list, the one shown on screen, so
                            // the sort must be followed by notifyDataSetChanged, and getItm in
                            // onItemClick then follows the new order.
                            Collections.sort(eventsAdapter.mFilterArray, Utility.DateComparator);
                            break;
                        case R.id.sort_az:
                            Collections.sort(eventsAdapter.mFilterArray, Utility.TitleComparator);
                            break;
                    }

                    eventsAdapter.notifyDataSetChanged();
                    viewBlur.setVisibility(View.GONE);
                    return true;
                }

                @Override
                public void onMenuClosed() {
                    viewBlur.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits 500 ms and passes false, so the HttpHelper bar is not shown on
                // top of the pull animation.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SetUpEvents(false);
                    }
                }, 500);
            }
        });

        mEventslv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the search header, so pulling to refresh works only when the top
                // of the list is in view, and a pull further down just scrolls the list.
                if (firstVisibleItem == 0) {
                    mPullToRefreshView.setEnabled(true);
                } else {
                    mPullToRefreshView.setEnabled(false);
                }
            }
        });
    }

    private View Init(View v) {
        mEventslv = (ListView) v.findViewById(R.id.events_list);

        fab_EventsSort = (FabSpeedDial) v.findViewById(R.id.fab_sort);
        imgNoRecord = v.findViewById(R.id.img_no_record);
        viewBlur = v.findViewById(R.id.view_blur);

        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pull_to_refresh);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The header is added to the list before any adapter is set; it then takes list position
        // 0, and every event row is shifted down by one.
        header = inflater.inflate(R.layout.search_view, null);
        mEventslv.addHeaderView(header);

        viewBlur.setOnClickListener(this);

        return v;
    }

    private void SetUpEvents(boolean show_bar) {
        // A user type of "guest" calls the guest endpoint with tag guest_attended_events; any
        // other type calls the organiser list with the global timezone and tag past_events.
        if (mGlobal.mActiveUser.getUser_type().equals("guest")) {
            body = new FormBody.Builder().add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("tag", "guest_attended_events")
                    .build();
            FetchEvents("https://events-api.example/api/v0.1/guest_event_listing", body, show_bar);
        } else {
            body = new FormBody.Builder().add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("timezone", Globals.timezone)
                    .add("tag", "past_events")
                    .build();
            FetchEvents("https://events-api.example/api/v0.1/org_events_list", body, show_bar);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("view_to_go", "");
        bundle.putString("event_type", mEventType);
        bundle.putString("SECONDARYTYPE", "Attended Events");
        // position 0 is the search header, which is no event
        if (position == 0) return;
        // Tapping position 2, for example, logs and opens getItm(1), the second event as currently
        // shown.
        Log.d("getItm", eventsAdapter.getItm(position - 1).toString());
        // the row's event in the list as shown (searched and sorted), not in the list as loaded
        bundle.putSerializable("EVENT", eventsAdapter.getItm(position - 1));
        Fragment f = new EventsDetailPagerFragment();
        Utility.ReplaceFragment(f, mActivity.getSupportFragmentManager(), bundle);
    }

    private void FetchEvents(String url, RequestBody body, boolean show_bar) {
        try {
            // Only exceptions thrown while starting the call show this toast; failures of the
            // request itself come back through onFailure.
            HttpHelper.CallApi(mActivity, url, body, this, show_bar);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "Request Timeout", Toast.LENGTH_SHORT).show();
        }
    }

    private void SetEventsAdapter(ArrayList<Events> events) {
        // The refresh spinner is stopped before anything else, whether the load found events or
        // not.
        if (mPullToRefreshView != null)
            mPullToRefreshView.setRefreshing(false);

        // A null or empty list shows the no-record image instead of rows, and there is nothing to
        // sort.
        if (events == null || events.size() == 0) {
            imgNoRecord.setVisibility(View.VISIBLE);
            fab_EventsSort.setVisibility(View.GONE);
            // the rows of an earlier load go too (a list never filled has none)
            if (mEventslv.getAdapter() != null) mEventslv.setAdapter(null);
        } else {
            try {
                imgNoRecord.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // With exactly one event there is nothing to sort, so the sort button appears only
                // for two or more events.
                if (events.size() > 1)
                    fab_EventsSort.setVisibility(View.VISIBLE);
                else
                    fab_EventsSort.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // A new adapter is made on every load, and the static field is replaced with it.
                eventsAdapter = new EventsAdapter(mContext, mActivity, mEventType, events);
                mEventslv.setAdapter(eventsAdapter);
                mEventslv.setOnItemClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                final FontEditText editText = (FontEditText) header.findViewById(R.id.ed_search);
                // The box is cleared before this load's watcher is attached, so clearing it does
                // not make that watcher filter the new adapter.
                editText.setText("");
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every edit filters the adapter again, using the whole text of the box.
                        eventsAdapter.FilterList(editable.toString());
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        // Toasts and view changes must run on the UI thread, so this work is posted there instead
        // of being done on the callback's thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "Request Timeout", Toast.LENGTH_SHORT).show();
                if (mPullToRefreshView != null)
                    mPullToRefreshView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onSuccess(Call call, final String response) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (mPullToRefreshView != null)
                        mPullToRefreshView.setRefreshing(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Parsing runs on the callback's thread; only the list update is posted to the UI thread.
        try {
            Log.d("Response .......", response);
            ParseEvents(response);
        } catch (Exception e) {
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If parsing fails before the new list is created, mEvents still holds the
                    // previous load's list (null on the first load, which shows the empty image).
                    // If it fails after, mEvents is the new empty list.
                    SetEventsAdapter(mEvents);
                }
            });
        }
    }

    private void ParseEvents(String response) throws Exception {
        Log.d("ResponsePastEvents", response);
        JSONObject main_obj = new JSONObject(response);
        // The value is not used, but getString throws when "message" is missing, so such a
        // response ends up in onSuccess's catch block.
        main_obj.getString("message");
        mEvents = new ArrayList<>();

        // Any status other than the string "true" leaves mEvents empty, and the no-record image is
        // shown.
        if (main_obj.getString("status").equals("true")) {
            // The "response" value is a JSON array in text form, which Gson maps to an array of
            // Events.
            Events[] events = new Gson().fromJson(main_obj.getString("response"), Events[].class);
            mEvents = new ArrayList<>(Arrays.asList(events));
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetEventsAdapter(mEvents);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap on the blur closes the sort menu and also hides the blur.
        viewBlur.setVisibility(View.GONE);
        fab_EventsSort.closeMenu();
    }
}
