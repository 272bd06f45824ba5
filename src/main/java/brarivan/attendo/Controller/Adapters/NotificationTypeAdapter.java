/*
 * Lists notification types with a title and a selection marker, filters them by name, and reports
 * row taps through a caller-supplied OnItemClicked callback. Unlike the recipient list, this
 * adapter never changes selection itself; the click handler decides, working from the public
 * mFilterArray. Both lists begin as the same object. Every position the adapter binds or reports
 * refers to mFilterArray.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.Notification_types;
import brarivan.attendo.R;

import java.util.ArrayList;

public class NotificationTypeAdapter extends RecyclerView.Adapter<NotificationTypeAdapter.ViewHolder>
{
    Context mContext;
    public ArrayList<Notification_types> mOriginalArray;
    public ArrayList<Notification_types> mFilterArray;
    FragmentActivity mActivity;

    /**
     * The listener must be set through setOnItemClick before any row can be tapped.
     */
    OnItemClicked clickListener;

    public interface OnItemClicked
    {
        /**
         * The position passed here is within the filtered list, not the original one.
         */
        void onClick( int position);
    }

    public NotificationTypeAdapter(Context context, FragmentActivity mActivity, ArrayList<Notification_types> notification_typesLst)
    {
        this.mContext = context;
        this.mActivity = mActivity;
        this.mFilterArray = notification_typesLst;
        this.mOriginalArray = notification_typesLst;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.event_type_list_item, null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.tvTitle.setText(mFilterArray.get(position).getNotification_type_name());

        // The marker reflects the model's isSelected flag, so changes made by the click handler
        // show only once the list is redrawn.
        if (mFilterArray.get(position).isSelected())
            holder.tvSelect.setSelected(true);
        else
            holder.tvSelect.setSelected(false);

    }

    @Override
    public int getItemCount()
    {
        return mFilterArray.size();
    }

    public void setOnItemClick(OnItemClicked click)
    {
        clickListener = click;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tvSelect;
        private FontTextView tvTitle;

        public ViewHolder(final View itemView)
        {
            super(itemView);

            tvSelect = (TextView) itemView.findViewById(R.id.tv_select);
            tvTitle = (FontTextView) itemView.findViewById(R.id.tv_title);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    clickListener.onClick(getPosition());
                }
            });
        }
    }

    /**
     * The search text is matched case-insensitively anywhere in the type name, so "mee" keeps
     * "Meeting". An empty query, or one with no matches, restores the full list, and then all rows
     * are redrawn.
     */
    public void FilterList(String s)
    {
        if (s.isEmpty())
            mFilterArray = mOriginalArray;
        else
        {
            mFilterArray = new ArrayList<>();
            for (Notification_types type : mOriginalArray)
            {
                if (type.getNotification_type_name().toLowerCase().contains(s.toLowerCase()))
                    mFilterArray.add(type);
            }

            if (mFilterArray.size() == 0)
                mFilterArray = mOriginalArray;
        }

        notifyDataSetChanged();
    }
}
