/*
 * Shows one user's profile and keeps it up to date from the server. onViewCreated finds the views,
 * and onActivityCreated reads the arguments and sets the title and the back and edit controls; for
 * the own profile it also shows the cached active user straight away. FetchProfile then posts the
 * ids, and onSuccess turns the reply into a User that SetData draws on the UI thread. SetData
 * records the shown user in mUser, which is what the edit screen receives. The click handler and
 * onRequestPermissionsResult are the two routes into OpenEditProfile.
 */
package brarivan.attendo.View.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.lujun.androidtagview.TagContainerLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Organisations;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile. "OWN" (from the menu) shows the active user, refreshed from the server, with
 * an Edit action that opens EditProfileFragment once location may be used (request 6, which
 * ActivityMain forwards here). "OTHER" (from guest or viewer lists, with "USER_ID") shows that
 * user as the server gives it to the active user, with a back arrow.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {
    /**
     * Every profile, own or other, is fetched from this one endpoint; the form also carries the
     * active user's id as viewer_id.
     */
    private static final String URL_PROFILE = "https://app.example/api/v0.1/get_profile";
    /** "OWN" or "OTHER"; ActivityMain's Back keeps the own profile and pops another's. */
    public String mProfileType = "OWN";
    /**
     * Whose profile to fetch: the active user's id for OWN, the USER_ID argument otherwise. It is
     * set in onActivityCreated before FetchProfile uses it.
     */
    String mUserId;
    /**
     * SENT_FROM argument; only the value NOTIFICATION changes anything, by picking the Viewer
     * title.
     */
    String mSentFrom;
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    /**
     * The user last passed to SetData, either the cached active user or the server's copy;
     * OpenEditProfile puts it into the edit screen's arguments.
     */
    User mUser;
    private ImageView imgBack, imgUser;
    private FontTextView tvEdit, tvUserName, tvName, tvEmail, tvPhone, tvOrganisation, tvAddress, tvProfession, tvPrivacy;
    private View viewSecOrg;
    private TagContainerLayout mTagContainerLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the root of profile_fragment are not
        // resolved against container.
        return inflater.inflate(R.layout.profile_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Init(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // A missing PROFILE_TYPE leaves mProfileType at its current value, which is OWN unless it
        // was set from outside.
        if (args != null && args.getString("PROFILE_TYPE") != null) {
            mProfileType = args.getString("PROFILE_TYPE");
        }
        if (args != null) {
            mSentFrom = args.getString("SENT_FROM");
        }
        // The own profile is drawn at once from the cached active user and then refreshed by
        // FetchProfile below.
        if (mProfileType.equals("OWN")) {
            mUserId = mGlobal.mActiveUser.getUser_id();
            ActivityMain.mTvABTitle.setText("My Profile");
            imgBack.setVisibility(View.GONE);
            tvEdit.setVisibility(View.VISIBLE);
            SetData(mGlobal.mActiveUser);
        } else {
            // Reads USER_ID from the arguments; the fields stay empty until FetchProfile's reply
            // arrives.
            mUserId = args.getString("USER_ID");
            // Opened from a notification's viewers or from an event's guests.
            ActivityMain.mTvABTitle.setText("NOTIFICATION".equals(mSentFrom) ? "Viewer Profile" : "Guest Profile");
            imgBack.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.GONE);
        }
        FetchProfile();
    }

    private void Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        // The application object must be Globals, which holds mActiveUser and SaveActiveUser.
        mGlobal = (Globals) mActivity.getApplicationContext();
        imgBack = view.findViewById(R.id.img_back);
        imgUser = view.findViewById(R.id.img_user);
        tvEdit = view.findViewById(R.id.tv_edit);
        tvUserName = view.findViewById(R.id.tv_user_name);
        tvName = view.findViewById(R.id.tv_name);
        tvEmail = view.findViewById(R.id.tv_email);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvOrganisation = view.findViewById(R.id.tv_organisation);
        viewSecOrg = view.findViewById(R.id.view_secondary);
        mTagContainerLayout = view.findViewById(R.id.tag_layout);
        tvAddress = view.findViewById(R.id.tv_address);
        tvProfession = view.findViewById(R.id.tv_profession);
        tvPrivacy = view.findViewById(R.id.tv_privacy);
        imgBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
    }

    private void FetchProfile() {
        try {
            // user_id is the profile to show and viewer_id the active user; anything thrown while
            // building or sending is only printed, and the page stays as it was.
            FormBody formBody = new FormBody.Builder()
                    .add("user_id", mUserId)
                    .add("viewer_id", mGlobal.mActiveUser.getUser_id())
                    .build();
            // The own profile is already on screen, so it refreshes without the loader.
            HttpHelper.CallApi(mActivity, URL_PROFILE, formBody, this, !mProfileType.equals("OWN"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetData(User user) {
        mUser = user;
        // The picture field is a file name appended to the image base URL, and ImageLoader loads
        // it into imgUser.
        ImageLoader.getInstance().displayImage("https://app.example/images/" + user.getPicture(), imgUser);
        SetText(tvUserName, user.getUser_name());
        // Missing name parts become empty and trim removes the leftover space: first Ann and last
        // null gives "Ann " and then Ann. If both are null the name is empty and SetText hides the
        // row.
        String name = (Text(user.getFirst_name()) + " " + Text(user.getLast_name())).trim();
        SetText(tvName, name);
        SetText(tvEmail, user.getEmail());
        SetText(tvPhone, user.getPhone());
        SetText(tvOrganisation, user.getOrganisation_name());
        SetText(tvAddress, user.getAddress());
        SetText(tvProfession, user.getProfession());
        // Privacy only shows on the own profile, and any visibility value other than private reads
        // as public.
        if (mProfileType.equals("OWN")) {
            tvPrivacy.setVisibility(View.VISIBLE);
            tvPrivacy.setText("private".equals(user.getProfile_visibility_status()) ? "Private profile" : "Public profile");
        } else {
            tvPrivacy.setVisibility(View.GONE);
        }
        // Secondary organisation names become tags. With none, the section is hidden and the tag
        // list is set empty, which clears tags left from an earlier SetData call.
        List<String> names = new ArrayList<>();
        if (user.getSeconday_organisations() != null) {
            for (Organisations org : user.getSeconday_organisations()) {
                names.add(org.getOrganisation_name());
            }
        }
        viewSecOrg.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
        mTagContainerLayout.setTags(names);
    }

    private static String Text(String value) {
        return value == null ? "" : value;
    }

    /** An empty field hides its row. */
    private static void SetText(FontTextView tv, String value) {
        tv.setText(Text(value));
        // The text is set before the visibility check, so a hidden row never keeps a previous
        // user's value.
        tv.setVisibility(Text(value).isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // Back pops the fragment back stack, returning to the previous screen.
                mActivity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_edit:
                // Editing picks an address on the map, so location must be allowed first.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Both fine and coarse location must already be granted. Otherwise both are
                    // requested with code 6, and the answer comes back through
                    // onRequestPermissionsResult.
                    OpenEditProfile();
                } else {
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 6);
                }
                break;
        }
    }

    private void OpenEditProfile() {
        Bundle args = new Bundle();
        args.putSerializable("USER", mUser);
        Utility.ReplaceFragment(new EditProfileFragment(), mActivity.getSupportFragmentManager(), args);
    }

    /** ActivityMain forwards a granted location request (6) while this screen shows. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is fine location as ordered in the request; a
        // denial simply leaves the profile showing.
        if (requestCode == 6 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && mProfileType.equals("OWN")) {
            OpenEditProfile();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The toast is posted to the UI thread. The page keeps its current contents, which for the
        // own profile is the cached user.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "Request Timeout", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) throws JSONException {
        Log.d("Response........", response);
        // A reply that is not JSON, or that lacks message or status, throws JSONException out to
        // the caller and leaves the page unchanged.
        JSONObject res = new JSONObject(response);
        final String message = res.getString("message");
        // status is compared as the string true; any other value, including false, shows the
        // server's message in an alert.
        if (res.getString("status").equals("true")) {
            // Gson parses the response object into a User on the callback's thread; only the
            // saving and drawing are posted.
            final User user = new Gson().fromJson(res.getString("response"), User.class);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProfileType.equals("OWN")) {
                        // The refreshed profile becomes the active user the other screens read.
                        mGlobal.SaveActiveUser(user);
                    }
                    // The fragment may have been removed while the request ran. In that case its
                    // views are not drawn, although the active user is still saved.
                    if (isAdded()) SetData(user);
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.ShowAlert(mActivity, "Profile", message);
                }
            });
        }
    }
}
