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

import brarivan.attendo.Controller.Adapters.NotificationsPagerAdapter;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;

/**
 * The organiser's notifications as tabs (NotificationsPagerAdapter: Received and Sent).
 * Argument "POSITION" (int) selects the tab; without it the first tab shows. The selected tab
 * shows the adapter's active icon, the others its normal icon, and the selected tab's title is
 * the screen title.
 */
public class Notifications_MainFragment extends Fragment {
    /**
     * Static, so that NotificationsPagerAdapter.getPageTitle can tag it with the info text of the tab
     * asked for.
     */
    public static ImageView imgInfo;
    private TabLayout tabs;
    private ViewPager notifications_vp;
    private NotificationsPagerAdapter notificationsPagerAdapter;
    int pos;
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notifications_main_fragment, container, false);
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
        notifications_vp = v.findViewById(R.id.notifications_view_pager);
    }

    private void SetUpViewPager() {
        notificationsPagerAdapter = new NotificationsPagerAdapter(getChildFragmentManager(), mContext);
        notifications_vp.setAdapter(notificationsPagerAdapter);
        notifications_vp.setCurrentItem(pos);
        tabs.setupWithViewPager(notifications_vp);

        // Custom tab views are set after setupWithViewPager, which rebuilds the tabs from the
        // adapter's titles.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setCustomView(notificationsPagerAdapter.getTabView(i));
        }
        // setCurrentItem keeps the position within the tabs.
        pos = notifications_vp.getCurrentItem();
        ((ImageView) tabs.getTabAt(pos).getCustomView().findViewById(R.id.img_tab)).setImageResource(notificationsPagerAdapter.GetActIcon(pos));
        // setupWithViewPager asked for every title, which left imgInfo with the last tab's tag;
        // asking for the selected tab's title again gives it back its own.
        ActivityMain.mTvABTitle.setText(notificationsPagerAdapter.getPageTitle(pos));

        // Extends the pager listener and calls super, so a tapped tab still moves the pager.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(notifications_vp) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                ((ImageView) tab.getCustomView().findViewById(R.id.img_tab)).setImageResource(notificationsPagerAdapter.GetActIcon(tab.getPosition()));
                ActivityMain.mTvABTitle.setText(notificationsPagerAdapter.getPageTitle(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ((ImageView) tab.getCustomView().findViewById(R.id.img_tab)).setImageResource(notificationsPagerAdapter.GetNormalIcon(tab.getPosition()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
    }
}
