/*
 * Supplies the two pages of an organisation screen, detail and events, for a pager. Both fragments
 * are created once in the constructor and reused. getItem gives each page an ORGANISATION_ID
 * argument, and gives the events page one more value under the Constants.USER_TYPE key. Asking for
 * a page title also sets the info image on Organisation_MainFragment.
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
import brarivan.attendo.View.Fragments.OrganisationDetailFragment;
import brarivan.attendo.View.Fragments.OrganisationEventsFragment;
import brarivan.attendo.View.Fragments.Organisation_MainFragment;

import java.util.ArrayList;

public class OrganisationPagerAdapter extends FragmentStatePagerAdapter {

    String[] tabs ;
    /**
     * mUserType is copied from Constants.USER_TYPE at construction; orgID is passed to both pages.
     */
    String mUserType, orgID;
    int[] tabIcons ;
    Context mContext;
    ArrayList<Fragment> mFragList;

    public OrganisationPagerAdapter(FragmentManager fm, Context mContext, String orgID) {
        super(fm);
        this.mContext = mContext;
        this.mUserType = Constants.USER_TYPE;
        this.orgID = orgID;

        // Order matters: position 0 is detail and 1 is events, matching tabs and tabIcons.
        mFragList = new ArrayList<>();
        mFragList.add(new OrganisationDetailFragment());
        mFragList.add(new OrganisationEventsFragment());

        tabs = new String[]{"Organisation Detail", "Organisation Events"};
        tabIcons = new int[]{R.drawable.info_icon_green, R.drawable.ic_events};
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment =  null;

        // The same instance comes back for a position every time, so its arguments are replaced
        // with a new bundle on each call.
        fragment = mFragList.get(position);
        Bundle args = new Bundle();
        args.putString("ORGANISATION_ID", orgID);
        if (position==1){
            // For the events page, the value under the Constants.USER_TYPE key is the tab label
            // Organisation Events.
            args.putString(Constants.USER_TYPE, tabs[1]);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Besides returning the label, this sets the info tag for that position, so the title
        // requested last decides the info image.
        switch (position){
            case 0:
                ActivityMain.SetImageInfo(Organisation_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_ORGANISATION_DETAIL));
                break;
            case 1:
                ActivityMain.SetImageInfo(Organisation_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_ORGANISATION_EVENTS));
                break;
        }
        return tabs[position];
    }

    public View getTabView(int position) {
        // Only the icon is set on the inflated custom tab; the label is not put into this view.
        View tab = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);
        ImageView icon = tab.findViewById(R.id.img_tab);
        icon.setImageResource(tabIcons[position]);
        return tab;
    }


}
