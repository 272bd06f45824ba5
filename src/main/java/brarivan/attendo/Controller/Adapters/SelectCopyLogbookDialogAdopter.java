/*
 * Shows logbook entries that can be copied as a dialog list. Each row shows an event name and a
 * checked or unchecked mark taken from the item's isChecked flag. Each item wraps a
 * logbookFeedbackQuestionsCopyModel, which getView and FilterList reach by casting the wrapped
 * object, so every item must hold that type. FilterList narrows mFilterArray, which all reads use,
 * and then asks the list to redraw.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brarivan.attendo.Model.ObjectDialogLogFeedCopy;
import brarivan.attendo.Model.logbookFeedbackQuestionsCopyModel;
import brarivan.attendo.R;

import java.util.ArrayList;

public class SelectCopyLogbookDialogAdopter extends BaseAdapter {


    public ArrayList<ObjectDialogLogFeedCopy> mArray = new ArrayList<ObjectDialogLogFeedCopy>();
    public ArrayList<ObjectDialogLogFeedCopy> mFilterArray = new ArrayList<ObjectDialogLogFeedCopy>();

    LayoutInflater layoutInflater;
    Context mContext;
    int lastPosition = -1;

    public SelectCopyLogbookDialogAdopter(Context context, ArrayList<ObjectDialogLogFeedCopy> array) {
        this.mContext = context;

        // Both fields start as the same list object, so a change to an item's isChecked shows
        // whether or not the list is filtered.
        this.mArray = array;
        this.mFilterArray = array;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (mFilterArray != null)
            return mFilterArray.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mFilterArray.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so nothing from an
        // earlier row carries over.
        View v = layoutInflater.inflate(R.layout.item_select_options_dialog, null);
        ObjectDialogLogFeedCopy objCopyLogFeed = mFilterArray.get(position);
        TextView tvName = (TextView) v.findViewById(R.id.text);
        final ImageView imgChecked = (ImageView) v.findViewById(R.id.img_item_checked);
        final ImageView imgUnchecked = (ImageView) v.findViewById(R.id.img_item_unchecked);
        tvName.setText(((logbookFeedbackQuestionsCopyModel)objCopyLogFeed.getObject()).getEvent_name());



        // Exactly one of the two marks is visible: isChecked true shows the checked image, and
        // false shows the unchecked one.
        if (objCopyLogFeed.isChecked) {
            imgChecked.setVisibility(View.VISIBLE);
            imgUnchecked.setVisibility(View.GONE);
        } else {
            imgChecked.setVisibility(View.GONE);
            imgUnchecked.setVisibility(View.VISIBLE);
        }

        return v;

    }

    /**
     * Keeps the items whose event name contains the filter, ignoring case. An empty filter
     * restores the full list, while a filter with no match leaves the list empty.
     */
    public void FilterList(String filter) {
        if (filter.isEmpty()) {
            mFilterArray = mArray;
        } else {
            mFilterArray = new ArrayList<ObjectDialogLogFeedCopy>();
            for (ObjectDialogLogFeedCopy item : mArray) {
                if ( ((logbookFeedbackQuestionsCopyModel)item.getObject()).getEvent_name().toLowerCase().contains(filter.toLowerCase())
                        ) {
                    mFilterArray.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
