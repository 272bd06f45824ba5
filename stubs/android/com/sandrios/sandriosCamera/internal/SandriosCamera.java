// Stand-in for SandriosCamera (com.sandrios.sandriosCamera, a camera device we do not have here):
// launchCamera() starts the stand-in CameraActivity for a result, from the fragment when one is given,
// under the caller's request code; that activity returns the file a run or a test handed in.
package com.sandrios.sandriosCamera.internal;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class SandriosCamera {

    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;
    private boolean showPicker;
    private int mediaAction;
    private boolean imageCropping;

    public SandriosCamera(Activity activity, Fragment fragment, int requestCode) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    public SandriosCamera setShowPicker(boolean showPicker) {
        this.showPicker = showPicker;
        return this;
    }

    public SandriosCamera setMediaAction(int mediaAction) {
        this.mediaAction = mediaAction;
        return this;
    }

    public SandriosCamera enableImageCropping(boolean imageCropping) {
        this.imageCropping = imageCropping;
        return this;
    }

    public void launchCamera() {
        Intent intent = new Intent(activity, CameraActivity.class)
                .putExtra(CameraActivity.EXTRA_SHOW_PICKER, showPicker)
                .putExtra(CameraActivity.EXTRA_MEDIA_ACTION, mediaAction)
                .putExtra(CameraActivity.EXTRA_IMAGE_CROPPING, imageCropping);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
