/*
 * Loads an event's feedback questions into a single-column list, or shows a no-record text when
 * the event has none. onViewCreated binds the widgets. onActivityCreated then reads the "EVENT"
 * and "event_type" arguments, and SetData decides whether to ask the server. A "true" reply is
 * turned into FeedBack items on the UI thread and handed to FeedbackAdapter. Any other status
 * shows the server's message as a toast.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.FeedbackAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.FeedBack;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackwbvFragment extends Fragment implements HttpHelper.HttpCallback {

    Globals mGlobal;
    Context mContext;
    FragmentActivity mActivity;
    RecyclerView mFeedbackRV;
    ArrayList<FeedBack>mArray;
    FeedbackAdapter feedbackAdapter;
    Events event;
    FontTextView tvNoRecord;
    String mEventType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This layout supplies the list and the no-record text that Init looks up.
        View view=inflater.inflate(R.layout.webview,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Init runs here, before onActivityCreated, so tvNoRecord and mFeedbackRV are ready when
        // SetData uses them.
        Init(view);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        event= (Events) getArguments().getSerializable("EVENT");
        mEventType=getArguments().getString("event_type");
        SetData();
    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        // Starts empty for each new view; questions from the reply are appended to it.
        mArray = new ArrayList<>();
        mFeedbackRV = (RecyclerView) view.findViewById(R.id.rv_logbook);
        mGlobal = (Globals) mActivity.getApplicationContext();
        tvNoRecord=(FontTextView)view.findViewById(R.id.tv_no_record);
        return view;
    }

    private void SetData() {
        try {
            // Only the exact string "yes" fetches questions. Any other value, or a null flag whose
            // equals call throws into the catch, leaves the no-record text visible.
            if (event.getHas_feedback().equals("yes")) {
                tvNoRecord.setVisibility(View.GONE);
                GetFeedbackQuestion();
            } else {
                tvNoRecord.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
            tvNoRecord.setVisibility(View.VISIBLE);
        }
    }

    private void GetFeedbackQuestion(){

        // The request names the active user and the event; both must be set, so this runs only
        // after Init and after the arguments are read.
        FormBody body=new FormBody.Builder()
                .add("user_id",mGlobal.mActiveUser.getUser_id())
                .add("event_id",event.getEvent_id())
                .build();
        try {
            // An exception while starting the call is only printed, leaving the list empty.
            HttpHelper.CallApi(mActivity,"https://events-backend.example/api/v0.1/get_feedback_question",body,
                    FeedbackwbvFragment.this,false);

        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onSuccess(Call call, String res) {

        Log.d("res~~~~~~~~~~~~~",res);

        try {

            // Declared final so the UI-thread runnables below can read it.
            final JSONObject jsonObject=new JSONObject(res);

            if(jsonObject.getString("status").equals("true")){

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONArray dataArray = null;
                        try {
                            // Each element must hold "question" and "question_id". A missing key
                            // throws, ends the loop and leaves shown only the questions read
                            // before it.
                            dataArray = jsonObject.getJSONArray("response");
                            for(int i=0;i<dataArray.length();i++){

                                JSONObject questionObj=dataArray.getJSONObject(i);

                                FeedBack feedBack=new FeedBack();
                                feedBack.setmQuestion(questionObj.getString("question"));
                                feedBack.setmQuestionID(questionObj.getString("question_id"));

                                mArray.add(feedBack);
                                // The layout manager and adapter are set again after each question
                                // is added, so the list always shows every question appended so
                                // far. For example, three questions give three passes and leave a
                                // final adapter over three items.
                                mFeedbackRV.setHasFixedSize(true);
                                mFeedbackRV.setLayoutManager(new GridLayoutManager(mContext,1));
                                feedbackAdapter=new FeedbackAdapter(mActivity,mArray,mContext,false);
                                mFeedbackRV.setAdapter(feedbackAdapter);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }else {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The toast text is the reply's "message"; if that key is absent, the
                            // error is printed and no toast appears.
                            Toast.makeText(mActivity,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (JSONException e) {
            // A reply that is not valid JSON, or that lacks "status", is printed and otherwise
            // ignored.
            e.printStackTrace();
        }
    }


}
