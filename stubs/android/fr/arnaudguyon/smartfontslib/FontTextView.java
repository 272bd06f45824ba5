// Stand-in for smartfontslib's FontTextView (not served by any registry): a plain TextView, inflated from
// layouts, with the platform's default font; no custom font and no custom attributes.
package fr.arnaudguyon.smartfontslib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
