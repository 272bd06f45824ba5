/*
 * Checks the typed email locally, then posts it as a form field and turns the reply's status and
 * message into an alert, with HttpHelper's loader covering the wait. Failures and replies arrive
 * on OkHttp's thread, so each callback posts its UI work back to the main thread.
 */
package brarivan.attendo.View.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from the login screen's "forgot password". Takes an email address and asks the server to
 * send a reset link; the server's message is shown whatever the outcome. A malformed address is
 * refused before any request.
 */
public class ActivityForgotPassword extends Activity implements View.OnClickListener, HttpHelper.HttpCallback {
    private FontEditText edEmail;
    private FontButton btnSend;
    private ImageView imgBack;
    /**
     * Both point at this activity and are kept so the anonymous runnables can reach it.
     */
    Activity mActivity;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Init();
    }

    private void Init() {
        mContext = this;
        mActivity = this;
        edEmail = findViewById(R.id.ed_email);
        btnSend = findViewById(R.id.btn_send);
        imgBack = findViewById(R.id.img_back);
        btnSend.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                SendReset();
                break;
            case R.id.img_back:
                finish();
                // Called after finish so the screen closes with the slide-right animation instead
                // of the default one.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    private void SendReset() {
        // Trimmed so an address typed with surrounding spaces, or spaces alone, is judged without
        // them.
        String email = edEmail.getText().toString().trim();
        // An empty field and a malformed address get different messages, and neither sends a
        // request.
        if (email.isEmpty()) {
            Utility.ShowAlert(mActivity, "Email", "Please enter your email");
        } else if (!Utility.EmailValidator(email)) {
            Utility.ShowAlert(mActivity, "Email", "Please enter a valid email");
        } else {
            FormBody formBody = new FormBody.Builder()
                    .add("email", email)
                    .build();
            // Catches anything CallApi throws before enqueuing, and dismisses the shared loader in
            // case it was already shown.
            try {
                HttpHelper.CallApi(mActivity, "https://service.example/api/v0.1/forgot_password", formBody, this, true);
            } catch (Exception e) {
                e.printStackTrace();
                if (Globals.mLoadingDia != null) Globals.mLoadingDia.dismiss();
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same toast shows for every network failure, whatever its cause.
                Toast.makeText(mContext, "Request Timeout", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) throws JSONException {
        Log.d("Response........", response);
        // A reply without "message" or "status" throws JSONException, which HttpHelper logs, and
        // no alert appears.
        JSONObject res = new JSONObject(response);
        final String message = res.getString("message");
        // The status is compared as text: only "true" gives the reset title, and anything else
        // gives the generic one.
        final String title = res.getString("status").equals("true") ? "Forgot Password" : "Message!";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.ShowAlert(mActivity, title, message);
            }
        });
    }
}
