/*
 * Lists the organisations returned for the signed-in user in a RecyclerView with a search box, and
 * decides whether tapping one may open its detail screen. onActivityCreated wires the search
 * watcher and then starts the request with a spinner. onSuccess parses the response into mOrgList
 * and then, on the UI thread, either builds a fresh adapter or shows the no-record image. Taps
 * come back through onItemClicked, which checks the active user's type and organisation
 * memberships before replacing the current fragment.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import fr.arnaudguyon.smartfontslib.FontEditText;

import brarivan.attendo.Controller.Adapters.OrganisationsAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Organisations;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONObject;

public class OrganisationsFragment extends Fragment implements HttpHelper.HttpCallback, OrganisationsAdapter.OnItemClick {

    FloatingActionButton fab_add;
    ImageView imgNoRecord;
    OrganisationsAdapter org_adapter;
    RecyclerView mOrg_rv;
    Context mContext;
    FragmentActivity mActivity;
    View view;
    Globals mGlobal;

    /**
     * Static, so it holds the info icon of the most recently initialised instance;
     * ActivityMain.SetImageInfo receives it after inflation.
     */
    public static ImageView imgInfo;
    FontEditText mTxtSearch;
    /**
     * Null until the first successful parse; a later failed parse leaves the previous list in
     * place.
     */
    ArrayList<Organisations> mOrgList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = ((Globals) mActivity.getApplicationContext());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the cached view and detaches it from any earlier parent so it can be attached
        // again; Init runs only on the first inflation.
        if (view != null) {

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            view = inflater.inflate(R.layout.organisations_fragment, container, false);
            view = Init(view);
        }
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The add button is always hidden on this screen.
        fab_add.setVisibility(View.GONE);
        ActivityMain.SetImageInfo(imgInfo, mContext.getString(R.string.INFO_TAG_ORGANISATION));
        mOrg_rv.setHasFixedSize(true);
        mOrg_rv.setNestedScrollingEnabled(false);

        // org_adapter is null until a non-empty load finishes, so typing before then throws inside
        // the try and is only logged.
        mTxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    org_adapter.FilterList(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The request starts only after the search watcher and the list settings are in place.
        FetchOrganisations(true);
    }


    private void FetchOrganisations(boolean blnShowSpinner) {

        try {

            // Only the user id is sent; no organisation filter is included.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("user_id", mGlobal.mActiveUser.getUser_id());

            FormBody formBody = formBuilder.build();
            HttpHelper.CallApi(mActivity, "https://events-app.example/api/v0.1/organisation_List", formBody, this, blnShowSpinner);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception...........", e.getMessage());
            if (e.getMessage() != null)
                Toast.makeText(mActivity, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private View Init(View v) {

        mOrg_rv = (RecyclerView) v.findViewById(R.id.rv_organisations);
        fab_add = (FloatingActionButton) v.findViewById(R.id.fab_add);
        imgNoRecord = (ImageView) v.findViewById(R.id.img_no_record);
        imgInfo = (ImageView) v.findViewById(R.id.img_info);
        mTxtSearch = v.findViewById(R.id.ed_search);
        return v;
    }

    private void SetAdapter() {

        try {
            mOrg_rv.setHasFixedSize(true);
            // A new layout manager and a new adapter replace the old ones on every non-empty load.
            LinearLayoutManager myLayoutManager = new LinearLayoutManager(mContext);
            mOrg_rv.setLayoutManager(myLayoutManager);
            org_adapter = new OrganisationsAdapter(mActivity, null, mOrgList, "");
            mOrg_rv.setAdapter(org_adapter);
            // Registers this fragment so adapter taps reach onItemClicked.
            org_adapter.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the no-record image changes; any list already shown stays attached.
                imgNoRecord.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onSuccess(Call call, String strResponse) {
        // Parsing and the UI update both happen in ParseOrganisations, and no status field is
        // checked.
        ParseOrganisations(strResponse);
    }


    private void ParseOrganisations(String strResponse) {

        try {


            JSONObject jsonObj = new JSONObject(strResponse);
            Gson gson = new Gson();
            // Any failure here, including a missing response key, leaves mOrgList unchanged; on
            // the very first load that means null, and the no-record image appears.
            Organisations[] organisationsArray = gson.fromJson(jsonObj.getString("response"), Organisations[].class);
            mOrgList = new ArrayList<Organisations>(Arrays.asList(organisationsArray));


        } catch (Exception e) {
            e.printStackTrace();
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For an empty or null list, the no-record image is shown and any previous adapter
                // is detached.
                if (mOrgList == null || mOrgList.size() <= 0) {
                    try {
                        mOrg_rv.setAdapter(null);
                        imgNoRecord.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SetAdapter();
                    try {
                        imgNoRecord.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onItemClicked(Organisations mOrg) {
        try {

            // An organiser may open only their own organisation: an organiser of 5 tapping 5 opens
            // it, while tapping 7 falls to the final alert. A null user type or id throws and is
            // caught below.
            if (mGlobal.mActiveUser.getUser_type().equals("organiser")
                    && mGlobal.mActiveUser.getOrganisation_id().equals(mOrg.getOrganisation_id())) {
                Bundle bundle = new Bundle();
                // The id travels under ORGANISATION_ID, the same key OrganisationEventsFragment
                // reads from its arguments.
                bundle.putString("ORGANISATION_ID", mOrg.getOrganisation_id());
                Utility.ReplaceFragment(new Organisation_MainFragment(), mActivity.getSupportFragmentManager(), bundle);

            } else if (mGlobal.mActiveUser.getUser_type().equals("guest")) {

                boolean blnFound = false;
                // The loop does not stop at a match; blnFound only records whether any secondary
                // organisation has the tapped id.
                for (Organisations mEle : mGlobal.mActiveUser.getSeconday_organisations()) {
                    if (mEle.getOrganisation_id().equals(mOrg.getOrganisation_id())) {
                        blnFound = true;
                    }
                }
                // A guest may open the tapped organisation if it is their primary one or any
                // secondary one: with primary 5 and secondary 7, tapping 5 or 7 opens it, and
                // tapping 9 shows the alert.
                if (!blnFound && !mGlobal.mActiveUser.getOrganisation_id().equals(mOrg.getOrganisation_id())) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Utility.ShowAlert(mActivity, "Please Note!", "Since you are not a member you can not view EmailList of this organisation.");

                        }
                    });
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("ORGANISATION_ID", mOrg.getOrganisation_id());
                    Utility.ReplaceFragment(new Organisation_MainFragment(), mActivity.getSupportFragmentManager(), bundle);
                }
            } else {
                // Every other user type, and an organiser tapping another organisation, gets the
                // same not-a-member alert.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Utility.ShowAlert(mActivity, "Please Note!", "Since you are not a member you can not view EmailList of this organisation.");

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
