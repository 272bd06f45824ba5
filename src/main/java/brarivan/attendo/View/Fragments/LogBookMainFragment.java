/*
 * Puts the guest's logbook lists in a tabbed pager. It gives PagerHostFragment its layout and
 * pager id, builds LogbookPagerAdapter on the child fragment manager, and picks each tab's active
 * or normal icon from the adapter as selection changes.
 */
package brarivan.attendo.View.Fragments;

import android.view.View;
import android.widget.ImageView;

import brarivan.attendo.Controller.Adapters.LogbookPagerAdapter;
import brarivan.attendo.R;

/**
 * The guest's logbooks as tabs (LogbookPagerAdapter: Pending and Filled Logbook Events).
 * Argument "POSITION" (int) selects the tab (PagerHostFragment); the selected tab shows the
 * adapter's active icon, the others its normal icon.
 */
public class LogBookMainFragment extends PagerHostFragment<LogbookPagerAdapter> {
    /**
     * Static, so that LogbookPagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for.
     */
    public static ImageView imgInfo;

    public LogBookMainFragment() {
        // The layout and the pager id inside it that the base class fills.
        super(R.layout.logbook_main_fragment, R.id.logbook_view_pager);
    }

    @Override
    void SetImgInfo(ImageView img) {
        // The static field keeps only the most recently created instance's icon.
        imgInfo = img;
    }

    @Override
    LogbookPagerAdapter CreateAdapter() {
        return new LogbookPagerAdapter(getChildFragmentManager(), mContext);
    }

    @Override
    View GetTabView(int position) {
        return adapter.getTabView(position);
    }

    @Override
    void SetTabIcon(ImageView imgTab, int position, boolean selected) {
        // This adapter names the normal-icon lookup GetNormIcon.
        imgTab.setImageResource(selected ? adapter.GetActIcon(position) : adapter.GetNormIcon(position));
    }
}
