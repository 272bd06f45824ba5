/*
 * Backs a list of exhibitors in which each row shows the exhibitor's name, whether a QR code
 * exists for it, and either an email icon or a request label as the row's action. Rows are
 * inflated once and then recycled through a ViewHolder kept in the view's tag. Binding reads from
 * mFilterArray, which FilterList swaps between the full list and a name-matched subset before
 * asking the list to redraw. A tap on either action is passed, with the row's exhibitor, to the
 * single viewClickListener, so setViewClickListener must be called before any row action is
 * tapped.
 */
package brarivan.attendo.Controller.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.Exhibitors;
import brarivan.attendo.R;

import java.util.ArrayList;

public class QrListAdapter extends BaseAdapter {

    /**
     * Starts as the same list object as mOriginalArray. FilterList replaces it with a new list for
     * a non-empty filter, and getCount, getItem and row binding all read from it.
     */
    public ArrayList<Exhibitors> mFilterArray;    //for filter
    ArrayList<Exhibitors> mOriginalArray; //this is the original list
    FragmentActivity mActivity;
    private LayoutInflater layoutInflater;
    viewClickListener clickListener;

    public QrListAdapter(FragmentActivity activity, ArrayList<Exhibitors> array) {
        mActivity = activity;
        mFilterArray = array;
        mOriginalArray = array;
        layoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return mFilterArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilterArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its ViewHolder as its tag, so only freshly inflated rows
        // look up their child views.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.qr_list_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        initializeViews(convertView.getTag(), position);
        return convertView;
    }

    private void initializeViews(Object object, final int position) {
        ViewHolder holder = (ViewHolder) object;
        holder.tvExhibitorName.setText(mFilterArray.get(position).getExhibitor_name());
        // Only the text "yes", in any letter case, counts as having a QR code, and that row shows
        // the check icon and the email action. Any other value shows the unchecked icon and the
        // request label instead.
        if (mFilterArray.get(position).getExhibitor_qr_exists().equalsIgnoreCase("yes")) {
            holder.imgQrStatus.setImageResource(R.drawable.ic_circle_check);
            holder.imgEmail.setVisibility(View.VISIBLE);
            holder.tvRequest.setVisibility(View.GONE);
        } else {
            holder.imgQrStatus.setImageResource(R.drawable.ic_circle_uncheck);
            holder.imgEmail.setVisibility(View.GONE);
            holder.tvRequest.setVisibility(View.VISIBLE);
        }

        // Both listeners are set again on every bind, replacing those from the row's previous
        // position, so a recycled row reports the exhibitor it now shows.
        holder.tvRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.click(v, mFilterArray.get(position));
            }
        });

        holder.imgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.click(v, mFilterArray.get(position));
            }
        });
    }

    protected class ViewHolder {
        private ImageView imgQrStatus, imgEmail;
        private FontTextView tvExhibitorName;
        private TextView tvRequest;

        public ViewHolder(View view) {
            imgEmail = (ImageView) view.findViewById(R.id.img_email);
            tvRequest = (TextView) view.findViewById(R.id.tv_request);
            imgQrStatus = (ImageView) view.findViewById(R.id.img_qr_status);
            tvExhibitorName = (FontTextView) view.findViewById(R.id.tv_exhibitor_name);
        }
    }

    public void setViewClickListener(viewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface viewClickListener {
        public void click(View view, Exhibitors exhibitors);
    }

    /**
     * Matching is a case-insensitive substring test on the exhibitor name, so the filter "ab"
     * keeps "Abbott" and "Cab Co". When nothing matches, the full list is shown rather than an
     * empty one, and an empty filter also restores the full list.
     */
    public void FilterList(String filter) {
        if (filter.isEmpty()) {
            mFilterArray = mOriginalArray;
        } else {
            mFilterArray = new ArrayList<Exhibitors>();
            for (Exhibitors exhibitor : mOriginalArray) {
                if (exhibitor.getExhibitor_name().toLowerCase().contains(filter.toLowerCase())) {
                    mFilterArray.add(exhibitor);
                }
            }
            if (mFilterArray.size() == 0) {
                mFilterArray = mOriginalArray;
            }
        }
        notifyDataSetChanged();
    }
}
