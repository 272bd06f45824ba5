/*
 * Lists the users who submitted feedback for one event in the analytics screens. onCreateView
 * reads the EVENT, event_type and EVENT_ID arguments. loadData then runs either at view creation,
 * when the visible hint is already true, or later from setUserVisibleHint once the fragment is
 * visible while resumed. It requests data only when the event reports that feedback was filled.
 * Gson parses the reply into User objects, which SetAdapter receives on the UI thread; SetAdapter
 * also shows or hides the static email icon of AnalyticEventDetailFragment.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.Analytics_FeedbackAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics_FeedbackFragment extends Fragment implements HttpHelper.HttpCallback {

    RecyclerView GuestRV;
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    Analytics_FeedbackAdapter feedbackAdapter;
    ArrayList<User> mLogUsers;
    FontTextView tvCount;
    ImageView imgNoRecord;
    String mEventType, mEventID;
    Events event;
    boolean isActive = false;
    boolean isCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.analytics_feedback_fragment, null);
        // The arguments are read before Init because Init may call loadData, which needs event and
        // mEventID.
        event = (Events) getArguments().getSerializable("EVENT");
        mEventType = getArguments().getString("event_type");
        mEventID = getArguments().getString("EVENT_ID");
        isActive = getUserVisibleHint();
        return Init(convertView);
    }

    @Override
    public void onStop() {
        super.onStop();
        isCreated = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreated = true;
    }

    private void loadData() {

        // The comparison ignores case, so "Yes" or "YES" also start the request; the flag must be
        // non-null for this call to succeed.
        if (event.getHas_filled_feedback().equalsIgnoreCase("yes")) {
            FetchFeedBack();
        } else {
            try {
                imgNoRecord.setVisibility(View.VISIBLE);
                AnalyticEventDetailFragment.imgEmail.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each call with a true hint on a resumed fragment starts a new request, so repeated
        // visibility changes reload the list.
        if (isVisibleToUser && isResumed()) {
            loadData();
        }
    }

    private View Init(View convertView) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        GuestRV = convertView.findViewById(R.id.rv_guest);
        imgNoRecord = convertView.findViewById(R.id.img_no_record);
        tvCount = convertView.findViewById(R.id.tv_count);
        // Covers a hint that was already true before the view existed, since setUserVisibleHint
        // loads only once the fragment is resumed.
        if (getUserVisibleHint()) {
            loadData();
        }
        return convertView;
    }

    private void SetAdapter(ArrayList<User> mLogUsers) {
        // No users means the no-record image, a count of "0" and a hidden email icon; the try
        // keeps a missing icon from throwing out of the method.
        if (mLogUsers == null || mLogUsers.size() == 0) {
            imgNoRecord.setVisibility(View.VISIBLE);
            tvCount.setText("0");
            try {
                AnalyticEventDetailFragment.imgEmail.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        imgNoRecord.setVisibility(View.GONE);
        // The count is the list size, so three users display "3".
        tvCount.setText(String.valueOf(mLogUsers.size()));
        GuestRV.setHasFixedSize(true);
        GuestRV.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter takes the event id from the EVENT argument, while the request used the
        // EVENT_ID argument.
        feedbackAdapter = new Analytics_FeedbackAdapter(mActivity, mLogUsers, mContext, event.getEvent_id());
        GuestRV.setAdapter(feedbackAdapter);
        try {
            AnalyticEventDetailFragment.imgEmail.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void FetchFeedBack() {
        Log.d("about to call", "feedback API");
        Log.d("requesrt", "user_id" + mGlobal.mActiveUser.getUser_id() + "event_id" + mEventID + "tag" + "feedback");
        FormBody formBody = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", mEventID)
                .add("tag", "feedback")
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://backend.example/api/v0.1/get_analytic_event_detail", formBody, this, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed request is shown as the empty state.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetAdapter(null);
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) {
        try {
            Log.d("Response . . . . . .", response);
            Gson gson = new Gson();

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("true")) {
                // getString returns the response array as JSON text, which Gson then maps to an
                // array of User objects.
                User[] mUsers = gson.fromJson(jsonObject.getString("response"), User[].class);

                mLogUsers = new ArrayList<>(Arrays.asList(mUsers));
            }
            // This runs even when status is not "true". SetAdapter then gets mLogUsers as left by
            // an earlier load, or null on the first one, which shows the empty state.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetAdapter(mLogUsers);
                }
            });
        } catch (JSONException e) {
            // A malformed reply is only logged, and the list stays as it was.
            e.printStackTrace();
        }


    }
}
