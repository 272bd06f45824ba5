/*
 * Shows one organisation as tabs in a pager. It gives PagerHostFragment its layout and pager id,
 * and builds OrganisationPagerAdapter with the organisation id from the arguments, so both pages
 * load the same organisation.
 */
package brarivan.attendo.View.Fragments;

import android.view.View;
import android.widget.ImageView;

import brarivan.attendo.Controller.Adapters.OrganisationPagerAdapter;
import brarivan.attendo.R;

/**
 * One organisation as tabs (OrganisationPagerAdapter: its details and its events). Argument
 * "ORGANISATION_ID" (String) names the organisation; both pages get it.
 * Argument "POSITION" (int) selects the tab (PagerHostFragment). The adapter has one icon per
 * tab: the selected tab's is tinted green, the others' black.
 */
public class Organisation_MainFragment extends PagerHostFragment<OrganisationPagerAdapter> {
    /**
     * Static, so that OrganisationPagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for.
     */
    public static ImageView imgInfo;

    public Organisation_MainFragment() {
        // The layout and the pager id inside it that the base class fills.
        super(R.layout.organisation_main_fragment, R.id.organisation_view_pager);
    }

    @Override
    void SetImgInfo(ImageView img) {
        // The static field points at the most recently created instance's info icon.
        imgInfo = img;
    }

    @Override
    OrganisationPagerAdapter CreateAdapter() {
        // The id is read at adapter creation, so "ORGANISATION_ID" must already be set in the
        // arguments.
        return new OrganisationPagerAdapter(getChildFragmentManager(), mContext, getArguments().getString("ORGANISATION_ID"));
    }

    @Override
    View GetTabView(int position) {
        return adapter.getTabView(position);
    }
}
