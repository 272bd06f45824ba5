/*
 * Collects a new attendee's details and profile photo for one event and posts them to the backend
 * as a form. The event passed in the arguments supplies the organisation name shown on screen and
 * its id. On view creation the organisation list is requested, and the email is checked with the
 * server whenever its field loses focus. The submit button runs local checks before posting. All
 * three requests share one callback, onSuccess, which routes each reply by its request URL to the
 * matching parser. Photo selection asks for storage and then camera permission, opens the image
 * picker, rotates the image by its EXIF data and Base64-encodes it in the background into
 * base64Img, which submission requires to be non-empty.
 */
package brarivan.attendo.View.Fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.gun0912.tedpicker.ImagePickerActivity;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.OrganisationsAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Organisations;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and HTTP callback, so every view click and every API reply comes
 * back to this instance.
 */
public class NewUserAttendanceFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {

    private FontButton btnAttendance;
    private FontTextView tvOrganisation;
    private ImageView imgSelectPhoto;
    private ImageView imgUser;
    private FontEditText edUserName, edFirstName, edLastName, edEmail, edJobTitle, edAddress, edPhone;

    private static final int CAPTURE_MEDIA = 368;
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    ArrayList<Organisations> mOrgList;
    NewUserAttendanceFragment mFrag;

    Events event;
    /**
     * OrganisationId starts empty and is overwritten from the event in onViewCreated; base64Img
     * stays empty until the background encoding finishes, and markAttendace treats empty as no
     * photo selected.
     */
    String OrganisationId = "", base64Img = "";
    /**
     * A flag becomes true when the user denies that permission and the system says no rationale
     * should be shown; after that launchCamera shows the settings dialog instead of asking again.
     */
    boolean isNeverAskAgainGallery = false, isNeverAskAgainCamera = false;
    /**
     * Request code used by every picker launch; onActivityResult only processes results that carry
     * it.
     */
    int PHOTO_PICKER_ID = 10;
    /**
     * Becomes true only when the server's verify reply has status "true"; a local check failure on
     * focus loss or a negative reply sets it back to false, and submit is blocked while it is
     * false.
     */
    boolean isEmailvalid = false;
    Bitmap UserImage;
    /**
     * Holds the server's message from the last failed verification and is used as the submit alert
     * text, so it is empty if no negative reply has arrived.
     */
    private String emailErrorMessage = "";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_user_attendance_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init must run first because the next lines write to tvOrganisation, which Init looks up.
        Init(view);
        // The host must put a Serializable Events object under "EVENT"; without it event is null
        // and the following call throws.
        event = (Events) getArguments().getSerializable("EVENT");
        tvOrganisation.setText(event.getEvent_organisation_name());
        OrganisationId = event.getEvent_organisation_id();
        //-----------------Call Organisations API-------------------//
        try {
            // The organisation list request sends a form whose only entry is an empty name with an
            // empty value.
            FormBody formBody = new FormBody.Builder()
                    .add("", "")
                    .build();
            // The reply reaches onSuccess and fills mOrgList, which ShowOrganisations reads, so
            // the dialog only has data after this request has succeeded.
            HttpHelper.CallApi(mActivity, "https://backend.service.example/api/v0.1/organisation_List", formBody, this, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }
    }

    //----------------Initialize UI Components-------------------//
    private View Init(View v) {
        // mActivity and mContext hold the same host activity, and the cast requires the
        // application object to be a Globals.
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        mFrag = this;
        imgSelectPhoto = (ImageView) v.findViewById(R.id.img_select_photo);
        imgUser = (CircularImageView) v.findViewById(R.id.img_user);
        edUserName = (FontEditText) v.findViewById(R.id.ed_user_name);
        edFirstName = (FontEditText) v.findViewById(R.id.ed_first_name);
        edLastName = (FontEditText) v.findViewById(R.id.ed_last_name);
        edEmail = (FontEditText) v.findViewById(R.id.ed_email);
        tvOrganisation = (FontTextView) v.findViewById(R.id.tv_organisation);
        edJobTitle = (FontEditText) v.findViewById(R.id.ed_job_title);
        edAddress = (FontEditText) v.findViewById(R.id.ed_address);
        edPhone = (FontEditText) v.findViewById(R.id.ed_phone);
        btnAttendance = (FontButton) v.findViewById(R.id.btn_attendance);
        imgSelectPhoto.setOnClickListener(this);
        btnAttendance.setOnClickListener(this);

        // Empty and malformed addresses are flagged locally and clear isEmailvalid; only a
        // well-formed address is sent to the server, whose reply then sets the flag.
        edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (edEmail.getText().toString().trim().isEmpty()) {
                        edEmail.setError("Please enter Email");
                        isEmailvalid = false;
                    } else if (!Utility.EmailValidator(edEmail.getText().toString().trim())) {
                        edEmail.setError("Please enter a valid Email address");
                        isEmailvalid = false;
                    } else {
                        CallApiVerifyEmail(edEmail.getText().toString().trim());
                    }
                }
            }
        });
        return v;
    }

    //-------------------------CALL API VERIFY EMAIL--------------------------//
    private void CallApiVerifyEmail(String email) {
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("email", email)
                    .build();
            // The reply is routed to ParseEmailVerify through onSuccess.
            HttpHelper.CallApi(mActivity, "https://backend.service.example/api/v0.1/verify_email", formBody, this, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_attendance:
                markAttendace();
                break;
            case R.id.img_select_photo:
                // From API 23 on, launchCamera first requests storage and camera permission at
                // runtime; on older versions the picker opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    launchCamera();
                } else {
                    Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                    startActivityForResult(intent, PHOTO_PICKER_ID);
                }
                break;
        }
    }

    //----------------------------SHOW ORGANISATIONS LIST DIALOG------------------------------//
    public void ShowOrganisations() {

        // Builds a full-width, untitled white dialog that lists the loaded organisations with a
        // live search box, with the add button hidden.
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mDialog.setContentView(R.layout.organisations_fragment);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        // Current window attributes are copied before the width is overridden, so the other window
        // settings are kept.
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        FloatingActionButton fab_add = mDialog.findViewById(R.id.fab_add);
        fab_add.setVisibility(View.GONE);
        RecyclerView rv_organisations = mDialog.findViewById(R.id.rv_organisations);

        rv_organisations.setHasFixedSize(true);
        rv_organisations.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives this fragment and the list loaded by the organisation request.
        OrganisationsAdapter org_adapter = new OrganisationsAdapter(mActivity, this, mOrgList, "");
        rv_organisations.setAdapter(org_adapter);
        FontEditText edSearch = mDialog.findViewById(R.id.ed_search);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit passes the whole current search text to the adapter's filter, so
                // clearing the field passes an empty string.
                String inputSearch = s.toString();
                org_adapter.FilterList(inputSearch);
            }
        });

        mDialog.show();
    }

    //---------------------Parse EMAIL VERIFICATION Response------------------//
    private void ParseEmailVerify(String response) {
        try {
            Log.d("Response........", response);
            JSONObject jobj = new JSONObject(response);
            // "message" is read before "status", so a reply without a message throws, is caught
            // below and leaves isEmailvalid unchanged.
            String message = jobj.getString("message");
            // Status is read as text and must equal "true" to accept the address.
            if (jobj.getString("status").equals("true")) {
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

    //---------------------Parse Organisations api Response------------------//
    private void ParseOrganisations(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            Gson gson = new Gson();
            // The "response" field holds a JSON array that Gson maps to Organisations, so
            // [{...},{...}] gives a two-element list; on any parse error mOrgList keeps its
            // previous value, which is null before the first success.
            Organisations[] organisationsObj = gson.fromJson(jobj.getString("response"), Organisations[].class);
            mOrgList = new ArrayList<>(Arrays.asList(organisationsObj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------------Open Camera--------------------------//
    private void launchCamera() {
        // Storage is checked before camera. For each missing permission the code either shows the
        // system request (code 5 for storage, 4 for camera) or, once that permission's
        // never-ask-again flag is set, the settings dialog. The picker opens only when both are
        // granted, and the answers to requests come back in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (isNeverAskAgainGallery) {
                ShowPermissionWarningDialog("Go to settings", "You selected 'Never ask again' but Storage permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions", "Storage Permission Required");
            } else {
                mFrag.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            }
        } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (isNeverAskAgainCamera) {
                ShowPermissionWarningDialog("Go to settings", "You selected 'Never ask again' but Camera permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions", "Camera Permission Required");
            } else {
                mFrag.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
            }
        } else {
            Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
            startActivityForResult(intent, PHOTO_PICKER_ID);
        }
    }

    //-------------------------Show Permission Warning Dialog--------------------------//
    private void ShowPermissionWarningDialog(final String heading, String description, String title) {
        // The heading argument labels the action button and also decides what it does, the title
        // fills the heading view and the description fills the body; the dialog cannot be
        // cancelled, so the user must tap one of the two buttons.
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.custom_permission_dialog);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mDialog.setCancelable(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tv_heading = mDialog.findViewById(R.id.tv_heading);
        TextView tv_desc = mDialog.findViewById(R.id.tv_desc);
        TextView tv_retry = mDialog.findViewById(R.id.tv_retry);
        TextView tv_cancel = mDialog.findViewById(R.id.tv_cancel);

        tv_heading.setText(title);
        tv_desc.setText(description);
        tv_retry.setText(heading);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A "retry" label, matched without regard to case, only dismisses the dialog; any
                // other label opens this app's details screen in system settings, where
                // permissions can be granted by hand.
                if (heading.equalsIgnoreCase("retry")) {

                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                }
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    //-------------------Validators and API Calling on Submit-----------------//
    private void markAttendace() {
        // Every field is trimmed, so input made only of spaces counts as empty.
        String UserName = edUserName.getText().toString().trim();
        String FirstName = edFirstName.getText().toString().trim();
        String LastName = edLastName.getText().toString().trim();
        String Email = edEmail.getText().toString().trim();
        String JobTitle = edJobTitle.getText().toString().trim();
        String Address = edAddress.getText().toString().trim();
        String Phone = edPhone.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure, so each tap shows at most one
        // alert; last name, job title, address and phone may be empty.
        if (UserName.isEmpty()) {
            Utility.ShowAlert(mActivity, "User Name", "Please enter User Name");
        } else if (FirstName.isEmpty()) {
            Utility.ShowAlert(mActivity, "First Name", "Please enter First Name");
        } else if (Email.isEmpty()) {
            Utility.ShowAlert(mActivity, "Email", "Please enter Email");
        } else if (!Utility.EmailValidator(Email)) {
            Utility.ShowAlert(mActivity, "Invalid Email", "Please enter a valid Email address");
        } else if (!isEmailvalid) {
            Utility.ShowAlert(mActivity, "Email Error", emailErrorMessage);
        } else if (base64Img.equals("")) {
            Utility.ShowAlert(mActivity, "Profile Photo", "Please select user profile photo");
        } else {
            try {
                // Sends the event id, the logged-in user's id from the global state, the
                // organisation id taken from the event and the photo as Base64 text, along with
                // the typed fields.
                FormBody formBody = new FormBody.Builder()
                        .add("tag", "new")
                        .add("event_id", event.getEvent_id())
                        .add("user_id", mGlobal.mActiveUser.getUser_id())
                        .add("first_name", FirstName)
                        .add("last_name", LastName)
                        .add("user_name", UserName)
                        .add("email", Email)
                        .add("address", Address)
                        .add("phone", Phone)
                        .add("profession", JobTitle)
                        .add("organisation_id", OrganisationId)
                        .add("device_type", "Android")
                        .add("device_token", "")
                        .add("timezone", Globals.timezone)
                        .add("picture", base64Img)
                        .build();
                // The reply is handled by parseResponse through onSuccess.
                HttpHelper.CallApi(mActivity, "https://backend.service.example/api/v0.1/mark_attendance", formBody, this, true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Exception...........", e.getMessage());
            }

        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure is only written to the stack trace.
        e.printStackTrace();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) {
        // Dispatches on the full request URL, so each case must match the exact URL passed to
        // CallApi; replies from any other URL are ignored.
        switch (call.request().url().toString()) {
            case "https://backend.service.example/api/v0.1/organisation_List":
                ParseOrganisations(response);
                break;
            case "https://backend.service.example/api/v0.1/mark_attendance":
                try {
                    parseResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "https://backend.service.example/api/v0.1/verify_email":
                ParseEmailVerify(response);
                break;
        }
    }

    //------------------------Parse api Response of MARK ATTENDANCE----------------------//
    private void parseResponse(String response) throws Exception {
        // When "status" is "true" this fragment is popped off the back stack, and in every case
        // the server's message is shown as a toast. Both steps go through runOnUiThread so they
        // run on the main thread whichever thread delivers the reply.
        Log.d("response>>>>>>", response);
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getString("status").equals("true")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            });
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The message is read inside the runnable; if it is missing, the JSONException
                    // is caught and no toast appears.
                    Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are passed to super only.
        if (requestCode == PHOTO_PICKER_ID && resultCode == RESULT_OK) {
            ArrayList<Uri> image_uris = data.getParcelableArrayListExtra("image_uris");
            try {
                // Only the first returned URI is used, and its string form is treated as a file
                // path; decoding and EXIF reading happen only when a file exists at that path.
                String path = image_uris.get(0).toString();
                int rotate = 0;
                File imageFile = new File(path);
                if (imageFile.exists()) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // The decoder rounds inSampleSize down to a power of two, so 3 acts as 2 and a
                    // 3000x2400 photo decodes at 1500x1200, a quarter of the pixels.
                    bmOptions.inSampleSize = 3;
                    UserImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
                    ExifInterface exif = null;
                    try {
                        exif = new ExifInterface(imageFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // EXIF orientation becomes clockwise degrees: ROTATE_90 gives 90, ROTATE_180
                    // gives 180, ROTATE_270 gives 270; normal, missing or other values leave 0.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                // Rotating by the EXIF angle makes the preview and the upload upright; with rotate
                // 0 the matrix is the identity and the image is unchanged.
                UserImage = Bitmap.createBitmap(UserImage, 0, 0, UserImage.getWidth(), UserImage.getHeight(),
                        matrix, true);
                // Clears the placeholder background so only the chosen photo shows.
                imgUser.setBackgroundResource(0);
                imgUser.setImageBitmap(UserImage);
                // Encoding runs off the main thread and base64Img is written only in
                // onPostExecute, so a submit tapped before then still sees the old value, which is
                // empty on the first pick.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        return Utility.EncodeTobase64(UserImage);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        base64Img = s;
                    }
                }.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4 is the camera request and code 5 the storage request, matching launchCamera.
        switch (requestCode) {
            case 4:
                // The length checks cover an empty result array, as when the request is
                // interrupted; a camera grant opens the picker because storage was already granted
                // before camera was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(mActivity, ImagePickerActivity.class);
                    startActivityForResult(intent, PHOTO_PICKER_ID);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial when no rationale is to be shown is taken as "never ask again", and
                    // the flag set here makes the next tap open the settings dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                        } else {
                            isNeverAskAgainCamera = true;
                        }
                    }
                }
                break;
            case 5:
                // A storage grant continues the same chain as launchCamera: camera is checked
                // next, then requested or sent to settings, and the picker opens once both
                // permissions are held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    /*Action for Storage Permission*/
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (isNeverAskAgainCamera) {
                            ShowPermissionWarningDialog("Go to settings", "You selected 'Never ask again' but Camera permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions", "Camera Permission Required");
                        } else {
                            mFrag.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                        }
                    } else {
                        Intent intent = new Intent(mActivity, ImagePickerActivity.class);
                        startActivityForResult(intent, PHOTO_PICKER_ID);
                    }

                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                        } else {
                            isNeverAskAgainGallery = true;
                        }
                    }
                }
                break;
        }
    }

}
