/*
 * Gives PagerHostFragment the attendance layout, pager and an adapter built from this fragment's
 * arguments, and switches each tab between the adapter's two icon sets.
 */
package brarivan.attendo.View.Fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import brarivan.attendo.Controller.Adapters.AttendancePagerAdapter;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;

/**
 * The guests of one event as tabs (AttendancePagerAdapter: Interested and Attended Guests).
 * Arguments "EVENT" (Events) and "event_type" (String, the list it was opened from) go to
 * both pages.
 * Argument "POSITION" (int) selects the tab (PagerHostFragment); the selected tab shows the
 * adapter's active icon, the others its normal icon.
 */
public class AttendanceFragment extends PagerHostFragment<AttendancePagerAdapter> {
    /**
     * Static, so that AttendancePagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for.
     */
    public static ImageView imgInfo;

    public AttendanceFragment() {
        super(R.layout.attendance_fragment, R.id.attendance_view_pager);
    }

    @Override
    void SetImgInfo(ImageView img) {
        // Each new instance overwrites the static field.
        imgInfo = img;
    }

    @Override
    AttendancePagerAdapter CreateAdapter() {
        // The arguments must be set and must hold "EVENT". Without arguments getArguments returns
        // null and this method throws.
        Bundle args = getArguments();
        return new AttendancePagerAdapter(getChildFragmentManager(), mContext, (Events) args.getSerializable("EVENT"), args.getString("event_type"));
    }

    @Override
    View GetTabView(int position) {
        return adapter.getTabView(position);
    }

    @Override
    void SetTabIcon(ImageView imgTab, int position, boolean selected) {
        // The icon is chosen per position. For example, with tab 1 selected, tab 1 shows
        // GetActIcon(1) and tab 0 shows GetNormalIcon(0).
        imgTab.setImageResource(selected ? adapter.GetActIcon(position) : adapter.GetNormalIcon(position));
    }
}
