/*
 * Lists the users who have logbook entries for one event in the analytics screens. The EVENT,
 * event_type and EVENT_ID arguments are read in onCreateView. loadData runs either from Init when
 * the visible hint is already true, or from setUserVisibleHint once the fragment is visible while
 * resumed. A request tagged "logbook" is sent only when the event says the logbook was filled. The
 * parsed User list reaches SetAdapter on the UI thread, which fills the list and count and toggles
 * AnalyticEventDetailFragment's static email icon.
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

import brarivan.attendo.Controller.Adapters.Analytics_LogbookAdapter;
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

public class Analytics_LogbookFragment extends Fragment implements HttpHelper.HttpCallback {

    RecyclerView GuestRV;
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    Analytics_LogbookAdapter logbookAdapter;
    ArrayList<User> mLogUsers;
    FontTextView tvCount;
    ImageView imgNoRecord;
    String mEventType,mEventID;
    Events event;
    boolean isActive=false;
    boolean isCreated=false;
    Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = getArguments();
        View convertView = inflater.inflate(R.layout.analytics_logbook_fragment, null);
        // Read before Init, because Init may call loadData, which needs event and mEventID.
        event=(Events) getArguments().getSerializable("EVENT");
        mEventType=getArguments().getString("event_type");
        mEventID=getArguments().getString("EVENT_ID");
        return Init(convertView);
    }

    @Override
    public void onStop() {
        super.onStop();
        isCreated=false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreated=true;
    }

    private void loadData() {

        // The match ignores case, and the flag must be non-null; any other value shows the
        // no-record image without a request.
        if(event.getHas_filled_logbook().equalsIgnoreCase("yes")){
            FetchLogbook();
        }
        else{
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
        // Every visible-and-resumed call starts a new request, so returning to this page reloads
        // the logbook.
        if(isVisibleToUser&&isResumed()){
            loadData();
        }
    }

    private View Init(View convertView) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        GuestRV=convertView.findViewById(R.id.rv_guest);
        imgNoRecord =convertView.findViewById(R.id.img_no_record);
        tvCount =convertView.findViewById(R.id.tv_count);
        // Handles a hint set before the view was created, since setUserVisibleHint alone waits for
        // the resumed state.
        if(getUserVisibleHint()){
            loadData();

        }
        return convertView;
    }

    private void SetAdapter(ArrayList<User> mLogUsers) {
        // Null and empty results share one empty state: image shown, rows cleared, count "0",
        // email icon hidden, with the icon access guarded so the list still updates.
        if(mLogUsers==null||mLogUsers.size()==0){
            imgNoRecord.setVisibility(View.VISIBLE);
            GuestRV.setAdapter(null);
            tvCount.setText("0");
            try {
                AnalyticEventDetailFragment.imgEmail.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        imgNoRecord.setVisibility(View.GONE);
        // The count mirrors the list size, so five users show "5".
        tvCount.setText(String.valueOf(mLogUsers.size()));
        GuestRV.setHasFixedSize(true);
        GuestRV.setLayoutManager(new LinearLayoutManager(mContext));
        logbookAdapter = new Analytics_LogbookAdapter(mActivity, mLogUsers);
        GuestRV.setAdapter(logbookAdapter);
        try {
            AnalyticEventDetailFragment.imgEmail.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void FetchLogbook() {
        FormBody formBody = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", mEventID)
                .add("tag", "logbook")
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://backend.example/api/v0.1/get_analytic_event_detail", formBody, this,false);
        } catch (Exception exception) {
            // If CallApi throws, only the no-record image and the email icon are updated here; the
            // count and any attached adapter keep their earlier state.
            imgNoRecord.setVisibility(View.VISIBLE);
            try {
                AnalyticEventDetailFragment.imgEmail.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            exception.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed request goes through the same empty state as an empty result.
                SetAdapter(null);
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) {
        try {
            Log.d("Response . . . . . .",response);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("true")) {
                // The response array is read back as JSON text and mapped by Gson to User objects.
                User[] mUsers = gson.fromJson(jsonObject.getString("response"), User[].class);
                mLogUsers = new ArrayList<>(Arrays.asList(mUsers));
            }
            // This runs even when status is not "true", passing mLogUsers from an earlier load, or
            // null on the first one, which shows the empty state.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetAdapter(mLogUsers);
                }
            });
        } catch (JSONException e) {
            // An unparseable reply is only logged, and the list keeps its previous contents.
            e.printStackTrace();
        }
    }
}
