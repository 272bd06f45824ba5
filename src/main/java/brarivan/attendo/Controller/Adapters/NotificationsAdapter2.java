/*
 * Shows notifications in a list view, filters them by name, and deletes one after the user
 * confirms in a dialog. getView reuses row views through a holder, and InitChildern binds the item
 * at each position. It also sets a tap handler that opens the editor for organisers on their own
 * notifications, and a long-press handler that opens the dialog. Confirming posts a form through
 * HttpHelper with this adapter as the callback. onSuccess parses the JSON reply and, for the
 * delete endpoint, removes the stored notification from both lists on the UI thread. Counts, items
 * and bound rows are all read from filtereList, which FilterList replaces.
 */
package brarivan.attendo.Controller.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Notifications;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Fragments.CreateNotificationFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAdapter2 extends BaseAdapter implements HttpHelper.HttpCallback {


    /**
     * Used to inflate rows and to reach the application object, which the constructor casts to
     * Globals.
     */
    private Context context;
    private ArrayList<Notifications> notificationList;
    private List<String> listHeaders;
    /**
     * Set by ShowConfirmation each time a dialog is built, so they always point at the newest
     * dialog's buttons; the long-press handler attaches the delete action to btnOkConfirmDialog
     * right after.
     */
    private FontButton btnCancelConfirmDialog,btnOkConfirmDialog;
    /**
     * Holds the newest dialog so that the Yes and No handlers can dismiss it.
     */
    private Dialog dialogConfirmation;
    /**
     * The notification whose delete is in flight, and null until the first delete is confirmed.
     * Only one value is kept, so a second confirmed delete overwrites it before the first response
     * is handled.
     */
    Notifications deleteNotification;
    ArrayList<Notifications> filtereList;
    Globals globals;
    /**
     * Supplies the fragment manager used when a row tap opens the editor.
     */
    private FragmentActivity mActivity;


    public NotificationsAdapter2(Context context, FragmentActivity mActivity, ArrayList<Notifications> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
        // This starts as the same list object as notificationList. FilterList swaps it for a new list only
        // when the query is non-empty.
        filtereList = notificationList;
        // The cast needs the application object to be a Globals instance, or it throws
        // ClassCastException.
        globals = (Globals) context.getApplicationContext();
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return filtereList.size();
    }

    @Override
    public Object getItem(int position) {
        return filtereList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolderChild as its tag, so the findViewById
        // lookups run only once per inflated row.
        if (convertView == null) {
            LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.notification_list_item_child,null);
            convertView.setTag(new ViewHolderChild(convertView));
        }
        ViewHolderChild holderChild = (ViewHolderChild) convertView.getTag();
        // Binding runs on every call, recycled views included, so texts, images and the long-press
        // handler are set again for the current position.
        InitChildern(holderChild, position);
        return convertView;
    }

    /**
     * Dismisses a showing loading dialog, then posts user_id and notification_id as a form body to
     * the delete endpoint. The user id comes from the active user in ActivityMain.mGlobal. The
     * reply arrives through onSuccess or onFailure. Exceptions while building or sending are
     * printed and logged, and the user sees no message for them.
     */
    private void CALLAPIDeleteNotification(String notification_id) {

        // Errors from dismissing the loading dialog are caught here, so they do not stop the
        // request below from being sent.
        try {
            if (Globals.mLoadingDia != null){
                if (Globals.mLoadingDia.isShowing())
                {
                    Globals.mLoadingDia.dismiss();
                }
            }
            Globals.mLoadingDia.dismiss();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", ActivityMain.mGlobal.mActiveUser.getUser_id());
            builder.add("notification_id", notification_id );

            FormBody body = builder.build();


            HttpHelper.CallApi(ActivityMain.mactivity,
                    "https://app.example/api/v0.1/delete_notification",
                    body, NotificationsAdapter2.this,true);


        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
        }

    }

    /**
     * Case-insensitive substring match on the notification name, so the query "MEET" matches "Team
     * meeting". An empty query puts back the notificationList object itself. Any other query builds a new
     * list, so row positions always refer to filtereList.
     */
    public void FilterList(String query) {
        // query must be non-null, since isEmpty is called on it.
        if (query.isEmpty()) {
            filtereList = notificationList;
        } else {
            filtereList  = new ArrayList<>();
            for (Notifications notification : notificationList) {
                if (notification.getNotification_name().toLowerCase().contains(query.toLowerCase()) ) {
                    filtereList.add(notification);
                }
            }

        }
        // Makes the list view redraw with the new count and items.
        notifyDataSetChanged();
    }
    /**
     * Binds the notification at childPosition in filtereList to the holder's views and sets the
     * row's handlers. The handlers read filtereList again when they fire, so they act on whatever
     * sits at that position at that moment.
     */
    private void InitChildern(ViewHolderChild child, int childPosition) {


        final Notifications notifications = filtereList.get(childPosition);
        try {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheInMemory(true)
                    .build();
            // The picture name is appended to the images base address; a loader error is printed,
            // and the text fields below are still filled.
            ImageLoader.getInstance().displayImage("https://app.example/images/" + notifications.getNotification_picture(), child.imgUser, options);
        }catch (Exception e)
        {
            e.printStackTrace();
        }



        child.tvName.setText(notifications.getNotification_name());
        // The subject field shows the firing date and time, not a subject string.
        child.tvSubject.setText(notifications.getFiring_date_time());

        child.tvDetail.setText(notifications.getNotification_description());
        // A read status of exactly "yes" counts as read; any other value shows the unread mark.
        child.imgUnread.setVisibility("yes".equals(notifications.getNotification_read_status()) ? View.GONE : View.VISIBLE);

        // Only organisers get a tap handler here; for other user types this code sets none.
        if (ActivityMain.mGlobal.GetActiveUser().getUser_type().equals("organiser")){

            child.mNotiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor opens only when is_my_created is exactly yes; any other value
                    // makes the tap do nothing.
                    if(filtereList.get(childPosition).getIs_my_created().equals("yes")){

                        Bundle args = new Bundle();
                        // The notification goes to CreateNotificationFragment under the
                        // NOTIFICATION key, which needs Notifications to be Serializable.
                        args.putSerializable("NOTIFICATION", filtereList.get(childPosition));

                        Utility.ReplaceFragment(new CreateNotificationFragment(),
                                mActivity.getSupportFragmentManager(), args);


                    }
                }
            });
        }



        // Long-press opens the confirmation first. Yes gets its handler only afterwards, because
        // ShowConfirmation clears it. The notification is stored before the request goes out so
        // that onSuccess removes it even if the shown list changed meanwhile.
        child.mNotiView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShowConfirmation(ActivityMain.mactivity,
                        "Delete Notification", "Are you Sure you want to delete this notification?");
                btnOkConfirmDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteNotification = filtereList.get(childPosition);
                        CALLAPIDeleteNotification(filtereList.get(childPosition).getNotification_id());
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the reply.
                        dialogConfirmation.dismiss();
                    }
                });

                // Consumed, so the tap handler does not also open the editor behind the dialog.
                return true;
            }
        });


    }


    /**
     * Builds a new dialog from confirm_dialog on each call, stores it and its two buttons in the
     * fields, and shows it. The header is set to Warning!, and Msg is rendered as HTML. Yes has no
     * action until the caller sets one after this returns; No only dismisses the dialog.
     */
    public void ShowConfirmation(Activity mActivity, String title, String Msg){

        dialogConfirmation = new Dialog(mActivity);
        dialogConfirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirmation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogConfirmation.setContentView(R.layout.confirm_dialog);

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialogConfirmation.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Copying the current window attributes first keeps the other settings while only width
        // and height are replaced.
        lp.copyFrom(window.getAttributes());
        // Full width with content height, placed at the start edge and centred vertically.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        TextView tvHeader = (TextView)dialogConfirmation. findViewById(R.id.tv_header);
        TextView tvMsg = (TextView)dialogConfirmation. findViewById(R.id.tv_msg);
        btnOkConfirmDialog = (FontButton)dialogConfirmation. findViewById(R.id.btn_ok);
        btnCancelConfirmDialog = (FontButton)dialogConfirmation. findViewById(R.id.btn_cancel);

        tvHeader.setText("Warning!");
        tvMsg.setText(Html.fromHtml(Msg));
        btnOkConfirmDialog.setText("Yes");
        btnCancelConfirmDialog.setText("No");

        btnOkConfirmDialog.setOnClickListener(null);
        btnCancelConfirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirmation.dismiss();
            }
        });
        // Back and outside taps do not close the dialog, so only Yes or No can.
        dialogConfirmation.setCancelable(false);
        dialogConfirmation.show();
    }

    @Override
    public void onFailure(Call call, IOException e) {

        ActivityMain.mactivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ActivityMain.mactivity, "Sorry! something went wrong.",
                        Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onSuccess(Call call, String response) throws JSONException {
        Log.d("Resposne", response);
        JSONObject jObject =   new JSONObject(response);
        String msg = jObject.getString("message");
        if (jObject.getString("status").equals("true"))
        {

            // The request URL tells which call this reply belongs to, because the adapter is the
            // callback for each request it sends.
            String apiUrl = call.request().url().toString();
            if (apiUrl.equals("https://app.example/api/v0.1/delete_notification")) {
                ActivityMain.mactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The stored item is removed from the full list and the shown one by
                            // object, since the two can differ. A failure is only logged.
                            Notifications deleted = deleteNotification;
                            notificationList.remove(deleted);
                            // With no filter active, both fields hold one list, so the first
                            // remove deletes the item and this one finds nothing and returns
                            // false.
                            filtereList.remove(deleted);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Runs even when removal failed, so the view redraws from whatever the
                        // lists now hold.
                        notifyDataSetChanged();
                    }
                });

            }


        }
        else {
            ActivityMain.mactivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ActivityMain.mactivity, msg,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Caches a row's child views, which are looked up once when the row is inflated.
     */
    protected class ViewHolderChild {
        private ImageView imgUser;
        private FontTextView tvName, tvSubject, tvDetail;
        private View imgUnread,mNotiView;
        private View imReadUnread;

        public ViewHolderChild(View v) {

            imgUser = v.findViewById(R.id.img_user);
            tvName =  v.findViewById(R.id.tv_name);
            tvSubject =  v.findViewById(R.id.tv_subject);
            tvDetail =  v.findViewById(R.id.tv_detail);
            // mNotiView receives the tap and long-press, and imgUnread is shown or hidden by read
            // status.
            mNotiView = v.findViewById(R.id.view_notification);
            imgUnread = v.findViewById(R.id.img_unread);

        }
    }
}
