/*
 * Provides a fixed two-tab pager for one exhibitor: its details and the events it took part in.
 * Each tab's fragment receives the exhibitor ID in its arguments. Asking for a tab title also
 * switches the help text on the exhibitor screen's shared info image. Titles, icons and fragments
 * are parallel arrays indexed by tab position.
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
import brarivan.attendo.View.Fragments.ExhibitorDetailFragment;
import brarivan.attendo.View.Fragments.ExhibitorDetail_MainFragment;
import brarivan.attendo.View.Fragments.ExhibitorParticipatedEventsFragment;

import java.util.ArrayList;

public class ExhibitorPagerAdapter extends FragmentStatePagerAdapter {
    String mUserType;
    Context mContext;
    ArrayList<Fragment> mFragList;
    String[] tabs;
    String ExhibitorID;
    int[] tabIcons;


    /**
     * The two fragments are created once here, and getItem reuses them for as long as the adapter
     * lives.
     */
    public ExhibitorPagerAdapter(FragmentManager fm, Context context, String ExhibitorID) {
        super(fm);
        this.mContext = context;

        mUserType = Constants.USER_TYPE;
        mFragList = new ArrayList<>();

        mFragList.add(new ExhibitorDetailFragment());
        mFragList.add(new ExhibitorParticipatedEventsFragment());

        tabs = new String[]{"Exhibitor Detail", "Participated Events"};
        tabIcons = new int[]{R.drawable.ic_event_details, R.drawable.ic_events};
        this.ExhibitorID = ExhibitorID;

    }


    @Override
    public Fragment getItem(int position) {

        // Both tabs get the same bundle contents, the exhibitor ID under "EXHIBITOR_ID", so the
        // two pages receive identical arguments.
        Fragment fragment = mFragList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("EXHIBITOR_ID", ExhibitorID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;

    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Only positions 0 and 1 exist, and the default branch leaves the help text unchanged.
        switch (position) {
            case 0:
                ActivityMain.SetImageInfo(ExhibitorDetail_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_EXHIBITOR_DETAIL));
                break;
            case 1:
                ActivityMain.SetImageInfo(ExhibitorDetail_MainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_EXHIBITOR_EVENTS));
                break;
            default:

                break;
        }


        return tabs[position];
    }


    /**
     * Inflates a parentless tab view and sets only its icon; the tab's title text is not set here.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);

        ImageView imageView = view.findViewById(R.id.img_tab);
        imageView.setImageResource(tabIcons[position]);
        return view;
    }


}
