package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import brarivan.attendo.R;

/**
 * Spinner over three parallel arrays. IDs are the adapter's items, range is the main text and
 * price is the sub text. range and price must be at least as long as IDs.
 */
public class ExpectedGuestSpinnerAdopter extends ArrayAdapter<String> {
    String[] range, price;
    public String[] ExpectedGuestsID;
    Context mContext;

    public ExpectedGuestSpinnerAdopter(Context context, int textViewResourceId,
                                       String[] ranges, String[] prices, String[] IDs) {
        // The item count and getItem come from IDs, so a selected item yields its ID string. The
        // given resource id goes unused because both view methods inflate their own layout.
        super(context, textViewResourceId, IDs);
        this.range = ranges;
        this.mContext = context;
        price = prices;
        this.ExpectedGuestsID = IDs;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows and the closed spinner use the same two-line view.
        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row ( Called data.size() times )
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Inflating the layout for the custom Spinner
        LayoutInflater li = LayoutInflater.from(mContext);
        View layout = li.inflate(R.layout.custom_spinner_expected_guest, null);

        // Declaring and Typecasting the textview in the inflated layout
        TextView textMainSeen = layout.findViewById(R.id.text_main_seen);
        textMainSeen.setText(range[position]);

        TextView subTextSeen = layout.findViewById(R.id.sub_text_seen);
        subTextSeen.setText(price[position]);

        return layout;
    }
}
