/*
 * Runs the request and reply side that detail pages share. onCreate captures the activity and the
 * app's Globals, and a subclass then calls FetchDetail with its endpoint and the object's id.
 * onSuccess or onFailure handles HttpHelper's reply, and the model class given to the constructor
 * lets one onSuccess parse any page's object.
 */
package brarivan.attendo.View.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A detail page showing one object the server sends (ExhibitorDetailFragment,
 * OrganisationDetailFragment): FetchDetail asks for it, and the reply's "response" object, read as
 * the page's model class, goes to SetData on the UI thread.
 */
public abstract class ServerDetailFragment<T> extends Fragment implements HttpHelper.HttpCallback {
    FragmentActivity mActivity;
    Globals mGlobal;
    /**
     * Kept because T is erased at run time; Gson needs the Class to build the right object in
     * onSuccess.
     */
    private final Class<T> mType;

    ServerDetailFragment(Class<T> type) {
        mType = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FetchDetail and the callbacks read mActivity and mGlobal, so a subclass must call
        // FetchDetail only after onCreate has run.
        mActivity = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
    }

    /** Posts user_id, the object's id under idField and the tag to url, with the loader. */
    void FetchDetail(String url, String idField, String id, String tag) {
        // The form is built outside the try, so only the call itself is guarded.
        FormBody formBody = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add(idField, id)
                .add("tag", tag)
                .build();
        try {
            HttpHelper.CallApi(mActivity, url, formBody, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the object on the page; runs on the UI thread. */
    abstract void SetData(T object);

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A network failure only shows a toast: SetData is not called and the page keeps
                // what it showed.
                Toast.makeText(mActivity, "Sorry! something went wrong.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads {status, message, response: {object fields}}; any other status shows the server's
     * message.
     */
    @Override
    public void onSuccess(Call call, String strResponse) throws JSONException {
        Log.d("Response .......", strResponse);
        JSONObject jsonObj = new JSONObject(strResponse);
        final String message = jsonObj.getString("message");
        if (jsonObj.getString("status").equals("true")) {
            // Parsing happens on the callback's thread; only SetData is posted to the UI thread.
            final T object = new Gson().fromJson(jsonObj.getString("response"), mType);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetData(object);
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.ShowAlert(mActivity, "Message!", message);
                }
            });
        }
    }
}
