/*
 * Shows the logbook questions of one event, taken from the "EVENT" argument, in a one-column
 * RecyclerView. onViewCreated runs Init, which sets the context, global state and views.
 * onActivityCreated then reads the arguments and calls SetData. If the event has a logbook,
 * SetData posts the user and event ids to get_logbook_question; otherwise it shows the no-record
 * text. onSuccess turns each returned question into a Logbook, with four options for checkbox
 * questions, and installs the adapter on the UI thread.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.LogbookRVAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Logbook;
import brarivan.attendo.Model.LogbookQuestions;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogbookwbvFragment extends Fragment implements HttpHelper.HttpCallback {

    Context mContext;
    FragmentActivity mActivity;
    private WebView wvLogbook;
    Events event;
    String mEventType;
    Globals mGlobal;
    LogbookRVAdapter mLogAdopter;
    RecyclerView mLogbookRV;
    /**
     * Created empty in Init; each successful response adds to it.
     */
    ArrayList<Logbook> logbookList;
    FontTextView tvNoRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Init must run before onActivityCreated, because SetData and the request use the
        // mActivity, mGlobal and tvNoRecord that it sets.
        Init(view);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must carry a serializable "EVENT", which SetData reads right after.
        event = (Events) getArguments().getSerializable("EVENT");
        mEventType = getArguments().getString("event_type");
        SetData();
    }

    private View Init(View view) {

        mActivity = getActivity();
        mContext = getActivity();
        logbookList = new ArrayList<Logbook>();
        mLogbookRV = view.findViewById(R.id.rv_logbook);
        mGlobal = (Globals) mActivity.getApplicationContext();
        tvNoRecord = view.findViewById(R.id.tv_no_record);
        return view;
    }

    private void SetData() {

        try {
            // Only an event whose has_logbook is exactly "yes" fetches questions. Any other value,
            // or an exception such as a null event, shows the no-record text.
            if (event.getHas_logbook().equals("yes")) {
                tvNoRecord.setVisibility(View.GONE);
                GetLogBookQuestion();
            } else {
                tvNoRecord.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvNoRecord.setVisibility(View.VISIBLE);
        }


    }

    private void GetLogBookQuestion() {

        // No loader is shown for this request; onSuccess or onFailure below handles the outcome.
        FormBody body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", event.getEvent_id())
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/get_logbook_question", body, this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(Call call, String response) {
        Log.d("res~~~~~~~~~~~~~", response);
        try {

            // Parsed on the calling thread; the list and views are built inside runOnUiThread.
            final JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getString("status").equals("true")) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArrayResponse = jsonObject.getJSONArray("response");
                            for (int i = 0; i < jsonArrayResponse.length(); i++) {

                                // Shadows the outer response object for the rest of each loop
                                // pass.
                                JSONObject jsonObject = jsonArrayResponse.getJSONObject(i);
                                Logbook logbookQuestion = new Logbook();
                                logbookQuestion.setmLogQuestion(jsonObject.getString("question"));
                                logbookQuestion.setmQuestionInDex(jsonObject.getString("index"));
                                logbookQuestion.setmQuestionID(jsonObject.getString("question_id"));
                                logbookQuestion.setMtype(jsonObject.getString("type"));
                                String type =  jsonObject.getString("type");
                                logbookQuestion.setmResponseType("GET_LOGBOOK_API");
                                // A checkbox question reads exactly options 0 to 3 into one
                                // LogbookQuestions. With fewer than four options a JSONException
                                // is thrown and caught below, which skips the remaining questions
                                // and the adapter setup.
                                if (type.equalsIgnoreCase("checkbox")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("options");
                                    LogbookQuestions logbookQuestions = new LogbookQuestions();
                                    logbookQuestions.setmLogOption1((String) jsonArray.get(0));
                                    logbookQuestions.setmLogOption2((String) jsonArray.get(1));
                                    logbookQuestions.setmLogOption3((String) jsonArray.get(2));
                                    logbookQuestions.setmLogOption4((String) jsonArray.get(3));
                                    logbookQuestion.mLogQuestionArray.add(logbookQuestions);
                                }
                                logbookList.add(logbookQuestion);
                            }
                            // A one-column grid stacks the questions as a single list.
                            mLogbookRV.setHasFixedSize(true);
                            mLogbookRV.setLayoutManager(new GridLayoutManager(mContext, 1));
                            mLogAdopter = new LogbookRVAdapter(mContext, logbookList, false,mActivity);
                            mLogbookRV.setAdapter(mLogAdopter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // A status other than "true" shows the server's message as a toast and leaves the
                // list empty.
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
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * A network failure changes nothing on screen.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }


}
