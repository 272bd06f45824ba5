/*
 * Supplies the two pages of a manual attendance pager, one for existing users and one for new
 * users, along with their titles and tab icons. Both page fragments are built once in the
 * constructor and handed out by position. Each fragment receives the same event under the "EVENT"
 * key when it is fetched. The arrays tabs, tabIcons and tabIconsAct and the list mFragList are all
 * indexed by the same position, so they must stay the same length and in the same order. Asking
 * for a page title also updates the info tag of the attendance screen for that tab.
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
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Fragments.ExistingUserFragment;
import brarivan.attendo.View.Fragments.MarkAttendanceMainFragment;
import brarivan.attendo.View.Fragments.NewUserAttendanceFragment;

import java.util.ArrayList;

public class ManualAttendancePagerAdapter extends FragmentStatePagerAdapter
{
    Context mContext;
    String tabs[];
    int tabIcons[], tabIconsAct[];
    ArrayList<Fragment> mFragList;
    Events event;

    public ManualAttendancePagerAdapter(FragmentManager fm, Context context, Events event)
    {
        super(fm);
        this.mContext = context;
        this.event = event;
        // getCount uses this array's length, so adding a page means extending all three arrays and
        // the fragment list together.
        tabs =new String[]
                {
                        "Existing Users",
                        "New User",
                };

        tabIcons = new int[]
                {
                        R.drawable.ic_logbook_pending,
                        R.drawable.ic_logbook_filled,
                };

        // These are the highlighted variants returned by GetActIcon, and entry i pairs with
        // tabIcons[i].
        tabIconsAct = new int[]
                {
                        R.drawable.ic_logbook_pending_active,
                        R.drawable.ic_logbook_filled_activie,
                };

        mFragList = new ArrayList<>();
        mFragList.add(new ExistingUserFragment());
        mFragList.add(new NewUserAttendanceFragment());
    }

    @Override
    public Fragment getItem(int position)
    {
        // The same fragment instance is returned on every call for a position; a new one is not
        // built each time.
        Fragment mFrag = mFragList.get(position);

        Bundle b = new Bundle();
        b.putSerializable("EVENT", event);
        mFrag.setArguments(b);

        return mFrag;
    }

    @Override
    public int getCount()
    {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Position 0 sets the existing-user info tag and position 1 sets the new-user tag. Any
        // exception is printed, and the title is still returned.
        switch (position)
        {
            case 0:
                try
                {
                    ActivityMain.SetImageInfo(MarkAttendanceMainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_ATTENDANCE_EXISTING));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case 1:
                try
                {
                    ActivityMain.SetImageInfo(MarkAttendanceMainFragment.imgInfo, mContext.getString(R.string.INFO_TAG_ATTENDANCE_NEW));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }

        return tabs[position];
    }

    public View getTabView(int position)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout, null);
        ImageView iv = (ImageView) v.findViewById(R.id.img_tab);
        iv.setImageResource(tabIcons[position]);
        return v;
    }

    public int GetActIcon(int Position)
    {
        return tabIconsAct[Position];
    }

    public int GetNormIcon(int position)
    {
        return tabIcons[position];
    }
}
