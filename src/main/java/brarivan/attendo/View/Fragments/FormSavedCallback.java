/*
 * Handles the server reply for the list forms. One instance holds the activity, and both callbacks
 * hop to its UI thread before touching toasts, the keyboard or the back stack.
 */
package brarivan.attendo.View.Fragments;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a form opened over a list (CreateExhibitorFragment, CreateNonAttendoFragment): the
 * server's message is toasted, and once the server has the new row the keyboard closes and the
 * screen goes back to the list, which loads again.
 */
class FormSavedCallback implements HttpHelper.HttpCallback {

    /**
     * Used for toasts, the keyboard and the back stack, so it must outlive the request.
     */
    private final FragmentActivity mActivity;

    FormSavedCallback(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "Sorry! Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) throws JSONException {
        Log.d("Res~~~~~~~~~~~~~", response);
        final JSONObject jsonObject = new JSONObject(response);
        // Only a "status" of exactly "true" closes the form. A missing status throws before
        // anything is shown.
        final boolean created = jsonObject.getString("status").equals("true");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                if (created) {
                    // The keyboard is hidden first, while the form's fields are still on screen,
                    // then the back stack is popped.
                    Utility.hideKeyBoard(mActivity);
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            }
        });
    }
}
