/*
 * Supplies the two tabs of the notifications pager, Received and Sent. Each page is a new
 * NotificationsFragment whose NOTIFICATION_TYPE argument is that tab's label. Separate calls give
 * the normal icon inside a custom tab view and the active icon for the same index. Asking for a
 * page title also updates the info image on Notifications_MainFragment.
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
import brarivan.attendo.View.Fragments.NotificationsFragment;
import brarivan.attendo.View.Fragments.Notifications_MainFragment;

/***
 * Purpose: adds the received/sent tabs for the notifications screen and
 * supplies the fragment for each tab
 ***/
public class NotificationsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * tabs, tabIcons and tabActIcons are parallel arrays indexed by page position. Each holds two
     * entries, so any position other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    String[] tabs ;
    int[] tabIcons, tabActIcons;
    Context mContext;

    public NotificationsPagerAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        this.mContext = mContext;
        tabs = new String[]{"Received", "Sent"};
        tabIcons = new int[]{R.drawable.ic_notification_recieved, R.drawable.ic_notification_sent};
        tabActIcons = new int[]{R.drawable.ic_notification_recieved_active, R.drawable.ic_notification_sent_active};
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        // The value is the label itself, Received or Sent, so renaming a tab changes what the
        // fragment receives.
        args.putString("NOTIFICATION_TYPE", tabs[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    /**
     * Besides returning the label, this sets the info tag for the same position, so the title
     * requested last decides the info image.
     */
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                ActivityMain.SetImageInfo(Notifications_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_NOTIFICATION_RECEIVED));
                break;
            case 1:
                ActivityMain.SetImageInfo(Notifications_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_NOTIFICATION_SENT));
                break;
        }
        return tabs[position];
    }

    public View getTabView(int position) {
        // Only the normal icon is set here; GetActIcon gives the active one for the caller to swap
        // in.
        View tab = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);
        ImageView icon = tab.findViewById(R.id.img_tab);
        icon.setImageResource(tabIcons[position]);
        return tab;
    }

    public int GetActIcon(int position){
        return tabActIcons[position];
    }

    public int GetNormalIcon(int position){
        return tabIcons[position];
    }

}
