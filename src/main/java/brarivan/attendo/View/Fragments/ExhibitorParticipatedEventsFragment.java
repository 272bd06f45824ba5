/*
 * Lists the events an exhibitor took part in, with a search header, a sort menu and
 * pull-to-refresh. onActivityCreated reads EXHIBITOR_ID and posts a form request through
 * HttpHelper with this fragment as the callback. onSuccess hands the JSON to ParseEvents, and the
 * success, parse-error and network-failure paths all end in SetEventsAdapter on the UI thread,
 * which either rebuilds the adapter or shows the empty state. Tapping a row opens
 * EventsDetailPagerFragment as a "Participated Events" page. onDestroyView cancels every running
 * call on the shared HTTP client and dismisses the shared loading dialog.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.internal.NavigationMenu;
import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontEditText;

import brarivan.attendo.Controller.Adapters.ExhibitorEventsAdapter;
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

public class ExhibitorParticipatedEventsFragment extends Fragment implements HttpHelper.HttpCallback, AdapterView.OnItemClickListener {
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    PullToRefreshView mPullToRefreshView;
    ImageView imgNoRecord;
    FabSpeedDial fabSort;
    View viewBlur;
    /**
     * Set from the arguments before the first fetch and reused by each refresh.
     */
    String ExhibitorID;
    private ListView eventsList;
    /**
     * The search row, added as a list header, so it occupies position 0 and every event sits one
     * position lower.
     */
    View header;
    ExhibitorEventsAdapter adapter;
    /**
     * Latest parsed list; null until the first parse, so a failure before any success shows the
     * no-record view.
     */
    ArrayList<Events> mEvents;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exhibitors_participated_events, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Init(view);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ExhibitorID = getArguments().getString("EXHIBITOR_ID");
        // The response arrives later through onSuccess or onFailure; listeners below are wired
        // meanwhile.
        FetchEvents();

        fabSort.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // The blur overlay covers the list while the sort menu is open and is hidden on
                // selection or close.
                viewBlur.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.sort_az:
                        // Sorts the adapter's currently shown list in place; notifyDataSetChanged
                        // below redraws it.
                        Collections.sort(adapter.mFilterArray, Utility.TitleComparator);
                        break;
                    case R.id.sort_09:
                        Collections.sort(adapter.mFilterArray, Utility.DateComparator);
                        break;
                }
                adapter.notifyDataSetChanged();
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
                // Waits 500 ms, then reruns the same request as the first load.
                mPullToRefreshView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                FetchEvents();
                            }
                        }, 500);

            }
        });
        eventsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {


                // Pull-to-refresh works only while the search header is the top visible row;
                // further down, a pull scrolls the list instead.
                if (firstVisibleItem == 0)
                    mPullToRefreshView.setEnabled(true);
                else
                    mPullToRefreshView.setEnabled(false);
            }
        });

    }

    private void FetchEvents() {
        // Needs an active user in Globals and a non-null ExhibitorID, or building the form fails.
        FormBody Parameter = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("exhibitor_id", ExhibitorID)
                .add("tag", "exhibitor_participated_events")
                .build();
        FetchEvents("https://api.example/api/v0.1/exhibitor_detail", Parameter, false);
    }

    private View Init(View v) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        eventsList = v.findViewById(R.id.lv_exhib_events);
        fabSort = v.findViewById(R.id.fab_sort);
        imgNoRecord = v.findViewById(R.id.img_no_record);
        viewBlur = v.findViewById(R.id.view_blur);
        mPullToRefreshView = v.findViewById(R.id.pull_to_refresh);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added before any adapter is set, which older ListView
        // versions require for headers.
        header = inflater.inflate(R.layout.search_view, null);
        eventsList.addHeaderView(header);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every running call on the shared client, including requests started by other
        // screens.
        for (Call call : mGlobal.okHttpClient.dispatcher().runningCalls()) {
            call.cancel();
        }
        if (mGlobal.mLoadingDia != null && mGlobal.mLoadingDia.isShowing())
            mGlobal.mLoadingDia.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the search header row is no event
        if (i == 0) return;
        Bundle mBundle = new Bundle();
        // An empty view_to_go makes the detail screen open on its first page.
        mBundle.putString("view_to_go", "");
        mBundle.putString("event_type", "Participated Events");
        // Subtracts the header row: tapping position 3 opens adapter item 2.
        mBundle.putSerializable("EVENT", adapter.getItm(i - 1));
        Utility.ReplaceFragment(new EventsDetailPagerFragment(), mActivity.getSupportFragmentManager(), mBundle);
    }

    private void FetchEvents(String URL, RequestBody mParameters, boolean isProgress) {
        try {
            // Exceptions while starting the request are only logged, with no callback to
            // SetEventsAdapter.
            HttpHelper.CallApi(mActivity, URL, mParameters, this, isProgress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list shows the no-record image, hides sorting, takes the previous adapter
     * off and returns before any adapter is built.
     */
    private void SetEventsAdapter(ArrayList<Events> mEvents) {
        try {
            // Stops the refresh animation in every outcome, empty or not.
            mPullToRefreshView.setRefreshing(false);
            if (mEvents == null || mEvents.size() == 0) {
                imgNoRecord.setVisibility(View.VISIBLE);
                fabSort.setVisibility(View.GONE);
                // Removing the old adapter clears rows left from an earlier, non-empty load.
                if (eventsList.getAdapter() != null) eventsList.setAdapter(null);
                return;
            } else {
                imgNoRecord.setVisibility(View.GONE);
                fabSort.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each load builds a fresh adapter in "Participated Events" mode.
        adapter = new ExhibitorEventsAdapter(mContext, mActivity, "Participated Events", mEvents);
        eventsList.setAdapter(adapter);
        eventsList.setOnItemClickListener(this);
        FontEditText edSearch = header.findViewById(R.id.ed_search);
        // Cleared so a new list starts unfiltered.
        edSearch.setText("");
        Utility.hideKeyBoard(mActivity);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters on every edit with the full current text.
                adapter.FilterList(editable.toString());
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Redisplays the last parsed list, or the empty state if nothing was parsed yet.
        e.printStackTrace();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetEventsAdapter(mEvents);
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) {
        try {
            Log.d("Response Exhb events", response);
            ParseEvents(response);

        } catch (Exception e) {
            e.printStackTrace();
            // By this point ParseEvents may already have reset mEvents to an empty list, in which
            // case the no-record view appears. Views are touched on the UI thread only.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetEventsAdapter(mEvents);
                }
            });
        }
    }

    /**
     * Throws if message or status is missing, and onSuccess catches that. mEvents is reset to
     * empty before the status check, so any status other than "true" (for example "false") yields
     * the no-record view; otherwise the response field is read as text and parsed by Gson into an
     * Events array.
     */
    private void ParseEvents(String response) throws Exception {
        Log.d("Response........", response);
        JSONObject mObj = new JSONObject(response);
        String mMessage = mObj.getString("message");
        mEvents = new ArrayList<>();
        if (mObj.getString("status").equals("true")) {
            Gson gson = new Gson();
            Events[] events = gson.fromJson(mObj.getString("response"), Events[].class);
            mEvents = new ArrayList<>(Arrays.asList(events));
        }
        // ParseEvents runs on the HTTP callback thread, so the views are updated through
        // runOnUiThread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetEventsAdapter(mEvents);
            }
        });
    }
}
