/*
 * Shows guests in a RecyclerView and filters them by name. Items may be Attendees or User; each
 * row is filled from whichever type it holds, and anything that is not an Attendees is cast to
 * User. mGuestList is the full list and mFilterList is what is shown. FilterList replaces
 * mFilterList with a new list of matches or with the full list, so binding, item count and clicks
 * all index into mFilterList. A row tap is passed to the ItemClick set through setItemClick.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.Attendees;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;

import java.util.ArrayList;

public class GuestsAdapter extends RecyclerView.Adapter<GuestsAdapter.ViewHolder> {

    Context mContext;
    FragmentActivity mActivity;
    /**
     * Both references start as the same list object; filtering never edits mGuestList, it only
     * points mFilterList at another list.
     */
    ArrayList<Object> mGuestList;
    ArrayList<Object> mFilterList;
    User mUser;
    Attendees attendees;
    Fragment fragment;
    ItemClick clickListener;

    public GuestsAdapter(Context mContext, FragmentActivity mActivity, Fragment fragment, ArrayList<?> mGuestList) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.fragment = fragment;
        // Unchecked casts; items are handled as Object and type-tested when bound or filtered.
        this.mGuestList = (ArrayList<Object>) mGuestList;
        this.mFilterList = (ArrayList<Object>) mGuestList;

    }

    @NonNull
    @Override
    public GuestsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.attendance_guest_list_item, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull GuestsAdapter.ViewHolder holder, int position) {
        Object temp = mFilterList.get(position);
        // Any other item is cast to User, so an item of a third type would throw
        // ClassCastException here.
        if(temp instanceof  Attendees){
            attendees = (Attendees) temp;
            ImageLoader.getInstance().displayImage("https://app-server.example/images/"+attendees.getPicture(), holder.imgUser);
            holder.tvUsername.setText(attendees.getUser_name());
            holder.tvEmail.setText(attendees.getEmail());
            holder.tvProfession.setText(attendees.getProfession());
            // The manual marker shows for any registration status other than "auto"; the status
            // must be non-null because equals is called on it. Both branches set visibility
            // because rows are recycled.
            if(!attendees.getUser_registration_status().equals("auto")){
                holder.imgManual.setVisibility(View.VISIBLE);
            }
            else{
                holder.imgManual.setVisibility(View.GONE);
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
            }
    }

    /**
     * Case-insensitive substring match on the user name, keeping list order. Example: input "an"
     * keeps "Ann" and "Brian", because both lowercase names contain "an". Empty input restores the
     * full list; input must be non-null.
     */
    public void FilterList(String input) {

        if (input.isEmpty()) {
            mFilterList = mGuestList;
        } else {
            ArrayList<Object> tempList = new ArrayList<>();

            //looping through existing elements
            for (Object temp:mGuestList) {
                //if the existing elements contains the search input
                if(temp instanceof  Attendees){
                    Log.d("Attendee","");
                    if (((Attendees)temp).getUser_name().toLowerCase().contains(input.toLowerCase())) {
                        //adding the element to filtered list
                        tempList.add(temp);
                    }
                } else {
                    Log.d("User","");
                    if (((User)temp).getUser_name().toLowerCase().contains(input.toLowerCase())) {
                        //adding the element to filtered list
                        tempList.add(temp);
                    }
                }
            }

        // A fresh list is assigned, so mGuestList keeps every guest for the next search.
        mFilterList = tempList;

        }
        Log.d("Guests list:", mGuestList.size()+", filterList:"+mFilterList.size());
        // Any number of rows may appear or vanish, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }


    protected class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgManual, imgUser;
        private FontTextView tvUsername, tvEmail,tvProfession;
        public ViewHolder(View itemView) {
            super(itemView);

            imgManual = itemView.findViewById(R.id.img_manual);
            imgUser = itemView.findViewById(R.id.img_user);
            tvUsername = itemView.findViewById(R.id.tv_username);
            tvEmail = itemView.findViewById(R.id.tv_email);
            tvProfession = itemView.findViewById(R.id.tv_profession);

            //Registering click events for each guest
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clickListener is called without a null check, so setItemClick must run
                    // before the first tap; the index points into mFilterList, so the filtered
                    // item is passed.
                    clickListener.onItemClick(getPosition(), mFilterList.get(getPosition()));
                }
            });
        }
    }

    public void setItemClick(ItemClick itemClick) {
        clickListener = itemClick;
    }

    public interface ItemClick{

        /**
         * object is the Attendees or User shown in that row.
         */
        void onItemClick(int postion, Object object);
    }
}
