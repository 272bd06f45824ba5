/*
 * Lists FeedBack questions for a guest to rate, one row per item with a RatingBar. Moving a bar
 * writes the new value straight into the matching FeedBack in the public mList, so answers are
 * read from that list afterwards. Row taps go to an optional clickListener set through
 * setClickListener, which receives both the index and the item.
 */
package brarivan.attendo.Controller.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.FeedBack;
import brarivan.attendo.R;

import java.util.ArrayList;

public class GuestFeedbackAdapter extends RecyclerView.Adapter<GuestFeedbackAdapter.ViewHolder>{

    Activity mActivity;
    public ArrayList<FeedBack> mList;
    /**
     * Null until setClickListener is called; taps are ignored while it is null.
     */
    clickListener mListener;

    public GuestFeedbackAdapter(Activity mActivity, ArrayList<FeedBack> mList) {

        this.mActivity = mActivity;
        this.mList = mList;
    }

    @NonNull
    @Override
    public GuestFeedbackAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v ;
        v = LayoutInflater.from(mActivity).inflate(R.layout.feedback_guest_list_item, null);

        GuestFeedbackAdapter.ViewHolder vh = new GuestFeedbackAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final GuestFeedbackAdapter.ViewHolder holder, int position) {
        FeedBack mFeedBack = mList.get(position);
        holder.tvQuestion.setText(mFeedBack.getmQuestion());
        holder.ratingBar.setRating(mFeedBack.getmQuestionRat());
    }

    @Override
    public int getItemCount() { return mList.size(); }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private FontTextView tvQuestion;
        RatingBar ratingBar;
        public ViewHolder(View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_quest);
            ratingBar = itemView.findViewById(R.id.simpleRatingBar);
            itemView.setOnClickListener(this);


            //Stores the chosen rating back into the list item
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // getAdapterPosition is read when the rating changes, so the value goes to the
                    // item currently bound to this row.
                    FeedBack mFeedBack = mList.get(getAdapterPosition());
                    mFeedBack.setmQuestionRat(v);
                    // The FeedBack is changed in place, so the list already holds the new rating;
                    // set stores the same object again at the same index.
                    mList.set(getAdapterPosition(), mFeedBack);
                }
            });
        }

        @Override
        public void onClick(View v) {
            if(mListener != null){
                // The position is looked up at tap time and used both as the index passed on and
                // to fetch the item.
                mListener.onItemClick(getAdapterPosition(), mList.get(getAdapterPosition()));
            }
        }
    }

    public void setClickListener(clickListener listener) {
        mListener = listener;
    }
    public interface clickListener{
        void onItemClick(int index, FeedBack object);
    }
}
