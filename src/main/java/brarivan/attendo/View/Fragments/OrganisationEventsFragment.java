/*
 * Shows the events created by one organisation in a list with pull-to-refresh, text search and
 * sorting. The organisation id comes from the fragment arguments. onCreate starts the first
 * request, and every refresh repeats it, with this fragment as the HttpHelper callback. onSuccess
 * hands the body to ParseEvents, which fills mEvents and then, on the UI thread, calls
 * SetEventsAdapter to rebuild the adapter or show the no-record image. The sort menu and the
 * search box both act on the adapter built by the most recent load.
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

import org.json.JSONException;
import org.json.JSONObject;

public class OrganisationEventsFragment extends Fragment  implements AdapterView.OnItemClickListener, View.OnClickListener, HttpHelper.HttpCallback {
    PullToRefreshView mPullToRefreshView;
    EventsAdapter eventsAdapter;
    /**
     * Result of the latest parse. ParseEvents replaces it with a new list, and the error path in
     * onSuccess reads it again.
     */
    ArrayList<Events> mEvents;
    FabSpeedDial fab_EventsSort;
    /**
     * view is kept across onCreateView calls so the layout, its search header and its listeners
     * are built only once; header is the search row placed above the list.
     */
    View view, header, viewBlur, imgNoRecord;
    Globals mGlobal;
    ListView mEventslv;
    FragmentActivity mActivity;
    Context mContext;
    String orgID;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // ORGANISATION_ID is read once here and sent as organisation_id in every request.
        orgID = getArguments().getString("ORGANISATION_ID");
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = ((Globals) mActivity.getApplicationContext());
        // Starts the first load as soon as the fragment is created rather than waiting for the
        // view.
        FetchOrganisationEvents();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A cached view may still be attached to the container of an earlier call, and a View can
        // have only one parent, so it is detached before being returned again.
        if (view != null) {

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            view = inflater.inflate(R.layout.organisation_events_listing, container, false);
            // Init runs only on the first inflation, so the search header is added to the list
            // only once.
            view = Init(view);
        }
        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms after the pull before refetching; SetEventsAdapter or onFailure
                // stops the refresh indicator later.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        FetchOrganisationEvents();
                    }
                }, 500);
            }
        });

        mEventslv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the search header as position 0, so pulling is enabled
                // only while the top of the list is on screen: 0 enables it, and 3 disables it.
                if (firstVisibleItem == 0)
                    mPullToRefreshView.setEnabled(true);
                else
                    mPullToRefreshView.setEnabled(false);

            }
        });

        fab_EventsSort.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // The blur overlay covers the list while the sort menu is open and is hidden again
                // on a selection or on close.
                viewBlur.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.sort_09:
                        // Both sorts reorder the adapter's mFilterArray in place; an unmatched
                        // item id leaves the order as it is but still refreshes the list and hides
                        // the blur.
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
    }

    private View Init(View v) {


        mEventslv = (ListView) v.findViewById(R.id.events_list);
        fab_EventsSort = (FabSpeedDial) v.findViewById(R.id.fab_sort);
        imgNoRecord = v.findViewById(R.id.img_no_record);
        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pull_to_refresh);
        viewBlur = v.findViewById(R.id.view_blur);

        // The header is inflated without a parent and added before any adapter is set on the list.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = inflater.inflate(R.layout.search_view, null);
        mEventslv.addHeaderView(header);

        return v;
    }

    private void FetchOrganisationEvents() {

        // Form fields are the signed-in user's user_id, the organisation id from the arguments,
        // and a fixed tag value.
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("organisation_id", orgID)
                .add("tag", "organisation_created_events");


        FormBody formBody = formBuilder.build();
     try {
         // The final false is the same flag FetchOrganisations passes as blnShowSpinner; a thrown
         // exception is only logged, so the list and refresh state stay as they were.
         HttpHelper.CallApi(mActivity, "https://events-app.example/api/v0.1/organisation_detail", formBody, this, false);
     }
     catch (Exception e)
     {
         e.printStackTrace();
     }
    }

    @Override
    public void onClick(View view) {
        // Every click delivered here, whatever its view, swaps in a CreateNonAttendoFragment.
        Fragment fragment;
        fragment = new CreateNonAttendoFragment();
        Utility.ReplaceFragment(fragment, mActivity.getSupportFragmentManager());
    }

    // Adding data list to Adapter
    private void SetEventsAdapter(ArrayList<Events> mEvents) {

        // Stops the refresh indicator first so it ends on both the empty path and the filled path.
        mPullToRefreshView.setRefreshing(false);
        // If no data is coming then show no record image
        if (mEvents == null || mEvents.size() == 0) {
            imgNoRecord.setVisibility(View.VISIBLE);
            fab_EventsSort.setVisibility(View.GONE);
            // the rows of an earlier load go too (a list never filled has none)
            if (mEventslv.getAdapter() != null) mEventslv.setAdapter(null);
            return;
        }

        imgNoRecord.setVisibility(View.GONE);
        fab_EventsSort.setVisibility(View.VISIBLE);
        // A new adapter is built on each load, so earlier filtering or sorting is dropped.
        eventsAdapter = new EventsAdapter(mContext,mActivity,"Organisation Events",mEvents);
        mEventslv.setAdapter(eventsAdapter);
        mEventslv.setOnItemClickListener(this);

        final FontEditText txtSearch = ((FontEditText) header.findViewById(R.id.ed_search));
        // The box is cleared before this listener is added, so this watcher does not fire for the
        // reset.
        txtSearch.setText("");

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the eventsAdapter field when the text changes, so filtering applies to
                // whichever adapter the latest load created.
                eventsAdapter.FilterList(s.toString());
            }
        });

    }


    /**
     * Row taps are delivered here but start no action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();

        // The view changes are posted with runOnUiThread; the current rows and the sort button are
        // left as they were.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mPullToRefreshView.setRefreshing(false);
                imgNoRecord.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onSuccess(Call call, String strResponse) {
        try {
            Log.d("Response .......", strResponse);
            // Any exception from ParseEvents, such as malformed JSON or a missing key, is caught
            // here.
            ParseEvents(strResponse);
        } catch (Exception e) {
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Falls back to whatever mEvents holds. If parsing failed after ParseEvents
                    // reset it, that is an empty list and the no-record image appears; if the body
                    // was not valid JSON, the previous load's list is shown again.
                    SetEventsAdapter(mEvents);
                    mPullToRefreshView.setRefreshing(false);
                }
            });
        }
    }

    private void ParseEvents(final String strResponse) throws Exception {


       Log.d("Response........",strResponse);

       JSONObject jsonObj = new JSONObject(strResponse);
       // A body with no message key throws here, before mEvents is reset.
       String strMessage = jsonObj.getString("message");
       mEvents = new ArrayList<Events>();

       // getString coerces a JSON boolean, so a status of true or "true" takes the success path;
       // any other value, such as false, takes the error path.
       if (jsonObj.getString("status").equals("true")) {
           Gson gson = new Gson();
           // The response value is read back as JSON text, and Gson maps it to Events objects.
           Events[] EventsArray = gson.fromJson(jsonObj.getString("response"), Events[].class);
           mEvents = new ArrayList<Events>(Arrays.asList(EventsArray));

       } else {
           // No records or any error happend


           mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   try {
                       // jsonObj is effectively final, so the posted Runnable can read the message
                       // again on the UI thread.
                       Toast.makeText(mActivity, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();



                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
           });

       }

       // Runs on both paths. After an error status, mEvents is the empty list set above, so
       // SetEventsAdapter shows the no-record image and hides the sort button alongside the toast.
       mActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               SetEventsAdapter(mEvents);
               mPullToRefreshView.setRefreshing(false);
           }
       });
   }

}
