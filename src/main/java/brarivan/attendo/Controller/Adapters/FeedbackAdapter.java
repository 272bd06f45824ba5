/*
 * Shows a list of FeedBack questions in a RecyclerView in one of two modes fixed at construction.
 * In delete mode each row shows the question, and a long press or the delete icon opens a
 * confirmation dialog that removes that entry from mList. In the other mode each row also shows
 * the item's rating in a RatingBar. mList is held by reference and is public, so removals made
 * here change the caller's list, and changes made elsewhere only appear after a notify call on
 * this adapter.
 */
package brarivan.attendo.Controller.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.FeedBack;
import brarivan.attendo.R;

import java.util.ArrayList;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder>{

    Context mContext;
    FragmentActivity mActivity;
    public ArrayList<FeedBack> mList;
    /**
     * Set only in the constructor here; it chooses the row layout, whether delete handlers are
     * wired in ViewHolder, and whether onBindViewHolder touches the rating bar, so every row
     * shares one mode.
     */
    boolean isDelete;
    float rating;
    public FeedbackAdapter(FragmentActivity mActivity, ArrayList<FeedBack> mList, Context mContext, boolean isDelete) {
        this.isDelete = isDelete;
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mList = mList;
    }
    @NonNull
    @Override
    public FeedbackAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v ;
        // Both layouts need a tv_quest view; the analytic layout also needs simpleRatingBar,
        // because onBindViewHolder uses it when isDelete is false.
        if(isDelete)
            v = LayoutInflater.from(mActivity).inflate(R.layout.feedback_list_item, null);
        else {
            v = LayoutInflater.from(mActivity).inflate(R.layout.feedback_analytic_user_detail_list_item, null);
        }
        FeedbackAdapter.ViewHolder vh = new FeedbackAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedbackAdapter.ViewHolder holder, int position) {
        // position comes from RecyclerView and must be inside mList, so mList must not shrink
        // without a notify call on this adapter.
        FeedBack mFeedBack = mList.get(position);
        holder.tvQuestion.setText(mFeedBack.getmQuestion());
        if(!isDelete) {

            // The bar ends with the model's rating, because the second setRating call replaces the
            // 4.0 set just before it.
            rating = mFeedBack.getmQuestionRat();
            holder.ratingBar.setRating(4.0f);
            holder.ratingBar.setRating(mFeedBack.getmQuestionRat());

        }
    }

    @Override
    public int getItemCount() { return mList.size(); }

    /**
     * Inner, non-static class, so it can read isDelete and call Delete on the enclosing adapter;
     * ratingBar and imgDelete are only dereferenced in the mode that uses them.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{
        private FontTextView tvQuestion;

        ImageView imgDelete;
        RatingBar ratingBar;
        public ViewHolder(View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_quest);
            ratingBar = itemView.findViewById(R.id.simpleRatingBar);
            imgDelete = itemView.findViewById(R.id.img_delete_feedback);


            //Long press or the delete icon asks to remove the question
            if(isDelete) {
                itemView.setOnLongClickListener(this);
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not when the holder is built, so it
                        // still matches the row after earlier removals have shifted items.
                        int pos = getPosition();
                        Delete(pos);
                    }
                });
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long press as handled.
            Delete(getPosition());
            return true;
        }

    }

    /**
     * Opens a title-less dialog from the alert_delet_question layout. The index is captured when
     * the dialog opens, and OK removes that index. Example: with three items, a long press on row
     * 1 followed by OK removes index 1, and the old index 2 moves to 1.
     */
    private void Delete(final int position) {

        final Dialog dialogDeleteEvent = new Dialog(mActivity);
        dialogDeleteEvent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        dialogDeleteEvent.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogDeleteEvent.setContentView(R.layout.alert_delet_question);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialogDeleteEvent.getWindow();

        window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Copying the current attributes first keeps everything but width and height, which are
        // replaced next: full screen width and a height that fits the content.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        FontButton btnOk = dialogDeleteEvent.findViewById(R.id.btn_ok);
        FontButton btnCancel = dialogDeleteEvent.findViewById(R.id.btn_cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.remove(position);
                dialogDeleteEvent.dismiss();
                // A full refresh rebinds every row, so each row's position matches the shortened
                // list.
                notifyDataSetChanged();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDeleteEvent.dismiss();
            }
        });

        dialogDeleteEvent.show();
    }
}
