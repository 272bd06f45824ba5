/*
 * Loads one exhibitor from the server and fills its views. The id is read in onCreate, the views
 * are bound in onViewCreated, and FetchDetail starts the request in onActivityCreated, so the id
 * and views are ready before any reply arrives. ServerDetailFragment, given Exhibitors.class,
 * sends the reply to SetData as an Exhibitors object.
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

import brarivan.attendo.Model.Exhibitors;
import brarivan.attendo.R;

/**
 * First page of the exhibitor pager: the exhibitor's name, company, contact details, description
 * and picture, as the server gives them (exhibitor_detail with tag "exhibitor_detail"). The
 * arguments must carry "EXHIBITOR_ID".
 */
public class ExhibitorDetailFragment extends ServerDetailFragment<Exhibitors> {
    /**
     * Read in onCreate, so it is set before onActivityCreated sends it to the server.
     */
    String ExhibitorID;
    ImageView imgExhibitor;
    FontTextView tvName, tvCompany, tvEmail, tvPhone, tvWebsite, tvDescription;

    public ExhibitorDetailFragment() {
        // The class token lets the base class build the right model type from the reply.
        super(Exhibitors.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExhibitorID = getArguments().getString("EXHIBITOR_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.exhibitor_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Init(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are the endpoint, the form field name for the id, the id itself, and the
        // request tag.
        FetchDetail("https://api.example/api/v0.1/exhibitor_detail", "exhibitor_id", ExhibitorID, "exhibitor_detail");
    }

    private void Init(View v) {
        imgExhibitor = v.findViewById(R.id.img_exhibitor);
        tvName = v.findViewById(R.id.tv_name);
        tvCompany = v.findViewById(R.id.tv_company);
        tvEmail = v.findViewById(R.id.tv_email);
        tvPhone = v.findViewById(R.id.tv_phone);
        tvWebsite = v.findViewById(R.id.tv_website);
        tvDescription = v.findViewById(R.id.tv_description);
    }

    @Override
    void SetData(Exhibitors exhibitor) {
        tvName.setText(exhibitor.getExhibitor_name());
        tvCompany.setText(exhibitor.getExhibitor_company());
        tvEmail.setText(exhibitor.getExhibitor_email());
        tvPhone.setText(exhibitor.getExhibitor_phone());
        tvWebsite.setText(exhibitor.getExhibitor_website());
        tvDescription.setText(exhibitor.getExhibitor_description());
        // An error from the image loader is only logged. The texts set above stay on screen.
        try {
            ImageLoader.getInstance().displayImage("https://images-host.example/images/" + exhibitor.getExhibitor_picture(), imgExhibitor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
