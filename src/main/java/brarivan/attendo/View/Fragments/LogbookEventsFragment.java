/*
 * Shows the logbook events of the kind named in the "event_type" argument, loaded from the server
 * into a ListView that has a search header, a sort speed-dial and pull-to-refresh. onCreate posts
 * the first load, and a refresh posts later ones. SetUpEvents builds a form body for the event
 * kind, and FetchEvents sends it with this fragment as the HttpHelper callback. onSuccess parses
 * the JSON into mEvents and passes the list to SetEventsAdapter on the UI thread, which builds a
 * new adapter and rewires the search watcher. The inflated view is kept in a field, so a later
 * onCreateView returns the same view.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

public class LogbookEventsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, HttpHelper.HttpCallback {

    Context mContext;
    FragmentActivity mActivity;
    PullToRefreshView mPullToRefreshView;
    EventsAdapter eventsAdapter;
    TextWatcher searchWatcher;
    View header;
    View view;
    View imgNoRecord;
    ListView mEventslv;
    /**
     * Only "Pending Logbook Events" and "Filled Logbook Events" start a load; the value is also
     * passed to the adapter and to the detail screen.
     */
    String mEventType;
    FabSpeedDial fab_Logbook;
    View viewBlur;
    /**
     * Holds the list from the last parse; the error path in onSuccess shows it again.
     */
    ArrayList<Events> mEvents;
    Globals mGlobal;
    RequestBody body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        // The arguments must carry "event_type". SetUpEvents compares it with two exact titles and
        // loads nothing for any other value.
        mEventType = getArguments().getString("event_type");
        // Posting with zero delay runs the first load, with the loader shown, only after onCreate
        // has returned rather than inside the lifecycle call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SetUpEvents(true);
            }
        }, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The kept view is detached from its old parent first, because adding a View that already
        // has a parent throws IllegalStateException. Reusing it also keeps the adapter, search
        // text and listeners of the last load.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            view = Init(inflater.inflate(R.layout.logbook_events_listing, container, false));
        }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The overlay shows while the speed-dial menu is open. A sort reorders the adapter's
        // filtered array in place and redraws, and that order lasts only until the next load
        // builds a new adapter.
        fab_Logbook.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                viewBlur.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.sort_09:
                        Collections.sort(eventsAdapter.mFilterArray, Utility.DateComparator);
                        eventsAdapter.notifyDataSetChanged();
                        break;
                    case R.id.sort_az:
                        Collections.sort(eventsAdapter.mFilterArray, Utility.TitleComparator);
                        eventsAdapter.notifyDataSetChanged();
                        break;

                }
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
                // Reloads after 500 ms without the loading dialog; SetEventsAdapter or onFailure
                // stops the spinner.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        SetUpEvents(false);

                    }
                }, 500);
            }
        });

        mEventslv.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the search header, so pull-to-refresh is enabled only when the
                // list is at the top. Further down, a downward drag scrolls the list instead.
                if (firstVisibleItem == 0) {
                    mPullToRefreshView.setEnabled(true);
                } else {
                    mPullToRefreshView.setEnabled(false);
                }
            }

            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels only the logbook list calls: the screen opened next has already started its own
        // call on the shared client.
        for (Call call : Globals.okHttpClient.dispatcher().runningCalls()) {
            // Both event kinds post to this same URL, so the call is cancelled whichever list is
            // loading.
            if (call.request().url().toString().equals("https://events-host.example/api/v0.1/guest_log_book_list"))
                call.cancel();
        }

        // Closes the shared loading dialog so that a load started with the loader does not leave
        // the dialog over the next screen.
        if (Globals.mLoadingDia != null && Globals.mLoadingDia.isShowing())
            Globals.mLoadingDia.dismiss();

    }


    private View Init(View view) {


        mEventslv = view.findViewById(R.id.events_list);
        fab_Logbook = view.findViewById(R.id.fab_logbook);
        imgNoRecord = view.findViewById(R.id.img_no_record);
        mPullToRefreshView = view.findViewById(R.id.pull_to_refresh);
        viewBlur = view.findViewById(R.id.view_blur);

        // The search field is added as a list header, which moves every event row down one
        // position; onItemClick and the scroll listener rely on this.
        LayoutInflater headerinflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = headerinflater.inflate(R.layout.search_view, null);
        mEventslv.addHeaderView(header);

        // Tapping the overlay closes the speed-dial menu and hides the overlay.
        viewBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewBlur.setVisibility(View.GONE);
                fab_Logbook.closeMenu();
            }
        });

        return view;
    }

    /*Download Events from server and set adapter*/
    private void SetUpEvents(boolean showLoader) {
        // Pending lists use the caller's showLoader, but filled lists never show the loader. The
        // body field is rebuilt on each load.
        if (mEventType.equals("Pending Logbook Events")) {
            body = new FormBody.Builder()
                    .add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("tag", "guest_pending_lb_list")
                    .build();
            FetchEvents("https://events-host.example/api/v0.1/guest_log_book_list", body, showLoader);
        } else if (mEventType.equals("Filled Logbook Events")) {
            body = new FormBody.Builder()
                    .add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("tag", "guest_filled_lb_list")
                    .build();
            FetchEvents("https://events-host.example/api/v0.1/guest_log_book_list", body, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle args = new Bundle();
        args.putString("event_type", mEventType);
        // Subtracts one for the header row, so list position 1 maps to adapter item 0.
        args.putSerializable("EVENT", eventsAdapter.getItm(i - 1));
        Utility.ReplaceFragment(new LogbookDetailFragment(), mActivity.getSupportFragmentManager(), args);
    }

    @Override
    public void onClick(View view) {
        Utility.ReplaceFragment(new CreateNonAttendoFragment(), mActivity.getSupportFragmentManager());
    }

    /*CAll server for the Events lists and parse the data*/
    private void FetchEvents(String mURL, RequestBody body, boolean showLoader) {
        // Only errors raised while starting the request are caught here; the result arrives later
        // through onSuccess or onFailure on this fragment.
        try {

            HttpHelper.CallApi(mActivity, mURL, body, this, showLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the UI thread. Each group of view updates has its own try, so a failure there does
     * not stop the rest of the method.
     */
    private void SetEventsAdapter(ArrayList<Events> mEvents) {
        try{
            mPullToRefreshView.setRefreshing(false);
        }catch (Exception e){e.printStackTrace();}

        // A null or empty result shows the placeholder, hides the sort button and empties the
        // list.
        if (mEvents == null || mEvents.size() == 0) {
            try{
                imgNoRecord.setVisibility(View.VISIBLE);
                if (mEventslv.getAdapter() != null)
                    mEventslv.setAdapter(null);

                fab_Logbook.setVisibility(View.GONE);
            }catch (Exception e){e.printStackTrace();}

        } else {
            try{
                imgNoRecord.setVisibility(View.GONE);

                fab_Logbook.setVisibility(View.VISIBLE);
            }catch (Exception e){e.printStackTrace();}
            // A new adapter is built on every successful load, so earlier filtering and sorting
            // are dropped.
            eventsAdapter = new EventsAdapter(mContext, mActivity, mEventType, mEvents);

            mEventslv.setAdapter(eventsAdapter);
            mEventslv.setOnItemClickListener(this);

            final FontEditText edSearch = (FontEditText) header.findViewById(R.id.ed_search);
            // Clearing the text also fires the watcher added by the earlier load, which then
            // filters the new adapter with an empty string.
            edSearch.setText("");
            Utility.hideKeyBoard(mActivity);

            // Each successful load replaces the earlier load's watcher; the watcher filters
            // whichever adapter the field holds at that moment.
            edSearch.removeTextChangedListener(searchWatcher);
            edSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Reads the eventsAdapter field at call time, so typing filters the most
                    // recent adapter.
                    eventsAdapter.FilterList(editable.toString());
                }
            });
        }
    }


    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        // Only the refresh spinner is stopped; the list and placeholder keep what the last load
        // showed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) {
        try {
            Log.d("Response .......", response);
            ParseEvents(response);

        } catch (Exception e) {
            e.printStackTrace();
            // If parsing failed before mEvents was reset, the previous list is shown again (null
            // on the first load, which gives the placeholder). If it failed after the reset, an
            // empty list is shown.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.d("Exception======>>>>>>>>", e.getMessage());
                    SetEventsAdapter(mEvents);
                }
            });

        }
    }

    private void ParseEvents(String response) throws Exception {
        Log.d("Response........", response);

        JSONObject resObj = new JSONObject(response);
        // throws if the response has no message
        resObj.getString("message");
        // Reset before the status check, so any status other than "true" yields an empty list and
        // the placeholder; for example, {"status":"false","message":"none"} empties the screen.
        mEvents = new ArrayList<>();
        if (resObj.getString("status").equals("true")) {
            Gson gson = new Gson();
            // The "response" value is read as JSON text, and Gson maps it onto an Events array.
            Events[] mEventsAr = gson.fromJson(resObj.getString("response"), Events[].class);
            mEvents = new ArrayList<Events>(Arrays.asList(mEventsAr));
        }

        // The adapter and views are changed only on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetEventsAdapter(mEvents);
            }
        });
    }
}
