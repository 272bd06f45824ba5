/*
 * Shows a RecyclerView list of users who left feedback, each row with picture, name, email and
 * star rating. Tapping a row puts the user and the event id into a bundle and replaces the current
 * fragment with the feedback detail screen. The event id is only set by the four-argument
 * constructor; with the three-argument one eventID stays null and the detail screen receives a
 * null EVENT_ID.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Fragments.Analytics_FeedbackDetailFragment;

import java.util.ArrayList;

public class Analytics_FeedbackAdapter extends RecyclerView.Adapter<Analytics_FeedbackAdapter.ViewHolder> {

    Context mContext;
    ArrayList<User> mUserList;
    FragmentActivity mActivity;
    String eventID;

    public Analytics_FeedbackAdapter(FragmentActivity activity, ArrayList<User> userList, Context context) {
        mContext = context;
        mUserList = userList;

        mActivity = activity;
    }

    public Analytics_FeedbackAdapter(FragmentActivity activity, ArrayList<User> userList, Context context, String eventId) {
        mContext = context;
        mUserList = userList;

        mActivity = activity;

        eventID = eventId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflated with a null parent, so the root's XML layout parameters are not applied against
        // the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.analytics_feedback_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final User user = mUserList.get(position);

        // The picture field is appended to a fixed image base URL and loaded into the row's image
        // view by the shared image loader.
        ImageLoader.getInstance().displayImage("https://app.example/images/" + user.getPicture(), holder.imgUser);
        holder.tvUsername.setText(user.getUser_name());
        holder.tvEmail.setText(user.getEmail());

        // The rating value goes straight into the bar, so the bar's star count and step size
        // decide how a fractional value is drawn.
        holder.simpleRating.setRating(user.getRatings());
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    /**
     * Each holder listens for clicks on its whole row, so the handler must look the user up by the
     * holder's position at click time.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgUser;
        private FontTextView tvUsername;
        private FontTextView tvEmail;

        RatingBar simpleRating;

        public ViewHolder(View view) {
            super(view);


            simpleRating = (RatingBar)view.findViewById(R.id.simpleRatingBar);

            imgUser = (ImageView) view.findViewById(R.id.img_user);
            tvUsername = (FontTextView) view.findViewById(R.id.tv_username);
            tvEmail = (FontTextView) view.findViewById(R.id.tv_email);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Because the lookup happens at click time, the user sent is whichever one is
            // currently bound to this row.
            bundle.putSerializable("USER", mUserList.get(getPosition()));
            bundle.putString("EVENT_ID", eventID);
            // Opens the detail screen through the activity's support fragment manager with the
            // bundle as its arguments.
            Utility.ReplaceFragment(new Analytics_FeedbackDetailFragment(), mActivity.getSupportFragmentManager(), bundle);
        }
    }
}
