/*
 * Shows a form for creating or editing a notification, lets the user pick a category, recipients
 * and a picture, and posts the result to the server. onCreateView binds the views through Init.
 * onActivityCreated then reads an optional Notifications argument to choose between create and
 * edit mode, starts the category and recipient requests, wires the click listeners and fills the
 * form. Every HTTP reply arrives in onSuccess or onFailure and is routed by comparing the request
 * URL, which fills the lists that the pickers opened from onClick need. The pickers write shared
 * state (typeId, recepientsIDs, the tag row), and sendNotification reads that state when it builds
 * the form body.
 */
package brarivan.attendo.View.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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

import co.lujun.androidtagview.TagContainerLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sandrios.sandriosCamera.internal.SandriosCamera;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.NotificationRecepientsAdapter;
import brarivan.attendo.Controller.Adapters.NotificationTypeAdapter;
import brarivan.attendo.Controller.Adapters.SelectNotificationRecipientsDialogAdopter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.NotificationRecepients;
import brarivan.attendo.Model.Notification_types;
import brarivan.attendo.Model.Notifications;
import brarivan.attendo.Model.ObjectDialogRecipient;
import brarivan.attendo.Model.Recipent;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click listener for every control and the HttpHelper callback for every
 * request. onClick therefore dispatches on view id, and onSuccess dispatches on the exact request
 * URL string.
 */
public class CreateNotificationFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {
    /**
     * Request code for the image picker and for launchCamera, so both routes deliver their result
     * to the same branch of onActivityResult.
     */
    private static final int CAPTURE_MEDIA = 368;
    FragmentActivity mActivity;
    Context mContext;
    private ImageView imgBack, imgSelectImg, imgUser;
    private FontEditText edTitle, edDescription, edSubject;
    private FontTextView tvCategory;
    private FontButton btnSend;
    int PHOTO_PICKER_ID = 10;
    String imgBase64;
    Bitmap UserImage;
    /**
     * Sent as notification_type_id. It stays empty until a row is tapped in the ShowTypes dialog,
     * so a notification sent without choosing a category carries an empty type id.
     */
    String typeId = "";
    ArrayList<Notification_types> typeList;
    Globals mGlobal;
    ArrayList<NotificationRecepients> recepients;
    /**
     * Static, so ActivityMain.SetImageInfo can reach it. It is reassigned by each Init call, so it
     * points at the most recently created view's info icon.
     */
    public static ImageView imgInfo;
    /**
     * Set in onRequestPermissionsResult once a denial comes back with no rationale to show. From
     * then on SelectImage opens the settings dialog instead of requesting the permission again.
     */
    boolean isNeverAskAgainGallery = false;
    boolean isNeverAskAgainCamera = false;
    /**
     * Comma-separated guest ids sent as guest_id. It stays null until the recipients response is
     * parsed or a picker's Done/close handler runs, and sendNotification refuses to send while it
     * is null.
     */
    StringBuilder recepientsIDs;
    FontTextView tvRecepients;
    private View viewRecepients;
    TagContainerLayout mTagContainerLayout;
    /**
     * Recipients ticked in mDialog, plus those pre-checked from the notification's existing users.
     * The mDialog close handler rebuilds recepientsIDs and the tags from this list.
     */
    ArrayList<ObjectDialogRecipient> mSelectedRecipients = new ArrayList<>();
    /**
     * Every recipient from the recipients response, each wrapped for the mDialog picker. onClick
     * treats an empty or null list as "not available".
     */
    ArrayList<ObjectDialogRecipient> mArrayRecipients = new ArrayList<>();
    ObjectDialogRecipient selectedRecipient = null;
    ArrayList<Recipent> recipentsArrList = new ArrayList<>();
    Notifications mNotification;
    CreateNotificationFragment mFragment;
    /**
     * True while the row with user id -1 is checked. While it is set, mDialog lets only the rows
     * with ids -1, -2 and -3 be checked. It is a field, so it keeps its value across openings of
     * the dialog.
     */
    boolean isAllGuestsSelected = false;
    /**
     * True only when a NOTIFICATION argument was read. It blocks the recipient pickers, and it
     * adds notification_id to the request so the server receives an edit instead of a new
     * notification.
     */
    boolean isEditScreen = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_notification_fragment, null);
        // Init must run here, before onActivityCreated, because onActivityCreated uses imgInfo and
        // the listeners it attaches to the bound views.
        return Init(v);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on Init having already assigned the static imgInfo from this fragment's layout.
        ActivityMain.SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_NOTIFICATION_CREATE));
        mNotification = new Notifications();

        // If the fragment has no arguments, getArguments() returns null and the call throws. The
        // catch then leaves isEditScreen false and mNotification as the empty instance created
        // above, which is create mode.
        try{
            mNotification = (Notifications) getArguments().getSerializable("NOTIFICATION");
            isEditScreen = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Both requests are asynchronous. Until their replies are parsed, typeList and
        // mArrayRecipients are empty or null, and the category and recipient taps show the "not
        // available" alert.
        getNotiTypes();
        CALLAPIRecipients();
        imgBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        tvCategory.setOnClickListener(this);
        imgSelectImg.setOnClickListener(this);
        tvRecepients.setOnClickListener(this);
        viewRecepients.setOnClickListener(this);

        // Runs after the argument is read, so in edit mode the form shows the stored title,
        // description, subject and picture.
        SetUI();
    }

    private void SetUI() {
        // Each field is set in its own try, so a failure on one field (for example a missing
        // picture) still lets the others be filled.
        try{
            ImageLoader.getInstance().displayImage("https://portal.example/images/"+mNotification.getNotification_picture(), imgUser);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            edTitle.setText(mNotification.getNotification_name());

        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            edDescription.setText(mNotification.getNotification_description());

        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            edSubject.setText(mNotification.getNotification_subject());

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private View Init(View v) {
        // Kept so that SelectImage can start the picker through this fragment, which routes the
        // result to this fragment's onActivityResult.
        mFragment = this;
        mActivity = getActivity();
        mContext = getActivity();
        // The application object is cast to Globals to reach mActiveUser, whose user and
        // organisation ids go into every request body.
        mGlobal = (Globals) mActivity.getApplicationContext();
        imgBack = (ImageView) v.findViewById(R.id.img_back);
        imgSelectImg = (ImageView) v.findViewById(R.id.img_select_img);
        imgUser = (ImageView) v.findViewById(R.id.img_user);
        edTitle = (FontEditText) v.findViewById(R.id.ed_title);
        tvCategory = (FontTextView) v.findViewById(R.id.tv_category);
        edDescription = (FontEditText) v.findViewById(R.id.ed_description);
        edSubject = (FontEditText) v.findViewById(R.id.ed_subject);
        btnSend = (FontButton) v.findViewById(R.id.btn_send);
        mTagContainerLayout = (TagContainerLayout) v.findViewById(R.id.tag_layout);
        viewRecepients = v.findViewById(R.id.view_recepients);
        
        tvRecepients = (FontTextView) v.findViewById(R.id.tv_recepients);
        imgInfo = (ImageView) v.findViewById(R.id.img_info);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The two recipient ids share the same logic. In edit mode recipients are fixed, so an
        // alert is shown instead of a picker.
        switch (v.getId()) {
            case R.id.img_back:
                mActivity.getSupportFragmentManager().popBackStack();
                break;

            case R.id.img_select_img:
                SelectImage();
                break;

            case R.id.btn_send:
                sendNotification();
                break;

            case R.id.view_recepients:
                if (isEditScreen){
                    Utility.ShowAlert(mActivity, "Recepients", "Recepients can not be edited.");
                    break;
                } else if (mArrayRecipients != null && mArrayRecipients.size() != 0) {
                    mDialog(mArrayRecipients, "Recipients");
                } else {
                    Utility.ShowAlert(mActivity, "Recepients", "Recepients are not available please try again later");
                }
                break;

            case R.id.tv_recepients:
                if (isEditScreen){
                    Utility.ShowAlert(mActivity, "Recepients", "Recepients can not be edited.");
                    break;
                } else if (mArrayRecipients != null && mArrayRecipients.size() != 0) {
                    mDialog(mArrayRecipients, "Recipients");
                } else {
                    Utility.ShowAlert(mActivity, "Recepients", "Recepients are not available please try again later");
                }
                break;

            case R.id.tv_category:
                // typeList is null until parseTypes succeeds, and it stays null if parsing fails.
                if (typeList != null && typeList.size() != 0) {
                    ShowTypes();
                } else {
                    Utility.ShowAlert(mActivity, "Notification Categories", "Notification Categories are not available please try again later");
                }

                break;
        }
    }

    private void SelectImage() {

        // Storage is checked first and camera second, so at most one permission is requested per
        // tap. The grant handler for storage (request code 5) continues on to the camera check.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (isNeverAskAgainGallery) {
                ShowPermissionWarningDialog("Go to settings", "You selected 'Never ask again' but Storage permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions", "Storage Permission Required");

            } else {
                // Request code 5 marks a storage request in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);

            }
        } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (isNeverAskAgainCamera) {
                ShowPermissionWarningDialog("Go to settings", "You selected 'Never ask again' but Camera permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions", "Camera Permission Required");
            } else {
                // Request code 4 marks a camera request in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
            }
        } else {
            // Reached only when both storage and camera are granted. The picker result comes back
            // with CAPTURE_MEDIA.
            Intent mIntent = new Intent(getActivity(), ImagePickerActivity.class);
            mFragment.startActivityForResult(mIntent, CAPTURE_MEDIA);
        }

    }

    /**
     * heading becomes the action button text and also decides what that button does. headingText
     * is the dialog title and desc is the body.
     */
    private void ShowPermissionWarningDialog(String heading, String desc, String headingText) {

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_permission_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Not cancelable, so the user must choose either the action or Cancel.
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tvHeading = (TextView) dialog.findViewById(R.id.tv_heading);
        TextView tvDesc = (TextView) dialog.findViewById(R.id.tv_desc);
        TextView tvRetry = (TextView) dialog.findViewById(R.id.tv_retry);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tvHeading.setText(headingText);
        tvDesc.setText(desc);
        tvRetry.setText(heading);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any label other than "retry" (ignoring case) opens this app's system settings
                // page. Every caller shown passes "Go to settings", so that path is taken each
                // time.
                if (!heading.equalsIgnoreCase("retry")) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package",
                            getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void getNotiTypes() {
        // Asks for the categories available to the current user. The reply is parsed by parseTypes
        // through onSuccess.
        FormBody formBody = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .build();
        try {
            // The final flag is false here, while the recipients request passes true.
            // FetchRecepients names that flag isShow.
            HttpHelper.CallApi(mActivity, "https://portal.example/api/v0.1/get_notification_types", formBody, this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates in order (title, recipients, description) and shows only the first failing alert.
     * The subject may be empty.
     */
    private void sendNotification() {
        String title = edTitle.getText().toString().trim();
        String subject = edSubject.getText().toString().trim();
        String descrption = edDescription.getText().toString().trim();
        if (title.isEmpty()) {
            Utility.ShowAlert(mActivity, "Notification Title", "Please enter notification title");
        } else if (recepientsIDs == null) {
            Utility.ShowAlert(mActivity, "Notification Recipient", "Please select a notification recipient.");
        } else if (descrption.isEmpty()) {
            Utility.ShowAlert(mActivity, "Description", "Please briefly describe your notification");
        }
        else {
            FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("user_id", mGlobal.mActiveUser.getUser_id());
                formBuilder.add("notification_name", title);
                formBuilder.add("notification_description", descrption);
                formBuilder.add("notification_subject", subject);
                formBuilder.add("notification_type_id", typeId);
                // With no picture picked, an empty notification_picture is still sent, so the
                // field is always present.
                if (imgBase64 != null) {
                    formBuilder.add("notification_picture", imgBase64);
                } else {
                    formBuilder.add("notification_picture", "");
                }
                // notification_id comes from the Serializable argument and is added only in edit
                // mode.
                if (isEditScreen){
                    formBuilder.add("notification_id", mNotification.getNotification_id());
                }

                formBuilder.add("guest_id", recepientsIDs!=null? recepientsIDs.toString(): "");

            FormBody formBody = formBuilder.build();
            try {
                HttpHelper.CallApi(mActivity, "https://portal.example/api/v0.1/create_notification", formBody, this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a searchable list of the loaded categories. A tap stores the chosen type id and name
     * and closes the dialog.
     */
    public void ShowTypes() {

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.event_types_fragment);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        FontTextView tvTitle = (FontTextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText("Notification Types");

        RecyclerView rvEventType = (RecyclerView) dialog.findViewById(R.id.rv_event_type);
        rvEventType.setHasFixedSize(true);
        rvEventType.setLayoutManager(new LinearLayoutManager(mContext));

        NotificationTypeAdapter typeAdapter = new NotificationTypeAdapter(mContext, mActivity, typeList);
        rvEventType.setAdapter(typeAdapter);

        typeAdapter.setOnItemClick(new NotificationTypeAdapter.OnItemClicked() {
            @Override
            public void onClick(int position) {

                // Both the filtered and the original arrays are cleared, so only one type stays
                // marked selected whatever search text is active.
                for (int i = 0; i < typeAdapter.mFilterArray.size(); i++) {
                    typeAdapter.mFilterArray.get(i).setSelected(false);
                }
                for (int i = 0; i < typeAdapter.mOriginalArray.size(); i++) {
                    typeAdapter.mOriginalArray.get(i).setSelected(false);
                }
                // The position is in the filtered list, so the first visible row hides the
                // recipients row and any other row shows it. With a search active, that first row
                // can be a different type than with no search.
                if (position == 0){
                    viewRecepients.setVisibility(View.GONE);
                }else{
                    viewRecepients.setVisibility(View.VISIBLE);
                }

                typeAdapter.mFilterArray.get(position).setSelected(true);
                typeAdapter.notifyDataSetChanged();
                // typeId is read later by sendNotification, and tvCategory shows the matching
                // name.
                typeId = typeAdapter.mFilterArray.get(position).getNotification_type_id();

                tvCategory.setText(typeAdapter.mFilterArray.get(position).getNotification_type_name());
                dialog.dismiss();
            }
        });
        FontEditText etSearch = (FontEditText) dialog.findViewById(R.id.ed_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after each edit, so the click positions above always refer to the
                // currently filtered list.
                typeAdapter.FilterList(s.toString());
            }
        });
        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful CAPTURE_MEDIA result is handled. Other codes go to the superclass
        // only.
        if (requestCode == CAPTURE_MEDIA && resultCode == Activity.RESULT_OK) {
            ArrayList<Uri> path = data.getParcelableArrayListExtra("image_uris");
            Uri uripath = null;
            String imagePath = null;
            try {
                // Only the first URI is used. Its string form is treated as a file path, so the
                // picture is loaded only when that path names an existing file.
                uripath = path.get(0);
                imagePath = uripath.toString();
                File file = new File(imagePath);
                if (file.exists()) {
                    UserImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                    imgUser.setImageBitmap(UserImage);
                    // The base64 text is kept for sendNotification. A later pick overwrites it.
                    imgBase64 = Utility.EncodeTobase64(UserImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void launchCamera() {
        // Uses the same request code as the picker, so a captured image would also be handled by
        // onActivityResult.
        new SandriosCamera(mActivity, this, CAPTURE_MEDIA)
                .setShowPicker(true)
                .setMediaAction(101)
                .enableImageCropping(true)
                .launchCamera();
    }

    /**
     * Picker over the organisation guest list loaded by FetchRecepients into recepients. Done
     * turns the ticked rows into recepientsIDs and tag names.
     */
    public void recepients() {

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.recepient_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        FontTextView tvDone = (FontTextView) dialog.findViewById(R.id.tv_done);

        RecyclerView rvRecep = (RecyclerView) dialog.findViewById(R.id.rv_recep);
        rvRecep.setHasFixedSize(true);
        rvRecep.setLayoutManager(new LinearLayoutManager(mContext));
        NotificationRecepientsAdapter recp_adapter = new NotificationRecepientsAdapter(mActivity, recepients);
        rvRecep.setAdapter(recp_adapter);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids and tags are rebuilt from scratch on each Done, so earlier choices are
                // replaced, not merged.
                recepientsIDs = new StringBuilder();
                String strSeperator = "";
                List<String> tags = new ArrayList<String>();

                // Iterates the filtered array, so ticked rows hidden by the current search text
                // are left out. For ticked ids 7 and 12 the result is "7,12".
                for (NotificationRecepients recepient : recp_adapter.mFilterArray) {
                    if (recepient.isSelect()) {
                        tags.add(recepient.getFirst_name() + " " + recepient.getLast_name());
                        recepientsIDs.append(strSeperator);
                        recepientsIDs.append(recepient.getUser_id());
                        strSeperator = ",";

                    }
                }
                mTagContainerLayout.setTags(tags);
                dialog.dismiss();
            }
        });


        FontEditText etSearch = (FontEditText) dialog.findViewById(R.id.ed_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recp_adapter.FilterList(s.toString());
            }
        });
        dialog.show();

    }

    /**
     * Posts the organisation id. The reply is parsed by parseRecepients, and isShow is handed to
     * HttpHelper unchanged.
     */
    private void FetchRecepients(boolean isShow) {

        try {
            FormBody formBody = new FormBody.Builder()
                    .add("org_id", mGlobal.mActiveUser.getOrganisation_id())
                    .build();
            HttpHelper.CallApi(mActivity, "https://portal.example/api/v0.1/get_organisation_guests_list", formBody, this, isShow);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Only a failed create request gives feedback. Failures of the list requests pass silently
        // and leave their lists empty or null.
        if (call.request().url().toString().equals("https://portal.example/api/v0.1/create_notification")){
            // The toast is posted to the main thread whatever thread delivers the callback.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "Request Timeout", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onSuccess(Call call, String response) {
        Log.d("response", response);
        // The create reply needs the UI thread for the toast and the fragment replacement, so its
        // whole handling is posted there.
        if (call.request().url().toString().equals("https://portal.example/api/v0.1/create_notification")){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // status is compared as a string, so only the text "true" counts as
                        // success.
                        if (status.equals("true")) {
                            Bundle bundle = new Bundle();
                            // Opens the notifications screen with POSITION 1 in its arguments.
                            bundle.putInt("POSITION", 1);
                            Utility.ReplaceFragment(new Notifications_MainFragment(), mActivity.getSupportFragmentManager(), bundle);
                        }
                        // The server message is shown for success and failure alike. A reply
                        // without status or message lands in the catch and shows nothing.
                        Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Parses the recipients list with Gson, then wraps each entry for the mDialog picker. In
        // edit mode it pre-checks the entries listed in mNotification's users.
        if (call.request().url().toString().equals("https://portal.example/api/v0.1/get_recipients_list")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("true")) {
                    recipentsArrList= new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    JsonElement obj = new JsonParser().parse(jsonArray.toString());
                    Gson gson = new Gson();
                    try {
                        for (JsonElement object : obj.getAsJsonArray()) {
                            Recipent recipient = gson.fromJson(object, Recipent.class);
                            recipentsArrList.add(recipient);
                        }

                        // Rebuilt on each reply, and recepientsIDs is reset before the loop. After
                        // a reply, recepientsIDs is non-null even if the loop below throws.
                        mArrayRecipients= new ArrayList<>();
                        List<String> tags = new ArrayList<String>();
                        recepientsIDs = new StringBuilder();
                        String strSeperator = "";
                        for (int i = 0; i < recipentsArrList.size(); i++) {
                            ObjectDialogRecipient object = new ObjectDialogRecipient();
                            object.setObject(recipentsArrList.get(i));
                            // The user id is turned into a string before the lookup in
                            // getNotification_users. A checked entry adds its name to the tags and
                            // its id to recepientsIDs, with "," written before every id after the
                            // first.
                            if (mNotification.getNotification_users().contains(""+recipentsArrList.get(i).getUser_id())) {
                                object.setChecked(true);
                                tags.add(recipentsArrList.get(i).getFirst_name()+" "+recipentsArrList.get(i).getLast_name());
                                recepientsIDs.append(strSeperator);
                                recepientsIDs.append(recipentsArrList.get(i).getUser_id());
                                strSeperator=",";

                                // mSelectedRecipients is not cleared here, so each parsed reply
                                // appends its checked entries to whatever the list already holds.
                                mSelectedRecipients.add(object);
                            }
                            mArrayRecipients.add(object);
                        }
                        // The list work runs on whatever thread delivers the callback. Only the
                        // tag update is posted to the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTagContainerLayout.setTags(tags);

                            }
                        });
                        Log.d("recipents arr", recipentsArrList.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else  if (call.request().url().toString().equals("https://portal.example/api/v0.1/get_notification_types")) {
            parseTypes(response);
        }else  if (call.request().url().toString().equals("https://portal.example/api/v0.1/get_organisation_guests_list")) {
            parseRecepients(response);

        }
    }

    /**
     * On any parse failure the exception is swallowed and typeList keeps its previous value, which
     * is null at first.
     */
    private void parseTypes(String response) {
        JSONObject jsnobject = null;
        try {
            jsnobject = new JSONObject(response);

            Notification_types[] types = new Gson().fromJson(jsnobject.getString("response"), Notification_types[].class);
            typeList = new ArrayList<Notification_types>(Arrays.asList(types));

        } catch (Exception e) {

        }
    }
    /**
     * Same pattern as parseTypes. On failure, recepients keeps its previous value.
     */
    private void parseRecepients(String response) {
        JSONObject jsnobject = null;
        try {
            jsnobject = new JSONObject(response);

            NotificationRecepients[] recep = new Gson().fromJson(jsnobject.getString("response"), NotificationRecepients[].class);
            recepients = new ArrayList<>(Arrays.asList(recep));

        } catch (Exception e) {

        }
    }

    /**
     * Code 4 is the camera request and code 5 is the storage request, both issued by SelectImage
     * or by this method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 4: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent mIntent = new Intent(mActivity, ImagePickerActivity.class);
                    startActivityForResult(mIntent, CAPTURE_MEDIA);
                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a false rationale result means the system will not show the
                    // prompt again. The matching never-ask-again flag is then set, so the next tap
                    // shows the settings dialog.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                            isNeverAskAgainCamera = true;
                        }
                    }
                }
                return;
            }

            case 5: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage has just been granted, so the camera check continues the same chain
                    // that SelectImage follows.
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (isNeverAskAgainCamera) {
                            ShowPermissionWarningDialog("Go to settings", "You selected 'Never ask again' but Camera permission is compulsory for AttendO+. You can still allow permission from settings. Go to settings and select permissions", "Camera Permission Required");
                        } else {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                        }} else {
                        Intent mIntent = new Intent(mActivity, ImagePickerActivity.class);
                        startActivityForResult(mIntent, CAPTURE_MEDIA);
                    }
                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                            isNeverAskAgainGallery = true;
                        }
                    }
                }
            }
            return;

        }
    }

    /**
     * Requests the recipients for the current user. The reply is handled in the
     * get_recipients_list branch of onSuccess.
     */
    private void CALLAPIRecipients() {
        try {
            // Any showing global loading dialog is closed first. A null dialog throws, and the
            // catch only logs it, so the request below is still sent.
            if (Globals.mLoadingDia != null && Globals.mLoadingDia.isShowing())
                Globals.mLoadingDia.dismiss();
            Globals.mLoadingDia.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
                FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("user_id", mGlobal.mActiveUser.getUser_id());

            FormBody formBody = formBuilder.build();
            HttpHelper.CallApi(mActivity, "https://portal.example/api/v0.1/get_recipients_list", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }
    }

    /**
     * Multi-select dialog over recipientsArr. Checked rows are tracked in mSelectedRecipients, and
     * isAllGuestsSelected is set or cleared when the row with user id -1 is checked or unchecked.
     */
    private void mDialog(ArrayList<ObjectDialogRecipient> recipientsArr, String head) {


        // custom dialog
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.select_options_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCancelable(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Unlike the other dialogs here, this one also fills the full height.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        final ImageView imgCancel = (ImageView) dialog.findViewById(R.id.img_cancel);
        final TextView tv_head = (TextView) dialog.findViewById(R.id.tv_head);
        final TextView myImageViewText = (TextView) dialog.findViewById(R.id.myImageViewText);

        myImageViewText.setText("Done");

        tv_head.setText(head);
        final ListView lv_select_options = (ListView) dialog.findViewById(R.id.lv_select_options);
        final SelectNotificationRecipientsDialogAdopter optionsAdopter = new SelectNotificationRecipientsDialogAdopter(mContext, recipientsArr);
        lv_select_options.setAdapter(optionsAdopter);
        final FontEditText edSearch = (FontEditText) dialog.findViewById(R.id.ed_search);
        edSearch.setText("");
        // The keyboard is hidden when the dialog opens, so the list is visible before any search
        // is typed.
        Utility.hideKeyBoard(mActivity);

        edSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    optionsAdopter.FilterList(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });


        // Closing the dialog rebuilds recepientsIDs and the tags from mSelectedRecipients, not
        // from the adapter rows.
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recepientsIDs = new StringBuilder();
                String strSeperator = "";
                List<String> tags = new ArrayList<String>();

                for (ObjectDialogRecipient mRecipient : mSelectedRecipients) {
                    Recipent recipient = (Recipent) mRecipient.getObject();
                    int userID = recipient.getUser_id();
                    if (mRecipient.isChecked()){
                        // While all-guests is on, only ids -1, -2 and -3 are kept. For example,
                        // with checked entries -1 and 15 the result is "-1" with one tag, and 15
                        // is dropped from the adapter's filtered rows.
                        if (isAllGuestsSelected){
                            if (userID == -2 || userID == -1 || userID == -3){
                                tags.add(recipient.getFirst_name()+" "+recipient.getLast_name());
                                recepientsIDs.append(strSeperator);
                                recepientsIDs.append(recipient.getUser_id());

                            }else{
                                // continue skips the separator update, so no stray comma is
                                // written for the dropped entry.
                                optionsAdopter.mFilterArray.remove(mRecipient);
                                continue;
                            }
                        }else{
                            tags.add(recipient.getFirst_name()+" "+recipient.getLast_name());
                            recepientsIDs.append(strSeperator);
                            recepientsIDs.append(recipient.getUser_id());

                        }
                    }else{
                        // Entries in mSelectedRecipients that are not checked are still written to
                        // the ids and tags.
                        tags.add(recipient.getFirst_name()+" "+recipient.getLast_name());
                        recepientsIDs.append(strSeperator);
                        recepientsIDs.append(recipient.getUser_id());

                    }
                    // "," is written before every id after the first appended one.
                    strSeperator=",";
                }
                mTagContainerLayout.setTags(tags);
                dialog.dismiss();
            }
        });

        lv_select_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes the filtered list, so the toggle acts on the row that is shown,
                // not on an index into recipientsArr.
                ObjectDialogRecipient recipient = optionsAdopter.mFilterArray.get(position);
                int userID = optionsAdopter.mFilterArray.get(position).getRecipient().getUser_id();
                try {
                    // While all-guests is on, tapping any other unchecked row changes nothing.
                    // notifyDataSetChanged still runs below.
                    if (!optionsAdopter.mFilterArray.get(position).isChecked()){
                        if (isAllGuestsSelected){
                            if (userID == -2 || userID == -1 || userID == -3){
                                mSelectedRecipients.add(optionsAdopter.mFilterArray.get(position));
                                optionsAdopter.mFilterArray.get(position).setChecked(true);
                                if (userID == -1){
                                    isAllGuestsSelected = true;
                                }
                            }
                        }else{
                            mSelectedRecipients.add(optionsAdopter.mFilterArray.get(position));
                            optionsAdopter.mFilterArray.get(position).setChecked(true);
                            if (userID == -1){
                                isAllGuestsSelected = true;
                            }
                        }
                    }else {
                        // Unchecking removes the entry from mSelectedRecipients. Unchecking row -1
                        // also turns all-guests off, so any row can be checked again.
                        mSelectedRecipients.remove(optionsAdopter.mFilterArray.get(position));
                        optionsAdopter.mFilterArray.get(position).setChecked(false);
                        if (userID == -1){
                            isAllGuestsSelected = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Refreshes the rows so the new checked state shows, whichever branch ran.
                optionsAdopter.notifyDataSetChanged();

            }
        });

        dialog.show();
    }


}
