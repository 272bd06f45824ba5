/*
 * Runs the sign-in screen: it binds the views, wires the buttons, optionally shows a
 * pending-registration notice from the launching intent, and picks the logo from the app name. The
 * login button reads the saved FCM token, starts an async refresh of it, checks the fields, and
 * posts the form to the login endpoint with this activity as the HttpHelper callback. The info
 * icon posts to a second endpoint through the same callback, so onSuccess tells the two replies
 * apart by request URL. The sign-up link first needs both location permissions, tracked with
 * isNeverAsk across taps. UI work from the HTTP callbacks is posted with runOnUiThread.
 */
package brarivan.attendo.View.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity implements View.OnClickListener, HttpHelper.HttpCallback {
    private FontButton btnLogin;
    private FontEditText edEmail, edPassword;
    private ImageView imgClose;
    private View viewNoAccount;
    /**
     * Set only by onRequestPermissionsResult after a refusal with no rationale; CheckPermission
     * then shows the settings dialog instead of asking again. It is a plain field, so it starts
     * false again whenever the activity is recreated.
     */
    private boolean isNeverAsk;
    FontTextView tvForgotPass;
    Activity mActivity;
    Context mContext;
    Globals mGlobal;
    ImageView imgInfo;
    /**
     * Shared by Login and its async listener: filled from prefs on each press, possibly
     * overwritten by a fresh token, and replaced by a placeholder when still null or empty.
     */
    String fcmToken = "";
    /**
     * Holds this activity so the anonymous click listener in SetImageInfo can pass it to
     * HttpHelper; inside that listener, "this" would be the listener itself.
     */
    HttpHelper.HttpCallback cb;
    boolean show = false;
    ImageView imgLogo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before the notice and logo lines below: ShowRegMsg uses mActivity, and imgLogo
        // is only bound inside Init.
        Init();
        FirebaseApp.initializeApp(this);

        if(getIntent().hasExtra("show_msg")){
            // Missing or non-boolean extra leaves show false, so the notice appears only when the
            // caller set show_msg to true.
            show = getIntent().getBooleanExtra("show_msg",false);
        }

        if(show) {
            ShowRegMsg("Organiser Registration", "Our Help Desk & Support team are going through your details and will send you a confirmation eMail shortly. You will be able to login only after you receive the confirmation eMail. Thank you !");
        }

        // Exact match on the app_name string resource; any other name, including a different case,
        // gets the second logo.
        if(getString(R.string.app_name).equals("AttendO")) {
            imgLogo.setImageResource(R.drawable.ic_attendo_plus_logo_blue_and_green_no_tagline);
        } else {
            imgLogo.setImageResource(R.drawable.ic_attendo_plus_logo_blue_and_green_no_tagline_2);
        }
    }

    /**
     * Builds a title-less dialog from R.layout.alert that fills the screen width and wraps its
     * height; header and msg are set as plain text, and OK only dismisses it.
     */
    public void ShowRegMsg(String header, String msg){
        final Dialog dia = new Dialog(mActivity);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dia.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dia.setContentView(R.layout.alert);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dia.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // Current attributes are copied first so that only width and height are overridden and the
        // other window settings stay as they are.
        layoutParams.copyFrom(window.getAttributes());
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
        TextView tvHeading, tvdesc;
        tvHeading = dia.findViewById(R.id.tv_header);
        tvdesc = dia.findViewById(R.id.tv_msg);
        tvHeading.setText(header);
        tvdesc.setText(msg);

        Button btn = dia.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });

        dia.show();
    }

    /**
     * mContext and mActivity are set first because SetImageInfo reads mContext. The cast requires
     * the application class to be Globals, otherwise it throws ClassCastException here.
     */
    private void Init() {
        mContext = this;
        mActivity = this;
        mGlobal = (Globals) getApplicationContext();
        imgClose = findViewById(R.id.img_close);
        edEmail = findViewById(R.id.ed_email);
        edPassword = findViewById(R.id.ed_password);
        btnLogin = findViewById(R.id.btn_login);
        viewNoAccount = findViewById(R.id.view_no_account);
        tvForgotPass = findViewById(R.id.tv_forgot_pass);
        btnLogin.setOnClickListener(this);
        viewNoAccount.setOnClickListener(this);
        tvForgotPass.setOnClickListener(this);
        imgInfo = findViewById(R.id.img_info);
        cb = this;
        // The string resource becomes the image's tag, which the click handler later sends as the
        // "tag" field.
        SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_SIGN_IN));
        imgLogo = findViewById(R.id.img_logo);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.btn_login:
                Login();
                break;
            case R.id.view_no_account:
                // Runtime permission checks exist only from API 23 (M); on older devices
                // permissions are granted at install time, so sign-up opens directly.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    CheckPermission();
                }else{
                    Utility.OpenActivity(mActivity,ActivitySignUp.class);
                }

                break;
            case R.id.tv_forgot_pass:
                Utility.OpenActivity(mActivity,ActivityForgotPassword.class);
                break;
        }
    }

    /**
     * Sign-up opens only when both fine and coarse location are granted. Otherwise the user either
     * gets the settings dialog (after "Never ask again") or a request for both permissions with
     * code 6, which onRequestPermissionsResult handles.
     */
    private void CheckPermission() {
        if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) ==  PackageManager.PERMISSION_GRANTED){
            Utility.OpenActivity(mActivity,ActivitySignUp.class);
        }else{
            if(isNeverAsk) {
                ShowPermissionWarning("Go to settings","You selected 'Never ask again' but Location permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions");
            }else{
                ActivityCompat.requestPermissions(mActivity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 6);
            }
        }
    }


    /**
     * Request code 6: sign-up opens once both location permissions are granted. A refusal with no
     * rationale to show means "Never ask again", so the next tap points to the settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request asked for two permissions; an interrupted request can return an empty array,
        // which this length check ignores.
        if (requestCode == 6 && grantResults.length == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Utility.OpenActivity(mActivity, ActivitySignUp.class);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                isNeverAsk = true;
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with a fixed "Permission Required" heading, so only its two
     * buttons close it. status labels the retry button and desc is the body text.
     */
    private void ShowPermissionWarning(String status, String desc) {
        final Dialog dia = new Dialog(mActivity);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dia.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dia.setContentView(R.layout.custom_call_permission_dialog);
        dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dia.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dia.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        layoutParams.copyFrom(window.getAttributes());
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
        TextView tvHeading, tvdesc, tvRetry, tvCancel;
        tvHeading = dia.findViewById(R.id.tv_heading);
        tvdesc = dia.findViewById(R.id.tv_desc);
        tvRetry = dia.findViewById(R.id.tv_retry);
        tvCancel = dia.findViewById(R.id.tv_cancel);
        tvHeading.setText("Permission Required");
        tvdesc.setText(desc);
        tvRetry.setText(status);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dia.dismiss();
            }
        });
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI with this app's package name makes the settings screen open on
                // this app's own details page.
                Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dia.dismiss();
            }
        });

        dia.show();
    }


    /**
     * Order matters: the token is read from prefs and a refresh is started, but the request below
     * is sent at once with whatever the field holds then. Empty email or password stops before any
     * network call.
     */
    private void Login() {
        // Reads the token last saved under FCM_PREF/FCM_TOKEN, or "" when none has been stored.
        fcmToken = getApplicationContext().getSharedPreferences(
                getString(R.string.FCM_PREF), Context.MODE_PRIVATE).getString(getString(R.string.FCM_TOKEN), "");
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("FCM", "getInstanceId failed", task.getException());
                                return;
                            }

                            // This runs after Login has already built and sent its request, which
                            // carries the token stored earlier (at app start); a token fetched here
                            // is kept in the field and stored in prefs for a later press.
                            fcmToken= task.getResult().getToken();
                            // Only a non-null token is written; commit writes synchronously, so a
                            // later press reads it back from prefs.
                            if(fcmToken!=null){
                                SharedPreferences.Editor editor= getApplicationContext().getSharedPreferences(
                                        getString(R.string.FCM_PREF), Context.MODE_PRIVATE).edit();
                                editor.putString(getString(R.string.FCM_TOKEN), fcmToken);
                                editor.commit();
                            }

                            Log.d("FCM",fcmToken);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The token arrives asynchronously; send a placeholder until it is known
        if(fcmToken==null || fcmToken.isEmpty()){
            fcmToken="fcm id not found";
        }
        try{
            Log.d("fcmToken",fcmToken);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Both fields are trimmed before the check and before sending. Email is tested first, so
        // with both empty only the email alert appears.
        if(edEmail.getText().toString().trim().isEmpty()){
            Utility.ShowAlert(mActivity,"Email/UserName","Please enter Email/UserName");
        }else if(edPassword.getText().toString().trim().isEmpty()){
            Utility.ShowAlert(mActivity,"Password","Please enter password");
        }else{
            FormBody formBody;
            formBody = new FormBody.Builder()
                    .add("email", edEmail.getText().toString().trim())
                    .add("password", edPassword.getText().toString().trim())
                    .add("device_type", "Android")
                    .add("device_token", fcmToken)
                    .build();
            try {
                // On an exception thrown while starting the call, the shared loading dialog in
                // Globals is dismissed here, since no callback will come.
                HttpHelper.CallApi(mActivity, "https://service.example/api/v0.1/login", formBody, this, true);
            } catch(Exception e) {
                e.printStackTrace();
                Globals.mLoadingDia.dismiss();
            }
        }
    }

    /**
     * Any IOException on either request shows the same "Request Timeout" toast, whatever its real
     * cause.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "Request Timeout", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shared by the login and info-text requests and routed by exact URL match: only get_info_text
     * is treated as info, and everything else goes to ParseLoginRes. "message" is read first, so a
     * reply without it throws JSONException out of this method before either branch runs.
     */
    @Override
    public void onSuccess(Call call, String response) throws JSONException {
        Log.d("Response........",response);

        JSONObject res = new JSONObject(response);
        String message = res.getString("message");
        if(call.request().url().toString().equals("https://service.example/api/v0.1/get_info_text")){
            // Status is compared as the string "true"; a JSON boolean true also matches, because
            // getString converts it to that text.
            if(res.getString("status").equals("true")) {
                JSONObject responseObj;
                try {
                    // "response" may be an object or an array. With an array, its first element is
                    // used; if both reads fail, responseObj stays empty and desc stays "", so an
                    // empty alert is shown.
                    responseObj = res.getJSONObject("response");
                } catch (JSONException e) {
                    responseObj= new JSONObject();
                    try {
                        JSONArray jsonArray= res.getJSONArray("response");
                        responseObj = jsonArray.getJSONObject(0);
                    }catch(JSONException ex){
                        ex.printStackTrace();
                    }

                    e.printStackTrace();
                }
                String desc = "";
                try
                {
                    desc = responseObj.getString("description");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                final String finalDesc = desc;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ShowAlert("Information!", finalDesc);
                    }
                });
            } else{
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.ShowAlert(mActivity, "Information!", message);
                    }
                });
            }
        } else {
            // The raw string is passed on and parsed again inside ParseLoginRes.
            ParseLoginRes(response);
        }

    }

    /**
     * Same dialog layout as ShowRegMsg, but the body is shown as HTML with tappable links, which
     * suits the info text from the server.
     */
    public void ShowAlert(String title, String message) {
        final Dialog dia = new Dialog(mActivity);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dia.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dia.setContentView(R.layout.alert);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dia.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        layoutParams.copyFrom(window.getAttributes());
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
        TextView tvHeading, tvdesc;
        tvHeading = dia.findViewById(R.id.tv_header);
        tvdesc = dia.findViewById(R.id.tv_msg);
        tvHeading.setText(title);
        tvdesc.setText(message);


        Button btn = dia.findViewById(R.id.btn_ok);

        // This replaces the plain text set above: HTML tags in message are rendered, and
        // LinkMovementMethod lets links inside it be tapped.
        tvdesc.setText(Html.fromHtml(message));
        tvdesc.setMovementMethod(LinkMovementMethod.getInstance());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });

        dia.show();

    }


    /**
     * A "true" status saves the user and opens the main screen. Any other status shows the server
     * message under "Login Failed". Any exception, such as malformed JSON or a missing key, is
     * only printed, and the user sees nothing.
     */
    private void ParseLoginRes(String data)
    {
        try {
            Log.d("Response........", data);

            JSONObject res = new JSONObject(data);
            String message = res.getString("message");
            if (res.getString("status").equals("true")) {
                // getString on a nested object returns its JSON text, which Gson then maps onto
                // User.
                User user = new Gson().fromJson(res.getString("response"), User.class);
                ((Globals) mContext.getApplicationContext()).SaveActiveUser(user);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.OpenActivity(mActivity, ActivityMain.class);
                        // Finishing after opening the main screen removes login from the back
                        // stack, so Back does not return to it.
                        finish();
                    }
                });
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.ShowAlert(mActivity, "Login Failed", message);
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores tag on the image and, on each click, posts user_type "organiser" with that tag to the
     * info endpoint. The reply is handled by the info branch of onSuccess. The tag is read back
     * from the view at click time, so a later setTag changes what is sent.
     */
    public void SetImageInfo(final ImageView img, String tag) {
        img.setTag(tag);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FormBody formBody;

                formBody = new FormBody.Builder()
                        .add("user_type", "organiser")
                        .add("tag", img.getTag().toString())
                        .build();
                Log.d("user_type","organiser");
                Log.d("tag",img.getTag().toString());
                try {
                    HttpHelper.CallApi(mActivity, "https://service.example/api/v0.1/get_info_text", formBody, cb, true);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
