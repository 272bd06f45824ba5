/*
 * Puts the event lists in a tabbed pager. It hands PagerHostFragment its layout and pager id,
 * builds EventsPagerAdapter on the child fragment manager, gives the base class a view for each
 * tab, and chooses each tab's icon as selection changes.
 */
package brarivan.attendo.View.Fragments;

import android.view.View;
import android.widget.ImageView;

import brarivan.attendo.Controller.Adapters.EventsPagerAdapter;
import brarivan.attendo.R;

/**
 * The event lists as tabs (EventsPagerAdapter: Awaiting, Upcoming and Past Events for an
 * organiser; Upcoming and Attended Events for a guest). Argument "POSITION" (int) selects the
 * tab (PagerHostFragment); the selected tab shows the adapter's active icon, the others its
 * normal icon.
 */
public class EventsPagerFragment extends PagerHostFragment<EventsPagerAdapter> {
    /**
     * Static, so that EventsPagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for.
     */
    public static ImageView imgInfo;

    public EventsPagerFragment() {
        // The layout to inflate and the id of the pager inside it, which PagerHostFragment uses to
        // build the tabs.
        super(R.layout.events_pager_fragment, R.id.events_view_pager);
    }

    @Override
    void SetImgInfo(ImageView img) {
        // The static field keeps only the most recently created instance's icon.
        imgInfo = img;
    }

    @Override
    EventsPagerAdapter CreateAdapter() {
        return new EventsPagerAdapter(getChildFragmentManager(), mContext);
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
