/*
 * Supplies the two analytics tabs, a statistics page and a graphs page, to a view pager from a
 * fixed list of fragments built once in the constructor. The tabs, TabNormIcons and mFragList
 * arrays are parallel, so index 0 means the statistics page and index 1 the graphs page in all
 * three. Asking for a page title also points the shared info image of the analytics main screen at
 * the help text for that tab.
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
import brarivan.attendo.Utilities.Constants;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Fragments.Analytic_MainFragment;
import brarivan.attendo.View.Fragments.AnalyticsEventsFragment;
import brarivan.attendo.View.Fragments.Graphs_Fragment;

import java.util.ArrayList;

public class AnalyticsMainPagerAdapter extends FragmentStatePagerAdapter {

    // tab titles
    String[] tabs;

    // tab icons
    int[] TabNormIcons;

    /**
     * Used to inflate tab views and to read the info strings for each tab.
     */
    Context mContext;

    String mUserType;

    ArrayList<Fragment> mFragList;

    //Constructor to the class
    public AnalyticsMainPagerAdapter(FragmentManager sfm, Context context) {
        super(sfm);

        mContext = context;
        mUserType = Constants.USER_TYPE;

        // fragments

        mFragList = new ArrayList<Fragment>();

            // The fragments are created once here and getItem hands back these same instances, so
            // the order of adds fixes the page order.
            mFragList.add(new AnalyticsEventsFragment());
            mFragList.add(new Graphs_Fragment());
            tabs = new String[]{"Statistics", "Graphs"};
            TabNormIcons = new int[]{R.drawable.stats_ic, R.drawable.graph_ic};
    }

    //Overriding method getItem

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragList.get(position);

        Bundle args = new Bundle();
        args.putString("event_type", tabs[0]);
        fragment.setArguments(args);

        return fragment;
    }

    //Overriden method getCount to get the number of tabs
    @Override
    public int getCount() {
        // The page count follows the title array, so the fragment list and the icon array must
        // keep the same length.
        return tabs.length;
    }

    //Overriden method getPageTitle to get the title of the tab at specified position
    @Override
    public CharSequence getPageTitle(int position) {

        // Besides returning the title, each call updates the info image; a position outside 0 and
        // 1 skips the update and then fails on the array lookup below.
        switch (position) {
            case 0:
                ActivityMain.SetImageInfo(Analytic_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_ANALYTIC_STATISTICS));

                break;
            case 1:
                ActivityMain.SetImageInfo(Analytic_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_ANALYTIC_GRAPHS));
                break;
        }

        return tabs[position];
    }


    public View getTabView(int position) {
        // Inflated with no parent, so the caller attaches the view itself, for example as a custom
        // tab view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);
        ImageView img = (ImageView) v.findViewById(R.id.img_tab);
        img.setImageResource(TabNormIcons[position]);

        return v;
    }
}
