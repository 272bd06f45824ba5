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
import brarivan.attendo.Model.Exhibitors;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First page of the exhibitor pager: the exhibitor's name, company, contact details, description
 * and picture, as the server gives them (exhibitor_detail with tag "exhibitor_detail"). The
 * arguments must carry "EXHIBITOR_ID".
 */
public class ExhibitorDetailFragment extends Fragment implements HttpHelper.HttpCallback {
    FragmentActivity mActivity;
    Globals mGlobal;
    String ExhibitorID;
    ImageView imgExhibitor;
    FontTextView tvName, tvCompany, tvEmail, tvPhone, tvWebsite, tvDescription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExhibitorID = getArguments().getString("EXHIBITOR_ID");
        mActivity = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exhibitor_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Init(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FetchExhibitorDetail();
    }

    private void Init(View v) {
        imgExhibitor = v.findViewById(R.id.img_exhibitor);
        tvName = v.findViewById(R.id.tv_name);
        tvCompany = v.findViewById(R.id.tv_company);
        tvEmail = v.findViewById(R.id.tv_email);
        tvPhone = v.findViewById(R.id.tv_phone);
        tvWebsite = v.findViewById(R.id.tv_website);
        tvDescription = v.findViewById(R.id.tv_description);
    }

    private void FetchExhibitorDetail() {
        FormBody formBody = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("exhibitor_id", ExhibitorID)
                .add("tag", "exhibitor_detail")
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://api.example/api/v0.1/exhibitor_detail", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetData(Exhibitors exhibitor) {
        tvName.setText(exhibitor.getExhibitor_name());
        tvCompany.setText(exhibitor.getExhibitor_company());
        tvEmail.setText(exhibitor.getExhibitor_email());
        tvPhone.setText(exhibitor.getExhibitor_phone());
        tvWebsite.setText(exhibitor.getExhibitor_website());
        tvDescription.setText(exhibitor.getExhibitor_description());
        try {
            ImageLoader.getInstance().displayImage("https://images-host.example/images/" + exhibitor.getExhibitor_picture(), imgExhibitor);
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
     * Reads {status, message, response: {exhibitor fields}}; any other status shows the server's
     * message.
     */
    @Override
    public void onSuccess(Call call, String strResponse) throws JSONException {
        Log.d("Response .......", strResponse);
        JSONObject jsonObj = new JSONObject(strResponse);
        final String message = jsonObj.getString("message");
        if (jsonObj.getString("status").equals("true")) {
            final Exhibitors exhibitor = new Gson().fromJson(jsonObj.getString("response"), Exhibitors.class);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetData(exhibitor);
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
