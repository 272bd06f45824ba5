/*
 * Drives picking through three calls a fragment must route: SelectImage from a click,
 * OnPermissionsResult from onRequestPermissionsResult, and ShowPicked from onActivityResult. It
 * holds no state between them.
 */
package brarivan.attendo.Utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.gun0912.tedpicker.ImagePickerActivity;

import java.util.ArrayList;

/**
 * Picture picking of the create forms (CreateEventFragment_1, CreateExhibitorFragment,
 * CreateNonAttendoFragment): the storage and camera permissions first, then the picker, whose
 * pick comes back to the fragment's onActivityResult with PHOTO_PICKER_ID as an ArrayList of Uri
 * under ImagePickerActivity.EXTRA_IMAGE_URIS.
 */
public class PicturePicker {

    /**
     * Request codes the fragment matches in its result callbacks.
     */
    public static final int PHOTO_PICKER_ID = 1, PERMISSION_CODE = 3;

    /** Opens the picker, or first asks for the permissions it lacks (answered in OnPermissionsResult). */
    public static void SelectImage(Fragment fragment) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        for (String permission : permissions) {
            // The first missing permission triggers a request for both together, even if one is
            // already granted.
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(permissions, PERMISSION_CODE);
                return;
            }
        }
        OpenPicker(fragment);
    }

    /**
     * For the fragment's onRequestPermissionsResult: once every permission asked with
     * PERMISSION_CODE is granted the picker opens; a refusal shows the refusal text.
     */
    public static void OnPermissionsResult(Fragment fragment, int requestCode, int[] grantResults, String refusal) {
        // Other request codes are ignored, and so is an empty result, which Android gives when the
        // request is interrupted.
        if (requestCode != PERMISSION_CODE || grantResults.length == 0) return;
        for (int result : grantResults) {
            // A single denial stops here; the picker opens only when every result is granted.
            if (result != PackageManager.PERMISSION_GRANTED) {
                Utility.ShowAlert(fragment.getActivity(), "Permission Required", refusal);
                return;
            }
        }
        OpenPicker(fragment);
    }

    private static void OpenPicker(Fragment fragment) {
        // Started from the fragment, not the activity, so the result comes back to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImagePickerActivity.class), PHOTO_PICKER_ID);
    }

    /**
     * The first picked picture, scaled, shown in image and given back as Base64 JPEG; a picture
     * that cannot be read is toasted and gives null.
     */
    public static String ShowPicked(Activity activity, Intent data, ImageView image) {
        // A missing extra or an empty list throws below and is caught, which gives the toast and
        // null.
        ArrayList<Uri> uris = data.getParcelableArrayListExtra(ImagePickerActivity.EXTRA_IMAGE_URIS);
        try {
            Bitmap picture = Utility.decodeScaledBitmap(uris.get(0).toString());
            image.setImageBitmap(picture);
            // The same scaled bitmap is both shown and encoded, so the picture sent matches what
            // the user sees.
            return Utility.EncodeTobase64(picture);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "This picture cannot be read", Toast.LENGTH_SHORT).show();
            return null;
        }
    }
}
