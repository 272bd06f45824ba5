// Stand-in for smartfontslib's FontButton (not served by any registry): a plain Button, inflated from
// layouts, with the platform's default font; no custom font and no custom attributes.
package fr.arnaudguyon.smartfontslib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FontButton extends Button {

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
