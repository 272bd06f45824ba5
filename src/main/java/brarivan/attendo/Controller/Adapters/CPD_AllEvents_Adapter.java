/*
 * Feeds an ExpandableListView with one group per header and the CPD events under it, reusing
 * CpdEventsAdapter's ViewHolder, BindRow and GetName so these rows look and search the same as
 * single-list rows. Group order comes only from listHeaders; a header with no entry in the map
 * shows as an empty group. All child reads go through GetChildren on filterHM, which FilterList
 * swaps between the caller's map and a fresh map of matches before notifying the list.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.fragment.app.FragmentActivity;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Expandable list of all CPD events: listHeaders sets the group order ("Attendo Events",
 * "Personal Events") and dataHM maps each header to its children (Events or Non_attendo_events),
 * shown as CPD rows. Child taps are handled by the host through getChild.
 */
public class CPD_AllEvents_Adapter extends BaseExpandableListAdapter {

    Context mContext;
    FragmentActivity mActivity;
    ArrayList<String> listHeaders;
    /**
     * The caller's lists, kept as given, so its in-place sorts show here.
     */
    HashMap<String, ArrayList<?>> dataHM;
    /**
     * The children on screen: dataHM itself, or the rows a search kept.
     */
    HashMap<String, ArrayList<?>> filterHM;
    LayoutInflater layoutInflater;

    public CPD_AllEvents_Adapter(Context context, ArrayList<String> headers, HashMap<String, ArrayList<?>> data, FragmentActivity activity) {
        mContext = context;
        listHeaders = headers;
        dataHM = data;
        // Starts as the same map object as dataHM, so before any search the full lists show.
        filterHM = data;
        mActivity = activity;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * A group without a list counts as empty.
     */
    ArrayList<?> GetChildren(int groupPosition) {
        // A header missing from filterHM gives a fresh empty list, so getChildrenCount returns 0
        // and the group is still drawn.
        ArrayList<?> children = filterHM.get(listHeaders.get(groupPosition));
        return children == null ? new ArrayList<Object>() : children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition indexes the filtered list, so a host that reads a tapped child after a
        // search gets the matching event, not the one at that index of the full list.
        return GetChildren(groupPosition).get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cpd_events_list_item, null);
            // The holder finds the row's three text views once; later binds reuse it through the
            // tag.
            convertView.setTag(new CpdEventsAdapter.ViewHolder(convertView));
        }
        // BindRow casts anything that is not Events to Non_attendo_events, so the map's lists must
        // hold only those two types.
        CpdEventsAdapter.BindRow((CpdEventsAdapter.ViewHolder) convertView.getTag(), getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return GetChildren(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listHeaders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listHeaders.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows reuse the notification header layout; only its tv_header text is set.
            convertView = layoutInflater.inflate(R.layout.notification_list_header_item, null);
        }
        FontTextView tvHeader = (FontTextView) convertView.findViewById(R.id.tv_header);
        tvHeader.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so the same event gets another id after a search; hasStableIds
        // returning false tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, which lets the host's child click listener fire.
        return true;
    }

    /**
     * Keeps, in each group, the events whose name contains the text, ignoring case; both groups
     * stay, empty if nothing matches. An empty text restores the full lists.
     */
    public void FilterList(String filter) {
        // filter must not be null; an empty text shares dataHM again rather than copying it.
        if (filter.isEmpty()) {
            filterHM = dataHM;
        } else {
            // A new map on each search, so dataHM and its lists are never changed by filtering.
            filterHM = new HashMap<String, ArrayList<?>>();
            for (String header : listHeaders) {
                ArrayList<Object> kept = new ArrayList<Object>();
                ArrayList<?> children = dataHM.get(header);
                if (children != null) {
                    for (Object event : children) {
                        String name = CpdEventsAdapter.GetName(event);
                        // Both sides are lower-cased with the default locale, so "cpd" keeps
                        // "Annual CPD Day"; a row with a null name never matches.
                        if (name != null && name.toLowerCase().contains(filter.toLowerCase())) {
                            kept.add(event);
                        }
                    }
                }
                // Every header gets an entry, so a group with no match still shows, with zero
                // children.
                filterHM.put(header, kept);
            }
        }
        notifyDataSetChanged();
    }
}
