/*
 * Gives PagerHostFragment the analytics layout, pager id and adapter, and publishes the host's
 * info icon through a static field.
 */
package brarivan.attendo.View.Fragments;

import android.view.View;
import android.widget.ImageView;

import brarivan.attendo.Controller.Adapters.AnalyticsMainPagerAdapter;
import brarivan.attendo.R;

/**
 * The organiser's analytics as tabs (AnalyticsMainPagerAdapter: Statistics and Graphs).
 * Argument "POSITION" (int) selects the tab (PagerHostFragment). The adapter has one icon per
 * tab: the selected tab's is tinted green, the others' black.
 */
public class Analytic_MainFragment extends PagerHostFragment<AnalyticsMainPagerAdapter> {
    /**
     * Static, so that AnalyticsMainPagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for.
     */
    public static ImageView imgInfo;

    public Analytic_MainFragment() {
        // The host class receives the layout to inflate and the view id of its pager.
        super(R.layout.analytic_main_fragment, R.id.analytic_view_pager);
    }

    @Override
    void SetImgInfo(ImageView img) {
        // Each new instance overwrites the static field, so it refers to the icon of the most
        // recent analytics screen.
        imgInfo = img;
    }

    @Override
    AnalyticsMainPagerAdapter CreateAdapter() {
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        return new AnalyticsMainPagerAdapter(getChildFragmentManager(), mContext);
    }

    @Override
    View GetTabView(int position) {
        return adapter.getTabView(position);
    }
}
