/*
 * Handles two inputs: a QR code read from the back camera and a six-character code typed into a
 * pin field. Scanned text is parsed as JSON, and its qr_type decides whether the fields are copied
 * into an Events object or a string map. That data is then put in a Bundle and handed to
 * Utility.ReplaceFragment with a detail fragment. Typed codes are posted with the active user's id
 * through HttpHelper, and the reply returns to onSuccess, where the code's first letter picks the
 * next fragment. The processing flag lets one detection at a time through. The reader is stopped
 * and released whenever scanning pauses and rebuilt with initAndStart when it resumes.
 */
package brarivan.attendo.View.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.chaos.view.PinView;

import fr.arnaudguyon.smartfontslib.FontButton;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScannerFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {
    /**
     * The same host activity is held twice, once as FragmentActivity and once as Context; Init
     * sets both before any other member uses them.
     */
    FragmentActivity mActivity;
    Context mContext;
    /**
     * Static, so it holds the info icon of the most recently created view; Init hands it to
     * ActivityMain.SetImageInfo.
     */
    public static ImageView imgInfo;
    private SurfaceView mySurfaceView;
    private QREader qrEader;
    Button btnOK;
    Timer qrTimer;
    TextView tvUnableToScan, tv_title_msg;
    PinView mPinView;
    FontButton btn_pin_done;
    View pin_view;
    Globals mGlobal;

    /**
     * Set true by the first detection handled on the UI thread and cleared on resume, on an
     * invalid code, on a parse failure, or once a scanner method has run; while it is true,
     * further detections are dropped.
     */
    boolean processing = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qr_scanner_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Init runs here rather than in onCreateView because it needs the inflated view for its
        // findViewById calls; its returned view is not used.
        Init(view);
    }

    /**
     * Wires the views, the pin watcher and the click handlers, then builds the reader and starts
     * it. mActivity must be assigned first, because the Globals cast and every later call depend
     * on it.
     */
    private View Init(View view) {


        mActivity = getActivity();
        mContext = getActivity();
        // The application object must be a Globals instance, otherwise this cast throws
        // ClassCastException; it supplies the active user for markAttendance2.
        mGlobal = (Globals) mActivity.getApplicationContext();
        imgInfo = view.findViewById(R.id.img_info);

        tvUnableToScan = view.findViewById(R.id.tv_unable_to_scan);
        tv_title_msg = view.findViewById(R.id.tv_title_msg);
        mPinView = view.findViewById(R.id.mPinView);
        pin_view = view.findViewById(R.id.pin_view);
        btn_pin_done = view.findViewById(R.id.btn_pin_done);
        btn_pin_done.setOnClickListener(this);

        mPinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every edit but acts only when exactly six characters are present, so
                // charAt(0) below cannot go out of range. For example, "E4K9P2" sends a request,
                // while "A4K9P2" only marks the field with an error.
                if (editable.length() == 6) {
                    try {
                        // Event and exhibitor codes send the same request; the letter matters
                        // again in onSuccess, where it chooses which fragment opens.
                        if ((mPinView.getText().toString().charAt(0) == 'e') || (mPinView.getText().toString().charAt(0) == 'E')) {

                            markAttendance2();

                        } else if ((mPinView.getText().toString().charAt(0) == 'x') || (mPinView.getText().toString().charAt(0) == 'X')) {

                            markAttendance2();

                        } else {
                            // The text stays in the field, so the user must edit it back to six
                            // characters before the watcher tries again.
                            mPinView.setError("Invalid Code");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });


        tvUnableToScan.setOnClickListener(this);

        // The title and info icon live on ActivityMain and are reached through its static members.
        ActivityMain.mTvABTitle.setText("QR Scanner");
        ActivityMain.SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_QRSCANNER));
        mySurfaceView = (SurfaceView) view.findViewById(R.id.camera_view);
        // Tapping the preview gives up the camera first and then switches the guest bottom bar to
        // the tab at index 3.
        mySurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrEader.stop();
                qrEader.releaseAndCleanup();
                ActivityMain.bottomBarGuest.selectTabAtPosition(3);

            }
        });

        // Init QREader
        qrEader = new QREader.Builder(mContext, mySurfaceView, new QRDataListener() {
            @Override
            public void onDetected(final String data) {
                Log.d("QREader", "Value : " + data);

                // The detection callback hands its work to the UI thread because it opens dialogs
                // and swaps fragments. The processing flag is also read and written only inside
                // this runnable.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A detection that arrives while one is being handled returns here without
                        // doing anything.
                        if (!processing) {
                            processing = true;

                            // The camera is released before the payload is parsed, so no new
                            // detections arrive while an alert or a new fragment is shown.
                            // ShowAlert's OK button or onResume rebuilds it.
                            qrEader.stop();
                            qrEader.releaseAndCleanup();
                            try {
                                MediaPlayer player = MediaPlayer.create(mActivity, R.raw.shutter);
                                player.start();
                                JSONObject object = null;
                                // Text that is not a JSON object throws JSONException here and
                                // ends up in the catch below.
                                object = new JSONObject(data);
                                if (object.has("qr_type")) {
                                    if (object.getString("qr_type").equals("event_qr")) {
                                        // Only "event_qr" and "exhibitor_qr" lead anywhere; other
                                        // types get the invalid-QR alert.
                                        eventScanner(object);
                                    } else if (object.getString("qr_type").equals("exhibitor_qr")) {
                                        exhibitorScanner(object);
                                    } else {
                                        // The flag is cleared so that the reader, once restarted
                                        // by the alert's OK button, can handle the next code.
                                        ShowAlert(mActivity, "Invalid Qr code", "This is an invalid Qr code please try again by scanning a valid Qr code. Thanks");
                                        processing = false;
                                    }
                                } else {
                                    ShowAlert(mActivity, "Invalid Qr code", "This is an invalid Qr code please try again by scanning a valid Qr code. Thanks");
                                    processing = false;
                                }
                            } catch (Exception e) {
                                // Besides parse errors, this also catches anything thrown out of
                                // eventScanner or exhibitorScanner, and in that case the user sees
                                // the invalid-code alert too.
                                processing = false;

                                e.printStackTrace();

                                ShowAlert(mActivity, "Invalid Qr code", "This is an invalid Qr code please try again by scaning a valid Qr code. Thanks");
                            }

                        }


                    }
                });

            }
        }).facing(QREader.BACK_CAM)
                .enableAutofocus(true)
                .height(mySurfaceView.getHeight())
                .width(mySurfaceView.getWidth())
                .build();

        // Start Scanning
        qrEader.start();


        return view;

    }

    /**
     * Builds a dialog from R.layout.alert with the given header and message and shows it. Its OK
     * button restarts scanning before dismissing, so this is the way back to the camera after a
     * rejected scan.
     */
    public void ShowAlert(Activity activity, String title, String msg) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Gravity is set before the attributes are copied, so the copy keeps it.
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Copying the current attributes first keeps the window's other settings; only width and
        // height are then changed, to full width and content height.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tvHeader = dialog.findViewById(R.id.tv_header);
        TextView tvMsg = dialog.findViewById(R.id.tv_msg);
        tvHeader.setText(title);
        tvMsg.setText(msg);
        // The field is overwritten on every call, so it refers to the OK button of the newest
        // dialog.
        btnOK = dialog.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Restart scanning: the reader was released on detection, so it is rebuilt on
                    // the surface as in onResume
                    qrEader.initAndStart(mySurfaceView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    @Override
    public void onStop() {
        // The reader is only stopped here, not released; onResume rebuilds it with initAndStart.
        qrEader.stop();
        super.onStop();
    }

    @Override
    public void onResume() {
        try {
            // Clearing the flag first lets the rebuilt reader handle a new code, even if a
            // detection was in progress when the fragment left the screen. On first display this
            // runs after Init has already called start.
            processing = false;

            qrEader.initAndStart(mySurfaceView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {

        }
    };

    /**
     * Copies the exhibitor payload into a string map and hands it to ExibitorQrScannerFragment
     * under "SCAN_DATA". A missing required key stops the copying at that point, leaving only the
     * keys read before it. For example, if exhibitor_website is absent, the map holds just the id,
     * event_id, name, email and phone. exhibitor_photo has its own try, so it is the only field
     * whose absence does not cut the rest short.
     */
    private void exhibitorScanner(JSONObject object) throws Exception {

        HashMap<String, String> exhibitor = new HashMap<>();

        try {
            exhibitor.put("exhibitor_id", object.getString("exhibitor_id"));
            exhibitor.put("event_id", object.getString("event_id"));
            exhibitor.put("exhibitor_name", object.getString("exhibitor_name"));
            exhibitor.put("exhibitor_email", object.getString("exhibitor_email"));
            exhibitor.put("exhibitor_phone", object.getString("exhibitor_phone"));
            exhibitor.put("exhibitor_website", object.getString("exhibitor_website"));
            exhibitor.put("exhibitor_company", object.getString("exhibitor_company"));
            exhibitor.put("exhibitor_description", object.getString("exhibitor_description"));
            exhibitor.put("exhibitor_picture", object.getString("exhibitor_picture"));
            try {
                exhibitor.put("exhibitor_photo", object.getString("exhibitor_photo"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            exhibitor.put("exhibitor_status", object.getString("exhibitor_status"));
            exhibitor.put("event_name", object.getString("event_name"));
            exhibitor.put("event_start_time", object.getString("event_start_time"));
            exhibitor.put("event_end_time", object.getString("event_end_time"));
            exhibitor.put("event_organisation_id", object.getString("event_organisation_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is cleared and the reader released before navigation; the detection handler has
        // already released it once.
        processing = false;
        qrEader.releaseAndCleanup();

        Bundle mBundle = new Bundle();
        // HashMap implements Serializable, so the whole map travels as a single Bundle entry.
        mBundle.putSerializable("SCAN_DATA", exhibitor);

        Fragment mFragment = new ExibitorQrScannerFragment();

        Utility.ReplaceFragment(mFragment, mActivity.getSupportFragmentManager(), mBundle);

    }

    /**
     * Fills an Events object from the event payload and routes by event_class. event_merge_id and
     * event_class are optional; any other missing key stops filling at that point, and the partial
     * object is still routed. A class of "1", or a null class, opens EventQrScannerFragment with
     * the object under "EVENT". A class of "2" posts the merge id instead. Any other value,
     * including an empty string, leaves this screen showing with the reader released.
     */
    private void eventScanner(JSONObject object) throws Exception {
        Events mEvent = new Events();

        try {
            mEvent.setEvent_id(object.getString("event_id"));
            try {
                mEvent.setEvent_merge_id(object.getString("event_merge_id"));
            } catch (Exception r) {
                r.printStackTrace();
            }
            try {
                mEvent.setEvent_class(object.getString("event_class"));
            } catch (Exception r) {
                r.printStackTrace();
            }
            mEvent.setUser_id(object.getString("user_id"));
            mEvent.setEvent_name(object.getString("event_name"));
            mEvent.setEvent_description(object.getString("event_description"));
            mEvent.setIs_public_event(object.getString("is_public"));
            mEvent.setEvent_country(object.getString("event_country"));
            mEvent.setEvent_city(object.getString("event_city"));
            mEvent.setEvent_street_address(object.getString("event_street_address"));
            mEvent.setEvent_lat(object.getString("event_lat"));
            mEvent.setEvent_lng(object.getString("event_lng"));
            mEvent.setEvent_cpd(object.getString("event_cpd"));
            mEvent.setEvent_date(object.getString("event_date"));
            mEvent.setEvent_start_time(object.getString("event_start_time"));
            mEvent.setEvent_end_time(object.getString("event_end_time"));
            mEvent.setEvent_photo(object.getString("event_picture"));
            mEvent.setEvent_web_url(object.getString("event_web_url"));
            mEvent.setEvent_status(object.getString("event_status"));

            mEvent.setHas_logbook(object.getString("has_logbook"));
            mEvent.setHas_feedback(object.getString("has_feedback"));

            // feedback_url is read only when has_feedback is exactly "yes", so a payload with "no"
            // and no URL key does not abort the copy.
            if (mEvent.getHas_feedback().equals("yes")) {
                mEvent.setFeedback_url(object.getString("feedback_url"));
            }


            mEvent.setHas_exhibitor(object.getString("has_exhibitor"));
            mEvent.setEvent_organisation_id(object.getString("organisation_id"));
            mEvent.setEvent_organisation_name(object.getString("organisation_name"));
            mEvent.setEvent_type_id(object.getString("event_type_id"));
            mEvent.setEvent_type_name(object.getString("event_type_name"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        qrEader.releaseAndCleanup();
        processing = false;

        if (mEvent.getEvent_class() == null) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("EVENT", mEvent);

            Fragment mFragment = new EventQrScannerFragment();

            Utility.ReplaceFragment(mFragment, mActivity.getSupportFragmentManager(), mBundle);
        } else if (mEvent.getEvent_class() != null && !mEvent.getEvent_class().isEmpty()) {

            if (mEvent.getEvent_class().equals("1")) {
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("EVENT", mEvent);

                Fragment mFragment = new EventQrScannerFragment();

                Utility.ReplaceFragment(mFragment, mActivity.getSupportFragmentManager(), mBundle);
            } else if (mEvent.getEvent_class().equals("2")) {
                // No fragment is opened on this path; the reply to the merge-id request arrives in
                // onSuccess.
                get_events_by_merge_id(mEvent);
                try {
                    Log.d("Event", mEvent.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }


    @Override
    public void onClick(View v) {
        // Whether pin_view is visible is the mode flag: a visible pin field means code entry, and
        // a hidden one means camera scanning.
        if (v.getId() == R.id.tv_unable_to_scan) {

            if (pin_view.getVisibility() == View.VISIBLE) {


                try {
                    // Going back to the camera rebuilds the reader, because switching to code
                    // entry released it.
                    qrEader.initAndStart(mySurfaceView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pin_view.setVisibility(View.GONE);
                tv_title_msg.setText("Point Camera at \n the QR Code");
                tvUnableToScan.setText("Unable To Scan?");
            } else {

                try {
                    qrEader.stop();
                    // The reader is released while a code is typed, so the camera stays free
                    // during entry.
                    qrEader.releaseAndCleanup();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pin_view.setVisibility(View.VISIBLE);
                mPinView.requestFocus();
                // Clearing the field makes the watcher wait for six fresh characters. This clear
                // calls afterTextChanged with length 0, so it sends no request.
                mPinView.setText("");
                Utility.showKeyBoard(mActivity);
                tv_title_msg.setText("Enter 6 Digit Code Below.");
                tvUnableToScan.setText("Use Camera To Scan?");
            }
        }
    }

    /**
     * Posts the active user's id, the trimmed code, the device type and the timezone to the code
     * endpoint. The reply goes to this fragment's onSuccess or onFailure, since it is passed as
     * the callback.
     */
    private void markAttendance2() {
        FormBody body = new FormBody.Builder()
                .add("guest_id", mGlobal.mActiveUser.getUser_id())
                .add("event_code", mPinView.getText().toString().trim())
                .add("device_type", "Android")
                .add("timezone", Globals.timezone)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://checkin-service.example/api/v0.1/attendance_by_code", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the merge id taken from a class "2" event, with the timezone; the reply comes back
     * through this fragment's callbacks.
     */
    private void get_events_by_merge_id(Events mEvent) {
        FormBody body = new FormBody.Builder()
                .add("event_merge_id", mEvent.getEvent_merge_id())
                .add("timezone", Globals.timezone)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://checkin-service.example/api/v0.1/get_events_by_merge_id", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Call call, String response) throws JSONException {
        try {
            Log.d("Response", response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replies are told apart by comparing the request URL with the literal strings used in the
        // CallApi calls, so a change to one must be matched in the other.
        if (call.request().url().toString().equals("https://checkin-service.example/api/v0.1/attendance_by_code")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response);
                        // status is compared as the string "true". A reply without status throws
                        // JSONException, which is caught below, and nothing is shown.
                        if (object.getString("status").equals("true")) {
                            // The destination is decided by the first letter of the code still in
                            // mPinView when the reply arrives, not by the reply itself. "E…" opens
                            // the event screen and "X…" the exhibitor screen, each receiving the
                            // raw reply under "PIN_CODE_RES".
                            if ((mPinView.getText().toString().charAt(0) == 'e') || (mPinView.getText().toString().charAt(0) == 'E')) {

                                mPinView.setText("");

                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("PIN_CODE_RES", response);

                                Fragment mFragment = new EventQrScannerFragment();

                                Utility.ReplaceFragment(mFragment, mActivity.getSupportFragmentManager(), mBundle);
                            } else if ((mPinView.getText().toString().charAt(0) == 'x') || (mPinView.getText().toString().charAt(0) == 'X')) {

                                mPinView.setText("");

                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("PIN_CODE_RES", response);

                                Fragment mFragment = new ExibitorQrScannerFragment();

                                Utility.ReplaceFragment(mFragment, mActivity.getSupportFragmentManager(), mBundle);
                            }
                        } else {
                            // Only the message "Invalid Code", or a message containing "error",
                            // clears the field and is shown as an alert. For example, "Invalid
                            // Code" shows an alert, while any other failure message falls through
                            // to the same navigation as a success.
                            if (object.getString("message").equals("Invalid Code") || object.getString("message").contains("error")) {

                                mPinView.setText("");
                                Utility.ShowAlert(mActivity, "Error!", object.getString("message"));

                            } else {
                                // Here the server reported a failure whose message matched neither
                                // case above. The reply is still passed on, presumably so the
                                // opened screen can show its message.
                                if ((mPinView.getText().toString().charAt(0) == 'e') || (mPinView.getText().toString().charAt(0) == 'E')) {

                                    mPinView.setText("");

                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("PIN_CODE_RES", response);

                                    Fragment mFragment = new EventQrScannerFragment();

                                    Utility.ReplaceFragment(mFragment, mActivity.getSupportFragmentManager(), mBundle);
                                } else if ((mPinView.getText().toString().charAt(0) == 'x') || (mPinView.getText().toString().charAt(0) == 'X')) {

                                    mPinView.setText("");

                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("PIN_CODE_RES", response);

                                    Fragment mFragment = new ExibitorQrScannerFragment();

                                    Utility.ReplaceFragment(mFragment, mActivity.getSupportFragmentManager(), mBundle);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } else if (call.request().url().toString().equals("https://checkin-service.example/api/v0.1/get_events_by_merge_id")) {

        }
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }
}
