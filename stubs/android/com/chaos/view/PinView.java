// Stand-in for the PinView library's PinView (com.chaos.view, not served by any registry): a plain
// EditText that takes at most its item count of characters. The item count is the layout's
// android:maxLength, or 4 when the layout sets none; the boxes of the real view are not drawn.
package com.chaos.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinView extends EditText {

    private static final int DEFAULT_ITEM_COUNT = 4;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return;
            }
        }
        // The library takes the count from its itemCount attribute, default 4, not maxLength.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_ITEM_COUNT)});
    }
}
