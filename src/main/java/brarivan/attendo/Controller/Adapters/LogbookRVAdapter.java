/*
 * Shows logbook questions in a RecyclerView, each row either a text question or a checkbox
 * question whose four option labels come from the first entry of the question's option list. The
 * adapter keeps the caller's list object itself, so deleting a row also removes it from the list
 * the caller passed in. When built with delete enabled, each row shows a delete icon and reacts to
 * a long press. Either action opens a confirmation dialog that removes the item and redraws the
 * list.
 */
package brarivan.attendo.Controller.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Logbook;
import brarivan.attendo.Model.LogbookQuestions;
import brarivan.attendo.R;

import java.util.ArrayList;

public class LogbookRVAdapter extends RecyclerView.Adapter<LogbookRVAdapter.ViewHolder> {
    /**
     * Read only in the ViewHolder constructor, so it decides delete mode for every row created
     * afterwards; changing it later does not rewire rows already made.
     */
    boolean isDelet = false;
    Context mContext;
    FragmentActivity mActivity;
    public ArrayList<Logbook> mList;
    Globals mGlobals;
    public LogbookRVAdapter(Context context, ArrayList<Logbook> list, boolean isDelete, FragmentActivity mActivity) {
        this.mActivity = mActivity;
        // The application context is cast to Globals so binding can check the active user's type.
        mGlobals = ((Globals) mActivity.getApplicationContext());
        isDelet = isDelete;
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed, so the layout_ attributes on the XML root are not applied to the
        // row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.logbook_expendable_list_header, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Logbook obj = mList.get(position);
        holder.tvQuestion.setText((obj.getmLogQuestion()));
        // Text rows hide the options and show the question view only for the "guest" user type.
        // For other users that view keeps the layout's value or whatever an earlier binding of the
        // recycled row set.
        if (obj.getMtype().equalsIgnoreCase("TEXT")) {
            holder.Options_view.setVisibility(View.GONE);
            if (mGlobals.mActiveUser.getUser_type().equals("guest"))
                holder.Ques_view.setVisibility(View.VISIBLE);
        } else if (obj.getMtype().equalsIgnoreCase("checkbox")) {
            holder.Ques_view.setVisibility(View.GONE);
            LogbookQuestions mObj;
            // Both branches do the same work: they show the options and fill all four labels from
            // entry 0, which must exist. The response type does not change what is displayed.
            if(obj.getmResponseType().equalsIgnoreCase("GET_LOGBOOK_API")){
                holder.Options_view.setVisibility(View.VISIBLE);
                mObj = obj.mLogQuestionArray.get(0);
                holder.tvOption1.setText((mObj.getmLogOption1()));
                holder.tvOption2.setText((mObj.getmLogOption2()));
                holder.tvOption3.setText((mObj.getmLogOption3()));
                holder.tvOption4.setText((mObj.getmLogOption4()));
            }else {

                mObj = obj.mLogQuestionArray.get(0);
                holder.Options_view.setVisibility(View.VISIBLE);
                holder.tvOption1.setText((mObj.getmLogOption1()));
                holder.tvOption2.setText((mObj.getmLogOption2()));
                holder.tvOption3.setText((mObj.getmLogOption3()));
                holder.tvOption4.setText((mObj.getmLogOption4()));
            }

        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds one row's views; in delete mode it also takes long presses on the whole row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {


        private FontTextView tvQuestion, tvOption1, tvOption2, tvOption3, tvOption4;
        ImageView imgDelete;
        private View Options_view;
        private View Ques_view;

        public ViewHolder(final View view) {
            super(view);
            imgDelete = (ImageView) view.findViewById(R.id.img_delete_logbook);
            tvQuestion = (FontTextView) view.findViewById(R.id.tv_header);
            tvOption1 = (FontTextView) view.findViewById(R.id.option1);
            tvOption2 = (FontTextView) view.findViewById(R.id.option2);
            tvOption3 = (FontTextView) view.findViewById(R.id.option3);
            tvOption4 = (FontTextView) view.findViewById(R.id.option4);
            Options_view = view.findViewById(R.id.options_view);
            Ques_view = view.findViewById(R.id.view_q);
            // Listeners are attached only in delete mode, so in normal mode both the icon and a
            // long press do nothing.
            if (isDelet) {
                imgDelete.setVisibility(View.VISIBLE);
                view.setOnLongClickListener(this);
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the icon is tapped, not when the holder was
                        // built, so it follows the row's current place in the list.
                        Delete(getPosition());
                    }
                });
            } else {
                imgDelete.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            Delete(getPosition());
            // Returning true consumes the long press so no other handler acts on it.
            return true;
        }
    }

    // Asks for confirmation before removing the question at the given position
    private void Delete(final int position) {
        // The dialog belongs to the activity, not the adapter's context, so it is shown as part of
        // that activity.
        final Dialog dialogDeleteEvent = new Dialog(mActivity);
        dialogDeleteEvent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the content of the alert layout show.
        dialogDeleteEvent.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDeleteEvent.setContentView(R.layout.alert_delet_question);
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        Window window = dialogDeleteEvent.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // The window's current attributes are copied first, so only width and height change: full
        // width, height fitting the content.
        mParams.copyFrom(window.getAttributes());
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(mParams);
        FontButton btnOk = (FontButton) dialogDeleteEvent.findViewById(R.id.btn_ok);
        FontButton btnCancel = (FontButton) dialogDeleteEvent.findViewById(R.id.btn_cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when the dialog opened. notifyDataSetChanged then
                // rebinds every row so the rows after it move up.
                mList.remove(position);
                dialogDeleteEvent.dismiss();
                notifyDataSetChanged();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDeleteEvent.dismiss();
            }
        });
        dialogDeleteEvent.show();
    }
}
