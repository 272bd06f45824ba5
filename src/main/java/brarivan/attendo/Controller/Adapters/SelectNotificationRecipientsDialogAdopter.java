/*
 * Backs a dialog list of notification recipients. Each row shows a user name, first name and last
 * name, plus a checked or unchecked mark from the item's isChecked flag. Every item must wrap a
 * Recipent, because the row and the filter cast the wrapped object to read its names. getCount,
 * getItem and getView all read mFilterArray, which FilterList swaps before asking the list to
 * redraw.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brarivan.attendo.Model.ObjectDialogRecipient;
import brarivan.attendo.Model.Recipent;
import brarivan.attendo.R;

import java.util.ArrayList;

public class SelectNotificationRecipientsDialogAdopter extends BaseAdapter {


    public ArrayList<ObjectDialogRecipient> mArray = new ArrayList<ObjectDialogRecipient>();
    public ArrayList<ObjectDialogRecipient> mFilterArray = new ArrayList<ObjectDialogRecipient>();

    LayoutInflater layoutInflater;
    Context mContext;
    int lastPosition = -1;


    public SelectNotificationRecipientsDialogAdopter(Context context, ArrayList<ObjectDialogRecipient> array) {
        this.mContext = context;

        // The full list and the filtered list start as one shared list object.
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
        // A fresh row is inflated on every call, without reusing convertView.
        View v = layoutInflater.inflate(R.layout.item_select_recipients_dialog, null);
        ObjectDialogRecipient objRec = mFilterArray.get(position);
        TextView tvName = (TextView) v.findViewById(R.id.text);
        TextView tvFirstName = (TextView) v.findViewById(R.id.tv_first_name);
        TextView tvLastName = (TextView) v.findViewById(R.id.tv_last_name);

        // The three name fields each come from the wrapped Recipent, so a null name is passed to
        // setText as it is.
        tvName.setText(((Recipent)objRec.getObject()).getUser_name());
        tvFirstName.setText(((Recipent)objRec.getObject()).getFirst_name());
        tvLastName.setText(((Recipent)objRec.getObject()).getLast_name());
        final ImageView imgChecked = (ImageView) v.findViewById(R.id.img_item_checked);
        final ImageView imgUnchecked = (ImageView) v.findViewById(R.id.img_item_unchecked);



        // The isChecked flag picks which mark image is visible. The other image is set to GONE so
        // it takes no space in the row.
        if (objRec.isChecked) {
            imgChecked.setVisibility(View.VISIBLE);
            imgUnchecked.setVisibility(View.GONE);
        } else {
            imgChecked.setVisibility(View.GONE);
            imgUnchecked.setVisibility(View.VISIBLE);
        }

        return v;

    }

    /**
     * Matches the filter case-insensitively against user name, first name and last name, and keeps
     * the item if any of them contains it. The filter "SM" keeps a first name "Osman" or a user
     * name "smith01". An empty filter restores every item, and a filter that matches nothing
     * leaves the list empty.
     */
    public void FilterList(String filter) {
        if (filter.isEmpty()) {
            mFilterArray = mArray;
        } else {
            mFilterArray = new ArrayList<ObjectDialogRecipient>();
            for (ObjectDialogRecipient item : mArray) {
                Recipent objRecipent = ((Recipent) item.getObject());
                if ( objRecipent.getUser_name().toLowerCase().contains(filter.toLowerCase())
                        || objRecipent.getFirst_name().toLowerCase().contains(filter.toLowerCase())
                        || objRecipent.getLast_name().toLowerCase().contains(filter.toLowerCase())
                        ) {
                    mFilterArray.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
