/*
 * Feeds a list of recipient entries into an AdapterView, one row per entry, showing the
 * recipient's user name and either a checked or an unchecked icon. The icon follows each entry's
 * isChecked flag. The constructor keeps a reference to the caller's list, so callers can change
 * flags or entries and then refresh the view to show the new state.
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
import brarivan.attendo.R;

import java.util.ArrayList;

public class SelectOptionsDialogAdopter extends BaseAdapter {

    public ArrayList<ObjectDialogRecipient> mArray = new ArrayList<>();
    Context mContext;
    LayoutInflater layoutInflater;

    public SelectOptionsDialogAdopter(Context mContext, ArrayList<ObjectDialogRecipient> mArray) {
        this.mContext = mContext;
        this.mArray = mArray;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing, so no row is ever requested for it.
        if (mArray != null)
            return mArray.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mArray.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = layoutInflater.inflate(R.layout.item_select_options_dialog, null);


        final ObjectDialogRecipient recipient = mArray.get(i);

        TextView textView = itemView.findViewById(R.id.text);
        ImageView imgChecked = itemView.findViewById(R.id.img_item_checked);
        ImageView imgUnchecked = itemView.findViewById(R.id.img_item_unchecked);
        textView.setText(recipient.getRecipient().getUser_name());

        // Exactly one of the two icons is shown. GONE, rather than INVISIBLE, keeps the hidden
        // icon from taking up space in the row.
        if (recipient.isChecked) {
            imgChecked.setVisibility(View.VISIBLE);
            imgUnchecked.setVisibility(View.GONE);
        } else {
            imgChecked.setVisibility(View.GONE);
            imgUnchecked.setVisibility(View.VISIBLE);
        }


        return itemView;
    }

    int lastPosition = -1;

}
