/*
 * Shows a tabbed mail screen and lets the user compose an email to one recipient picked from a
 * server list. onActivityCreated reads the starting tab from the POSITION argument, and
 * SetUpViewPager builds the pager, tabs, icons and title. Tapping the create button starts the
 * recipients request and opens the compose dialog at the same moment. The reply fills
 * mArrayRecipients, which the chooser reads when the To row is tapped. Send checks the form and
 * posts it, and onSuccess tells the two replies apart by request URL; after a sent mail it
 * dismisses the dialog, clears the lists and rebuilds the pager on the current tab.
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
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.MailPagerAdapter;
import brarivan.attendo.Controller.Adapters.SelectMailRecipientsDialogAdopter;
import brarivan.attendo.Global.Globals;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the create button and as the HTTP callback for both requests,
 * so onSuccess has to route each reply itself.
 */
public class Mail_MainFragment extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {

    /**
     * Kept across onCreateView calls so the same inflated hierarchy is reused when the fragment's
     * view is recreated.
     */
    View view;

    private TextView tvTo;
    /**
     * Static, so it holds the view that Init bound last, whichever instance that was.
     */
    public static ImageView imgInfo;
    private TabLayout tabs;
    private ViewPager mail_vp;
    private MailPagerAdapter mailPagerAdapter;
    /**
     * Tab index to show: it comes from the arguments at first and from the pager's current item
     * before a rebuild.
     */
    int pos;
    FontTextView mTvTitle;

    private FloatingActionButton createMailButton;

    Activity mActivity;
    Context mContext;
    Globals mGlobal;
    /**
     * Chooser entries: each recipients reply replaces the whole list, and it is emptied after a
     * mail is sent.
     */
    ArrayList<ObjectDialogRecipient> mArrayRecipients = new ArrayList<>();
    /**
     * Set only by tapping an unchecked row in the chooser; Send refuses to post while it is null.
     */
    ObjectDialogRecipient selectedRecipient=null;
    ArrayList<Recipent> recipentsArrList=new ArrayList<>();
    /**
     * The open compose dialog, kept so the compose reply can dismiss it.
     */
    Dialog emailDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext  = getActivity();
        // The application object is cast to Globals, so the app's Application class must be
        // Globals or this cast throws.
        mGlobal   = (Globals) mActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An existing view is detached from its old parent before it is returned again, because
        // Android throws when a view that still has a parent is added elsewhere.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        else {
            view = Init(inflater.inflate(R.layout.mail_main_fragment, container, false));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init runs again here with the view passed in, binding the fields and the create button
        // listener once more.
        Init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments must not be null; a missing POSITION key gives 0, the first tab.
        pos = getArguments().getInt("POSITION");
        SetUpViewPager();
    }

    private View Init (View v){
        imgInfo         = v.findViewById(R.id.img_info);
        tabs            = v.findViewById(R.id.tabs);
        mail_vp         = v.findViewById(R.id.mail_view_pager);
        mTvTitle        = v.findViewById(R.id.tv_actionbar_title);

        createMailButton  = v.findViewById(R.id.email_create);
        createMailButton.setOnClickListener(this);

        return v;
    }

    // for loading main fragments
    private void SetUpViewPager() {
        // Each call creates a new adapter, so the rebuild after sending reloads every page.
        mailPagerAdapter = new MailPagerAdapter(getChildFragmentManager(), mContext);

        mail_vp.setAdapter(mailPagerAdapter);
        mail_vp.setCurrentItem(pos);
        tabs.setupWithViewPager(mail_vp);

        // Every tab gets the adapter's custom view, and the icon and title code below reads these
        // views, so this loop has to run first.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            tab.setCustomView(mailPagerAdapter.getTabView(i));
        }
        // The starting tab's active icon is set by hand because the listener added below only
        // reacts to later selection changes.
        View selectedTabView = tabs.getTabAt(pos).getCustomView();
        ImageView imgTab = (ImageView)selectedTabView.findViewById(R.id.img_tab);

        imgTab.setImageResource(mailPagerAdapter.GetActIcon(pos));
        mTvTitle.setText(mailPagerAdapter.getPageTitle(pos));
        // Extending ViewPagerOnTabSelectedListener and calling super keeps tab taps moving the
        // pager, while the overrides swap the icons and the title.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mail_vp)
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                View selectedTabView = tab.getCustomView();
                // If a tab has no custom view, findViewById fails; the exception is caught so the
                // title still updates.
                try {
                    ImageView imgTab = (ImageView)selectedTabView.findViewById(R.id.img_tab);
                    imgTab.setImageResource(mailPagerAdapter.GetActIcon(tab.getPosition()));
                }catch (Exception e) {
                    e.printStackTrace();
                }
                mTvTitle.setText(mailPagerAdapter.getPageTitle(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                View unselectedTabView = tab.getCustomView();
                try {
                    ImageView imgTab = (ImageView) unselectedTabView.findViewById(R.id.img_tab);
                    imgTab.setImageResource(mailPagerAdapter.GetNormalIcon(tab.getPosition()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The request and the dialog start together, so the chooser can be opened before the reply
        // arrives and then shows the previous or the empty list.
        if(v==createMailButton){
            CALLAPIRecipients();
            EmailDialog(mActivity, "Compose a new Email", "Send");
        }
    }


    @Override
    public void onFailure(Call call, IOException e) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(mActivity, "Sorry! Something went wrong.", Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onSuccess(Call call, String responseData) throws JSONException {

        Log.d("Email API Response",responseData);
        // A missing message or status key makes getString throw JSONException before the try
        // below, so the exception goes to the caller.
        JSONObject jsonObject=new JSONObject(responseData);

        final String message= jsonObject.getString("message");
        String status= jsonObject.getString("status");

        try {

            // status is compared with the string true; any other value shows the server's message
            // as an alert.
            if (status.equals("true")) {
                // Replies are told apart by the exact request URL, so these strings must match the
                // URLs used in CALLAPIRecipients and CALLAPISENDMAIL.
                if(call.request().url().toString().equals("https://portal.example/api/v0.1/get_recipients_list")){
                    recipentsArrList=new ArrayList<>();
                    JSONArray response = jsonObject.getJSONArray("response");
                    JsonParser parser = new JsonParser();
                    // The org.json array is serialized again and parsed with Gson so that each
                    // element maps onto a Recipent.
                    JsonArray jsonArrdata = parser.parse(response.toString()).getAsJsonArray();
                    Gson gson = new Gson();
                    try {
                        for (JsonElement obj : jsonArrdata) {
                            Recipent recipient = gson.fromJson(obj, Recipent.class);
                            recipentsArrList.add(recipient);
                        }
                        // New lists are built, so a chooser already open keeps the old list. The new
                        // list is filled before it is handed on, so a chooser opened meanwhile gets
                        // a whole list. Each Recipent is wrapped to carry its checked state.
                        ArrayList<ObjectDialogRecipient> arrayRecipients= new ArrayList<>();
                        for (int i=0;i<recipentsArrList.size();i++){
                            ObjectDialogRecipient objectDialogRecipient= new ObjectDialogRecipient();
                            objectDialogRecipient.setObject(recipentsArrList.get(i));
                            arrayRecipients.add(objectDialogRecipient);
                        }
                        mArrayRecipients= arrayRecipients;
                        Log.d("recipents arr", recipentsArrList.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else if(call.request().url().toString().equals("https://portal.example/api/v0.1/compose_email")){
                    // Everything done for a sent mail touches views, so it is posted to the UI
                    // thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                                // emailDialog is the dialog created by the latest EmailDialog
                                // call.
                                emailDialog.dismiss();
                                mArrayRecipients=new ArrayList<>();
                                recipentsArrList=new ArrayList<>();
                                // The current tab is saved first so that SetUpViewPager rebuilds
                                // the pages and comes back to it.
                                pos = mail_vp.getCurrentItem();
                                SetUpViewPager();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                    }});
                }

            }

            else {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Utility.ShowAlert(mActivity,"Alert!",message);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }


                    }
                });


            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Posts the user's id to the recipients endpoint; onSuccess handles the reply.
     */
    private void CALLAPIRecipients() {
        try {
            // Any open loading dialog is dismissed first. Exceptions from these calls, such as
            // when no loading dialog exists, are caught so the request is still sent.
            if (Globals.mLoadingDia != null) {
                if (Globals.mLoadingDia.isShowing()) {
                    Globals.mLoadingDia.dismiss();
                }
            }
            Globals.mLoadingDia.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Create Request Body

        try {
            final  FormBody.Builder formBuilder = new FormBody.Builder();
            // mActiveUser must be set. If it is not, the exception is caught and logged and no
            // request is sent.
            formBuilder.add("user_id",mGlobal.mActiveUser.getUser_id());
            final FormBody formBody = formBuilder.build();

            HttpHelper.CallApi(mActivity, "https://portal.example/api/v0.1/get_recipients_list", formBody, this,true);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }
    }

    /**
     * Opens a full-screen chooser over arr. Picking a row makes it the only checked entry, stores
     * it in selectedRecipient and writes its user name into tvText.
     */
    private void mDialog(ArrayList<ObjectDialogRecipient> arr, final TextView tvText, String mHeaderText) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fully transparent, so only the layout's own background shows.
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.setContentView(R.layout.select_options_dialog);
        // The soft keyboard stays hidden when the chooser opens, so the search box does not raise
        // it right away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCancelable(true);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        ImageView imgCancel = dialog.findViewById(R.id.img_cancel);
        TextView mHeader = dialog.findViewById(R.id.tv_head);
        mHeader.setText(mHeaderText);
        ListView listView = (ListView) dialog.findViewById(R.id.lv_select_options);

        // The adapter keeps a full list and a filtered list, and list positions refer to the
        // filtered one.
        final SelectMailRecipientsDialogAdopter optiosAdopter = new SelectMailRecipientsDialogAdopter(mContext, arr);
        listView.setAdapter(optiosAdopter);

        FontEditText edSearch = dialog.findViewById(R.id.ed_search);
        edSearch.setText("");
        Utility.hideKeyBoard(mActivity);

        // Each edit reapplies the adapter's filter using the whole current text.
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    optiosAdopter.FilterList(s.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes mFilterArray, not mArray. For example, with a filter showing
                // two of five rows, position 1 is the second shown row, wherever it sits in the
                // full list. Checks are cleared across the full list so that only one row stays
                // checked, even one hidden by the filter. Tapping a row that is already checked
                // only closes the chooser.
                if(!optiosAdopter.mFilterArray.get(position).isChecked){
                    for (int i=0;i<optiosAdopter.mArray.size();i++){
                        optiosAdopter.mArray.get(i).setChecked(false);
                    }
                    optiosAdopter.mFilterArray.get(position).setChecked(true);
                    optiosAdopter.notifyDataSetChanged();
                    selectedRecipient=optiosAdopter.mFilterArray.get(position);
                    tvText.setText((((Recipent) optiosAdopter.mFilterArray.get(position).getObject()).getUser_name()));

                }
                dialog.dismiss();

            }

        });
        dialog.show();
    }

    /**
     * Builds the compose form. It is not cancelable, so only the cancel button or a successful
     * send closes it.
     */
    private void EmailDialog(final Activity mContext, String headerTitle,String positive) {
        final Dialog dialog = new Dialog(mActivity);
        emailDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.setContentView(R.layout.email_request_form_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCancelable(false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        TextView tvHeader = dialog.findViewById(R.id.tv_header_email);
        Button tvSend = dialog.findViewById(R.id.tv_email_dialog_send);
        // tvTo is a field so that the chooser can write the chosen name into it.
        tvTo = dialog.findViewById(R.id.tv_email_dialog_to);
        Button imgCancel = dialog.findViewById(R.id.img_cancel_);
        View vTo = dialog.findViewById(R.id.v_email_dialog_to);
        EditText tvSubject = dialog.findViewById(R.id.tv_email_dialog_subject);
        EditText tvBody = dialog.findViewById(R.id.tv_email_dialog_body);
        View vProfile= dialog.findViewById(R.id.v_email_detail_profile);
        // Tapping the profile area moves focus to the body and asks for the keyboard.
        vProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvBody.requestFocus();
                InputMethodManager imm=(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tvBody,InputMethodManager.SHOW_IMPLICIT);
            }
        });
        tvSend.setText(positive);
        tvHeader.setText(headerTitle);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The chooser reads mArrayRecipients when the row is tapped, so it shows the list set by
        // the latest reply.
        vTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog(mArrayRecipients,tvTo,"Choose Recipient");
            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order recipient, body, subject, and only the first failure is
                // shown; a field that is blank after trimming counts as empty.
                if(tvTo.getText().toString().trim().equalsIgnoreCase("")||selectedRecipient==null){
                    Utility.ShowAlert(mActivity,"Warning!","Recipient can not be empty");
                }
                else if(tvBody.getText().toString().trim().equalsIgnoreCase("")){
                    Utility.ShowAlert(mActivity,"Warning!","Body can not be empty");
                }
                else if(tvSubject.getText().toString().trim().equalsIgnoreCase("")){
                    Utility.ShowAlert(mActivity,"Warning!","Subject can not be empty");
                }
                else{
                    // Only logs an HTML round trip of the body; the plain text is what gets sent.
                    Log.d("Body Text",Html.toHtml(Html.fromHtml(tvBody.getText().toString())));
                    CALLAPISENDMAIL("new",tvSubject.getText().toString(),tvBody.getText().toString());
                }

            }
        });
        dialog.show();
    }

    /**
     * Posts the compose form; onSuccess handles the reply and closes the dialog.
     */
    private void CALLAPISENDMAIL(String tag,String subject,String body) {
        try {
            if (Globals.mLoadingDia != null) {
                if (Globals.mLoadingDia.isShowing()) {
                    Globals.mLoadingDia.dismiss();
                }
            }
            Globals.mLoadingDia.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Create Request Body

        try {
            final  FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("user_id",mGlobal.mActiveUser.getUser_id() );
            formBuilder.add("tag","new" );
            // selectedRecipient is not null here because Send checks it first; string
            // concatenation turns the id into text.
            formBuilder.add("to",""+((Recipent) selectedRecipient.getObject()).getUser_id());
            formBuilder.add("subject",subject);
            formBuilder.add("body",body );
            final FormBody formBody = formBuilder.build();

            HttpHelper.CallApi(mActivity, "https://portal.example/api/v0.1/compose_email", formBody, this,true);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }
    }
}
