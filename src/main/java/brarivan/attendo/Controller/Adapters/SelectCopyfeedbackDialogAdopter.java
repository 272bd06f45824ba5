/*
 * Backs a dialog list of feedback entries that can be copied, each row showing an event name with
 * a checked or unchecked mark. Every item must wrap a logbookFeedbackQuestionsCopyModel, because
 * rows and filtering cast the wrapped object to read its event name. All reads go through
 * mFilterArray, which FilterList replaces before asking the list to redraw.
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

public class SelectCopyfeedbackDialogAdopter extends BaseAdapter {

	public ArrayList<ObjectDialogLogFeedCopy> mArray = new ArrayList<ObjectDialogLogFeedCopy>();
	public ArrayList<ObjectDialogLogFeedCopy> mFilterArray = new ArrayList<ObjectDialogLogFeedCopy>();

	LayoutInflater layoutInflater;
	Context mContext;
	int lastPosition = -1;

	public SelectCopyfeedbackDialogAdopter(Context context, ArrayList<ObjectDialogLogFeedCopy> dialogArray) {
		mContext = context;
		// The full and filtered fields share one list object until the first non-empty filter.
		mArray = dialogArray;
		mFilterArray = dialogArray;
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
		// Each call inflates a fresh row and never reuses convertView.
		View view = layoutInflater.inflate(R.layout.item_select_options_dialog, null);
		ObjectDialogLogFeedCopy item = mFilterArray.get(position);
		TextView textView = (TextView) view.findViewById(R.id.text);
		ImageView checkedImageView = (ImageView) view.findViewById(R.id.img_item_checked);
		ImageView uncheckedImageView = (ImageView) view.findViewById(R.id.img_item_unchecked);

		textView.setText(((logbookFeedbackQuestionsCopyModel)item.getObject()).getEvent_name());

		// The item's isChecked flag decides which of the two mark images is visible, and the other
		// is removed from the layout.
		if (item.isChecked) {
			checkedImageView.setVisibility(View.VISIBLE);
			uncheckedImageView.setVisibility(View.GONE);
		} else {
			checkedImageView.setVisibility(View.GONE);
			uncheckedImageView.setVisibility(View.VISIBLE);
		}

		return view;

	}

	/**
	 * Uses a case-insensitive substring match on the event name: the filter "CON" keeps "Annual
	 * Conference". An empty filter brings back every item, and no match gives an empty list.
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
