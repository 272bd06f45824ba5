/*
 * Shows the logbook for one event and lets a guest submit answers to it. Once the view exists, the
 * fragment reads the event and its type from its arguments. Pending events fetch the questions;
 * the filled, attended, all and AttendO types fetch the saved answers. The submit button
 * serializes the adapter's list into a JSON array and posts it. One callback, onSuccess, handles
 * every response and uses the shared requestUrl field to tell which request it belongs to. On the
 * UI thread it either fills the RecyclerView or, after a submit, replaces the fragment with a
 * screen picked from the event type and secondary type.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.arnaudguyon.smartfontslib.FontButton;

import brarivan.attendo.Controller.Adapters.LogbookRVAdapterGuest;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Logbook;
import brarivan.attendo.Model.LogbookQuestions;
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

public class LogbookDetailFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    /**
     * Rebuilt from scratch on every successful response and handed to a new adapter, so it only
     * holds the rows of the latest question or answer fetch.
     */
    ArrayList<Logbook> logbookList;
    Events event;
    FontButton btSubmitt;
    /**
     * Written just before each HTTP call and read later inside onSuccess's UI runnable to choose
     * how the response is parsed, so it must match one of the three endpoint strings exactly.
     */
    String requestUrl;
    /**
     * Adapter whose mList is serialized on submit; it stays null until a question or answer
     * response has been parsed, which keeps the submit button a no-op before then.
     */
    LogbookRVAdapterGuest mLogAdopter;
    /**
     * Picks the request sent on load ("Pending Logbook Events" versus the four viewing types) and
     * is checked first when choosing where to go after a submit.
     */
    String mEventType;
    RecyclerView mLogbookRV;
    private ImageView imgBack;
    /**
     * Static, so it is shared by every instance of this fragment; Init assigns it from the newly
     * inflated layout each time a view is created.
     */
    public static ImageView imgInfo;
    private WebView wvLogbook;
    /**
     * Default used when the argument cannot be read; onActivityCreated overwrites it with the
     * "SECONDARYTYPE" argument, which is null when that key is absent.
     */
    String mEventSecondaryType = "Pending Logbook Events";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so layout params in the root of log_book_event_detail are
        // not resolved against the container.
        return inflater.inflate(R.layout.log_book_event_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated in the fragment lifecycle, so the button, RecyclerView and
        // imgInfo are bound before Call_API uses them.
        Init(view);


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the "EVENT" and "event_type" arguments; without a Bundle, getArguments() returns
        // null and these reads throw.
        event = (Events) getArguments().getSerializable("EVENT");
        mEventType = getArguments().getString("event_type");
        try {
            // A missing key makes getString return null rather than throw, so the catch fallback
            // covers only thrown exceptions; a null here later sends a submit to
            // LogBookMainFragment.
            mEventSecondaryType = getArguments().getString("SECONDARYTYPE");
        } catch (Exception e) {
            e.printStackTrace();
            mEventSecondaryType = "Pending Logbook Events";
        }
        ActivityMain.SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_DETAIL_LOGBOOK));
        // Fires the load request now that event, mEventType and the views are all set.
        Call_API();

    }

    /**
     * Binds the views and context fields; the returned root is not used by its caller.
     */
    private View Init(View root) {
        mActivity = getActivity();
        mContext = getActivity();
        // The application object is cast to Globals to reach the active user, whose id goes into
        // every request body.
        mGlobal = (Globals) mActivity.getApplicationContext();
        btSubmitt = (FontButton) root.findViewById(R.id.btn_submit);
        imgBack = (ImageView) root.findViewById(R.id.img_back);
        mLogbookRV = root.findViewById(R.id.rv_feedback);
        imgBack.setOnClickListener(this);
        btSubmitt.setOnClickListener(this);
        imgInfo = (ImageView) root.findViewById(R.id.img_info);
        return root;
    }

    /**
     * Each branch sets requestUrl to the endpoint it calls before calling it. onSuccess uses it to
     * decide how to read the response, so requestUrl always names the most recently sent request.
     */
    private void Call_API() {
        //<editor-fold desc="Get question API">
        if (mEventType.equals("Pending Logbook Events")) {
            // Pending events show the submit button so the fetched questions can be answered.
            btSubmitt.setVisibility(View.VISIBLE);
            requestUrl = "https://api.logbook-service.example/api/v0.1/get_logbook_question";
            FormBody body = new FormBody.Builder()
                    .add("user_id", mGlobal.GetActiveUser().getUser_id())
                    .add("event_id", event.getEvent_id())
                    .build();
            try {
                // The endpoint string is passed again here; it must stay equal to requestUrl above
                // or onSuccess will not recognise the response.
                HttpHelper.CallApi(mActivity, "https://api.logbook-service.example/api/v0.1/get_logbook_question", body, this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //</editor-fold>
        //<editor-fold desc="View answers API">
        if (mEventType.equals("Filled Logbook Events")||mEventType.equals("Attended Events") || mEventType.equals("All Events") || mEventType.equals("AttendO Events")) {
            btSubmitt.setVisibility(View.VISIBLE);
            requestUrl = "https://api.logbook-service.example/api/v0.1/view_logbook_answers";
            FormBody body = new FormBody.Builder()
                    .add("user_id", mGlobal.GetActiveUser().getUser_id())
                    .add("event_id", event.getEvent_id())
                    .build();
            try {
                HttpHelper.CallApi(mActivity, "https://api.logbook-service.example/api/v0.1/view_logbook_answers", body, this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //</editor-fold>
    }

    @Override
    public void onClick(View view) {
        if (view == btSubmitt) {
            // Submitting needs at least one row loaded; an empty or unset adapter makes the tap do
            // nothing.
            if (mLogAdopter != null && mLogAdopter.mList.size() > 0) {

                String params = null;
                try {
                    // When ConvertJson returns null, String.valueOf gets a null JSONArray and
                    // yields the text "null", which the check below screens out.
                    params = String.valueOf(ConvertJson(mLogAdopter.mList));
                    Log.d("Logbook ans:", params.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a fully serialized answer list is posted; a blank text answer already
                // showed a warning and stops the submit here.
                if (params != null && !params.isEmpty() && !params.equals("null")) {
                    // Set before the call so onSuccess treats the reply as a submit confirmation
                    // and navigates away.
                    requestUrl = "https://api.logbook-service.example/api/v0.1/guest_fill_logbook";
                    FormBody body = new FormBody.Builder()
                            .add("user_id", mGlobal.GetActiveUser().getUser_id())
                            .add("event_id", event.getEvent_id())
                            .add("logbook_answer", params)
                            .build();
                    try {
                        HttpHelper.CallApi(mActivity, "https://api.logbook-service.example/api/v0.1/guest_fill_logbook", body, this, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (view == imgBack) {
            // Back simply pops this fragment off the activity's back stack.
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Builds one object per question with "question_id" and "answer", in list order. Returns null
     * as soon as any non-checkbox question has a blank answer.
     */
    private JSONArray ConvertJson(ArrayList<Logbook> log) {


        JSONArray list = new JSONArray();
        for (int i = 0; i < log.size(); i++) {
            JSONObject obj = new JSONObject();
            try {
                Logbook question = log.get(i);
                // Checkbox answers are the indices of the ticked options as strings; for example,
                // options 0 to 3 with 0 and 2 ticked give ["0","2"].
                if (question.getMtype().equalsIgnoreCase("checkbox")) {
                    JSONArray checkAns = new JSONArray();
                    for (int k = 0; k < question.mLogQuestionArray.size(); k++) {
                        if (question.mLogQuestionArray.get(k).isChecked) {
                            checkAns.put(String.valueOf(k));
                        }

                    }
                    obj.put("question_id", question.getmQuestionID());
                    obj.put("answer", checkAns);
                } else {
                    String textAns;
                    // Reads question.text directly, so every non-checkbox row is expected to carry
                    // a non-null text value.
                    if (!question.text.equals("")) {
                        textAns = question.text;
                    } else {
                        textAns = "";
                    }
                    obj.put("question_id", question.getmQuestionID());
                    obj.put("answer", textAns);
                    // Whitespace-only text counts as empty: "  " trims to "" and aborts the whole
                    // serialization after the alert.
                    if (textAns.trim().equals("")) {
                        Utility.ShowAlert(mActivity, "Warning!", "Logbook answer can not be empty.");
                        return null;
                    }

                }
                list.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    @Override
    public void onSuccess(Call call, String response) {
        Log.d("res~~~~~~~~~~~~~", response);
        // Reset before parsing so each response starts a fresh list; the failure branch leaves it
        // empty and the existing adapter untouched.
        logbookList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The status is compared as the string "true", so a JSON boolean true also passes,
            // because getString converts it to text.
            if (jsonObject.getString("status").equals("true")) {
                //<editor-fold desc="ON SUCCESS API RESPONSE">
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestUrl.equals("https://api.logbook-service.example/api/v0.1/get_logbook_question")) {
                            /*get loogbook api*/
                            try {
                                JSONArray jArr = jsonObject.getJSONArray("response");
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject jObj = jArr.getJSONObject(i);
                                    Logbook mLogobj = new Logbook();
                                    mLogobj.setmLogQuestion(jObj.getString("question"));
                                    mLogobj.setmQuestionInDex(jObj.getString("index"));
                                    mLogobj.setmQuestionID(jObj.getString("question_id"));
                                    mLogobj.setMtype(jObj.getString("type"));
                                    String questionType = jObj.getString("type");
                                    // Marks rows as coming from the question fetch, in contrast to
                                    // the answer fetch below, which does not set this field.
                                    mLogobj.setmResponseType("GET_LOGBOOK_API");
                                    if (questionType.equalsIgnoreCase("checkbox")) {
                                        JSONArray jsonArrayOption = jObj.getJSONArray("options");
                                        ArrayList<LogbookQuestions> arrOptions = new ArrayList<>();
                                        for (int j = 0; j < jsonArrayOption.length(); j++) {
                                            LogbookQuestions option = new LogbookQuestions();
                                            option.setmLogOption1(String.valueOf(jsonArrayOption.get(j)));
                                            // Options start unticked; the adapter changes
                                            // isChecked as the user ticks, and ConvertJson reads
                                            // those flags when the form is submitted.
                                            option.isChecked = false;
                                            arrOptions.add(option);
                                        }
                                        mLogobj.mLogQuestionArray = arrOptions;
                                    }
                                    logbookList.add(mLogobj);
                                }
                                mLogbookRV.setHasFixedSize(false);
                                mLogbookRV.setLayoutManager(new GridLayoutManager(mContext, 1));
                                // A new adapter replaces any earlier one, so mLogAdopter always
                                // matches the rows on screen.
                                mLogAdopter = new LogbookRVAdapterGuest(mContext, logbookList, true);
                                mLogbookRV.setAdapter(mLogAdopter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (requestUrl.equals("https://api.logbook-service.example/api/v0.1/guest_fill_logbook")) {
                            /**on Success of submit log book page landing on records according to the event*/

                            if (mEventType.equals("Attended Events")) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("POSITION", 1);
                                // POSITION selects the page or tab in the target fragment: 1 here
                                // for attended events, 0 for all events, 1 for AttendO events.
                                Utility.ReplaceFragment(new EventsPagerFragment(), mActivity.getSupportFragmentManager(), bundle);
                            } else if (mEventType.equals("All Events")) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("POSITION", 0);
                                Utility.ReplaceFragment(new Cpd_MainFragment(), mActivity.getSupportFragmentManager(), bundle);
                            } else if (mEventType.equals("AttendO Events")) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("POSITION", 1);
                                Utility.ReplaceFragment(new Cpd_MainFragment(), mActivity.getSupportFragmentManager(), bundle);
                            }else if (mEventSecondaryType != null) {
                                 if (mEventSecondaryType.equals("All Events")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("POSITION", 0);
                                    Utility.ReplaceFragment(new Cpd_MainFragment(), mActivity.getSupportFragmentManager(), bundle);
                                } else if (mEventSecondaryType.equals("AttendO Events")) {
                                     Bundle bundle = new Bundle();
                                     bundle.putInt("POSITION", 1);
                                     Utility.ReplaceFragment(new Cpd_MainFragment(), mActivity.getSupportFragmentManager(), bundle);
                                 } else if(mEventSecondaryType.equals("Attended Events")) {
                                     Bundle bundle = new Bundle();
                                     bundle.putInt("POSITION", 1);
                                     Utility.ReplaceFragment(new EventsPagerFragment(), mActivity.getSupportFragmentManager(), bundle);
                                 }
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("POSITION", 0);
                                Utility.ReplaceFragment(new LogBookMainFragment(), mActivity.getSupportFragmentManager(), bundle);
                            }

                        } else if (requestUrl.equals("https://api.logbook-service.example/api/v0.1/view_logbook_answers")) {

                            /*Get answers api*/
                            try {
                                JSONArray jArr = jsonObject.getJSONArray("response");
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject jObj = jArr.getJSONObject(i);
                                    Logbook mLogobj = new Logbook();
                                    mLogobj.setmLogQuestion(jObj.getString("question"));
                                    mLogobj.setmQuestionInDex(jObj.getString("index"));
                                    mLogobj.setmQuestionID(jObj.getString("question_id"));
                                    mLogobj.setMtype(jObj.getString("type"));
                                    if (jObj.getString("type").equalsIgnoreCase("checkbox")) {
                                        // Saved checkbox answers arrive as objects with "text" and
                                        // "is_selected", unlike the plain option strings from the
                                        // question fetch.
                                        JSONArray jArrLogbook = jObj.getJSONArray("logbook_answer");
                                        ArrayList<LogbookQuestions> arrayListAnswers = new ArrayList<>();
                                        for (int j = 0; j < jArrLogbook.length(); j++) {
                                            JSONObject jObjanswers = jArrLogbook.getJSONObject(j);
                                            LogbookQuestions answers = new LogbookQuestions();
                                            answers.setmLogOption1(jObjanswers.getString("text"));
                                            answers.isChecked = jObjanswers.getBoolean("is_selected");
                                            arrayListAnswers.add(answers);
                                        }
                                        mLogobj.mLogQuestionArray = arrayListAnswers;
                                    } else {
                                        // Non-checkbox answers are stored as text, so the rows can
                                        // be edited and resubmitted through ConvertJson.
                                        mLogobj.text = jObj.getString("logbook_answer");
                                    }
                                    logbookList.add(mLogobj);

                                }
                                mLogbookRV.setHasFixedSize(true);
                                mLogbookRV.setLayoutManager(new GridLayoutManager(mContext, 1));
                                mLogAdopter = new LogbookRVAdapterGuest(mContext, logbookList, true);
                                mLogbookRV.setAdapter(mLogAdopter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                //</editor-fold>
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //<editor-fold desc="FAILURE CASE">
                            Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            //</editor-fold>
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // Invalid JSON or a missing "status" key is only logged, so the screen stays as it
            // was.
            e.printStackTrace();
        }
    }

    /**
     * Network failures are ignored: no message is shown and nothing on the screen changes.
     */
    @Override
    public void onFailure(Call call, IOException e) {

    }
}
