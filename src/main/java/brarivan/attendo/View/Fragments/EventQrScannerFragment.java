/*
 * Shows the outcome of marking a guest's attendance at an event and lists that event's exhibitors.
 * The arguments choose the path. An "EVENT" argument makes onActivityCreated send a
 * mark-attendance request, and its reply arrives in onSuccess. A "PIN_CODE_RES" argument already
 * holds a server reply, which parsePincodeRes reads directly. Both paths fill event and
 * mExhibitorList from JSON, then call SetAdapter and setData on the UI thread, and on success may
 * schedule a feedback notification running from now until the event's end time. Init must bind the
 * view fields before any of this, and either button pops the fragment and shows the guest bottom
 * bar again.
 */
package brarivan.attendo.View.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.ExhibitorsGridAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Exhibitors;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its two buttons and as the HttpHelper callback for its own
 * requests, so onSuccess tells replies apart by request URL.
 */
public class EventQrScannerFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {

    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    /**
     * Taken from the arguments or replaced by an event parsed from a reply; setData,
     * markAttendance, ShowCongratsDialog and the notification code all dereference it, so it must
     * be non-null before they run.
     */
    Events event;
    private FontTextView tvEventName, tvStartEndTime, tvAddressStreet, btnAttend;
    private FontButton btnCancel;
    private FontTextView tvNoRecord, tvMessageScanner;
    private RecyclerView rvExhibitors;
    /**
     * Replaced as a whole on every parsed reply; SetAdapter builds a new adapter from it each
     * time.
     */
    ArrayList<Exhibitors> mExhibitorList;
    CircularImageView eventImage;
    /**
     * Holds the "PIN_CODE_RES" argument; parsePincodeRes parses it as a JSON reply, while
     * markAttendance2 sends it as the event_code form field.
     */
    private String mPinCode;
    private ExhibitorsGridAdapter exhibitor_ra;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflating with a null parent means the container's layout params are not applied to the
        // root; Init then binds the fields and the same view is returned.
        View v = inflater.inflate(R.layout.qr_code_event_scaner, null);
        return Init(v);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init runs again here on the same view, so the fields end up with the same references
        // that onCreateView bound.
        view = Init(view);
        // The guest bottom bar is a static on ActivityMain and is hidden while this screen shows;
        // onClick and the congrats dialog make it visible again.
        ActivityMain.bottomBarGuest.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If there are no arguments, getArguments() returns null and the resulting exception is
        // only printed, leaving event null so the QR path below is skipped.
        try {
            event = (Events) getArguments().getSerializable("EVENT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same guard as above; a missing key yields null, which the check further down treats the
        // same as an empty string.
        try {
            mPinCode = getArguments().getString("PIN_CODE_RES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // QR path: the attendance request is sent first and the passed event is shown at once; a
        // later reply in onSuccess may fill the exhibitor list and show the server's message.
        if (event != null) {
            markAttendance();
            setData();
        }
        // Pin path: the reply was fetched before this fragment was created, so no request is sent
        // here.
        if (mPinCode != null && !mPinCode.isEmpty()) {
            parsePincodeRes(mPinCode);
        }
        // Listeners are set last; both buttons must already be bound by Init or this throws.
        btnAttend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Expects a reply shaped like {"status", "message", "response": {"exhibitors", "event"}};
     * posting through runOnUiThread runs the block immediately when called from the main thread,
     * as it is from onActivityCreated.
     */
    private void parsePincodeRes(String response) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the text "true" counts as success; any other value takes the else
                    // branch, which shows the same data but never schedules a feedback
                    // notification.
                    boolean status = jsonObject.getString("status").equals("true");
                    if (status) {
                        try {
                            // The message is set before parsing the exhibitors, so it stays
                            // visible even if a later part of the reply fails to parse.
                            tvMessageScanner.setText(jsonObject.getString("message"));
                            try {
                                // With Android's org.json, getString returns the exhibitors array
                                // as JSON text, which Gson then parses into an array.
                                Exhibitors[] mExhibitorsArray = new Gson().fromJson(jsonObject.getJSONObject("response").getString("exhibitors"), Exhibitors[].class);
                                mExhibitorList = new ArrayList<>(Arrays.asList(mExhibitorsArray));
                                if (mExhibitorList != null) {
                                    SetAdapter();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The event object is reparsed as a mutable copy so its exhibitors
                                // key can be overwritten before Gson builds the Events instance.
                                String s = jsonObject.getJSONObject("response").getJSONObject("event").toString();
                                JSONObject json = new JSONObject(s);
                                Log.d("ev", s);
                                // Exhibitors are shown separately; the event is parsed with an empty list
                                json.put("exhibitors", new Exhibitors[0]);
                                String J = json.toString();
                                Log.d("J", J);
                                event = new Gson().fromJson(J, Events.class);
                                if (event != null) {
                                    setData();
                                    // A feedback reminder is scheduled only for events flagged
                                    // "yes", and only in this success branch.
                                    if (event.getHas_feedback().equals("yes")) {
                                        Calendar c = Calendar.getInstance();
                                        // The current time is formatted as a 12-hour US clock
                                        // string, for example 15:45 becomes "03:45 PM", and passed
                                        // with the event's end time string to
                                        // ScheduleNotification.
                                        String time = new SimpleDateFormat("hh:mm a", Locale.US).format(c.getTime());
                                        String time2 = event.getEvent_end_time();
                                        Utility.ScheduleNotification(mContext, time, time2, event);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Failure branch: it still shows the server message, exhibitors and event
                        // details so the guest sees why attendance was not marked.
                        try {
                            tvMessageScanner.setText(jsonObject.getString("message"));
                            try {
                                Exhibitors[] mExhibitorsArray = new Gson().fromJson(jsonObject.getJSONObject("response").getString("exhibitors"), Exhibitors[].class);
                                mExhibitorList = new ArrayList<>(Arrays.asList(mExhibitorsArray));
                                if (mExhibitorList != null) {
                                    SetAdapter();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                String s = jsonObject.getJSONObject("response").getJSONObject("event").toString();
                                JSONObject json = new JSONObject(s);
                                Log.d("ev", s);
                                json.put("exhibitors", new Exhibitors[0]);
                                String J = json.toString();
                                Log.d("J", J);
                                event = new Gson().fromJson(J, Events.class);
                                if (event != null) {
                                    setData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Caches the activity as both mActivity and mContext and casts the application context to
     * Globals, which holds the active user; every other method relies on these fields.
     */
    private View Init(View v) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();

        tvEventName = (FontTextView) v.findViewById(R.id.tv_event_name);
        tvStartEndTime = (FontTextView) v.findViewById(R.id.tv_start_end_time);
        tvAddressStreet = (FontTextView) v.findViewById(R.id.tv_address_street);
        rvExhibitors = (RecyclerView) v.findViewById(R.id.rv_exhibitors);
        btnAttend = (FontTextView) v.findViewById(R.id.btn_attend);
        btnCancel = (FontButton) v.findViewById(R.id.btn_cancel);
        tvNoRecord = (FontTextView) v.findViewById(R.id.rv_no_record);
        tvMessageScanner = (FontTextView) v.findViewById(R.id.tv_message_scanner);
        eventImage = (CircularImageView) v.findViewById(R.id.img_placeholder);
        rvExhibitors = (RecyclerView) v.findViewById(R.id.rv_exhibitors);

        return v;
    }

    /**
     * An empty or null list only reveals the no-record view; with one or more exhibitors, a
     * horizontal list is shown and the no-record view is hidden.
     */
    private void SetAdapter() {
        if (mExhibitorList != null && mExhibitorList.size() > 0) {
            tvNoRecord.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            // Fixed size tells RecyclerView that changes to its items do not change its own
            // bounds, so it can skip relayout of the parent.
            rvExhibitors.setHasFixedSize(true);
            rvExhibitors.setLayoutManager(layoutManager);
            // The adapter gets both the activity and this fragment, together with the list
            // instance just built.
            exhibitor_ra = new ExhibitorsGridAdapter(mActivity, this, mExhibitorList);
            rvExhibitors.setAdapter(exhibitor_ra);
        } else {
            tvNoRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both buttons leave the screen the same way; cancel only adds a catch around the back-stack
     * pop.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_attend:
                // popBackStack is asynchronous; the bottom bar is shown right away rather than
                // after the pop completes.
                mActivity.getSupportFragmentManager().popBackStack();
                ActivityMain.bottomBarGuest.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_cancel:
                try {
                    mActivity.getSupportFragmentManager().popBackStack();
                    ActivityMain.bottomBarGuest.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds the form the guest-event-detail URL expects, with a tag of "guest_event_exhibitors"
     * and a status of "upcoming"; event and the active user must be non-null.
     */
    private void FetchEventExhibitors() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", mGlobal.mActiveUser.getUser_id());
        builder.add("event_id", event.getEvent_id());
        builder.add("status", "upcoming");
        builder.add("tag", "guest_event_exhibitors");
        FormBody formBody = builder.build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-backend.example/api/v0.1/guest_event_detail", formBody, this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    /**
     * Replies are matched by the exact request URL string, so a changed URL constant in a request
     * must be matched here too; view updates are posted with runOnUiThread so they run on the main
     * thread whichever thread delivers the callback.
     */
    @Override
    public void onSuccess(final Call call, final String response) {

        try {
            Log.d("Response", response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replies from the guest-event-detail URL reach this branch and change nothing on screen.
        if (call.request().url().toString()
                .equals("https://events-backend.example/api/v0.1/guest_event_detail")) {


        } else if (call.request().url().toString()
                .equals("https://events-backend.example/api/v0.1/attendance_by_code")) {

            // Attendance-by-code reply: it has the same shape as the one parsePincodeRes reads,
            // with "response" holding both "exhibitors" and "event".
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean status = jsonObject.getString("status").equals("true");
                        if (status) {
                            try {
                                tvMessageScanner.setText(jsonObject.getString("message"));
                                try {
                                    Exhibitors[] mExhibitorsArray = new Gson().fromJson(jsonObject.getJSONObject("response").getString("exhibitors"), Exhibitors[].class);
                                    mExhibitorList = new ArrayList<>(Arrays.asList(mExhibitorsArray));
                                    if (mExhibitorList != null) {
                                        SetAdapter();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // On success the event is parsed directly from its JSON text,
                                    // without replacing its exhibitors key the way the failure
                                    // branch below does.
                                    event = new Gson().fromJson(jsonObject.getJSONObject("response").getString("event"), Events.class);
                                    if (event != null) {
                                        setData();
                                        if (event.getHas_feedback().equals("yes")) {
                                            Calendar c = Calendar.getInstance();
                                            String time = new SimpleDateFormat("hh:mm a", Locale.US).format(c.getTime());
                                            String time2 = event.getEvent_end_time();
                                            Utility.ScheduleNotification(mContext, time, time2, event);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                tvMessageScanner.setText(jsonObject.getString("message"));
                                try {
                                    Exhibitors[] mExhibitorsArray = new Gson().fromJson(jsonObject.getJSONObject("response").getString("exhibitors"), Exhibitors[].class);
                                    mExhibitorList = new ArrayList<>(Arrays.asList(mExhibitorsArray));
                                    if (mExhibitorList != null) {
                                        SetAdapter();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Same reparse as in parsePincodeRes: the exhibitors key is
                                    // overwritten before Gson builds the event.
                                    String s = jsonObject.getJSONObject("response").getJSONObject("event").toString();
                                    JSONObject json = new JSONObject(s);
                                    Log.d("ev", s);
                                    json.put("exhibitors", new Exhibitors[0]);
                                    String J = json.toString();
                                    Log.d("J", J);
                                    event = new Gson().fromJson(J, Events.class);
                                    if (event != null) {
                                        setData();
                                        // Unlike the failure branch in parsePincodeRes, this
                                        // failure branch also schedules the feedback reminder when
                                        // the event is flagged "yes".
                                        if (event.getHas_feedback().equals("yes")) {
                                            Calendar c = Calendar.getInstance();
                                            String time = new SimpleDateFormat("hh:mm a", Locale.US).format(c.getTime());
                                            String time2 = event.getEvent_end_time();
                                            Utility.ScheduleNotification(mContext, time, time2, event);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (call.request().url().toString()
                .equals("https://events-backend.example/api/v0.1/mark_qr_attendance")) {

            // Mark-QR-attendance reply: here "response" is the exhibitors array itself and carries
            // no event, so the event from the arguments stays in use.
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean status = jsonObject.getString("status").equals("true");
                if (status) {
                    final Gson gson = new Gson();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // jsonObject is captured by the runnable, which is allowed because
                                // it is never reassigned; its JSON is parsed again on the UI
                                // thread.
                                Exhibitors[] mExhibitorsArray = gson.fromJson(jsonObject.getString("response"), Exhibitors[].class);
                                mExhibitorList = new ArrayList<>(Arrays.asList(mExhibitorsArray));
                                SetAdapter();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Relies on the event passed in as an argument, since markAttendance
                            // only runs when it was non-null.
                            if (event.getHas_feedback().equals("yes")) {
                                Calendar c = Calendar.getInstance();
                                String time = new SimpleDateFormat("hh:mm a", Locale.US).format(c.getTime());
                                String time2 = event.getEvent_end_time();
                                Utility.ScheduleNotification(mContext, time, time2, event);
                            }
                            try {
                                tvMessageScanner.setText(jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {

                    // On failure the exhibitors and message are still shown, but no reminder is
                    // scheduled.
                    final Gson gson = new Gson();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Exhibitors[] mExhibitorsArray = gson.fromJson(jsonObject.getString("response"), Exhibitors[].class);
                                mExhibitorList = new ArrayList<>(Arrays.asList(mExhibitorsArray));
                                SetAdapter();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                tvMessageScanner.setText(jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires a non-null event. Times are shown as "start - end" and the address as street, city
     * and country joined by single spaces; any null field prints as "null" because of string
     * concatenation.
     */
    private void setData() {
        tvEventName.setText(event.getEvent_name());
        tvStartEndTime.setText(event.getEvent_start_time() + " - " + event.getEvent_end_time());
        tvAddressStreet.setText(event.getEvent_street_address() + " " + event.getEvent_city() + " " + event.getEvent_country());
        try {
            // The image URL is a fixed base path followed by the event's photo file name; a
            // failure to load is only printed.
            ImageLoader.getInstance().displayImage("https://events-backend.example/images/" + event.getEvent_photo(), eventImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the guest id, event id, a fixed device type and the shared Globals.timezone; the reply
     * is handled in onSuccess's mark-QR-attendance branch.
     */
    private void markAttendance() {
        FormBody formBody = new FormBody.Builder()
                .add("guest_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", event.getEvent_id())
                .add("device_type", "Android")
                .add("timezone", Globals.timezone)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-backend.example/api/v0.1/mark_qr_attendance", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends mPinCode as the event code to the attendance-by-code URL; its reply is handled in the
     * matching branch of onSuccess.
     */
    private void markAttendance2() {
        FormBody formBody = new FormBody.Builder()
                .add("guest_id", mGlobal.mActiveUser.getUser_id())
                .add("event_code", mPinCode)
                .add("device_type", "Android")
                .add("timezone", Globals.timezone)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-backend.example/api/v0.1/attendance_by_code", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a title-less, full-width dialog with a transparent background that names the event;
     * event must be non-null for the text.
     */
    public void ShowCongratsDialog() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.qr_code_congrats_view);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Gravity is set on the window before its attributes are copied, so the copy keeps it and
        // only the width is then changed.
        int gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        window.setGravity(gravity);
        // copyFrom keeps the window's existing attributes, so setting only the width does not
        // reset the others.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);


        FontTextView mClose = dialog.findViewById(R.id.tv_close);
        FontTextView mText = dialog.findViewById(R.id.tv_text);
        mText.setText("Your attendance has been marked successfully \nfor the event " + event.getEvent_name() + " ");

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the dialog restores the bottom bar, selects its first tab and replaces
                // the current fragment with EventsPagerFragment, passing a POSITION of 1.
                dialog.dismiss();

                ActivityMain.bottomBarGuest.setVisibility(View.VISIBLE);
                ActivityMain.bottomBarGuest.selectTabAtPosition(0);

                Bundle bundle = new Bundle();
                bundle.putInt("POSITION", 1);
                Fragment fragment = new EventsPagerFragment();
                Utility.ReplaceFragment(fragment, mActivity.getSupportFragmentManager(), bundle);
            }
        });

        dialog.show();
    }


}
