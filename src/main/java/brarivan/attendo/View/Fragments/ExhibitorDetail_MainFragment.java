/*
 * Shows one exhibitor as tabs in a pager. It gives PagerHostFragment its layout and pager id, and
 * builds ExhibitorPagerAdapter with the exhibitor id from the arguments, so both pages load the
 * same exhibitor.
 */
package brarivan.attendo.View.Fragments;

import android.view.View;
import android.widget.ImageView;

import brarivan.attendo.Controller.Adapters.ExhibitorPagerAdapter;
import brarivan.attendo.R;

/**
 * One exhibitor as tabs (ExhibitorPagerAdapter: its details and the events it took part in).
 * Argument "EXHIBITOR_ID" (String) names the exhibitor; both pages get it.
 * Argument "POSITION" (int) selects the tab (PagerHostFragment). The adapter has one icon per
 * tab: the selected tab's is tinted green, the others' black.
 */
public class ExhibitorDetail_MainFragment extends PagerHostFragment<ExhibitorPagerAdapter> {
    /**
     * Static, so that ExhibitorPagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for.
     */
    public static ImageView imgInfo;

    public ExhibitorDetail_MainFragment() {
        // The layout and the pager id inside it that the base class fills.
        super(R.layout.exhibitor_detail_main_fragment, R.id.exhibitor_view_pager);
    }

    @Override
    void SetImgInfo(ImageView img) {
        // The static field points at the most recently created instance's info icon.
        imgInfo = img;
    }

    @Override
    ExhibitorPagerAdapter CreateAdapter() {
        // The id is read at adapter creation, so "EXHIBITOR_ID" must already be set in the
        // arguments.
        return new ExhibitorPagerAdapter(getChildFragmentManager(), mContext, getArguments().getString("EXHIBITOR_ID"));
    }

    @Override
    View GetTabView(int position) {
        return adapter.getTabView(position);
    }
}
