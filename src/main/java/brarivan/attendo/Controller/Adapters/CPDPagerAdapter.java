/*
 * Supplies three CPD tabs, all events, the app's own events and personal events, to a view pager
 * from fragments built once in the constructor. tabs, tabIcons, tabActIcons and mFragList are
 * parallel and indexed by tab position. Each page's arguments carry its own tab title under
 * "event_type", and asking for a title points the CPD main screen's shared info image at that
 * tab's help text.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Fragments.CPDAttendoFragment;
import brarivan.attendo.View.Fragments.CpdAllEventsFragment;
import brarivan.attendo.View.Fragments.CpdNonAttEventsFragment;
import brarivan.attendo.View.Fragments.Cpd_MainFragment;

import java.util.ArrayList;

/**
 * FragmentPagerAdapter keeps fragment instances once created, which fits handing back the same
 * instances held in mFragList.
 */
public class CPDPagerAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> mFragList;

    // tab titles
    String[] tabs;

    // tab icons
    int[] tabIcons;
    int[] tabActIcons;

    Context mContext;

    //Constructor to the class
    public CPDPagerAdapter(FragmentManager sfm, Context context) {
        super(sfm);

        mContext = context;

        // fragments


        mFragList = new ArrayList<Fragment>();

        // The order of adds must match the titles and both icon arrays below.
        mFragList.add(new CpdAllEventsFragment());
        mFragList.add(new CPDAttendoFragment());
        mFragList.add(new CpdNonAttEventsFragment());


        tabs = new String[]{"All Events", "AttendO Events", "Personal Events"};

        tabIcons = new int[]{R.drawable.ic_past, R.drawable.ic_upcoming, R.drawable.ic_awaiting};
        tabActIcons = new int[] {R.drawable.ic_past_active3x, R.drawable.ic_upcoming_active, R.drawable.ic_awaiting_active};
    }

    //Overriding method getItem

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = mFragList.get(position);

        Bundle args = new Bundle();
        // The title doubles as the page's event type; e.g. position 2 gives event_type "Personal
        // Events".
        args.putString("event_type", tabs[position]);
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
        // Positions 0 to 2 each repoint the info image to their help text; any other position
        // fails on the array lookup.
        switch (position) {
            case 0:
                ActivityMain.SetImageInfo(Cpd_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_CPD_ALL));
                break;
            case 1:
                ActivityMain.SetImageInfo(Cpd_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_CPD_ATTENDO));
                break;
            case 2:
                ActivityMain.SetImageInfo(Cpd_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_CPD_PERSONAL));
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
     * Example: GetActIcon(1) returns the active upcoming icon, while GetNormalIcon(1) returns the
     * plain one.
     */
    public int GetActIcon(int pos) {
        return tabActIcons[pos];
    }
    public int GetNormalIcon(int pos) {
        return tabIcons[pos];
    }

}
