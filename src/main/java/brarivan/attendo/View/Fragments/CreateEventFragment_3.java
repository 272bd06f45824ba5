/*
 * Runs the logbook step of the event creation flow, where the user builds a list of free-text and
 * four-option checkbox questions, copies questions from an earlier event, or skips the logbook.
 * Questions collect in logbookList and are shown through LogbookRVAdapter in a one-column grid.
 * Every server reply comes back through onSuccess, which picks its branch by request URL for the
 * copy fetch and otherwise by the shared status field, so status has to be set before each request
 * goes out. A successful save or skip records the has_logbook flag on the event and replaces this
 * fragment with CreateEventFragment_4. The parent fragment must implement
 * CreateEventStepsListener, and the arguments must carry "EDITING" and "EVENT".
 */
package brarivan.attendo.View.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenu;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.LogbookRVAdapter;
import brarivan.attendo.Controller.Adapters.SelectCopyLogbookDialogAdopter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Logbook;
import brarivan.attendo.Model.LogbookQuestions;
import brarivan.attendo.Model.ObjectDialogLogFeedCopy;
import brarivan.attendo.Model.logbookFeedbackQuestionsCopyModel;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.CreateEventStepsListener;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the HttpHelper callback for all four
 * requests it sends, so one onSuccess serves every endpoint.
 */
public class CreateEventFragment_3 extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {
    public View viewHeader;
    RecyclerView mLogbookRV;
    /**
     * Backing list for the question grid, filled by the dialogs, by the loaded questions and by
     * the copy dialog; it holds Logbook items whose mtype decides how ConvertJson serialises them.
     */
    ArrayList<Logbook>logbookList;
    /**
     * Several paths replace this adapter with a new one over logbookList instead of updating it,
     * so code that keeps a reference to it should fetch the field again after any of them.
     */
    LogbookRVAdapter mLogAdopter;
    /**
     * Dimming overlay shown while the speed-dial menu is open; it is hidden on item selection, on
     * menu close and in onStop.
     */
    View viewBlur;
    Handler myHandler;
    public FontTextView btnSkip;
    private TextView textSkip;
    /**
     * Holds the Gson-parsed copy models from the last copy-list response; it is replaced with a
     * new list on each such response.
     */
    ArrayList<logbookFeedbackQuestionsCopyModel> temp=new ArrayList<>();

    private TextView btnNext;
    public FontTextView tvExitFull;
    public FabSpeedDial fab_EventsSort;
    Logbook mlogbook;
    /**
     * The two panels swap visibility: viewOptions offers to create or skip a logbook, while mView
     * holds the question editor.
     */
    private View viewOptions;
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    CreateEventStepsListener stepsListener;
     /**
      * Read from the arguments; it is forwarded unchanged to step 4, while the back button always
      * sends true to step 2.
      */
     boolean editing;
    Events event;
    String eventID;
    /**
     * Routing tag read by onSuccess: "add" after a save, "skip" after a skip, or the question-list
     * URL after the initial load. AddSkipLogbook also posts its value as the request's status
     * parameter.
     */
    String status;
    ImageView imgCreateLogBook, imgSkip;
    View mView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init looks up every view and sets mActivity, mContext and mGlobal, which
        // onActivityCreated relies on, so this must run first.
        View view = inflater.inflate(R.layout.create_event_fragment_3, null);
        return Init(view);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is set in Init during onCreateView, which the fragment lifecycle runs before
        // this callback.
        ActivityMain.SetImageInfo(CreateEventMainFragment.ImgInfo,mContext.getString(R.string.INFO_TAG_CREATE_EVENT3));
        // The cast throws ClassCastException if the parent fragment does not implement
        // CreateEventStepsListener; 2 is the step index passed for this screen.
        stepsListener = (CreateEventStepsListener) getParentFragment();
        stepsListener.UpdateSteps(2);
        // getArguments() must be non-null and hold an Events under "EVENT"; eventID is taken from
        // it and sent with every request below.
        editing = getArguments().getBoolean("EDITING");
        event = (Events) getArguments().getSerializable("EVENT");
        eventID = event.getEvent_id();

        // The speed-dial offers the same three actions as the action sheet: copy from another
        // event, add a text question, add a checkbox question.
        fab_EventsSort.setMenuListener(new FabSpeedDial.MenuListener() {

            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // Returning true lets the menu open; the blur overlay is shown behind it.
                viewBlur.setVisibility(View.VISIBLE);
                return true;
            }
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.copy_from_event:
                        CallCopyLogbookApi();
                        break;
                    case R.id.add_text:
                        CreatQuestionDialog();
                        break;
                    case R.id.add_check:
                        CreateQuestionCheclboxDialog();
                        break;
                }
                // Hidden after any item, including ids not matched above, so the overlay never
                // stays up once a choice is made.
                viewBlur.setVisibility(View.GONE);
                return true;
            }
            @Override
            public void onMenuClosed() {
                viewBlur.setVisibility(View.GONE);
                //Release the background view
            }

        });

        // Starts with an empty list; when editing an event that has a logbook, the loaded
        // questions are appended to this same list in onSuccess.
        logbookList = new ArrayList<>();
        mLogbookRV.setHasFixedSize(true);
        mLogbookRV.setLayoutManager(new GridLayoutManager(mContext, 1));
        // The true flag and the activity are passed through to LogbookRVAdapter; their meaning
        // lives in that class.
        mLogAdopter = new LogbookRVAdapter(mContext, logbookList, true, mActivity);
        mLogbookRV.setAdapter(mLogAdopter);
        imgSkip.setOnClickListener(this);
        textSkip.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        btSubmittLogbook.setOnClickListener(this);
        // The back arrow belongs to the parent fragment; pointing it at this fragment routes it
        // through the img_back case of onClick while this step is shown.
        CreateEventMainFragment.imgBack.setOnClickListener(this);
        imgCreateLogBook.setOnClickListener(this);
        myHandler = new Handler();
        // Only in edit mode does the screen adapt to the saved event; for a new event the layout's
        // default visibility is left as is.
        if (editing) {
            // The comparison is case-sensitive, so only the exact value "yes" triggers loading the
            // saved questions.
            if(event.getHas_logbook().equals("yes"))
            {
                viewOptions.setVisibility(View.GONE);
                // The URL string serves as the status tag that routes the question-list response
                // in onSuccess, so it is set before the request is sent.
                status="https://app-server.example/api/v0.1/get_logbook_question";
                GetLogBookQuestion();
                viewBlur.setVisibility(View.GONE);
            }
            else
            {
                // An edited event without a logbook starts on the create-or-skip panel with the
                // editor and info icon hidden.
                viewOptions.setVisibility(View.VISIBLE);
                mView.setVisibility(View.GONE);
                CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
            }

        }

        // Replaces whatever listener the parent set on the info icon, for as long as this step is
        // shown.
        CreateEventMainFragment.imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the hexadecimal code point into a single char that prefixes each line of
                // the help text as a bullet.
                char emoji = (char) Integer.parseInt("27A4", 16);
                String message = emoji + " Use the + icon at bottom to add questions multiple times" + "\n";
                message += emoji + " Choose a type of question for your Logbook" + "\n";
                message += emoji + " For a brief answer select question type 'TextBox'" + "\n";
                message += emoji + " For a multiple choice answer choose type 'Check box'" + "\n";
                message += emoji + " You can also use Logbook questions composed for a prior event, choose 'Copy from another event'" + "\n";
                message += emoji + " Remember you can add as many questions as you want, just by tapping the + icon" + "\n";
                message += emoji + " You can always delete a question by pressing the trash icon";
                Utility.ShowInfo(mActivity, "QuickCreate LogBook Form", "Description:", message, "", "");
            }
        });

    }


    //---------------GET LOGBOOK QUESTIONS FROM API-----------
    private void GetLogBookQuestion() {
        // Sends the user and event ids to the question-list endpoint; the reply is handled by the
        // status branch in onSuccess, which requires status to hold the same URL string first, as
        // onActivityCreated does.
        FormBody formBody = new FormBody.Builder().add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", eventID)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://app-server.example/api/v0.1/get_logbook_question", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //---------------END GET LOGBOOK QUESTIONS FROM API-----------
    //------------------- CALL API TO GET ALL LOGBOOK OF USER---------
    private void CallCopyLogbookApi() {
        // The "logbook" status asks for logbook data, and the reply is routed in onSuccess by
        // comparing the request URL rather than status, so status is left untouched here.
        FormBody formBody = new FormBody.Builder().add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", eventID)
                .add("status", "logbook")
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://app-server.example/api/v0.1/fetch_events_logbook_feedback", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //------------END API ---------------------------

    private ObjectDialogLogFeedCopy selectedLogbookCopyItem = null;
    /**
     * Rows for the copy dialog, one per copy model in temp, each wrapping its model with a checked
     * flag.
     */
    private ArrayList<ObjectDialogLogFeedCopy>mArrayCopylogbooks;

    //-----CREATE CHECK BOX ALERT--------
    private void CreateQuestionCheclboxDialog() {
        // Builds the checkbox-question dialog: a transparent, untitled window, full width and
        // wrapped height, anchored to the start edge and centred vertically.
        final Dialog dialogCreateQuestion = new Dialog(mActivity);
        dialogCreateQuestion.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        dialogCreateQuestion.getWindow().setBackgroundDrawable(back);
        dialogCreateQuestion.setContentView(R.layout.alert_logbook_question_checkbox);
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window = dialogCreateQuestion.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        final EditText edtQuestion = (EditText) dialogCreateQuestion.findViewById(R.id.edt_ques_text);
        final EditText edtOpt1 = (EditText) dialogCreateQuestion.findViewById(R.id.edt_question_opt1);
        EditText edtOpt2 = (EditText) dialogCreateQuestion.findViewById(R.id.edt_question_opt2);
        EditText edtOpt3 = (EditText) dialogCreateQuestion.findViewById(R.id.edt_question_opt3);
        EditText edtOpt4 = (EditText) dialogCreateQuestion.findViewById(R.id.edt_question_opt4);
        Button btnSubmit = (Button) dialogCreateQuestion.findViewById(R.id.btn_submit_logbkCheck);
        Button btnCancel = (Button) dialogCreateQuestion.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCreateQuestion.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order and only the first empty one gets focus and an
                // error, so at most one message shows per tap; text of spaces passes.
                if (edtQuestion.getText().toString().equalsIgnoreCase("")) {
                    edtQuestion.requestFocus();
                    edtQuestion.setError("Please enter question text");
                } else if (edtOpt1.getText().toString().equalsIgnoreCase("")) {
                    edtOpt1.requestFocus();
                    edtOpt1.setError("Please enter option 1");
                } else if (edtOpt2.getText().toString().equalsIgnoreCase("")) {
                    edtOpt2.requestFocus();
                    edtOpt2.setError("Please enter option 2");
                } else if (edtOpt3.getText().toString().equalsIgnoreCase("")) {
                    edtOpt3.requestFocus();
                    edtOpt3.setError("Please enter option 3");
                } else if (edtOpt4.getText().toString().equalsIgnoreCase("")) {
                    edtOpt4.requestFocus();
                    edtOpt4.setError("Please enter option 4");
                } else {
                    // A checkbox question keeps its four options in one LogbookQuestions object at
                    // position 0 of mLogQuestionArray, which is where ConvertJson reads them back.
                    Logbook logbook = new Logbook();
                    logbook.setmLogQuestion(edtQuestion.getText().toString());
                    LogbookQuestions logbookQuestions = new LogbookQuestions();
                    logbookQuestions.setmLogOption1(edtOpt1.getText().toString());
                    logbookQuestions.setmLogOption2(edtOpt2.getText().toString());
                    logbookQuestions.setmLogOption3(edtOpt3.getText().toString());
                    logbookQuestions.setmLogOption4(edtOpt4.getText().toString());
                    logbook.mLogQuestionArray.add(logbookQuestions);
                    logbook.setMtype("checkbox");
                    logbook.setmResponseType("GET_LOGBOOK");
                    // When the adapter already shows items the question is appended to its list
                    // and the view refreshed; otherwise it goes into logbookList and a fresh
                    // adapter is built over that list.
                    if (mLogAdopter.mList.size()>0)
                    {
                        mLogAdopter.mList.add(logbook);
                        mLogAdopter.notifyDataSetChanged();
                    }
                    else
                    {
                        logbookList.add(logbook);
                        mLogbookRV.setHasFixedSize(true);
                        mLogbookRV.setLayoutManager(new GridLayoutManager(mContext, 1));
                        mLogAdopter = new LogbookRVAdapter(mContext, logbookList, true, mActivity);
                        mLogbookRV.setAdapter(mLogAdopter);
                    }
                    dialogCreateQuestion.dismiss();
                }
            }
        });
        dialogCreateQuestion.show();
    }
    //------------END CHECK BOX ALERT--------

    public void ActionSheetDialog(final Activity activity, String title, String message) {
        // Bottom sheet with the same question actions as the speed-dial; each action button closes
        // the sheet after starting its action, and the message argument is not shown.
        final Dialog dialogStatmentActions = new Dialog(activity, R.style.DialogSlideAnim);

        dialogStatmentActions.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        dialogStatmentActions.getWindow().setBackgroundDrawable(back);
        dialogStatmentActions.setContentView(R.layout.actionsheet_dialog_logbook);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window = dialogStatmentActions.getWindow();
        // Anchored to the bottom end with full width, so together with the DialogSlideAnim style
        // it reads as a sheet rising from the bottom.
        window.setGravity(Gravity.END | Gravity.BOTTOM);
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        FontButton tvHeader = (FontButton) dialogStatmentActions.findViewById(R.id.tv_header);
        Button btnAddCbQuestion = (Button) dialogStatmentActions.findViewById(R.id.btn_add_cb_question);
        Button btnAddTextQuestion = (Button) dialogStatmentActions.findViewById(R.id.btn_add_text_question);
        Button btnAddSuggestedQuestion = (Button) dialogStatmentActions.findViewById(R.id.btn_add_suggested_question);
        Button btnCopyFrom = (Button) dialogStatmentActions.findViewById(R.id.btn_copy_from);
        Button btnCancel = (Button) dialogStatmentActions.findViewById(R.id.btn_cancel);
        tvHeader.setText(title);
        btnAddCbQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateQuestionCheclboxDialog();
                dialogStatmentActions.dismiss();
            }
        });
        btnAddTextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreatQuestionDialog();
                dialogStatmentActions.dismiss();
            }
        });

        // This button only closes the sheet and adds nothing to the list.
        btnAddSuggestedQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogStatmentActions.dismiss();
            }
        });

        btnCopyFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallCopyLogbookApi();
                dialogStatmentActions.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogStatmentActions.dismiss();
            }
        });
        dialogStatmentActions.show();

    }


    //------CREATE TEXT QUESTION DIALOG--------
    private void CreatQuestionDialog() {
        // Builds the free-text question dialog with the same window setup as the checkbox dialog
        // but a single question field.
        final Dialog dialogCreateQuestion = new Dialog(mActivity);
        dialogCreateQuestion.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        dialogCreateQuestion.getWindow().setBackgroundDrawable(back);
        dialogCreateQuestion.setContentView(R.layout.alert_logbook_question);
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window = dialogCreateQuestion.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        final EditText tvQuestion = (EditText) dialogCreateQuestion.findViewById(R.id.edt_log_question);
        View viewQuestion = dialogCreateQuestion.findViewById(R.id.view_logbook_question);
        FontButton btnSubmit = (FontButton) dialogCreateQuestion.findViewById(R.id.btn_submit_question);
        FontButton btnCancel = (FontButton) dialogCreateQuestion.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCreateQuestion.dismiss();
            }
        });
        // Touching anywhere on the question area focuses the field and forces the soft keyboard
        // open, so the whole area acts as a tap target for typing.
        viewQuestion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tvQuestion.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(tvQuestion, InputMethodManager.SHOW_FORCED);
                dialogCreateQuestion.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a fully empty field is rejected; a question of spaces is accepted.
                if (tvQuestion.getText().toString().isEmpty()) {
                    tvQuestion.requestFocus();
                    tvQuestion.setError("please enter question");
                } else {
                    Logbook logbook = new Logbook();
                    logbook.setmLogQuestion(tvQuestion.getText().toString());
                    // Stored with mtype "TEXT"; ConvertJson compares the type with "checkbox"
                    // ignoring case, so this lands in its text branch and is sent as "text".
                    logbook.setmResponseType("GET_LOGBOOK");
                    logbook.setMtype("TEXT");
                    // Same append-or-rebuild step as the checkbox dialog, so both question types
                    // end up in the same grid.
                    if (mLogAdopter.mList.size()>0)
                    {
                        mLogAdopter.mList.add(logbook);
                        mLogAdopter.notifyDataSetChanged();
                    }
                    else
                    {
                        logbookList.add(logbook);
                        mLogbookRV.setHasFixedSize(true);
                        mLogbookRV.setLayoutManager(new GridLayoutManager(mContext, 1));
                        mLogAdopter = new LogbookRVAdapter(mContext, logbookList, true, mActivity);
                        mLogbookRV.setAdapter(mLogAdopter);
                    }
                    dialogCreateQuestion.dismiss();
                }
            }
        });
        dialogCreateQuestion.show();
    }
    //------END QUESTION DIALOF---------

    private View Init(View view) {
        // mActivity and mContext refer to the same host activity; both are kept because the code
        // passes each in different places.
        mActivity = getActivity();
        mContext = getActivity();
        // The cast requires the application class to be Globals; mGlobal supplies the active user
        // id for every request.
        mGlobal = (Globals) getActivity().getApplicationContext();

        textSkip=(TextView)view.findViewById(R.id.tx_skip_lb);
        viewBlur = view.findViewById(R.id.view_blur);
        mLogbookRV = (RecyclerView) view.findViewById(R.id.rv_logbook);
        btnSkip = (FontTextView) view.findViewById(R.id.btn_skip);
        // btSubmittLogbook is declared further down the class; field order does not matter for use
        // inside methods.
        btSubmittLogbook = (Button) view.findViewById(R.id.btn_submit_logbook);
        btnNext = (TextView) view.findViewById(R.id.btn_next);
        mView = view.findViewById(R.id.view_logbook);
        fab_EventsSort = (FabSpeedDial) view.findViewById(R.id.fab_sort);
        viewHeader = (RelativeLayout) view.findViewById(R.id.view_header);
        imgCreateLogBook = (ImageView) view.findViewById(R.id.img_create_logbook);
        imgSkip=(ImageView) view.findViewById(R.id.img_skip);
        viewOptions = view.findViewById(R.id.view_options);



        return view;
    }


    /**
     * Submit button that saves the logbook; its click reaches AddLogbookAPI through the
     * btn_submit_logbook case.
     */
    Button btSubmittLogbook;
    @Override
    public void onClick(View view) {
        // Every clickable view wired in onActivityCreated comes through here, dispatched by view
        // id.
        switch (view.getId()) {
            case R.id.btn_next:
                // Next moves on to step 4 without sending any logbook data; it is the only path
                // that also puts "EVENT_ID" in the bundle.
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_ID", eventID);
                bundle.putBoolean("EDITING", editing);
                bundle.putSerializable("EVENT", event);
                Utility.ReplaceFragment_create_event(new CreateEventFragment_4(), getFragmentManager(), bundle);
                CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
                break;
            case R.id.btn_skip:
                // Both skip buttons post the skip request right away without asking; only the
                // tx_skip_lb text asks first.
                status = "skip";
                AddSkipLogbook();
                break;
            // Same as btn_skip, and also hides the parent's info icon before the reply comes back.
            case R.id.img_skip:
                status = "skip";
                AddSkipLogbook();
                CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
                break;

            // Going back rebuilds step 2 with EDITING forced to true, so step 2 treats the event
            // as one being edited whatever mode this step was in.
            case R.id.img_back:
                Bundle bund = new Bundle();
                bund.putSerializable("EVENT", event);
                bund.putBoolean("EDITING", true);
                Utility.ReplaceFragment_create_event(new CreateEventFragment_2(), getFragmentManager(), bund);
                break;
            // Saves the current question list, which moves on to step 4 once the server confirms.
            case R.id.btn_submit_logbook:
                AddLogbookAPI();
                break;
            // Opens a confirmation dialog whose OK reveals the question editor; nothing is sent to
            // the server from that dialog.
            case R.id.img_create_logbook:
                AlertLogbookPaidDialog();
                break;
            // Asks for confirmation first; its OK runs the same skip request as the skip buttons.
            case R.id.tx_skip_lb:
                ShowSkipAlert(mActivity,"Warning!","Are you srure you want to skip logbook?"+"\n"+"You may lose any logbook data if you have added.");
                break;

        }
    }


    //---------------ADD LOGBOOK API -------------------------
    private void AddLogbookAPI() {

        // An empty list is rejected with an alert and no request, so status keeps its previous
        // value.
        if (mLogAdopter.mList.size()== 0) {
            Utility.ShowAlert(mActivity, "Logbook", "Please enter Logbook");
        }
        else {
            // Set before the request so that onSuccess takes the "add" branch for this reply.
            status="add";
            // The list comes from the adapter, which is what the grid shows, rather than from
            // logbookList directly.
            JSONArray logbook = ConvertJson(mLogAdopter.mList);

            // logbook_question carries the JSON array as text, and status "add" is also sent so
            // the server can tell a save from a skip on this shared endpoint.
            FormBody formBody = new FormBody.Builder().add("user_id", mGlobal.mActiveUser.getUser_id())
                    .add("event_id", eventID)
                    .add("logbook_question",String.valueOf(logbook)).add("status", status)
                    .build();
            try {
                HttpHelper.CallApi(mActivity, "https://app-server.example/api/v0.1/event_logbook_info", formBody, this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //---------------END LOGBOOK API --------------------------

    private JSONArray ConvertJson(ArrayList<Logbook> mArray) {
        // Maps each Logbook to a JSON object keyed by its position; any type other than "checkbox"
        // becomes "text".
        JSONArray mFeedBackJson = new JSONArray();
        for (int i = 0; i < mArray.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                Logbook logbook = mArray.get(i);
                // Example: a text question then a checkbox question give
                // [{"question":q0,"type":"text","index":0},{"options":[o1,o2,o3,o4],"question":q1,"type":"checkbox","index":"1"}];
                // the checkbox index is written as a string and the text index as a number.
                if (logbook.getMtype().equalsIgnoreCase("checkbox")) {
                    JSONArray opArray = new JSONArray();
                    // Reads only the first LogbookQuestions entry; a checkbox Logbook with an
                    // empty mLogQuestionArray throws here, and that exception is not a
                    // JSONException.
                    LogbookQuestions logbookQuestions = logbook.mLogQuestionArray.get(0);
                    opArray.put(logbookQuestions.getmLogOption1());
                    opArray.put(logbookQuestions.getmLogOption2());
                    opArray.put(logbookQuestions.getmLogOption3());
                    opArray.put(logbookQuestions.getmLogOption4());
                    object.put("options", opArray);
                    object.put("question", logbook.getmLogQuestion());
                    object.put("type", "checkbox");
                    object.put("index", String.valueOf(i));
                } else {

                    object.put("question", logbook.getmLogQuestion());
                    object.put("type", "text");
                    object.put("index", i);
                }
                mFeedBackJson.put(object);
            } catch (JSONException e) {
                // A JSONException drops only the current item; the loop carries on with the next
                // index, so later items keep their original position numbers.
                e.printStackTrace();
            }
        }
        return mFeedBackJson;
    }

    public void ShowSkipAlert(Activity activity, String title, String message) {
        // Confirmation dialog for skipping; title and message come from the caller, with the same
        // window setup as the question dialogs.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(back);
        dialog.setContentView(R.layout.alert_skip_questions);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_header);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_msg);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        tvHeader.setText(title);
        tvMessage.setText(message);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status must be "skip" before AddSkipLogbook runs, since it posts that value and
                // onSuccess routes on it.
                status = "skip";
                AddSkipLogbook();
                dialog.dismiss();
                CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void AlertLogbookPaidDialog() {
        // Confirmation dialog for starting a logbook; OK switches from the options panel to the
        // editor, Cancel leaves both panels as they were.
        final Dialog dialogPaidLogbook = new Dialog(mActivity);
        dialogPaidLogbook.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        dialogPaidLogbook.getWindow().setBackgroundDrawable(back);
        dialogPaidLogbook.setContentView(R.layout.alert_log_feedback);
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window = dialogPaidLogbook.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        FontButton btnOk = (FontButton) dialogPaidLogbook.findViewById(R.id.btn_ok);
        FontButton btnCanceled = (FontButton) dialogPaidLogbook.findViewById(R.id.btn_canceled);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses what onActivityCreated does for an event without a logbook, exposing
                // the editor and the info icon.
                viewOptions.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
                CreateEventMainFragment.imgInfo.setVisibility(View.VISIBLE);
                dialogPaidLogbook.dismiss();
            }
        });
        btnCanceled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPaidLogbook.dismiss();
            }
        });

        dialogPaidLogbook.show();
    }
    @Override
    public void onSuccess(Call call, final String responseBody) {
        // Logs the raw body under a fixed tag before parsing; a body that is not a JSON object
        // falls to the outer catch and nothing changes on screen.
        Log.d("res~~~~~~~~~~~~~", responseBody);
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseBody);
            // The copy fetch is matched first by its request URL, so it works whatever status
            // holds; every other reply is routed by status instead.
            if (call.request().url().toString().equals("https://app-server.example/api/v0.1/fetch_events_logbook_feedback")) {
                if (jsonObject.getString("status").equals("true")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UI work for each branch is posted with runOnUiThread because it
                            // creates dialogs and changes views.
                            temp = new ArrayList<>();
                            try {
                                JSONArray responseArr = jsonObject.getJSONArray("response");
                                // The org.json array is turned back into text and re-parsed with
                                // Gson, so each element maps straight onto
                                // logbookFeedbackQuestionsCopyModel.
                                JsonElement jelement = new JsonParser().parse(responseArr.toString());
                                Gson gson = new Gson();
                                try {
                                    JsonArray a = jelement.getAsJsonArray();
                                    for (JsonElement jo : a) {
                                        logbookFeedbackQuestionsCopyModel obj = gson.fromJson(jo, logbookFeedbackQuestionsCopyModel.class);
                                        temp.add(obj);
                                    }
                                    // Rebuilt on each fetch, so the dialog always lists the latest
                                    // events and never repeats rows from an earlier fetch.
                                    mArrayCopylogbooks=new ArrayList<>();
                                    for (int i=0;i<temp.size();i++)
                                    {
                                        ObjectDialogLogFeedCopy itemDialog=new ObjectDialogLogFeedCopy();
                                        itemDialog.setObject(temp.get(i));
                                        try
                                        {
                                            // Marks the row whose event name matches the one
                                            // chosen last time; while nothing has been chosen yet
                                            // this lookup throws, the exception is caught, and the
                                            // row stays unchecked.
                                            if (((logbookFeedbackQuestionsCopyModel)itemDialog.getObject()).getEvent_name().equals(((logbookFeedbackQuestionsCopyModel)selectedLogbookCopyItem.getObject()).getEvent_name()))
                                            {
                                                itemDialog.setChecked(true);
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                        mArrayCopylogbooks.add(itemDialog);
                                    }
                                    // No TextView is passed because picking an event fills the
                                    // question grid directly instead of a field.
                                    mDialog(mArrayCopylogbooks,null,"Choose event to Copy logbook from");
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    // A status other than "true" only shows the server's message; no dialog opens.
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
            else if (status.equals("add"))
            {
                // A confirmed save marks the event as having a logbook and moves to step 4
                // carrying that updated event.
                if (jsonObject.getString("status").equals("true")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The flag is set on the same Events object that goes in the
                                // bundle, so step 4 sees has_logbook as "yes".
                                event.setHas_logbook("yes");
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("EDITING", editing);
                                bundle.putSerializable("EVENT", event);
                                Utility.ReplaceFragment_create_event(new CreateEventFragment_4(), getFragmentManager(), bundle);
                                CreateEventMainFragment.imgInfo.setVisibility(View.GONE);

                            } catch (Exception e) {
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

            }
            else if (status.equals("skip")) {
                // A confirmed skip records has_logbook as "no" on the event and moves to step 4
                // the same way a save does.
                if (jsonObject.getString("status").equals("true")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("EDITING", editing);
                            event.setHas_logbook("no");
                            bundle.putSerializable("EVENT", event);
                            Utility.ReplaceFragment_create_event(new CreateEventFragment_4(), getFragmentManager(), bundle);
                            CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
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
            }
            else if (status.equals("https://app-server.example/api/v0.1/get_logbook_question"))
            {
                // Loaded questions are tagged "GET_LOGBOOK_API" and keep the server's question_id
                // and index, unlike questions added by hand, which are tagged "GET_LOGBOOK".
                if (jsonObject.getString("status").equals("true")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.setVisibility(View.VISIBLE);
                            CreateEventMainFragment.imgInfo.setVisibility(View.VISIBLE);
                            try {
                                JSONArray jsonArrayResponse = jsonObject.getJSONArray("response");
                                // The inner jsonObject shadows the outer response object inside
                                // this loop; each element must have question, index, question_id
                                // and type.
                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    JSONObject jsonObject = jsonArrayResponse.getJSONObject(i);
                                    Logbook logbook = new Logbook();
                                    logbook.setmLogQuestion(jsonObject.getString("question"));
                                    logbook.setmQuestionInDex(jsonObject.getString("index"));
                                    logbook.setmQuestionID(jsonObject.getString("question_id"));
                                    logbook.setMtype(jsonObject.getString("type"));
                                    String type = jsonObject.getString("type");
                                    logbook.setmResponseType("GET_LOGBOOK_API");
                                    // Checkbox entries need an options array of at least four
                                    // strings; a shorter array or a non-string value throws and
                                    // ends the whole loop, leaving the questions read so far in
                                    // the list.
                                    if (type.equalsIgnoreCase("checkbox")) {
                                        JSONArray options = jsonObject.getJSONArray("options");
                                        LogbookQuestions questions = new LogbookQuestions();
                                        questions.setmLogOption1((String) options.get(0));
                                        questions.setmLogOption2((String) options.get(1));
                                        questions.setmLogOption3((String) options.get(2));
                                        questions.setmLogOption4((String) options.get(3));
                                        logbook.mLogQuestionArray.add(questions);
                                    }
                                    // Appended to logbookList, after which the grid gets a new
                                    // adapter over the full list so every loaded item shows.
                                    logbookList.add(logbook);
                                }
                                mLogbookRV.setHasFixedSize(true);
                                mLogbookRV.setLayoutManager(new GridLayoutManager(mContext, 1));
                                mLogAdopter = new LogbookRVAdapter(mContext, logbookList, true, mActivity);
                                mLogbookRV.setAdapter(mLogAdopter);
                            }
                            catch (JSONException e) {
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
                                // A failed load shows the server's message and falls back to the
                                // create-or-skip panel, so the user can start a new logbook.
                                mView.setVisibility(View.GONE);
                                CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
                                viewOptions.setVisibility(View.VISIBLE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }

        } catch (Exception e) {
            // Any parse failure or missing status key ends up here and leaves the screen as it
            // was.
            e.printStackTrace();
        }
    }

    //-----------ADDING SKIP LOGBOOK API CALL-------------------
    private void AddSkipLogbook() {
        // Posts the current status field as the request's status, so callers set it to "skip"
        // first; the save uses the same endpoint with status "add".
        FormBody formBody = new FormBody.Builder().add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", eventID)
                .add("status", status)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://app-server.example/api/v0.1/event_logbook_info", formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }




    //----------MY OWN SELECT DIALOG--------------------
    private void mDialog(ArrayList<ObjectDialogLogFeedCopy> mArray, TextView tvSelect, String hader)
    {
        // Full-screen searchable picker for the event to copy questions from; the keyboard stays
        // hidden until the search field is used.
        final Dialog dialogOptions=new Dialog(mContext);
        dialogOptions.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back=new ColorDrawable(Color.TRANSPARENT);
        dialogOptions.getWindow().setBackgroundDrawable(back);
        dialogOptions.setContentView(R.layout.select_options_dialog);
        // Keeps the soft keyboard from opening on its own when the dialog appears, because the
        // search field would otherwise take focus.
        dialogOptions.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialogOptions.setCancelable(true);

        DisplayMetrics metrics=new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams wlp=new WindowManager.LayoutParams();
        Window window=dialogOptions.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        wlp.copyFrom(window.getAttributes());
        wlp.width= WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height= WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        ImageView imgCancel=(ImageView) dialogOptions.findViewById(R.id.img_cancel);
        TextView tvHead=(TextView)dialogOptions.findViewById(R.id.tv_head);
        tvHead.setText(hader);
        ListView lvSelect=(ListView)dialogOptions.findViewById(R.id.lv_select_options);
        View header=dialogOptions.findViewById(R.id.v_header_options);
        header.setVisibility(View.GONE);
        // The adapter keeps the full list in mArray and the filtered list in mFilterArray; the
        // ListView positions it reports refer to mFilterArray.
        final SelectCopyLogbookDialogAdopter adopter=new SelectCopyLogbookDialogAdopter(mContext,mArray);
        lvSelect.setAdapter(adopter);
        FontEditText edtSearch=(FontEditText)dialogOptions.findViewById(R.id.ed_search);
        edtSearch.setText("");
        Utility.hideKeyBoard(mActivity);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Each edit re-filters the rows by the typed text; errors from filtering are
                    // caught so typing never closes the dialog.
                    adopter.FilterList(editable.toString());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOptions.dismiss();
            }
        });



        lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row that is already checked does nothing but close the dialog, so the
                // same event's questions are not copied twice in a row.
                if (!adopter.mFilterArray.get(i).isChecked)
                {
                    // Clears every row, including those hidden by the filter, and checks the
                    // tapped one, leaving exactly one checked row.
                    for (int j=0;j<adopter.mArray.size();j++)
                    {
                        adopter.mArray.get(j).setChecked(false);
                        adopter.mFilterArray.get(i).setChecked(true);
                    }
                    adopter.notifyDataSetChanged();
                    // Kept so the next copy-list fetch can pre-check the row with this event name.
                    selectedLogbookCopyItem= adopter.mFilterArray.get(i);

                    //---CODE TO POPULATE LOGBOOK INTO OTHER EVENT

                    try
                    {
                        // The copied questions are appended after any already in logbookList, not
                        // in place of them.
                        List<logbookFeedbackQuestionsCopyModel.Logbook>models=((logbookFeedbackQuestionsCopyModel)selectedLogbookCopyItem.getObject()).getLogbook();
                        for (int k=0;k<models.size();k++)
                        {
                            try
                            {
                                logbookFeedbackQuestionsCopyModel.Logbook eachQuesion=models.get(k);
                                Logbook logbook = new Logbook();
                                logbook.setmLogQuestion(eachQuesion.getQuestion());
                                logbook.setmQuestionInDex(eachQuesion.getQuestion_index());
                                logbook.setMtype(eachQuesion.getType());
                                String type = eachQuesion.getType();
                                logbook.setmResponseType("GET_LOGBOOK_API");
                                if (type.equalsIgnoreCase("checkbox")) {
                                    // Options arrive as one comma-separated string. Example:
                                    // "Yes,No,Maybe,Later" gives four options; "Yes,No" throws at
                                    // options[2], and only that question is skipped by the inner
                                    // catch. Option text holding a comma is split as well.
                                    String[]options=eachQuesion.getOptions().split(",");
                                    LogbookQuestions questions = new LogbookQuestions();
                                    questions.setmLogOption1(options[0]);
                                    questions.setmLogOption2(options[1]);
                                    questions.setmLogOption3(options[2]);
                                    questions.setmLogOption4(options[3]);
                                    logbook.mLogQuestionArray.add(questions);
                                }
                                // Copied questions carry the source question index but no question
                                // id, since the copy model is not read for one.
                                logbookList.add(logbook);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }

                        }
                        // A new adapter over logbookList is set so the grid shows the existing and
                        // copied questions together.
                        mLogbookRV.setHasFixedSize(true);
                        mLogbookRV.setLayoutManager(new GridLayoutManager(mContext, 1));
                        mLogAdopter = new LogbookRVAdapter(mContext, logbookList, true, mActivity);
                        mLogbookRV.setAdapter(mLogAdopter);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }


                }

                // Closes after any tap, whether or not something was copied.
                dialogOptions.dismiss();

            }
        });

        dialogOptions.show();
    }
    //----------END MY OWN SELECT DIALOG--------------------
    @Override
    public void onStop() {
        super.onStop();
        // Clears the overlay so it is not left visible if the fragment stops while the speed-dial
        // menu is open.
        viewBlur.setVisibility(View.GONE);
    }

}
