/*
 * Shows the QR-code list for the event passed in the arguments under "EVENT". The list is fetched
 * by posting the active user's id and the event id through HttpHelper, which answers through
 * onSuccess or onFailure on this fragment. onSuccess uses the request URL to tell list responses
 * from the two send-QR responses. A list response is parsed by ParseQrs into mExhibitors and shown
 * by SetQrAdapter on the UI thread, while a send response only toasts its "message".
 * Pull-to-refresh reloads the list without the loader, and the search box in the list header
 * filters the current adapter.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.QrListAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Exhibitors;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class QrListing_fragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {


    FragmentActivity mActivity;
    Context mContext;
    private ListView qrList;
    private FontTextView tvNoRecord;
    FontTextView eventName;
    View header;
    PullToRefreshView mPullToRefreshView;
    FontEditText edSearch;
    QrListAdapter adapter;
    /**
     * Read from the arguments in onViewCreated; FetchQrs and sendQr both read its id, so neither
     * may run before that.
     */
    Events event;
    /**
     * Holds the last list parsed with status "true". A later response with another status leaves
     * it as it is, so the earlier rows are shown again.
     */
    ArrayList<Exhibitors> mExhibitors;
    String OrgEmail;
    Globals mGlobal;
    ImageView imgEventQrEmail, imgBack;
    /**
     * Static, so each Init overwrites it with the info icon of the newest view.
     */
    public static ImageView imgInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.qr_listing_fragment, null);
        // Init finds and wires the views, then returns the same root view.
        return Init(mRoot);
    }

    /**
     * Runs after onCreateView, so eventName is already found here. The arguments must carry an
     * Events under "EVENT", because its name is read straight away.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //-- get event object
        event = (Events) getArguments().getSerializable("EVENT");
        //-- set event name
        eventName.setText(event.getEvent_name());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called here because onActivityCreated comes after onViewCreated, so event is already
        // set. This first load shows HttpHelper's loader.
        FetchQrs(true);


        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads after 500 ms without the loader. The pull spinner keeps turning until
                // SetQrAdapter or onFailure stops it.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FetchQrs(false);

                    }
                }, 500);
            }
        });


        //-- set on scroll listener
        qrList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Index 0 is the search header row, so a pull refreshes only when the list is
                // scrolled to the top; further down, a drag scrolls instead.
                if (firstVisibleItem == 0)
                    mPullToRefreshView.setEnabled(true);
                else
                    mPullToRefreshView.setEnabled(false);
            }
        });


    }

    private View Init(View view) {
        this.mActivity = getActivity();
        this.mContext = getActivity();
        // The application object is the app's Globals, whose mActiveUser supplies the user id for
        // every request.
        mGlobal = (Globals) mActivity.getApplicationContext();
        qrList = (ListView) view.findViewById(R.id.qr_list);
        this.tvNoRecord = (FontTextView) view.findViewById(R.id.tv_no_record);
        mPullToRefreshView = view.findViewById(R.id.pull_to_refresh);
        this.imgBack = (ImageView) view.findViewById(R.id.img_back);
        //-- set name
        eventName = (FontTextView) view.findViewById(R.id.tv_event_name);

        //-- email to organizer
        this.imgEventQrEmail = (ImageView) view.findViewById(R.id.img_send_email);

        //-- search
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = inflater.inflate(R.layout.qr_list_header, null);
        // The header takes position 0 in the list, ahead of every QR row.
        qrList.addHeaderView(header);

        edSearch = (FontEditText) header.findViewById(R.id.ed_search);

        //-- add click
        this.imgEventQrEmail.setOnClickListener(this);
        this.imgBack.setOnClickListener(this);

        imgInfo = view.findViewById(R.id.img_info);
        // Hands the info icon and the QR-list info string to ActivityMain.
        ActivityMain.SetImageInfo(imgInfo,mContext.getString(R.string.INFO_TAG_QR_CODES_LIST));


        return view;
    }

    /**
     * Posts user_id and event_id to the list endpoint. isShowLoader is true only on the first
     * load; on a pull refresh the pull spinner shows the progress instead.
     */
    private void FetchQrs(boolean isShowLoader) {


        String url = "https://api.eventpass.example/api/v0.1/qr_code_list";

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", mGlobal.mActiveUser.getUser_id());
        builder.add("event_id", event.getEvent_id()).build();
        RequestBody formBody = builder.build();

        // An error thrown while starting the call is only printed, so the list stays as it was.
        try {
            HttpHelper.CallApi(mActivity, url, formBody, this, isShowLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the views stored in Init. The organiser icon sends the
        // active user's own id with type "to_org".
        if (v == imgEventQrEmail) {
            sendQr(mGlobal.mActiveUser.getUser_id(), "to_org");
        } else if (v == imgBack) {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Touches views, so it must run on the UI thread; both callers post it with runOnUiThread. A
     * null or empty list shows the no-record text and hides the search box.
     */
    private void SetQrAdapter(ArrayList<Exhibitors> mExhibitors) {

        mPullToRefreshView.setRefreshing(false);

        if (mExhibitors == null || mExhibitors.size() == 0) {
            tvNoRecord.setVisibility(View.VISIBLE);
            edSearch.setVisibility(View.GONE);
            // the rows of an earlier load go too (a list never filled has none)
            if (qrList.getAdapter() != null) qrList.setAdapter(null);

        } else {
            tvNoRecord.setVisibility(View.GONE);
            edSearch.setVisibility(View.VISIBLE);
            // A new adapter is built on every non-empty load.
            adapter = new QrListAdapter(mActivity, mExhibitors);
            qrList.setAdapter(adapter);

            // The email icon in a row sends that exhibitor's QR, keyed by the exhibitor id.
            adapter.setViewClickListener(new QrListAdapter.viewClickListener() {
                @Override
                public void click(View view, final Exhibitors object) {
                    if (view.getId() == R.id.img_email) {
                        sendQr(object.getExhibitor_id(), "to_exhib");
                    }
                }
            });


            // A watcher is added on each non-empty load. Each one reads the adapter field at the
            // time the text changes, so it filters the newest adapter.
            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String userInput = s.toString();
                    adapter.FilterList(userInput);
                }
            });

        }

    }


    /**
     * type "to_org" puts the id under user_id and uses the organiser endpoint. Any other type puts
     * it under exhibitor_id and uses the exhibitor endpoint. For example, sendQr(id, "to_exhib")
     * from a row posts event_id and exhibitor_id.
     */
    public void sendQr(String id, String type) {

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("event_id", event.getEvent_id()).build();


        try {

            String url;
            if (type.equals("to_org")) {

                builder.add("user_id", id);
                url = "https://api.eventpass.example/api/v0.1/send_qr_to_organiser";

            } else {
                builder.add("exhibitor_id", id);
                url = "https://api.eventpass.example/api/v0.1/send_qr_to_exhibitor";

            }

            RequestBody formbody = builder.build();

            // Always shows the loader. The response returns to onSuccess, which recognises these
            // two URLs.
            HttpHelper.CallApi(mActivity, url, formbody, this, true);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    @Override
    public void onFailure(Call call, final IOException e) {

        e.printStackTrace();
        // UI work is posted to the UI thread, where the pull spinner is stopped and the error
        // message, if any, is toasted.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(false);
                if (e.getMessage() != null)
                    Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onSuccess(final Call call, final String response) {

        try {
            Log.d("Response .......", response);

            // Matches the exact URL strings that sendQr uses; any other URL, such as the list
            // endpoint, is treated as a list response.
            if (!call.request().url().toString().equals("https://api.eventpass.example/api/v0.1/send_qr_to_organiser") && !call.request().url().toString().equals("https://api.eventpass.example/api/v0.1/send_qr_to_exhibitor")) {

                ParseQrs(response);
            } else {
                // A send response only toasts its "message"; the list is left unchanged.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
            }


        } catch (final Exception e) {
            e.printStackTrace();

            // A parse failure redisplays the last mExhibitors. On the first load that is null, so
            // the no-record view appears.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Exception======>>>>>>>>", e.getMessage());
                    SetQrAdapter(mExhibitors);

                }
            });
        }
    }


    /**
     * Both "message" and "status" must be present, or getString throws into onSuccess's catch. For
     * example, status "false" skips the parsing and SetQrAdapter shows the earlier mExhibitors
     * again.
     */
    private void ParseQrs(String response) throws Exception {


        Log.d("Response........", response);
        JSONObject jsonObject = new JSONObject(response);
        String message = jsonObject.getString("message");
        String status = jsonObject.getString("status");

        if (status.equals("true")) {
            OrgEmail = jsonObject.getString("event_organiser_email");
            // The "response" field holds the JSON array of exhibitors that Gson maps onto
            // Exhibitors.
            Exhibitors[] QrList = new Gson().fromJson(jsonObject.getString("response"), Exhibitors[].class);
            // The array is copied into a resizable ArrayList.
            mExhibitors = new ArrayList<>(Arrays.asList(QrList));
        }

        // This runs in the HTTP callback, so the view update is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetQrAdapter(mExhibitors);
            }
        });


    }


}
