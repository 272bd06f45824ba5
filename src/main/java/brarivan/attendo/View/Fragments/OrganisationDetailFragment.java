package brarivan.attendo.View.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Organisations;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Constants;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First page of the organisation pager: the organisation's name, address, website and picture,
 * as the server gives them (organisation_detail with tag "organisation_detail"), above its members
 * (a GuestsFragment of type "Organisation Members"). The arguments must carry "ORGANISATION_ID".
 */
public class OrganisationDetailFragment extends Fragment implements HttpHelper.HttpCallback {
    FragmentActivity mActivity;
    Globals mGlobal;
    String orgID;
    ImageView imgOrg;
    FontTextView tvOrgName, tvAddress, tvOrgWeb;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orgID = getArguments().getString("ORGANISATION_ID");
        mActivity = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.organisation_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Init(view);
        if (getChildFragmentManager().findFragmentById(R.id.members_container) == null) {
            Bundle args = new Bundle();
            args.putString(Constants.USER_TYPE, "Organisation Members");
            args.putString("ORGANISATION_ID", orgID);
            GuestsFragment members = new GuestsFragment();
            members.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.members_container, members).commit();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FetchOrganisationDetail();
    }

    private void Init(View v) {
        imgOrg = v.findViewById(R.id.img_org);
        tvOrgName = v.findViewById(R.id.tv_org_name);
        tvAddress = v.findViewById(R.id.tv_address);
        tvOrgWeb = v.findViewById(R.id.tv_org_web);
    }

    private void FetchOrganisationDetail() {
        FormBody formBody = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("organisation_id", orgID)
                .add("tag", "organisation_detail")
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-app.example/api/v0.1/organisation_detail", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetData(Organisations organisation) {
        tvOrgName.setText(organisation.getOrganisation_name());
        tvAddress.setText(organisation.getOrganisation_address());
        tvOrgWeb.setText(organisation.getOrganisation_website());
        try {
            ImageLoader.getInstance().displayImage("https://app.example/images/" + organisation.getOrganisation_image(), imgOrg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "Sorry! something went wrong.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads {status, message, response: {organisation fields}}; any other status shows the
     * server's message.
     */
    @Override
    public void onSuccess(Call call, String strResponse) throws JSONException {
        Log.d("Response .......", strResponse);
        JSONObject jsonObj = new JSONObject(strResponse);
        final String message = jsonObj.getString("message");
        if (jsonObj.getString("status").equals("true")) {
            final Organisations organisation = new Gson().fromJson(jsonObj.getString("response"), Organisations.class);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetData(organisation);
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.ShowAlert(mActivity, "Message!", message);
                }
            });
        }
    }
}
