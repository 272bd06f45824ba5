/*
 * Shows a user's personal (non-attendo) CPD events fetched from a remote API, with sorting, text
 * search, pull-to-refresh and an emailed CSV report. onCreate reads "event_type" and starts the
 * list request, onCreateView inflates the layout once and reuses it, and onActivityCreated wires
 * the speed-dial menu, refresh and scroll listeners. The list request and the CSV request both go
 * through HttpHelper with this fragment as the callback, and onSuccess and onFailure tell them
 * apart by comparing the request URL with the CSV endpoint. A successful list reply stores
 * cpdCount and the parsed events, then SetEventsAdapter, run on the UI thread, builds a new
 * CpdEventsAdapter that sort and the search watcher then work on.
 */
package brarivan.attendo.View.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;
import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.CpdEventsAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Non_attendo_events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CpdNonAttEventsFragment  extends Fragment implements AdapterView.OnItemClickListener ,View.OnClickListener, HttpHelper.HttpCallback {

    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;
    ListView mEventslv;

    ArrayList<Events> mAttendoEvents;
    /**
     * Holds the last parsed list; filled in ParseEvents and handed to SetEventsAdapter on the UI
     * thread.
     */
    ArrayList<Non_attendo_events> mNonAttendoEvents;

    FloatingActionButton fab_add_non_attendo;
    FabSpeedDial fab_EventsSort;
    ImageView imgNoRecord;
    PullToRefreshView mPullToRefreshView;
    /**
     * Overlay shown while the speed-dial menu is open; tapping it closes the menu through onClick.
     */
    View viewBlur;

    String mEventType;
    /**
     * view is kept across onCreateView calls, so the layout and its listeners are built only once
     * per fragment instance.
     */
    View view,header;
    /**
     * Recreated on each ShowEmailConfirmation call; kept in a field so the OK listener set from
     * the menu handler can dismiss it.
     */
    Dialog dialogEmailConfirmation;

    FontButton btnOkEmailConfirmDialog,btnCancelEmailConfirmDialog;
    /**
     * Replaced on every non-empty successful load and null until the first one, so sort and the
     * menu's notifyDataSetChanged depend on a load having finished.
     */
    CpdEventsAdapter eventsAdapter;
    /**
     * Kept so the watcher from the previous load can be removed before a new one is added.
     */
    TextWatcher searchWatcher;

    FontEditText mTxtSearch;
    RequestBody  body;
    /**
     * Read from "non_attendo_cpd_count" in the list reply and shown in the header; it is null
     * until the first reply.
     */
    String cpdCount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();
        // The cast needs the application object to be a Globals, or it throws ClassCastException.
        mGlobal = (Globals) mActivity.getApplicationContext();

        Bundle bundle = getArguments();

        // getArguments must be non-null and hold "event_type"; mEventType is later used with
        // equals, so a missing value would throw there.
        mEventType = bundle.getString("event_type");

        // The request starts before any view exists; the reply handlers use views bound in Init.
        FetchEvents(true);



    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // A reused view must be detached from its old parent first, since a view can have only one
        // parent and adding it to the new container would throw IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            view = inflater.inflate(R.layout.cpd_non_att_events, container, false);
            view = Init(view);
        }

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resets the overlay and closes the menu so a recreated view does not show a menu left
        // open earlier.
        viewBlur.setVisibility(View.GONE);
        if (fab_EventsSort.isMenuOpen()) {
            fab_EventsSort.closeMenu();
        }
        // Case-sensitive exact match: only "Personal Events" shows the add button.
        if(mEventType.equals("Personal Events"))
            fab_add_non_attendo.setVisibility(View.VISIBLE);
        else
            fab_add_non_attendo.setVisibility(View.GONE);

        fab_EventsSort.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // Returning true lets the menu open; the overlay is shown for as long as it stays
                // open.
                viewBlur.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.sort_az:
                        // sort reorders the adapter's list in place; the notifyDataSetChanged
                        // after the switch redraws it.
                        sort("name");
                        break;

                    case R.id.sort_09:
                        sort("date");
                        break;


                    case R.id.gen_csv:

                        // ShowEmailConfirmation clears the OK listener, so the real one is
                        // attached here after the dialog is built; Yes sends the CSV request, No
                        // only dismisses.
                        ShowEmailConfirmation(mActivity,"Confirmation!","Do you want to email a report of Personal events to yourself?");
                        btnOkEmailConfirmDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                generateCSV();
                                dialogEmailConfirmation.dismiss();
                            }
                        });




                        break;


                    default:
                        break;


                }

                // Runs for every item, including gen_csv, so the overlay is hidden even while the
                // dialog is up.
                eventsAdapter.notifyDataSetChanged();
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
                // The request is sent 500 ms after the pull; the spinner is stopped by
                // SetEventsAdapter or by the failure and false-status paths.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        FetchEvents(false);
                    }
                }, 500);
            }
        });



        mEventslv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Index 0 is the header row, so pull-to-refresh is enabled only when the list is
                // scrolled to its very top; otherwise an upward scroll inside the list would
                // trigger it.
                if (firstVisibleItem == 0)
                    mPullToRefreshView.setEnabled(true);
                else
                    mPullToRefreshView.setEnabled(false);
            }
        });


    }

    private void generateCSV() {

        // Same user_id and tag as the list request; ParseEvents recognises the reply by its URL
        // and shows the server's message.
        FormBody body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("tag","non_attendo_events")
              .build();

        try {

            HttpHelper.CallApi(mActivity, "https://events-portal.example/api/v0.1/guest_generate_csv_report", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sort(String filter) {
        // Each item is cast to Non_attendo_events, so any other element type throws
        // ClassCastException; null items are kept as null.
        List<Non_attendo_events> list = new ArrayList<>(eventsAdapter.mEvents.size());
        for (Object event : eventsAdapter.mEvents) list.add(event != null ? (Non_attendo_events) event : null);


        // "date" selects the date comparator and any other value, such as "name", falls through to
        // the title comparator.
        if (filter.equals("date")) {
            Collections.sort(list, Utility.nonAttendo_DateComparator);
        }
        else
            Collections.sort(list, Utility.nonAttendo_TitleComparator);
        // The adapter's own list is refilled rather than replaced, so the adapter keeps the same
        // list object and only needs notifyDataSetChanged.
        eventsAdapter.mEvents.clear();
        eventsAdapter.mEvents.addAll(list);
    }


    private View Init(View view) {

        mEventslv = (ListView) view.findViewById(R.id.events_list);
        fab_add_non_attendo = (FloatingActionButton) view.findViewById(R.id.menu_add);
        fab_EventsSort = (FabSpeedDial) view.findViewById(R.id.fab_sort);
        imgNoRecord = (ImageView) view.findViewById(R.id.img_no_record);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        viewBlur = view.findViewById(R.id.view_blur);

        fab_add_non_attendo.setOnClickListener(this);
        viewBlur.setOnClickListener(this);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header takes list position 0, which shifts every event's position by one in
        // onItemClick.
        header = inflater.inflate(R.layout.cpd_listing_header, null);
        mEventslv.addHeaderView(header);

        mTxtSearch    = (FontEditText) view.findViewById(R.id.ed_search);

        return view;

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Example: tapping the first event gives position 1, which reads getItem(0). If the lookup
        // or cast throws, the trace is printed and the detail fragment still opens, with only
        // event_type in its bundle.
        Bundle bundle  = new Bundle();
        bundle.putString("event_type",mEventType);

        try {

            // position 0 is the list header
            bundle.putSerializable("EVENT", (Non_attendo_events) eventsAdapter.getItem(position-1));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Utility.ReplaceFragment(new NotAttendoEventDetailFragment(), mActivity.getSupportFragmentManager(), bundle);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.menu_add:

                Bundle bundle = new Bundle();
                bundle.putString("ACTION", "NEW EVENT");
                // The create fragment receives only ACTION set to "NEW EVENT", with no event
                // object.
                Utility.ReplaceFragment(new CreateNonAttendoFragment(), mActivity.getSupportFragmentManager(), bundle);


                break;


            // Tapping the overlay has the same effect as closing the menu.
            case R.id.view_blur:
                viewBlur.setVisibility(View.GONE);
                if (fab_EventsSort.isMenuOpen()) {
                    fab_EventsSort.closeMenu();
                }
                break;


        }
    }


    /**
     * The initial load and pull-to-refresh both come here; the form carries the active user's id
     * and the non_attendo_events tag.
     */
    private void FetchEvents(boolean showloader) {



        String url = "https://events-portal.example/api/v0.1/guest_cpd_list";

        FormBody body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("tag","non_attendo_events")
                .build();

        FetchEvents(url,body,false);

    }


    /**
     * An exception thrown while starting the call is printed and swallowed; results otherwise
     * arrive through onSuccess or onFailure.
     */
    private void  FetchEvents(String url, RequestBody body,boolean showLoader) {

        try {

            HttpHelper.CallApi(mActivity, url, body, this, showLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void SetEventsAdapter(ArrayList<?> eventList) {

        // The spinner is stopped first, so it also stops when the result is empty.
        mPullToRefreshView.setRefreshing(false);
        if(eventList==null  || eventList.size()==0) {

            // On an empty or null list the placeholder is shown and sort and search are hidden;
            // returning early leaves any adapter from an earlier load attached to the list.
            imgNoRecord.setVisibility(View.VISIBLE);
            fab_EventsSort.setVisibility(View.GONE);
            mTxtSearch.setVisibility(View.GONE);
            return;

        }
        else {
            imgNoRecord.setVisibility(View.GONE);

            if(eventList.size()>0) {
                fab_EventsSort.setVisibility(View.VISIBLE);
                mTxtSearch.setVisibility(View.VISIBLE);
            }
            else {
                fab_EventsSort.setVisibility(View.GONE);
                mTxtSearch.setVisibility(View.GONE);
            }

        }



        mEventslv.setVisibility(View.VISIBLE);
        FontTextView tv = (FontTextView)header.findViewById(R.id.tv_header);
        // Example: a cpdCount of "12" shows "Personal Events CPD : 12".
        tv.setText("Personal Events CPD : "+cpdCount);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A new adapter on each load starts in server order, so an earlier sort or filter is not
        // carried over.
        eventsAdapter = new CpdEventsAdapter(mContext,mActivity,mEventType, eventList);
        mEventslv.setAdapter(eventsAdapter);
        mEventslv.setOnItemClickListener(this);


        try {
            // Clearing the search text resets the filter for the new data. The watcher reads the
            // eventsAdapter field at the time of each edit, so it always filters the newest
            // adapter; the previous load's watcher is removed.
            mTxtSearch.setText("");
            Utility.hideKeyBoard(mActivity);

            mTxtSearch.removeTextChangedListener(searchWatcher);
            mTxtSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    try {

                        // The full current text is passed on each edit, and any exception is
                        // printed, so typing does not crash the screen.
                        eventsAdapter.FilterList(editable.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFailure(final Call call, IOException e) {
        e.printStackTrace();
        // UI work is posted to the UI thread. A failed CSV request changes nothing on screen,
        // while a failed list request shows the placeholder, hides sort and stops the spinner.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Exact string comparison, so this URL must match the one used in generateCSV
                // character for character.
                if(call.request().url().toString().equals("https://events-portal.example/api/v0.1/guest_generate_csv_report"))
                    return;

                imgNoRecord.setVisibility(View.VISIBLE);
                fab_EventsSort.setVisibility(View.GONE);
                mPullToRefreshView.setRefreshing(false);


            }
        });
    }

    @Override
    public void onSuccess(final Call call, String response) {

        try {
            Log.d("Response .......",response);
            // Malformed JSON or a missing key throws inside ParseEvents and lands in the catch
            // below, which treats it like a network failure.
            ParseEvents(response, call);

        } catch (Exception e) {
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if(call.request().url().toString().equals("https://events-portal.example/api/v0.1/guest_generate_csv_report"))
                        return;
                    imgNoRecord.setVisibility(View.VISIBLE);
                    fab_EventsSort.setVisibility(View.GONE);
                    mPullToRefreshView.setRefreshing(false);


                }
            });
        }

    }
    private void ParseEvents(final String response, final Call call) throws Exception {

        Log.d("Response........",response);
        final JSONObject jsonObj;
        // A list reply needs "status", "non_attendo_cpd_count" and "response"; a CSV reply needs
        // "status" and "message".
        jsonObj = new JSONObject(response);
        // status is compared as the string "true". Any other value only stops the refresh spinner.
        if (jsonObj.getString("status").equals("true")) {

            if(call.request().url().toString().equals("https://events-portal.example/api/v0.1/guest_generate_csv_report")) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Utility.ShowAlert(mActivity, "Message!", jsonObj.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            } else {

                Gson gson = new Gson();
                // getString throws JSONException when the key is missing, which sends control to
                // the catch in onSuccess.
                cpdCount = jsonObj.getString("non_attendo_cpd_count");
                // "response" must be a JSON array of events; Gson maps it into an array, which is
                // copied into a growable ArrayList.
                Non_attendo_events[] events = gson.fromJson(jsonObj.getString("response"), Non_attendo_events[].class);
                mNonAttendoEvents = new ArrayList<>(Arrays.asList(events));

                // Parsing runs on the calling thread; only the view update is posted to the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SetEventsAdapter(mNonAttendoEvents);
                    }
                });

            }
        } else {
            // A false status stops the spinner only; the current list and placeholder stay as they
            // are.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.setRefreshing(false);
                }
            });
        }
    }

    //Email Confirmation Dialog
    public void ShowEmailConfirmation(final Activity activity, String title, String msg) {
        // A new Dialog is built on every call and replaces the one held in the field.
        dialogEmailConfirmation = new Dialog(activity);
        dialogEmailConfirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEmailConfirmation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogEmailConfirmation.setContentView(R.layout.confirm_dialog);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogEmailConfirmation.getWindow();
        // START with CENTER_VERTICAL gravity and MATCH_PARENT width make the dialog span the
        // screen width, centred vertically.
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The window's current attributes are copied first, so only width and height change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView tvTitle = (TextView) dialogEmailConfirmation.findViewById(R.id.tv_header);
        TextView tvMessageBody = (TextView) dialogEmailConfirmation.findViewById(R.id.tv_msg);
        btnOkEmailConfirmDialog = (FontButton) dialogEmailConfirmation.findViewById(R.id.btn_ok);
        btnCancelEmailConfirmDialog = (FontButton) dialogEmailConfirmation.findViewById(R.id.btn_cancel);

        tvTitle.setText(title);
        // The message is rendered as HTML, so markup in msg is formatted rather than shown as
        // text.
        tvMessageBody.setText(Html.fromHtml(msg));
        btnOkEmailConfirmDialog.setText("Yes");
        btnCancelEmailConfirmDialog.setText("No");


        // The OK listener is cleared so a handler from an earlier dialog cannot run; the caller
        // attaches its own afterwards.
        btnOkEmailConfirmDialog.setOnClickListener(null);
        btnCancelEmailConfirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogEmailConfirmation.dismiss();


            }
        });

        // Not cancelable, so Back or a tap outside does not close it; only the Yes and No buttons
        // dismiss it.
        dialogEmailConfirmation.setCancelable(false);
        dialogEmailConfirmation.show();
    }










}
