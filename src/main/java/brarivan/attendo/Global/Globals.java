/*
 * Application subclass whose onCreate runs once per process before any activity. It starts
 * Firebase and Crashlytics, opens the private preferences, builds a shared OkHttp client, installs
 * a process-wide HTTPS hostname check, configures the global image loader, restores the saved user
 * and organisation, and asynchronously stores the Firebase messaging token. The static fields are
 * assigned only here, so other code may use them only after onCreate. Each save/get pair stores an
 * object as a Gson JSON string under a fixed key and keeps the matching field in step.
 */
package brarivan.attendo.Global;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import brarivan.attendo.Model.Organisations;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;

import io.fabric.sdk.android.Fabric;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class Globals extends Application {

    public User mActiveUser;
    public Organisations mTempOrganisation;
    /**
     * Device default zone ID, for example "Europe/London". It is read once at startup, so a later
     * change to the device zone is not picked up.
     */
    public static String timezone;

    public static SharedPreferences mPreference;
    /**
     * One editor is shared by every save method. Each save commits synchronously and blocks until
     * the write finishes.
     */
    public static SharedPreferences.Editor mEditor;
    public static OkHttpClient okHttpClient;


    public static Dialog mLoadingDia;
    public static Dialog mConnectionDia;


    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);
        Fabric.with(this, new Crashlytics());

        Crashlytics.setUserName("SampleUser");
        Crashlytics.setUserEmail("user@mail.example");
        Crashlytics.setUserIdentifier("AttendoManager");
        // The preferences must be opened before GetActiveUser and GetTempOrg run further down,
        // because both read from them.
        mPreference = getSharedPreferences("Attendo_cpd_pref", MODE_PRIVATE);
        mEditor = mPreference.edit();

        // Platform verifier, used to check that the certificate actually matches the allowed host
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        // A TLS host passes only if it equals the API server host or one of two Crashlytics hosts
        // (ignoring case) and the platform verifier also accepts its certificate. An unlisted host
        // fails even when its certificate is valid. Timeouts are 2 minutes to connect and 5
        // minutes to read or write.
        okHttpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {


                        if ((hostname.equalsIgnoreCase(Uri.parse("https://app-server.example/api/v0.1/").getHost()) || hostname.equalsIgnoreCase("api.crashlytics.com") || hostname.equalsIgnoreCase("settings.crashlytics.com"))
                                && defaultVerifier.verify(hostname, session)) {


                            Log.d(">>>>>>>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                            Log.d("hostNameVOkhttp3", hostname + " verified");
                            Log.d(">>>>>>>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                            return true;
                        } else {


                            Log.d(">>>>>>>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                            Log.d("hostNameVOkhttp3", hostname + " is not verified");
                            Log.d(">>>>>>>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                            return false;
                        }
                    }

                })
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)

                .build();


        // Applies the same rule to every HttpsURLConnection in the process, with a longer allow
        // list. Because defaultVerifier was captured before this replacement, the check still
        // defers to the original platform verifier and not to itself.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {


                if ((hostname.equalsIgnoreCase(Uri.parse("https://app-server.example/api/v0.1/").getHost()) || hostname.equalsIgnoreCase("api.crashlytics.com") || hostname.equalsIgnoreCase("settings.crashlytics.com") || hostname.equalsIgnoreCase("firebaselogging.googleapis.com") || hostname.equalsIgnoreCase("api.sandbox.braintreegateway.com")
                        || hostname.equalsIgnoreCase("www.paypalobjects.com") || hostname.equalsIgnoreCase("origin-analytics-sand.sandbox.braintree-api.com")|| hostname.equalsIgnoreCase("payments.sandbox.braintree-api.com") || hostname.equalsIgnoreCase("clients4.google.com")|| hostname.equalsIgnoreCase("maps.googleapis.com"))
                        && defaultVerifier.verify(hostname, session)) {


                    Log.d(">>>>>>>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    Log.d("HttpshostNameVerifier", hostname + " verified");
                    Log.d(">>>>>>>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    return true;
                } else {


                    Log.d(">>>>>>>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    Log.d("HttpshostNameVerifier", hostname + " is not verified");
                    Log.d(">>>>>>>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    return false;
                }

            }
        });


        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Placeholders cover loading,
        // empty URIs and failures, and each image fades in over 300 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .showImageOnLoading(R.drawable.loading_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // The weak memory cache lets bitmaps be reclaimed under memory pressure. The disc cache is
        // capped at 100 * 1024 * 1024 = 104,857,600 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024).build();

        ImageLoader.getInstance().init(config);

        // Both values are null when nothing has been saved, because Gson's fromJson returns null
        // for a null string.
        mActiveUser = GetActiveUser();
        mTempOrganisation = GetTempOrg();
        timezone = TimeZone.getDefault().getID();
        Log.d("My time zone", timezone);
        // On failure only a warning is logged. A non-null token goes to a separate preferences
        // file, named by the FCM_PREF resource, under the FCM_TOKEN key.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("FCM", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        if (token != null) {
                            SharedPreferences prefs = getApplicationContext()
                                    .getSharedPreferences(getString(R.string.FCM_PREF), MODE_PRIVATE);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(getString(R.string.FCM_TOKEN), token);
                            editor.commit();
                        }
                        Log.d("DCM", "FCM token received");
                    }
                });
    }

    /**
     * Switching users clears the stored organisation. SaveTempOrg(null) writes the JSON text
     * "null", which GetTempOrg reads back as null. Any exception from it is printed and does not
     * undo the user save.
     */
    public void SaveActiveUser(User user) {
        this.mActiveUser = user;
        Gson gson = new Gson();
        String userStr = gson.toJson(user);
        mEditor.putString("ACTIVE_USER", userStr);
        mEditor.commit();
        try {
            SaveTempOrg(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserialises the stored JSON on every call, so it returns a new object, not the cached
     * mActiveUser.
     */
    public User GetActiveUser() {
        return new Gson().fromJson(mPreference.getString("ACTIVE_USER", null), User.class);

    }

    public void SaveLocation(String str) {
        mEditor.putString("LOCATION", str);
        mEditor.commit();
    }

    public String GETLocation() {
        return mPreference.getString("LOCATION", null);
    }

    public void SaveTempOrg(Organisations organisations) {
        this.mTempOrganisation = organisations;
        Gson gson = new Gson();
        String orgStr = gson.toJson(organisations);
        mEditor.putString("ORG", orgStr);
        mEditor.commit();
    }

    public Organisations GetTempOrg() {
        return new Gson().fromJson(mPreference.getString("ORG", null), Organisations.class);
    }

    /**
     * Not persisted, so it is false at every process start.
     */
    public boolean isCreatEvent;

    public void saveDemoState(boolean isDemo) {
        mEditor.putBoolean("BOOL", isDemo);
        mEditor.commit();
    }

    public boolean getDemoState() {
        return mPreference.getBoolean("BOOL", false);
    }
}
