/*
 * Collects an exhibitor form, checks it and posts it to the server as form fields. Clicks on the
 * back arrow, the picture and the submit button all go through onClick. Submit runs CheckExhibitor
 * first and only calls CreateExhibitor when it returns null. The picture arrives later:
 * PicturePicker starts the pick, permission answers are handed back to it, and onActivityResult
 * stores the result in base64Img, which CreateExhibitor reads when sending.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.PicturePicker;
import brarivan.attendo.Utilities.Utility;

import okhttp3.FormBody;

import static android.app.Activity.RESULT_OK;

/**
 * Opened from step 2's "+": a new exhibitor of the organiser (name, company, email, phone,
 * website, description, picture). Once the server has it, the screen goes back to step 2, which
 * loads its exhibitors again and so shows the new one.
 */
public class CreateExhibitorFragment extends Fragment implements View.OnClickListener {

    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;

    ImageView imgBack, imgExhibitor;
    FontEditText edName, edCompany, edEmail, edPhone, edWebsite, edDescription;
    FontButton btnSubmit;
    /**
     * Set only by onActivityResult and null until a picture has been picked; while null, no
     * picture field is sent.
     */
    String base64Img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_exhibitor_fragment, null);
        return Init(view);
    }

    /**
     * Needs an attached activity, and casts its application context to Globals, so a different
     * Application class would make the cast throw.
     */
    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();

        imgBack = view.findViewById(R.id.img_back);
        imgExhibitor = view.findViewById(R.id.img_exhibitor);
        edName = view.findViewById(R.id.ed_name);
        edCompany = view.findViewById(R.id.ed_company);
        edEmail = view.findViewById(R.id.ed_email);
        edPhone = view.findViewById(R.id.ed_phone);
        edWebsite = view.findViewById(R.id.ed_website);
        edDescription = view.findViewById(R.id.ed_description);
        btnSubmit = view.findViewById(R.id.btn_submit);

        imgBack.setOnClickListener(this);
        imgExhibitor.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // The keyboard is hidden before popping so it does not stay open over the previous
                // screen.
                Utility.hideKeyBoard(mActivity);
                mActivity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.img_exhibitor:
                PicturePicker.SelectImage(this);
                break;
            case R.id.btn_submit:
                // Only name, company and email are checked here; phone, website and description
                // may be left empty and are then sent as empty strings.
                String refusal = CheckExhibitor(edName.getText().toString(), edCompany.getText().toString(), edEmail.getText().toString());
                if (refusal != null) {
                    Utility.ShowAlert(mActivity, "Exhibitor", refusal);
                } else {
                    CreateExhibitor();
                }
                break;
        }
    }

    /** The refusal shown for the form, or null: name, company and a valid email are required. */
    static String CheckExhibitor(String name, String company, String email) {
        // Checks run in form order and the first failure wins, so name "Ann" with company " "
        // returns the company message even if the email is also bad; whitespace-only fields count
        // as empty.
        if (name.trim().isEmpty()) return "Please enter the exhibitor's name";
        if (company.trim().isEmpty()) return "Please enter the exhibitor's company";
        if (email.trim().isEmpty()) return "Please enter the exhibitor's email";
        // The email is trimmed before validation, matching the trimmed value CreateExhibitor
        // sends.
        if (!Utility.EmailValidator(email.trim())) return "Please enter a valid email address";
        return null;
    }

    /**
     * Every text is trimmed, and user_id comes from the active user held in Globals, so
     * mActiveUser must be set before submit.
     */
    private void CreateExhibitor() {
        FormBody.Builder builder = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("exhibitor_name", edName.getText().toString().trim())
                .add("exhibitor_company", edCompany.getText().toString().trim())
                .add("exhibitor_email", edEmail.getText().toString().trim())
                .add("exhibitor_phone", edPhone.getText().toString().trim())
                .add("exhibitor_website", edWebsite.getText().toString().trim())
                .add("exhibitor_description", edDescription.getText().toString().trim());
        if (base64Img != null) {
            builder.add("exhibitor_picture", base64Img);
        }
        // Any exception from CallApi is only printed; no alert is shown and the form keeps its
        // contents.
        try {
            HttpHelper.CallApi(mActivity, "https://events-backend.example/api/v0.1/create_exhibitor", builder.build(), new FormSavedCallback(mActivity), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to PicturePicker together with this screen's message text; the
        // fragment keeps no permission state of its own.
        PicturePicker.OnPermissionsResult(this, requestCode, grantResults, "Storage and camera permissions are needed to choose a picture.");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and missing data are ignored, so an earlier picture
        // stays in place.
        if (requestCode == PicturePicker.PHOTO_PICKER_ID && resultCode == RESULT_OK && data != null) {
            String picture = PicturePicker.ShowPicked(mActivity, data, imgExhibitor);
            // A null result keeps the previous picture, while a new one replaces it, since only
            // one picture is sent.
            if (picture != null) base64Img = picture;
        }
    }
}
