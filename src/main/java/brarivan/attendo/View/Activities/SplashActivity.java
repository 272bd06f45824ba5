/*
 * Shows a full-screen splash for two seconds and then opens the demo screen on the first run and
 * the landing screen after that. The delayed run is posted in onCreate, removed in onStop and
 * posted again in onRestart. When it fires, it records in Globals that the demo was shown and
 * finishes the splash.
 */
package brarivan.attendo.View.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Utility;

public class SplashActivity extends Activity {
    /**
     * The delay is in milliseconds.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private Context mContext; // Activity Context
    Handler handler;
    /**
     * Uses mGlobal and mActivity, which Init sets before the runnable is posted.
     */
    public Runnable run = new Runnable() {

        @Override
        public void run() {
            if (!mGlobal.getDemoState()) {
                Utility.OpenActivityNext(mContext, mActivity, AttendOdemoUIMainActivity.class);
                // The flag is saved so that every later launch goes to LandingActivity.
                mGlobal.saveDemoState(true);
            } else {
                Utility.OpenActivityNext(mContext, mActivity, LandingActivity.class);
            }

            // Finishing removes the splash from the back stack, so Back on the next screen does
            // not return here.
            finish();
        }
    };
    private SplashActivity mActivity;
    Globals mGlobal;
    View imgSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_splash);
        Init();
        handler = new Handler();

        handler.postDelayed(run, SPLASH_DISPLAY_LENGTH);
        // The background depends on the app_name string; "AttendO" gets bg_splash, and any other
        // name gets splash_1x.
        if (getString(R.string.app_name).equals("AttendO")) {
            imgSplash.setBackgroundResource(R.drawable.bg_splash);
        } else {
            imgSplash.setBackgroundResource(R.drawable.splash_1x);
        }
    }

    /**
     * Leaving the splash (Back, or another app in front) drops the delayed start, so nothing
     * opens behind the user's back; coming back to it starts the delay again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(run);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(run, SPLASH_DISPLAY_LENGTH);
    }

    public void Init() {
        mContext = SplashActivity.this;
        mActivity = SplashActivity.this;
        mGlobal = (Globals) getApplicationContext();
        imgSplash = findViewById(R.id.img_splash);

    }

}
