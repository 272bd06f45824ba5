/*
 * Shows a selectable list of notification recipients, each with a picture, a full name and a
 * selection marker, and can narrow the list by first name. mOriginalArray holds the full list and
 * mFilterArray holds the rows on screen. Both start as the same list object. Binding, counting and
 * clicks all read mFilterArray. Tapping a row toggles that recipient's select flag on the shared
 * objects, so selections made while the list is filtered still show in the full list.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.NotificationRecepients;
import brarivan.attendo.R;

import java.util.ArrayList;

public class NotificationRecepientsAdapter extends RecyclerView.Adapter<NotificationRecepientsAdapter.ViewHolder>
{
    Context mContext;
    ArrayList<NotificationRecepients> mOriginalArray;
    /**
     * This field is public so callers can read the visible rows, including their select flags.
     */
    public ArrayList<NotificationRecepients> mFilterArray;
    FragmentActivity mActivity;

    public NotificationRecepientsAdapter(Context context, ArrayList<NotificationRecepients> notificationRecepients)
    {
        mContext = context;
        mFilterArray = notificationRecepients;
        mOriginalArray = notificationRecepients;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recepient_list_item, null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        NotificationRecepients recepients = mFilterArray.get(position);
        // The picture field is appended to a fixed base address, so it holds a file name or
        // relative path rather than a full address.
        ImageLoader.getInstance().displayImage("https://app-host.example/images/" + recepients.getPicture(), holder.imgUser);
        holder.tvUsername.setText(recepients.getFirst_name()+" "+recepients.getLast_name());

        if (recepients.isSelect())
        {
            holder.tvSelect.setSelected(true);
        }
        else
        {
            holder.tvSelect.setSelected(false);
        }

    }

    @Override
    public int getItemCount()
    {
        return mFilterArray.size();
    }

    public void FilterList(String s)
    {
        // Matching is a case-insensitive substring test on the first name only. For example, "an"
        // keeps "Anna" and "Dan". When nothing matches, the full list is shown instead of an empty
        // one.
        if (s.isEmpty())
            mFilterArray = mOriginalArray;
        else
        {
            mFilterArray = new ArrayList<>();
            for (NotificationRecepients recepients : mOriginalArray)
            {
                if (recepients.getFirst_name().toLowerCase().contains(s.toLowerCase()))
                    mFilterArray.add(recepients);
            }

            if (mFilterArray.size() == 0)
                mFilterArray = mOriginalArray;
        }

        notifyDataSetChanged();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder
    {
        private CircularImageView imgUser;
        private FontTextView tvUsername;
        private TextView tvSelect;

        public ViewHolder(final View itemView)
        {
            super(itemView);

            imgUser = (CircularImageView) itemView.findViewById(R.id.img_guest);
            tvUsername = (FontTextView) itemView.findViewById(R.id.tv_name);
            tvSelect = (TextView) itemView.findViewById(R.id.tv_select);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // getPosition gives this row's adapter position, which indexes mFilterArray.
                    // The whole list is then redrawn so the marker refreshes.
                    if (mFilterArray.get(getPosition()).isSelect())
                        mFilterArray.get(getPosition()).setSelect(false);
                    else
                        mFilterArray.get(getPosition()).setSelect(true);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
