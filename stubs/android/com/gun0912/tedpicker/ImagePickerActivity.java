// Stand-in for TedPicker's ImagePickerActivity (com.gun0912.tedpicker; camera and gallery device screens
// we do not have here): a run or a test hands in the files of the next pick with
// ImagePickerActivity.pickNext(paths...); the next launch returns them at once with RESULT_OK as an
// ArrayList<Uri> of those paths under EXTRA_IMAGE_URIS ("image_uris"). With nothing handed in, it finishes
// with RESULT_CANCELED, as when the user backs out.
package com.gun0912.tedpicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class ImagePickerActivity extends Activity {

    public static final String EXTRA_IMAGE_URIS = "image_uris";

    private static ArrayList<Uri> nextPick;

    /** Stand-in only: the image files (paths) the next launch of the picker returns. */
    public static synchronized void pickNext(String... filePaths) {
        nextPick = new ArrayList<>();
        for (String path : filePaths) {
            nextPick.add(Uri.parse(path));
        }
    }

    private static synchronized ArrayList<Uri> takePick() {
        ArrayList<Uri> pick = nextPick;
        nextPick = null;
        return pick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Uri> pick = takePick();
        if (pick == null || pick.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGE_URIS, pick));
        }
        finish();
    }
}
