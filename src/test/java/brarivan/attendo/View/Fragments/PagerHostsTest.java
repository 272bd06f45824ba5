/*
 * Adds LogBookMainFragment or Organisation_MainFragment to a bare FragmentActivity and reads the
 * tab layout, the pager, and the static views the hosts update. setUp prepares what the hosts work
 * with: a saved active user in Globals, a themed activity, and a fresh FontTextView in
 * ActivityMain.mTvABTitle. After a host is added, selecting one tab is enough to move the pager,
 * the icons, the action-bar title and the info tag together.
 */
package brarivan.attendo.View.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import fr.arnaudguyon.smartfontslib.FontTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brarivan.attendo.Controller.Adapters.OrganisationPagerAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;

/**
 * What the pager hosts decide themselves: the tab "POSITION" opens, the tab icons (swapped or
 * tinted) and the title following the selection, the info tag of the selected tab, and the id
 * argument handed to the pages. The activity is not made visible, so the pager lays out no page.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerHostsTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        Globals app = (Globals) RuntimeEnvironment.getApplication();
        app.SaveActiveUser(new Gson().fromJson("{\"user_id\":\"2\",\"user_type\":\"guest\"}", User.class));
        activity = Robolectric.buildActivity(FragmentActivity.class).create().start().resume().get();
        // The theme is set before any host is added, so the hosts' layouts inflate under AppTheme.
        activity.setTheme(R.style.AppTheme);
        // mTvABTitle is a static field, so each test replaces it with a new title view rather than
        // reading one left over from an earlier activity.
        ActivityMain.mTvABTitle = new FontTextView(activity, null);
    }

    private Fragment show(Fragment host, Bundle args) {
        host.setArguments(args);
        // commitNow runs the transaction at once, so the host's view exists when show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        return host;
    }

    private static ImageView icon(TabLayout tabs, int position) {
        // Each tab uses a custom view, and img_tab is the icon inside it.
        return tabs.getTabAt(position).getCustomView().findViewById(R.id.img_tab);
    }

    private static int iconRes(TabLayout tabs, int position) {
        // Robolectric records the resource a drawable was loaded from, which tells which icon
        // variant a tab is showing.
        return shadowOf(icon(tabs, position).getDrawable()).getCreatedFromResId();
    }

    private PorterDuffColorFilter tint(int colour) {
        // assertEquals on colour filters compares their colour and mode, so this builds the
        // expected SRC_ATOP filter from the resolved colour resource.
        return new PorterDuffColorFilter(ContextCompat.getColor(activity, colour), PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void positionOpensItsTabAndTheIconsFollowTheSelection() {
        Bundle args = new Bundle();
        args.putInt("POSITION", 1);
        Fragment host = show(new LogBookMainFragment(), args);
        TabLayout tabs = host.getView().findViewById(R.id.tabs);
        ViewPager pager = host.getView().findViewById(R.id.logbook_view_pager);

        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, pager.getCurrentItem());
        // The selected tab shows its active icon and the other tab its plain icon.
        assertEquals(R.drawable.ic_logbook_filled_activie, iconRes(tabs, 1));
        assertEquals(R.drawable.ic_logbook_pending, iconRes(tabs, 0));
        assertEquals("Filled Logbook Events", ActivityMain.mTvABTitle.getText().toString());
        // imgInfo is a static view on the host, tagged with the info-text key of the tab on show.
        assertEquals(activity.getString(R.string.INFO_TAG_LOGBOOK_FILLED), LogBookMainFragment.imgInfo.getTag());

        // Selecting tab 0 by hand must move the pager and swap the icons, title and tag back.
        tabs.getTabAt(0).select();

        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.ic_logbook_pending_active, iconRes(tabs, 0));
        assertEquals(R.drawable.ic_logbook_filled, iconRes(tabs, 1));
        assertEquals("Pending Logbook Events", ActivityMain.mTvABTitle.getText().toString());
        assertEquals(activity.getString(R.string.INFO_TAG_LOGBOOK_PENDING), LogBookMainFragment.imgInfo.getTag());
    }

    @Test
    public void withoutPositionTheFirstTabIsTintedAndThePagesGetTheOrganisation() {
        Bundle args = new Bundle();
        args.putString("ORGANISATION_ID", "7");
        Fragment host = show(new Organisation_MainFragment(), args);
        TabLayout tabs = host.getView().findViewById(R.id.tabs);
        ViewPager pager = host.getView().findViewById(R.id.organisation_view_pager);

        // With no POSITION argument, the first tab is selected.
        assertEquals(0, tabs.getSelectedTabPosition());
        // This host tints a single icon instead of swapping drawables: green for the selected tab,
        // black for the rest.
        assertEquals(tint(R.color.apple_green), icon(tabs, 0).getColorFilter());
        assertEquals(tint(R.color.black), icon(tabs, 1).getColorFilter());
        assertEquals(activity.getString(R.string.INFO_TAG_ORGANISATION_DETAIL), Organisation_MainFragment.imgInfo.getTag());
        // getItem(0) is asked of the adapter directly, since no page is laid out, and it carries
        // the host's ORGANISATION_ID argument.
        assertEquals("7", ((OrganisationPagerAdapter) pager.getAdapter()).getItem(0).getArguments().getString("ORGANISATION_ID"));

        tabs.getTabAt(1).select();

        assertEquals(1, pager.getCurrentItem());
        assertEquals(tint(R.color.black), icon(tabs, 0).getColorFilter());
        assertEquals(tint(R.color.apple_green), icon(tabs, 1).getColorFilter());
        assertEquals("Organisation Events", ActivityMain.mTvABTitle.getText().toString());
        assertEquals(activity.getString(R.string.INFO_TAG_ORGANISATION_EVENTS), Organisation_MainFragment.imgInfo.getTag());
    }
}
