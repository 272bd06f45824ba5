/*
 * Binds a list of exhibitors to rows whose layout and visible parts depend on which fragment hosts
 * the adapter. The host type, checked with instanceof, picks the row layout, decides whether the
 * selection mark shows and decides whether the company name is filled in. Each bind starts loading
 * the exhibitor picture through the shared ImageLoader. A tap passes both the position and the
 * exhibitor object to an optional listener.
 */
package brarivan.attendo.Controller.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Exhibitors;
import brarivan.attendo.R;
import brarivan.attendo.View.Fragments.CreateEventFragment_2;
import brarivan.attendo.View.Fragments.EventQrScannerFragment;
import brarivan.attendo.View.Fragments.ExhibitorsFragment;

import java.util.ArrayList;

public class ExhibitorsGridAdapter extends RecyclerView.Adapter<ExhibitorsGridAdapter.ViewHolder> {
    FragmentActivity mActivity;
    Fragment fragment;
    /**
     * Public and read by position on every bind and click, so callers that change it must notify
     * the adapter themselves.
     */
    public ArrayList<Exhibitors> mExList;
    boolean imagesLoaded;
    clickListener mListener;
    String eventType;

    public interface clickListener {
        void onItemClick(int position, Exhibitors exhibitor);
    }

    public ExhibitorsGridAdapter(FragmentActivity fragmentActivity, Fragment fragment, ArrayList<Exhibitors> exList) {
        this.mActivity = fragmentActivity;
        this.fragment = fragment;
        mExList = exList;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;


        // Only the QR scanner host uses the notification row layout; every other host gets the
        // standard exhibitor row.
        if (fragment instanceof EventQrScannerFragment) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.notification_viewer_list_item, null);

        } else {
            view = LayoutInflater.from(mActivity).inflate(R.layout.exhibitors_list_item, null);
        }


        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Visibility is set in both branches so a recycled holder never keeps its previous state.
        // The mark is hidden on the exhibitor list and QR scanner hosts and shown for every other
        // host.
        if(fragment instanceof ExhibitorsFragment ||fragment instanceof EventQrScannerFragment){
            holder.tvSelection.setVisibility(View.GONE);

        }else {
            holder.tvSelection.setVisibility(View.VISIBLE);
        }



        holder.tvName.setText(mExList.get(position).getExhibitor_name());
        // The image URL is the fixed host prefix followed by the exhibitor's picture name. Any
        // exception from the loader is printed, and the row keeps its text.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ImageLoader.getInstance().displayImage("https://images-host.example/images/" +
                            mExList.get(position).getExhibitor_picture(),
                            holder.imgExhibitor);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The company line is written only for these two hosts; for any other host the view keeps
        // whatever the layout or a previous bind left in it.
        if (fragment instanceof ExhibitorsFragment || fragment instanceof CreateEventFragment_2) {
            holder.tvOrganisation.setText(mExList.get(position).getExhibitor_company());
        }

        ((Globals) mActivity.getApplicationContext()).mActiveUser.getUser_type().equals("guest");


        // Copies the model's selection flag onto the mark view and clears it explicitly, so
        // recycled rows do not show a stale selection.
        if (mExList.get(position).isIs_selected()) {
            holder.tvSelection.setSelected(true);
        } else {
            holder.tvSelection.setSelected(false);

        }


    }

    @Override
    public int getItemCount() {
        return mExList.size();

    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgExhibitor;
        private FontTextView tvName;
        private FontTextView tvOrganisation;
        private FontTextView tvSelection;

        public ViewHolder(View itemView) {
            super(itemView);

            imgExhibitor = itemView.findViewById(R.id.img_exhibitor);
            tvSelection = itemView.findViewById(R.id.tv_selection);
            tvName = itemView.findViewById(R.id.tv_name);
            tvOrganisation = itemView.findViewById(R.id.tv_organisation);
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until setClickListener is called; the exhibitor passed on is read
            // from mExList at the holder's current position.
            if (mListener != null) {
                mListener.onItemClick(getPosition(), mExList.get(getPosition()));
            }
        }
    }


    public void setClickListener(clickListener listener) {
        mListener = listener;
    }
}
