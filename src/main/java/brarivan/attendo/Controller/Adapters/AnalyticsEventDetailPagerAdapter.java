/*
 * Builds the five tabs of one event's analytics screen from a FragmentManager, a Context and the
 * event: the pager asks getItem for each page, getPageTitle for each title, and the host asks
 * getTabView for each tab's icon view. The three arrays set in the constructor are read by the
 * same position, so tab 0 pairs "Interested Guests" with ic_upcoming and the interested-attendance
 * info tag. getItem maps positions to fragment classes and gives every page an argument bundle
 * built from the one stored event.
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
import brarivan.attendo.View.Fragments.AnalyticEventDetailFragment;
import brarivan.attendo.View.Fragments.Analytics_FeedbackFragment;
import brarivan.attendo.View.Fragments.Analytics_LogbookFragment;
import brarivan.attendo.View.Fragments.ExhibitorsFragment;
import brarivan.attendo.View.Fragments.GuestsFragment;

/**
 * Tab pager of one event's analytics. AnalyticEventDetailFragment picks the emailed report from
 * the page titles, so they must stay as written. Every page gets the event ("EVENT"), its id
 * ("EVENT_ID"), the event type "Analytic Events" (ExhibitorsFragment then opens the analytics
 * exhibitor detail) and, for the guest pages, its title under Constants.USER_TYPE.
 */
public class AnalyticsEventDetailPagerAdapter extends FragmentStatePagerAdapter {

    // tab titles, icons and info tags, parallel by position
    String[] tabs;
    int[] tabIcons;
    int[] tabInfoTags;

    Context mContext;
    Events event;

    /**
     * The three arrays must keep the same length and order; getCount uses only tabs, so a shorter
     * tabIcons or tabInfoTags array would throw for the last positions.
     */
    public AnalyticsEventDetailPagerAdapter(FragmentManager fm, Context context, Events evnt) {
        super(fm);
        mContext = context;
        event = evnt;

        tabs = new String[]{"Interested Guests", "Attended Guests", "Exhibitor visits", "Event Logbook", "Event Feedback"};
        tabIcons = new int[]{R.drawable.ic_upcoming, R.drawable.ic_past, R.drawable.ic_exhibitor_event_detail, R.drawable.ic_logbook, R.drawable.ic_feedback};
        tabInfoTags = new int[]{R.string.INFO_TAG_MARK_ATTENDANCE_INETERESTED, R.string.INFO_TAG_MARK_ATTENDANCE_ATTENDED,
                R.string.INFO_TAG_EVENT_PARTICIPATING_EXHIBITORS, R.string.INFO_TAG_EVENT_LOGBOOK, R.string.INFO_TAG_EVENT_FEEDBACK};
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Positions 0 and 1 share GuestsFragment and differ only by the USER_TYPE value,
        // "Interested Guests" or "Attended Guests".
        switch (position) {
            case 0:
            case 1:
                fragment = new GuestsFragment();
                break;
            case 2:
                fragment = new ExhibitorsFragment();
                break;
            case 3:
                fragment = new Analytics_LogbookFragment();
                break;
            // Position 4, and any position past 3, gets the feedback page; getCount keeps
            // positions within 0 to 4.
            default:
                fragment = new Analytics_FeedbackFragment();
                break;
        }
        Bundle args = new Bundle();
        args.putString(Constants.USER_TYPE, tabs[position]);
        args.putSerializable("EVENT", event);
        // event must not be null, since its id is read for every page built.
        args.putString("EVENT_ID", event.getEvent_id());
        args.putString("event_type", "Analytic Events");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    /**
     * Also points the host's info icon at that tab's help text; the host asks for the selected
     * tab's title last.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Runs on every title request, and imgInfo is read from AnalyticEventDetailFragment's
        // static field at each call.
        ActivityMain.SetImageInfo(AnalyticEventDetailFragment.imgInfo, mContext.getString(tabInfoTags[position]));
        return tabs[position];
    }

    public View getTabView(int position) {
        // Inflated with no parent, so the root layout attributes of custom_tab_layout are not
        // applied.
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);
        ImageView img = (ImageView) v.findViewById(R.id.img_tab);
        // position must be below getCount, or tabIcons has no entry for it.
        img.setImageResource(tabIcons[position]);
        return v;
    }
}
