// Stand-in for smartfontslib's FontEditText (not served by any registry): a plain EditText, inflated from
// layouts, with the platform's default font; no custom font and no custom attributes.
package fr.arnaudguyon.smartfontslib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FontEditText extends EditText {

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
