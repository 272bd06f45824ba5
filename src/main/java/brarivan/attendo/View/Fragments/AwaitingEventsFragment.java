/*
 * Lists the active user's awaiting events from the server, with a search header, sorting,
 * pull-to-refresh and a tap to open an event. onCreate sends the first request through SetUpEvents
 * and FetchEvents, and a pull on the list sends it again; HttpHelper answers in onSuccess or
 * onFailure. onSuccess parses the JSON with Gson in ParseEvents and hands the list to
 * SetEventsAdapter on the UI thread. That method builds a new EventsAdapter, toggles the no-record
 * image and sort button, and wires the search box to the adapter's filter. The sort menu and row
 * taps act on whatever adapter the last load stored in the static eventsAdapter.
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

public class AwaitingEventsFragment extends Fragment implements AdapterView.OnItemClickListener, HttpHelper.HttpCallback, View.OnClickListener {

    /**
     * These three fields are static, so they hold the views and adapter of the most recently built
     * instance and are replaced by each Init or load.
     */
    public static View imgNoRecord;
    public static EventsAdapter eventsAdapter;
    public static FabSpeedDial fab_EventsSort;

    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;

    ListView mEventslv;
    ArrayList<Events> mEvents;
    PullToRefreshView mPullToRefreshView;
    RequestBody body;
    View view, viewBlur;
    FontEditText mTxtSearch;
    View header;
    /**
     * Read from the event_type argument and passed on both to the adapter and to the detail
     * screen.
     */
    String mEventType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        // The arguments must be present and carry an event_type string.
        mEventType = getArguments().getString("event_type");
        // The request is sent here, once per fragment instance. onCreateView can run again when
        // the fragment returns from the back stack, so sending it there would repeat it; later
        // reloads come from the pull-to-refresh listener.
        SetUpEvents(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The built view is kept and reused, so the list, header and adapter survive a return to
        // this fragment; it is first detached from its old parent, because a View can have only
        // one parent and adding it again would throw.
        if (view != null) {
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
        } else {
            view = Init(inflater.inflate(R.layout.events_listing, container, false));
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // An open sort menu is closed when the screen stops.
        if (fab_EventsSort.isMenuOpen()) {
            fab_EventsSort.closeMenu();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fab_EventsSort.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // The blur overlay shows while the menu is open; it is hidden again on a
                // selection, on close, or by a tap on it, which onClick handles.
                viewBlur.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.sort_09:
                        // Sorting happens in place on the adapter's mFilterArray, and
                        // notifyDataSetChanged then redraws the rows; an item id matching neither
                        // case only redraws.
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

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The reload waits 500 ms after the pull before it sends the request again.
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
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible position, with the search header at 0, so refresh is
                // enabled only while the list is scrolled to the top; anywhere else a downward
                // drag scrolls the list instead of starting a reload.
                if (i == 0)
                    mPullToRefreshView.setEnabled(true);
                else
                    mPullToRefreshView.setEnabled(false);
            }

        });
        viewBlur.setOnClickListener(this);

    }

    private View Init(View mView) {
        fab_EventsSort = mView.findViewById(R.id.fab_sort);
        mEventslv = mView.findViewById(R.id.events_list);
        imgNoRecord = mView.findViewById(R.id.img_no_record);
        viewBlur = mView.findViewById(R.id.view_blur);
        mPullToRefreshView = mView.findViewById(R.id.pull_to_refresh);
        // The search header is inflated once and added before any adapter is set; it takes list
        // position 0, which onItemClick skips.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = inflater.inflate(R.layout.search_view, null);
        mEventslv.addHeaderView(header);
        return mView;
    }

    private void SetUpEvents(boolean showLoader) {
        // The tag awaiting_events selects this list; timezone comes from the shared Globals value
        // and user_id from the active user.
        body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("timezone", Globals.timezone)
                .add("tag", "awaiting_events")
                .build();

        FetchEvents("https://events-portal.example/api/v0.1/org_events_list", body, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // pos counts the header row, so tapping the first event gives pos 1 and getItm(0); the
        // header row itself is no event.
        if (pos == 0) return;
        Bundle mBundle = new Bundle();
        mBundle.putString("view_to_go", "");
        mBundle.putString("event_type", mEventType);
        // the list has a search header at position 0
        mBundle.putSerializable("EVENT", eventsAdapter.getItm(pos - 1));

        Fragment eventScreen = new EventsDetailPagerFragment();
        Utility.ReplaceFragment(eventScreen, mActivity.getSupportFragmentManager(), mBundle);
    }

    private void FetchEvents(String url, RequestBody body, boolean showLoader) {
        try {
            HttpHelper.CallApi(mActivity, url, body, this, showLoader);
        } catch (Exception e) {
            e.printStackTrace();
            // An error while sending is shown as a toast of the exception's message.
            Toast.makeText(mActivity, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every IOException is reported as a timeout, and the refresh spinner is stopped
                // so a failed pull does not keep spinning.
                Toast.makeText(mActivity, "Request Timeout", Toast.LENGTH_SHORT).show();
                try {
                    mPullToRefreshView.setRefreshing(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) {
        // The spinner is stopped on the UI thread first, whatever the parse outcome.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPullToRefreshView.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            Log.d("Response .......", response);
            ParseEvents(response);
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse error the list is redrawn from mEvents as it then stands. If Gson fails
            // after ParseEvents has reset mEvents, the list is empty and the no-record image
            // shows; if "message" is missing, the throw comes before the reset and the earlier
            // events are shown again.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetEventsAdapter(mEvents);
                }
            });
        }
    }

    private void ParseEvents(String response) throws Exception {
        Log.d("Response........", response);
        JSONObject jsonObject = new JSONObject(response);
        String message = jsonObject.getString("message");
        // Reset before the status check, so a status other than "true" leaves an empty list and
        // the screen shows no records.
        mEvents = new ArrayList<>();

        if (jsonObject.getString("status").equals("true")) {
            String events = jsonObject.getString("response");
            // The response field is read as a JSON string, mapped by Gson onto an Events array,
            // and then wrapped in a growable ArrayList.
            Events[] eventsArray = new Gson().fromJson(events, Events[].class);
            mEvents = new ArrayList<>(Arrays.asList(eventsArray));

        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetEventsAdapter(mEvents);
            }
        });

    }

    private void SetEventsAdapter(ArrayList<Events> mEvents) {
        try {
            mPullToRefreshView.setRefreshing(false);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (mEvents != null && mEvents.size() != 0) {
            try {
                imgNoRecord.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The sort button appears only for two or more events; a single event has nothing
                // to reorder.
                if (mEvents.size() > 1)
                    fab_EventsSort.setVisibility(View.VISIBLE);
                else
                    fab_EventsSort.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter is built on every load and stored in the static field that the sort
            // menu and search box read.
            eventsAdapter = new EventsAdapter(mContext, mActivity, mEventType, mEvents);
            try {
                mEventslv.setAdapter(eventsAdapter);
                mEventslv.setOnItemClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mTxtSearch = (FontEditText) header.findViewById(R.id.ed_search);
                // Clearing the search text makes each new list start unfiltered, and the keyboard
                // is hidden after the reload.
                mTxtSearch.setText("");
                Utility.hideKeyBoard(mActivity);

                mTxtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            // Each edit passes the whole current text to FilterList on the adapter
                            // stored in the static field at that moment.
                            eventsAdapter.FilterList(editable.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null or empty list shows the no-record image, hides sorting and takes the rows
            // of an earlier load off.
            imgNoRecord.setVisibility(View.VISIBLE);
            fab_EventsSort.setVisibility(View.GONE);
            if (mEventslv.getAdapter() != null) mEventslv.setAdapter(null);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the blur overlay hides it and closes the sort menu if it is open.
        viewBlur.setVisibility(View.GONE);
        if (fab_EventsSort.isMenuOpen()) {
            fab_EventsSort.closeMenu();
        }
    }
}
