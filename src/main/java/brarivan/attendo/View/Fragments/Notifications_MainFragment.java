/*
 * Puts the organiser's notifications in a tabbed pager. It gives PagerHostFragment its layout and
 * pager id, builds NotificationsPagerAdapter on the child fragment manager, and picks each tab's
 * active or normal icon from the adapter as selection changes.
 */
package brarivan.attendo.View.Fragments;

import android.view.View;
import android.widget.ImageView;

import brarivan.attendo.Controller.Adapters.NotificationsPagerAdapter;
import brarivan.attendo.R;

/**
 * The organiser's notifications as tabs (NotificationsPagerAdapter: Received and Sent).
 * Argument "POSITION" (int) selects the tab (PagerHostFragment); the selected tab shows the
 * adapter's active icon, the others its normal icon.
 */
public class Notifications_MainFragment extends PagerHostFragment<NotificationsPagerAdapter> {
    /**
     * Static, so that NotificationsPagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for.
     */
    public static ImageView imgInfo;

    public Notifications_MainFragment() {
        // The layout and the pager id inside it that the base class fills.
        super(R.layout.notifications_main_fragment, R.id.notifications_view_pager);
    }

    @Override
    void SetImgInfo(ImageView img) {
        // The static field keeps only the most recently created instance's icon.
        imgInfo = img;
    }

    @Override
    NotificationsPagerAdapter CreateAdapter() {
        return new NotificationsPagerAdapter(getChildFragmentManager(), mContext);
    }

    @Override
    View GetTabView(int position) {
        return adapter.getTabView(position);
    }

    @Override
    void SetTabIcon(ImageView imgTab, int position, boolean selected) {
        // Both icon sets come from the adapter by tab position.
        imgTab.setImageResource(selected ? adapter.GetActIcon(position) : adapter.GetNormalIcon(position));
    }
}
