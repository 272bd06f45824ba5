/*
 * Supplies the pages and tab headers of a pager that shows one event's detail screens, and the set
 * of pages depends on the active user's type. The constructor fills three parallel structures
 * indexed by tab position: titles, icons and fragment instances. getCount follows the title array,
 * so all three must stay the same length. getItem hands each fragment a bundle carrying the event
 * type and the serialized event, while instantiateItem and destroyItem keep a position-to-fragment
 * map of live pages. Asking for a page title also switches the help text on the shared info image
 * to match that tab.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Fragments.EventDetailFragment;
import brarivan.attendo.View.Fragments.EventsDetailPagerFragment;
import brarivan.attendo.View.Fragments.ExhibitorsFragment;
import brarivan.attendo.View.Fragments.FeedbackwbvFragment;
import brarivan.attendo.View.Fragments.LogbookwbvFragment;

import java.util.ArrayList;

public class EventsDetailPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds only the fragments currently attached to the pager, keyed by tab position: filled in
     * instantiateItem and cleared in destroyItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    Context mContext;
    String mUserType, mEventType;
    ArrayList<Fragment> mFragList;
    String[] tabs;
    Events mEvent;
    int[] tabIcons;
    /**
     * Overwritten on every instantiateItem call, so it holds the last page created, which need not
     * be the one on screen.
     */
    public int currentPos = 0;

    public EventsDetailPagerAdapter(FragmentManager fm, Context context, String eventType, Events event) {
        super(fm);
        this.mContext = context;
        this.mEventType = eventType;
        // Reads the user type from the application object, so the context's application must be
        // Globals and an active user must already be set.
        mUserType = ((Globals) context.getApplicationContext()).mActiveUser.getUser_type();
        this.mEvent = event;
        mFragList = new ArrayList<>();

        // Only the exact string "guest" gives the two-tab layout; any other user type, including
        // differently cased text, gets all four tabs.
        if (mUserType.equals("guest")) {
            mFragList.add(new EventDetailFragment());
            mFragList.add(new ExhibitorsFragment());

            tabs = new String[]{"Event Detail", "Participating Exhibitors"};
            tabIcons = new int[]{R.drawable.ic_event_details, R.drawable.ic_exhibitor_event_detail};

        } else {
            // Index i of tabs, tabIcons and mFragList describes one page; for example, index 2 is
            // the logbook title, its icon and a LogbookwbvFragment.
            tabs = new String[]{"Event Detail", "Participated Exhibitors", "Event Logbook", "Event Feedback"};
            tabIcons = new int[]{R.drawable.ic_event_details, R.drawable.ic_exhibitor_event_detail, R.drawable.ic_logbook, R.drawable.ic_feedback};


            mFragList.add(new EventDetailFragment());
            mFragList.add(new ExhibitorsFragment());
            mFragList.add(new LogbookwbvFragment());
            mFragList.add(new FeedbackwbvFragment());

        }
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


    @Override
    public Fragment getItem(int position) {

        // Returns the instance built in the constructor rather than a new one, and attaches a
        // bundle holding the event type under "event_type" and the event under "EVENT".
        Fragment fragment = mFragList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("event_type", mEventType);
        bundle.putSerializable("EVENT", mEvent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;

    }

    /**
     * Besides returning the title, this points the shared info image at the help text for the tab.
     * Guest and non-guest layouts share the strings for positions 0 and 1, and positions 2 and 3
     * exist only for non-guests.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        if (mUserType.equals("guest")) {
            switch (position) {
                case 0:
                    ActivityMain.SetImageInfo(EventsDetailPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_EVENT_DETAIL));
                    break;
                case 1:
                    ActivityMain.SetImageInfo(EventsDetailPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_EVENT_PARTICIPATING_EXHIBITORS));
                    break;
                default:

                    break;
            }
        } else {
            switch (position) {
                case 0:
                    ActivityMain.SetImageInfo(EventsDetailPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_EVENT_DETAIL));
                    break;
                case 1:
                    ActivityMain.SetImageInfo(EventsDetailPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_EVENT_PARTICIPATING_EXHIBITORS));
                    break;
                case 2:
                    ActivityMain.SetImageInfo(EventsDetailPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_EVENT_LOGBOOK));
                    break;
                case 3:
                    ActivityMain.SetImageInfo(EventsDetailPagerFragment.imgInfo, mContext.getString(R.string.INFO_TAG_EVENT_FEEDBACK));
                    break;
                default:
                    break;
            }
        }


        return tabs[position];
    }

    /**
     * Builds a parentless custom tab view that shows just the icon for this position; the position
     * must be below tabIcons.length.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);

        ImageView imageView = view.findViewById(R.id.img_tab);
        imageView.setImageResource(tabIcons[position]);
        return view;
    }

}
