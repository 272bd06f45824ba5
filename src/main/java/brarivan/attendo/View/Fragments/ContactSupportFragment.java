/*
 * Contact screen whose views hand off to other apps through intents when tapped. The two policy
 * rows and the three social icons open web pages, the messaging icon opens an email chooser, the
 * address opens a map, and the number places a phone call. Init wires every tappable view to the
 * fragment's single onClick, which switches on view id. A call goes from DialNumber to
 * CheckPermission on Android M and later, and resumes in onRequestPermissionsResult once the user
 * answers the CALL_PHONE prompt. After a permanent denial, isNeverAskAgainCall makes the next tap
 * open a dialog leading to the app's system settings instead of prompting again.
 */
package brarivan.attendo.View.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;

import java.util.Locale;

public class ContactSupportFragment extends Fragment implements View.OnClickListener {

/**
 * Static, so every instance shares this info icon reference and it outlives the view; Init
 * reassigns it each time a view is built.
 */
public static ImageView imgInfo;
TextView tvNum, tvAddress;
ActivityMain mActivity;
Context mContext;

View mViewPrivacy, mViewTerms;
ImageView imgFb, imgTwitter, imgInstagrm, imgMessg;
ContactSupportFragment mFragment;
/**
 * Becomes true only in onRequestPermissionsResult, when CALL_PHONE is denied and the system no
 * longer offers a rationale. Nothing resets it, so for the life of this instance later taps on the
 * number go straight to the settings dialog.
 */
boolean isNeverAskAgainCall = false;
/**
 * Dialled as a "tel:" URI in each of the three places that start a call.
 */
String contactUsNumber = "1300000000";

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {                                    // Defines the xml file for the fragment
    return inflater.inflate(R.layout.contact_support_fragment, null);
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Init(view);
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onViewCreated, so Init has already set imgInfo and mContext by this point.
    ActivityMain.SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_CONTACT));
}

private void Init(View view)
{
    imgInfo = view.findViewById(R.id.img_info);
    // Kept so CheckPermission makes the permission request from the fragment, which routes the
    // user's answer to this fragment's onRequestPermissionsResult.
    mFragment = this;
    mContext = getActivity();
    mActivity = (ActivityMain) getActivity();
    mViewPrivacy=view.findViewById(R.id.v_privacy);
    mViewTerms=view.findViewById(R.id.v_terms);

    imgMessg= view.findViewById(R.id.img_messaging_social);
    imgFb = view.findViewById(R.id.img_fb_social);
    imgTwitter = (ImageView) view.findViewById(R.id.img_tw_social);
    imgInstagrm = (ImageView) view.findViewById(R.id.img_linkden_social);
    tvNum = (TextView) view.findViewById(R.id.tv_number);
    tvAddress = (TextView) view.findViewById(R.id.address_contact);
    tvAddress.setOnClickListener(this);
    mViewPrivacy.setOnClickListener(this);
    mViewTerms.setOnClickListener(this);
    imgMessg.setOnClickListener(this);
    imgFb.setOnClickListener(this);
    imgTwitter.setOnClickListener(this);
    imgInstagrm.setOnClickListener(this);
    tvNum.setOnClickListener(this);
}

@Override
public void onClick(View view) {
    // Every listener set in Init lands here; a view id without a matching case does nothing.
    switch (view.getId()) {
        case R.id.v_privacy:

            String url = "https://www.iubenda.com/privacy-policy/00000000";
            Intent intentPrivcy = new Intent(Intent.ACTION_VIEW);
            intentPrivcy.setData(Uri.parse(url));
            startActivity(intentPrivcy);
            break;

        case R.id.v_terms:
            String Url = "https://www.iubenda.com/privacy-policy/00000000";
            Intent intentTerms = new Intent(Intent.ACTION_VIEW);
            intentTerms.setData(Uri.parse(Url));
            startActivity(intentTerms);
            break;

        case R.id.img_fb_social:
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/exampleapp"));
            startActivity(intent);
            break;

        case R.id.img_tw_social:
            Intent intentTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/exampleapp"));
            startActivity(intentTwitter);
            break;
        case R.id.img_linkden_social:
            Intent intentInstagram = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp/"));
            startActivity(intentInstagram);
            break;

            case R.id.img_messaging_social:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto: support@mail.example")); // only email apps should handle this
                // The chooser makes the user pick among the apps that accept a mailto intent,
                // under the given title, rather than using a default.
                startActivity(Intent.createChooser(emailIntent, "Send feedback"));

                break;


        case R.id.tv_number:
            DialNumber();
            break;

        case R.id.address_contact:
            String address="https://www.google.com/maps/place/1 Sample Road, Exampleville 0000";
            String geoUri = String.format(Locale.ENGLISH,address);
            Intent intent_address = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
            // Restricting the intent to one maps package makes startActivity throw
            // ActivityNotFoundException when that app is absent. The catch then retries with no
            // package so that any app handling the URL can open it. Only if that also fails does a
            // toast ask the user to install a maps app.
            intent_address.setPackage("com.google.android.apps.maps");
            try {
                startActivity(intent_address);
            }
            catch (ActivityNotFoundException ex) {
                try {
                    Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                    startActivity(unrestrictedIntent);
                } catch (ActivityNotFoundException innerEx) {
                    Toast.makeText(mActivity,"Please install a maps application",Toast.LENGTH_LONG).show();
                }
            }
    break;

    }
}

/**
 * Before Android M, permissions are granted at install, so ACTION_CALL can be fired directly. From
 * M on, CheckPermission decides whether to call, to prompt, or to show the settings dialog.
 */
private void DialNumber()
{
    //Secondary part of firing the number intent on call button click
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        CheckPermission();
    else {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + contactUsNumber));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }
}

/**
 * Three outcomes. If the permission is held, the call is placed at once. If it is missing and the
 * never-ask flag is set, the settings dialog is shown. If it is missing otherwise, the system is
 * asked, and its answer returns with request code 5 to onRequestPermissionsResult.
 */
private void CheckPermission()
{
    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
        if (isNeverAskAgainCall) {
            String MSG = "You selected 'Never ask again' but Phone permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions";
            String retry = "Go to settings";
            // Because this label is not "retry", the dialog's button opens the app details page
            // rather than running the permission check again.
            ShowPermissionWarning(retry, MSG);
        } else {
            mFragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 5);
        }
    } else {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + contactUsNumber));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }
}

/**
 * Builds a fresh dialog on each call. Because it is not cancelable, back presses and outside taps
 * do not close it; only its two buttons do.
 */
private void ShowPermissionWarning(final String retry, String msg)
{
    final Dialog dialog = new Dialog(mContext);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    dialog.setContentView(R.layout.custom_call_permission_dialog);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    dialog.setCancelable(false);

    DisplayMetrics displaymetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    Window window = dialog.getWindow();
    window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    // Copying the window's current attributes before overriding width and height keeps its other
    // settings, while the dialog spans the full screen width and fits its content height.
    lp.copyFrom(window.getAttributes());
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(lp);

    TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_heading);
    TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_desc);
    TextView tvRetry = (TextView) dialog.findViewById(R.id.tv_retry);
    TextView tvClose = (TextView) dialog.findViewById(R.id.tv_cancel);

    tvHeader.setText("Phone Permission Required");
    tvMsg.setText(msg);
    tvRetry.setText(retry);

    tvClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    });

    tvRetry.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A label equal to "retry", in any case, reruns CheckPermission. Any other label, such
            // as the one CheckPermission passes, opens this app's details page in system settings
            // through a "package" URI built from the package name. Either way the dialog then
            // closes.
            if (retry.equalsIgnoreCase("retry"))
                CheckPermission();
            else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
            dialog.dismiss();
        }
    });
    dialog.show();
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the first entry of grantResults is read, and the request code is not examined; this
    // fragment makes a single request, with code 5. An empty array, which the system delivers when
    // a request is interrupted, takes neither branch.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + contactUsNumber));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
        //If user has denied permission thn check if user has selected 'Never ask again'
        if (!shouldShowRequestPermissionRationale(permissions[0])) {
            // After a denial, shouldShowRequestPermissionRationale returns false when the user
            // chose not to be asked again, so further requests would be refused without a prompt.
            isNeverAskAgainCall = true;
        }
    }
}
}
