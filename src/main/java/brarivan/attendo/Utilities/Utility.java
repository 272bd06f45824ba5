/*
 * Static helpers for an Android app that tracks events and CPD hours. They cover GPS and network
 * checks, activity and fragment navigation with transition animations, photo scaling, rotation and
 * Base64 encoding, reverse geocoding, modal dialogs whose references live in Globals, and date and
 * time pickers that write formatted text into TextViews. Other helpers parse and compare those
 * same strings: "yyyy-MM-dd" from PickDate, and "hh:mm a" from PickTime. ScheduleNotification
 * stores its Intent, PendingIntent and AlarmManager in static fields, so CancelNotification can
 * only cancel the alarm from the most recent scheduling call. Two methods render charts by loading
 * generated HTML into a WebView.
 */
package brarivan.attendo.Utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Non_attendo_events;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.FeedbackActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * Implements the HTTP callback interface with empty handlers. Apart from getSquareCropBitmap and
 * those two handlers, every member is static and needs no instance.
 */
public class Utility implements brarivan.attendo.Utilities.HttpHelper.HttpCallback {

    public HttpHelper.HttpCallback UtilityCallBack;

    /**
     * Every ScheduleNotification call overwrites these shared fields, and CancelNotification reads
     * pendingIntent and alarmManager from them, so any earlier alarm can no longer be reached from
     * here.
     */
    static Intent notificationIntent;
    static PendingIntent pendingIntent;
    static AlarmManager alarmManager;
    static Activity mActivity;

    /**
     * Checks only the GPS provider, so this returns false when location is available only through
     * the network provider.
     */
    public static boolean isEnableLocation(Context context) {
        LocationManager locationManager = (LocationManager) (context).getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            return false;
        }

        return true;
    }

    /**
     * extractThumbnail center-crops to a square whose side is the shorter edge. For example,
     * 1200x800 yields the middle 800x800 region with no scaling.
     */
    public Bitmap getSquareCropBitmap(Bitmap bitmap) {
        int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension);
    }

    /**
     * Returns false for a null activity, when there is no active network, when the network is not
     * yet in the CONNECTED state, or when any exception is thrown.
     */
    public static boolean isConnected(Activity activity) {
        boolean status = false;
        try {
            if (activity != null) {
                ConnectivityManager managr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo connectionInfo = managr.getActiveNetworkInfo();
                if (connectionInfo != null && connectionInfo.getState() == NetworkInfo.State.CONNECTED) {
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Clears the time fields in the device's default time zone, leaving the start of that local
     * day.
     */
    public static Date setTimeToMidnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * overridePendingTransition is called right after startActivity so the fade pair replaces the
     * default animation for this transition.
     */
    public static void OpenActivity(Activity activity, Class<?> to) {
        Intent intent = new Intent(activity, to);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The given context starts the activity, while the activity argument is used only to apply the
     * push-left animation pair.
     */
    public static void OpenActivityNext(Context context, Activity activity, Class<?> to) {
        Intent intent = new Intent(context, to);
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Starts a caller-built Intent, so any extras it carries are preserved, and applies the same
     * fade as the class-based overload.
     */
    public static void OpenActivity(Intent intent, Activity activity) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Lets the caller choose the enter and exit animation resources.
     */
    public static void OpenActivity(Activity activity, Class<?> to, int enter, int exit) {
        Intent intent = new Intent(activity, to);
        activity.startActivity(intent);
        activity.overridePendingTransition(enter, exit);
    }

    /**
     * Expects a numeric month from 1 to 12. "03" parses to 3 and gives "Mar", values outside the
     * range give "", and non-numeric text throws NumberFormatException.
     */
    public static String GetMonth(String monthNo) {
        String month = "";
        switch (Integer.parseInt(monthNo)) {
            case 1:
                month = "Jan";
                break;
            case 2:
                month = "Feb";
                break;
            case 3:
                month = "Mar";
                break;
            case 4:
                month = "Apr";
                break;
            case 5:
                month = "May";
                break;
            case 6:
                month = "Jun";
                break;
            case 7:
                month = "Jul";
                break;
            case 8:
                month = "Aug";
                break;
            case 9:
                month = "Sep";
                break;
            case 10:
                month = "Oct";
                break;
            case 11:
                month = "Nov";
                break;
            case 12:
                month = "Dec";
                break;
        }
        return month;
    }

    /**
     * Needs a focused view for its window token; if nothing has focus, the keyboard is left alone.
     */
    public static void hideKeyBoard(Activity activity) {
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * Shows the keyboard for the focused view only; nothing happens without focus, and exceptions
     * are only printed.
     */
    public static void showKeyBoard(Activity activity) {
        try {
            View focusView = activity.getCurrentFocus();
            if (focusView != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(focusView, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses to JPEG at quality 50 before encoding. If encoding runs out of memory, the image
     * is compressed again at quality 30 and encoded once more.
     */
    public static String EncodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] b = baos.toByteArray();
        String encodedImage = null;
        try {
            System.gc();
            // Base64.DEFAULT wraps output lines, so the result contains newlines.
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // The retry recompresses from the source bitmap into a fresh stream, so the earlier
            // larger byte array is no longer referenced.
            baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            b = baos.toByteArray();
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            Log.e("EWN", "Out of memory error catched");
        }
        Log.d("IMAGE BASE 64", encodedImage);
        return encodedImage;
    }

    /**
     * Fragments placed here are tagged with their class name. Any existing fragment with that tag
     * is removed in its own commit first, so at most one tagged copy of the class remains.
     * Exceptions are printed and the transaction is skipped.
     */
    public static void ReplaceFragment(Fragment frag, FragmentManager frgMgr) {

        try {
            Fragment frg = getFragmentFromStack(frag.getClass().getName(), frgMgr);
            if (frg != null) {
                frgMgr.beginTransaction().remove(frg).commit();
            }
            FragmentTransaction tran = frgMgr.beginTransaction();
            tran.replace(R.id.contentContainer, frag, frag.getClass().getName()).addToBackStack("").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by tag only, so it finds fragments added with a tag, as in the two-argument
     * ReplaceFragment, but not those added without one.
     */
    public static Fragment getFragmentFromStack(String name, FragmentManager frgMgr) {
        return frgMgr.findFragmentByTag(name);
    }

    /**
     * Replaces the create-event container without a tag and names the back stack entry after the
     * class, so getFragmentFromStack cannot find this fragment.
     */
    public static void ReplaceFragment_create_event(Fragment frag, FragmentManager frgMgr) {

        FragmentTransaction tran = frgMgr.beginTransaction();
        tran.replace(R.id.create_event_container, frag).addToBackStack(frag.getClass().getName()).commit();

    }

    /**
     * Arguments are attached before the transaction commits, so the fragment can read them once it
     * is created.
     */
    public static void ReplaceFragment_create_event(Fragment frag, FragmentManager frgMgr, Bundle bundle1) {
        frag.setArguments(bundle1);
        FragmentTransaction tran = frgMgr.beginTransaction();
        tran.replace(R.id.create_event_container, frag).addToBackStack(frag.getClass().getName()).commit();
    }

    /**
     * Removes any tagged copy of the class, then adds the new fragment without a tag. A later call
     * with this class therefore finds only fragments added by the two-argument overload. Only the
     * removal step is guarded by the catch; failures in the replace propagate to the caller.
     */
    public static void ReplaceFragment(Fragment frag, FragmentManager frgMgr, Bundle bundle1) {
        try {


            Fragment frg = getFragmentFromStack(frag.getClass().getName(), frgMgr);

            if (frg != null) {
                frgMgr.beginTransaction().remove(frg).commit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        frag.setArguments(bundle1);
        FragmentTransaction tran = frgMgr.beginTransaction();

        tran.replace(R.id.contentContainer, frag).addToBackStack(frag.getClass().getName()).commit();

    }

    public static boolean EmailValidator(String mailId) {
        // Domain labels allow letters, digits and hyphens, and the last label must be two or more
        // letters. A null argument throws.
        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(mailId);
        return matcher.matches();
    }

    /**
     * Returns a map with keys "city", "country" and "streetAddress". The street address is always
     * "". City and country stay "" when the geocoder gives no result, and can be null when the
     * address lacks those fields. Geocoder IOException returns null. Unparsable coordinates throw
     * NumberFormatException, which is not caught here.
     */
    public static Map GetAddressAttributes(Context context, String lati, String longi) {
        List<Address> addresses = new ArrayList<>();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        StringBuilder builder = new StringBuilder();
        try {
            Double strLatitude = Double.parseDouble(lati);
            Double strLongitude = Double.parseDouble(longi);
            addresses = geocoder.getFromLocation(strLatitude, strLongitude, 1);
            String country = "", city = "";
            try {
                // An empty result list makes get(0) throw; the inner catch keeps the default "" so
                // the map is still built.
                country = addresses.get(0).getCountryName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                city = addresses.get(0).getLocality();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Map mapAddress = new HashMap<String, String>();
            mapAddress.put("city", city);
            mapAddress.put("country", country);
            mapAddress.put("streetAddress", "");

            return mapAddress;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Two-pass decode: the first pass reads only the dimensions, which are used to pick a sample
     * size near 1024x1024. The second pass decodes the pixels, and the result is then turned
     * upright from its EXIF orientation. IOException comes from reading the EXIF data.
     */
    public static Bitmap decodeScaledBitmap(String path) throws IOException {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);

        // Determine how much to scale down the image
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, 1024, 1024);

        // This flag must be reset, otherwise the second decode would again return only bounds and
        // no bitmap.
        bmOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);

        // Rotate the bitmap if necessary
        bitmap = rotateImageIfRequired(bitmap, path);
        return bitmap;
    }

    /**
     * Picks the smaller rounded ratio, then raises it until the sampled pixel count is at most
     * twice the requested area. For 4000x3000 with 1024x1024: ratios are round(2.93)=3 and
     * round(3.91)=4, giving 3; 12,000,000/9 is 1,333,333, which is under 2,097,152, so 3 is kept.
     * For a panorama of 8000x1000: ratios are 1 and 8, giving 1; 8,000,000 is over the limit, so
     * the loop raises it to 2, where 2,000,000 passes. BitmapFactory rounds non-power-of-two
     * sample sizes down to a power of two when decoding.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep a sample size of 1 and are decoded at full
        // resolution.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Take the smaller of the rounded height and width ratios
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory budget, so we should
            // be more aggressive with sample down the image (=larger inSampleSize).

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixels = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixels) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Handles only the three pure rotations. Mirrored or transposed EXIF orientations fall to the
     * default and come back unchanged.
     */
    private static Bitmap rotateImageIfRequired(Bitmap bitmap, String filepath) throws IOException {
        ExifInterface inf = new ExifInterface(filepath);
        int orientation = inf.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(bitmap, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(bitmap, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(bitmap, 270);

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return bitmap;
        }
    }

    /**
     * Builds a rotated, filtered copy and then recycles the source, so callers must use only the
     * returned bitmap afterward.
     */
    private static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return bm;
    }

    /**
     * Uppercases only the first character and leaves the rest as given. An empty string throws
     * StringIndexOutOfBoundsException.
     */
    static public String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Builds a title-less dialog from R.layout.alert. The transparent window background lets the
     * layout's own drawable show through, and the window spans the full width with height fitting
     * its content. The OK button only dismisses the dialog.
     */
    public static void ShowAlert(Activity activity, String title, String message) {
        final Dialog alert = new Dialog(activity);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.alert);
        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alert.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        TextView tv_header = (TextView) alert.findViewById(R.id.tv_header);
        TextView tv_msg = (TextView) alert.findViewById(R.id.tv_msg);
        tv_header.setText(title);
        tv_msg.setText(message);
        Button btn_ok = (Button) alert.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });


        alert.show();
    }

    /**
     * Same window setup as ShowAlert, using R.layout.info with up to two heading and message
     * pairs.
     */
    public static void ShowInfo(Activity activity,
                                String mainheading,
                                String heading1,
                                String msg1,
                                String heading2,
                                String msg2) {
        final Dialog info = new Dialog(activity);
        info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        info.setContentView(R.layout.info);
        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = info.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        FontTextView tv_mainheading = (FontTextView) info.findViewById(R.id.tv_mainheading);
        FontTextView tv_heading1 = (FontTextView) info.findViewById(R.id.tv_heading1);
        FontTextView tv_msg1 = (FontTextView) info.findViewById(R.id.tv_msg1);
        FontTextView tv_heading2 = (FontTextView) info.findViewById(R.id.tv_heading2);
        FontTextView tv_msg2 = (FontTextView) info.findViewById(R.id.tv_msg2);
        tv_mainheading.setText(mainheading);
        tv_heading1.setText(heading1);
        tv_msg1.setText(msg1);
        tv_heading2.setText(heading2);
        tv_msg2.setText(msg2);

        // heading2 and msg2 must be non-null because trim is called on them. Blank values hide
        // their views, so a single-section message shows no empty rows.
        if (heading2.trim().equals("")) {
            tv_heading2.setVisibility(View.GONE);
        }
        if (msg2.trim().equals("")) {
            tv_msg2.setVisibility(View.GONE);
        }
        FontButton btn_ok = (FontButton) info.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                info.dismiss();
            }
        });


        info.show();
    }

    /**
     * Stores the new dialog in Globals.mConnectionDia so other code can dismiss it. Unlike
     * ShowLoading, it does not dismiss a dialog held there from an earlier call.
     */
    public static void ConnectionLost(Activity activity) {
        Globals.mConnectionDia = new Dialog(activity);
        Globals.mConnectionDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Globals.mConnectionDia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Globals.mConnectionDia.setContentView(R.layout.connection_lost);
        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = Globals.mConnectionDia.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tv_close = (TextView) Globals.mConnectionDia.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Globals.mConnectionDia.dismiss();
            }
        });
        Globals.mConnectionDia.show();
    }

    /**
     * Produces 32 lowercase hex characters: each digest byte is formatted as two uppercase digits,
     * then the whole string is lowercased. getBytes uses the platform default charset. Any
     * exception, including a null argument, returns "".
     */
    public static final String getMD5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("md5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02X", messageDigest[i]));

            String md5 = hexString.toString();
            return md5.toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Keeps one loading dialog in Globals.mLoadingDia. A visible earlier one is dismissed before
     * the reference is replaced. The new dialog cannot be cancelled by the user, so callers must
     * dismiss Globals.mLoadingDia themselves. Exceptions from show are printed, not thrown.
     */
    public static void ShowLoading(Activity activity) {
        if (Globals.mLoadingDia != null) {
            if (Globals.mLoadingDia.isShowing()) {
                Globals.mLoadingDia.dismiss();
            }
        }
        Globals.mLoadingDia = new Dialog(activity);
        Globals.mLoadingDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Globals.mLoadingDia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Globals.mLoadingDia.setContentView(R.layout.loading_view);
        Globals.mLoadingDia.setCancelable(false);
        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = Globals.mLoadingDia.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        ImageView img_loading = (ImageView) Globals.mLoadingDia.findViewById(R.id.img_loading);

        // The rotation animation is forced to one second per cycle, whatever duration the resource
        // sets.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotation);
        animation.setDuration(1000);
        img_loading.startAnimation(animation);
        try {
            Globals.mLoadingDia.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a 12-hour picker preset to the current time and writes "hh:mm AM/PM" into the
     * TextView, the format read by isBefore, isAfter, checktimings and getDuration.
     */
    public static void PickTime(final TextView txt_time, final Activity activity) {
        final Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute, int i2) {
                // Traces: hour 0 becomes "12" AM; 12:30 stays "12:30 PM" because 12 is not above
                // 12; 13:05 becomes "01:05 PM". Single-digit hours and minutes are zero-padded.
                String ampm = hour >= 12 ? "PM" : "AM";
                hour = hour == 0 ? 12 : hour;
                String hour2 = hour > 12 ? String.valueOf(hour - 12) : String.valueOf(hour);
                hour2 = hour2.length() <= 1 ? "0" + hour2 : hour2;
                String minutes = String.valueOf(minute).length() > 1 ? String.valueOf(minute) : "0" + String.valueOf(minute);
                txt_time.setText(hour2 + ":" + minutes + " " + ampm);
            }
        }, hour, minute, second, false);
        tpd.setAccentColor(activity.getResources().getColor(R.color.cpd_green));
        tpd.show(activity.getFragmentManager(), "");
    }

    /**
     * Reads an event's date and time, "yyyy-MM-dd hh:mm a" as getMilliseconds does. If parsing
     * fails, the current time is returned.
     */
    public static Calendar getCalendar(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        String pattern = "yyyy-MM-dd hh:mm aaa";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            sdf.parse(dateTime);
            // After a successful parse the formatter's calendar holds the parsed date and time in
            // the default locale and time zone, and that calendar is returned.
            calendar = sdf.getCalendar();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Presets to today, blocks earlier days, and writes "yyyy-MM-dd", the format checkDateValidity
     * parses.
     */
    public static void PickDate(final TextView txt_date, final Activity activity) {
        final Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 9 to 11 become "10" to "12" and all others get a
                // leading zero. A third month, fifth day gives "Y-03-05".
                String month = monthOfYear == 9 || monthOfYear == 10 || monthOfYear == 11 ? String.valueOf(monthOfYear + 1) : "0" + String.valueOf(monthOfYear + 1);
                String day = dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                txt_date.setText(String.valueOf(year) + "-" + month + "-" + day);
            }
        }, year, month, day);
        dpd.setAccentColor(activity.getResources().getColor(R.color.cpd_green));
        dpd.setMinDate(now);
        dpd.show(activity.getFragmentManager(), "");


    }

    /**
     * Same picker and minimum date as PickDate, but writes day first as "dd/MM/yyyy".
     */
    public static void PickDate2(final TextView txt_date, final Activity activity) {
        final Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                String month = monthOfYear == 9 || monthOfYear == 10 || monthOfYear == 11 ? String.valueOf(monthOfYear + 1) : "0" + String.valueOf(monthOfYear + 1);
                String day = dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                txt_date.setText(day + "/" + month + "/" + String.valueOf(year));
            }
        }, year, month, day);
        dpd.setAccentColor(activity.getResources().getColor(R.color.cpd_green));
        dpd.setMinDate(now);
        dpd.show(activity.getFragmentManager(), "");


    }

    /**
     * Like PickDate2 but with no minimum date, so past days can be chosen.
     */
    public static void PickDateNoMinMax(final TextView txt_date, final Activity activity) {
        final Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                String month = monthOfYear == 9 || monthOfYear == 10 || monthOfYear == 11 ? String.valueOf(monthOfYear + 1) : "0" + String.valueOf(monthOfYear + 1);
                String day = dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                txt_date.setText(day + "/" + month + "/" + String.valueOf(year));
            }
        }, year, month, day);
        dpd.setAccentColor(activity.getResources().getColor(R.color.cpd_green));

        dpd.show(activity.getFragmentManager(), "");


    }


    /**
     * Joins the first address line, admin area, country and locality, each followed by a space, so
     * parts may repeat. Missing results are skipped through the caught exceptions. Geocoder
     * IOException returns "", and unparsable coordinates throw NumberFormatException.
     */
    public static String GetAddress(Context context, String lati, String longi) {
        List<Address> addresses = new ArrayList<>();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        StringBuilder builder = new StringBuilder();
        try {
            Double strLatitude = Double.parseDouble(lati);
            Double strLongitude = Double.parseDouble(longi);
            addresses = geocoder.getFromLocation(strLatitude, strLongitude, 1);
            try {
                if (addresses.get(0).getAddressLine(0) != null) {
                    builder.append(addresses.get(0).getAddressLine(0) + " ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                addresses.get(0).getAdminArea();
                builder.append(addresses.get(0).getAdminArea() + " ");


            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                if (addresses.get(0).getCountryName() != null) {

                    builder.append(addresses.get(0).getCountryName() + " ");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (addresses.get(0).getLocality() != null) {
                    builder.append(addresses.get(0).getLocality() + " ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // The admin area is appended without a null check, so a missing one appears as "null";
        // replaceAll strips that word anywhere in the result.
        return builder.toString().replaceAll("null", "");
    }

    /**
     * Returns true when the "yyyy-MM-dd" date is today or later. Today is reformatted and
     * reparsed, so both sides compare at midnight. Unparsable input keeps the initial true.
     */
    public static boolean checkDateValidity(String selected_Date) {
        boolean status = true;
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate;
            startDate = dateFormat.parse(selected_Date);
            Date today = dateFormat.parse(dateFormat.format(new Date()));
            status = today.after(startDate) ? false : true;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Parses "yyyy-MM-dd hh:mm a" in the default locale and time zone and returns epoch
     * milliseconds, or 0 when parsing fails.
     */
    public static long getMilliseconds(String dateTime) {
        long millisecond = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        try {
            Date mDate = simpleDateFormat.parse(dateTime);
            millisecond = mDate.getTime();
            System.out.println("Date in milli :: " + millisecond);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millisecond;
    }

    /**
     * Returns true only when the entered "hh:mm a" time is strictly later than the current time of
     * day. Both values are parsed without a date, so only times within one day are compared. Equal
     * times or parse failures return false.
     */
    public static boolean isBefore(String strTime) {
        boolean status = false;
        Date enteredDate;
        Date currentDate;

        try {

            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
            enteredDate = timeFormat.parse(strTime);
            String currentDateString = timeFormat.format(new Date());
            currentDate = timeFormat.parse(currentDateString);
            if (enteredDate.after(currentDate)) {
                status = true;
            }
        } catch (Exception e) {

        }

        return status;
    }

    /**
     * Returns true only when the current time of day is strictly later than the entered "hh:mm a"
     * time, and false on equal times or any exception.
     */
    public static boolean isAfter(String strTime) {
        boolean status = false;
        try {

            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
            Date enteredDate = timeFormat.parse(strTime);
            String currentDateString = timeFormat.format(new Date());
            Date currentDate = timeFormat.parse(currentDateString);
            if (currentDate.after(enteredDate)) {
                status = true;
            }
        } catch (Exception e) {

        }

        return status;
    }

    /**
     * Returns true only when strTo is strictly later than strFrom within one day. "11:00 PM" to
     * "01:00 AM" returns false, and a parse failure also returns false.
     */
    public static boolean checktimings(String strFrom, String strTo) {
        boolean status = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        long from, to;
        try {
            Date fromDate = dateFormat.parse(strFrom);
            to = dateFormat.parse(strTo).getTime();
            from = fromDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return status;
        }
        status = to > from;
        return status;
    }

    /**
     * Sorts ascending by event name, ignoring case through uppercasing. A null name throws.
     */
    public static Comparator<Events> TitleComparator = new Comparator<Events>() {

        public int compare(Events s1, Events s2) {

            String title1 = s1.getEvent_name().toUpperCase();
            String title2 = s2.getEvent_name().toUpperCase();

            //ascending order
            return title1.compareTo(title2);
        }
    };
    /**
     * Unlike TitleComparator, this comparison is case-sensitive, so "apple" sorts after "Zoo".
     */
    public static Comparator<Non_attendo_events> nonAttendo_TitleComparator = new Comparator<Non_attendo_events>() {

        public int compare(Non_attendo_events s1, Non_attendo_events s2) {

            String title1 = s1.getNon_event_name();
            String title2 = s2.getNon_event_name();

            //ascending order
            return title1.compareTo(title2);
        }
    };

    /**
     * Orders ascending by the compareTo of the values that getNon_event_date returns.
     */
    public static Comparator<Non_attendo_events> nonAttendo_DateComparator = new Comparator<Non_attendo_events>() {
        @Override
        public int compare(Non_attendo_events d1, Non_attendo_events d2) {
            //ascending order
            return d1.getNon_event_date().compareTo(d2.getNon_event_date());
        }
    };

    /**
     * Returns end minus start in milliseconds for two "hh:mm a" times. "09:00 AM" to "10:30 AM"
     * gives 5,400,000, and an end earlier in the day gives a negative value. On any parse failure
     * it returns 10000, ten seconds.
     */
    public static long getDuration(String startTime, String endTime) {
        long duration;
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);
        try {
            Date started = formatter.parse(startTime);
            Date ended = formatter.parse(endTime);
            duration = ended.getTime() - started.getTime();   // get a millisecond difference/interval
        } catch (Exception e) {
            duration = 10000;
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Orders events ascending by the compareTo of their getEvent_date values.
     */
    public static Comparator<Events> DateComparator = new Comparator<Events>() {
        @Override
        public int compare(Events d1, Events d2) {
            //ascending order
            return d1.getEvent_date().compareTo(d2.getEvent_date());
        }
    };

    /**
     * Sets an alarm to open FeedbackActivity after the session's length has passed, counted from
     * this call rather than from the session start. The active user's id is written into the event
     * before it is attached.
     */
    public static void ScheduleNotification(Context context, String sessionStartDateTime, String sessionStartEndDateTime, Events event) {
        // The cast to int holds any same-day difference, since a day is 86,400,000 ms, well within
        // the int range.
        int durationMilliseconds = (int) getDuration(sessionStartDateTime, sessionStartEndDateTime);
        notificationIntent = new Intent(context, FeedbackActivity.class);
        event.setUser_id(((Globals) context.getApplicationContext()).mActiveUser.getUser_id());
        // From API 23 the event travels as Java-serialized bytes under "EVENT"; on older versions
        // the event object itself is attached. FeedbackActivity must read whichever form matches
        // the device version. If serialization fails, the Intent carries no "EVENT" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ObjectOutput out = new ObjectOutputStream(bos);
                out.writeObject(event);
                out.flush();
                byte[] eventBytes = bos.toByteArray();
                notificationIntent.putExtra("EVENT", eventBytes);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            notificationIntent.putExtra("EVENT", event);
        }
        // A request code taken from the current time keeps each PendingIntent distinct, so a new
        // one does not reuse an earlier one's extras. FLAG_ONE_SHOT lets it fire only once.
        pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
        // when the alarm fires.
        long durationTime = SystemClock.elapsedRealtime() + durationMilliseconds;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, durationTime, pendingIntent);

    }

    /**
     * Takes the delay in milliseconds directly and passes the user id as a separate "USER_ID"
     * extra instead of writing it into the event.
     */
    public static void ScheduleNotification(Context context, int durationMilliseconds, Events event) {

        notificationIntent = new Intent(context, FeedbackActivity.class);
        // On API 23 and later, this object extra is replaced by the serialized bytes under the
        // same key.
        notificationIntent.putExtra("EVENT", event);
        notificationIntent.putExtra("USER_ID", ((Globals) context.getApplicationContext()).mActiveUser.getUser_id());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ObjectOutput out = new ObjectOutputStream(bos);
                out.writeObject(event);
                out.flush();
                byte[] eventBytes = bos.toByteArray();
                notificationIntent.putExtra("EVENT", eventBytes);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            notificationIntent.putExtra("EVENT", event);
        }
        pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);
        long durationTime = SystemClock.elapsedRealtime() + durationMilliseconds;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, durationTime, pendingIntent);

    }

    /**
     * Cancels only the PendingIntent stored by the latest ScheduleNotification call. Before any
     * call it does nothing, and exceptions are printed.
     */
    public static void CancelNotification() {
        try {
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts values with no decimal part, or one whose fraction, read as hundredths of at most
     * two digits, is a multiple of 25. So "1.25", "1.5", "1.50" and "1.75" pass, and "1.125"
     * fails on length. "2." splits into a single part and returns false. A
     * non-numeric fraction throws NumberFormatException.
     */
    public static boolean checkCPDvalidity(String CPD) {
        boolean status = false;
        if (CPD.contains(".")) {
            String array[] = CPD.split("\\.");
            if (array.length > 1) {
                if (array[1].length() > 2) {
                    status = false;
                } else if (Integer.parseInt((array[1] + "0").substring(0, 2)) % 25 != 0) {
                    status = false;
                } else {
                    status = true;
                }
            }

        } else {
            status = true;
        }
        return status;
    }

    /**
     * Network failures delivered to this instance are ignored.
     */
    @Override
    public void onFailure(Call call, IOException e) {

    }

    /**
     * Responses delivered to this instance are ignored.
     */
    @Override
    public void onSuccess(Call call, String response) {

    }

    /**
     * Builds an HTML page that loads the chart script from the app's assets and draws a 350x200 3D
     * pie from four label and value pairs, coloured in palette order. The values are spliced
     * directly into the chart's XML data, which is itself inside a JavaScript string.
     * loadDataWithBaseURL with a null base URL renders the page in the WebView.
     */
    public static void ShowPieGraph(String v1, String v2, String v3, String v4, String label1, String label2, String label3, String label4, WebView webview) {
        String data_Html = "<html><head><title>My First chart using FusionCharts XT - Using JavaScript</title><script type=\"text/javascript\" src=\"file:///android_asset/FusionCharts.js\"></script></head><body> <div id=\"chartContainer\">FusionCharts XT will load here!</div><script type=\"text/javascript\"> var myChart = new FusionCharts( \"pie3d\",\"myChartId\", \"350\",\"200\", \"0\", \"0\" );myChart.setXMLData(\"<chart   yaxismaxvalue='110'  numbersuffix='' showvalues='1' bgcolor='#FFFFFF' chartleftmargin='' charttopmargin='10' chartrightmargin='' chartbottommargin='' basefontcolor='#400D1B' showalternatehgridcolor='0' enableSmartLabels='0' showcanvasbase='0' labeldisplay='WRAP' divlinecolor='#FFFFFF' canvasbgcolor='#FFFFFF' showcanvasbg='0' showshadow='0' palettecolors='#FF0000,#2EFE2E,#ffd90a,#C6493D' showborder='0' borderColor='#000000' xAxisName='' yAxisName='' numberPrefix=''><set label='" + label1 + "' value='" + v1 + "' /><set label='" + label2 + "' value='" + v2 + "' /><set label='" + label3 + "' value='" + v3 + "' /><set label='" + label4 + "' value='" + v4 + "'/></chart>\");myChart.render(\"chartContainer\");</script></body></html>";
        webview.loadDataWithBaseURL(null, data_Html, "text/html", "utf8", null);

    }

    /**
     * Despite the name, this draws a 430x350 "column3d" chart of twelve label and value pairs,
     * with the y-axis maximum set to 380 and one palette colour per column in order.
     */
    public static void ShowLineGraph(String v1, String v2, String v3, String v4, String v5, String v6, String v7, String v8, String v9, String v10, String v11, String v12, String label1, String label2, String label3, String label4, String label5, String label6, String label7, String label8, String label9, String label10, String label11, String label12, WebView webview) {
        String data_Html = "<html><head><title>My First chart using FusionCharts XT - Using JavaScript</title><script type=\"text/javascript\" src=\"file:///android_asset/FusionCharts.js\"></script></head><body> <div id=\"chartContainer\">FusionCharts XT will load here!</div><script type=\"text/javascript\"> var myChart = new FusionCharts( \"column3d\",\"myChartId\", \"430\",\"350\", \"0\", \"0\" );myChart.setXMLData(\"<chart   yaxismaxvalue='380'  numbersuffix='' showvalues='1' bgcolor='#FFFFFF' chartleftmargin='' charttopmargin='5' chartrightmargin='' chartbottommargin='' basefontcolor='#400D1B' showalternatehgridcolor='0' enableSmartLabels='0' showcanvasbase='0' labeldisplay='WRAP' divlinecolor='#FFFFFF' canvasbgcolor='#FFFFFF' showcanvasbg='0' showshadow='0' palettecolors='#FF0000,#2EFE2E,#ffd90a,#15BE72,#BF1E2D,#FF7F50,#9ACD32,#2F4F4F,#FF00FF,#314559,#0B4475,#FF4181' showborder='0' borderColor='#000000' xAxisName='' yAxisName='' numberPrefix=''><set label='" + label1 + "' value='" + v1 + "' /><set label='" + label2 + "' value='" + v2 + "' /><set label='" + label3 + "' value='" + v3 + "' /><set label='" + label4 + "' value='" + v4 + "' /><set label='" + label5 + "' value='" + v5 + "' /><set label='" + label6 + "' value='" + v6 + "' /><set label='" + label7 + "' value='" + v7 + "' /><set label='" + label8 + "' value='" + v8 + "' /><set label='" + label9 + "' value='" + v9 + "' /><set label='" + label10 + "' value='" + v10 + "' /><set label='" + label11 + "' value='" + v11 + "' /><set label='" + label12 + "' value='" + v12 + "'/></chart>\");myChart.render(\"chartContainer\");</script></body></html>";
        webview.loadDataWithBaseURL(null, data_Html, "text/html", "utf8", null);

    }
}
