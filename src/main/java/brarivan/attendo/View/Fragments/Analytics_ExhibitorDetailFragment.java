/*
 * Shows the exhibitor passed in the arguments, then asks the exhibitor_visitors endpoint for that
 * exhibitor's visitors at the event, sending the active user's id. Views are looked up in
 * onCreateView, and the arguments and the request wait until onActivityCreated. The reply is
 * parsed off the UI thread, and the count, the list and the no-record image are then set together
 * on it.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.Analytics_ExVisitorAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Exhibitors;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exhibitor of an analysed event (args "EXHIBITOR", "EVENT_ID"): its details and the guests
 * who visited it at that event, from exhibitor_visitors.
 */
public class Analytics_ExhibitorDetailFragment extends Fragment implements HttpHelper.HttpCallback {

    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;
    Exhibitors exhibitor;
    String eventId;
    /**
     * Replaced on every reply, and set to an empty list when the server's status is not "true".
     */
    ArrayList<User> mVisitors;

    ImageView imgBack, imgExhibitor, imgNoRecord;
    FontTextView tvName, tvCompany, tvEmail, tvPhone, tvVisitorCount;
    ListView lvVisitors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout parameters from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.analytics_exhibitor_detail_fragment, null);
        return Init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        exhibitor = (Exhibitors) getArguments().getSerializable("EXHIBITOR");
        // Read through getSerializable, which works for a String stored with putString because
        // String is Serializable.
        eventId = (String) getArguments().getSerializable("EVENT_ID");

        // The stored picture name is appended to a fixed image base address.
        ImageLoader.getInstance().displayImage("https://images-host.example/images/" + exhibitor.getExhibitor_picture(), imgExhibitor);
        tvName.setText(exhibitor.getExhibitor_name());
        tvCompany.setText(exhibitor.getExhibitor_company());
        tvEmail.setText(exhibitor.getExhibitor_email());
        tvPhone.setText(exhibitor.getExhibitor_phone());
        // onActivityCreated runs again when the view is recreated, so coming back to this page
        // fetches the visitors again.
        FetchVisitors();
    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();

        imgBack = view.findViewById(R.id.img_back);
        imgExhibitor = view.findViewById(R.id.img_exhibitor);
        imgNoRecord = view.findViewById(R.id.img_no_record);
        tvName = view.findViewById(R.id.tv_exhibitor_name);
        tvCompany = view.findViewById(R.id.tv_company);
        tvEmail = view.findViewById(R.id.tv_email);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvVisitorCount = view.findViewById(R.id.tv_visitor_count);
        lvVisitors = view.findViewById(R.id.lv_visitors);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top entry of the activity's back stack, which is expected to be this
                // page.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }

    private void FetchVisitors() {
        // Needs a logged-in user: if mActiveUser is null this line throws before any request is
        // made.
        FormBody body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("exhibitor_id", exhibitor.getExhibitor_id())
                .add("event_id", eventId)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/exhibitor_visitors", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "Request Timeout", Toast.LENGTH_SHORT).show();
                // On failure the no-record image shows, and the list keeps whatever adapter it
                // already had.
                imgNoRecord.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) throws JSONException {
        Log.d("Res~~~~~~~~~~~~~", response);
        final JSONObject jsonObject = new JSONObject(response);
        // Any status other than "true" is treated as no visitors, so the count shows 0 and the
        // no-record image appears.
        if (jsonObject.getString("status").equals("true")) {
            User[] visitors = new Gson().fromJson(jsonObject.getString("response"), User[].class);
            mVisitors = new ArrayList<>(Arrays.asList(visitors));
        } else {
            mVisitors = new ArrayList<>();
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, three visitors show "Visitors : 3".
                tvVisitorCount.setText("Visitors : " + mVisitors.size());
                lvVisitors.setAdapter(new Analytics_ExVisitorAdapter(mContext, mActivity, mVisitors));
                imgNoRecord.setVisibility(mVisitors.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
