// Stand-in for TedPicker's ImagePickerActivity (com.gun0912.tedpicker; camera and gallery device screens
// we do not have here): a run or a test hands in the files of the next pick with
// ImagePickerActivity.pickNext(paths...); the next launch returns them at once with RESULT_OK as an
// ArrayList<Uri> of those paths under EXTRA_IMAGE_URIS ("image_uris"). With nothing handed in, it finishes
// with RESULT_CANCELED, as when the user backs out.
package com.gun0912.tedpicker;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import standin.HandInActivity;

public class ImagePickerActivity extends HandInActivity<ArrayList<Uri>> {

    public static final String EXTRA_IMAGE_URIS = "image_uris";

    /** Stand-in only: the image files (paths) the next launch of the picker returns. */
    public static void pickNext(String... filePaths) {
        ArrayList<Uri> pick = new ArrayList<>();
        for (String path : filePaths) {
            pick.add(Uri.parse(path));
        }
        handIn(ImagePickerActivity.class, pick);
    }

    /** An empty pick answers cancelled. */
    @Override
    protected Intent resultData(ArrayList<Uri> pick) {
        return pick.isEmpty() ? null : new Intent().putParcelableArrayListExtra(EXTRA_IMAGE_URIS, pick);
    }
}
