/*
 * Runs the feedback-question step of an event creation flow. The user either skips feedback or
 * enables it, then builds a list of rating questions in one of three ways: typing them, copying
 * them from a prior event, or loading suggested ones. The user then submits the list. Every server
 * call goes through HttpHelper.CallApi with this fragment as the callback, so all replies land in
 * onSuccess. There, replies from the copy endpoint are recognised by URL, and all others are
 * routed by the shared status field, which is set just before each call. Questions are kept in
 * mArray and shown by a FeedbackAdapter. A successful add or skip moves on to the next step, or to
 * CongratsFragment for paid events, passing the Events object and an EDITING flag in a Bundle.
 */
package brarivan.attendo.View.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.FeedbackAdapter;
import brarivan.attendo.Controller.Adapters.SelectCopyLogbookDialogAdopter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.FeedBack;
import brarivan.attendo.Model.ObjectDialogLogFeedCopy;
import brarivan.attendo.Model.logbookFeedbackQuestionsCopyModel;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.CreateEventStepsListener;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for its own buttons and the HTTP callback, so a single instance
 * handles every tap and every reply for this step.
 */
public class CreateEventFragment_4 extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {

    /**
     * Application object, cast in Init; it supplies the active user's id that goes into every
     * request body.
     */
    Globals mGlobal;
    TextView textSkip;
    RecyclerView mFeedbackRV;
    /**
     * Backing list of questions shown in the RecyclerView. Typed, copied, suggested and preloaded
     * questions are all appended here, never replacing earlier ones, so repeated copies
     * accumulate.
     */
    ArrayList<FeedBack> mArray;
    Button btSubmittFeddBack;
    View mVfeedBack;
    ImageView imgCreateFeedBack, imgSkip;
    FloatingActionButton mFloatingActionAdd,mFloatingActionCopy;
    /**
     * Id of the event passed in the "EVENT" argument; sent as event_id with every request.
     */
    String eventID;
    /**
     * Event passed in by the previous step. Its has_feedback value is changed here before the
     * event is handed to the next step.
     */
    Events event;
    /**
     * Replaced with a new adapter whenever questions are loaded or copied. AddFeedbackAPI reads
     * its mList, so a submit always sends whatever the current adapter holds.
     */
    FeedbackAdapter feedbackAdapter;
    private View viewOptions;
    FragmentActivity mActivity;
    Context mContext;
    public boolean isFullScreen;
    public View viewHeader;
    public FontTextView btnSkip;
    /**
     * The parent fragment, cast in onActivityCreated. The parent must implement
     * CreateEventStepsListener or the cast throws ClassCastException.
     */
    CreateEventStepsListener stepsListener;
    private WebView wvFeedback;
    /**
     * Rows for the copy picker, rebuilt from scratch on each fetch of prior events.
     */
    private ArrayList<ObjectDialogLogFeedCopy> mArrayCopylogbooks;
    /**
     * Last event picked in the copy picker. It is used to pre-check that event the next time the
     * picker rows are built.
     */
    private ObjectDialogLogFeedCopy selectedLogbookCopyItem;
    /**
     * Models parsed from the latest copy-fetch reply, before they are wrapped as picker rows.
     */
    private ArrayList<logbookFeedbackQuestionsCopyModel> temp;
    /**
     * Copy mode of the last fetch. "feedback" opens the event picker; any other value takes the
     * suggested questions straight from the first returned entry.
     */
    private String statusTag;
    private FontTextView tvViewFull;
    private TextView btnNext;
    public FontTextView tvExitFull;

    /**
     * Inflates the step's layout and passes it to Init, which binds the views before
     * onActivityCreated attaches listeners to them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.testfragfeedback, null);
        return Init(view);
    }
    /**
     * Taken from the "EDITING" argument. It decides whether saved questions are loaded, and it is
     * passed unchanged to step 5.
     */
    boolean editing;
    /**
     * Reads the arguments, registers this step with the parent, and loads saved questions when
     * editing an event that already has feedback. It requires "EVENT" to hold an Events object;
     * without it, getEvent_id throws.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActivityMain.SetImageInfo(CreateEventMainFragment.ImgInfo,mContext.getString(R.string.INFO_TAG_CREATE_EVENT4));

        // Runs after the view exists and the fragment is attached, so getParentFragment returns
        // the hosting create-event fragment.
        stepsListener =(CreateEventStepsListener) getParentFragment();
        stepsListener.UpdateSteps(3);

        event= (Events) getArguments().getSerializable("EVENT");
        eventID = event.getEvent_id();
        editing= getArguments().getBoolean("EDITING");

        textSkip.setOnClickListener(this);
        imgCreateFeedBack.setOnClickListener(this);
        // The back arrow belongs to the parent, but its listener is replaced here so that
        // onClick's img_back case returns to step 3 with this step's event.
        CreateEventMainFragment.imgBack.setOnClickListener(this);

        // The else pairs with the inner if. When not editing, neither branch runs, and the
        // layout's own default visibility of the options and question views applies.
        if (editing)
            if (event.getHas_feedback().equals("yes")){
                // status must be set before the request goes out, so that onSuccess treats the
                // reply as the saved question list.
                status ="GET_FEEDBACK_QUES";
                GetFeedbackQuestion();
                // With feedback already enabled, the question editor is shown directly and the
                // enable/skip options are hidden.
                mVfeedBack.setVisibility(View.VISIBLE);
                CreateEventMainFragment.imgInfo.setVisibility(View.VISIBLE);
                viewOptions.setVisibility(View.GONE);
            }else {
                mVfeedBack.setVisibility(View.GONE);
                CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
                viewOptions.setVisibility(View.VISIBLE);
            }

        // The info icon is shared with the parent fragment, so this listener replaces whatever the
        // earlier step attached.
        CreateEventMainFragment.imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the hexadecimal code point into a char, which is used as a bullet at the
                // start of each help line.
                char arrow= (char) Integer.parseInt("27A4", 16);
                String message = arrow + " Use the + icon at bottom to add questions multiple times\n"
                        +arrow+ " The guests will respond to these questions through a five star rating system\n"
                        +arrow+ " You can add as many question as you like by choosing 'Add a feedback Question'\n"
                        +arrow+ "  You can also use FeedBack questions composed for a prior event, choose 'Copy from another event'\n"
                        +arrow+ " You can always delete a question by pressing the trash icon ";
                Utility.ShowInfo(mActivity,"QuickCreate Feedback Form","Description:",message,"","");

            }
        });

        // The copy button is hidden every time; copying is reached only through the action sheet
        // behind the add button.
        try{
            mFloatingActionCopy.setVisibility(View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-width sheet anchored to the bottom, offering three ways to add questions. Each
     * choice starts its action and then dismisses the sheet.
     */
    public void ActionSheetDialog(final Activity con, final String headerTitle, String headerSubtitle) {
        final Dialog dialogStatmentActions = new Dialog(con, R.style.DialogSlideAnim);
        dialogStatmentActions.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogStatmentActions.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialogStatmentActions.setContentView(R.layout.actionsheet_dialog);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        con.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window dailogWindow = dialogStatmentActions.getWindow();
        dailogWindow.setGravity(Gravity.END | Gravity.BOTTOM);

        // Copies the window's current attributes first, so only width and height are overridden
        // and the dialog's other window settings are kept.
        lp.copyFrom(dailogWindow.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dailogWindow.setAttributes(lp);

        FontButton headerView = dialogStatmentActions.findViewById(R.id.tv_header);
        Button btnAddFbQuestion = dialogStatmentActions.findViewById(R.id.btn_add_fb_question);
        Button btnCopyFrom = dialogStatmentActions.findViewById(R.id.btn_copy_from);
        Button btnAddSuggestedQuestion = dialogStatmentActions.findViewById(R.id.btn_add_suggested_question);


        Button cancelBtn = dialogStatmentActions.findViewById(R.id.btn_cancel);
        headerView.setText(headerTitle);
        btnAddFbQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the typing dialog; the question it produces goes straight into the list
                // without any request.
                FeedBackDialog();
                dialogStatmentActions.dismiss();
            }
        });
        btnCopyFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "feedback" fetches questions from the user's prior events; onSuccess then opens
                // the event picker.
                CallCopyFeedbackApi("feedback");
                dialogStatmentActions.dismiss();
            }
        });
        btnAddSuggestedQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "template" fetches suggested questions, which onSuccess appends from the first
                // returned entry without showing a picker.
                CallCopyFeedbackApi("template");
                dialogStatmentActions.dismiss();

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogStatmentActions.dismiss();
            }
        });
        dialogStatmentActions.show();
    }

    /**
     * Asks the server for the questions already saved for this event. The caller sets status to
     * "GET_FEEDBACK_QUES" first, so onSuccess rebuilds the list from the reply.
     */
    private void GetFeedbackQuestion() {
            FormBody body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("event_id",eventID)
                .build();
        try {
            HttpHelper.CallApi(mActivity,"https://events-portal.example/api/v0.1/get_feedback_question",body,this, true);
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the fetch for copyable questions. Its reply is recognised by URL rather than by
     * status, so this call leaves status alone and stores the mode in statusTag instead.
     */
    private void CallCopyFeedbackApi(String status) {
        statusTag = status;
        FormBody body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id",eventID)
                .add("status",status)
                .build();
        try {
            HttpHelper.CallApi(mActivity,"https://events-portal.example/api/v0.1/fetch_events_logbook_feedback",body,this, true);
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    /**
     * Binds the views, creates the empty question list and its adapter, and wires the shared click
     * listener. It runs from onCreateView, so the fragment must already be attached for
     * getActivity to return non-null.
     */
    private View Init(View vi) {

        mActivity = getActivity();
        mContext = getActivity();
        mArray = new ArrayList<>();
        mGlobal = (Globals) mContext.getApplicationContext();

        textSkip = (TextView) vi.findViewById(R.id.tx_skip_fb);
        mFeedbackRV = vi.findViewById(R.id.rv_feedback);
        btSubmittFeddBack =vi.findViewById(R.id.btn_submit_feedback);
        mVfeedBack = vi.findViewById(R.id.view_feedback);
        imgCreateFeedBack = vi.findViewById(R.id.img_create_feedback);
        viewOptions = vi.findViewById(R.id.view_options);
        imgSkip = vi.findViewById(R.id.img_skip);
        mFloatingActionAdd = vi.findViewById(R.id.fab_add);
        mFloatingActionCopy = vi.findViewById(R.id.fab_copy);


        // A one-column GridLayoutManager lays the questions out as a single vertical list.
        mFeedbackRV.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,1);
        mFeedbackRV.setLayoutManager(gridLayoutManager);
        // The adapter starts over the empty mArray. Later loads either append to that list or
        // install a new adapter over it.
        feedbackAdapter = new FeedbackAdapter(mActivity,mArray, mContext,true);
        mFeedbackRV.setAdapter(feedbackAdapter);
        imgSkip.setOnClickListener(this);
        imgCreateFeedBack.setOnClickListener(this);
        btSubmittFeddBack.setOnClickListener(this);
        mFloatingActionAdd.setOnClickListener(this);
        mFloatingActionCopy.setOnClickListener(this);

        return vi;
    }


    /**
     * One handler for all of this fragment's buttons plus the parent's back arrow, dispatched on
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_feedback:
                // Submits the current list. An empty list is refused inside AddFeedbackAPI with an
                // alert.
                AddFeedbackAPI();
                break;
            case R.id.fab_add:
                // for add feedback Question
                ActionSheetDialog(mActivity,"Options","");
                break;
            // Returns to step 3 with the same event and EDITING forced to true, so that step
            // treats the event as already existing.
            case R.id.img_back:
                 Bundle bundle=new Bundle();
                 bundle.putSerializable("EVENT",event);
                 bundle.putBoolean("EDITING",true);
                Utility.ReplaceFragment_create_event(new CreateEventFragment_3(),getFragmentManager(),bundle);
                // The info icon belongs to the parent and stays visible across steps unless hidden
                // here.
                CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
                break;
            case R.id.img_create_feedback:
                // for is_paid  Layout
                AlertPaidDialog();
                break;
            // The text link asks for confirmation first, while img_skip below skips immediately.
            case R.id.tx_skip_fb:
                ShowSkipAlert(mActivity,"Warning!","Are you srure you want to skip feedback?\nYou may lose any feedback data if you have added.");
                break;
            case R.id.img_skip:
                // REplace on Next Fragment
                status="skip";
                SkippFeedbackAPI();
                break;
        }



    }

    /**
     * Tells the server to skip feedback for this event, sending whatever status currently holds.
     * Both skip paths set it to "skip" before calling.
     */
    private void SkippFeedbackAPI() {               FormBody body = new FormBody.Builder()
            .add("user_id", mGlobal.mActiveUser.getUser_id())
            .add("event_id", eventID)
            .add("status", status)
            .build();
        try {
            HttpHelper.CallApi(mActivity,"https://events-portal.example/api/v0.1/event_feedback_info",body,this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog for enabling feedback. Confirming only swaps the visible views and shows
     * the info icon, with no request sent. Cancelling hides the info icon and leaves the options
     * visible.
     */
    private void AlertPaidDialog() {

        final Dialog dialogPaidfeedback = new Dialog(mActivity);
        dialogPaidfeedback.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPaidfeedback.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialogPaidfeedback.setContentView(R.layout.alert_log_feedback);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window dailogWindow = dialogPaidfeedback.getWindow();
        dailogWindow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(dailogWindow.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dailogWindow.setAttributes(lp);

        TextView mTXMSG =dialogPaidfeedback.findViewById(R.id.tv_msg);
        FontButton btOk = dialogPaidfeedback.findViewById(R.id.btn_ok);
        FontButton btCanceld = dialogPaidfeedback.findViewById(R.id.btn_canceled);
        mTXMSG.setText("This feature costs $4.99, Do you really want to add this feature ?");

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the enable/skip options and reveals the question editor; nothing is saved
                // until questions are submitted.
                viewOptions.setVisibility(View.GONE);
                mVfeedBack.setVisibility(View.VISIBLE);
                CreateEventMainFragment.imgInfo.setVisibility(View.VISIBLE);
                dialogPaidfeedback.dismiss();
            }
        });
        btCanceld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPaidfeedback.dismiss();
                CreateEventMainFragment.imgInfo.setVisibility(View.GONE);

            }
        });

        dialogPaidfeedback.show();
    }

    /**
     * Confirmation before skipping. OK sends the skip request and hides the info icon; Cancel only
     * closes the dialog.
     */
    public void ShowSkipAlert(final Activity context, final String headerTitle, final String msg) {
        final Dialog errorDialogue = new Dialog(context);
        errorDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        errorDialogue.setContentView(R.layout.alert_skip_questions);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window dailogWindow = errorDialogue.getWindow();
        dailogWindow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        lp.copyFrom(dailogWindow.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dailogWindow.setAttributes(lp);

        TextView headerView = errorDialogue.findViewById(R.id.tv_header);
        TextView information = errorDialogue.findViewById(R.id.tv_msg);
        headerView.setText(headerTitle);
        information.setText(msg);

        Button okButton = errorDialogue.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before the call so the reply is handled as a skip, even if an earlier
                // request had set a different status.
                status="skip";
                SkippFeedbackAPI();
                errorDialogue.dismiss();
                CreateEventMainFragment.imgInfo.setVisibility(View.GONE);

            }
        });

        Button cancelButton = errorDialogue.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialogue.dismiss();
            }
        });

        errorDialogue.show();

    }

    /**
     * Shared by every request except the copy fetch. onSuccess reads its value when a reply
     * arrives, so a new request sent before an earlier reply returns changes how that earlier
     * reply is handled.
     */
    String status;
    /**
     * Submits the adapter's questions as a JSON array string in "feedback_question", with status
     * "add". With an empty list, nothing is sent and an alert asks for a question.
     */
    private void AddFeedbackAPI() {
        if (feedbackAdapter.mList.size()>0) {
            status="add";

            // Serialises the adapter's list, not mArray, so questions appended straight into the
            // adapter's list are included.
            JSONArray FeedBack = ConvertJson(feedbackAdapter.mList);
            String jsonString = String.valueOf(FeedBack);

            FormBody body = new FormBody.Builder()
                    .add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("event_id", eventID)
                    .add("feedback_question", jsonString)
                    .add("status", status)
                    .build();

            try {
                HttpHelper.CallApi(mActivity, "https://events-portal.example/api/v0.1/event_feedback_info", body, this, true);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            Utility.ShowAlert(mActivity,"Feedback","Please enter Question");
        }


    }

    /**
     * Turns the list into indexed JSON objects. For example, questions "Venue?" and "Food?" give
     * [{"index":0,"question":"Venue?"},{"index":1,"question":"Food?"}]. An empty list gives []. An
     * object whose put fails is left out, and the following items keep their own positions as
     * index.
     */
    private JSONArray ConvertJson(ArrayList<FeedBack> mArray) {
        JSONArray ja = new JSONArray();
        for (int i = 0; i<mArray.size(); i++){
            JSONObject obj = new JSONObject();
            try {
                obj.put("index", i);
                obj.put("question", mArray.get(i).getmQuestion());
                ja.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ja;
    }


    /**
     * Dialog for typing one new question. Non-empty text is appended to the list and the dialog
     * closes; empty text shows an error and keeps the dialog open.
     */
    private void FeedBackDialog() {
        final Dialog dialogPaidfeedback = new Dialog(mActivity);
        dialogPaidfeedback.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPaidfeedback.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialogPaidfeedback.setContentView(R.layout.alert_logbook_question);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window dailogWindow = dialogPaidfeedback.getWindow();
        dailogWindow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(dailogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dailogWindow.setAttributes(lp);
        final EditText edt_Question =dialogPaidfeedback.findViewById(R.id.edt_log_question);
        final View view =dialogPaidfeedback.findViewById(R.id.view_logbook_question);
        FontButton btSubmitQuestion = dialogPaidfeedback.findViewById(R.id.btn_submit_question);
        FontButton btCanceld = dialogPaidfeedback.findViewById(R.id.btn_cancel);
        // Touching anywhere on the dialog body focuses the field and forces the soft keyboard up.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                {
                    edt_Question.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edt_Question, InputMethodManager.SHOW_FORCED);
                    dailogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }


                // Returning false leaves the touch unconsumed, so the touched views still get
                // their normal handling.
                return false;
            }
        });
        btSubmitQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a zero-length string is refused. Text made only of spaces passes and
                // becomes a question.
                if (!edt_Question.getText().toString().isEmpty()) {
                    FeedBack mFeddBack = new FeedBack();
                    mFeddBack.setmQuestion(edt_Question.getText().toString());
                    // If questions are already shown, the new one goes into the adapter's own list
                    // and is refreshed in place. If none are shown, it goes into mArray and a
                    // fresh layout manager and adapter are installed over it.
                    if (feedbackAdapter.mList.size()>0) {

                        feedbackAdapter.mList.add(mFeddBack);
                        feedbackAdapter.notifyDataSetChanged();
                    }else {
                        mArray.add(mFeddBack);
                        mFeedbackRV.setHasFixedSize(true);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,1);
                        mFeedbackRV.setLayoutManager(gridLayoutManager);
                        feedbackAdapter = new FeedbackAdapter(mActivity,mArray, mContext,true);
                        mFeedbackRV.setAdapter(feedbackAdapter);

                    }
                    // Dismissed only after a question is added; the empty-text path keeps the
                    // dialog open for correction.
                    dialogPaidfeedback.dismiss();

                }else {
                    edt_Question.requestFocus();
                    edt_Question.setError("Please enter question");
                }



            }
        });
        btCanceld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPaidfeedback.dismiss();

            }
        });

        dialogPaidfeedback.show();

    }

    private void AlertLogbookPaidDialog() {

        final Dialog dialogPaidfeedback = new Dialog(mActivity);
        dialogPaidfeedback.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPaidfeedback.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialogPaidfeedback.setContentView(R.layout.alert_log_feedback);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window dailogWindow = dialogPaidfeedback.getWindow();
        dailogWindow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(dailogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dailogWindow.setAttributes(lp);

        FontButton btOk = dialogPaidfeedback.findViewById(R.id.btn_ok);
        FontButton btCanceld = dialogPaidfeedback.findViewById(R.id.btn_canceled);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewOptions.setVisibility(View.GONE);
                CreateEventFragment_4.this.tvViewFull.setVisibility(View.VISIBLE);
                status="add";
                AddSkipFeedback();
                event.setHas_feedback("yes");
                btnSkip.setVisibility(View.VISIBLE);
                CreateEventMainFragment.imgInfo.setVisibility(View.VISIBLE);
                dialogPaidfeedback.dismiss();
            }
        });
        btCanceld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPaidfeedback.dismiss();
            }
        });

        dialogPaidfeedback.show();
    }

    private void AddSkipFeedback() {        FormBody body = new FormBody.Builder()
            .add("user_id", mGlobal.mActiveUser.getUser_id())
            .add("event_id", eventID)
            .add("status", status)
            .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-portal.example/api/v0.1/event_feedback_info", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single handler for every reply. It parses the body as JSON. Copy-endpoint replies either
     * fill the picker or append suggested questions. Other replies branch on status: "add", "skip"
     * or "GET_FEEDBACK_QUES". Each branch checks the reply's "status" string against "true" and
     * otherwise toasts its "message". View work is posted with runOnUiThread so it runs on the
     * main thread whichever thread delivers the callback. Any parse error is caught by the outer
     * catch and logged.
     */
    @Override
    public void onSuccess(Call call, String rspJson) {
        Log.d("res~~~~~~~~~~~~~", rspJson);
        try {
            final JSONObject jsonObject = new JSONObject(rspJson);
            // Copy replies are matched by the full request URL, independent of the status field.
            if (call.request().url().toString().equals("https://events-portal.example/api/v0.1/fetch_events_logbook_feedback")) {
                if (jsonObject.getString("status").equals("true")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Rebuilt for each reply, so a second fetch does not mix in
                                // entries from the first.
                                temp = new ArrayList<>();
                                JSONArray mjsonarray = jsonObject.getJSONArray("response");
                                JsonParser jsonParser = new JsonParser();
                                JsonElement jsonElement = jsonParser.parse(mjsonarray.toString());
                                Gson mgson = new Gson();
                                try {
                                    // Gson maps each element of "response" to a
                                    // logbookFeedbackQuestionsCopyModel, keeping the server's
                                    // order.
                                    for (JsonElement element : jsonElement.getAsJsonArray()) {
                                        logbookFeedbackQuestionsCopyModel modal = mgson.fromJson(element, logbookFeedbackQuestionsCopyModel.class);
                                        temp.add(modal);
                                    }
                                    mArrayCopylogbooks = new ArrayList<>();
                                    ObjectDialogLogFeedCopy object;
                                    for (int i = 0; i < temp.size(); i++) {
                                        object = new ObjectDialogLogFeedCopy();
                                        object.setObject(temp.get(i));
                                        try {
                                            // Pre-checks the row whose event name matches the last
                                            // picked event. Before any pick,
                                            // selectedLogbookCopyItem is null, so this throws; the
                                            // catch logs it and no row is checked.
                                            if (((logbookFeedbackQuestionsCopyModel)object.getObject()).getEvent_name().equals(((logbookFeedbackQuestionsCopyModel) selectedLogbookCopyItem.getObject()).getEvent_name())) {
                                                object.setChecked(true);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        mArrayCopylogbooks.add(object);

                                    }
                                    // "feedback" shows the picker so the user chooses an event;
                                    // otherwise the first entry's questions are used directly.
                                    if (statusTag.equals("feedback")){
                                        mDialog(mArrayCopylogbooks,null,"Choose event to Copy logbook from");
                                    }else {
                                        try {
                                            // Suggested questions come from the first entry only.
                                            // An empty response makes get(0) throw, which is
                                            // caught, and nothing is added.
                                            List<logbookFeedbackQuestionsCopyModel.Feedback> feedback = ((logbookFeedbackQuestionsCopyModel) mArrayCopylogbooks.get(0).getObject()).getFeedback();
                                            for (int i = 0; i < feedback.size(); i++) {
                                                logbookFeedbackQuestionsCopyModel.Feedback mfeedbackTemp = feedback.get(i);
                                                FeedBack mFeddBack = new FeedBack();
                                                mFeddBack.setmQuestion(mfeedbackTemp.getQuestion());
                                                mFeddBack.setmQuestionID(mfeedbackTemp.getFeedback_id());
                                                mArray.add(mFeddBack);
                                                // A new adapter over the whole mArray is installed
                                                // on every pass, so after the loop the last one
                                                // shows all questions, old and new.
                                                feedbackAdapter = new FeedbackAdapter(mActivity,mArray, mContext,true);
                                                mFeedbackRV.setAdapter(feedbackAdapter);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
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

            }else{


                 // Branches on the status set by whichever call was sent last.
                 if (status.equals("add")) {

                    if (jsonObject.getString("status").equals("true")) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A paid event jumps to CongratsFragment through the activity's
                                // fragment manager, leaving the step flow with EDITING true. An
                                // unpaid one goes on to step 5 with has_feedback set to "yes" and
                                // the incoming editing flag.
                                if (event.getPayment_status() != null && event.getPayment_status().equals("true")) {

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("EVENT", event);
                                    bundle.putBoolean("EDITING", true);
                                    Utility.ReplaceFragment(new CongratsFragment(), mActivity.getSupportFragmentManager(), bundle);
                                    CreateEventMainFragment.imgInfo.setVisibility(View.GONE);

                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("EDITING", editing);
                                    event.setHas_feedback("yes");
                                    bundle.putSerializable("EVENT", event);
                                    Utility.ReplaceFragment_create_event(new CreateEventFragment_5(), getFragmentManager(), bundle);
                                    CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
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
                } else if (status.equals("skip")) {
                    // Same routing as "add", except that an unpaid event reaches step 5 marked
                    // has_feedback "no".
                    if (jsonObject.getString("status").equals("true")) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (event.getPayment_status() != null && event.getPayment_status().equals("true")) {

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("EVENT", event);
                                    bundle.putBoolean("EDITING", true);
                                    Utility.ReplaceFragment(new CongratsFragment(), mActivity.getSupportFragmentManager(), bundle);
                                    CreateEventMainFragment.imgInfo.setVisibility(View.GONE);

                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("EDITING", editing);
                                    event.setHas_feedback("no");
                                    bundle.putSerializable("EVENT", event);
                                    Utility.ReplaceFragment_create_event(new CreateEventFragment_5(), getFragmentManager(), bundle);
                                    CreateEventMainFragment.imgInfo.setVisibility(View.GONE);

                                }
                            }
                        });
                    } else {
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
                }else if (status.equalsIgnoreCase("GET_FEEDBACK_QUES")) {
                     if (jsonObject.getString("status").equals("true")) {
                         mActivity.runOnUiThread(new Runnable() {
                             @Override
                             public void run() {

                                 try {
                                     // Each entry needs "question" and "question_id". A missing
                                     // key throws and stops the loop, leaving the questions read
                                     // so far in mArray.
                                     JSONArray jsonArray = jsonObject.getJSONArray("response");
                                      for (int i=0;i<jsonArray.length();i++){
                                          JSONObject mObject = jsonArray.getJSONObject(i);
                                          FeedBack mFeddBack = new FeedBack();
                                          mFeddBack.setmQuestion(mObject.getString("question"));
                                          mFeddBack.setmQuestionID(mObject.getString("question_id"));
                                          mArray.add(mFeddBack);
                                          // The layout manager and adapter are recreated on every
                                          // pass, and the last pass's adapter shows the full list.
                                          mFeedbackRV.setHasFixedSize(true);
                                          GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,1);
                                          mFeedbackRV.setLayoutManager(gridLayoutManager);
                                          feedbackAdapter = new FeedbackAdapter(mActivity,mArray, mContext,true);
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
                                     Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
                             }
                         });
                     }
                 }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen, searchable list of prior events; picking one appends that event's questions.
     * Inside this method, the mArray parameter shadows the field and holds the picker rows, so the
     * fragment's questions are reached as CreateEventFragment_4.this.mArray.
     */
    private void mDialog(final ArrayList<ObjectDialogLogFeedCopy> mArray, final TextView showEventType, String header_text) {

        final Dialog dialog = new Dialog(mContext);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.select_options_dialog);
        // Keeps the keyboard hidden when the dialog opens, so the list stays visible until the
        // user taps the search field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCancelable(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window dailogWindow = dialog.getWindow();
        dailogWindow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(dailogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dailogWindow.setAttributes(lp);
        final ImageView img_CanceledButton = dialog.findViewById(R.id.img_cancel);
        TextView headerText = dialog.findViewById(R.id.tv_head);
        headerText.setText(header_text);
        final ListView OptionsLIST_VIEW = dialog.findViewById(R.id.lv_select_options);
        View mVheader_options = dialog.findViewById(R.id.v_header_options);
        // The header options strip in the shared layout is not used by this picker.
        mVheader_options.setVisibility(View.GONE);
        final SelectCopyLogbookDialogAdopter mOptionsAdopter = new SelectCopyLogbookDialogAdopter(mContext, mArray);
        OptionsLIST_VIEW.setAdapter(mOptionsAdopter);

        final FontEditText mEDText = dialog.findViewById(R.id.ed_search);
        mEDText.setText("");
        Utility.hideKeyBoard(mActivity);
        mEDText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Refilters the adapter on every edit, using the whole current text as the
                    // query.
                    mOptionsAdopter.FilterList(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        img_CanceledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        OptionsLIST_VIEW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the filtered rows, because those are what the list shows.
                // Tapping the already-checked row adds nothing and only closes the dialog. This
                // also applies across fetches, since the last pick is pre-checked when the rows
                // are rebuilt, so the same event's questions are not copied twice in a row.
                if (!mOptionsAdopter.mFilterArray.get(position).isChecked){
                    // Clears the check on every row, then checks the tapped row, leaving exactly
                    // one selection.
                    for (int i = 0; i <mOptionsAdopter.mArray.size(); i++){
                        mOptionsAdopter.mArray.get(i).setChecked(false);
                        mOptionsAdopter.mFilterArray.get(position).setChecked(true);
                    }
                    mOptionsAdopter.notifyDataSetChanged();


                    // Remembered so the next fetch can pre-check this event in the rebuilt rows.
                    selectedLogbookCopyItem = mOptionsAdopter.mFilterArray.get(position);

                    try {
                        List<logbookFeedbackQuestionsCopyModel.Feedback> feedback = ((logbookFeedbackQuestionsCopyModel) selectedLogbookCopyItem.getObject()).getFeedback();
                        for (int i = 0; i < feedback.size(); i++) {
                            logbookFeedbackQuestionsCopyModel.Feedback mfeedbackTemp = feedback.get(i);
                            FeedBack mFeddBack = new FeedBack();
                            mFeddBack.setmQuestion(mfeedbackTemp.getQuestion());
                            mFeddBack.setmQuestionID(mfeedbackTemp.getFeedback_id());
                            CreateEventFragment_4.this.mArray.add(mFeddBack);
                            // As with suggested questions, the adapter is replaced on each pass,
                            // and the final one shows every question.
                            feedbackAdapter = new FeedbackAdapter(mActivity,CreateEventFragment_4.this.mArray, mContext,true);
                            mFeedbackRV.setAdapter(feedbackAdapter);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                // The picker closes after any tap, whether or not questions were added.
                dialog.dismiss();

            }
        });

        dialog.show();
    }


}
