/*
 * Shows one tab of notifications, received or sent as set by the NOTIFICATION_TYPE argument, in a
 * searchable pull-to-refresh list. onCreate schedules the first fetch. FetchNotification posts the
 * user id and the lower-cased type through HttpHelper, which answers through onSuccess or
 * onFailure. ParseNotifications decodes the all_notifications array with Gson, keeps the entries
 * whose is_my_created flag matches the tab, and passes them to SetAdapter on the UI thread.
 * SetAdapter builds a new NotificationsAdapter2 and rewires the search box so that typing filters
 * that adapter, while the inflated view is cached and reused whenever the fragment's view is
 * recreated.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontEditText;

import brarivan.attendo.Controller.Adapters.NotificationsAdapter2;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Notifications;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {

    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;
    /**
     * view caches the inflated layout between onCreateView calls; header is shown only to guest
     * users; imgNoRecord is the empty-state image.
     */
    View view, header, imgNoRecord;

    private ListView notificationList;

    FloatingActionButton fab_add;
    FontEditText mTxtSearch;
    PullToRefreshView mPullToRefreshView;
    HashMap<String, ArrayList<Notifications>> NotificationRecHM;
    HashMap<String, ArrayList<Notifications>> NotificationSentHM;
    ArrayList<String> RecheaderList;
    ArrayList<String> SentheaderList;
    /**
     * Holds the result of the latest parse; it is written in ParseNotifications and read by the
     * UI-thread runnable posted there.
     */
    ArrayList<Notifications> notificationsArrayList;
    NotificationsAdapter2 listAdapter;
    /**
     * Kept so the next SetAdapter call can remove this watcher before adding a new one.
     */
    TextWatcher searchWatcher;
    /**
     * Compared with "Received" and "Sent" below; lower-cased, it is also sent as the request's tag
     * parameter.
     */
    String notiType;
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

        // getArguments() returns null when the fragment was created without arguments, and this
        // line then throws.
        notiType = getArguments().getString("NOTIFICATION_TYPE");

        // The first fetch waits 500 ms, and only the Received tab shows HttpHelper's loader for
        // it.
        Handler delayRefresh = new Handler();
        delayRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (notiType.equals("Received")) {
                    FetchNotification(true);
                }else {
                    FetchNotification(false);
                }
            }
        }, 500);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned again; adding a view that still has a parent throws
        // IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            View initView = inflater.inflate(R.layout.notifications_fragment, container, false);
            view = Init(initView);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fab_add.setOnClickListener(NotificationsFragment.this);
        // Guests get the header and no add button; every other user type gets the button and no
        // header.
        if (mGlobal.mActiveUser.getUser_type().equals("guest")) {
            header.setVisibility(View.VISIBLE);
            fab_add.setVisibility(View.GONE);
        } else {
            fab_add.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);
        }

        ActivityMain.SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_NOTIFICATION));


        // A pull refresh always fetches without the loader, whatever the tab, after a 500 ms
        // delay.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FetchNotification(false);
                    }
                }, 500);
            }
        });

        notificationList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the index of the first visible row, so pulling to refresh is allowed only
                // while the list shows its first row.
                if (i == 0)
                    mPullToRefreshView.setEnabled(true);
                else {
                    mPullToRefreshView.setEnabled(false);
                }
            }
        });
    }

    private View Init(View view) {

        mPullToRefreshView = view.findViewById(R.id.pull_to_refresh);
        imgNoRecord = view.findViewById(R.id.img_no_record);
        notificationList = view.findViewById(R.id.notification_list);
        fab_add = view.findViewById(R.id.fab_add);
        header = view.findViewById(R.id.header);
        mTxtSearch = view.findViewById(R.id.ed_search);
        imgInfo = view.findViewById(R.id.img_info);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the add button is handled; it swaps in the screen for creating a notification.
        switch (view.getId()) {
            case R.id.fab_add:
                Utility.ReplaceFragment(new CreateNotificationFragment(), mActivity.getSupportFragmentManager());
                break;
        }
    }


    /**
     * Exceptions thrown while starting the call are only printed, and the screen is left as it
     * was; a reply reaches onSuccess or onFailure later.
     */
    private void FetchNotification(boolean showLoader) {
        String Url = "https://events-portal.example/api/v0.1/get_notification_list";
        RequestBody body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("tag", notiType.toLowerCase())
                .build();
        try {
            HttpHelper.CallApi(mActivity, Url, body, NotificationsFragment.this, showLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        // Shows the empty image, re-enables pulling and stops the refresh animation. A cancelled
        // call is retried with the same loader rule as the first fetch: the loader for Received,
        // none otherwise.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                e.printStackTrace();
                imgNoRecord.setVisibility(View.VISIBLE);
                mPullToRefreshView.setEnabled(true);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(false);
                    }
                });
                if (call.isCanceled()) {
                    if (notiType.equals("Received")) {
                        FetchNotification(true);
                    } else {
                        FetchNotification(false);
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(Call call, final String response) {
        // Any exception from parsing, such as malformed JSON or a missing status field, lands in
        // the catch, which stops the spinner, shows the empty image and toasts a generic message.
        try {
            ParseNotifications(response);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.setRefreshing(false);
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.setRefreshing(false);
                    imgNoRecord.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    Toast.makeText(mActivity, "Sorry! Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void ParseNotifications(String response) throws Exception {
        Log.d("response", response);
        final JSONObject jsonObject = new JSONObject(response);

        // status is compared as a string, so only the literal "true" counts as success.
        if (jsonObject.getString("status").equals("true")) {
            Gson gson = new Gson();
            Notifications[] allNotifications = gson.fromJson(jsonObject.getString("all_notifications"), Notifications[].class);
            final ArrayList<Notifications> mAllNotFicationsArrayList = new ArrayList<>(Arrays.asList(allNotifications));
            notificationsArrayList = new ArrayList<>();

            // Received keeps the notifications the user did not create ("no"), and Sent keeps
            // those marked "yes"; any other type leaves the list empty. For example, the flags
            // [yes, no, no] give two Received rows and one Sent row.
            if (notiType.equals("Received")) {
                for (Notifications notification : mAllNotFicationsArrayList) {
                    if (notification.getIs_my_created().equals("no")) {
                        notificationsArrayList.add(notification);
                    }
                }
            } else {
                if (notiType.equals("Sent")) {
                    for (Notifications notification : mAllNotFicationsArrayList) {
                        if (notification.getIs_my_created().equals("yes")) {
                            notificationsArrayList.add(notification);
                        }
                    }
                }
            }
        } else {

            // On a non-true status the server's message is toasted; if message is absent, the
            // JSONException is printed and no toast appears.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgNoRecord.setVisibility(View.VISIBLE);
                    try {
                        Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Runs after either branch: one or more rows go to SetAdapter and the search box is shown,
        // while an empty list clears the adapter, hides the search box and shows the empty image.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (notificationsArrayList.size() > 0) {
                        SetAdapter(notificationsArrayList);
                        imgNoRecord.setVisibility(View.GONE);
                        mTxtSearch.setVisibility(View.VISIBLE);
                    } else {
                        notificationList.setAdapter(null);
                        mTxtSearch.setVisibility(View.GONE);

                        imgNoRecord.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call replaces the adapter with one built on the given list, so filtering starts again
     * from the new rows.
     */
    private void SetAdapter(ArrayList<Notifications> notificationsArrayList) {
        mPullToRefreshView.setRefreshing(false);
        if (notificationsArrayList != null && notificationsArrayList.size() == 0) {
            mPullToRefreshView.setEnabled(true);
        }
        listAdapter = new NotificationsAdapter2(mContext, mActivity, notificationsArrayList);
        notificationList.setAdapter(listAdapter);

        try {
            // The previous watcher is still attached at this point, so clearing the box calls
            // FilterList("") on the adapter that was just assigned to listAdapter and resets its
            // filter.
            mTxtSearch.setText("");
            Utility.hideKeyBoard(mActivity);
            // The watcher added by the previous SetAdapter call is removed first, so the one
            // watcher left filters the newest adapter once per edit.
            mTxtSearch.removeTextChangedListener(searchWatcher);
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Reads the listAdapter field at each edit, so the filter follows
                        // whichever adapter is current.
                        listAdapter.FilterList(s.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mTxtSearch.addTextChangedListener(searchWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
