/*
 * Shows analytics for one event under a set of swipeable tabs and lets the user have a report for
 * the current tab emailed to them. The event arrives as the serialized "EVENT" argument. Init
 * binds the views in onCreateView before onActivityCreated reads that argument and builds the
 * pager, so the order of these callbacks matters. Selecting a tab tints its icon and copies its
 * page title into the header. The email icon turns that header text into a status, asks for
 * confirmation in a dialog, then posts the event id and status to the server. The server's
 * message, or the failure text, is shown in an alert.
 */
package brarivan.attendo.View.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fr.arnaudguyon.smartfontslib.FontButton;

import brarivan.attendo.Controller.Adapters.AnalyticsEventDetailPagerAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticEventDetailFragment extends Fragment implements HttpHelper.HttpCallback
{
    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;
    /**
     * Static, so it is shared by every instance; onActivityCreated sets it, and SetUpViewPager and
     * CALLAPIEmailCsv read it.
     */
    public static Events event;
    private ViewPager analyticsViewPager;
    private AnalyticsEventDetailPagerAdapter analyticsPagerAdapter;
    private TabLayout tabs;
    TextView tvTitle;
    ImageView imgBack;
    /**
     * Public static fields that hold the views of whichever instance ran Init last; imgInfo is
     * bound here but gets no listener in this class.
     */
    public static ImageView imgEmail, imgInfo;
    /**
     * ShowEmailConfirmation replaces these fields each time it builds a dialog, so a listener
     * attached after that call lands on the new dialog's button.
     */
    FontButton btnOkEmailConfirmDialog, btnCancelEmailConfirmDialog;
    Dialog dialogEmailConfirmation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; Init binds the child views and returns the same root.
        View rootView = inflater.inflate(R.layout.analytics_event_detail_fragment, null);
        return Init(rootView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

         // getArguments() must be non-null and hold "EVENT", otherwise this line throws. It has to
         // run before SetUpViewPager, which passes the event to the adapter.
         event = (Events) getArguments().getSerializable("EVENT");
        SetUpViewPager();

        try {
            // The ViewPagerOnTabSelectedListener super calls keep the pager in step with tab taps.
            // getCustomView() is non-null here because SetUpViewPager gave every tab a custom
            // view.
            tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(analyticsViewPager) {


                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    ImageView tabImg = tab.getCustomView().findViewById(R.id.img_tab);
                    tabImg.setColorFilter(getResources().getColor(R.color.apple_green));
                    // The header text set here is what the email handler later reads to choose the
                    // report status.
                    tvTitle.setText(analyticsPagerAdapter.getPageTitle(tab.getPosition()));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    ImageView tabImg = tab.getCustomView().findViewById(R.id.img_tab);
                    tabImg.setColorFilter(getResources().getColor(R.color.black));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    super.onTabReselected(tab);
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns to the previous screen by popping this fragment's back-stack entry.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        imgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chosen at click time from the header text, compared case-insensitively. For
                // example, "Attended Guests" gives "attended" and "Event Feedback" gives
                // "filled_feedback"; any other title gives an empty status, which is still sent.
                String status = tvTitle.getText().toString().equalsIgnoreCase("Interested Guests")?"interested":
                                        tvTitle.getText().toString().equalsIgnoreCase("Attended Guests")?"attended":
                                            tvTitle.getText().toString().equalsIgnoreCase("Exhibitor visits")?"exhibitors":
                                                tvTitle.getText().toString().equalsIgnoreCase("Event Logbook")?"filled_logbook":
                                                    tvTitle.getText().toString().equalsIgnoreCase("Event Feedback")?"filled_feedback":"";
                // The dialog is built first because ShowEmailConfirmation creates new buttons and
                // clears the OK listener; only after that can this handler attach the listener
                // that captures status.
                ShowEmailConfirmation(mActivity,"Confirmaion", "Do you want to email a report of "+tvTitle.getText().toString()+" to yourself?");
                btnOkEmailConfirmDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed after CALLAPIEmailCsv returns; the result
                        // arrives later through onSuccess or onFailure.
                        CALLAPIEmailCsv(status);
                        dialogEmailConfirmation.dismiss();
                    }
                });
            }
        });


    }

    private View Init(View aView)
    {
        mActivity = getActivity();
        mContext = getActivity();
        // Assumes the application object is a Globals; any other application class makes this cast
        // throw.
        mGlobal = (Globals) mActivity.getApplicationContext();

        tabs = aView.findViewById(R.id.tabs);
        analyticsViewPager = (ViewPager) aView.findViewById(R.id.analytics_view_pager);
        tvTitle = (TextView)aView.findViewById(R.id.tv_title);
        imgBack = (ImageView)aView.findViewById(R.id.img_back);
        imgEmail = aView.findViewById(R.id.img_email_analytics);
        // Writes the activity's title bar through a static view on ActivityMain.
        ActivityMain.mTvABTitle.setText("Analytics");
        imgInfo = (ImageView)aView.findViewById(R.id.img_info);

        return aView;
    }

    private void SetUpViewPager()
    {
        analyticsPagerAdapter = new AnalyticsEventDetailPagerAdapter(getChildFragmentManager(), mContext, event);

        // Keeps up to two pages on each side of the current one alive instead of recreating them
        // on each swipe.
        analyticsViewPager.setOffscreenPageLimit(2);
        analyticsViewPager.setAdapter(analyticsPagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // set after this call, one per tab, or they would be discarded.
        tabs.setupWithViewPager(analyticsViewPager);


        for(int i=0; i < tabs.getTabCount(); i++)
        {
            View tabView = analyticsPagerAdapter.getTabView(i);
            TabLayout.Tab tab = tabs.getTabAt(i);
            tab.setCustomView(tabView);

        }

        // The first tab is highlighted by hand because the selection listener is only registered
        // later in onActivityCreated and so never fires for the initial tab.
        ImageView tabImg = tabs.getTabAt(0).getCustomView().findViewById(R.id.img_tab);
        tabImg.setColorFilter(getResources().getColor(R.color.apple_green));
        tvTitle.setText(analyticsPagerAdapter.getPageTitle(0));
    }

    private void CALLAPIEmailCsv(String status)
    {
        FormBody body;
        // Posts the event id together with the status chosen from the current tab.
        body = new FormBody.Builder()
                .add("event_id",event.getEvent_id())
                .add("status", status)
                .build();
        try {
            // The final true matches the showProgress flag that the list screen passes to
            // HttpHelper; this fragment receives the result through its HttpCallback methods.
            HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/email_event_csv", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e)
    {
        // The UI is touched through runOnUiThread, and the alert shows the exception's localized
        // message.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.ShowAlert(mActivity, "Sorry", e.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onSuccess(Call call, final String res)
    {
        // A body that is not JSON, or one without "status", is only printed and no alert appears.
        try
        {
            ParseResponse(res);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void ParseResponse(String res) throws Exception
    {
        Log.d("Res~~~~~~~~~~~~~~~~~~~~",res);
        final JSONObject jsonObj = new JSONObject(res);
        // The status is compared as the string "true". Both branches show the server's "message"
        // under "Info!", and a missing message gives an alert with empty text.
        if(jsonObj.getString("status").equals("true"))
        {
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "";
                        try {
                            message = jsonObj.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Utility.ShowAlert(mActivity, "Info!", message);
                    }
                });
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "";
                        try {
                            message = jsonObj.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Utility.ShowAlert(mActivity, "Info!", message);
                    }
                });
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a new dialog on every call and stores it in dialogEmailConfirmation. The OK button
     * starts with no listener, so the caller must attach one afterwards.
     */
    public void ShowEmailConfirmation(Activity a, String title, String message) {

        dialogEmailConfirmation = new Dialog(a);
        dialogEmailConfirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEmailConfirmation.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialogEmailConfirmation.setContentView(R.layout.confirm_dialog);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogEmailConfirmation.getWindow();
        // copyFrom keeps the window's other attributes; only the width (full), the height (wrap
        // content) and the gravity are overridden.
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView tvHeader = (TextView) dialogEmailConfirmation.findViewById(R.id.tv_header);
        TextView tvMsg = (TextView) dialogEmailConfirmation.findViewById(R.id.tv_msg);
        btnOkEmailConfirmDialog = (FontButton)dialogEmailConfirmation.findViewById(R.id.btn_ok);
        btnCancelEmailConfirmDialog = (FontButton) dialogEmailConfirmation.findViewById(R.id.btn_cancel);

        tvHeader.setText(title);
        // The message is parsed as HTML, so the tab title embedded in it is read as markup too.
        tvMsg.setText(Html.fromHtml(message));
        btnOkEmailConfirmDialog.setText("Yes");
        btnCancelEmailConfirmDialog.setText("No");


        // Clears any listener so that OK does nothing until the caller sets one.
        btnOkEmailConfirmDialog.setOnClickListener(null);
        btnCancelEmailConfirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEmailConfirmation.dismiss();
            }
        });

       // Not cancelable, so back or an outside touch will not close it; only No, or the caller's
       // OK handler, dismisses it.
       dialogEmailConfirmation.setCancelable(false);
        dialogEmailConfirmation.show();
    }



}
