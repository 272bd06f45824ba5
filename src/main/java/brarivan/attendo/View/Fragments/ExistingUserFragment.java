/*
 * Lists an event's guests from the server, lets the user filter them and opens one for details.
 * onCreateView inflates the view and binds its widgets. onActivityCreated then reads the "EVENT"
 * argument, starts the guest request and attaches the search watcher. The HTTP callbacks parse the
 * reply into mGuestList and post to the UI thread, where SetAdapter builds the list, or a
 * placeholder image appears when no guests arrive. Tapping a row replaces this fragment with
 * ExistingUserDetailFragment, carrying the chosen user and the event id.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import fr.arnaudguyon.smartfontslib.FontEditText;

import brarivan.attendo.Controller.Adapters.GuestsAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONObject;

public class ExistingUserFragment extends Fragment implements HttpHelper.HttpCallback{

    Context mContext;
    FragmentActivity mActivity;
    View header;

    Globals mGlobal;

    RecyclerView GuestRV;

    Events event;

    /**
     * Stays null until a reply with status "true" arrives; a later refusal leaves the previous
     * list in place.
     */
    ArrayList<User> mGuestList;
    /**
     * Null until the first non-empty list is shown, which is why the search watcher checks it
     * before filtering.
     */
    GuestsAdapter guestsAdapter;

    FontEditText seasrchUsersEditBox;

    ImageView imgNoRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.existing_users_fragment,null);

        // Init binds the widgets here, so seasrchUsersEditBox exists before onActivityCreated
        // attaches the watcher to it.
        return Init(view);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with arguments holding an Events under "EVENT", because
        // FetchEventGuest reads its ids straight away.
        event= (Events) getArguments().getSerializable("EVENT");
        FetchEventGuest();
        try {
            seasrchUsersEditBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    // the adapter only exists once guests have been loaded
                    if (guestsAdapter != null) {
                        // Each edit passes the whole current text to the adapter, not just the
                        // changed part.
                        guestsAdapter.FilterList(s.toString());
                    }
                }
            });
        }catch (Exception  e){e.printStackTrace();}

    }

    private View Init(View view){

        mActivity=getActivity();
        mContext=getActivity();
        // The application object is Globals, and its mActiveUser supplies the user id sent with
        // the request.
        mGlobal=(Globals)mActivity.getApplicationContext();
        imgNoRecord=(ImageView)view.findViewById(R.id.img_no_record);
        GuestRV=(RecyclerView) view.findViewById(R.id.rv_guest);
        seasrchUsersEditBox=(FontEditText)view.findViewById(R.id.ed_search_users);

        return view;
    }

    private void SetAdapter(){

        // Runs on the UI thread each time a non-empty list arrives, so a new adapter replaces any
        // earlier one.
        GuestRV.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        GuestRV.setLayoutManager(layoutManager);
        guestsAdapter=new GuestsAdapter(mContext, mActivity, ExistingUserFragment.this,mGuestList);
        GuestRV.setAdapter(guestsAdapter);

        guestsAdapter.setItemClick(new GuestsAdapter.ItemClick() {
            @Override
            public void onItemClick(int position, Object obj) {
                Bundle bundle=new Bundle();
                bundle.putSerializable("USER",(User) obj);
                // The detail screen receives the tapped user under "USER" and the event id under
                // "EVENT_ID".
                bundle.putSerializable("EVENT_ID",event.getEvent_id());
                Utility.ReplaceFragment(new ExistingUserDetailFragment(),mActivity.getSupportFragmentManager(),bundle);
            }
        });
    }

    private void FetchEventGuest() {
        // The request names the active user, the event and the event's organisation, so mGlobal
        // and event must already be set; it therefore runs only after Init and after the argument
        // is read.
        FormBody body=new FormBody.Builder()
                .add("user_id",mGlobal.mActiveUser.getUser_id())
                .add("event_id",event.getEvent_id())
                .add("org_id",event.getEvent_organisation_id())
                .build();

        try {
            HttpHelper.CallApi(mActivity,"https://events-backend.example/api/v0.1/get_org_non_attend_guests",body,ExistingUserFragment.this,true);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure shows a timeout toast and the placeholder, posted through
        // runOnUiThread so the views change on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity,"Request time out",Toast.LENGTH_SHORT).show();
                imgNoRecord.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSuccess(Call call, String res) {

        try {
            // JSON or parse errors are printed and ignored, so a malformed reply leaves the screen
            // unchanged.
            ParseGuests(res);
        }catch(Exception e){e.printStackTrace();}
    }

    private void ParseGuests(String res)throws Exception{

        Log.d("Res~~~~~~~~~~~~~~~~~~~~",res);
        JSONObject obj=new JSONObject(res);
        // Status is compared with the string "true". Any other value skips parsing, and mGuestList
        // keeps what it held before, which is null on the first call.
        if(obj.getString("status").equals("true")){

            // "response" is read as a string holding a JSON array, and Gson maps each element to a
            // User.
            User[] array=new Gson().fromJson(obj.getString("response"),User[].class);
            mGuestList=new ArrayList<>(Arrays.asList(array));
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, three guests build the adapter and hide the placeholder, while an
                // empty array, or a refusal on first load, shows the placeholder.
                if (mGuestList != null && mGuestList.size() > 0) {
                    SetAdapter();
                    imgNoRecord.setVisibility(View.GONE);
                } else {
                    imgNoRecord.setVisibility(View.VISIBLE);
                }
            }
        });

    }

}
