/*
 * Puts manual attendance for one event in a tabbed pager. It gives PagerHostFragment its layout
 * and pager id, and builds ManualAttendancePagerAdapter with the event from the arguments, so both
 * pages work on the same event. It picks each tab's active or normal icon from the adapter as
 * selection changes.
 */
package brarivan.attendo.View.Fragments;

import android.view.View;
import android.widget.ImageView;

import brarivan.attendo.Controller.Adapters.ManualAttendancePagerAdapter;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;

/**
 * Manual attendance at one event as tabs (ManualAttendancePagerAdapter: Existing Users and New
 * User). Argument "EVENT" (Events) is the event; both pages get it.
 * Argument "POSITION" (int) selects the tab (PagerHostFragment); the selected tab shows the
 * adapter's active icon, the others its normal icon.
 */
public class MarkAttendanceMainFragment extends PagerHostFragment<ManualAttendancePagerAdapter> {
    /**
     * Static, so that ManualAttendancePagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for.
     */
    public static ImageView imgInfo;

    public MarkAttendanceMainFragment() {
        // The layout and the pager id inside it that the base class fills.
        super(R.layout.mark_attendance_main_fragment, R.id.mark_attendance_view_pager);
    }

    @Override
    void SetImgInfo(ImageView img) {
        // The static field keeps only the most recently created instance's icon.
        imgInfo = img;
    }

    @Override
    ManualAttendancePagerAdapter CreateAdapter() {
        // "EVENT" must already be in the arguments when the adapter is built. It is cast to Events
        // here.
        return new ManualAttendancePagerAdapter(getChildFragmentManager(), mContext, (Events) getArguments().getSerializable("EVENT"));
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
