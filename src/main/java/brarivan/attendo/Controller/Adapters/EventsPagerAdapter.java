/*
 * Drives the events list pager, whose tabs depend on whether the active user is a guest or an
 * organiser. The constructor fills matching arrays of titles, normal icons, active icons and
 * fragments. getCount follows the title array, and getItem passes each fragment its own tab title
 * as the event type. Requesting a page title hides the keyboard and updates the help text on the
 * pager fragment's info image. instantiateItem and destroyItem maintain a map of live fragments
 * that getRegisteredFragment reads, and the icon getters let callers swap a tab between its normal
 * and active drawables.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Fragments.AwaitingEventsFragment;
import brarivan.attendo.View.Fragments.EventsPagerFragment;
import brarivan.attendo.View.Fragments.PastEventsFragment;
import brarivan.attendo.View.Fragments.UpcomingEventsFragment;

import java.util.ArrayList;

public class EventsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Live pages by position. An entry exists only between instantiateItem and destroyItem, so
     * looking up a page that was never created or was already destroyed gives null.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    Context mContext;
    String mUserType;
    String[] tabs;
    ArrayList<Fragment> mFragList = new ArrayList<>();
    int[] tabIcons, tabActIcons;
    /**
     * Overwritten with each instantiated position, so after the pager creates neighbouring pages
     * it holds the last one created.
     */
    public int currentPos = 0;


    public EventsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;

        // Requires Globals as the application class with an active user already set.
        mUserType = ((Globals) context.getApplicationContext()).mActiveUser.getUser_type();

        // Only "guest" and "organiser" fill the arrays. For any other user type, tabs, tabIcons
        // and tabActIcons stay null and mFragList stays empty, so the pager needs one of these two
        // types.
        if (mUserType.equals("guest")) {
            tabs = new String[]{"Upcoming Events", "Attended Events"};
            tabIcons = new int[]{R.drawable.ic_upcoming, R.drawable.ic_past};
            tabActIcons = new int[]{R.drawable.ic_upcoming_active, R.drawable.ic_past_active3x};
            mFragList.add(new UpcomingEventsFragment());
            mFragList.add(new PastEventsFragment());
        } else if (mUserType.equals("organiser")) {

            // Organisers get an extra leading Awaiting tab, which moves Upcoming and Past to
            // positions 1 and 2 compared with the guest layout.
            tabs = new String[]{"Awaiting Events", "Upcoming Events", "Past Events"};
            tabIcons = new int[]{R.drawable.ic_awaiting, R.drawable.ic_upcoming, R.drawable.ic_past};
            tabActIcons = new int[]{R.drawable.ic_awaiting_active, R.drawable.ic_upcoming_active, R.drawable.ic_past_active3x};
            mFragList.add(new AwaitingEventsFragment());
            mFragList.add(new UpcomingEventsFragment());
            mFragList.add(new PastEventsFragment());
        }


    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragList.get(position);
        Bundle bundle = new Bundle();
        // The event type is the visible tab title itself; for example, an organiser's position 1
        // yields "Upcoming Events" and a guest's position 1 yields "Attended Events".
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
        // Hides the keyboard every time the pager asks for a title, before the help text is
        // switched.
        ActivityMain.hideKeyBoard();
        if (mUserType.equals("guest")) {

            switch (position) {
                case 0:
                    Log.d("Tab", "guest 0");
                    ActivityMain.SetImageInfo(EventsPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_UPCOMING));
                    break;
                case 1:
                    Log.d("Tab", "guest 1");
                    ActivityMain.SetImageInfo(EventsPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_ATTENDED));
                    break;
                default:

                    break;
            }
        } else if (mUserType.equals("organiser")) {
            switch (position) {
                case 0:
                    Log.d("Tab", "org 0");
                    ActivityMain.SetImageInfo(EventsPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_AWAITING));
                    break;
                case 1:
                    Log.d("Tab", "org 1");

                    ActivityMain.SetImageInfo(EventsPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_UPCOMING));
                    break;
                case 2:
                    Log.d("Tab", "org 2");

                    // The organiser's Past Events tab reuses the attended-events help string that
                    // guests see on their second tab.
                    ActivityMain.SetImageInfo(EventsPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_ATTENDED));
                    break;
                default:
                    break;
            }


        }

        return tabs[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        currentPos = position;
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for any position that is not currently instantiated.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);

        ImageView imageView = view.findViewById(R.id.img_tab);
        imageView.setImageResource(tabIcons[position]);
        return view;
    }

    /**
     * Both icon getters index parallel arrays, so pos must be below getCount; the same position
     * selects the highlighted and plain versions of one tab's icon.
     */
    public int GetActIcon(int pos) {

        return tabActIcons[pos];
    }

    public int GetNormalIcon(int pos) {

        return tabIcons[pos];
    }


}
