/*
 * Backs a ListView with a single list of CPD events, while its static BindRow, GetName and
 * ViewHolder also serve CPD_AllEvents_Adapter. Rows are inflated from cpd_events_list_item once,
 * keep their three text views in a ViewHolder tag and are refilled on every getView. FilterList
 * replaces mEvents with a new list of matches or puts back the caller's list, and getItem always
 * indexes mEvents, so hosts get the filtered row they tapped.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Non_attendo_events;
import brarivan.attendo.R;

import java.util.ArrayList;

/**
 * Rows of a CPD list: AttendO events (Events) or personal events (Non_attendo_events), each with
 * its name, date and CPD hours. Row taps are handled by the host's ListView item click through
 * getItem.
 */
public class CpdEventsAdapter extends BaseAdapter {

    /**
     * The rows on screen, Events or Non_attendo_events. Starts as the caller's list.
     */
    public ArrayList<Object> mEvents;
    /**
     * The caller's full list, the source of every search.
     */
    ArrayList<Object> mOriginalEvents;
    Context mContext;
    FragmentActivity mActivity;
    String mEventType;
    LayoutInflater layoutInflater;

    public CpdEventsAdapter(Context context, FragmentActivity activity, String eventType, ArrayList<?> events) {
        mContext = context;
        mActivity = activity;
        mEventType = eventType;
        // Both fields hold the caller's list object itself, so changes the caller makes to it
        // appear after notifyDataSetChanged, until a search swaps mEvents.
        mEvents = (ArrayList<Object>) events;
        mOriginalEvents = (ArrayList<Object>) events;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public Object getItem(int position) {
        return mEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cpd_events_list_item, null);
            // The ViewHolder rides in the view's tag so a recycled row skips the view lookups.
            convertView.setTag(new ViewHolder(convertView));
        }
        BindRow((ViewHolder) convertView.getTag(), mEvents.get(position));
        return convertView;
    }

    /**
     * Fills a CPD row from an Events or a Non_attendo_events; also used by CPD_AllEvents_Adapter.
     */
    static void BindRow(ViewHolder holder, Object event) {
        String cpd;
        if (event instanceof Events) {
            holder.tvName.setText(((Events) event).getEvent_name());
            holder.tvDate.setText(((Events) event).getEvent_date());
            cpd = ((Events) event).getEvent_cpd();
        } else {
            holder.tvName.setText(((Non_attendo_events) event).getNon_event_name());
            holder.tvDate.setText(((Non_attendo_events) event).getNon_event_date());
            cpd = ((Non_attendo_events) event).getNon_event_cpd();
        }
        // A null CPD value leaves the text empty; a value such as "3" reads "CPD : 3".
        holder.tvCpd.setText(cpd == null ? "" : "CPD : " + cpd);
    }

    /**
     * The name of an Events or a Non_attendo_events row.
     */
    static String GetName(Object event) {
        // May return null; both FilterList methods skip null names.
        return event instanceof Events ? ((Events) event).getEvent_name() : ((Non_attendo_events) event).getNon_event_name();
    }

    /**
     * Keeps rows whose event name contains the text, ignoring case; an empty text restores the
     * full list.
     */
    public void FilterList(String filter) {
        // filter must not be null; an empty text restores mOriginalEvents itself rather than a
        // copy.
        if (filter.isEmpty()) {
            mEvents = mOriginalEvents;
        } else {
            mEvents = new ArrayList<Object>();
            for (Object event : mOriginalEvents) {
                String name = GetName(event);
                // Both sides are lower-cased with the default locale, so "work" keeps "Workshop
                // A".
                if (name != null && name.toLowerCase().contains(filter.toLowerCase())) {
                    mEvents.add(event);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Static so CPD_AllEvents_Adapter can build it without an instance of this adapter.
     */
    static class ViewHolder {
        FontTextView tvName, tvDate, tvCpd;

        ViewHolder(View view) {
            tvName = (FontTextView) view.findViewById(R.id.tv_event_name);
            tvDate = (FontTextView) view.findViewById(R.id.tv_event_date);
            tvCpd = (FontTextView) view.findViewById(R.id.tv_event_cpd);
        }
    }
}
