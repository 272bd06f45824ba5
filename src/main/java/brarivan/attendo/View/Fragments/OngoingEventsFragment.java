/*
 * Lists the user's ongoing events with a search header, pull-to-refresh and a speed-dial sort
 * menu, and opens an event's detail pager when it is tapped. onResume calls SetUpEvents, which
 * posts the user id, the on_going_events tag and the global timezone through HttpHelper; the reply
 * arrives in onSuccess or onFailure. ParseEvents decodes the response array with Gson, and
 * SetEventsAdapter, run on the UI thread, builds an OngoingEventsAdapter and connects the header's
 * search box to its filter. onDestroyView cancels the adapter's timers, and the inflated view is
 * cached and reused when the fragment's view is recreated.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.internal.NavigationMenu;
import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontEditText;

import brarivan.attendo.Controller.Adapters.OngoingEventsAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class OngoingEventsFragment extends Fragment implements AdapterView.OnItemClickListener, HttpHelper.HttpCallback {

    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;
    /**
     * viewBlur is an overlay shown while the sort menu is open; header is the search row that Init
     * adds to the list.
     */
    View view, imgNoRecord, viewBlur, header;
    ListView mEventslv;
    /**
     * Replaced by each ParseEvents call and read by the UI runnable that call posts.
     */
    ArrayList<Events> mEvents;
    RequestBody body;
    FabSpeedDial fab_EventsSort;
    OngoingEventsAdapter ongoingEventsAdapter;
    PullToRefreshView mPullToRefreshView;
    /**
     * Static, so it holds the info icon of whichever instance ran Init last.
     */
    public static ImageView imgInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is detached from its old parent before reuse, because a View with a
        // parent cannot be added again; reuse also keeps Init from adding a second header.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            View initView = inflater.inflate(R.layout.ongoing_events, container, false);
            view = Init(initView);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opening the menu shows the overlay. Choosing sort_az sorts the adapter's filtered rows
        // by title in place; every choice then refreshes the list and hides the overlay.
        fab_EventsSort.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {

                viewBlur.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.sort_az) {
                    Collections.sort(ongoingEventsAdapter.mFilterArray, Utility.TitleComparator);
                }
                ongoingEventsAdapter.notifyDataSetChanged();
                viewBlur.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void onMenuClosed() {
                viewBlur.setVisibility(View.GONE);
            }
        });

        // A pull refresh reloads without the loader after a 500 ms delay.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
                // i is the first visible row, so pulling is enabled only while the top of the list
                // is showing.
                if (i == 0)
                    mPullToRefreshView.setEnabled(true);
                else
                    mPullToRefreshView.setEnabled(false);
            }
        });

        // Tapping the overlay hides it and closes the menu as well.
        viewBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewBlur.setVisibility(View.GONE);
                fab_EventsSort.closeMenu();
            }
        });
    }

    /**
     * Runs once per cached view, so the search header is added only once, and from then on list
     * position 0 is always that header.
     */
    private View Init(View view) {
        mEventslv = view.findViewById(R.id.events_list);
        fab_EventsSort = view.findViewById(R.id.fab_sort);
        imgNoRecord = view.findViewById(R.id.img_no_record);
        viewBlur = view.findViewById(R.id.view_blur);
        mPullToRefreshView = view.findViewById(R.id.pull_to_refresh);
        mEventslv.setOnItemClickListener(OngoingEventsFragment.this);
        imgInfo = view.findViewById(R.id.img_info);
        ActivityMain.SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_ONGOING));
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = mInflater.inflate(R.layout.search_view, null);
        mEventslv.addHeaderView(header);
        return view;
    }

    private void SetUpEvents(boolean showLoader) {
        String url = "https://events-portal.example/api/v0.1/org_events_list";
        // The request body is kept in the field and also passed to FetchEvents.
        body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("tag", "on_going_events")
                .add("timezone", Globals.timezone)
                .build();
        FetchEvents(url, body, showLoader);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ongoingEventsAdapter != null) {
            ongoingEventsAdapter.CancelTimers();
        }
        if (Globals.mLoadingDia != null && Globals.mLoadingDia.isShowing()) {
            Globals.mLoadingDia.dismiss();
        }
        mPullToRefreshView.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the search header row is no event
        if (i == 0) return;
        Bundle bundle = new Bundle();
        bundle.putString("view_to_go", "");
        bundle.putString("event_type", "Ongoing Events");
        // position 0 is the search header
        bundle.putSerializable("EVENT", (Events) ongoingEventsAdapter.getItem(i - 1));
        Utility.ReplaceFragment(new EventsDetailPagerFragment(), mActivity.getSupportFragmentManager(), bundle);
    }

    /**
     * Exceptions thrown while starting the call are only printed, and the list is left unchanged.
     */
    private void FetchEvents(String url, RequestBody body, boolean showLoader) {
        try {
            HttpHelper.CallApi(mActivity, url, body, OngoingEventsFragment.this, showLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetEventsAdapter(ArrayList<Events> mEvents) {
        mPullToRefreshView.setRefreshing(false);
        // On empty or null input the previous adapter, if any, is taken off, so no stale rows
        // stay beside the empty image; the sort button is hidden.
        if (mEvents == null || mEvents.size() == 0) {
            imgNoRecord.setVisibility(View.VISIBLE);
            fab_EventsSort.setVisibility(View.GONE);
            if (mEventslv.getAdapter() != null) mEventslv.setAdapter(null);
        } else {
            imgNoRecord.setVisibility(View.GONE);
            // The sort button appears only when there are at least two events, because sorting a
            // single row changes nothing: one event hides it, three show it.
            if (mEvents.size() > 1) {
                fab_EventsSort.setVisibility(View.VISIBLE);
            } else {
                fab_EventsSort.setVisibility(View.GONE);
            }

            ongoingEventsAdapter = new OngoingEventsAdapter(mContext, mActivity, mEvents);
            mEventslv.setAdapter(ongoingEventsAdapter);
            // The search box lives in the list's header row, not in the fragment layout, so it is
            // looked up through header.
            final FontEditText editText = header.findViewById(R.id.ed_search);
            editText.setText("");
            Utility.hideKeyBoard(mActivity);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Reads the ongoingEventsAdapter field at each edit, so typing filters
                    // whichever adapter was set last.
                    ongoingEventsAdapter.FilterList(editable.toString());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SetUpEvents(true);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(false);
                Toast.makeText(mActivity, "Request Timeout", Toast.LENGTH_SHORT).show();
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
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgNoRecord.setVisibility(View.VISIBLE);
                    fab_EventsSort.setVisibility(View.GONE);
                    mPullToRefreshView.setRefreshing(false);
                }
            });

        }
    }

    private void ParseEvents(String response) throws Exception {
        Log.d("Response........", response);
        final JSONObject jsonObject = new JSONObject(response);
        // fails the parse when the response has no message
        jsonObject.getString("message");
        // Starts empty, so a non-true status makes SetEventsAdapter show the empty state.
        mEvents = new ArrayList<>();
        if (jsonObject.getString("status").equals("true")) {
            Gson gson = new Gson();
            // The events array sits under "response" and is read from its string form; wrapping it
            // in a new ArrayList gives a resizable list.
            Events[] events = gson.fromJson(jsonObject.getString("response"), Events[].class);
            mEvents = new ArrayList<>(Arrays.asList(events));
        }
        // SetEventsAdapter touches views, so it is posted through runOnUiThread, which runs it at
        // once if the caller is already on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetEventsAdapter(mEvents);
            }
        });

    }
}
