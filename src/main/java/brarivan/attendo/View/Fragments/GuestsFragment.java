/*
 * Shows a list of people, picked by the USER_TYPE argument: interested or attended guests of an
 * event, or members of an organisation. A load starts from Init when the fragment is already
 * visible, from setUserVisibleHint when it becomes visible while resumed, and from
 * pull-to-refresh. FetchGuest picks the request, and every reply arrives in onSuccess or
 * onFailure. ParseGuests turns the JSON response into mGuestList with Gson, then on the UI thread
 * rebuilds the adapter and toggles the no-record image and the static email icon of
 * AnalyticEventDetailFragment. Tapping a guest opens their profile only when it is public. The
 * floating button opens attendance marking for attended guests of ongoing events.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import brarivan.attendo.Controller.Adapters.GuestsAdapter2;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Attendees;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Constants;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONObject;

public class GuestsFragment extends Fragment implements HttpHelper.HttpCallback {

    PullToRefreshView mPullToRefreshView;
    ImageView imgNoRecord;
    ListView lv_Guest;
    Events event;
    String eventType;
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    ArrayList<Attendees> mGuestList;
    /**
     * mGuestType holds "Interested Guests", "Attended Guests" or "Organisation Members"; any other
     * value sends no request.
     */
    String mGuestType, orgID;

    FloatingActionButton fab;

    View vw;
    Bundle Args;
    GuestsAdapter2 guestsAdapter2;

    boolean isActive = false;
    boolean isCreated = false;
    boolean hasLoadedOnce = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be present; USER_TYPE is read here and again on every fetch.
        Args = getArguments();
        View view = inflater.inflate(R.layout.guests_fragment2, null);
        mGuestType = Args.getString(Constants.USER_TYPE);
        Log.d("onCreateView", "");
        return Init(view);
    }

    private void loadData() {
        // Visibility-driven loads always pass true for the loader flag.
        FetchGuest(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment is resumed, Init handles the first load, so this only reloads when
        // the fragment becomes visible later.
        if (isVisibleToUser && isResumed()) {
            loadData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isCreated = false;

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreated = true;
        Log.d("onActivityCreated", "");
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh fetch starts 500 ms after the pull and passes false for the loader
                // flag.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FetchGuest(false);
                    }
                }, 500);
            }
        });

        lv_Guest.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                // Pull-to-refresh only while the first item is at the top
                if (i == 0)
                    mPullToRefreshView.setEnabled(true);
                else
                    mPullToRefreshView.setEnabled(false);
            }
        });

        lv_Guest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the adapter's own list, which ParseGuests replaced
                // along with the adapter.
                Attendees user = (Attendees) guestsAdapter2.mGuestList.get(position);
                // Only the exact value "public" opens the profile; null or any other value shows
                // the private-profile alert.
                if(user.getProfile_visibility_status() != null && user.getProfile_visibility_status().equals("public")) {
                    Bundle args = new Bundle();
                    args.putString("USER_ID", user.getUser_id());
                    args.putString("PROFILE_TYPE","OTHER");
                    Utility.ReplaceFragment(new ProfileFragment(), mActivity.getSupportFragmentManager(), args);
                }
                else
                {
                    Utility.ShowAlert(mActivity,"Private Profile","This user has a private profile. You cannot view private profiles");
                }
            }
        });
    }

    private void FetchGuest(boolean isLoader) {
        mGuestType = getArguments().getString(Constants.USER_TYPE);
        // Organisation members never get the floating button. Their request always passes true for
        // the loader flag, whatever isLoader is.
        if (mGuestType.equals("Organisation Members")) {
            fab.setVisibility(View.GONE);
            orgID = getArguments().getString("ORGANISATION_ID");
            FetchOrganisationGuest();
        } else {
            // The event and its type are re-read from the arguments on every fetch.
            event = (Events) Args.getSerializable("EVENT");
            eventType = Args.getString("event_type");

            // Short-circuit: for "Attended Guests" with no event_type, eventType is null and the
            // exception is caught, leaving the button's visibility unchanged.
            try {
                if (mGuestType.equals("Attended Guests") && eventType.equals("Ongoing Events"))
                    fab.setVisibility(View.VISIBLE);
                else
                    fab.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FetchEventGuest(isLoader);
            // The listener is set on every fetch and passes the current event to
            // MarkAttendanceMainFragment.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putSerializable("EVENT", event);
                    Utility.ReplaceFragment(new MarkAttendanceMainFragment(), mActivity.getSupportFragmentManager(), args);

                }
            });
        }
    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        imgNoRecord = view.findViewById(R.id.img_no_record);
        lv_Guest = view.findViewById(R.id.lv_guest);
        fab = view.findViewById(R.id.fab_add);
        mPullToRefreshView = view.findViewById(R.id.pull_to_refresh);
        // Hidden until FetchGuest decides whether this list may mark attendance.
        fab.setVisibility(View.GONE);
        Log.d("Init", "");
        // Loads now if the fragment is marked visible; otherwise waits for setUserVisibleHint.
        if (getUserVisibleHint())
            loadData();
        return view;
    }

    private void SetAdapter() {

        // Each call builds a new adapter over the current mGuestList and guest type.
        guestsAdapter2 = new GuestsAdapter2(mContext, mActivity, this, mGuestList, mGuestType);
        lv_Guest.setAdapter(guestsAdapter2);
    }

    private void FetchEventGuest(boolean isLoader) {
        // Both event lists use the same endpoint and differ only in tag. Interested guests follow
        // isLoader; attended guests always pass false.
        if (mGuestType.equals("Interested Guests")) {
            FormBody formBody = new FormBody.Builder()
                    .add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("event_id", event.getEvent_id())
                    .add("tag", "interested_guests")
                    .build();

            try {
                HttpHelper.CallApi(mActivity, "https://backend.example/api/v0.1/other_guests", formBody, this, isLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (mGuestType.equals("Attended Guests")) {
            FormBody formBody = new FormBody.Builder()
                    .add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("event_id", event.getEvent_id())
                    .add("tag", "attended_guests")
                    .build();

            try {
                HttpHelper.CallApi(mActivity, "https://backend.example/api/v0.1/other_guests", formBody, this, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void FetchOrganisationGuest() {
        FormBody.Builder body = new FormBody.Builder();
        body.add("user_id", mGlobal.mActiveUser.getUser_id());
        // orgID comes from the ORGANISATION_ID argument, set in FetchGuest just before this call.
        body.add("organisation_id", orgID);
        body.add("tag", "organisation_associated_guests");

        FormBody formBody = body.build();

        try {
            HttpHelper.CallApi(mActivity, "https://backend.example/api/v0.1/organisation_detail", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFailure(Call call, IOException e) {
        // On failure, the refresh indicator stops and the no-record image is shown; any list
        // already displayed stays.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(false);
                imgNoRecord.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onSuccess(Call call, String response) {
        Log.d("", "");
        try {
            // Parse errors are printed and otherwise ignored.
            ParseGuests(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ParseGuests(String response) throws Exception {
        Log.d("Res~~~~~~~~~~~~~~~~~~~~", response);


        final JSONObject jsonObject = new JSONObject(response);
        // On a non-"true" status, mGuestList keeps its previous value, so a failed reload shows
        // the old list again.
        if (jsonObject.getString("status").equals("true")) {
            Gson gson = new Gson();
            try {
                // Gson maps the response array to Attendees. If it fails, mGuestList keeps its
                // earlier value.
                Attendees a[] = gson.fromJson(jsonObject.getString("response"), Attendees[].class);
                mGuestList = new ArrayList<>(Arrays.asList(a));

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(false);

                // A non-empty list shows the rows, hides the no-record image and shows the event
                // email icon.
                if (mGuestList != null && mGuestList.size() > 0) {
                    SetAdapter();
                    imgNoRecord.setVisibility(View.GONE);
                    try {
                        // imgEmail is a static field on another fragment. Any exception here, such
                        // as a null field, is printed and ignored.
                        AnalyticEventDetailFragment.imgEmail.setVisibility(View.VISIBLE);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                } else {
                    // An empty list still gets an adapter, which clears old rows; a null list
                    // leaves the current adapter in place.
                    if (mGuestList != null)
                        SetAdapter();

                    imgNoRecord.setVisibility(View.VISIBLE);
                    try {
                        AnalyticEventDetailFragment.imgEmail.setVisibility(View.GONE);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
