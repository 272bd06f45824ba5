/*
 * Supplies the two pages of a mail screen, received and sent. Both pages are MailUnReadFragment
 * instances made once in the constructor. Each time a page is requested it gets a bundle whose
 * "email type" value is that tab's title. The title, icon, active-icon and fragment lists are all
 * indexed by the same tab position. getPageTitle also updates the info image on Cpd_MainFragment
 * whenever it is called.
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
import brarivan.attendo.View.Fragments.Cpd_MainFragment;
import brarivan.attendo.View.Fragments.MailUnReadFragment;

import java.util.ArrayList;

public class MailPagerAdapter extends FragmentPagerAdapter {
    Context mContext;

    public MailPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        // Field initializers run before this constructor body, and mFragList has no initializer,
        // so this list is not overwritten.
        mFragList = new ArrayList<>();
        mFragList.add(new MailUnReadFragment());
        mFragList.add(new MailUnReadFragment());
    }

    /**
     * tabs sets the page count, so tabIcons, tabActIcons and mFragList must have at least as many
     * entries.
     */
    String[] tabs = {"Received Mail", "Mails Sent"};
    int[] tabIcons = {R.drawable.ic_inbox_normal, R.drawable.ic_send_nomral};
    int[] tabActIcons = {R.drawable.ic_inbox_active, R.drawable.ic_send_active};
    ArrayList<Fragment> mFragList;

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragList.get(position);
        Bundle arg = new Bundle();
        arg.putString("email type", tabs[position]);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Besides returning the title, this sets the CPD info image for the requested tab.
        switch (position) {
            case 0:
                ActivityMain.SetImageInfo(Cpd_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_CPD_ALL));
                break;
            case 1:
                ActivityMain.SetImageInfo(Cpd_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_CPD_ATTENDO));
                break;
        }
        return tabs[position];
    }

    /**
     * Builds a custom tab view showing the normal icon; GetActIcon and GetNormalIcon let the
     * caller swap icons when selection changes.
     */
    public View getTabView(int position) {
        View tab = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);
        ImageView imgTab = (ImageView) tab.findViewById(R.id.img_tab);
        imgTab.setImageResource(tabIcons[position]);
        return tab;
    }

    public int GetActIcon(int position) {
        return tabActIcons[position];
    }

    public int GetNormalIcon(int position) {
        return tabIcons[position];
    }

}
