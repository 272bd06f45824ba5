/*
 * Lists upcoming events for the active user, choosing the guest or organiser endpoint by user
 * type, and opens EventsDetailPagerFragment for a tapped row. onCreate starts the first load
 * before any view exists. The response comes back through onSuccess, where ParseEvents fills
 * mEvents and posts SetEventsAdapter to the UI thread. That method builds a new EventsAdapter and
 * stores it in a static field, which the sort menu and the search watcher both read. The root view
 * is inflated once and reused whenever the view is recreated, while a FabSpeedDial sorts the
 * adapter's filtered list and shows a blur overlay while its menu is open.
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

public class UpcomingEventsFragment extends Fragment implements AdapterView.OnItemClickListener, HttpHelper.HttpCallback, View.OnClickListener {
    ListView mEventslv;
    FragmentActivity mActivity;
    Context mContext;
    /**
     * Replaced with a new list on every parsed response, and left empty when status is not "true".
     */
    ArrayList<Events> mEvents;
    /**
     * Taken from the arguments and passed on both to the adapter and to the detail fragment.
     */
    String mEventType;
    PullToRefreshView mPullToRefreshView;
    View header;
    Globals mGlobal;
    View viewBlur;
    /**
     * Static and shared by all instances, so the most recent load wins. The sort menu and the
     * search watcher act on whatever it holds when they run.
     */
    public static EventsAdapter eventsAdapter;
    /**
     * Kept so that the previous load's watcher can be removed before a new one is added.
     */
    TextWatcher searchWatcher;
    public static FabSpeedDial fab_EventsSort;
    public static View imgNoRecord;
    /**
     * Holds the body of the last request that SetUpEvents built.
     */
    RequestBody body;
    /**
     * The cached root view; Init runs only once, so the search header is added only once.
     */
    View view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is attached by onCreate, so the activity and the application object are
        // available here.
        this.mActivity = getActivity();
        this.mContext = getActivity();
        this.mGlobal = (Globals) mActivity.getApplicationContext();

        this.mEventType = getArguments().getString("event_type");
        // The first load starts before onCreateView, so its response may arrive before the views
        // exist. SetEventsAdapter null-checks the pull view and wraps its view calls in try
        // blocks.
        SetUpEvents(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent. The cached view is detached from its old container
        // before it is returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            View rootView = inflater.inflate(R.layout.events_listing, container, false);
            this.view = Init(rootView);
        }
        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Makes sure the menu starts closed, since the view may be reused with the menu left open.
        fab_EventsSort.closeMenu();
        fab_EventsSort.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // The blur overlay shows while the menu is open; tapping it runs onClick, which
                // hides it and closes the menu.
                viewBlur.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {

                    case R.id.sort_09:
                        // Sorts the adapter's filtered list in place; notifyDataSetChanged below
                        // redraws the rows in the new order.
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
                // Reloads after 500 ms without the loader. The spinner is stopped in onSuccess,
                // onFailure or SetEventsAdapter.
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
                // Index 0 is the search header, so a pull refreshes only at the top of the list.
                if (firstVisibleItem == 0)
                    mPullToRefreshView.setEnabled(true);
                else
                    mPullToRefreshView.setEnabled(false);

            }
        });

    }

    private View Init(View view) {
        this.mEventslv = (ListView) view.findViewById(R.id.events_list);
        // These static fields are overwritten by each instance's Init.
        this.fab_EventsSort = (FabSpeedDial) view.findViewById(R.id.fab_sort);
        this.imgNoRecord = view.findViewById(R.id.img_no_record);
        this.viewBlur = view.findViewById(R.id.view_blur);
        this.mPullToRefreshView = view.findViewById(R.id.pull_to_refresh);


        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = inflater.inflate(R.layout.search_view, null);
        // The search header sits at list position 0, which is why onItemClick subtracts 1.
        mEventslv.addHeaderView(header);

        viewBlur.setOnClickListener(this);


        return view;
    }


    /**
     * The user type must not be null. For example, "guest" posts user_id with tag
     * "guest_upcoming_events" to the guest listing. Any other type posts user_id, tag
     * "upcoming_events" and Globals.timezone to the organiser list.
     */
    private void SetUpEvents(boolean isShowLoader) {

        if (mGlobal.mActiveUser.getUser_type().equals("guest")) {
            FetchEvents("https://api.eventpass.example/api/v0.1/guest_event_listing", body = new FormBody.Builder().add("user_id", mGlobal.mActiveUser.getUser_id()).add("tag", "guest_upcoming_events").build(), isShowLoader);
        } else {
            FetchEvents("https://api.eventpass.example/api/v0.1/org_events_list", body = new FormBody.Builder().add("user_id", mGlobal.mActiveUser.getUser_id()).add("tag", "upcoming_events").add("timezone", Globals.timezone).build(), isShowLoader);
        }


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the search header row is no event
        if (position == 0) return;
        Bundle bundle = new Bundle();
        bundle.putString("view_to_go", "");
        bundle.putString("event_type", mEventType);
        // Rows after the header shift by one. For example, tapping position 1 passes getItm(0),
        // the first event.
        bundle.putSerializable("EVENT", eventsAdapter.getItm(position - 1));
        // The bundle carries an empty "view_to_go", this list's event type and the chosen event.
        Utility.ReplaceFragment(new EventsDetailPagerFragment(), mActivity.getSupportFragmentManager(), bundle);
    }


    private void FetchEvents(String url, RequestBody body, boolean isShowLoader) {

        try {
            // An error thrown while starting the call is toasted with its message.
            HttpHelper.CallApi(mActivity, url, body, this, isShowLoader);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Must run on the UI thread. The pull spinner is stopped first so that it ends whatever the
     * outcome of the load.
     */
    private void SetEventsAdapter(ArrayList<Events> events) {

        try {
            if (mPullToRefreshView != null) {
                mPullToRefreshView.setRefreshing(false);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (events == null || events.size() == 0) {
            try {
                imgNoRecord.setVisibility(View.VISIBLE);
                fab_EventsSort.setVisibility(View.GONE);
                // the rows of an earlier load go too (a list never filled has none)
                if (mEventslv.getAdapter() != null) mEventslv.setAdapter(null);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                imgNoRecord.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Sorting needs at least two rows. For example, a single event hides the sort
                // button, while three show it.
                if (events.size() > 1)
                    fab_EventsSort.setVisibility(View.VISIBLE);
                else
                    fab_EventsSort.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The static field is replaced before the search box is handled below.
            eventsAdapter = new EventsAdapter(mContext, mActivity, mEventType, events);

            try {
                mEventslv.setAdapter(eventsAdapter);
                mEventslv.setOnItemClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                FontEditText editText = header.findViewById(R.id.ed_search);
                // This is cleared after eventsAdapter has been replaced. The watcher left over
                // from an earlier load reads the static field, so it refilters the new adapter
                // with an empty query; it is then removed, so one watcher filters.
                editText.setText("");
                Utility.hideKeyBoard(mActivity);
                editText.removeTextChangedListener(searchWatcher);
                // The new watcher is stored so that the next load can remove it.
                editText.addTextChangedListener(searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            String userInput = s.toString();
                            eventsAdapter.FilterList(userInput);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    @Override
    public void onFailure(Call call, final IOException e) {
        e.printStackTrace();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every failure shows the same "Request Timeout" text, whatever the cause.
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
    public void onSuccess(Call call, final String response) {

        // The spinner is stopped first, before parsing begins.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPullToRefreshView.setRefreshing(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        try {
            Log.d("Response .......", response);
            ParseEvents(response);

        } catch (Exception e) {
            e.printStackTrace();
            // If parsing fails before mEvents is reset, such as on invalid JSON or a missing
            // "message", the previous list is shown, or the empty state on the first load. A
            // failure after the reset shows the empty state.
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
        // "message" is required here even though only its presence is checked; if it is missing,
        // getString throws into onSuccess's catch.
        String message = jsonObject.getString("message");

        mEvents = new ArrayList<>();

        if (jsonObject.getString("status").equals("true")) {
            // Starts as an empty array, so a failed Gson parse yields an empty list.
            Events[] Events = {};

            Gson gson = new Gson();

            String events = "";
            // The steps are wrapped one by one. A missing or unparseable "response" therefore
            // leaves mEvents as the empty list made above, and the empty state is shown.
            try {
                events = jsonObject.getString("response");
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                Events = gson.fromJson(events, Events[].class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mEvents = new ArrayList<>(Arrays.asList(Events));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Runs on the HTTP callback thread, so the adapter update is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetEventsAdapter(mEvents);
            }
        });

    }

    /**
     * Registered only on the blur overlay. A tap hides the overlay and closes the sort menu if it
     * is still open.
     */
    @Override
    public void onClick(View v) {
        viewBlur.setVisibility(View.GONE);
        if (fab_EventsSort.isMenuOpen()) {
            fab_EventsSort.closeMenu();
        }
    }

}
