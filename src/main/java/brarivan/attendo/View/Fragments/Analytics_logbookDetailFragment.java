/*
 * Shows one user's profile and the answers that user gave to an event's logbook questions. Init
 * binds the views from onViewCreated; onActivityCreated then reads the USER argument and calls
 * setData, which fills the profile fields and sends a request for that user's answers. The event
 * id comes from the static event field of AnalyticEventDetailFragment, so that field must be set
 * before this screen opens. HttpHelper reports back through onSuccess or onFailure, and onSuccess
 * turns the JSON into Logbook items and shows them in a single-column RecyclerView.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.LogbookRVAdapter;
import brarivan.attendo.Controller.Adapters.LogbookRVAdapterGuest;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Logbook;
import brarivan.attendo.Model.LogbookQuestions;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics_logbookDetailFragment extends Fragment implements HttpHelper.HttpCallback {
    Globals mGlobal;
    ImageView imgBack;
    private ImageView imgUser;
    Context mContext;
    FragmentActivity mActivity;
    private FontTextView tvUsername,tvEmail,tvPhone;
    User user;
    RecyclerView mLogbookRV;
    public static ImageView imgInfo;
    LogbookRVAdapter mLogAdopter;
    /**
     * Holds the parsed questions for the adapter; setData creates it empty just before the request
     * is sent.
     */
    ArrayList<Logbook>logbookList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.analytics_logbook_detail_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must carry a Serializable User under USER; the cast and every user getter
        // below depend on it.
        user = (User) getArguments().getSerializable("USER");

        // Called after Init, because onViewCreated runs before onActivityCreated, so the text
        // views and image view are already bound here.
        setData();

        //on click listeners
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }

    private void setData() {
        // The user's picture field is appended to a fixed image base path, and ImageLoader loads
        // the result into imgUser.
        ImageLoader.getInstance().displayImage("https://events-portal.example/images/" + user.getPicture(), imgUser);
        tvUsername.setText(user.getUser_name());
        tvEmail.setText(user.getEmail());
        tvPhone.setText(user.getPhone());

        logbookList = new ArrayList<>();

        GetLogbookQuestion();
    }

    private void GetLogbookQuestion() {
        FormBody body = new FormBody.Builder()
                .add("user_id",user.getUser_id())
                .add("event_id",AnalyticEventDetailFragment.event.getEvent_id())
                .build();

        try {
            // The loader flag is false and this fragment is the callback, so the result arrives in
            // onSuccess or onFailure.
            HttpHelper.CallApi(mActivity, "https://events-portal.example/api/v0.1/view_logbook_answers", body, this,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();

        imgBack = view.findViewById(R.id.img_back);
        imgUser = view.findViewById(R.id.img_user);
        tvUsername = view.findViewById(R.id.tv_username);
        tvEmail = view.findViewById(R.id.tv_email);
        tvPhone = view.findViewById(R.id.tv_phone);
        mLogbookRV = view.findViewById(R.id.rv_logbook);

        imgInfo= (ImageView) view.findViewById(R.id.img_info);
        // Links the info icon to this screen's info text and stores it in the static imgInfo,
        // replacing the icon of any earlier instance.
        ActivityMain.SetImageInfo(imgInfo,mContext.getString(R.string.INFO_TAG_DETAIL_LOGBOOK));

        return view;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onSuccess(Call call, String response) {
        Log.d("res~~~~~~~~~~~~~",response);
        try {
            final JSONObject jsonObject = new JSONObject(response);
            // status is compared as the string "true"; any other value, such as "false", takes the
            // else branch and shows the server's message in a toast.
            if (jsonObject.getString("status").equals("true")) {
                    // Parsing runs inside the UI runnable because the same pass fills logbookList
                    // and then sets the RecyclerView adapter, which must happen on the main
                    // thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray mArray = jsonObject.getJSONArray("response");
                                for (int i = 0; i < mArray.length(); i++) {
                                    JSONObject mJson = mArray.getJSONObject(i);
                                    Logbook mLogbook = new Logbook();
                                    mLogbook.setmLogQuestion(mJson.getString("question"));
                                    mLogbook.setmQuestionInDex(mJson.getString("index"));
                                    mLogbook.setmQuestionID(mJson.getString("question_id"));
                                    mLogbook.setMtype(mJson.getString("type"));

                                    // Case is ignored, so "Checkbox" also reads logbook_answer as
                                    // an array of options, each with its text and is_selected
                                    // flag; every other type reads logbook_answer as one string.
                                    if(mJson.getString("type").equalsIgnoreCase("checkbox")){
                                        JSONArray jsonArray = mJson.getJSONArray("logbook_answer");
                                        ArrayList<LogbookQuestions>list = new ArrayList<>();
                                        for (int j = 0; j <jsonArray.length() ; j++) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                            LogbookQuestions logbookQuestions =new LogbookQuestions();
                                            logbookQuestions.setmLogOption1(jsonObject1.getString("text"));
                                            logbookQuestions.isChecked = jsonObject1.getBoolean("is_selected");
                                            list.add(logbookQuestions);
                                        }
                                        mLogbook.mLogQuestionArray = list;
                                    }else {
                                        mLogbook.text = mJson.getString("logbook_answer");
                                    }

                                    logbookList.add(mLogbook);
                                }

                                // Reached only after the whole loop; if a JSONException stops
                                // parsing partway, the items already added stay in logbookList but
                                // no adapter is set, so nothing is shown.
                                mLogbookRV.setHasFixedSize(true);
                                // A span count of 1 makes the grid a single vertical column.
                                mLogbookRV.setLayoutManager(new GridLayoutManager(mContext, 1));
                                LogbookRVAdapterGuest logAdopter = new LogbookRVAdapterGuest(mContext, logbookList,false);
                                mLogbookRV.setAdapter(logAdopter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }
            else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(mActivity,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (JSONException mE) {
            mE.printStackTrace();
        }
    }
}
