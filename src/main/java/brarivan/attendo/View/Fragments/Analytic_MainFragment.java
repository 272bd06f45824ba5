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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import brarivan.attendo.Controller.Adapters.AnalyticsMainPagerAdapter;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;

/**
 * The organiser's analytics as tabs (AnalyticsMainPagerAdapter: Statistics and Graphs).
 * Argument "POSITION" (int) selects the tab; without it the first tab shows. The adapter has one
 * icon per tab: the selected tab's is tinted green, the others' black, and the selected tab's
 * title is the screen title.
 */
public class Analytic_MainFragment extends Fragment {
    /**
     * Static, so that AnalyticsMainPagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for.
     */
    public static ImageView imgInfo;
    private TabLayout tabs;
    private ViewPager analytic_vp;
    private AnalyticsMainPagerAdapter analyticsPagerAdapter;
    int pos;
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.analytic_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // imgInfo must be set before SetUpViewPager, whose titles tag it.
        Init(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        pos = args != null ? args.getInt("POSITION") : 0;
        SetUpViewPager();
    }

    private void Init(View v) {
        mContext = getActivity();
        imgInfo = v.findViewById(R.id.img_info);
        tabs = v.findViewById(R.id.tabs);
        analytic_vp = v.findViewById(R.id.analytic_view_pager);
    }

    private void SetUpViewPager() {
        analyticsPagerAdapter = new AnalyticsMainPagerAdapter(getChildFragmentManager(), mContext);
        analytic_vp.setAdapter(analyticsPagerAdapter);
        analytic_vp.setCurrentItem(pos);
        tabs.setupWithViewPager(analytic_vp);

        // Custom tab views are set after setupWithViewPager, which rebuilds the tabs from the
        // adapter's titles.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setCustomView(analyticsPagerAdapter.getTabView(i));
        }
        // setCurrentItem keeps the position within the tabs.
        pos = analytic_vp.getCurrentItem();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.img_tab)).setColorFilter(getResources().getColor(i == pos ? R.color.apple_green : R.color.black));
        }
        // setupWithViewPager asked for every title, which left imgInfo with the last tab's tag;
        // asking for the selected tab's title again gives it back its own.
        ActivityMain.mTvABTitle.setText(analyticsPagerAdapter.getPageTitle(pos));

        // Extends the pager listener and calls super, so a tapped tab still moves the pager.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(analytic_vp) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                ((ImageView) tab.getCustomView().findViewById(R.id.img_tab)).setColorFilter(getResources().getColor(R.color.apple_green));
                ActivityMain.mTvABTitle.setText(analyticsPagerAdapter.getPageTitle(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ((ImageView) tab.getCustomView().findViewById(R.id.img_tab)).setColorFilter(getResources().getColor(R.color.black));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
    }
}
