/*
 * Shows exhibitors in a two-column grid, either for one event when the fragment was given
 * arguments or for all exhibitors when it was not. Loading starts from Init if the page is already
 * visible, otherwise from setUserVisibleHint once the page is visible and resumed, and
 * pull-to-refresh loads again after a 500 ms delay. Both request methods pass this fragment to
 * HttpHelper as the callback. onSuccess parses the reply into mExhibList, and both callbacks hand
 * that list to SetAdapter on the UI thread. Tapping a tile opens one of two detail screens, chosen
 * by the event type.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import brarivan.attendo.Controller.Adapters.ExhibitorsGridAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Exhibitors;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.ItemDecorationAlbumColumns;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorsFragment extends Fragment implements HttpHelper.HttpCallback, ExhibitorsGridAdapter.clickListener {
    Context mContext;
    FragmentActivity mActivity;
    /**
     * Holds the last list parsed from a reply whose status was "true". A failed or rejected
     * request shows it again, and while it is still null SetAdapter shows the empty-state image.
     */
    ArrayList<Exhibitors> mExhibList;
    ExhibitorsGridAdapter exhibitorsGridAdapter;

    RecyclerView mExhibitorsRV ;
    /**
     * Read from the arguments in loadData; only the value "Analytic Events" changes what
     * onItemClick opens.
     */
    String  mEventType;
    Events mEvent;
    Globals mGlobal;
    ImageView imgNoRecord;
    public static  ImageView imgInfo;
    PullToRefreshView mPullToRefreshView;
    Bundle mBundle;


    boolean isActive = false;
    boolean isCreated = false;
    View HeaderView;


    public ExhibitorsFragment() {// Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // keep the first arguments bundle; loadData decides from it which list to fetch
        if (mBundle == null) mBundle = getArguments();
        View view = inflater.inflate(R.layout.exhibitors_fragment, null);
        return Init(view);
    }

    /**
     * With arguments, it fetches one event's exhibitors with showProgress false and hides the
     * header. Without arguments, it fetches every exhibitor with showProgress true and shows the
     * header. It uses HeaderView and mGlobal, so Init must have run first.
     */
    private void loadData() {
        if (mBundle != null){
            HeaderView.setVisibility(View.GONE);
            mEventType = getArguments().getString("event_type");
            mEvent = (Events) getArguments().getSerializable("EVENT");
            FetchEventExhibitors(false);
        }
        else {
            HeaderView.setVisibility(View.VISIBLE);
            FetchAllExhibitors(true);

        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers pages that become visible after being resumed. Requiring isResumed keeps this
        // from running before Init has bound the views, and Init itself covers a page that is
        // visible when it is created.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreated = true;
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Decides from the current arguments rather than from mBundle, and always
                        // passes false for showProgress.
                        if (getArguments()!= null) FetchEventExhibitors(false);
                        else FetchAllExhibitors(false);
                    }
                }, 500);
            }
        });

    }


     /**
      * Organisers get the org_event_detail endpoint and tag, and every other user type gets the
      * guest endpoint and tag; the comparison is case-sensitive. Both send the user, the event and
      * a fixed status value, so mEvent must already be set by loadData. Any exception while the
      * form is built is only logged, and no request is sent.
      */
     private void FetchEventExhibitors(boolean showProgress) {
         try
         {
             FormBody.Builder formBuilder = new FormBody.Builder();
                     formBuilder.add("user_id", mGlobal.mActiveUser.getUser_id());
                     formBuilder.add("event_id", mEvent.getEvent_id());
                     formBuilder.add("status", "mm");

             String APIName = "";
             if (mGlobal.mActiveUser.getUser_type().equals("organiser")) {
                 APIName = "https://events-portal.example/api/v0.1/org_event_detail";
                 formBuilder.add("tag","org_event_exhibitors");
             }
             else {
                 APIName = "https://events-portal.example/api/v0.1/guest_event_detail";
                 formBuilder.add("tag","guest_event_exhibitors");

             }

             FormBody formBody = formBuilder.build();

             try {
                 HttpHelper.CallApi(mActivity, APIName, formBody, this, showProgress);
             }
             catch (Exception e){
                 e.printStackTrace();
             }
         }
         catch (Exception e){
             e.printStackTrace();
         }

    }

    /**
     * Sends only the user id; the reply reaches the same onSuccess as the event query.
     */
    private void FetchAllExhibitors(boolean showProgress) {
        FormBody formBody = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id()).build();
        try {HttpHelper.CallApi(mActivity, "https://events-portal.example/api/v0.1/get_exhibitors", formBody, this, showProgress);}
        catch (Exception e){ e.printStackTrace();}

    }


    /**
     * Binds the views and the shared Globals and starts an empty adapter that SetAdapter fills
     * later. The spacing decoration is given the same column count, 2, as the grid manager, so the
     * two must be changed together.
     */
    private View Init(View v) {
        mActivity= getActivity();
        mContext = getActivity();
        mGlobal=(Globals) mContext.getApplicationContext();
        mExhibitorsRV = (RecyclerView) v.findViewById(R.id.rv_exhibitors);
        imgNoRecord = (ImageView)v.findViewById(R.id.img_no_record);
        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pull_to_refresh);
        HeaderView = v.findViewById(R.id.header);
        // Stays hidden until loadData learns which list is shown.
        HeaderView.setVisibility(View.GONE);

        mExhibitorsRV.setHasFixedSize(true);
        RecyclerView.LayoutManager mGridLayoutManager=new GridLayoutManager(mContext,2);
        mExhibitorsRV.setLayoutManager(mGridLayoutManager);

        exhibitorsGridAdapter = new ExhibitorsGridAdapter(mActivity, this, new ArrayList<Exhibitors>());
        mExhibitorsRV.setAdapter(exhibitorsGridAdapter);

        int spacing = getResources().getDimensionPixelSize(R.dimen.dp_1);
        mExhibitorsRV.addItemDecoration(new ItemDecorationAlbumColumns(spacing, 2));
        exhibitorsGridAdapter.setClickListener(this);

        imgInfo = (ImageView) v.findViewById(R.id.img_info);
        ActivityMain.SetImageInfo(imgInfo,mContext.getString(R.string.INFO_TAG_EXHIBITOR_MAIN));

        // Loads at once only when this page is already visible; otherwise setUserVisibleHint loads
        // it later.
        if (getUserVisibleHint()) this.loadData();
        return v;
    }


    /**
     * Stops the refresh animation first, so it ends on success, on failure and on an empty list
     * alike. A null or empty list shows the empty-state image and hides the analytics email icon.
     */
    private void SetAdapter(ArrayList<Exhibitors> mExList) {
        mPullToRefreshView.setRefreshing(false);
        if (mExList != null && mExList.size()>0 ) {
            imgNoRecord.setVisibility(View.GONE);
            // the adapter may already hold this very list; clearing it would empty the data
            if (exhibitorsGridAdapter.mExList != mExList) exhibitorsGridAdapter.mExList.clear();
            // The adapter takes this list object itself, so after this line it and mExhibList
            // refer to one shared list.
            exhibitorsGridAdapter.mExList = mExList;
            exhibitorsGridAdapter.notifyDataSetChanged();
            // imgEmail is a static view of another fragment; any exception from touching it is
            // only logged, so the grid update still completes.
            try {AnalyticEventDetailFragment.imgEmail.setVisibility(View.VISIBLE);} catch (Exception e) { e.printStackTrace();}
        } else {
            imgNoRecord.setVisibility(View.VISIBLE);
            try {AnalyticEventDetailFragment.imgEmail.setVisibility(View.GONE);} catch (Exception e) { e.printStackTrace();}
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Shows the last good list again, or the empty-state image if nothing has loaded yet.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetAdapter(mExhibList);
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) {
        try {
            Log.d("Response . . . . . .",response);

            Gson gson= new Gson();
            JSONObject jsonObject = new JSONObject(response);
            // A status other than "true" leaves mExhibList unchanged, so the previous list is
            // shown again. A JSONException is only logged, and SetAdapter is then not called.
            if (jsonObject.getString("status").equals("true")) {
                Exhibitors[] mExhibList_ = gson.fromJson(jsonObject.getString("response"), Exhibitors[].class);
                mExhibList = new ArrayList<>(Arrays.asList(mExhibList_));
            }
           // Parsing happens on the callback thread; only the view update is posted to the UI
           // thread.
           mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetAdapter(mExhibList);
                }
            });
        } catch (JSONException e) { e.printStackTrace();}
    }

    @Override
    public void onItemClick(int position, Exhibitors exhibitors) {
        // The analytics screen receives the whole exhibitor and the event id, which needs mEvent,
        // and loadData reads mEvent together with the event type. Every other case passes only the
        // exhibitor id.
        if (mEventType != null && mEventType.equals("Analytic Events")){
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXHIBITOR", exhibitors);
            bundle.putSerializable("EVENT_ID", mEvent.getEvent_id());
            Utility.ReplaceFragment(new Analytics_ExhibitorDetailFragment(), mActivity.getSupportFragmentManager(), bundle);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("EXHIBITOR_ID", exhibitors.getExhibitor_id());
            Utility.ReplaceFragment(new ExhibitorDetail_MainFragment(), mActivity.getSupportFragmentManager(), bundle);
        }
    }
}
