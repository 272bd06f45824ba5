/*
 * Collects a registration form, fetches the organisation list once on create and again on demand,
 * and posts the form to the sign-up endpoint. Both requests go through HttpHelper.CallApi with
 * this activity as callback, and onSuccess tells them apart only by comparing the request URL with
 * the two constants. The primary and secondary pickers share one organisation list. SecondaryIds
 * and ShowSecondaryTags read the selection flags held on its Organisations objects and always skip
 * the current primary id. SignUp sends nothing until a user type and a primary organisation have
 * been chosen.
 */
package brarivan.attendo.View.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.yalantis.taurus.PullToRefreshView;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.OrganisationsAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Organisations;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration, opened from the login screen's "no account". A guest or an organiser gives a name,
 * email, password and phone, picks a primary organisation and, as a guest, secondary ones. A guest
 * can log in at once; an organiser's registration waits for approval, so the login screen opens
 * with the "Organiser Registration" notice.
 */
public class ActivitySignUp extends Activity implements View.OnClickListener, HttpHelper.HttpCallback, OrganisationsAdapter.OnItemClick {
    /**
     * onSuccess routes a response by comparing the call's URL with these two strings, so each must
     * be exactly the URL that is requested.
     */
    private static final String URL_ORGANISATIONS = "https://service.example/api/v0.1/organisation_List";
    private static final String URL_SIGN_UP = "https://service.example/api/v0.1/sign_up";
    /**
     * Id of the chosen primary organisation ("" until one is picked). OrganisationsAdapter reads it
     * in its "secondary" mode to badge the primary row and refuse it as a secondary one.
     */
    public String OrganisationId = "";
    /**
     * Both of these point to this activity and are set in Init, before any request or dialog uses
     * them.
     */
    Activity mActivity;
    Context mContext;
    /**
     * Starts empty, so the pickers read size 0 as "not loaded". A successful fetch replaces the
     * whole list with new objects, so any selection flags on the old objects are dropped.
     */
    ArrayList<Organisations> mOrgList = new ArrayList<>();
    /**
     * A new adapter is made each time a picker opens, and the search box filters through whichever
     * one was made last.
     */
    OrganisationsAdapter org_adapter;
    /**
     * Holds the picker shown most recently. onItemClicked and Done dismiss it, so a primary pick
     * arrives only while this dialog is open.
     */
    Dialog orgDialog;
    /**
     * Stays empty until a radio button is checked, and SignUp refuses to send while it is empty.
     * It decides whether secondary ids are sent and which login hand-off runs after success.
     */
    String mUserType = "";
    private FontEditText edFirstName, edLastName, edEmail, edPassword, edPhone;
    private RadioGroup rgUserType;
    private FontTextView tvOrganisation, tvSecOrg;
    private View viewSecOrg;
    private TagContainerLayout mTagContainerLayout;
    private FontButton btnSignUp;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Init();
        // Fetched without a loader so the form is usable at once. If this fetch fails or has not
        // answered yet, tapping either picker starts a new fetch with a loader.
        FetchOrganisations(false);
    }

    private void Init() {
        mContext = this;
        mActivity = this;
        imgBack = findViewById(R.id.img_back);
        edFirstName = findViewById(R.id.ed_first_name);
        edLastName = findViewById(R.id.ed_last_name);
        edEmail = findViewById(R.id.ed_email);
        edPassword = findViewById(R.id.ed_password);
        edPhone = findViewById(R.id.ed_phone);
        rgUserType = findViewById(R.id.rg_user_type);
        tvOrganisation = findViewById(R.id.tv_organisation);
        viewSecOrg = findViewById(R.id.view_secondary);
        tvSecOrg = findViewById(R.id.tv_sec_organisations);
        mTagContainerLayout = findViewById(R.id.tag_layout);
        btnSignUp = findViewById(R.id.btn_sign_up);
        imgBack.setOnClickListener(this);
        tvOrganisation.setOnClickListener(this);
        tvSecOrg.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        // Only guests have secondary organisations, so their picker shows for guests only.
        rgUserType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the organiser button counts as guest.
                mUserType = checkedId == R.id.rb_organiser ? "organiser" : "guest";
                viewSecOrg.setVisibility(mUserType.equals("guest") ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                // Called after finish, so this animation replaces the default closing transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.tv_organisation:
            case R.id.tv_sec_organisations:
                // The list is empty when the first fetch failed, returned a status other than
                // "true", or has not answered yet. The alert shows and a new fetch starts, but no
                // picker opens, so the user must tap again once the list arrives.
                if (mOrgList.size() == 0) {
                    Utility.ShowAlert(mActivity, "Organisations", "Organisations are not available. Please try again later. Thanks");
                    FetchOrganisations(true);
                } else {
                    // Both labels share this branch, and the view that was clicked picks the mode.
                    ShowOrganisations(view.getId() == R.id.tv_organisation ? "primary" : "secondary");
                }
                break;
            case R.id.btn_sign_up:
                SignUp();
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. For example, an empty last
     * name together with a bad email shows just the last-name alert. The phone is never checked
     * and may be sent empty.
     */
    private void SignUp() {
        String email = edEmail.getText().toString().trim();
        if (edFirstName.getText().toString().trim().isEmpty()) {
            Utility.ShowAlert(mActivity, "First Name", "Please enter your first name");
        } else if (edLastName.getText().toString().trim().isEmpty()) {
            Utility.ShowAlert(mActivity, "Last Name", "Please enter your last name");
        } else if (email.isEmpty()) {
            Utility.ShowAlert(mActivity, "Email", "Please enter your email");
        } else if (!Utility.EmailValidator(email)) {
            Utility.ShowAlert(mActivity, "Email", "Please enter a valid email");
        } else if (edPassword.getText().toString().trim().isEmpty()) {
            Utility.ShowAlert(mActivity, "Password", "Please enter password");
        } else if (mUserType.isEmpty()) {
            Utility.ShowAlert(mActivity, "Account Type", "Please choose whether you register as a Guest or an Organiser");
        } else if (OrganisationId.isEmpty()) {
            Utility.ShowAlert(mActivity, "Organisation", "Please choose your organisation");
        } else {
            // Every text field is trimmed before sending, the password included.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("first_name", edFirstName.getText().toString().trim())
                    .add("last_name", edLastName.getText().toString().trim())
                    .add("email", email)
                    .add("password", edPassword.getText().toString().trim())
                    .add("phone", edPhone.getText().toString().trim())
                    .add("user_type", mUserType)
                    .add("organisation_id", OrganisationId);
            // Only guests send secondary ids. The value is an empty string when none are selected
            // or the only one selected is the primary.
            if (mUserType.equals("guest")) {
                builder.add("seconday_organisations", SecondaryIds());
            }
            try {
                // The final true is the same flag FetchOrganisations passes as showLoader, so a
                // loading dialog shows here. The result arrives in onSuccess or onFailure.
                HttpHelper.CallApi(mActivity, URL_SIGN_UP, builder.build(), this, true);
            } catch (Exception e) {
                e.printStackTrace();
                // If CallApi throws, the global loading dialog is dismissed here if it exists, so
                // the screen is not left blocked.
                if (Globals.mLoadingDia != null) Globals.mLoadingDia.dismiss();
            }
        }
    }

    /** Ids of the selected secondary organisations, the primary one left out, as "3,7". */
    private String SecondaryIds() {
        StringBuilder ids = new StringBuilder();
        for (Organisations org : mOrgList) {
            // Leaving out the primary id drops an organisation that was ticked as secondary and
            // later picked as primary. For example, selected 3, 5 and 7 with primary 5 gives
            // "3,7".
            if (org.isSelected() && !org.getOrganisation_id().equals(OrganisationId)) {
                if (ids.length() > 0) ids.append(",");
                ids.append(org.getOrganisation_id());
            }
        }
        // Returns an empty string when no organisation qualifies.
        return ids.toString();
    }

    /**
     * Uses the same filter as SecondaryIds, so the tags on screen match the ids that would be
     * sent. It runs on Done and after every primary pick.
     */
    private void ShowSecondaryTags() {
        List<String> names = new ArrayList<>();
        for (Organisations org : mOrgList) {
            if (org.isSelected() && !org.getOrganisation_id().equals(OrganisationId)) {
                names.add(org.getOrganisation_name());
            }
        }
        // The full list of names is passed on each call, rather than tags being added one by one.
        mTagContainerLayout.setTags(names);
    }

    /**
     * "primary": a tap picks the organisation and closes the list. "secondary": taps toggle
     * organisations (the adapter refuses the primary one) until Done.
     */
    private void ShowOrganisations(String type) {
        // A new dialog is made each time the picker opens, and orgDialog now refers to it so that
        // onItemClicked and Done can close it.
        orgDialog = new Dialog(mActivity);
        orgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        orgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        orgDialog.setContentView(R.layout.organisations_fragment);
        orgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window dialogWindow = orgDialog.getWindow();
        // Makes the window full screen: the current window attributes are copied and only width
        // and height are changed.
        dialogWindow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        FontTextView tvDone = orgDialog.findViewById(R.id.tv_done);
        tvDone.setVisibility(type.equals("secondary") ? View.VISIBLE : View.GONE);
        // The shared organisations layout also has an info icon, pull-to-refresh and an add
        // button. Here they are hidden or disabled, because this screen only picks.
        orgDialog.findViewById(R.id.img_info).setVisibility(View.GONE);
        PullToRefreshView mPullToRefreshView = orgDialog.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setEnabled(false);
        FloatingActionButton fab = orgDialog.findViewById(R.id.fab_add);
        fab.setVisibility(View.GONE);
        RecyclerView mRecyclerView = orgDialog.findViewById(R.id.rv_organisations);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets the activity, null, the shared list and the mode. Only primary mode
        // registers this activity as item listener, so onItemClicked fires only for primary picks.
        org_adapter = new OrganisationsAdapter(mActivity, null, mOrgList, type);
        if (type.equals("primary")) org_adapter.setOnClickListener(this);
        mRecyclerView.setAdapter(org_adapter);

        // Done is visible only in secondary mode. It rebuilds the tags before closing, so the tags
        // show the picks made in the dialog.
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowSecondaryTags();
                orgDialog.dismiss();
            }
        });

        FontEditText edSearch = orgDialog.findViewById(R.id.ed_search);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Refilters on every edit, including when the search text is cleared.
                org_adapter.FilterList(editable.toString());
            }
        });

        orgDialog.show();
    }

    /** A primary organisation picked from the list. */
    @Override
    public void onItemClicked(Organisations currObj) {
        // A new primary replaces any earlier one. If it was already a selected secondary, the tag
        // rebuild below leaves it out.
        OrganisationId = currObj.getOrganisation_id();
        tvOrganisation.setText(currObj.getOrganisation_name());
        // The primary organisation cannot also be a secondary one.
        ShowSecondaryTags();
        orgDialog.dismiss();
    }

    /**
     * With showLoader false the fetch runs without a loading dialog. An exception while building
     * or sending is only logged.
     */
    private void FetchOrganisations(boolean showLoader) {
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("", "")
                    .build();
            HttpHelper.CallApi(mActivity, URL_ORGANISATIONS, formBody, this, showLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure on either request only shows a toast. The list and the form keep what
        // they had.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "Request Timeout", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) throws JSONException {
        // Runs off the UI thread, so every list or view change below is posted with runOnUiThread.
        // Each response must carry "message" and "status" strings, or getString throws
        // JSONException before any routing.
        Log.d("Response........", response);
        final JSONObject res = new JSONObject(response);
        final String message = res.getString("message");
        // Status is compared as text, so only the exact string "true" counts as success.
        final boolean ok = res.getString("status").equals("true");
        if (call.request().url().toString().equals(URL_ORGANISATIONS)) {
            if (ok) {
                // Parsed on the background thread. Only the list swap is posted to the UI thread,
                // so the pickers never see a half-built list.
                final Organisations[] data = new Gson().fromJson(res.getString("response"), Organisations[].class);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the status is false the old list stays in place, so an empty list
                        // keeps triggering a new fetch from the pickers.
                        mOrgList = new ArrayList<>(Arrays.asList(data));
                    }
                });
            }
        } else if (call.request().url().toString().equals(URL_SIGN_UP)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The form stays filled after a failed sign-up, so the user can correct it and
                    // try again.
                    if (!ok) {
                        Utility.ShowAlert(mActivity, "Sign Up Failed", message);
                        return;
                    }
                    // The login screen below is replaced, so Back does not show it twice.
                    Intent intent = new Intent(mActivity, ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (mUserType.equals("organiser")) {
                        // An organiser waits for approval: the login screen tells so.
                        intent.putExtra("show_msg", true);
                    } else {
                        // Guests see the server's message. Organisers see the notice on the login
                        // screen instead.
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                    Utility.OpenActivity(intent, mActivity);
                    finish();
                }
            });
        }
    }
}
