/*
 * Shows one organisation member and lets the organiser mark them as attended at an event.
 * onCreateView runs Init to bind views and listeners. onActivityCreated reads the member and event
 * id and calls SetData. MarkAttendance posts a form through HttpHelper.CallApi with this fragment
 * as the callback. onFailure and onSuccess move to the UI thread to toast, and on a confirmed mark
 * they pop back to the list.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An organisation member who has not attended the event (args "USER", "EVENT_ID"): their details,
 * and Mark Attendance, which records them as attended (mark_attendance, tag "existing") and goes
 * back to the list.
 */
public class ExistingUserDetailFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {

    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;
    /**
     * The member being shown. Its user_id is sent as guest_id.
     */
    User user;
    /**
     * The event the attendance is recorded for.
     */
    String eventId;

    ImageView imgBack, imgInfo;
    CircularImageView imgUser;
    FontTextView tvName, tvUsername, tvEmail, tvPhone, tvProfession, tvOrganisation;
    FontButton btnMarkAttendance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.existing_user_detail_fragment, null);
        // Init wires the back and mark buttons, plus the info icon, before the view is returned.
        return Init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        user = (User) getArguments().getSerializable("USER");
        // Read as a Serializable and cast. A String is Serializable, so a caller may store it with
        // either putString or putSerializable.
        eventId = (String) getArguments().getSerializable("EVENT_ID");
        SetData();
    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();

        imgBack = view.findViewById(R.id.img_back);
        imgInfo = view.findViewById(R.id.img_info);
        imgUser = view.findViewById(R.id.img_user);
        tvName = view.findViewById(R.id.tv_name);
        tvUsername = view.findViewById(R.id.tv_username);
        tvEmail = view.findViewById(R.id.tv_email);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvProfession = view.findViewById(R.id.tv_profession);
        tvOrganisation = view.findViewById(R.id.tv_organisation);
        btnMarkAttendance = view.findViewById(R.id.btn_mark_attendance);

        imgBack.setOnClickListener(this);
        btnMarkAttendance.setOnClickListener(this);
        // Tags the info icon with the existing-attendance help text.
        ActivityMain.SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_ATTENDANCE_EXISTING));
        return view;
    }

    private void SetData() {
        ImageLoader.getInstance().displayImage("https://app-server.example/images/" + user.getPicture(), imgUser);
        // Missing name parts become empty, and trim removes the leftover space. For example, "Ann"
        // with a null last name shows "Ann".
        String first = user.getFirst_name() == null ? "" : user.getFirst_name();
        String last = user.getLast_name() == null ? "" : user.getLast_name();
        tvName.setText((first + " " + last).trim());
        tvUsername.setText(user.getUser_name());
        tvEmail.setText(user.getEmail());
        tvPhone.setText(user.getPhone());
        tvProfession.setText(user.getProfession());
        tvOrganisation.setText(user.getOrganisation_name());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // Back returns to the screen below without calling the server.
                mActivity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_mark_attendance:
                MarkAttendance();
                break;
        }
    }

    /** user_id is the organiser marking, guest_id the member who attended. */
    private void MarkAttendance() {
        // The organiser is the active global user and the guest is the member shown. A null
        // timezone is sent as an empty string.
        FormBody body = new FormBody.Builder()
                .add("tag", "existing")
                .add("event_id", eventId)
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("guest_id", user.getUser_id())
                .add("device_type", "Android")
                .add("timezone", Globals.timezone == null ? "" : Globals.timezone)
                .build();
        try {
            // An exception thrown while starting the call is only logged, so no toast appears in
            // that case.
            HttpHelper.CallApi(mActivity, "https://backend.service.example/api/v0.1/mark_attendance", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The callback can arrive off the main thread, so the toast is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "Request time out", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) throws JSONException {
        Log.d("Res~~~~~~~~~~~~~", response);
        final JSONObject jsonObject = new JSONObject(response);
        // Only the string "true" counts as marked. If "status" is missing, getString throws out of
        // onSuccess before anything is shown.
        final boolean marked = jsonObject.getString("status").equals("true");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The server's message is toasted whether or not the mark succeeded. A missing
                // message toasts an empty string.
                Toast.makeText(mActivity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                // Back on the list, which loads again without this member.
                if (marked) {
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            }
        });
    }
}
