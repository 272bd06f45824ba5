// Stand-in for SandriosCamera's camera screen (no camera here): it takes no picture itself. A run or a test
// hands in the file of the next capture with CameraActivity.captureNext(path); the next launch returns it
// at once with RESULT_OK as a one-item ArrayList<Uri> under "image_uris" (the key the caller reads).
// With nothing handed in, it finishes with RESULT_CANCELED, as when the user backs out.
package com.sandrios.sandriosCamera.internal;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import standin.HandInActivity;

public class CameraActivity extends HandInActivity<String> {

    /**
     * SandriosCamera writes these three extras but this activity never reads them, so the picker,
     * media action and cropping options do not change the result.
     */
    static final String EXTRA_SHOW_PICKER = "sandrios/show_picker";
    static final String EXTRA_MEDIA_ACTION = "sandrios/media_action";
    static final String EXTRA_IMAGE_CROPPING = "sandrios/image_cropping";
    static final String EXTRA_IMAGE_URIS = "image_uris";

    /** Stand-in only: the file path the next launch of the camera returns. */
    public static void captureNext(String filePath) {
        handIn(CameraActivity.class, filePath);
    }

    @Override
    protected Intent resultData(String path) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse(path));
        return new Intent().putParcelableArrayListExtra(EXTRA_IMAGE_URIS, uris);
    }
}
