/*
 * Collects a personal event form, checks it and posts it to the server together with its pictures.
 * onClick routes the back arrow, the date field, the add-pictures link and the submit button.
 * Submit calls CheckEvent and only reaches CreateEvent when it returns null. The date lives only
 * as the text of tvDate and is converted by ServerDate both when checking and when sending.
 * Pictures pile up in mPictures through onActivityResult and are all sent as one JSON array.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gun0912.tedpicker.ImagePickerActivity;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.PicturePicker;
import brarivan.attendo.Utilities.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;

import static android.app.Activity.RESULT_OK;

/**
 * A personal CPD event, one held outside the app (opened with "ACTION" = "NEW EVENT" from the
 * Personal Events tab): name, date, CPD hours, place, description and pictures. Once the server has
 * it, the screen goes back to the list.
 */
public class CreateNonAttendoFragment extends Fragment implements View.OnClickListener {

    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;

    ImageView imgBack;
    FontEditText edName, edCpd, edAddress, edDescription;
    FontTextView tvDate, tvAddPictures;
    /**
     * Row to which onActivityResult appends a thumbnail for each picture it reads.
     */
    LinearLayout viewPictures;
    FontButton btnSubmit;
    /** The picked pictures, Base64 JPEG each. */
    ArrayList<String> mPictures = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_non_attendo_fragment, null);
        return Init(view);
    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        // Needs an attached activity; the application context must be Globals or the cast throws.
        mGlobal = (Globals) mActivity.getApplicationContext();

        imgBack = view.findViewById(R.id.img_back);
        edName = view.findViewById(R.id.ed_event_name);
        tvDate = view.findViewById(R.id.tv_date);
        edCpd = view.findViewById(R.id.ed_cpd);
        edAddress = view.findViewById(R.id.ed_address);
        edDescription = view.findViewById(R.id.ed_description);
        tvAddPictures = view.findViewById(R.id.tv_add_pictures);
        viewPictures = view.findViewById(R.id.view_pictures);
        btnSubmit = view.findViewById(R.id.btn_submit);

        imgBack.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        tvAddPictures.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                Utility.hideKeyBoard(mActivity);
                mActivity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_date:
                // Any date: the event has usually taken place already. Shown as dd/MM/yyyy.
                Utility.PickDateNoMinMax(tvDate, mActivity);
                break;
            case R.id.tv_add_pictures:
                PicturePicker.SelectImage(this);
                break;
            case R.id.btn_submit:
                // The name is trimmed inside CheckEvent, the CPD hours before the call, and the
                // date text is passed exactly as shown.
                String refusal = CheckEvent(edName.getText().toString(), tvDate.getText().toString(), edCpd.getText().toString().trim());
                if (refusal != null) {
                    Utility.ShowAlert(mActivity, "Personal Event", refusal);
                } else {
                    CreateEvent();
                }
                break;
        }
    }

    /** The refusal shown for the form, or null: a name, a date and CPD hours that Utility.checkCPDvalidity accepts. */
    static String CheckEvent(String name, String date, String cpd) {
        // The first failure wins. Because the date check goes through ServerDate, an empty or
        // unparsable date text gives the date message.
        if (name.trim().isEmpty()) return "Please enter the event name";
        if (ServerDate(date) == null) return "Please choose the event date";
        if (cpd.isEmpty()) return "Please enter the CPD hours";
        // The hours are judged by CreateEventFragment_1.ValidCPD, not by this class; an empty
        // string is caught just above and never reaches that check.
        if (!CreateEventFragment_1.ValidCPD(cpd))
            return "CPD hours must be a number in quarter hours, e.g. 1, 1.25, 1.50 or 1.75";
        return null;
    }

    /** The picked "dd/MM/yyyy" date as "yyyy-MM-dd", the form event dates take everywhere, or null. */
    static String ServerDate(String shown) {
        try {
            // Strict parsing rejects impossible dates: "31/02/2024" throws ParseException and
            // gives null instead of rolling over into March, while "05/03/2024" becomes
            // "2024-03-05". Locale.US fixes the format whatever the device locale.
            SimpleDateFormat picked = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            picked.setLenient(false);
            // The text is trimmed before parsing, so surrounding spaces are accepted.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(picked.parse(shown.trim()));
        } catch (ParseException e) {
            // Empty text also ends here, which CheckEvent treats as no date chosen.
            return null;
        }
    }

    /**
     * Called only after CheckEvent passed with the same tvDate text, so ServerDate does not return
     * null here and the date field is always filled.
     */
    private void CreateEvent() {
        // Pictures are sent as a single JSON array string of Base64 texts, "[]" when none were
        // picked; the other fields are trimmed strings.
        FormBody body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("non_event_name", edName.getText().toString().trim())
                .add("non_event_date", ServerDate(tvDate.getText().toString()))
                .add("non_event_cpd", edCpd.getText().toString().trim())
                .add("non_event_address", edAddress.getText().toString().trim())
                .add("non_event_description", edDescription.getText().toString().trim())
                .add("non_event_pictures", new JSONArray(mPictures).toString())
                .build();
        // Any exception from CallApi is only printed; no alert is shown and the form keeps its
        // contents.
        try {
            HttpHelper.CallApi(mActivity, "https://events-portal.example/api/v0.1/create_personal_event", body, new FormSavedCallback(mActivity), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to PicturePicker with this screen's message text.
        PicturePicker.OnPermissionsResult(this, requestCode, grantResults, "Storage and camera permissions are needed to choose pictures.");
    }

    /** Every picked picture is added to the ones picked before and shown in the row. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for PicturePicker's request code that carries data is handled;
        // anything else leaves the pictures unchanged.
        if (requestCode != PicturePicker.PHOTO_PICKER_ID || resultCode != RESULT_OK || data == null) return;
        ArrayList<Uri> uris = data.getParcelableArrayListExtra(ImagePickerActivity.EXTRA_IMAGE_URIS);
        // The picker's list of URIs may be missing, and then nothing is added.
        if (uris == null) return;
        // Each URI is handled on its own, so one unreadable picture is reported by a toast and
        // skipped without losing the others.
        for (Uri uri : uris) {
            try {
                // The same decoded bitmap is both encoded for upload and shown as the thumbnail.
                Bitmap picture = Utility.decodeScaledBitmap(uri.toString());
                mPictures.add(Utility.EncodeTobase64(picture));
                ImageView thumb = new ImageView(mContext);
                // Thumbnails are 80dp square: at density 2.0 the size is 160 px and the right
                // margin, size / 10, is 16 px.
                int size = (int) (80 * getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(0, 0, size / 10, 0);
                thumb.setLayoutParams(params);
                // CENTER_CROP fills the square without distortion, cropping the edges of pictures
                // that are not square.
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setImageBitmap(picture);
                viewPictures.addView(thumb);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "A picture cannot be read", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
