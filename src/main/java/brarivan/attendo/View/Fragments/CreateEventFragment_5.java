/*
 * Final payment step of the event creation flow. Once the fragment is attached, it fetches the
 * event's details from org_event_detail, shows which paid extras the event has (logbook, feedback
 * and an expected-guest tier) and sums their prices into a total. The Done button either jumps
 * straight to CongratsFragment when nothing is owed, or fetches a client token, opens the
 * Braintree drop-in for that total and posts the returned nonce to create_event_payment. The user
 * can drop the logbook or feedback extra through a confirmation dialog; this tells the server
 * first and recomputes the total only after the server confirms. Every request reports back to the
 * one onSuccess/onFailure pair, which tells the calls apart by their request URL.
 */
package brarivan.attendo.View.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontButton;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.CreateEventStepsListener;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the HTTP callback for every request it sends, so both
 * handlers must branch: onClick on the view id and onSuccess on the request URL.
 */
public class CreateEventFragment_5 extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {

    ImageView imgEvent, img_Cancel_Logbook, img_Cancel_feedback;
    TextView tvEventName, tvAttendeeRange, tvAttendeePrice, tvTotalPrice;
    View mV_Logbook, mV_FeedBack, mVExpectedGuest, lineLog, lineFeed, line1, view_Top_Payment, mView_cost, mline5;
    private FontButton btnFinish;
    /**
     * Set from getParentFragment in onActivityCreated, so the cast requires the parent fragment to
     * implement CreateEventStepsListener.
     */
    CreateEventStepsListener stepsListener;

    /**
     * Comes from the "EVENT" argument. SetData writes the server's guest tier and extra flags back
     * into it, and it is forwarded to CongratsFragment or to the previous step.
     */
    Events event;
    String eventID;
    boolean editing;
    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;
    /**
     * Chooses what Done does: false goes straight to CongratsFragment, true starts the token and
     * payment sequence. Only SetData and RemoveLogFeed change it, and it stays false until SetData
     * finds something to charge.
     */
    boolean isPayment;

    /**
     * Links the drop-in activity started in InitializeBrainTree to the matching branch in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Sent as "status" by RemoveLogbook and RemoveFeedBack; the dialog sets it to "skip" just
     * before either call.
     */
    String status;
    Button mbt_Done;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout params of create_event_fragment_5 are
        // not resolved against the container.
        View view = inflater.inflate(R.layout.create_event_fragment_5, null);
        return Init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header views are static fields of CreateEventMainFragment, so this step relies on
        // that fragment having already run its Init.
        ActivityMain.SetImageInfo(CreateEventMainFragment.ImgInfo, mContext.getString(R.string.INFO_TAG_CREATE_EVENT5));

        // UpdateSteps takes a zero-based index, so 4 marks the fifth and last step indicator.
        stepsListener = (CreateEventStepsListener) getParentFragment();
        stepsListener.UpdateSteps(4);
        // The arguments must carry an Events object under "EVENT"; its id keys every request this
        // fragment sends.
        event = (Events) getArguments().getSerializable("EVENT");
        eventID = event.getEvent_id();
        editing = getArguments().getBoolean("EDITING");

        CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
        ActivityMain.mTvABTitle.setText("Payment");

        // The result of the detail fetch arrives in the final else branch of onSuccess, which
        // calls SetData.
        CallDataAPI();
        // The back arrow lives in the parent's header, so each step rebinds its listener when it
        // becomes active; onClick handles it under R.id.img_back.
        CreateEventMainFragment.imgBack.setOnClickListener(this);
    }

    /**
     * Running prices of the three chargeable parts. SetData fills them and the remove handlers
     * zero one of them. Every total that is shown or charged is recomputed as their sum rather
     * than stored.
     */
    double logBook_Cost = 0, feedBack_Cost = 0, expectedguestCost = 0;

    /**
     * Binds views and listeners only. mContext and mActivity both hold the host activity, and
     * mGlobal is the Application cast to Globals, which supplies the active user id for requests.
     */
    private View Init(View view) {

        mActivity = getActivity();
        mContext = getActivity();
        mbt_Done = (Button) view.findViewById(R.id.btn_done);
        mGlobal = (Globals) mContext.getApplicationContext();
        mV_Logbook = view.findViewById(R.id.view_logbook);
        mV_FeedBack = view.findViewById(R.id.view_feedback);
        mVExpectedGuest = view.findViewById(R.id.view_guest);
        lineLog = view.findViewById(R.id.line3);
        lineFeed = view.findViewById(R.id.line4);
        line1 = view.findViewById(R.id.view_line1);
        view_Top_Payment = view.findViewById(R.id.view_top_payment);
        mView_cost = view.findViewById(R.id.view_cost);
        mline5 = view.findViewById(R.id.line5);

        imgEvent = (ImageView) view.findViewById(R.id.event_img);
        tvEventName = (TextView) view.findViewById(R.id.tv_event_name);
        tvAttendeeRange = (TextView) view.findViewById(R.id.tv_attende_rang);
        tvAttendeePrice = (TextView) view.findViewById(R.id.tv_attendees_price);
        tvTotalPrice = (TextView) view.findViewById(R.id.tv_total_price);
        img_Cancel_Logbook = (ImageView) view.findViewById(R.id.img_cancel_logbook);
        img_Cancel_feedback = (ImageView) view.findViewById(R.id.img_cancel_feedback);

        img_Cancel_Logbook.setOnClickListener(this);
        img_Cancel_feedback.setOnClickListener(this);
        mbt_Done.setOnClickListener(this);

        return view;
    }

    /**
     * Posts the user id, the event id and the tag "event_detail". An exception thrown while
     * starting the call is only printed, which leaves the screen without data.
     */
    private void CallDataAPI() {
        FormBody body;
        body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", eventID)
                .add("tag", "event_detail")
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/org_event_detail", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                // No charge is due before SetData has run, or after both extras are removed while
                // the guest tier id is 1, so the flow skips to the success screen.
                if (!isPayment) {
                    Bundle args = new Bundle();
                    args.putSerializable("EVENT",event);
                    args.putBoolean("EDITING",true);
                    // Given the activity's fragment manager rather than the parent's child manager
                    // that the back step uses.
                    Utility.ReplaceFragment(new CongratsFragment(), mActivity.getSupportFragmentManager(), args);
                } else {
                    // The token request comes first; the drop-in opens only once onSuccess
                    // receives the token.
                    CallToken();
                }
                break;
            case R.id.img_back:
                Bundle args = new Bundle();
                args.putSerializable("EVENT",event);
                args.putBoolean("EDITING",true);
                // This fragment has a parent, so getFragmentManager returns the parent's child
                // manager and step 4 replaces this step inside the create-event container.
                Utility.ReplaceFragment_create_event(new CreateEventFragment_4(), getFragmentManager(), args);
                break;
            case R.id.img_cancel_logbook:
                RemoveConfirmationDialog(true);
                break;
            case R.id.img_cancel_feedback:
                RemoveConfirmationDialog(false);
                break;
        }
    }

    /**
     * isLogORfeedback true targets the logbook and false the feedback extra. Nothing changes
     * locally on OK; the row and the total update only after the server confirms in onSuccess.
     */
    private void RemoveConfirmationDialog(final boolean isLogORfeedback) {
        final Dialog dialogCancel = new Dialog(mActivity);
        dialogCancel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCancel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogCancel.setContentView(R.layout.alert_log_feedback);

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialogCancel.getWindow();
        // A full-width window with content height on a transparent background, so only the alert
        // layout's own background shows.
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        params.copyFrom(window.getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        FontButton btnOk = (FontButton) dialogCancel.findViewById(R.id.btn_ok);
        FontButton btnCancel = (FontButton) dialogCancel.findViewById(R.id.btn_canceled);
        TextView tvMsg = (TextView) dialogCancel.findViewById(R.id.tv_msg);
        tvMsg.setText("Do you really want to remove this feature?");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogORfeedback) {
                    // The status must be set before RemoveLogbook builds its form body, because
                    // the body reads this field.
                    status = "skip";
                    RemoveLogbook();
                } else {
                    status = "skip";
                    RemoveFeedBack();
                }
                dialogCancel.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCancel.dismiss();
            }
        });
        dialogCancel.show();
    }

    /**
     * Sends an empty form body. The token comes back in the "response" field of the reply and is
     * passed to InitializeBrainTree.
     */
    private void CallToken() {
        FormBody body;
        body = new FormBody.Builder()
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/get_client_token", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to drop the feedback extra. On success, RemoveFeedback (note the different
     * casing) updates the screen.
     */
    private void RemoveFeedBack() {
        FormBody body;
        body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", eventID)
                .add("status", status)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/event_feedback_info", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to drop the logbook extra; on success, RemovLog updates the screen.
     */
    private void RemoveLogbook() {
        FormBody body;
        body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", eventID)
                .add("status", status)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/event_logbook_info", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A network failure on any call shows a generic toast. Only a failed detail fetch also
     * disables Done, because the screen then has no total to act on.
     */
    @Override
    public void onFailure(final Call call, IOException e) {

        // The button and toast changes are posted with runOnUiThread, so they run on the main
        // thread whichever thread delivers the callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (call.request().url().toString().equals("https://events-host.example/api/v0.1/org_event_detail")) {
                    mbt_Done.setEnabled(false);
                }
                try {
                    Toast.makeText(mActivity, "Sorry! Something went wrong.", Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Replies are JSON with a string "status" field, and only the exact text "true" counts as
     * success. Each branch picks its follow-up by comparing the full request URL with an endpoint
     * string, so these strings must match the ones used when sending.
     */
    @Override
    public void onSuccess(final Call call, final String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("true")) {
                Log.d("Response .......", response);

                // The server confirmed the logbook removal, so RemovLog hides the row and
                // recomputes the total.
                if (call.request().url().toString().equals("https://events-host.example/api/v0.1/event_logbook_info")) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RemovLog();
                        }
                    });
                } else if (call.request().url().toString().equals("https://events-host.example/api/v0.1/event_feedback_info")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RemoveFeedback();
                        }
                    });
                } else if (call.request().url().toString().equals("https://events-host.example/api/v0.1/get_client_token")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The client token is the "response" string of the reply.
                                InitializeBrainTree(jsonObject.getString("response"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else if (call.request().url().toString().equals("https://events-host.example/api/v0.1/create_event_payment")) {
                    // The payment was accepted: show the server's message and move to the success
                    // screen with the same event.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                Bundle args = new Bundle();
                                args.putSerializable("EVENT",event);
                                args.putBoolean("EDITING",true);
                                Utility.ReplaceFragment(new CongratsFragment(), mActivity.getSupportFragmentManager(), args);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The only other URL this fragment calls is org_event_detail, so this branch
                    // re-enables Done and fills the screen.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mbt_Done.setEnabled(true);
                                SetData(jsonObject);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                // The server rejected the request: show its "message". A rejected detail fetch
                // also disables Done.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (call.request().url().toString().equals("https://events-host.example/api/v0.1/org_event_detail")) {
                            mbt_Done.setEnabled(false);
                        }
                        try {
                            Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            // A reply that can't be parsed, or one that lacks "status", lands here and disables
            // Done whichever call it was.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mbt_Done.setEnabled(false);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Copies the server's guest tier and extra flags into event, then decides whether any charge
     * remains. If the event has neither logbook nor feedback and the guest tier id is 1, it goes
     * straight to CongratsFragment; otherwise it reveals the payment views and adds up the costs.
     * Example: logbook yes, feedback yes and cost "$10" give 19.99 + 4.99 + 10.0 = 34.98, shown as
     * "$34.98".
     */
    private void SetData(JSONObject jsonObject) {
        try {
            JSONObject jsonAllData = jsonObject.getJSONObject("response");
            // The photo field is a file name appended to the images base URL.
            ImageLoader.getInstance().displayImage("https://events-host.example/images/" + jsonAllData.getString("event_photo"), imgEvent);
            tvEventName.setText(jsonAllData.getString("event_name"));

            JSONObject obj = jsonAllData.getJSONObject("expected_guests");
            event.expected_guests.setId(obj.getInt("id"));
            event.expected_guests.setNum_of_guests(obj.getString("num_of_guests"));
            event.expected_guests.setCost(obj.getString("cost"));

            event.setHas_logbook(jsonAllData.getString("has_logbook"));
            event.setHas_feedback(jsonAllData.getString("has_feedback"));

            if (jsonAllData.getString("has_logbook").equalsIgnoreCase("no") && jsonAllData.getString("has_feedback").equalsIgnoreCase("no") && event.expected_guests.getId() == 1) {
                mbt_Done.setText("Done");
                isPayment = false;
                Bundle args = new Bundle();
                args.putSerializable("EVENT",event);
                args.putBoolean("EDITING",true);
                Utility.ReplaceFragment(new CongratsFragment(), mActivity.getSupportFragmentManager(), args);
            } else {
                view_Top_Payment.setVisibility(View.VISIBLE);
                mView_cost.setVisibility(View.VISIBLE);
                mline5.setVisibility(View.VISIBLE);
                if (jsonAllData.getString("has_logbook").equalsIgnoreCase("yes")) {
                    mV_Logbook.setVisibility(View.VISIBLE);
                    lineLog.setVisibility(View.VISIBLE);
                    logBook_Cost = 19.99;
                } else {
                    mV_Logbook.setVisibility(View.GONE);
                    lineLog.setVisibility(View.GONE);
                }
                if (jsonAllData.getString("has_feedback").equalsIgnoreCase("yes")) {
                    mV_FeedBack.setVisibility(View.VISIBLE);
                    lineFeed.setVisibility(View.VISIBLE);
                    feedBack_Cost = 4.99;
                } else {
                    mV_FeedBack.setVisibility(View.GONE);
                    lineFeed.setVisibility(View.GONE);
                }
                // A cost of "free" in any letter case hides the guest row and leaves
                // expectedguestCost unchanged, which is 0 on the first load.
                if (event.expected_guests.getCost().equalsIgnoreCase("free")) {
                    mVExpectedGuest.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                } else {
                    // cost comes with a leading currency sign
                    expectedguestCost = Double.valueOf(event.expected_guests.getCost().substring(1));
                    mVExpectedGuest.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.VISIBLE);
                    tvAttendeeRange.setText(event.expected_guests.getNum_of_guests());
                    tvAttendeePrice.setText(event.expected_guests.getCost());
                }
                // Formatting with "#.####" and parsing back trims double rounding noise, so a sum
                // such as 34.980000000000004 becomes 34.98. Because the double is then
                // concatenated, a whole total like 30 shows as "$30.0".
                double total = logBook_Cost + feedBack_Cost + expectedguestCost;
                DecimalFormat decim = new DecimalFormat("#.####");
                double roundoff = Double.valueOf(decim.format(total));
                tvTotalPrice.setText(String.valueOf("$" + roundoff));
                isPayment = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the total from the current cost fields, so a removal made after the screen loaded
     * changes the amount charged. The drop-in starts for a result with REQUEST_CODE and with
     * PayPal disabled, and the outcome returns through onActivityResult.
     */
    private void InitializeBrainTree(String response) {
        double total = logBook_Cost + feedBack_Cost + expectedguestCost;
        DecimalFormat decim = new DecimalFormat("#.####");
        double roundoff = Double.valueOf(decim.format(total));
        DropInRequest dropInRequest = new DropInRequest()
                .clientToken(response)
                .amount("$" + roundoff)
                .disablePayPal();
        startActivityForResult(dropInRequest.getIntent(mContext), REQUEST_CODE);
    }

    /**
     * Runs after the server confirms that feedback is skipped. It hides the row, marks the event,
     * zeroes the price and refreshes the total, then RemoveLogFeed checks whether any charge is
     * left.
     */
    private void RemoveFeedback() {
        mV_FeedBack.setVisibility(View.GONE);
        lineFeed.setVisibility(View.GONE);
        event.setHas_feedback("no");
        feedBack_Cost = 0;
        double total = logBook_Cost + feedBack_Cost + expectedguestCost;
        DecimalFormat decim = new DecimalFormat("#.####");
        double roundoff = Double.valueOf(decim.format(total));
        tvTotalPrice.setText(String.valueOf("$" + roundoff));
        RemoveLogFeed();
    }

    /**
     * Switches Done back to the no-payment action when neither extra remains and the guest tier id
     * is 1, the same test SetData uses. The guest row itself is left as it is.
     */
    private void RemoveLogFeed() {
        if (event.getHas_logbook().equalsIgnoreCase("no") && event.getHas_feedback().equalsIgnoreCase("no") && event.expected_guests.getId() == 1) {
            isPayment = false;
            mbt_Done.setText("Done");
            mView_cost.setVisibility(View.GONE);
            mline5.setVisibility(View.GONE);
            view_Top_Payment.setVisibility(View.GONE);
        }
    }

    /**
     * Logbook counterpart of RemoveFeedback. For example, with 19.99 + 4.99 + 0, removing the
     * logbook leaves "$4.99".
     */
    private void RemovLog() {
        mV_Logbook.setVisibility(View.GONE);
        lineLog.setVisibility(View.GONE);
        event.setHas_logbook("no");
        logBook_Cost = 0;
        double total = logBook_Cost + feedBack_Cost + expectedguestCost;
        DecimalFormat decim = new DecimalFormat("#.####");
        double roundoff = Double.valueOf(decim.format(total));
        tvTotalPrice.setText(String.valueOf("$" + roundoff));
        RemoveLogFeed();
    }

    /**
     * Handles only results for REQUEST_CODE. On RESULT_OK the drop-in result extra holds a payment
     * method nonce, which SendNonce forwards. A cancel shows a toast, and any other code reads the
     * error extra but changes nothing on screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                String stringNonce = result.getPaymentMethodNonce().getNonce();
                SendNonce(stringNonce);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(mContext, "Payment cancelled.", Toast.LENGTH_SHORT).show();
            } else {
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
            }
        }
    }

    /**
     * Posts the nonce with the user and event ids. Success is handled in the create_event_payment
     * branch of onSuccess, which opens CongratsFragment.
     */
    private void SendNonce(String stringNonce) {
        FormBody body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_id", eventID)
                .add("payment_method_nonce", stringNonce)
                .build();
        try {
            HttpHelper.CallApi(mActivity, "https://events-host.example/api/v0.1/create_event_payment", body, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
