/*
 * Supplies two pages for a logbook tab pager, pending and filled, each a new LogbookEventsFragment
 * told which tab it serves. Titles, normal icons and active icons are parallel arrays indexed by
 * position, so all three must keep the same length and order. getPageTitle also updates
 * LogBookMainFragment's info image through ActivityMain each time a title is asked for.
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

import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Fragments.LogBookMainFragment;
import brarivan.attendo.View.Fragments.LogbookEventsFragment;

public class LogbookPagerAdapter extends FragmentStatePagerAdapter {
    String[] tabs;
    int[] tabIcons, tabIconsAct;
    Context mContext;

    public LogbookPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        tabs = new String[]{"Pending Logbook Events", "Filled Logbook Events"};
        tabIcons = new int[]{R.drawable.ic_logbook_pending, R.drawable.ic_logbook_filled};
        tabIconsAct = new int[]{R.drawable.ic_logbook_pending_active, R.drawable.ic_logbook_filled_activie};
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = new LogbookEventsFragment();
        Bundle bundle = new Bundle();
        // The tab title itself is passed as "event_type", so renaming a tab changes the value the
        // fragment receives.
        bundle.putString("event_type", tabs[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                // Uses the static LogBookMainFragment.imgInfo. Only positions 0 and 1 set the info
                // tag; any other position goes straight to the array lookup.
                ActivityMain.SetImageInfo(LogBookMainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_LOGBOOK_PENDING));
                break;
            case 1:
                ActivityMain.SetImageInfo(LogBookMainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_LOGBOOK_FILLED));
                break;
            default:
                return tabs[position];
        }
        return tabs[position];
    }

    public View getTabView(int position) {
        // Shows the normal icon; GetActIcon and GetNormIcon give the selected and normal icons for
        // the same position.
        View tab = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);
        ((ImageView) tab.findViewById(R.id.img_tab)).setImageResource(tabIcons[position]);

        return tab;
    }

    public int GetActIcon(int position){
        return tabIconsAct[position];
    }

    public int GetNormIcon(int position){
        return tabIcons[position];
    }
}
