// Stand-in for the BottomBar library's BottomBarTab (com.roughike.bottombar, not served by any
// registry): one tab of a BottomBar, a TextView showing the tab's title (and its icon above it when
// the tab XML names one), whose view id is the tab's id. The bar dims the tabs that are not selected.
package com.roughike.bottombar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A single TextView here; the library's tab is a LinearLayout holding separate icon and title
 * views.
 */
public class BottomBarTab extends TextView {

    BottomBarTab(Context context, int id, CharSequence title, int icon) {
        super(context);
        setId(id);
        setText(title);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        setClickable(true);
    }
}
