/*
 * Shows a user's profile in an editable form and sends changes to a server. onActivityCreated
 * reads a User from the fragment arguments, fills the fields and starts loading the organisation
 * list. Every server reply comes back through onSuccess or onFailure, and onSuccess picks a parser
 * by comparing the request URL. Photo, map-location and place-search results return through
 * onActivityResult, which stores the chosen bitmap, its Base64 form and the address text that
 * UpdateProfile later reads. Picking a photo needs storage and then camera permission, chained
 * through onRequestPermissionsResult, and secondary organisations are chosen in a dialog whose
 * Done button rebuilds secOrgIds and the tag row.
 */
package brarivan.attendo.View.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.OrganisationsAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Organisations;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.LocationClass;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.PickLocationActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

/**
 * Acts as its own click listener for the fixed views and as the callback for every HttpHelper
 * request it starts. Both interfaces dispatch on identity: onClick by view id, onSuccess by
 * request URL.
 */
public class EditProfileFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {
    /**
     * Request codes that onActivityResult matches to tell the launched activities apart. The photo
     * picker uses PHOTO_PICKER_ID, and the permission requests use the literals 4 for camera and 5
     * for storage.
     */
    private static final int LOCATION_CODE = 222;
    private static final int CAPTURE_MEDIA = 368;
    public static final int AUTOCOMPLETE_REQUEST_CODE = 9090;
    /**
     * Primary organisation id, copied from the user in SetData. The Done handler of the
     * organisation dialog skips this id, so the primary organisation is not listed again as a
     * secondary one.
     */
    public String OrganisationId = "";
    /**
     * Set when a permission denial comes back with no rationale to show. Once true, SelectImage
     * shows the settings dialog instead of asking again. These flags are only ever set to true in
     * this class.
     */
    boolean isNeverAskAgainGallery = false;
    boolean isNeverAskAgainCamera = false;
    int PHOTO_PICKER_ID = 10;
    Context mContext;
    FragmentActivity mActivity;
    /**
     * Kept so anonymous listeners can start activities and permission requests on the fragment.
     * That routes their results to this fragment's onActivityResult and
     * onRequestPermissionsResult.
     */
    EditProfileFragment mFrag;
    Globals mGlobal;
    /**
     * Profile being edited, taken from the USER argument. ParseOrganisations also reads it to mark
     * the user's secondary organisations as selected.
     */
    User user;
    /**
     * Filled by ParseOrganisations and null until the organisation list reply arrives. That is why
     * the secondary-organisation click checks it before opening the dialog.
     */
    ArrayList<Organisations> mOrgList;
    OrganisationsAdapter org_adapter;
    PullToRefreshView mPullToRefreshView;
    /**
     * Rotated photo chosen in onActivityResult. UpdateProfile sends base64Img only when this is
     * non-null, and an empty picture value otherwise.
     */
    Bitmap UserImage;
    /**
     * Comma-joined ids of the secondary organisations, built by SetData and rebuilt by the Done
     * handler. UpdateProfile sends it only for guest users and only once it has been built.
     */
    StringBuilder secOrgIds;
    SwitchCompat switchPrivacy;
    /**
     * Written by ParseEmailVerify together with emailErrorMessage. UpdateProfile validates the
     * email locally and does not read these.
     */
    boolean isEmailvalid = false;
    String base64Img;
    ImageView imgUser;
    private FontTextView tvOrganisation;
    FontTextView tvSecOrg;
    private FontTextView tvActionbarTitle;
    private ImageView imgMap, imgBack;
    private FontTextView edAddress;
    private FontEditText edJobTitle, edPhone;
    private FontEditText edFirstName, edLastName;
    private FontEditText edEmail;
    private FontTextView tvUserName;
    private FontButton btnUpdate;
    private RelativeLayout header;
    private View viewSecOrg;
    private String emailErrorMessage = "";
    private String fcmToken = "";
    private String address;
    /**
     * Filled from a place search result: searchltlng and latlng get "lat,lng", and city and
     * country come from Utility.GetAddressAttributes.
     */
    private String searchltlng = "";
    private String city = "", country = "", streetAddress = "", latlng;
    /**
     * Shows the names of the chosen secondary organisations as tags; it is set by SetData and by
     * the Done handler.
     */
    TagContainerLayout mTagContainerLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return Init(inflater.inflate(R.layout.edit_profile, null));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are wired here because Init has already run inside onCreateView, so every view
        // field is assigned by now.
        imgBack.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        switchPrivacy.setOnClickListener(this);
        tvOrganisation.setOnClickListener(this);
        imgUser.setOnClickListener(this);
        tvSecOrg.setOnClickListener(this);
        LocationClass locationClass = new LocationClass(mActivity, mContext);
        // A bundle without the USER key yields null, which skips SetData and leaves the form
        // empty.
        user = (User) getArguments().getSerializable("USER");
        // The organisation list request starts before SetData, with no progress dialog. Its reply
        // is matched back to the user's secondary organisations in ParseOrganisations.
        FetchOrganisations(false);
        if (user != null) SetData(user);
    }

    private View Init(View view) {
        // mActivity and mContext are the same host activity. The application context cast to
        // Globals supplies mActiveUser, whose type decides which sections show and which endpoint
        // is called.
        mActivity = getActivity();
        mContext = getActivity();
        mFrag = this;
        mGlobal = (Globals) mActivity.getApplicationContext();
        imgMap = (ImageView) view.findViewById(R.id.img_map);
        tvUserName = (FontTextView) view.findViewById(R.id.tv_user_name);
        edFirstName = (FontEditText) view.findViewById(R.id.ed_first_name);
        edLastName = (FontEditText) view.findViewById(R.id.ed_last_name);
        tvSecOrg = (FontTextView) view.findViewById(R.id.tv_sec_organisations);
        edEmail = (FontEditText) view.findViewById(R.id.tv_email);
        tvOrganisation = (FontTextView) view.findViewById(R.id.tv_organisation);
        edAddress = (FontTextView) view.findViewById(R.id.ed_address);
        edJobTitle = (FontEditText) view.findViewById(R.id.ed_jobtitle);
        edPhone = (FontEditText) view.findViewById(R.id.ed_phone);
        btnUpdate = (FontButton) view.findViewById(R.id.btn_update);
        header = (RelativeLayout) view.findViewById(R.id.header);
        tvActionbarTitle = (FontTextView) view.findViewById(R.id.tv_actionbar_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgUser = (ImageView) view.findViewById(R.id.img_user);
        switchPrivacy = (SwitchCompat) view.findViewById(R.id.img_privacy);
        mTagContainerLayout = (TagContainerLayout) view.findViewById(R.id.tag_layout);
        viewSecOrg = view.findViewById(R.id.view_secondary);
        tvSecOrg = (FontTextView) view.findViewById(R.id.tv_sec_organisations);
        imgMap.setOnClickListener(this);
        // Tapping the address opens Places autocomplete in overlay mode, seeded with the current
        // address text. The picked place returns to onActivityResult under
        // AUTOCOMPLETE_REQUEST_CODE.
        edAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Initialize the SDK
                if (!Places.isInitialized()) {
                    // Places must be initialised before an autocomplete intent is built; the
                    // isInitialized check skips doing it again on later taps.
                    Places.initialize(mActivity.getApplicationContext(), mActivity.getString(R.string.map_api_key));
                }

// Set the fields to specify which types of place data to
// return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

// Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, fields).setHint("Search Location").setInitialQuery(edAddress.getText().toString().trim())
                        .build(mActivity);
                // Started from the fragment rather than the activity, so the result arrives in
                // this fragment's onActivityResult.
                mFrag.startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);

            }
        });

        return view;
    }

    /**
     * Posts the email to the verify endpoint with no progress dialog. onSuccess sees the matching
     * URL and hands the reply to ParseEmailVerify.
     */
    private void CallApiVerifyEmail(String Email) {
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("email", Email)
                    .build();
            String url = "https://app.example/api/v0.1/verify_email";
            HttpHelper.CallApi(mActivity, url, formBody, this, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }
    }

    /**
     * Copies the user into the form. The picture field is a file name appended to the server's
     * image path and loaded asynchronously by Universal Image Loader.
     */
    private void SetData(User user) {
        OrganisationId = user.getOrganisation_id();
        ImageLoader.getInstance().displayImage("https://app.example/images/" + user.getPicture(), imgUser);
        tvUserName.setText(user.getUser_name());
        edFirstName.setText(user.getFirst_name());
        edLastName.setText(user.getLast_name());
        edEmail.setText(user.getEmail());
        tvOrganisation.setText(user.getOrganisation_name());
        edAddress.setText(user.getAddress());
        edJobTitle.setText(user.getProfession());
        edPhone.setText(user.getPhone());
        // The switch is checked for "private" and unchecked for any other value. UpdateProfile
        // turns isChecked back into "private" or "public".
        if(user.getProfile_visibility_status().equals("private"))
        {
            switchPrivacy.setChecked(true);
        }
        else  switchPrivacy.setChecked(false);

        // Visibility depends on the logged-in user's type, not on the passed user. Organisers
        // never see the secondary section; every other type does.
        if (mGlobal.mActiveUser.getUser_type().equals("organiser")) {
            viewSecOrg.setVisibility(View.GONE);
        } else {
            viewSecOrg.setVisibility(View.VISIBLE);
            // Only names go to the tag view. The ids are kept in secOrgIds, so an update can send
            // them without the dialog being opened.
            if (user.getSeconday_organisations() != null && user.getSeconday_organisations().size() > 0) {
                List<String> ar_list = new ArrayList<>();
                secOrgIds = new StringBuilder();
                for (Organisations org : user.getSeconday_organisations()) {
                    ar_list.add(org.getOrganisation_name());
                    secOrgIds.append(",");
                    secOrgIds.append(org.getOrganisation_id());
                }
                mTagContainerLayout.setTags(ar_list);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                mActivity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_update:

                UpdateProfile();
                break;
            case R.id.img_map:
                boolean gps_enabled = false;
                boolean network_enabled = false;
                LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

                // isProviderEnabled may throw. A failure leaves the flag false, so an unreadable
                // provider counts as off.
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                }
                try {
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                }
                // With both providers off, the user is sent to the system location settings. The
                // picker opens only on a later tap, once a provider is on.
                if (!gps_enabled && !network_enabled) {
                    Toast.makeText(mContext, "Please turn onn  GPS", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else
                    launchLocation();
                break;
            case R.id.img_privacy:
                // This toggles the view's selected state. The privacy value sent on update comes
                // from isChecked, which the switch changes by itself when tapped.
                if (switchPrivacy.isSelected())
                    switchPrivacy.setSelected(false);
                else switchPrivacy.setSelected(true);
                break;
            case R.id.img_user:
                SelectImage();
                break;
            case R.id.tv_email:
                Utility.ShowAlert(mActivity, "Email", "You cannot change Email");
                break;
            case R.id.tv_organisation:
                Utility.ShowAlert(mActivity, "Organisation", "You cannot change your Organisation");
                break;
            case R.id.tv_sec_organisations:
                // mOrgList is null until the organisation list reply has been parsed, and empty if
                // the server returned none. In both cases an alert is shown instead of the dialog.
                if (mOrgList == null || mOrgList.size() == 0) {
                    Utility.ShowAlert(mActivity, "Organisations", "Organisations are not available. Please try again later. Thanks");
                } else
                    ShowOrganisations("secondary");
                break;
            case R.id.tv_user_name:
                Utility.ShowAlert(mActivity, "User Name", "You cannot change User Name");
                break;
        }
    }

    /**
     * The result is read in onActivityResult, which takes the text under ADDRESS and puts it into
     * the address field.
     */
    private void launchLocation() {
        mFrag.startActivityForResult(new Intent(mActivity, PickLocationActivity.class), LOCATION_CODE);
    }

    /**
     * Permissions are checked in order, storage then camera, one request at a time, and the picker
     * opens only when both are granted. A denial is continued in onRequestPermissionsResult, and a
     * never-ask-again flag replaces the request with the settings dialog.
     */
    private void SelectImage() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (isNeverAskAgainGallery) {
                String message = "You selected 'Never ask again' but Storage permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions";
                String title = "Storage Permission Required";
                ShowPermissionWarningDialog("Go to settings", message, title);
            } else
                mFrag.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (isNeverAskAgainCamera) {
                String message = "You selected 'Never ask again' but Camera permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions";
                String title = "Camera Permission Required";
                ShowPermissionWarningDialog("Go to settings", message, title);
            } else
                mFrag.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
        } else
            startActivityForResult(new Intent(getActivity(), ImagePickerActivity.class), PHOTO_PICKER_ID);

    }

    /**
     * Builds a non-cancelable, full-width dialog. heading labels the action button, and title and
     * message fill the text views. A heading other than "retry" (ignoring case) makes that button
     * open this app's details page in system settings. Both buttons dismiss the dialog.
     */
    private void ShowPermissionWarningDialog(String heading, String message, String title) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_permission_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        WindowManager.LayoutParams layout_params = new WindowManager.LayoutParams();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Copying the current attributes first keeps the window's other settings, so only width
        // and height are replaced.
        layout_params.copyFrom(dialogWindow.getAttributes());
        layout_params.width = WindowManager.LayoutParams.MATCH_PARENT;
        layout_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layout_params);
        TextView tv_heading, tv_desc, tv_retry, tv_cancel;
        tv_heading = (TextView) dialog.findViewById(R.id.tv_heading);
        tv_desc = (TextView) dialog.findViewById(R.id.tv_desc);
        tv_retry = (TextView) dialog.findViewById(R.id.tv_retry);
        tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_heading.setText(title);
        tv_desc.setText(message);
        tv_retry.setText(heading);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!heading.equalsIgnoreCase("retry")) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI opens the settings screen on this app's own details page.
                    i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(i);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Gathers the form, validates it and posts it. The endpoint depends on whether the logged-in
     * user is a guest.
     */
    private void UpdateProfile() {
        // The push token saved under FCM_TOKEN in the FCM_PREF file is read first; a missing key
        // gives "".
        SharedPreferences pre = mActivity.getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
        fcmToken = pre.getString(getString(R.string.FCM_TOKEN), "");
        if (fcmToken == null) {
            try {
                // The listener runs later, after this method has already built and sent the form.
                // A token fetched here therefore only reaches the preferences, for the next
                // update.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    Log.w("FCM", "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                fcmToken = task.getResult().getToken();
                                if (fcmToken != null) {
                                    SharedPreferences register_pref = mActivity.getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = register_pref.edit();
                                    editor.putString(getString(R.string.FCM_TOKEN), fcmToken);
                                    // commit writes synchronously, so the stored token is there
                                    // for the next UpdateProfile call.
                                    editor.commit();
                                }

                                Log.d("FCM", fcmToken);
                            }
                        });
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

            }
        }
        // A null token is replaced by a fixed placeholder, so the device_token field always has
        // text.
        if (fcmToken == null)
            fcmToken = "fcm id not found";
        String firstname = edFirstName.getText().toString().trim();
        String lastname = edLastName.getText().toString().trim();
        String jobTitle = edJobTitle.getText().toString().trim();
        String address = edAddress.getText().toString().trim();
        String phone = edPhone.getText().toString().trim();

        // Checks run in order and stop at the first failure, which shows an alert and sends
        // nothing: empty first name, then empty email, then the format check by
        // Utility.EmailValidator. Last name, job title and phone may be empty.
        if (firstname.isEmpty()) {
            Utility.ShowAlert(mActivity, "First Name", "Please enter your First name");
        } else if (edEmail.getText().toString().trim().isEmpty()) {
            Utility.ShowAlert(mActivity, "Email", "Please enter Email");
        } else if (!Utility.EmailValidator(edEmail.getText().toString().trim())) {
            Utility.ShowAlert(mActivity, "Invalid Email", "Please enter a valid Email address");
        } else {

            // user_id and organisation_id come from the logged-in user in Globals, not from the
            // user passed in the arguments. Email and user name are sent without trimming.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("first_name", firstname)
                    .add("user_name", tvUserName.getText().toString())
                    .add("last_name", lastname)
                    .add("email", edEmail.getText().toString())
                    .add("organisation_id", mGlobal.mActiveUser.getOrganisation_id())
                    .add("profession", jobTitle)
                    .add("phone", phone)
                    .add("device_type", "Android")
                    .add("device_token", "" + fcmToken)
                    .add("picture", UserImage != null ? base64Img : "")
                    .add("visibility_status", switchPrivacy.isChecked() ? "private" : "public");
            // An empty address is left out of the form rather than sent as an empty value.
            if (!address.equals(""))
                formBuilder.add("address", address);
            try {
                String url;
                // Guests use the guest endpoint, which also receives the secondary organisation
                // ids. Every other user type goes to the organiser endpoint.
                if (mGlobal.mActiveUser.getUser_type().equals("guest")) {
                    url = "https://app.example/api/v0.1/guest_update_profile";
                    if (secOrgIds != null)
                        formBuilder.add("seconday_organisations", secOrgIds.toString());
                } else
                    url = "https://app.example/api/v0.1/update_organiser_profile";
                FormBody formBody = formBuilder.build();
                // The last argument is true here, where FetchOrganisations passes its showdialog
                // flag. The reply reaches the final branch of onSuccess, since its URL matches
                // neither of the named endpoints.
                HttpHelper.CallApi(mActivity, url, formBody, mFrag, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Handles three results: a picked photo, a picked map location and a Places autocomplete
     * choice. The first two act only on RESULT_OK; autocomplete also logs the status on
     * RESULT_ERROR and ignores a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_PICKER_ID && resultCode == RESULT_OK) {
            // Only the first URI is used, and its string form is used directly as a file path.
            ArrayList<Uri> ar = data.getParcelableArrayListExtra("image_uris");
            try {
                String imagePath = ar.get(0).toString();
                int degToRotate = 0;
                File fRef = new File(imagePath);
                if (fRef.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 decodes at half the width and height, a quarter of the
                    // pixels: a 4000x3000 photo becomes 2000x1500.
                    options.inSampleSize = 2;
                    UserImage = BitmapFactory.decodeFile(fRef.getAbsolutePath(), options);
                    ExifInterface ei = null;
                    try {
                        ei = new ExifInterface(fRef.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Orientation defaults to 1 (normal) when the tag is absent. Only the three
                    // rotate values change degToRotate; any other value, such as the mirrored
                    // ones, leaves it at 0.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degToRotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degToRotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degToRotate = 270;
                            break;
                    }
                }

                // The bitmap is rotated by the EXIF angle so it displays upright: with 90, a
                // 2000x1500 bitmap becomes 1500x2000. The final true turns on filtering while
                // rotating.
                Matrix matrix = new Matrix();
                matrix.postRotate(degToRotate);
                UserImage = Bitmap.createBitmap(UserImage, 0, 0, UserImage.getWidth(), UserImage.getHeight(), matrix, true);

                // Clearing the background resource removes the placeholder, so only the new bitmap
                // shows. The Base64 string is what UpdateProfile posts.
                imgUser.setBackgroundResource(0);
                imgUser.setImageBitmap(UserImage);
                base64Img = Utility.EncodeTobase64(UserImage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == LOCATION_CODE && resultCode == RESULT_OK) {
            // Stored both in the field and in the view. UpdateProfile reads the view text, not
            // this field.
            this.address = data.getStringExtra("ADDRESS");
            edAddress.setText(address);
        }
        else if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            Log.d("create ev1", "Place autom com reslut");
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // The name is taken first and then replaced by the address when present, so the
                // address wins. A name "City Library" with address "12 Main St" shows "12 Main
                // St"; a place with only a name shows the name.
                String searchAddress = "";
                try {
                    if (place.getName() != null)
                        searchAddress = searchAddress + place.getName();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    if (place.getAddress() != null)
                        searchAddress = place.getAddress();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {

                    // Coordinates are formatted as "lat,lng": 51.5 and -0.12 give "51.5,-0.12".
                    // They are then reverse-geocoded by Utility.GetAddressAttributes into city and
                    // country. Any exception here is caught, and the address text is still set
                    // below.
                    if (place.getLatLng() != null && !place.getLatLng().toString().isEmpty()) {
                        searchltlng = place.getLatLng().latitude + "," + place.getLatLng().longitude;
                        latlng=searchltlng;
                        Map<String, String> detmap = Utility.GetAddressAttributes(mActivity, place.getLatLng().latitude + "", place.getLatLng().longitude + "");
                        city = detmap.get("city");
                        country = detmap.get("country");
                        edAddress.setText(searchAddress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                edAddress.setText(searchAddress);

                try {
                    // Logging is wrapped because getLatLng may be null when the place has no
                    // coordinates, and toString would then throw.
                    Log.d("Place res", "Place: " + place.getName() + ", " + place.getId() + ", " + place.getLatLng().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {

                Status status = Autocomplete.getStatusFromIntent(data);

                // The failure status is only logged; the address field keeps its current text.
                Log.d("Place res", status.getStatusMessage());

            }

        }
    }

    /**
     * Every transport failure, from any request this fragment starts, shows the same toast. It is
     * posted through runOnUiThread, so it is shown from the main thread whatever thread calls
     * back.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "Request Timeout", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(Call call, final String response) {
        // Replies are routed by exact URL string. The organisation list and the email check have
        // their own parsers, and everything else is taken as a profile-update reply.
        if (call.request().url().toString().equals("https://app.example/api/v0.1/organisation_List")) {
            ParseOrganisations(response);
        } else if (call.request().url().toString().equals("https://app.example/api/v0.1/verify_email")) {
            ParseEmailVerify(response);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Expects message and status, and on success a response holding the
                        // updated user as JSON. The message toast shows in every case. On status
                        // "true" the user is saved as the active user in Globals and the fragment
                        // pops itself. A missing key throws JSONException, which is logged.
                        JSONObject msg = new JSONObject(response);
                        Toast.makeText(mActivity, msg.getString("message"), Toast.LENGTH_SHORT).show();
                        if (msg.getString("status").equals("true")) {
                            Gson gson = new Gson();
                            User user = gson.fromJson(msg.getString("response"), User.class);
                            Globals global = (Globals) mContext.getApplicationContext();
                            global.SaveActiveUser(user);
                            mActivity.getSupportFragmentManager().popBackStack();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens a full-screen organisation picker over mOrgList. type goes to the adapter and also
     * controls the Done button: only "secondary" shows it, so with any other type the Done handler
     * cannot run.
     */
    public void ShowOrganisations(String type) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable((android.graphics.Color.WHITE)));
        dialog.setContentView(R.layout.organisations_fragment);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        FontTextView tvDone = (FontTextView) dialog.findViewById(R.id.tv_done);
        if (type.equals("secondary")) tvDone.setVisibility(View.VISIBLE);
        else tvDone.setVisibility(View.GONE);
        mPullToRefreshView = (PullToRefreshView) dialog.findViewById(R.id.pull_to_refresh);
        // With pull-to-refresh disabled, the list in this dialog changes only through the search
        // box.
        try {
            mPullToRefreshView.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FloatingActionButton fab = (FloatingActionButton) dialog.findViewById(R.id.fab_add);
        RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.rv_organisations);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // A new adapter is made on each opening over mOrgList, whose entries carry the selected
        // flags set in ParseOrganisations.
        org_adapter = new OrganisationsAdapter(mActivity, this, mOrgList, type);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(org_adapter);

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String separator = "";
                secOrgIds = new StringBuilder();
                List<String> ar_list = new ArrayList<>();
                // Selected organisations of the whole list (mOriginalArray, whatever the search
                // shows) are collected, and the primary OrganisationId is skipped. With 3, 5 and 7
                // selected and primary 5, the result is "3,7" and two tags. TextUtils.equals
                // tolerates null ids.
                for (Organisations org : org_adapter.mOriginalArray) {
                    if (org.isSelected() && !TextUtils.equals(org.getOrganisation_id(), OrganisationId)) {
                        ar_list.add(org.getOrganisation_name());
                        secOrgIds.append(separator);
                        secOrgIds.append(org.getOrganisation_id());
                        separator = ",";
                    }
                }
                mTagContainerLayout.setTags(ar_list);
                dialog.dismiss();
            }
        });

        // The add button of the shared layout is hidden, so this dialog only selects
        // organisations.
        fab.setVisibility(View.GONE);
        FontEditText edSearch = (FontEditText) dialog.findViewById(R.id.ed_search);

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The adapter is re-filtered on every edit. The Done handler later reads the
                // whole list.
                org_adapter.FilterList(editable.toString());
            }
        });

        dialog.show();
    }

    /**
     * Posts a form with one empty name and value to the organisation list endpoint. onSuccess
     * passes the reply to ParseOrganisations.
     */
    private void FetchOrganisations(boolean showdialog) {
        try {
            String url = "https://app.example/api/v0.1/organisation_List";
            FormBody formBody = new FormBody.Builder()
                    .add("", "")

                    .build();
            HttpHelper.CallApi(mActivity, url, formBody, this, showdialog);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());

        }
    }

    /**
     * Reads status and message from the verify reply. "true" marks the email valid; anything else
     * stores the message and shows it as an error on the email field. A missing key or bad JSON is
     * caught and leaves the previous state.
     */
    private void ParseEmailVerify(String response) {
        try {

            Log.d("Response........", response);
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("message");
            String status = jsonObject.getString("status");
            if (status.equals("true")) {
                isEmailvalid = true;
            } else {
                isEmailvalid = false;
                emailErrorMessage = message;
                edEmail.setError(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds mOrgList from the JSON array under response. It then marks as selected each list
     * entry whose id equals one of the user's secondary organisation ids. The match is a nested
     * loop with one pass over the list per secondary organisation, so 3 secondaries and 50
     * organisations make 150 comparisons.
     */
    private void ParseOrganisations(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Gson gson = new Gson();
            Organisations[] data = gson.fromJson(jsonObject.getString("response"), Organisations[].class);
            // Arrays.asList is copied into an ArrayList so the list can be resized.
            mOrgList = new ArrayList<Organisations>(Arrays.asList(data));
            if (mOrgList != null)
                if (user.getSeconday_organisations() != null && user.getSeconday_organisations().size() > 0) {
                    for (Organisations org : user.getSeconday_organisations()) {
                        for (int i = 0; i < mOrgList.size(); i++) {
                            if (org.getOrganisation_id().equals(mOrgList.get(i).getOrganisation_id())) {
                                mOrgList.get(i).setSelected(true);
                            }
                        }
                    }
                }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues the chain begun in SelectImage. For code 4 (camera), a grant opens the picker, and
     * a denial with no rationale sets isNeverAskAgainCamera. For code 5 (storage), a grant moves
     * on to the camera check, and a denial with no rationale sets isNeverAskAgainGallery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(mActivity, ImagePickerActivity.class), PHOTO_PICKER_ID);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // shouldShowRequestPermissionRationale returns false after a denial in which the
                // user chose not to be asked again. The flag then makes the next tap show the
                // settings dialog instead of sending a request.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0]) || !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                    isNeverAskAgainCamera = true;

                }
            }

        } else if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A storage grant is not enough on its own: camera is checked next, and a denied
                // camera follows the same never-ask-again rule as in SelectImage.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (isNeverAskAgainCamera) {
                        String message = "You selected 'Never ask again' but Camera permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions";
                        String title = "Camera Permission Required";
                        ShowPermissionWarningDialog("Go to settings", message, title);
                    } else
                        mFrag.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);

                } else
                    startActivityForResult(new Intent(mActivity, ImagePickerActivity.class), PHOTO_PICKER_ID);

            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0]) || !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                    isNeverAskAgainGallery = true;
                }

            }
        }
    }
}
