/*
 * Runs the signed-in user's main screen: it shows one of two bottom bars based on the active
 * user's type, swaps fragments into the content container as tabs are chosen, and drives two
 * bottom sheets, a "more" menu and a settings sheet. The state of those sheets also decides what a
 * back press or an outside tap does. Tabs that need location or camera go through runtime
 * permission checks, and onRequestPermissionsResult completes the navigation once access is
 * granted. Every HttpHelper call here uses this activity as its callback, so onSuccess tells
 * replies apart by request URL. Dynamic links received at start or later are decoded to an event
 * id and fetched.
 */
package brarivan.attendo.View.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.EventsAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Fragments.Analytic_MainFragment;
import brarivan.attendo.View.Fragments.CongratsFragment;
import brarivan.attendo.View.Fragments.ContactSupportFragment;
import brarivan.attendo.View.Fragments.Cpd_MainFragment;
import brarivan.attendo.View.Fragments.CreateEventFragment_3;
import brarivan.attendo.View.Fragments.CreateEventFragment_4;
import brarivan.attendo.View.Fragments.CreateEventMainFragment;
import brarivan.attendo.View.Fragments.EventQrScannerFragment;
import brarivan.attendo.View.Fragments.EventsDetailPagerFragment;
import brarivan.attendo.View.Fragments.EventsPagerFragment;
import brarivan.attendo.View.Fragments.ExhibitorDetail_MainFragment;
import brarivan.attendo.View.Fragments.ExhibitorsFragment;
import brarivan.attendo.View.Fragments.LogBookMainFragment;
import brarivan.attendo.View.Fragments.Mail_MainFragment;
import brarivan.attendo.View.Fragments.NotificationsFragment;
import brarivan.attendo.View.Fragments.Notifications_MainFragment;
import brarivan.attendo.View.Fragments.OngoingEventsFragment;
import brarivan.attendo.View.Fragments.OrganisationsFragment;
import brarivan.attendo.View.Fragments.ProfileFragment;
import brarivan.attendo.View.Fragments.QRScannerFragment;

import java.io.IOException;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the tab select listener, tab reselect listener, click listener and HTTP
 * callback for everything it wires up. Each handler therefore switches on a tab id, a view id or a
 * request URL to find the case it was called for.
 */
public class ActivityMain extends FragmentActivity implements
        OnTabSelectListener, View.OnClickListener,
        OnTabReselectListener, HttpHelper.HttpCallback {

    /**
     * Both bars are found in Init and only one is made visible, chosen by user type. They are
     * static so that other code holding the class can reach them, for example ShowConfirmation's
     * cancel button.
     */
    public static BottomBar bottomBarOrg;
    public static BottomBar bottomBarGuest;
    /**
     * The application object cast to Globals, assigned in Init. It holds the active user that
     * Init, onClick, Subscription_ONOff and FetchEventDetail read.
     */
    public static Globals mGlobal;
    /**
     * Set to the latest ActivityMain in Init. The static SetImageInfo uses it so that info-text
     * replies reach that activity's onSuccess.
     */
    static HttpHelper.HttpCallback cb;
    /**
     * Static and rebuilt by every ShowConfirmation call, which clears its listener. Callers in
     * onTabClickListener must set the OK action after calling ShowConfirmation, or their listener
     * would land on the previous dialog's button.
     */
    static FontButton btnOkConfirmDialog;
    /**
     * Static reference to the latest ActivityMain from Init. SetImageInfo's click handler and
     * hideKeyBoard dereference it, so they only work once an ActivityMain has run Init.
     */
    public static Activity mactivity;
    public static FontTextView mTvABTitle;
    Fragment fragmentEvents;
    ActivityMain mActvty;
    Context mContext;
    Activity mActivity;
    BottomSheetBehavior mBottomSheetMenuBehavior;
    BottomSheetBehavior mBottomSheetSettingsBehavior;
    String[] PERMISSIONS_CONTACT;
    boolean isNeverAsk;
    FontButton btnCancelConfirmDialog;
    /**
     * Holds the most recent confirmation dialog, so the OK listeners set in onTabClickListener
     * dismiss the dialog that is currently showing.
     */
    Dialog dialogConfirmation;
    /**
     * Records the organiser tab that was last selected among events, ongoing, analytic and more.
     * When location permission is denied, the org bar is sent back to this tab, away from the
     * add-event tab.
     */
    int LastSelectedtabId;
    FontTextView tvLogout;
    private FontTextView close_more, close_settings;
    private View bottomMenu;
    private View bottomSettings;
    private View viewExibitors;
    private View viewOrganisation;
    private View viewMail;
    private View viewSettings;
    private View viewContact;
    private View viewClose;
    private SwitchCompat imgSubsCription;
    private SwitchCompat imgNotification;
    private SwitchCompat imgLocation;
    private View viewSettingsClose;
    private View viewNotification;
    private View viewProfile;
    boolean directToAddEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before Init, because every findViewById call in Init looks up
        // views in it.
        setContentView(R.layout.activity_main);
        /*
         * this method is used to find and initialize views
         * of the activity
         * */
        Init();
        // Handles a dynamic link that started the activity, once. onNewIntent calls the same
        // handler for links that arrive later.
        Intent intent = getIntent();
        if (intent != null) {
            handleDeepLink(intent);
        }
    }

    /*
     * this method is used to find and init views
     * and components of activity
     * */
    private void Init() {
        // The instance fields and the static fields all point to this activity. The static ones
        // are overwritten by each new ActivityMain, so static helpers always act on the latest
        // one.
        mContext = this;
        mActivity = this;
        mactivity = this;
        cb = this;
        getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE).getString(getString(R.string.FCM_TOKEN), "");
        try {
            // Logs the current Firebase instance token. Any exception thrown while fetching or
            // logging it is printed, and Init continues.
            Log.d("FCM_TOKEN", FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast works only when the app's Application class is Globals; otherwise it throws
        // ClassCastException during onCreate.
        mGlobal = (Globals) mActivity.getApplicationContext();

        // Stores the device zone id, such as "Europe/London", in a shared static for other code to
        // read.
        Globals.timezone = TimeZone.getDefault().getID();
        /**
         * bottombars for organiser and guest user
         * */
        bottomBarGuest = (BottomBar) findViewById(R.id.bottomBar_guest);
        bottomBarOrg = (BottomBar) findViewById(R.id.bottomBar_org);

        /**
         * bottom sheet menu
         * */
        bottomMenu = findViewById(R.id.bottom_sheet);
        bottomSettings = findViewById(R.id.bottom_sheet_settings);
        close_more = findViewById(R.id.close_more);
        close_settings = findViewById(R.id.close_settings);
        viewClose = findViewById(R.id.view_close);
        viewExibitors = findViewById(R.id.view_exibitors);
        viewMail = findViewById(R.id.view_mail);
        viewSettings = findViewById(R.id.view_settings);
        viewOrganisation = findViewById(R.id.view_organisation);
        viewContact = findViewById(R.id.view_contact);
        viewSettingsClose = findViewById(R.id.view_settings_close);
        viewNotification = findViewById(R.id.view_notifications);
        viewProfile = findViewById(R.id.view_profile);
        imgNotification = findViewById(R.id.img_notification);
        imgLocation = findViewById(R.id.img_location);
        imgSubsCription = findViewById(R.id.img_subscription);
        mTvABTitle = findViewById(R.id.tv_actionbar_title);
        tvLogout = findViewById(R.id.tv_logout);


        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's layout params
        // carry a BottomSheetBehavior. The two sheet views therefore rely on the activity_main
        // layout setting that up.
        mBottomSheetMenuBehavior = BottomSheetBehavior.from(bottomMenu);
        mBottomSheetSettingsBehavior = BottomSheetBehavior.from(bottomSettings);

        // Every menu row, close control and switch sends its clicks to this activity's onClick,
        // which chooses an action by view id.
        close_more.setOnClickListener(this);
        close_settings.setOnClickListener(this);
        viewClose.setOnClickListener(this);
        viewExibitors.setOnClickListener(this);
        viewSettings.setOnClickListener(this);
        viewMail.setOnClickListener(this);
        viewOrganisation.setOnClickListener(this);
        viewContact.setOnClickListener(this);
        imgNotification.setOnClickListener(this);
        imgLocation.setOnClickListener(this);
        imgSubsCription.setOnClickListener(this);
        viewSettingsClose.setOnClickListener(this);
        viewNotification.setOnClickListener(this);
        viewProfile.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        /**
         * this section hides unrelated views and bars
         * */
        if (mGlobal.mActiveUser.getUser_type().equals("organiser")) {
            // Only a user type exactly equal to "organiser" gets the org bar; every other value,
            // including "guest", gets the guest bar. A null user or user type throws here, so an
            // active user must already be saved before this activity starts.
            bottomBarGuest.setVisibility(View.GONE);
            bottomBarOrg.setOnTabSelectListener(this);
            bottomBarOrg.setOnTabReselectListener(this);

            // Direct click listeners on positions 0 to 4 intercept organiser tab taps so that
            // leaving the add-event tab asks for confirmation first. onTabClickListener expects
            // the order events, ongoing, add event, analytic, more.
            onTabClickListener onTabClickListener = new onTabClickListener();
            bottomBarOrg.getTabAtPosition(0).setOnClickListener(onTabClickListener);
            bottomBarOrg.getTabAtPosition(1).setOnClickListener(onTabClickListener);
            bottomBarOrg.getTabAtPosition(2).setOnClickListener(onTabClickListener);
            bottomBarOrg.getTabAtPosition(3).setOnClickListener(onTabClickListener);
            bottomBarOrg.getTabAtPosition(4).setOnClickListener(onTabClickListener);
            bottomBarOrg.setVisibility(View.VISIBLE);

        } else {
            bottomBarOrg.setVisibility(View.GONE);
            bottomBarGuest.setOnTabSelectListener(this);
            bottomBarGuest.setOnTabReselectListener(this);
            bottomBarGuest.setVisibility(View.VISIBLE);
            // Guests have no exhibitors row in the more menu.
            viewExibitors.setVisibility(View.GONE);
        }
        /**
         * this method checks subscription type ON-OFF
         * */
        try {
            // "on" in any letter case checks the switch, and any other value clears it. If the
            // field is null, the caught NullPointerException leaves the switch in its layout
            // default.
            if (mGlobal.GetActiveUser().getEmail_subscription().equalsIgnoreCase("on")) {
                imgSubsCription.setChecked(true);

            } else {
                imgSubsCription.setChecked(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * this method checks notification subscription type ON-OFF
         * */

        try {
            // Same rule as the email switch: case-insensitive "on" checks it, anything else clears
            // it, and a null value leaves the switch untouched.
            if (mGlobal.GetActiveUser().getNotification_subscription().equalsIgnoreCase("on")) {
                imgNotification.setChecked(true);

            } else {
                imgNotification.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callbacks are empty. Other methods read the sheet state directly through getState
        // rather than tracking changes here.
        mBottomSheetMenuBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {

            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });
        mBottomSheetSettingsBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {

            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });

    }


    @Override
    public void onTabSelected(int tabId) {
        // Invoked by whichever bar is visible, so organiser and guest tab ids share one switch.
        // Most cases replace the content fragment; the two "more" cases only expand the menu sheet
        // and keep the current content.
        switch (tabId) {
            case R.id.tab_events_org:
                // The pager fragments get a POSITION argument of 0 in their bundle;
                // Utility.ReplaceFragment receives that bundle along with the new fragment.
                Bundle organizerOnTabSelectedBundle = new Bundle();
                organizerOnTabSelectedBundle.putInt("POSITION", 0);
                Utility.ReplaceFragment(new EventsPagerFragment(), getSupportFragmentManager(), organizerOnTabSelectedBundle);
                // Only the organiser events, ongoing, analytic and more tabs update
                // LastSelectedtabId. Guest tabs and the add-event tab leave it as it was, so a
                // location denial returns to the organiser tab used before.
                LastSelectedtabId = tabId;
                break;
            case R.id.tab_events_guest:
                Bundle guestOnTabSelectedBundle = new Bundle();
                guestOnTabSelectedBundle.putInt("POSITION", 0);
                Utility.ReplaceFragment(new EventsPagerFragment(), getSupportFragmentManager(), guestOnTabSelectedBundle);
                break;
            case R.id.tab_logbook:
                Bundle logbookOnTabSelectedBundle = new Bundle();
                logbookOnTabSelectedBundle.putInt("POSITION", 0);
                Utility.ReplaceFragment(new LogBookMainFragment(), getSupportFragmentManager(), logbookOnTabSelectedBundle);
                break;

            case R.id.tab_ongoing_events:
                LastSelectedtabId = tabId;
                Utility.ReplaceFragment(new OngoingEventsFragment(), getSupportFragmentManager());
                break;

            case R.id.tab_cpd:
                Bundle cpdOnTabSelectedBundle = new Bundle();
                cpdOnTabSelectedBundle.putInt("POSITION", 0);
                Utility.ReplaceFragment(new Cpd_MainFragment(), getSupportFragmentManager(), cpdOnTabSelectedBundle);
                break;

            case R.id.tab_analytic:
                Utility.ReplaceFragment(new Analytic_MainFragment(), getSupportFragmentManager());
                LastSelectedtabId = tabId;
                break;

            case R.id.tab_add_event:
                // From Android M onward, location permission is checked at runtime and
                // CheckPermission either opens the create-event screen or asks for permission. On
                // older versions permissions are granted at install, so the screen opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    directToAddEvent = true;
                    CheckPermission();
                } else {
                    directToAddEvent = false;
                    fragmentEvents = new CreateEventMainFragment();
                    // The transaction is built here rather than through Utility.ReplaceFragment,
                    // so the fragment is tagged with its class name and pushed on the back stack
                    // under an empty name.
                    getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragmentEvents, fragmentEvents.getClass().getName()).addToBackStack("").commit();
                }
                break;
            case R.id.tab_qr:
                // Camera access gates the QR scanner on M and later. Older versions open the
                // scanner straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    Utility.ReplaceFragment(new QRScannerFragment(), getSupportFragmentManager());
                }
                break;
            case R.id.tab_more_org:
                try {
                    // The "more" tab only expands the menu sheet. The fragment underneath stays as
                    // it was, and any exception from the behavior is printed and ignored.
                    mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LastSelectedtabId = tabId;
                break;
            case R.id.tab_more_guest:
                try {
                    mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a title-less, transparent, full-width dialog from confirm_dialog, showing "Warning!"
     * over the message rendered as HTML. It has Yes and No buttons.
     */
    public void ShowConfirmation(final Activity mActivity, String Head, String msg) {
        dialogConfirmation = new Dialog(mActivity);
        dialogConfirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirmation.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialogConfirmation.setContentView(R.layout.confirm_dialog);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialogConfirmation.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tv_header = (TextView) dialogConfirmation.findViewById(R.id.tv_header);
        TextView tv_msg = (TextView) dialogConfirmation.findViewById(R.id.tv_msg);
        btnOkConfirmDialog = (FontButton) dialogConfirmation.findViewById(R.id.btn_ok);
        btnCancelConfirmDialog = (FontButton) dialogConfirmation.findViewById(R.id.btn_cancel);
        tv_header.setText("Warning!");
        tv_msg.setText(Html.fromHtml(msg));

        btnOkConfirmDialog.setText("Yes");
        btnCancelConfirmDialog.setText("No");
        // The OK button starts with no action. The caller must attach one after this method
        // returns, as onTabClickListener does through the static field.
        btnOkConfirmDialog.setOnClickListener(null);
        btnCancelConfirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling keeps the user on the create-event form, so tab position 2, the
                // add-event tab, is marked pressed, activated and selected again.
                ActivityMain.bottomBarOrg.getTabAtPosition(2).setPressed(true);
                ActivityMain.bottomBarOrg.getTabAtPosition(2).setActivated(true);
                ActivityMain.bottomBarOrg.getTabAtPosition(2).setSelected(true);
                dialogConfirmation.dismiss();

            }
        });

        // Not cancelable, so back presses and outside taps cannot close it; only the Yes or No
        // buttons do.
        dialogConfirmation.setCancelable(false);
        dialogConfirmation.show();
    }

    /*
     * region Android M Permission check
     * */

    private void CheckPermission() {
        // Both fine and coarse location must already be granted for the create-event screen to
        // open without a prompt.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
        ) {

            CreateEventMainFragment fragmentEvents = new CreateEventMainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragmentEvents, fragmentEvents.getClass().getName()).addToBackStack("").commit();

        } else {
            if (isNeverAsk) {
                ShowPermissionWarning("Go to settings",
                        "You selected 'Never ask again' but Location permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions");
            } else {
                // Request code 6 is what onRequestPermissionsResult uses to route the answer back
                // to the location branch.
                ActivityCompat.requestPermissions(mActivity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                }, 6);
            }

        }
    }

    /**
     * Shows a non-cancelable, full-width dialog explaining why a permission is required. Its
     * action button opens this app's system details screen, where the user can grant the
     * permission by hand.
     */
    private void ShowPermissionWarning(String strBtn, String text) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_call_permission_dialog);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Not cancelable, so the user must choose either the settings button or the cancel text to
        // close it.
        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tvHeading = dialog.findViewById(R.id.tv_heading);
        TextView tvDesc = dialog.findViewById(R.id.tv_desc);
        TextView tvTryAgain = dialog.findViewById(R.id.tv_retry);

        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);

        tvHeading.setText("Permission Required");
        tvDesc.setText(text);
        tvTryAgain.setText(strBtn);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent();
                intent.setAction(
                        "android.settings.APPLICATION_DETAILS_SETTINGS");
                // Builds a URI such as "package:" followed by this app's package name. The
                // application-details settings action reads it to open the page for this app.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                // The dialog closes right after the settings screen is started, so it is gone when
                // the user returns.
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back presses are checked in order: first the menu sheet, then the settings sheet, then
        // the current fragment. An expanded sheet takes back presses before any fragment change.
        if (mBottomSheetMenuBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (mBottomSheetSettingsBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetSettingsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            Fragment mFragment;
            mFragment = getSupportFragmentManager().findFragmentById(R.id.contentContainer);

            // These top-level fragments swallow back presses. super.onBackPressed is never called
            // in this method, so back never finishes the activity.
            if (mFragment instanceof EventsPagerFragment ||
                    mFragment instanceof Cpd_MainFragment ||
                    mFragment instanceof LogBookMainFragment ||
                    mFragment instanceof QRScannerFragment ||
                    mFragment instanceof OrganisationsFragment ||
                    mFragment instanceof NotificationsFragment ||
                    mFragment instanceof OngoingEventsFragment ||
                    mFragment instanceof Analytic_MainFragment ||
                    mFragment instanceof EventQrScannerFragment ||
                    mFragment instanceof ContactSupportFragment ||
                    mFragment instanceof CongratsFragment) {
                // already at main fragment
            } else if (mFragment instanceof ProfileFragment) {

                // A profile opened from the menu carries "OWN" and acts as a top-level screen. Any
                // other profile pops back to where it came from. A null profile type would throw
                // here.
                if (!((ProfileFragment) mFragment).mProfileType.equals("OWN")) {
                    getSupportFragmentManager().popBackStack();
                }

            } else if (mFragment instanceof CreateEventMainFragment) {
                // The create-event screen keeps its steps in a child container, so back looks at
                // the child fragment. Step 3 ignores back. Step 4 in full-screen mode restores the
                // header, step indicator, org bar and its own header. No case here pops the
                // create-event screen.
                Fragment mFragment2 = ((CreateEventMainFragment) mFragment).getChildFragmentManager().findFragmentById(R.id.create_event_container);

                if (mFragment2 instanceof CreateEventFragment_3) {
                    //do nothing
                } else if (mFragment2 instanceof CreateEventFragment_4) {
                    CreateEventFragment_4 mFrag4 = ((CreateEventFragment_4) mFragment2);
                    if (mFrag4.isFullScreen) {
                        CreateEventMainFragment.header.setVisibility(View.VISIBLE);
                        CreateEventMainFragment.viewSteps.setVisibility(View.VISIBLE);
                        bottomBarOrg.setVisibility(View.VISIBLE);
                        mFrag4.viewHeader.setVisibility(View.VISIBLE);
                        mFrag4.tvExitFull.setVisibility(View.GONE);
                        mFrag4.isFullScreen = false;
                    }
                }
            } else if (mFragment instanceof ExhibitorDetail_MainFragment) {
                getSupportFragmentManager().popBackStack();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, an expanded sheet collapses when the touch falls outside its
        // on-screen rectangle. Raw coordinates are used because getGlobalVisibleRect returns
        // screen-space bounds. For example, if the visible sheet starts at y=1200, a tap at y=400
        // collapses it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mBottomSheetMenuBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect bounds = new Rect();
                bottomMenu.getGlobalVisibleRect(bounds);

                if (!bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            } else if (mBottomSheetSettingsBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                Rect bounds = new Rect();
                bottomSettings.getGlobalVisibleRect(bounds);

                if (!bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    mBottomSheetSettingsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
        // The touch is still dispatched normally, so a tap outside a sheet collapses it and also
        // reaches the view underneath.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // The close controls of both sheets use onBackPressed, which collapses whichever sheet is
        // expanded, checking the menu first.
        switch (v.getId()) {
            case R.id.close_more:
                Log.d("", "close button clicked");
                onBackPressed();
                break;
            case R.id.close_settings:
                Log.d("", "close button clicked");
                onBackPressed();
                break;
            case R.id.view_close:
                mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Log.d("", "close button clicked");
                break;
            // Closing settings goes back to the menu sheet instead of closing all sheets.
            case R.id.view_settings_close:
                mBottomSheetSettingsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            // Opening settings swaps the sheets: the menu collapses and the settings sheet
            // expands.
            case R.id.view_settings:
                mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                mBottomSheetSettingsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.view_exibitors:
                mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Utility.ReplaceFragment(new ExhibitorsFragment(), getSupportFragmentManager());
                break;
            case R.id.view_mail:
                Bundle mailBundle = new Bundle();
                mailBundle.putInt("POSITION", 0);
                mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Utility.ReplaceFragment(new Mail_MainFragment(), getSupportFragmentManager(), mailBundle);
                break;
            case R.id.view_contact:
                mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Utility.ReplaceFragment(new ContactSupportFragment(), getSupportFragmentManager());
                break;
            case R.id.view_notifications:
                mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // Guests get a single notifications list with NOTIFICATION_TYPE "Received"; every
                // other user type gets the tabbed notifications screen starting at POSITION 0.
                if (mGlobal.mActiveUser.getUser_type().equals("guest")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("NOTIFICATION_TYPE", "Received");
                    Utility.ReplaceFragment(new NotificationsFragment(), getSupportFragmentManager(), bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("POSITION", 0);
                    Utility.ReplaceFragment(new Notifications_MainFragment(), getSupportFragmentManager(), bundle);
                }
                break;
            case R.id.view_profile:
                mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Bundle profileBundle = new Bundle();
                // "OWN" is the value onBackPressed checks to treat this profile as a top-level
                // screen that back does not pop.
                profileBundle.putString("PROFILE_TYPE", "OWN");
                Utility.ReplaceFragment(new ProfileFragment(), getSupportFragmentManager(), profileBundle);
                break;
            case R.id.view_organisation:
                mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                try {
                    Utility.ReplaceFragment(new OrganisationsFragment(), getSupportFragmentManager());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img_location:
                if (imgLocation.isSelected()) {
                    imgLocation.setSelected(false);
                    // Either way the system location settings open. The switch's checked state is
                    // set again from the real location state in onResume when the user returns.
                    mContext.startActivity((new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                } else {
                    imgLocation.setSelected(true);
                    mContext.startActivity((new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)));

                }
                break;
            case R.id.img_notification:
                // Each tap sends a toggle request of type "notification". The switch shows the
                // server's answer once onSuccess handles the reply, not the local tap.
                if (imgNotification.isSelected()) {
                    Subscription_ONOff("notification");

                } else {
                    Subscription_ONOff("notification");
                }
                break;
            case R.id.img_subscription:
                // Same as the notification switch, but with type "email"; the reply sets both
                // switches and the saved user.
                if (imgSubsCription.isSelected()) {
                    Subscription_ONOff("email");
                } else {
                    Subscription_ONOff("email");
                }

                break;

            case R.id.tv_logout:

                // Clears the saved user, opens the login screen, then finishAffinity closes this
                // task's activities, so back from login cannot return here.
                mGlobal.SaveActiveUser(null);
                Utility.OpenActivity(mActivity, ActivityLogin.class);
                finishAffinity();
                break;
            default:
                break;
        }

    }

    /**
     * calling to API to change subscription
     */

    private void Subscription_ONOff(String type) {
        // Posts the user id and the subscription type to toggle. The reply's URL matches neither
        // the info-text nor the event-detail check in onSuccess, so it lands in the branch that
        // updates the switches.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", mGlobal.GetActiveUser().getUser_id());
        builder.add("type", type);

        FormBody requestBody = builder.build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/change_subscription_status", requestBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
            // If CallApi throws before a reply arrives, the shared loading dialog is dismissed
            // here.
            Globals.mLoadingDia.dismiss();
        }

    }

    @Override
    public void onTabReSelected(@IdRes int tabId) {
        // Reselecting a "more" tab toggles the menu sheet open or closed. Reselecting the QR tab
        // runs the camera check again so the scanner can reopen.
        switch (tabId) {
            case R.id.tab_more_org:
                if (mBottomSheetMenuBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            case R.id.tab_more_guest:
                if (mBottomSheetMenuBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    mBottomSheetMenuBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            case R.id.tab_qr:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    Utility.ReplaceFragment(new QRScannerFragment(), getSupportFragmentManager());
                }
                break;
            default:
                break;
        }
    }

    private void checkCameraPermission() {
        // With camera access the scanner opens at once. Otherwise the user is sent to settings or
        // asked, using request code 10.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {

            Utility.ReplaceFragment(new QRScannerFragment(), getSupportFragmentManager());
        } else {
            if (isNeverAsk) {
                ShowPermissionWarning("Go to settings",
                        "You selected 'Never ask again' for camera permission but this permission is compulsory to scan Qr code. You can still allow permission from settings. Go to applications settings select Attendo and then select permissions");
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{
                        Manifest.permission.CAMERA
                }, 10);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty results
        if (grantResults.length == 0) {
            return;
        }
        // Code 10 is the camera request. When granted, the scanner opens after a 200 ms delay
        // posted on a new Handler, instead of committing the fragment inside this callback.
        if (requestCode == 10) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utility.ReplaceFragment(new QRScannerFragment(), getSupportFragmentManager());

                    }
                }, 200);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.d("Permissions", "Permission Denied: " + permissions[0]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // After a denial, shouldShowRequestPermissionRationale returns false when the
                    // system will not show the prompt again, for example after "Never ask again".
                    // In that case the dialog pointing to app settings is shown.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {

                        ShowPermissionWarning("Go to settings",
                                "You selected 'Never ask again' for camera permission but this permission is compulsory to scan Qr code. You can still allow permission from settings. Go to applications settings select Attendo and then select permissions");

                    }
                }
            }

        } else if (requestCode == EventsAdapter.CALENDAR_PERMISSION_REQUEST) {
            // Calendar results go to the static EventsAdapter handler, but only when the events
            // pager is the current content and the permission was granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
                if (mFragment instanceof EventsPagerFragment) {
                    EventsAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } else if (requestCode == 6) {

            // Code 6 is location. If the visible bar sits on its "more" tab and a profile is
            // showing, the result is passed to that profile fragment. Both bars are queried even
            // though only one is visible.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    bottomBarOrg.getCurrentTabId() == R.id.tab_more_org) {

                Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
                if (mFragment instanceof ProfileFragment) {
                    mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    bottomBarGuest.getCurrentTabId() == R.id.tab_more_guest) {

                Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
                if (mFragment instanceof ProfileFragment) {
                    mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // For example, an organiser on the add-event tab who grants access matches neither
                // "more" case, so the create-event screen opens here after a 100 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CreateEventMainFragment fragmentEvents = new CreateEventMainFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragmentEvents, fragmentEvents.getClass().getName()).addToBackStack("").commit();

                    }
                }, 100);

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.d("Permissions", "Permission Denied: " + permissions[0]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {

                        ShowPermissionWarning("Go to settings",
                                "You selected 'Never ask again' but Location permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions");

                    }
                }
                // After a location denial, the org bar returns to the last recorded organiser tab,
                // so it no longer sits on the add-event tab.
                bottomBarOrg.selectTabWithId(LastSelectedtabId);

            }

        }

    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // The toast is posted to the UI thread because this callback may arrive off the main
        // thread. It shows "Sorry!" followed by the error's message.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "Sorry!" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(Call call, final String response) {
        // Replies are routed by request URL. "message" is read before "status", so a reply missing
        // "message" throws into the outer catch and nothing is shown. A status other than the
        // string "true" shows the server's message instead.
        try {


            Log.d("Response........", response);
            final JSONObject jsonObj = new JSONObject(response);

            final String message = jsonObj.getString("message");

            if (jsonObj.getString("status").equals("true")) {

                // The info-text "response" may be an object or an array. For an array, the first
                // element is used. If no description is found, the alert shows an empty message.
                if (call.request().url().toString().equals("https://events-host.example/api/v0.1/get_info_text")) {
                    JSONObject responseObj = new JSONObject();
                    try {
                        responseObj = jsonObj.getJSONObject("response");
                    } catch (JSONException e) {
                        try {
                            responseObj = jsonObj.getJSONArray("response").getJSONObject(0);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                    String desc = "";
                    try {
                        desc = responseObj.getString("description");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String desc2 = desc;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowAlert("Information!", desc2);
                        }
                    });

                } else if (call.request().url().toString().equals("https://events-host.example/api/v0.1/guest_event_detail")
                        || call.request().url().toString().equals("https://events-host.example/api/v0.1/org_event_detail")) {
                    // Both event-detail endpoints are handled the same way. The "response" object
                    // is mapped to Events with Gson and opened in the detail pager as an attended
                    // event, with an empty view_to_go.
                    Log.d("res~~~Event", response);
                    Gson gson = new Gson();
                    try {
                        final Events event = gson.fromJson(jsonObj.getJSONObject("response").toString(), Events.class);
                        try {
                            Log.d("Eve", event.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("EVENT", event);
                                bundle.putString("view_to_go", "");
                                bundle.putString("event_type", "Attended Events");
                                Utility.ReplaceFragment(new EventsDetailPagerFragment(), getSupportFragmentManager(), bundle);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * reflect the subscription ON/OFF state from the response
                             */
                            try {
                                // Read as Init reads the user's fields: "on" in any case checks the
                                // switch, anything else clears it. If "email_subscription" is
                                // missing, the exception also skips the notification update.
                                if (jsonObj.getString("email_subscription").equalsIgnoreCase("on")) {
                                    imgSubsCription.setChecked(true);
                                } else {
                                    imgSubsCription.setChecked(false);
                                }

                                if (jsonObj.getString("notification_subscription").equalsIgnoreCase("on")) {
                                    imgNotification.setChecked(true);
                                } else {
                                    imgNotification.setChecked(false);
                                }
                                // The active user keeps the server's values, so the next ActivityMain shows them.
                                User user = mGlobal.GetActiveUser();
                                user.setEmail_subscription(jsonObj.getString("email_subscription"));
                                user.setNotification_subscription(jsonObj.getString("notification_subscription"));
                                mGlobal.SaveActiveUser(user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } else {
                // When the status is not "true", the server's message is shown in a generic alert
                // on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.ShowAlert(mActivity, "Message!", message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Stores the tag on the image and makes each tap post the active user's type and that tag to
     * the info-text endpoint. The reply goes through cb to onSuccess, which shows it as an
     * "Information!" alert.
     */
    public static void SetImageInfo(ImageView img, String tag) {
        try {
            img.setTag(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {


            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("user_type", ((Globals) mactivity.getApplicationContext())
                            .GetActiveUser().getUser_type());
                    // The tag is read at tap time, so a later setTag on the same image changes
                    // which text is requested.
                    builder.add("tag", img.getTag().toString());

                    Log.d("user_type", ((Globals) mactivity.getApplicationContext())
                            .GetActiveUser().getUser_type());
                    Log.d("tag", img.getTag().toString());

                    FormBody requestBody = builder.build();
                    try {
                        HttpHelper.CallApi(mactivity, "https://events-host.example/api/v0.1/get_info_text", requestBody, cb, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Hides the soft keyboard using the focused view's window token. When no view has focus there
     * is no token, so nothing happens.
     */
    public static void hideKeyBoard() {
        View view = mactivity.getCurrentFocus();
        // check if no view has focus:
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows a title-less, full-width dialog with a header and a message, closed by its OK button.
     */
    public void ShowAlert(String Head, String msg) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tv_header = dialog.findViewById(R.id.tv_header);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);
        tv_header.setText(Head);
        tv_msg.setText(msg);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        tv_msg.setText(Html.fromHtml(msg));
        // The message is rendered as HTML and LinkMovementMethod makes the links in it tappable
        // inside the dialog.
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // if enabled set is on otherwize false
        if (Utility.isEnableLocation(mContext)) {
            // Checked again on every resume, so the switch matches the real location state after
            // the user returns from the system settings opened in onClick.
            imgLocation.setChecked(true);
        } else {
            imgLocation.setChecked(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Receives intents delivered to this existing instance, so a dynamic link that arrives
        // later is also decoded and fetched.
        super.onNewIntent(intent);
        if(intent != null) {
            handleDeepLink(intent);
        }
    }

    /**
     * this method parses url and extract event id and then get Event detail
     * @param intent - parent intent
     */
    private void handleDeepLink(Intent intent) {

        try {
            Log.e("loading deep link","??????????????????????????????????????");
            // The listeners are registered with this activity as scope, so Play Services removes
            // them when the activity stops and a late result does not reach a stopped screen.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Log.d("MainActiivty", "Got a dynamic link");
                            Uri deepLink = null;


                            // No pending link data means there is no link, and nothing further
                            // runs.
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                            }


                            if (deepLink != null) {

                                Log.e("MainActivity", "deep link url:" + deepLink.toString());

                                try {

                                    // The event id comes from the last path segment: the piece
                                    // after its final "_" is Base64-decoded, and the id is
                                    // whatever follows the final "@" in the decoded text. A
                                    // segment with no "_" is decoded whole. Decoded text with no
                                    // "@" is used whole as the id.
                                    String lastPath = deepLink.getLastPathSegment();
                                    Log.d("MainActivity", "LastPath:" + lastPath);

                                    // split the segment on band of _
                                    String[] strLastPath = lastPath.split("_");
                                    // 1.After splitting ,encoded string is available in last array so get it
                                    String encodedID = strLastPath[strLastPath.length - 1];

                                    // decode the string
                                    byte[] decoded = Base64.decode(encodedID, Base64.DEFAULT);
                                    // new String uses the platform default charset, which is UTF-8
                                    // on Android.
                                    String decodedPath = new String(decoded);
                                    Log.d("MainActivity", "LastPathParsed:" + decodedPath);

                                    // split the decoded path on sign of @-
                                    String[] arr = decodedPath.split("@");
                                    String evenID = arr[arr.length - 1];
                                    Log.d("MainActivity", "event_id:" + evenID);

                                    // String.split drops trailing empty pieces, so decoded text
                                    // such as "abc@" yields "abc" as the id. The empty check only
                                    // skips the fetch when the decoded text itself is empty.
                                    if (evenID != null && !evenID.isEmpty())
                                        FetchEventDetail(evenID);

                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d("MainActivity", "getDynamicLink:onFailure", e);
                        }
                    });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this method loads event details
     * @param evenID - event id to fetch
     */
    private void FetchEventDetail(String evenID) {
        // Asks for the event's details with status "attended" and tag "event_detail". The endpoint
        // is chosen by user type, and onSuccess opens the reply in the detail pager.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", mGlobal.mActiveUser.getUser_id());
        builder.add("event_id", evenID);
        builder.add("status", "attended");
        builder.add("tag", "event_detail");

        FormBody requestBody = builder.build();
        try {
            if (mGlobal.mActiveUser.getUser_type().equals("organiser")) {
                HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/org_event_detail", requestBody, this, false);

            } else {
                HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/guest_event_detail", requestBody, this, false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles direct taps on organiser tabs. setOnClickListener replaces any earlier listener on
     * each tab view, so the selection changes here through selectTabAtPosition. When the current
     * tab is add event, the change happens only after the user confirms leaving.
     */
    protected class onTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tab_analytic:
                    if (bottomBarOrg.getCurrentTabId() != R.id.tab_add_event) {
                        bottomBarOrg.selectTabAtPosition(3);
                    } else {
                        // ShowConfirmation must run first because it rebuilds btnOkConfirmDialog
                        // and clears its listener. The OK action set next then selects analytic at
                        // position 3.
                        ShowConfirmation(mActivity, "To be noted!", "You may lose the data,\n Are you sure you want to leave the page?");
                        btnOkConfirmDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogConfirmation.dismiss();
                                bottomBarOrg.selectTabAtPosition(3);
                            }
                        });
                    }
                    break;
                case R.id.tab_events_org:

                    if (bottomBarOrg.getCurrentTabId() != R.id.tab_add_event) {
                        bottomBarOrg.selectTabAtPosition(0);
                    } else {
                        // Same confirmation flow as analytic, but OK selects the events tab at
                        // position 0.
                        ShowConfirmation(mActivity, "To be noted!", "You may lose the data,\n Are you sure you want to leave the page?");
                        btnOkConfirmDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogConfirmation.dismiss();
                                bottomBarOrg.selectTabAtPosition(0);
                            }
                        });
                    }
                    break;
                case R.id.tab_more_org:

                    if (bottomBarOrg.getCurrentTabId() != R.id.tab_add_event) {
                        bottomBarOrg.selectTabAtPosition(4);
                    } else {
                        // Confirming selects the "more" tab at position 4, which expands the menu
                        // sheet through onTabSelected.
                        ShowConfirmation(mActivity, "To be noted!", "You may lose the data,\n Are you sure you want to leave the page?");
                        btnOkConfirmDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogConfirmation.dismiss();
                                bottomBarOrg.selectTabAtPosition(4);
                            }
                        });
                    }
                    break;
                case R.id.tab_ongoing_events:
                    if (bottomBarOrg.getCurrentTabId() != R.id.tab_add_event) {
                        bottomBarOrg.selectTabAtPosition(1);
                    } else {
                        // Confirming selects the ongoing events tab at position 1.
                        ShowConfirmation(mActivity, "To be noted!", "You may lose the data,\n Are you sure you want to leave the page?");
                        btnOkConfirmDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogConfirmation.dismiss();
                                bottomBarOrg.selectTabAtPosition(1);
                            }
                        });
                    }
                    break;
                case R.id.tab_add_event:

                    // A tap on the add-event tab while already on it does nothing, so the
                    // create-event form is not rebuilt.
                    if (bottomBarOrg.getCurrentTabId() != R.id.tab_add_event) {
                        bottomBarOrg.selectTabAtPosition(2);
                    }
                    break;

            }
        }
    }

    @Override
    protected void onStop() {
        try {
            // The shared loading dialog is dismissed before the activity stops, so it is not left
            // showing over a screen the user has left.
            if (Globals.mLoadingDia != null) {
                if (Globals.mLoadingDia.isShowing()) {
                    Globals.mLoadingDia.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        try {
            // Same dismissal when the activity is destroyed. The null and isShowing checks skip
            // the case where no loading dialog exists or it is already closed.
            if (Globals.mLoadingDia != null) {
                if (Globals.mLoadingDia.isShowing()) {
                    Globals.mLoadingDia.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Pause comes before stop, so the loading dialog usually closes here first. The check
            // in onStop then finds it no longer showing.
            if (Globals.mLoadingDia != null) {
                if (Globals.mLoadingDia.isShowing()) {
                    Globals.mLoadingDia.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Declares the same signature as the activity's onRequestPermissionsResult, for a receiver of
     * forwarded permission results.
     */
    public interface OnRequestPermissionReults {
        void onRequestPermissionsResult(int requestCode, String[] permissions,
                                        int[] grantResults);
    }

}
