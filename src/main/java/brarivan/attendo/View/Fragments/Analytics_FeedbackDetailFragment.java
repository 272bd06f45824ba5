/*
 * Shows one user's read-only answers to an event's feedback questions. Init binds the views in
 * onViewCreated. onActivityCreated then reads the USER and EVENT_ID arguments and calls setData,
 * which posts a form through HttpHelper.CallApi with this fragment as the callback. onSuccess
 * parses the reply and, on the UI thread, turns each answer into a FeedBack row in mArray, fills
 * the comment box and attaches a single-column FeedbackAdapter. The back image pops the fragment
 * back stack.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.FeedbackAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.FeedBack;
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

public class Analytics_FeedbackDetailFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {
    RecyclerView mFeedbackRV;
    User user;
    ArrayList<FeedBack> mArray;
    FeedbackAdapter feedbackAdapter;
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    /**
     * Static, so the field holds a single reference across instances; Init reassigns it on every
     * view creation and hands it to ActivityMain.SetImageInfo with the detail-feedback info text.
     */
    public static ImageView imgInfo;
    private ImageView imgUser;
    private FontTextView tvUsername,tvEmail;
    private WebView wbvFeedback;
    private RatingBar userRating;
    ImageView imgBack;
    EditText edComment;
    /**
     * Shown in edComment when the reply has no readable comment key; a failed read leaves whatever
     * value the field already held.
     */
    String comment="No Comment Entered";
    /**
     * Replaced in onActivityCreated and becomes null when the EVENT_ID argument is absent, which
     * GetFeedbackQuestion treats the same as empty.
     */
    String eventId="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.analytics_feedback_detail_fragment, null);
        return convertView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so Init has already set mActivity and imgBack, which setData
        // and the listener below depend on. The USER argument must be present because
        // user.getUser_id() is read when the request is built.
        user = (User) getArguments().getSerializable("USER");
        try {
            eventId = getArguments().getString("EVENT_ID");

        } catch (Exception e) {
            e.printStackTrace();
        }

        setData();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void setData() {
        // A fresh list on each load, so rows from an earlier reply are not carried into the new
        // adapter.
        mArray=new ArrayList<>();
        GetFeedbackQuestion();

    }

    private void GetFeedbackQuestion() {
        FormBody formBody = new FormBody.Builder()
                .build();
        // Without an event id argument, use the event of the analytics detail screen
        if(eventId!=null&&!eventId.isEmpty()){
            formBody = new FormBody.Builder()
                    .add("user_id", user.getUser_id())
                    .add("event_id", eventId)
                    .build();}
        else{
            formBody = new FormBody.Builder()
                    .add("user_id", user.getUser_id())
                    .add("event_id",AnalyticEventDetailFragment.event.getEvent_id())
                    .build();}
        try {
            // The reply comes back through onSuccess or onFailure; an exception thrown by CallApi
            // itself is only logged and the list stays empty.
            HttpHelper.CallApi(mActivity, "https://backend.example/api/v0.1/view_feedback_answers", formBody, this, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    private View Init(View convertView) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        imgUser = convertView.findViewById(R.id.img_user);
        tvUsername = convertView.findViewById(R.id.tv_username);
        tvEmail=convertView.findViewById(R.id.tv_email);
        userRating=(RatingBar)convertView.findViewById(R.id.simpleRatingBar);
        imgBack=convertView.findViewById(R.id.img_back);
        mFeedbackRV=convertView.findViewById(R.id.rv_logbook);
        edComment=convertView.findViewById(R.id.edt_feed_quest);
        imgInfo = convertView.findViewById(R.id.img_info);
        ActivityMain.SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_DETAIL_FEEDBACK));

        return convertView;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onSuccess(Call call, final String response) {
        Log.d("res~~~~~~~~~~~~~",response);
        try {
            final JSONObject jsonObject = new JSONObject(response);
            // Only the exact string "true" counts as success; any other status is shown to the
            // user as a toast.
            if(jsonObject.getString("status").equals("true")){

                // Widget updates are wrapped in runOnUiThread so they run on the main thread
                // whichever thread delivers the callback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        final JSONArray jsonArray = jsonObject.getJSONArray("response");
                            try {
                                // A missing comment key is caught here so the questions still
                                // load, with comment keeping its previous value.
                                comment=jsonObject.getString("comment");
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        FeedBack feedback=new FeedBack();
                        feedback.setmQuestion(jsonObject1.getString("question"));
                        feedback.setmQuestionID(jsonObject1.getString("question_id"));
                        try {
                            // getDouble also accepts numeric strings, so "4.5" stays 4.5. A
                            // missing or non-numeric answer keeps the question with a 0 rating
                            // instead of dropping it.
                            feedback.setmQuestionRat((float) jsonObject1.getDouble("feedback_answer"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            feedback.setmQuestionRat(0.0f);

                        }
                        mArray.add(feedback);
                        // Because this is inside the loop, the comment text is written once per
                        // question and only when the response array has at least one entry.
                        edComment.setText(comment);}

                        mFeedbackRV.setHasFixedSize(true);
                        mFeedbackRV.setLayoutManager(new GridLayoutManager(mContext, 1));
                        // Built after the loop from the complete list; a JSON error partway
                        // through leaves the earlier rows in mArray but attaches no adapter.
                        feedbackAdapter = new FeedbackAdapter(mActivity, mArray, mContext,false);
                        mFeedbackRV.setAdapter(feedbackAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
            else{
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the reply has no message key, the toast is skipped and the error
                            // is only logged.
                            Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } catch (JSONException e) {
            // A reply that is not a JSON object or has no status ends here, and nothing is shown.
            e.printStackTrace();
        }
    }
}
