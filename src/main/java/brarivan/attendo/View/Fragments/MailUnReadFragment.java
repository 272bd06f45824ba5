/*
 * Shows either received or sent mail for the active user, chosen by the "email type" argument, and
 * reloads it on pull-to-refresh. onCreate keeps the activity and application globals, and
 * onCreateView binds the views. onActivityCreated sets up the list and calls CALLAPI, which posts
 * a form with user_id and tag through HttpHelper with this fragment as callback. onSuccess parses
 * the "response" array with Gson into EmailModel rows and hands them to setEmailUI on the UI
 * thread; setEmailUI builds a fresh adapter and search watcher. A tapped row opens
 * MailViewFragment with that mail as JSON.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontEditText;

import brarivan.attendo.Controller.Adapters.MailUnReadAdopter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.EmailModel;
import brarivan.attendo.Model.MailReceived;
import brarivan.attendo.Model.MailSent;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailUnReadFragment extends Fragment implements
        MailUnReadAdopter.clickListener, HttpHelper.HttpCallback {
    /**
     * Inflated once and kept, so when the fragment's view is recreated the same view tree is
     * returned and Init looks up the same children again.
     */
    View rootView;
    RecyclerView rvMailUnRead;
    MailUnReadAdopter mailUnReadAdopter;
    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobals;
    private String ApiType;

    /**
     * Read from the "email type" argument. "Received Mail" selects the received tag in CALLAPI and
     * any other value selects sent; it is also passed to the adapter and the detail screen.
     */
    String screenType = "";

    MailReceived mMailReceivedList;

    MailSent mMailSentList;

    /**
     * Replaced by a new list on every response, before the status is checked, so rows from an
     * earlier load never mix into a new one.
     */
    ArrayList<EmailModel> EmailList;

    PullToRefreshView mPullToRefreshView;

    public View imgNoRecord;

    FontEditText mTxtSearch;

    /**
     * Kept in a field so the next load can detach it before attaching a watcher bound to the new
     * adapter.
     */
    TextWatcher searchWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mail_unread_fragment, null);
        }
        return Init(rootView);
    }

    private View Init(View rootView) {

        rvMailUnRead = (RecyclerView) rootView.findViewById(R.id.rv_mail_unread);
        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        imgNoRecord = rootView.findViewById(R.id.img_no_record);
        mTxtSearch = (FontEditText) rootView.findViewById(R.id.ed_search);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onActivityCreated, so mActivity and mGlobals are set before CALLAPI
        // reads mGlobals.mActiveUser.
        mContext = getActivity();
        mActivity = getActivity();
        mGlobals = (Globals) mContext.getApplicationContext();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // A fragment created without arguments throws NullPointerException here. A bundle without
        // the key leaves screenType null, and the equals check in CALLAPI then throws into its
        // catch, so no request is sent.
        screenType = bundle.getString("email type");
        rvMailUnRead.setNestedScrollingEnabled(true);
        rvMailUnRead.setHasFixedSize(true);
        // One span makes the grid a single column, so each mail takes a full row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1);
        rvMailUnRead.setLayoutManager(gridLayoutManager);

        // Pull-to-refresh is only enabled while the list is scrolled to the top
        rvMailUnRead.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {

                    // The top of the first laid-out child is 0 at the top edge and negative once
                    // it scrolls up; a first row moved 40px up gives -40 and disables refresh. An
                    // empty list keeps 0, so refresh stays enabled.
                    int scrollOffset = 0;
                    if (recyclerView != null
                            && recyclerView.getChildCount() != 0) {
                        scrollOffset = recyclerView.getChildAt(0).getTop();
                    }
                    mPullToRefreshView.setEnabled(scrollOffset >= 0);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The reload starts 500 ms after the pull. The refresh indicator is turned off
                // only in onSuccess or onFailure.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        CALLAPI();

                    }
                }, 500);

            }
        });

        // Each time the activity is created, the list loads once without a pull.
        CALLAPI();

    }

    @Override
    public void onItemClick(int position) {
        Bundle bundle = new Bundle();
        Gson gson = new Gson();

        // The chosen mail is passed to the detail screen as Gson JSON under "EMAIL", with the
        // screen type under "TYPE". The position indexes the adapter's shown (filtered) list.
        String json = gson.toJson(mailUnReadAdopter.mEmails.get(position));
        bundle.putString("EMAIL", json);

        bundle.putString("TYPE", screenType);

        Utility.ReplaceFragment(new MailViewFragment(), getActivity().getSupportFragmentManager(), bundle);

    }

    private void CALLAPI() {

        try {

            // A shared loading dialog still showing from another request is closed before this
            // request starts.
            if (Globals.mLoadingDia != null &&
                    Globals.mLoadingDia.isShowing()) {
                Globals.mLoadingDia.dismiss();
            }
            String url = "";
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", mGlobals.mActiveUser.getUser_id());
            if (screenType.equals("Received Mail")) {
                builder.add("tag", "received");
            } else {
                builder.add("tag", "sent");
            }
            url = "https://app.example/api/v0.1/get_mail_listings";
            FormBody formBody = builder.build();

            // The fragment is the callback, so the result arrives in onSuccess or onFailure. Both
            // post their view changes with runOnUiThread.
            HttpHelper.CallApi(mActivity, url, formBody, this, true);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // The alert text is the IOException message. The list keeps whatever rows it already
        // showed.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Utility.ShowAlert(mActivity, "Error", e.getMessage());
            }
        });
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mPullToRefreshView.setRefreshing(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Call call, String json_response) {
        // The indicator is stopped first, so it ends even when the body below fails to parse.
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mPullToRefreshView.setRefreshing(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            Log.d("Email API Response", json_response);
            // The body must be an object with "message" and "status". A missing key throws into
            // the outer catch, which leaves the screen unchanged and shows no alert. getString
            // also accepts a JSON boolean, giving "true".
            JSONObject jsonObject = new JSONObject(json_response);
            final String message = jsonObject.getString("message");
            final String status = jsonObject.getString("status");
            EmailList = new ArrayList<>();
            try {
                if (status.equals("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("response");

                    // The org.json array is turned back into text and read by Gson, so each
                    // element maps onto EmailModel fields by name.
                    JsonParser parser = new JsonParser();
                    JsonElement mJson = parser.parse(jsonArray.toString());
                    Gson gson = new Gson();

                    // A malformed element ends the loop. The rows parsed before it are still
                    // shown, because setEmailUI is posted after this inner catch.
                    try {
                        for (JsonElement element : mJson.getAsJsonArray()) {
                            EmailModel data = gson.fromJson(element, EmailModel.class);
                            EmailList.add(data);
                        }
                        if (screenType.equals("Received Mail")) {

                            Log.d("Parsed JSON received", EmailList.toString());
                        } else {

                            Log.d("Parsed JSON Sent", EmailList.toString());
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {

                            setEmailUI(EmailList);
                        }
                    });
                } else {
                    // Any status other than "true" shows the server's message and leaves the
                    // current rows in place.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utility.ShowAlert(mActivity, "Sorry !", message);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call builds a new adapter from the given list, so a refresh replaces the shown rows
     * instead of adding to them.
     */
    private void setEmailUI(ArrayList<EmailModel> EmailList) {
        // An empty result drops the shown rows, shows the no-record view and hides the search
        // box, since there is nothing to filter.
        if (EmailList.size() > 0) {
            imgNoRecord.setVisibility(View.GONE);
            // The adapter receives the no-record view and this fragment as its click listener, so
            // taps reach onItemClick.
            mailUnReadAdopter = new MailUnReadAdopter(mContext, EmailList, screenType);
            rvMailUnRead.setAdapter(mailUnReadAdopter);
            mailUnReadAdopter.setClickListener(this);
            mailUnReadAdopter.imgNoRec = imgNoRecord;
            mTxtSearch.setVisibility(View.VISIBLE);
            try {
                // The search text is cleared before the new watcher is attached, so a freshly
                // loaded list starts unfiltered. The watcher of the previous load is removed, so
                // one watcher filters the current adapter once per edit.
                mTxtSearch.setText("");
                Utility.hideKeyBoard(mActivity);
                mTxtSearch.removeTextChangedListener(searchWatcher);
                searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        try {
                            // This uses the current adapter field, so the filter applies to the
                            // rows of the latest load on every edit.
                            mailUnReadAdopter.FilterList(editable.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                };
                mTxtSearch.addTextChangedListener(searchWatcher);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Clearing the adapter keeps rows from the previous load from staying on screen under
            // the no-record view.
            rvMailUnRead.setAdapter(null);
            imgNoRecord.setVisibility(View.VISIBLE);
            mTxtSearch.setVisibility(View.GONE);
        }

    }
}
