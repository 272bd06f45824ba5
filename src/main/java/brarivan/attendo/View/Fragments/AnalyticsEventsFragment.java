/*
 * Lists the signed-in user's past events for analytics and opens the detail screen for the one
 * tapped. onCreate queues a fetch with a progress indicator, and pull-to-refresh repeats it
 * without one. A successful response is parsed with Gson into mEvents and bound by
 * SetEventsAdapter, which also drives the empty placeholder, the sort button and the search
 * header. The sort speed dial re-sorts the adapter's filtered list by date or by title, with a
 * blur overlay shown while its menu is open. The inflated view is kept in a field and reused on
 * later onCreateView calls, so the header and list are built only once.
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

import androidx.annotation.Nullable;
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

public class AnalyticsEventsFragment extends Fragment implements AdapterView.OnItemClickListener, HttpHelper.HttpCallback,
                                                                        View.OnClickListener {
    ListView mEventslv;
    Globals mGlobal;
    /**
     * Replaced on every parse and left empty when the server status is not "true".
     */
    ArrayList<Events> mEvents;
    FragmentActivity mActivity;
    Context mContext;
    View imgNoRecord;
    /**
     * view is the cached root. header is the search row, added once as the list's first row, which
     * is why list positions are offset by one.
     */
    View view, header;
    EventsAdapter eventsAdapter;
    TextWatcher searchWatcher;
    View viewBlur;
    FabSpeedDial fab_EventsSort;
    RequestBody body;
    PullToRefreshView mPullToRefreshView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();

        // Queues the first fetch on the main thread's message queue instead of running it inside
        // onCreate; the progress indicator is requested here.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SetUpEvents(true);
            }
        }, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On return from the back stack the cached view is detached from its old parent, because a
        // view that still has a parent cannot be added to another. Init is skipped, so the header
        // is not added twice.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            view = inflater.inflate(R.layout.analytic_event_fragment, container, false);
            view = Init(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs again whenever the view is recreated; setting the listeners again
        // on the same views replaces the earlier ones.
        fab_EventsSort.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                viewBlur.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Menu ids other than the two sort options change nothing but still refresh the
                // list and hide the blur.
                switch (menuItem.getItemId()){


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

                // The fetch starts 500 ms after the pull. The spinner is stopped by
                // SetEventsAdapter or by the failure handlers.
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
                // Pull-to-refresh is only enabled while the first row is visible
                if(i ==0)
                {
                    // i is the first visible row, and the search header counts as row 0.
                    mPullToRefreshView.setEnabled(true);
                }
                else
                {
                    mPullToRefreshView.setEnabled(false);
                }
            }
        });
        // Tapping the blur overlay closes the sort menu through onClick.
        viewBlur.setOnClickListener(this);



    }

    private View Init(View v)
    {
        mEventslv = (ListView) v.findViewById(R.id.events_list);
        fab_EventsSort = v.findViewById(R.id.fab_sort);
        imgNoRecord = v.findViewById(R.id.img_no_record);
        viewBlur = v.findViewById(R.id.view_blur);
        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pull_to_refresh);

        // mContext was set in onCreate, which runs before onCreateView, so it is ready here.
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = li.inflate(R.layout.search_view, null);
        mEventslv.addHeaderView(header);

        return v;
    }

    private void SetUpEvents(boolean showProgress)
    {
        // Requires mGlobal.mActiveUser to be set. The "past_events" tag and the global timezone
        // are sent with the user id.
        body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("tag", "past_events")
                .add("timezone", Globals.timezone)
                .build();

        FetchEvents("https://events-host.example/api/v0.1/org_events_list", body, showProgress);

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Stops the refresh animation when the view is torn down; the view itself stays cached
            // for reuse.
            mPullToRefreshView.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions are shifted by one because of the search header
        Bundle args = new Bundle();
        // The event is passed serialized under "EVENT", the key AnalyticEventDetailFragment reads.
        args.putSerializable("EVENT", eventsAdapter.getItm(i - 1));
        Utility.ReplaceFragment(new AnalyticEventDetailFragment(), mActivity.getSupportFragmentManager(), args);
    }
    private void FetchEvents(String url, RequestBody body, boolean showProgress)
    {
        try {
            // An exception while starting the call is only printed; the refresh spinner is not
            // reset on this path.
            HttpHelper.CallApi(mActivity, url, body, this, showProgress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetEventsAdapter(ArrayList<Events> al)
    {
        try {
            // Each finished load ends here, so the spinner is stopped first.
            mPullToRefreshView.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty list shows the placeholder, hides sorting, empties the list and returns
        // before the search header is touched.
        if(al == null || al.size() == 0)
        {
            try {
                imgNoRecord.setVisibility(View.VISIBLE);
                if (mEventslv.getAdapter() != null)
                    mEventslv.setAdapter(null);
                fab_EventsSort.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        else
        {
            try {
                imgNoRecord.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The sort button is shown only for two or more events. Exactly one event hides it,
            // since there is nothing to reorder.
            if(al.size() > 1)
            {
                fab_EventsSort.setVisibility(View.VISIBLE);

            }
            else if(al.size() > 0 &&al.size() < 2)
            {
               fab_EventsSort.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Every load builds a new adapter from the fresh list, which replaces the previous one
            // along with any filtering it held.
            eventsAdapter = new EventsAdapter(mContext, mActivity, "Analytic Events", al);
            mEventslv.setAdapter(eventsAdapter);
            mEventslv.setOnItemClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FontEditText edSearch = (FontEditText) header.findViewById(R.id.ed_search);
        // The field is cleared before this call adds its watcher, so the new watcher does not see
        // the clearing; the previous load's watcher is removed. The watcher reads the
        // eventsAdapter field, so it filters whichever adapter is current.
        edSearch.setText("");
        // Closes the soft keyboard after the search field is reset.
        Utility.hideKeyBoard(mActivity);

        edSearch.removeTextChangedListener(searchWatcher);
        edSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    eventsAdapter.FilterList(editable.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure leaves the current list as it is and shows no alert; it only stops the
        // spinner.
        e.printStackTrace();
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
    }

    @Override
    public void onSuccess(Call call, final String res) {
        try {
            Log.d("Response .......", res);
            // Parsing and binding run on the UI thread. A parse error also stops the spinner, so a
            // bad response does not leave it spinning.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        ParseEvents(res);
                    } catch (Exception e) {
                        try {
                            mPullToRefreshView.setRefreshing(false);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.setRefreshing(false);
                }
            });
        }
    }


    private void ParseEvents(String res) throws Exception
    {
        Log.d("Response........", res);
        final JSONObject jsonObj = new JSONObject(res);
        mEvents = new ArrayList<>();

        // getString turns the "response" value into text, which Gson maps to an array of Events.
        // Any status other than "true" leaves mEvents empty, so the placeholder is shown.
        if(jsonObj.getString("status").equals("true"))
        {
            Gson gson = new Gson();
            Events[] events = gson.fromJson(jsonObj.getString("response"), Events[].class);
            mEvents = new ArrayList<>(Arrays.asList(events));
        }
        // ParseEvents is already running on the UI thread here, so this runnable runs at once.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SetEventsAdapter(mEvents);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Hides the overlay and closes the speed-dial menu; onMenuClosed hides the overlay as
        // well.
        viewBlur.setVisibility(View.GONE);
        fab_EventsSort.closeMenu();
    }
}
