// Stand-in for SandriosCamera's camera screen (no camera here): it takes no picture itself. A run or a test
// hands in the file of the next capture with CameraActivity.captureNext(path); the next launch returns it
// at once with RESULT_OK as a one-item ArrayList<Uri> under "image_uris" (the key the caller reads).
// With nothing handed in, it finishes with RESULT_CANCELED, as when the user backs out.
package com.sandrios.sandriosCamera.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class CameraActivity extends Activity {

    static final String EXTRA_SHOW_PICKER = "sandrios/show_picker";
    static final String EXTRA_MEDIA_ACTION = "sandrios/media_action";
    static final String EXTRA_IMAGE_CROPPING = "sandrios/image_cropping";
    static final String EXTRA_IMAGE_URIS = "image_uris";

    private static String nextCapture;

    /** Stand-in only: the file path the next launch of the camera returns. */
    public static synchronized void captureNext(String filePath) {
        nextCapture = filePath;
    }

    private static synchronized String takeCapture() {
        String path = nextCapture;
        nextCapture = null;
        return path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = takeCapture();
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(Uri.parse(path));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGE_URIS, uris));
        }
        finish();
    }
}
