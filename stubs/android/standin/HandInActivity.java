// Not a library class: the shared part of the stand-ins for device and billing screens that hand back a
// result at once (SandriosCamera's CameraActivity, TedPicker's ImagePickerActivity, Braintree's
// DropInActivity). A run or a test hands in what the next launch of a screen returns; that launch takes it
// (once) and finishes with RESULT_OK and the screen's result data, or with RESULT_CANCELED, as when the
// user backs out, when nothing was handed in.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class HandInActivity<T> extends Activity {

    private static final Map<Class<?>, Object> handedIn = new HashMap<>();

    /** What the next launch of the screen returns. */
    protected static synchronized <T> void handIn(Class<? extends HandInActivity<T>> screen, T next) {
        handedIn.put(screen, next);
    }

    private static synchronized Object take(Class<?> screen) {
        return handedIn.remove(screen);
    }

    /** The result data for what was handed in, or null to answer RESULT_CANCELED. */
    protected abstract Intent resultData(T handedIn);

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object next = take(getClass());
        Intent data = next == null ? null : resultData((T) next);
        if (data == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
