/*
 * Loads the feedback questions for one event from the backend, lists them for the guest to rate,
 * and posts the ratings with an optional comment back. onViewCreated runs Init, which binds the
 * views and sets mActivity; onActivityCreated then reads the arguments and requests the questions.
 * Both requests report to the same onSuccess, which tells them apart by the shared status field:
 * empty for the question list, "SUBMIT" for a submission. A question reply builds a new
 * GuestFeedbackAdapter, and the submit button later reads its list to validate and serialize the
 * ratings. A submit reply shows the server message and replaces this screen with a fragment chosen
 * by mEventType.
 */
package brarivan.attendo.View.Fragments;

import android.app.ProgressDialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.FeedbackAdapter;
import brarivan.attendo.Controller.Adapters.GuestFeedbackAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.FeedBack;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestFeedbackSubmitFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {

    /**
     * Context, activity and application Globals, all set in Init before any request is made.
     */
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;

    RecyclerView mFeedbackRV;
    /**
     * Null until the question list arrives; submit does nothing while it is null or holds no
     * questions.
     */
    GuestFeedbackAdapter mAdopter;
    FeedbackAdapter feedbackAdapter;
    private ImageView imgBack, imgUser;
    private RatingBar userRating;
    private FontTextView tvUsername, tvEmail;
    ArrayList<FeedBack> mArray;
    /**
     * status tells onSuccess which request a reply belongs to: "" for the question list, "SUBMIT"
     * for a submission.
     */
    String mComment, status;
    EditText mGetComment;
    /**
     * Static, so it refers to the info icon of whichever instance last ran Init.
     */
    public static ImageView imgInfo;
    ProgressDialog progressDialog;

    FontButton mSubmittFeedBack;
    private WebView wbvFeedback;

    Events event;
    User user;
    String mEventType = "Attended Events";

    /**
     * Sent as event_id in both requests; replaced by the EVENT_ID argument in onActivityCreated.
     */
    String eventId  = "";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.guest_feedback_submit_fragment, null);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Init runs here, before onActivityCreated, so mActivity and the views exist when the
        // question request is made.
        Init(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be present. USER is required, since both requests read user.getUser_id().
        event = (Events) getArguments().getSerializable("EVENT");
        user = (User) getArguments().getSerializable("USER");
        try {
            eventId = getArguments().getString("EVENT_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Chooses where a successful submit navigates: "Attended Events", "All Events" or
            // "AttendO Events"; without the argument, "Attended Events".
            mEventType = getArguments().getString("event_type", "Attended Events");
        } catch (Exception e) {
            e.printStackTrace();
            mEventType = "Attended Events";
        }

        // Runs only after all arguments are read, because the request uses user and eventId.
        setData();
    }

    private void setData()
    {
        mArray = new ArrayList<>();
        GetFeedbackQuestion();
    }
    private void GetFeedbackQuestion()
    {
        // Cleared so the reply is parsed as the question list, not as a submit result.
        status = "";

        FormBody formBody = new FormBody.Builder()
                .add("user_id", user.getUser_id())
                .add("event_id", eventId)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://backend.example/api/v0.1/get_feedback_question", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();

        imgUser = view.findViewById(R.id.img_user);
        tvUsername = view.findViewById(R.id.tv_username);
        tvEmail = view.findViewById(R.id.tv_email);
        userRating = view.findViewById(R.id.simpleRatingBar);
        mFeedbackRV = view.findViewById(R.id.rv_guest_feedback);
        imgBack = view.findViewById(R.id.img_back);
        mSubmittFeedBack = view.findViewById(R.id.btn_submit_feedback);
        mGetComment = view.findViewById(R.id.edt_feed_quest);

        imgBack.setOnClickListener(this);
        mSubmittFeedBack.setOnClickListener(this);

        imgInfo = view.findViewById(R.id.img_info);
        // Attaches the detail-feedback info text to the info icon.
        ActivityMain.SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_DETAIL_FEEDBACK));



        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.img_back :
                // Back returns to the previous fragment on the back stack.
                mActivity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_submit_feedback :
                // Either branch gives the field text, so the comment is always sent, as an empty
                // string when nothing was typed.
                if (mGetComment.getText().toString().equalsIgnoreCase(""))
                    mComment = "";
                else
                    mComment = mGetComment.getText().toString();

                // Needs loaded questions; with a null adapter or an empty list the click does
                // nothing.
                if(mAdopter != null && mAdopter.mList.size()>0){
                    // Serialized before validation. For example, questions "12" and "13" rated 4.0
                    // and 3.5 give
                    // [{"question_id":"12","answer":"4.0"},{"question_id":"13","answer":"3.5"}].
                    String answers = String.valueOf(ConvertJson(mAdopter.mList));

                    // Every question must have a rating before submitting
                    boolean isRatingGiven = true;
                    // A rating of 0 counts as unanswered. The loop stops at the first such
                    // question, so only one toast shows.
                    for(int i = 0;i<mAdopter.mList.size();i++) {
                        if(mAdopter.mList.get(i).getmQuestionRat()>0f){

                        }else{
                            Toast.makeText(mActivity, "Please fill feedback all questions", Toast.LENGTH_SHORT).show();
                            isRatingGiven = false;
                            break;
                        }
                    }

                    if(isRatingGiven) {
                        FormBody formBody = new FormBody.Builder()
                                .add("user_id", user.getUser_id())
                                .add("event_id", eventId)
                                .add("feedback_answer", answers)
                                .add("comment", mComment)
                                .build();

                        // Set before the request so onSuccess routes the reply to the submit
                        // branches.
                        status = "SUBMIT";
                        try {
                            HttpHelper.CallApi(mActivity, "https://backend.example/api/v0.1/guest_fill_feedback", formBody, this, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
        }
    }

    /**
     * Builds one JSON object per question, in list order, with the float rating turned into a
     * string (4.0f becomes "4.0").
     */
    private JSONArray ConvertJson(ArrayList<FeedBack> mListItems1) {
        JSONArray resultArray = new JSONArray();

        for (int i =0 ; i<mListItems1.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("question_id", mListItems1.get(i).getmQuestionID());
                jsonObject.put("answer", String.valueOf(mListItems1.get(i).getmQuestionRat()));
                resultArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultArray;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }


    @Override
    public void onSuccess(Call call, final String response) {
        // Logs the raw reply for both request kinds.
        Log.d("res~~~~~~~~~~~~~", response);
        try {
            final JSONObject jsonObject = new JSONObject(response);
            // The server signals success with the string "true" in status. Any other value shows
            // its message instead.
            if (jsonObject.getString("status").equals("true")) {


                // On submit, "Attended Events" opens EventsPagerFragment at position 1, "All
                // Events" opens Cpd_MainFragment at position 0, and "AttendO Events" opens
                // Cpd_MainFragment at position 1.
                if (status.equalsIgnoreCase("SUBMIT") && mEventType.equals("Attended Events")) {
                    // The toast and the fragment replacement are posted to the UI thread with
                    // runOnUiThread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                Bundle args = new Bundle();
                                args.putInt("POSITION", 1);
                                Utility.ReplaceFragment(new EventsPagerFragment(), mActivity.getSupportFragmentManager(), args);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else if (status.equalsIgnoreCase("SUBMIT") && mEventType.equals("All Events")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                Bundle args = new Bundle();
                                args.putInt("POSITION", 0);
                                Utility.ReplaceFragment(new Cpd_MainFragment(), mActivity.getSupportFragmentManager(), args);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else if (status.equalsIgnoreCase("SUBMIT") && mEventType.equals("AttendO Events")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                Bundle args = new Bundle();
                                args.putInt("POSITION", 1);
                                Utility.ReplaceFragment(new Cpd_MainFragment(), mActivity.getSupportFragmentManager(), args);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else {
                    // Question-list reply: each entry gives question_id and question text; the
                    // adapter holds the ratings the guest enters.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<FeedBack> mRequestListItems1 = new ArrayList<>();
                                JSONArray jsonarray = jsonObject.getJSONArray("response");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    FeedBack feedBack = new FeedBack();
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    feedBack.setmQuestionID(jsonobject.getString("question_id"));
                                    feedBack.setmQuestion(jsonobject.getString("question"));
                                    mRequestListItems1.add(feedBack);
                                }
                                // A GridLayoutManager with span 1 lays the questions out in a
                                // single column.
                                mFeedbackRV.setHasFixedSize(true);
                                mFeedbackRV.setLayoutManager(new GridLayoutManager(mContext, 1));
                                // A fresh adapter replaces any earlier one, so submit validates
                                // only the latest question set.
                                mAdopter = new GuestFeedbackAdapter(mActivity, mRequestListItems1);
                                mFeedbackRV.setAdapter(mAdopter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        });


                    }
                } else {
                    // On a non-"true" status the server message is shown and the screen is left as
                    // it is.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } catch(JSONException e){
                // Malformed JSON, or a reply without status, leaves the screen unchanged.
                e.printStackTrace();
        }

    }
}
