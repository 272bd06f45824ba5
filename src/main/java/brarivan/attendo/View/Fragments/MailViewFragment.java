/*
 * Shows one email and lets the user reply to it or forward it. On start the fragment reads a
 * view-type string and the email JSON from its arguments, asks the server for the full message,
 * and fills the header, a TextView and a WebView when the answer arrives. Reply and forward open a
 * full-screen compose dialog and, in the same tap, request the recipient list; forwarding needs a
 * pick from that list through a second, searchable dialog. All three requests come back through
 * the one onSuccess callback, which tells them apart by request URL and updates the shared fields
 * mEmail, mArrayRecipients and selectedRecipient.
 */
package brarivan.attendo.View.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fr.arnaudguyon.smartfontslib.FontEditText;

import brarivan.attendo.Controller.Adapters.SelectMailRecipientsDialogAdopter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.EmailModel;
import brarivan.attendo.Model.ObjectDialogRecipient;
import brarivan.attendo.Model.Recipent;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback and click listener, so every request it sends ends in onSuccess or
 * onFailure, and every wired view's tap reaches onClick.
 */
public class MailViewFragment extends Fragment implements HttpHelper.HttpCallback, View.OnClickListener {

    FragmentActivity mActivity;
    View viewMailDetailScreen, viewButtonsMail, viewActioned, viewForward;
    View viewReply, viewMailDetail;
    private ImageView imgBack;
    Context mContext;

    RecyclerView rvMailsent;
    Globals mGlobals;
    EmailModel mEmail;
    WebView WebViewBody;
    TextView tvFirstLetter, tvTime, tvName, tvSubject, tvBody;
    private String ApiType;
    /**
     * Either "reply" or "forward", set by onClick just before the compose dialog opens; read by
     * the dialog and by the send request.
     */
    private String CalledFrom;
    /**
     * The value "Received Mail" makes the header show the sender; any other value from the TYPE
     * argument makes it show the recipient.
     */
    String viewType = "Received Mail";

    /**
     * Picker rows, replaced whole by the recipients branch of onSuccess and emptied after a
     * successful send.
     */
    ArrayList<ObjectDialogRecipient> mArrayRecipients = new ArrayList<>();
    private TextView tvTo;
    /**
     * The recipient the next send goes to; null means none chosen, which blocks sending.
     */
    ObjectDialogRecipient selectedRecipient = null;
    ArrayList<Recipent> recipentsArrList = new ArrayList<>();
    /**
     * Quoted header of the mail being answered, set when the compose dialog opens and appended to
     * the body on send.
     */
    String toFromEtc = "";
    /**
     * The open compose dialog, dismissed from onSuccess after a send succeeds.
     */
    Dialog emailDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout's own layout params are not applied;
        // Init looks up the views and wires clicks before the view is returned.
        return Init(inflater.inflate(R.layout.mail_view_fragment, null));

    }

    private View Init(View v) {
        // mContext and mActivity both hold the host activity; later callbacks use mActivity for
        // runOnUiThread and dialogs.
        mContext = getActivity();
        mActivity = getActivity();
        // The application object is cast to Globals to reach the signed-in user, whose id goes
        // into every request.
        mGlobals = ((Globals) mContext.getApplicationContext());

        tvBody = v.findViewById(R.id.tv_body_view_mail);
        tvName = v.findViewById(R.id.tv_name_mail_view);
        tvFirstLetter = v.findViewById(R.id.tv_name_first_letter_mail_view);
        tvSubject = v.findViewById(R.id.tv_subject_mail_view);
        tvTime = v.findViewById(R.id.tv_time_mail_view);
        viewReply = v.findViewById(R.id.view_email_reply);
        viewForward = v.findViewById(R.id.view_email_forward);
        viewActioned = v.findViewById(R.id.view_actioned);
        viewButtonsMail = v.findViewById(R.id.view_buttons_mail_view);
        viewMailDetail = v.findViewById(R.id.view_mail_detail);
        viewMailDetailScreen = v.findViewById(R.id.mail_detail_screen_view);
        WebViewBody = v.findViewById(R.id.web_view_email_body);
        imgBack = v.findViewById(R.id.img_back);
        viewReply.setOnClickListener(this);
        viewForward.setOnClickListener(this);
        viewActioned.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        viewButtonsMail.setOnClickListener(this);
        viewMailDetail.setOnClickListener(this);
        viewMailDetailScreen.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle mBundle = getArguments();
        // TYPE decides whether setMailUI shows the sender or the recipient; EMAIL is the email
        // serialised as JSON.
        viewType = mBundle.getString("TYPE");
        try {
            Gson gson = new Gson();
            // Only the ids of this model are needed to fetch the full message, and onSuccess later
            // replaces mEmail with the server's copy. If parsing throws, the catch skips the
            // request.
            mEmail = gson.fromJson(mBundle.getString("EMAIL"), EmailModel.class);
            CALL_EMAIL_DETAIL_API("" + mEmail.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // The callback may arrive off the main thread, so the alert is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.ShowAlert(mActivity, "Error", e.getMessage());
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) {
        try {
            Log.d("Email API Response", response);
            JSONObject jsonObj = new JSONObject(response);
            // Both keys are read with getString, so a response lacking message or status throws
            // JSONException and ends in the outer catch with no alert shown.
            final String message = jsonObj.getString("message");
            String status = jsonObj.getString("status");
            try {
                // status is compared as the text "true"; any other value shows the server's
                // message as an alert.
                if (status.equals("true")) {
                    // The three replies are told apart by the exact request URL, so each string
                    // here must match the one used in its request method or that response is
                    // ignored.
                    if (call.request().url().toString().
                            equals("https://mailhub.example/api/v0.1/get_mail_detail")) {
                        JSONObject jsonObject = jsonObj.getJSONObject("response");
                        JsonParser parser = new JsonParser();
                        JsonElement element = parser.parse(jsonObject.toString());
                        Gson gson = new Gson();
                        // The detail response replaces the model from the arguments; the compose
                        // dialog later quotes from this copy.
                        mEmail = gson.fromJson(element, EmailModel.class);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // View updates must run on the main thread.
                                setMailUI();
                            }
                        });

                    } else if (call.request().url().toString().
                            equals("https://mailhub.example/api/v0.1/get_recipients_list")) {
                        // A fresh list each time, so a second reply or forward tap does not append
                        // duplicates to the old results.
                        recipentsArrList = new ArrayList<>();
                        JSONArray recipientsJsonArr = jsonObj.getJSONArray("response");

                        JsonParser parser = new JsonParser();
                        JsonElement element = parser.parse(recipientsJsonArr.toString());
                        Gson gson = new Gson();
                        try {
                            // Each array element becomes one Recipent; if one element fails, the
                            // catch skips the assignment below and mArrayRecipients keeps its
                            // earlier contents.
                            for (JsonElement e : element.getAsJsonArray()) {
                                Recipent mRecipents = gson.fromJson(e, Recipent.class);
                                recipentsArrList.add(mRecipents);
                            }
                            // Each Recipent is wrapped for the picker dialog. mDialog later casts
                            // getObject() back to Recipent, so only Recipent objects may go in
                            // here. The list is filled before it is handed on, so a picker opened
                            // meanwhile gets a whole list.
                            ArrayList<ObjectDialogRecipient> arrayRecipients = new ArrayList<>();
                            for (int i = 0; i < recipentsArrList.size(); i++) {
                                ObjectDialogRecipient mRecipent = new ObjectDialogRecipient();
                                mRecipent.setObject(recipentsArrList.get(i));
                                arrayRecipients.add(mRecipent);
                            }
                            mArrayRecipients = arrayRecipients;

                            Log.d("recipents arr", recipentsArrList.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (call.request().url().toString().
                            equals("https://mailhub.example/api/v0.1/compose_email")) {

                        // A successful send closes the compose dialog through emailDialog and
                        // clears both recipient lists, so the next reply or forward tap fetches
                        // them again.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                                    emailDialog.dismiss();
                                    mArrayRecipients = new ArrayList<>();
                                    recipentsArrList = new ArrayList<>();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Utility.ShowAlert(mActivity, "Alert!", message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    private void setMailUI() {
        if (viewType.equals("Received Mail")) {
            // Each field sits in its own try so one missing value does not stop the rest of the
            // header from filling.
            try {
                tvName.setText("From: " + mEmail.getSender_name());
            } catch (Exception ignored) {
            }
            try {
                // For example "alice" gives "A"; an empty or null name throws, the exception is
                // ignored, and the letter view keeps its earlier text.
                tvFirstLetter.setText(("" + mEmail.getSender_name().charAt(0)).toUpperCase());
            } catch (Exception ignored) {
            }
        } else {
            try {
                tvName.setText("To: " + mEmail.getRecipient_name());
            } catch (Exception ignored) {
            }
            try {
                tvFirstLetter.setText(("" + mEmail.getRecipient_name().charAt(0)).toUpperCase());
            } catch (Exception ignored) {
            }
        }

        try {
            tvSubject.setText((mEmail.getSubject()));
        } catch (Exception ignored) {
        }

        try {
            // The same HTML is shown twice: parsed into spans for the TextView, with
            // LinkMovementMethod making its links tappable, and raw in the WebView below.
            Spanned s = Html.fromHtml(mEmail.getMessage());
            tvBody.setText(s);
            tvBody.setMovementMethod(LinkMovementMethod.getInstance());  // required for TextView
        } catch (Exception ignored) {
        }
        try {
            // The message string is loaded as UTF-8 HTML with a null base URL and a null history
            // URL.
            WebViewBody.loadDataWithBaseURL(null, mEmail.getMessage(), "text/html", "utf-8", null);
            WebViewBody.setNestedScrollingEnabled(true);
        } catch (Exception ignored) {
        }
        try {
            tvTime.setText(mEmail.getCreated_at());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                mActivity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.view_email_forward:
                // CalledFrom must be set before EmailDialog, which branches on it, and before a
                // send, whose tag and msg_id depend on it; on the first tap it is still null and
                // the dialog's equalsIgnoreCase call would throw.
                CalledFrom = "forward";
                EmailDialog(mActivity, "Email Forward", "Forward");
                // The dialog opens first and the recipient request follows; until it returns, the
                // forward picker shows whatever mArrayRecipients holds, an empty list at first.
                CALLAPIRecipients();
                break;
            case R.id.view_email_reply:
                CalledFrom = "reply";
                EmailDialog(mActivity, "Email Reply", "Reply");
                CALLAPIRecipients();
                break;
        }
    }

    private void CALLAPIRecipients() {
        try {
            // Closes any global loading dialog before HttpHelper starts the request; exceptions
            // here are caught so the request is still sent.
            if (Globals.mLoadingDia != null && Globals.mLoadingDia.isShowing())
                Globals.mLoadingDia.dismiss();
            Globals.mLoadingDia.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            // The server returns the recipients for this user id; the reply lands in the
            // recipients branch of onSuccess.
            formBuilder.add("user_id", mGlobals.mActiveUser.getUser_id());
            FormBody reqBody = formBuilder.build();
            HttpHelper.CallApi(mActivity,
                    "https://mailhub.example/api/v0.1/get_recipients_list",
                    reqBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }
    }

    private void EmailDialog(Activity mActivity, String showText, String confirm) {

        // The parameter mActivity shadows the field, so the field is reached through this.
        final Dialog dialog = new Dialog(this.mActivity);
        // Kept in a field so the compose branch of onSuccess can dismiss this dialog.
        emailDialog = dialog;
        //noinspection ConstantConditions
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.email_request_form_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Back and outside touches do not close it; the Cancel button or a successful send does.
        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height also fills the screen, so the dialog covers the whole display.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        final TextView tvSendDialogTitle = dialog.findViewById(R.id.tv_header_email);
        final Button btnSend = dialog.findViewById(R.id.tv_email_dialog_send);
        tvTo = dialog.findViewById(R.id.tv_email_dialog_to);
        final Button btnCancel = dialog.findViewById(R.id.img_cancel_);

        final View toRow = dialog.findViewById(R.id.v_email_dialog_to);

        final EditText tvSubject = dialog.findViewById(R.id.tv_email_dialog_subject);

        final EditText tvBody = dialog.findViewById(R.id.tv_email_dialog_body);
        final TextView bodyPreview = dialog.findViewById(R.id.tv_email_dialog_body2);
        View profileView = dialog.findViewById(R.id.v_email_detail_profile);
        // Tapping the profile area focuses the body field and asks for the keyboard, which the
        // soft-input mode keeps hidden when the dialog opens.
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvBody.requestFocus();
                InputMethodManager imm = (InputMethodManager) MailViewFragment.this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tvBody, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        if (CalledFrom.equalsIgnoreCase("reply")) {
            // A reply goes back to the original sender. A wrapper is built by hand with the
            // sender's name and creator id, so a send passes the recipient check without the
            // picker, and the To row is disabled.
            selectedRecipient = new ObjectDialogRecipient();
            Recipent recipent = new Recipent();
            recipent.setUser_name(mEmail.getSender_name());
            recipent.setUser_id(mEmail.getCreater_id());
            selectedRecipient.setObject(recipent);
            tvTo.setText(mEmail.getSender_name());
            toRow.setEnabled(false);
            tvTo.setEnabled(false);
            tvSubject.setText("RE: " + mEmail.getSubject());
        } else if (CalledFrom.equalsIgnoreCase("forward")) {
            // Forward clears any earlier pick, so the send check forces a choice from the picker.
            selectedRecipient = null;
            toRow.setEnabled(true);
            tvTo.setEnabled(true);
            tvSubject.setText("FW: " + mEmail.getSubject());
            toRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mArrayRecipients is read at tap time, so the list shown is the one onSuccess
                    // most recently stored.
                    mDialog(mArrayRecipients, tvTo, "Choose Recipient");
                }
            });
        }

        try {
            // Quoted header of the original mail, kept in a field because the send handler appends
            // it to the body.
            toFromEtc = "<hr style='border-top: 3px solid #eee !important;'>" +
                    "<strong>From: </strong>" + mEmail.getSender_name() + "<br />" +
                    "<strong>Sent: </strong>" + mEmail.getCreated_at() + "<br />" +
                    "<strong>To: </strong>" + mEmail.getRecipient_name() + "<br />" +
                    "<strong>Subject: </strong>" + mEmail.getSubject() + "<br /><br />";
            // Only a preview below the input; the quoted part cannot be edited there and is added
            // again on send.
            bodyPreview.setText(Html.fromHtml(
                    "<br><br>" + toFromEtc + " " + mEmail.getMessage()));
            bodyPreview.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnSend.setText(confirm);
        tvSendDialogTitle.setText(showText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, and the first failure shows an alert and keeps the
                // dialog open. The null check also stops a forward with no pick, even when the To
                // text is filled.
                if (tvTo.getText().toString().trim().equalsIgnoreCase("") || selectedRecipient == null) {
                    Utility.ShowAlert(MailViewFragment.this.mActivity, "Warning!", "Recipient can not be empty");
                } else if (tvBody.getText().toString().trim().equalsIgnoreCase("")) {
                    Utility.ShowAlert(MailViewFragment.this.mActivity, "Warning!", "Body can not be empty");
                } else if (tvSubject.getText().toString().trim().equalsIgnoreCase("")) {
                    Utility.ShowAlert(MailViewFragment.this.mActivity, "Warning!", "Subject can not be empty");
                } else {

                    // For example, typed "Thanks" is sent as "Thanks", then the quoted header, a
                    // space and the original HTML message.
                    String bodyText = tvBody.getText().toString() + toFromEtc + " " + mEmail.getMessage();
                    Log.d("Body Text", bodyText);
                    // The answer arrives in the compose branch of onSuccess, which closes this
                    // dialog.
                    CALLAPISENDMAIL("new", tvSubject.getText().toString(), bodyText);
                }
            }
        });
        dialog.show();
    }

    private void mDialog(final ArrayList<ObjectDialogRecipient> mArray,
                         final TextView mTv, String titleDia) {

        // A cancelable picker, full-screen like the compose dialog, that lists mArray through an
        // adapter that filters as the search text changes.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.select_options_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCancelable(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        ImageView cancel = dialog.findViewById(R.id.img_cancel);
        TextView tvDiaTitle = dialog.findViewById(R.id.tv_head);
        tvDiaTitle.setText(titleDia);
        ListView lvOptions = dialog.findViewById(R.id.lv_select_options);
        final SelectMailRecipientsDialogAdopter optiosAdopter =
                new SelectMailRecipientsDialogAdopter(mContext, mArray);
        lvOptions.setAdapter(optiosAdopter);

        final FontEditText searchField = dialog.findViewById(R.id.ed_search);
        searchField.setText("");
        Utility.hideKeyBoard(mActivity);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString();
                    // Each edit re-filters with the whole current text; the adapter keeps the
                    // matching rows in mFilterArray.
                    optiosAdopter.FilterList(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered rows, not the full list. Picking a row not yet
                // checked first unchecks every row in the full list, so at most one row is
                // checked; tapping the checked row only closes the dialog.
                if (!optiosAdopter.mFilterArray.get(position).isChecked) {
                    for (int i = 0; i < optiosAdopter.mArray.size(); i++) {
                        optiosAdopter.mArray.get(i).setChecked(false);
                    }
                    optiosAdopter.mFilterArray.get(position).setChecked(true);
                    optiosAdopter.notifyDataSetChanged();
                    selectedRecipient = optiosAdopter.mFilterArray.get(position);

                    // The cast holds because onSuccess fills the list with Recipent objects only;
                    // the chosen name goes into the TextView passed in.
                    mTv.setText(((Recipent) optiosAdopter.mFilterArray.get(position)
                            .getObject()).getUser_name());
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //----------------------- SEND MAIL API ----------------------------------

    private void CALLAPISENDMAIL(String tag, String subject, String body) {

        try {
            if (Globals.mLoadingDia != null && Globals.mLoadingDia.isShowing())
                Globals.mLoadingDia.dismiss();
            Globals.mLoadingDia.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // tag is "reply" only when CalledFrom is exactly "reply" and "forward" otherwise; to
            // is the selected recipient's user id, from the picker or from the reply wrapper.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("user_id", mGlobals.mActiveUser.getUser_id())
                    .add("tag", CalledFrom.equals("reply") ? "reply" : "forward")
                    .add("to", ((Recipent) selectedRecipient.getObject()).getUser_id() + "")
                    .add("subject", subject)
                    .add("body", body);
            // Only replies carry msg_id, the id of the mail being answered.
            if (CalledFrom.equals("reply"))
                formBuilder.add("msg_id", mEmail.getId() + "");

            FormBody reqBody = formBuilder.build();
            HttpHelper.CallApi(mActivity,
                    "https://mailhub.example/api/v0.1/compose_email",
                    reqBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }
    }

    //----------------------- EMAIL DETAIL API ----------------------------------

    private void CALL_EMAIL_DETAIL_API(String emailId) {

        try {
            if (Globals.mLoadingDia != null && Globals.mLoadingDia.isShowing())
                Globals.mLoadingDia.dismiss();
            Globals.mLoadingDia.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The form is built from mEmail, so mEmail must already hold the parsed arguments; the
            // reply is handled by the detail branch of onSuccess.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("user_id", mGlobals.mActiveUser.getUser_id())
                    .add("recipient_id", mEmail.getRecipient_id() + "")
                    .add("message_id", mEmail.getId() + "");

            FormBody reqBody = formBuilder.build();
            HttpHelper.CallApi(mActivity,
                    "https://mailhub.example/api/v0.1/get_mail_detail",
                    reqBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }
    }


}
