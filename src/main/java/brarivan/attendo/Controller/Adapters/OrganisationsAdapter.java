/*
 * Shows organisations in a RecyclerView, filters them by name, and either toggles a selection or
 * reports a tap. Picking mode applies when the host activity is ActivitySignUp with orgType
 * secondary, or the fragment is EditProfileFragment. In that mode rows show a select marker and
 * badge the primary organisation, whose id the host keeps in OrganisationId. Tapping the primary
 * shows an alert, and tapping any other row flips isSelected on its model. Otherwise a tap goes to
 * the OnItemClick listener, if one is set. Binding and taps read positions from mFilterArray,
 * which FilterList replaces.
 */
package brarivan.attendo.Controller.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.Organisations;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivitySignUp;
import brarivan.attendo.View.Fragments.EditProfileFragment;

import java.util.ArrayList;

public class OrganisationsAdapter extends RecyclerView.Adapter<OrganisationsAdapter.ViewHolder> {


    String orgType;
    Activity mActivity;
    /**
     * The list being shown. It is the same object as mOriginalArray until a non-empty query with
     * at least one match builds a new list.
     */
    public ArrayList<Organisations> mFilterArray;
    /**
     * The full list. The filtered list holds the same objects, so a selection toggled while
     * filtered is also marked here.
     */
    public ArrayList<Organisations> mOriginalArray;

    /**
     * Null until setOnClickListener is called, and then plain-mode taps do nothing.
     */
    OnItemClick clickListener;
    Fragment fragment;

    public OrganisationsAdapter(Activity mActivity,
                                Fragment fragment,
                                ArrayList<Organisations> array,
                                String orgType) {
        this.mActivity = mActivity;
        this.mFilterArray = array;
        this.mOriginalArray = array;
        this.orgType = orgType;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(mActivity).inflate(R.layout.organisations_list_item, null);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Organisations organisation = mFilterArray.get(position);
        holder.tvOrgName.setText(organisation.getOrganisation_name());
        holder.tvAddress.setText(organisation.getOrganisation_address());
        holder.tvOrgWeb.setText(organisation.getOrganisation_website());
        // The image file name is appended to the shared images base address.
        ImageLoader.getInstance().displayImage("https://app.example/images/" + organisation.getOrganisation_image(), holder.imgOrg);


        // In the picking modes, the row whose id equals the host's OrganisationId is the primary
        // organisation. It shows as selected with the badge whatever its own flag says, and every
        // other row shows its isSelected() flag without the badge, which a recycled row may have
        // shown. The host's OrganisationId must be non-null here, since equals is called on it.
        if (mActivity instanceof ActivitySignUp && orgType.equals("secondary")) {

            holder.tvSelect.setVisibility(View.VISIBLE);
            holder.imgPrimaryBadge.setVisibility(View.GONE);
            if (((ActivitySignUp) mActivity).OrganisationId.equals(mFilterArray.get(position).getOrganisation_id())){
                holder.tvSelect.setSelected(true);
                holder.imgPrimaryBadge.setVisibility(View.VISIBLE);
            } else
            if (mFilterArray.get(position).isSelected()) {

                holder.tvSelect.setSelected(true);
            }else {
                holder.tvSelect.setSelected(false);
            }
        }
        else if(fragment != null && fragment instanceof EditProfileFragment) { // comes for edit profile
            holder.tvSelect.setVisibility(View.VISIBLE);
            holder.imgPrimaryBadge.setVisibility(View.GONE);
            if (((EditProfileFragment) fragment).OrganisationId.equals(mFilterArray.get(position).getOrganisation_id())){
                holder.tvSelect.setSelected(true);
                holder.imgPrimaryBadge.setVisibility(View.VISIBLE);
            } else
            if (mFilterArray.get(position).isSelected()) {

                holder.tvSelect.setSelected(true);
            }else {
                holder.tvSelect.setSelected(false);
            }
        }


    }



    @Override
    public int getItemCount() {
        return mFilterArray.size();
    }

    public void setOnClickListener(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Case-insensitive substring match on the name; an empty query restores the full list, and
     * query must be non-null. Example: with Alpha Club and Beta Group, the query club shows only
     * Alpha Club, while the query zzz matches neither and shows both.
     */
    public void FilterList(String query) {
        if (query.isEmpty()) {
            mFilterArray = mOriginalArray;
        } else {
            mFilterArray = new ArrayList<>();
            for (Organisations Org : mOriginalArray) {
                if (Org.getOrganisation_name().toLowerCase().contains(query.toLowerCase()) ) {
                    mFilterArray.add(Org);
                }
            }

            // Show the full list again when nothing matches
            if (mFilterArray.size() == 0) {
                mFilterArray = mOriginalArray;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Implemented by a host that wants the tapped organisation in plain mode.
     */
    public interface OnItemClick {
        void onItemClicked(Organisations currObj);
    }

    /**
     * Looks up the row's views once and attaches one click handler per holder, which reads the
     * holder's current position when tapped.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgOrg, imgPrimaryBadge;
        private FontTextView tvOrgName, tvAddress, tvOrgWeb;
        private TextView tvSelect;

        public ViewHolder(View itemView) {
            super(itemView);

            imgOrg = itemView.findViewById(R.id.img_org);
            imgPrimaryBadge = itemView.findViewById(R.id.img_primary_badge);
            tvOrgName = itemView.findViewById(R.id.tv_org_name);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvOrgWeb = itemView.findViewById(R.id.tv_org_web);
            tvSelect = itemView.findViewById(R.id.tv_select);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mActivity instanceof ActivitySignUp && orgType.equals("secondary")) {
                        // The position is read at tap time, so a reused holder acts on the item it
                        // now shows.
                        if (((ActivitySignUp) mActivity).OrganisationId.equals(mFilterArray.get(getPosition()).getOrganisation_id())){
                            Utility.ShowAlert(mActivity,
                                    "Primary Organisations",
                                    "This is your primary organisation you can not select it as your secondary organisation. Thanks");
                        } else {
                            // The flag lives on the model rather than the view, so the choice
                            // survives recycling and filtering; notifyDataSetChanged then rebinds
                            // every row.
                            if (mFilterArray.get(getPosition()).isSelected()) {
                                mFilterArray.get(getPosition()).setSelected(false);
                            } else {
                                mFilterArray.get(getPosition()).setSelected(true);
                            }

                            notifyDataSetChanged();
                        }
                    } else
                    if (fragment != null && fragment instanceof EditProfileFragment) {
                        // Same check as the sign-up branch, with the primary id taken from
                        // EditProfileFragment.
                        if (((EditProfileFragment)fragment).OrganisationId.equals(mFilterArray.get(getPosition()).getOrganisation_id())){
                            Utility.ShowAlert(mActivity,
                                    "Primary Organisations",
                                    "This is your primary organisation you can not select it as your secondary organisation. Thanks");
                        } else {
                            if (mFilterArray.get(getPosition()).isSelected()) {
                                mFilterArray.get(getPosition()).setSelected(false);
                            } else {
                                mFilterArray.get(getPosition()).setSelected(true);
                            }

                            notifyDataSetChanged();
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onItemClicked(mFilterArray.get(getPosition()));
                        }
                    }
                }
            });


        }
    }
}
