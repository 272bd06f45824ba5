/*
 * Inflates the host's layout, finds the info image, tabs and pager once the view exists, and
 * builds the pager only after the activity is created, when the arguments are read. SetUpViewPager
 * fills the pager from the host's adapter, ties the TabLayout to it, swaps in the host's tab views
 * and marks the starting tab. From then on a listener on the tabs keeps the icons and the action
 * bar's title in step with the selected page. The adapter field and ActivityMain's static title
 * view are the state this class shares with its hosts and the activity.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;

/**
 * The tab setup that the pager hosts share: the pages of a host's adapter under a TabLayout,
 * each tab showing the adapter's tab view.
 * Argument "POSITION" (int) selects the tab; without arguments the first tab shows. The selected
 * tab's icon is marked (SetTabIcon) and its title is the screen title.
 * A host gives its layout (with ids tabs and img_info) and the id of its ViewPager, builds its
 * adapter, and keeps img_info in its own static imgInfo, which its adapter's getPageTitle tags.
 */
public abstract class PagerHostFragment<A extends PagerAdapter> extends Fragment {
    /**
     * Layout resource and ViewPager id handed in by the host's constructor; the host's layout must
     * hold that pager id as well as tabs and img_info.
     */
    private final int layout;
    private final int pagerId;
    private TabLayout tabs;
    private ViewPager pager;
    /**
     * Package-visible so hosts can reach the adapter built in SetUpViewPager; it is null until
     * onActivityCreated has run.
     */
    A adapter;
    /**
     * Starting tab read from the arguments, then replaced by the pager's own current item once
     * that has been set.
     */
    private int pos;
    Context mContext;

    PagerHostFragment(int layout, int pagerId) {
        this.layout = layout;
        this.pagerId = pagerId;
    }

    /** Keeps the layout's info image in the host's static imgInfo. */
    abstract void SetImgInfo(ImageView img);

    /** Builds the adapter; the arguments are there to read. */
    abstract A CreateAdapter();

    /**
     * Returns the custom view for the tab at position; it must contain an ImageView with id
     * img_tab, because TabIcon looks the icon up there.
     */
    abstract View GetTabView(int position);

    /**
     * Marks a tab's icon as selected or not. Here the adapter has one icon per tab: the selected
     * tab's is tinted green, the others' black. Hosts whose adapter has an active and a normal
     * icon per tab swap them instead.
     */
    void SetTabIcon(ImageView imgTab, int position, boolean selected) {
        imgTab.setColorFilter(getResources().getColor(selected ? R.color.apple_green : R.color.black));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // imgInfo must be set before SetUpViewPager, whose titles tag it.
        mContext = getActivity();
        SetImgInfo(view.findViewById(R.id.img_info));
        tabs = view.findViewById(R.id.tabs);
        pager = view.findViewById(pagerId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // If there are arguments but no POSITION key, getInt also gives 0, so the first tab shows.
        pos = args != null ? args.getInt("POSITION") : 0;
        SetUpViewPager();
    }

    /**
     * Only valid after the setup loop has given the tab its custom view.
     */
    private static ImageView TabIcon(TabLayout.Tab tab) {
        return tab.getCustomView().findViewById(R.id.img_tab);
    }

    private void SetUpViewPager() {
        adapter = CreateAdapter();
        pager.setAdapter(adapter);
        // The current item is set before setupWithViewPager, so the TabLayout starts with the tab
        // at pos selected rather than the first one.
        pager.setCurrentItem(pos);
        tabs.setupWithViewPager(pager);

        // Custom tab views are set after setupWithViewPager, which rebuilds the tabs from the
        // adapter's titles.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setCustomView(GetTabView(i));
        }
        // setCurrentItem keeps the position within the tabs.
        pos = pager.getCurrentItem();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Only the tab at pos is marked selected: with three tabs and pos 1, tabs 0 and 2 get
            // false and tab 1 gets true.
            SetTabIcon(TabIcon(tabs.getTabAt(i)), i, i == pos);
        }
        // setupWithViewPager asked for every title, which left imgInfo with the last tab's tag;
        // asking for the selected tab's title again gives it back its own.
        ActivityMain.mTvABTitle.setText(adapter.getPageTitle(pos));

        // Extends the pager listener and calls super, so a tapped tab still moves the pager.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Only the newly selected and newly unselected tabs are repainted, which keeps
                // every icon correct without looping over all the tabs.
                SetTabIcon(TabIcon(tab), tab.getPosition(), true);
                ActivityMain.mTvABTitle.setText(adapter.getPageTitle(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                SetTabIcon(TabIcon(tab), tab.getPosition(), false);
            }
        });
    }
}
