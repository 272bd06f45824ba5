/*
 * Shows each User of the list as a row with picture, name, email and profession, inflated from
 * visitor_list_item. The adapter keeps the caller's list object, so the rows follow changes the
 * caller makes to it once the adapter is notified, and every ViewHolder reads that same list when
 * tapped. A tap passes the tapped User under the key "USER" to Utility.ReplaceFragment together
 * with a new Analytics_logbookDetailFragment.
 */
package brarivan.attendo.Controller.Adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Fragments.Analytics_logbookDetailFragment;

import java.util.ArrayList;

/**
 * RecyclerView adapter listing the guests who filled an event's logbook; tapping a row opens that
 * guest's answers (Analytics_logbookDetailFragment, which takes the event from
 * AnalyticEventDetailFragment.event).
 */
public class Analytics_LogbookAdapter extends RecyclerView.Adapter<Analytics_LogbookAdapter.ViewHolder> {

    FragmentActivity mActivity;
    ArrayList<User> mUserList;

    public Analytics_LogbookAdapter(FragmentActivity activity, ArrayList<User> userList) {
        mActivity = activity;
        mUserList = userList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the root attributes of visitor_list_item are not applied.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.visitor_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = mUserList.get(position);

        // The user's picture file name is appended to the image base path and loaded
        // asynchronously into the row's ImageView.
        ImageLoader.getInstance().displayImage("https://app.example/images/" + user.getPicture(), holder.imgUser);
        holder.tvUsername.setText(user.getUser_name());
        holder.tvEmail.setText(user.getEmail());
        holder.tvProfession.setText(user.getProfession());
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgUser;
        private FontTextView tvUsername, tvEmail, tvProfession;

        /**
         * The listener is set once per holder; onClick reads the position at tap time, so a
         * recycled holder opens the user it shows now.
         */
        public ViewHolder(View view) {
            super(view);
            imgUser = (ImageView) view.findViewById(R.id.img_user);
            tvUsername = (FontTextView) view.findViewById(R.id.tv_username);
            tvEmail = (FontTextView) view.findViewById(R.id.tv_email);
            tvProfession = (FontTextView) view.findViewById(R.id.tv_profession);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row was removed or the data changed and is not yet laid out;
            // the tap is then ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("USER", mUserList.get(position));
            // The swap goes through mActivity's support FragmentManager, so the adapter must be
            // built with the hosting activity.
            Utility.ReplaceFragment(new Analytics_logbookDetailFragment(), mActivity.getSupportFragmentManager(), bundle);
        }
    }
}
