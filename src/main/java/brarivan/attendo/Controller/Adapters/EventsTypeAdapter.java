/*
 * Shows a list of event types, each with a selection mark, and narrows it by a search string. The
 * adapter keeps the full list and a filtered view of it. Rows are bound from the filtered view,
 * and a tap reports the row position to the single listener set through setOnItemClick.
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

import brarivan.attendo.Model.Event_Types;
import brarivan.attendo.R;

import java.util.ArrayList;

public class EventsTypeAdapter extends RecyclerView.Adapter<EventsTypeAdapter.ViewHolder> {
    /**
     * Both start as the same list object passed to the constructor; filtering replaces
     * mFilterArray with a new list but never changes mOriginalArray.
     */
    public ArrayList<Event_Types> mOriginalArray, mFilterArray;
    Context mContext;
    FragmentActivity mActivity;
    OnItemClicked clickListener;

    public interface OnItemClicked {
        void onClick(int position);
    }

    public EventsTypeAdapter(Context mContext, FragmentActivity activity, ArrayList<Event_Types> arrayList) {
        this.mContext = mContext;
        mActivity = activity;
        this.mFilterArray = arrayList;
        mOriginalArray = arrayList;
    }

    @Override
    public EventsTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.event_type_list_item, null);
        EventsTypeAdapter.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final EventsTypeAdapter.ViewHolder holder, int i) {
        String name = mFilterArray.get(i).getEvent_type_name();
        holder.tvTitle.setText(name);


        // Both branches are needed because holders are recycled: a row that showed a selected type
        // must be cleared when it is rebound to an unselected one.
        if (mFilterArray.get(i).isSelected()) {
            holder.tvSelect.setSelected(true);
        } else {
            holder.tvSelect.setSelected(false);

        }


    }

    @Override
    public int getItemCount() {
        return mFilterArray.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSelect;
        private FontTextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            tvSelect = itemView.findViewById(R.id.tv_select);
            tvTitle = itemView.findViewById(R.id.tv_title);

            // The click forwards the adapter position to clickListener with no null check, so
            // setOnItemClick must be called before any row can be tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(getPosition());
                }
            });

        }


    }

    public void setOnItemClick(OnItemClicked listener) {
        this.clickListener = listener;
    }

    /**
     * Matching is a case-insensitive substring test on the type name; for example, "CON" keeps
     * "Conference" and "Concert". An empty filter restores the original list, and filter must not
     * be null because isEmpty is called on it.
     */
    public void FilterList(String filter) {


        if (filter.isEmpty()) {
            mFilterArray = mOriginalArray;
        } else {
            ArrayList<Event_Types> typeList = new ArrayList<>();
            for (Event_Types type : mOriginalArray) {

                if (type.getEvent_type_name().toLowerCase().contains(filter.toLowerCase())) {
                    typeList.add(type);
                }
            }
            // No match: fall back to the full list
            if (typeList.size() == 0) {
                typeList = mOriginalArray;
            }
            mFilterArray = typeList;
        }


        // Redraws the whole list, since the filtered list may differ from the previous one in any
        // way.
        notifyDataSetChanged();

    }


}
