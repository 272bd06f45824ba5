/*
 * Fills a BaseAdapter list with guests from a list that may hold Attendees or User items. getView
 * inflates a row only when no view is recycled, keeps its child views in a ViewHold stored as the
 * view's tag, and then InitEvents refills that holder from the item at the index. Rows show the
 * photo, name, email and profession. For attendees, a marker icon is chosen from the attendance
 * status. The email is shown only when the active user in the application's Globals belongs to the
 * same organisation and is not a guest.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Attendees;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;

import java.util.ArrayList;

public class GuestsAdapter2 extends BaseAdapter {

    Context mContext;
    FragmentActivity mActivity;
    public ArrayList<?> mGuestList;
    User mUser;
    Attendees attendees;
    Fragment fragment;
    Globals mGlobals;
    String mGuestType = "";

    public GuestsAdapter2(Context mContext, FragmentActivity mActivity, Fragment fragment, ArrayList<?> mGuestList) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.fragment = fragment;
        this.mGuestList = mGuestList;
        // The application object must be a Globals, or the constructor throws ClassCastException.
        mGlobals = (Globals) mContext.getApplicationContext();

    }
    public GuestsAdapter2(Context mContext, FragmentActivity mActivity, Fragment fragment, ArrayList<?> mGuestList, String guestType) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mGuestType = guestType;
        this.fragment = fragment;
        this.mGuestList = mGuestList;
        mGlobals = (Globals) mContext.getApplicationContext();

    }

    @Override
    public int getCount() {
        return mGuestList.size();
    }

    @Override
    public Object getItem(int i) {
        return mGuestList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the index.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled view already carries its ViewHold in the tag, so InitEvents must reset every
        // field it sets, or a row would keep another guest's state.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.attendance_guest_list_item, null);
            view.setTag(new ViewHold(view));
        }

        initializeViews(view.getTag(), i);
        return view;
    }
    private void initializeViews(Object tag, int i) {
        InitEvents(i, (ViewHold) tag);
    }

    private class ViewHold {
        private ImageView imgManual, imgUser;
        private FontTextView tvUsername, tvEmail,tvProfession;

        public ViewHold(View view) {
            imgManual = view.findViewById(R.id.img_manual);
            imgUser = view.findViewById(R.id.img_user);
            tvUsername = view.findViewById(R.id.tv_username);
            tvEmail = view.findViewById(R.id.tv_email);
            tvProfession = view.findViewById(R.id.tv_profession);
        }
    }

    private void InitEvents(int i, ViewHold holder) {

        Object temp = mGuestList.get(i);
        if(temp instanceof  Attendees){
            attendees = (Attendees) temp;
            ImageLoader.getInstance().displayImage("https://app-server.example/images/"+attendees.getPicture(), holder.imgUser);
            holder.tvUsername.setText(attendees.getUser_name());
            holder.tvEmail.setText(attendees.getEmail());
            holder.tvProfession.setText(attendees.getProfession());
            if(!attendees.getUser_registration_status().equals("auto")){
                holder.imgManual.setVisibility(View.VISIBLE);
            }
            else{
                holder.imgManual.setVisibility(View.GONE);
            }
            // Each branch below makes the marker visible and sets its image: "auto" shows qr,
            // "code" shows pin, and any other value shows manual. Example: status "code" gives the
            // pin icon. If the status is null, equals throws, the exception is caught, and the
            // visibility set from the registration status stays.
            try {
                if (attendees.getAttendance_status().equals("auto")) {
                    holder.imgManual.setVisibility(View.VISIBLE);
                    // Context.getDrawable(int) needs API level 21 or higher.
                    holder.imgManual.setImageDrawable(mActivity.getDrawable(R.drawable.qr));
                }
                else if (attendees.getAttendance_status().equals("code")) {
                holder.imgManual.setVisibility(View.VISIBLE);
                holder.imgManual.setImageDrawable(mActivity.getDrawable(R.drawable.pin));
                }
                else{
                    holder.imgManual.setVisibility(View.VISIBLE);
                    holder.imgManual.setImageDrawable(mActivity.getDrawable(R.drawable.manual));
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // mActiveUser must be non-null. The email is made visible for a same-organisation
            // non-guest and hidden otherwise, since a recycled row may have shown one.
            if(mGlobals.mActiveUser.getOrganisation_id().equals(attendees.getOrganisation_id()) && !mGlobals.mActiveUser.getUser_type().equals("guest")){
                holder.tvEmail.setVisibility(View.VISIBLE);
            }
            else{
                holder.tvEmail.setVisibility(View.GONE);
            }
        } else {
            mUser = (User) temp;
            ImageLoader.getInstance().displayImage("https://app-server.example/images/" + mUser.getPicture(), holder.imgUser);
            holder.tvUsername.setText(mUser.getUser_name());
            holder.tvEmail.setText(mUser.getEmail());
            holder.tvProfession.setText(mUser.getProfession());
            if(!mUser.getUser_registration_status().equals("auto")){
                holder.imgManual.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.imgManual.setVisibility(View.GONE);
            }
            // The same visibility rule as the attendee branch; mActiveUser and its organisation id
            // must be non-null.
            if(mGlobals.mActiveUser.getOrganisation_id().equals(mUser.getOrganisation_id()) && !mGlobals.mActiveUser.getUser_type().equals("guest")){
                holder.tvEmail.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tvEmail.setVisibility(View.GONE);
            }
        }

    }

}
