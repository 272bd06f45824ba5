/*
 * Loads one organisation from the server and shows its members below. The id is read in onCreate.
 * onViewCreated binds the views and adds a GuestsFragment for the members once. onActivityCreated
 * starts FetchDetail, and ServerDetailFragment, given Organisations.class, sends the reply to
 * SetData.
 */
package brarivan.attendo.View.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.Organisations;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Constants;

/**
 * First page of the organisation pager: the organisation's name, address, website and picture,
 * as the server gives them (organisation_detail with tag "organisation_detail"), above its members
 * (a GuestsFragment of type "Organisation Members"). The arguments must carry "ORGANISATION_ID".
 */
public class OrganisationDetailFragment extends ServerDetailFragment<Organisations> {
    String orgID;
    ImageView imgOrg;
    FontTextView tvOrgName, tvAddress, tvOrgWeb;

    public OrganisationDetailFragment() {
        super(Organisations.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so both the members fragment and the fetch have the id.
        orgID = getArguments().getString("ORGANISATION_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.organisation_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Init(view);
        // When the view is recreated, the child manager may already hold the members fragment.
        // This check stops a second one from being added.
        if (getChildFragmentManager().findFragmentById(R.id.members_container) == null) {
            Bundle args = new Bundle();
            // The members list is told its type and which organisation to list.
            args.putString(Constants.USER_TYPE, "Organisation Members");
            args.putString("ORGANISATION_ID", orgID);
            GuestsFragment members = new GuestsFragment();
            members.setArguments(args);
            // commit is asynchronous, so the members fragment appears after this method returns.
            getChildFragmentManager().beginTransaction().replace(R.id.members_container, members).commit();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are the endpoint, the form field name for the id, the id itself, and the
        // request tag.
        FetchDetail("https://events-app.example/api/v0.1/organisation_detail", "organisation_id", orgID, "organisation_detail");
    }

    private void Init(View v) {
        imgOrg = v.findViewById(R.id.img_org);
        tvOrgName = v.findViewById(R.id.tv_org_name);
        tvAddress = v.findViewById(R.id.tv_address);
        tvOrgWeb = v.findViewById(R.id.tv_org_web);
    }

    @Override
    void SetData(Organisations organisation) {
        tvOrgName.setText(organisation.getOrganisation_name());
        tvAddress.setText(organisation.getOrganisation_address());
        tvOrgWeb.setText(organisation.getOrganisation_website());
        // An error from the image loader is only logged. The texts set above stay on screen.
        try {
            ImageLoader.getInstance().displayImage("https://app.example/images/" + organisation.getOrganisation_image(), imgOrg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
