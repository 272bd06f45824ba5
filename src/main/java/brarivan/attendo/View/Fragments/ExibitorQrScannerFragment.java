/*
 * Shows one exhibitor's details after a QR scan or a pin-code entry, taking its input from the
 * fragment arguments in onActivityCreated. With scan data it fills the views from that map and
 * posts the scan to the server. With a pin-code reply it parses that JSON directly and fills the
 * views from an Exhibitors object. onSuccess sorts replies by request URL: an attendance_by_code
 * reply also updates the exhibitor, and any other reply only sets the message line. The guest
 * bottom bar is hidden while this screen shows and is shown again when it is left.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Exhibitors;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ExibitorQrScannerFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {

    private CircularImageView  imgExhibitor;
    private FontTextView  tvEmail;
    private FontTextView  tvPhone;
    private FontTextView  tvWebsitw;
    private FontTextView  tvCompany;
    private FontTextView tvName;
    private FontTextView tvDescription;
    private FontTextView tvMessageScanner;
    private FontButton btnCancel;
    private FontTextView btnYes;
    Globals mGlobal;
    FragmentActivity mActivity;
    Context mContext;
    /**
     * Exhibitor and event fields from a QR scan, read by keys such as exhibitor_name and event_id;
     * null when the arguments carry no SCAN_DATA.
     */
    HashMap<String, String> mScanData;
    /**
     * Holds the PIN_CODE_RES argument. parsePincodeRES reads it as a JSON reply, and
     * markAttendance2 sends it as event_code.
     */
    private String mPinCode;
    /**
     * Set from a parsed reply and displayed by setData2.
     */
    Exhibitors exhibitors;

    public ExibitorQrScannerFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.qr_code_exhibitor_scaner, null);
        return Init(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view = Init(view);
        // Both buttons and the congrats dialog's close action make the bottom bar visible again.
        ActivityMain.bottomBarGuest.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The cast is unchecked. With no arguments, getArguments() returns null, the exception
            // is logged and mScanData stays null, which skips the scan path below.
            mScanData = (HashMap<String, String>) getArguments().getSerializable("SCAN_DATA");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mPinCode = getArguments().getString("PIN_CODE_RES");
        } catch (Exception e) { e.printStackTrace(); }

        // Fills the views from the scan map right away while the request is still in flight; its
        // reply later sets only the message text.
        if (mScanData !=null) {
            markAttendance();
            setData();
        }
        // If both arguments are present, both paths run, and the pin-code reply then overwrites
        // the fields filled from the scan.
        if (mPinCode != null && !mPinCode.isEmpty())
            parsePincodeRES(mPinCode);
        btnYes.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Expects a reply whose response object is the exhibitor itself, unlike the attendance_by_code
     * reply, where the exhibitor sits under response.exhibitors. It is called from
     * onActivityCreated on the UI thread, so runOnUiThread runs the block at once.
     */
    private void parsePincodeRES(final String response) {
        try {
            Log.d("Response", response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // A missing message ends the whole block, so no exhibitor is shown either.
                    tvMessageScanner.setText(jsonObject.getString("message"));

                    Gson gson = new Gson();
                    try {
                        // A missing response object leaves the message shown and exhibitors
                        // unchanged.
                        exhibitors = gson.fromJson(jsonObject.getJSONObject("response").toString(), Exhibitors.class);
                        if (exhibitors != null) {
                            setData2();
                        }
                    } catch (JSONException e) { e.printStackTrace(); }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends the pin code together with the guest id, the device type and Globals.timezone;
     * onSuccess recognises the reply by this exact URL.
     */
    private void markAttendance2() {
        FormBody formBody = new FormBody.Builder()
                .add("guest_id", mGlobal.mActiveUser.getUser_id())
                .add("event_code", mPinCode)
                .add("device_type", "Android")
                .add("timezone", Globals.timezone)
                .build();

        try{
            HttpHelper.CallApi(mActivity, "https://events-portal.example/api/v0.1/attendance_by_code", formBody, this,true);
        }
        catch (Exception e){ e.printStackTrace();}
    }


    /**
     * Called from both onCreateView and onViewCreated with the same view, so the second call binds
     * the same fields again.
     */
    private View Init(View v) {

        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        btnYes = (FontTextView) v.findViewById(R.id.btn_yes);
        btnCancel = (FontButton) v.findViewById(R.id.btn_cancel);
        imgExhibitor  = (CircularImageView) v.findViewById(R.id.img_placeholder);

         tvEmail = (FontTextView)v.findViewById(R.id.tv_email);
         tvPhone = (FontTextView)v.findViewById(R.id.tv_phone);
         tvWebsitw = (FontTextView)v.findViewById(R.id.tv_websitw);
         tvCompany = (FontTextView)v.findViewById(R.id.tv_company);
         tvName = (FontTextView)v.findViewById(R.id.exh_name);
         tvDescription = (FontTextView)v.findViewById(R.id.tv_description);
         tvMessageScanner = (FontTextView)v.findViewById(R.id.tv_message_scanner);


        return v;
    }

    /**
     * Uses the scan map's values as they are, and a missing key passes null to setText. The
     * picture name is appended to the images base, so an exhibitor_picture of "a.png" loads
     * .../images/a.png; a loading error is only logged.
     */
    private void setData() {
        tvName.setText(mScanData.get("exhibitor_name"));
        tvEmail.setText(mScanData.get("exhibitor_email"));
        tvPhone.setText(mScanData.get("exhibitor_phone"));
        tvWebsitw.setText(mScanData.get("exhibitor_website"));
        tvCompany.setText(mScanData.get("exhibitor_company"));
        tvDescription.setText(mScanData.get("exhibitor_description"));

        try {
            ImageLoader.getInstance().displayImage("https://events-portal.example/images/" + mScanData.get("exhibitor_picture"), imgExhibitor);
        }
        catch (Exception e) { e.printStackTrace(); }

    }

    /**
     * Same layout as setData but read from the parsed Exhibitors object, so both callers check
     * exhibitors for null first.
     */
    private void setData2() {
        tvName.setText(exhibitors.getExhibitor_name());
        tvEmail.setText(exhibitors.getExhibitor_email());
        tvPhone.setText(exhibitors.getExhibitor_phone());
        tvWebsitw.setText(exhibitors.getExhibitor_website());
        tvCompany.setText(exhibitors.getExhibitor_company());
        tvDescription.setText(exhibitors.getExhibitor_description());

        try {
            ImageLoader.getInstance().displayImage("https://events-portal.example/images/" + exhibitors.getExhibitor_picture(), imgExhibitor);
        }
        catch (Exception e) { e.printStackTrace(); }

    }



    @Override
    public void onClick(View v) {
        // Both buttons do the same thing: leave through the back stack and restore the guest
        // bottom bar.
        switch (v.getId()){
            case R.id.btn_yes:
                mActivity.getSupportFragmentManager().popBackStack();
                ActivityMain.bottomBarGuest.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_cancel:
                mActivity.getSupportFragmentManager().popBackStack();
                ActivityMain.bottomBarGuest.setVisibility(View.VISIBLE);
                break;
        }
    }



    @Override
    public void onSuccess(Call call, final String response) {
        try{
            Log.d("Response", response);
        } catch (Exception e){ e.printStackTrace();}
        // Compares the full request URL with the attendance_by_code constant. Every other reply,
        // including the one from scan_exhibitor_qr, takes the else branch.
        if(call.request().url().toString().equals("https://events-portal.example/api/v0.1/attendance_by_code")){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        tvMessageScanner.setText(jsonObject.getString("message"));

                        Gson gson = new Gson();
                        try {
                            JSONObject jObjResponce = jsonObject.getJSONObject("response");
                            // getString hands Gson the exhibitors value as JSON text.
                            exhibitors = gson.fromJson(jObjResponce.getString("exhibitors"), Exhibitors.class);
                            if (exhibitors != null) {
                                setData2();
                            }
                        } catch (JSONException e) { e.printStackTrace(); }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

         else {
            try {
                Log.d("Response", response);
                // Parsed on the callback thread; a malformed reply is only logged and nothing on
                // screen changes. The final object is then read on the UI thread.
                final JSONObject jsonObject = new JSONObject(response);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tvMessageScanner.setText(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Network failures change nothing on screen; the views keep whatever was last shown.
     */
    @Override
    public void onFailure(Call call, IOException e) {}

    private void markAttendance() {
        // Reads event_id and exhibitor_id from the scan data, so it is only called when mScanData
        // is set; a scan that lacks either sends nothing.
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("event_id", mScanData.get("event_id"))
                    .add("exhibitor_id", mScanData.get("exhibitor_id"))
                    .build();
            // The reply arrives in the else branch of onSuccess, which shows only its message.
            HttpHelper.CallApi(mActivity, "https://events-portal.example/api/v0.1/scan_exhibitor_qr", formBody, this, true);
        }
        catch (Exception e) { e.printStackTrace();}

    }

    //----------------Congrats Dialogue----------------

    public void ShowCongratsDialog() {
        // Builds a title-less dialog with a transparent background and the soft keyboard hidden.
        // Its text reads exhibitor_name from mScanData, so it needs the scan path to have supplied
        // data.
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.qr_code_congrats_view);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Copies the dialog's current attributes first, so that changing only the width to
        // MATCH_PARENT keeps every other setting.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);


        FontTextView tv_close = (FontTextView)dialog.findViewById(R.id.tv_close);
        FontTextView tv_text = (FontTextView)dialog.findViewById(R.id.tv_text);

        tv_text.setText("Your attendance has been marked successfully " +"\n"+"for the Exhibitor "+ mScanData.get("exhibitor_name"));

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Closing dismisses the dialog, restores the bottom bar and selects tab 0, then
                 // opens EventsPagerFragment through Utility.ReplaceFragment with POSITION set to
                 // 1.
                 dialog.dismiss();
                 ActivityMain.bottomBarGuest.setVisibility(View.VISIBLE);
                 ActivityMain.bottomBarGuest.selectTabAtPosition(0);
                 Bundle mBundle= new Bundle();
                 mBundle.putInt("POSITION",1);
                 Utility.ReplaceFragment(new EventsPagerFragment(), mActivity.getSupportFragmentManager(), mBundle);
            }
        });
        dialog.show();

    }

}
