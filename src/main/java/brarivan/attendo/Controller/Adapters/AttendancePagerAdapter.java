/*
 * Drives the two guest tabs of an event's attendance screen, interested guests and attended
 * guests. Every page is a fresh GuestsFragment whose arguments carry the tab title, the event and
 * the event type, so that fragment decides what to list from those values. Normal and active icon
 * arrays run parallel to the titles so the caller can swap a tab's icon when it is selected, and
 * asking for a title also updates the attendance screen's info image.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Constants;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Fragments.AttendanceFragment;
import brarivan.attendo.View.Fragments.GuestsFragment;

/**
 * Adapter for Event Attendance list item pager
 */

public class AttendancePagerAdapter extends FragmentStatePagerAdapter {

    // tab titles
    String[] tabs;

    // tab icons
    int[] tabIcons;
    /**
     * Highlighted icons, indexed the same way as tabIcons and tabs.
     */
    int[] tabActIcons;

    Context mContext;

    Events event;
    String mEventType;

    //Constructor to the class
    public AttendancePagerAdapter(FragmentManager sfm, Context context, Events evnt, String eventType) {
        super(sfm);

        mContext = context;

        event = evnt;

        mEventType = eventType;

        tabs = new String[]{"Interested Guests", "Attended Guests"};
        tabIcons = new int[]{R.drawable.ic_upcoming, R.drawable.ic_past};
        tabActIcons = new int[] {R.drawable.ic_upcoming_active,R.drawable.ic_past_active3x};
    }

    //Overriding method getItem

    @Override
    public Fragment getItem(int position) {
        //Returning the current tabs

        Fragment fragment = new GuestsFragment();
        // A new fragment is built on every call, which suits a state pager adapter that may drop
        // off-screen pages and ask for them again.
        Bundle args = new Bundle();
        // The key is whatever Constants.USER_TYPE holds when this runs, so the reading fragment
        // must use the same value; e.g. position 1 stores "Attended Guests".
        args.putString(Constants.USER_TYPE, tabs[position]);
        args.putSerializable("EVENT", event);
        args.putSerializable("event_type", mEventType);

        fragment.setArguments(args);

        return fragment;
    }

    //Overriden method getCount to get the number of tabs
    @Override
    public int getCount() {
        return tabs.length;
    }

    //Overriden method getPageTitle to get the title of the tab at specified position
    @Override
    public CharSequence getPageTitle(int position) {

        // Each title request also repoints the attendance screen's info image; a position other
        // than 0 or 1 fails on the array lookup.
        switch (position) {
            case 0:
                ActivityMain.SetImageInfo(AttendanceFragment.imgInfo, mContext.getString(R.string.INFO_TAG_MARK_ATTENDANCE_INETERESTED));
                break;
            case 1:
                ActivityMain.SetImageInfo(AttendanceFragment.imgInfo, mContext.getString(R.string.INFO_TAG_MARK_ATTENDANCE_ATTENDED));
                break;
        }
        return tabs[position];
    }


    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);
        ImageView img = (ImageView) v.findViewById(R.id.img_tab);
        img.setImageResource(tabIcons[position]);

        return v;
    }

    /**
     * Returns the highlighted icon for a tab; pos must be 0 or 1, as with GetNormalIcon.
     */
    public int GetActIcon(int pos) {
        return tabActIcons[pos];
    }
    public int GetNormalIcon(int pos) {
        return tabIcons[pos];
    }

}
