/*
 * Gives PagerHostFragment the CPD layout, pager and adapter, and replaces the tab icons with the
 * adapter's active and normal images.
 */
package brarivan.attendo.View.Fragments;

import android.view.View;
import android.widget.ImageView;

import brarivan.attendo.Controller.Adapters.CPDPagerAdapter;
import brarivan.attendo.R;

/**
 * The guest's CPD record as tabs (CPDPagerAdapter: All, AttendO and Personal Events).
 * Argument "POSITION" (int) selects the tab (PagerHostFragment); the selected tab shows the
 * adapter's active icon, the others its normal icon.
 */
public class Cpd_MainFragment extends PagerHostFragment<CPDPagerAdapter> {
    /**
     * Static, so that CPDPagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for. MailPagerAdapter.getPageTitle also tags it (a slip: it
     * means the mail screen's icon); the mail screen does not show this view.
     */
    public static ImageView imgInfo;

    public Cpd_MainFragment() {
        super(R.layout.cpd_main_fragment, R.id.cpd_view_pager);
    }

    @Override
    void SetImgInfo(ImageView img) {
        // Each new instance overwrites the static field, so it refers to the icon of the newest
        // CPD screen.
        imgInfo = img;
    }

    @Override
    CPDPagerAdapter CreateAdapter() {
        // No arguments are needed, because the adapter takes only the child fragment manager and
        // the context.
        return new CPDPagerAdapter(getChildFragmentManager(), mContext);
    }

    @Override
    View GetTabView(int position) {
        return adapter.getTabView(position);
    }

    @Override
    void SetTabIcon(ImageView imgTab, int position, boolean selected) {
        // Set per position. For example, with tab 2 selected, tab 2 gets GetActIcon(2) and tabs 0
        // and 1 get their normal icons.
        imgTab.setImageResource(selected ? adapter.GetActIcon(position) : adapter.GetNormalIcon(position));
    }
}
