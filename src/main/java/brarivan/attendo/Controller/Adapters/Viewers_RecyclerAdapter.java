/*
 * Shows a list of users as rows with a remote profile picture and a user name, and turns a tap on
 * a row into navigation. When the tapped user's visibility status is "public", a ProfileFragment
 * replaces the current screen through the activity's fragment manager, with the user's id passed
 * in a Bundle. Any other status, including null, shows an alert instead. The context is used to
 * inflate rows, and the FragmentActivity supplies both the fragment manager and the host for the
 * alert.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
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
import brarivan.attendo.View.Fragments.ProfileFragment;

import java.util.ArrayList;

public class Viewers_RecyclerAdapter extends RecyclerView.Adapter<Viewers_RecyclerAdapter.ViewHolder> {

    Context mContext;
    FragmentActivity mActivity;
    ArrayList<User> mList;

    public Viewers_RecyclerAdapter(Context mContext, FragmentActivity mActivity, ArrayList<User> mList) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.notification_viewer_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = mList.get(position);
        // The image URL is a fixed server image path with the user's picture value appended, so an
        // empty picture value requests the bare path. Caching and placeholders come from the
        // ImageLoader defaults set in Globals.onCreate.
        ImageLoader.getInstance().displayImage("https://app-server.example/images/" + user.getPicture(), holder.imgUser);
        holder.tvName.setText(user.getUser_name());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgUser;
        private FontTextView tvSelection;
        private FontTextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            imgUser = (ImageView) itemView.findViewById(R.id.img_exhibitor);
            tvSelection = (FontTextView) itemView.findViewById(R.id.tv_selection);
            tvName = (FontTextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition selects the user that was tapped. The null check comes first so equals
            // is never called on a null status; a null status takes the alert branch.
            if (mList.get(getPosition()).getProfile_visibility_status() != null && mList.get(getPosition()).getProfile_visibility_status().equals("public")) {
                Bundle b = new Bundle();
                // The tapped user's id goes under USER_ID, together with the fixed values "OTHER"
                // and "NOTIFICATION", and the bundle is handed to Utility.ReplaceFragment with the
                // new ProfileFragment.
                b.putString("USER_ID", mList.get(getPosition()).getUser_id());
                b.putString("PROFILE_TYPE", "OTHER");
                b.putString("SENT_FROM", "NOTIFICATION");
                Utility.ReplaceFragment(new ProfileFragment(), mActivity.getSupportFragmentManager(), b);
            } else {
                Utility.ShowAlert(mActivity, "Private Profile", "This user has a private profile. You cannot view private profiles");
            }
        }
    }
}
