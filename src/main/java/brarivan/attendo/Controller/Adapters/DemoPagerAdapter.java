/*
 * Pages through a demo whose screens depend on the user type: eight Demo_gst screens when the type
 * is "guest", seven Demo_Org screens for any other value. The constructor builds only the list for
 * that type and leaves the other null, and getItem and getCount choose the list with the same test
 * on mUserType, so they always agree. Fragments are created once and returned by position.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import brarivan.attendo.View.Fragments.Demo_Org1_fragment;
import brarivan.attendo.View.Fragments.Demo_Org2_fragment;
import brarivan.attendo.View.Fragments.Demo_Org3_fragment;
import brarivan.attendo.View.Fragments.Demo_Org4_fragment;
import brarivan.attendo.View.Fragments.Demo_Org5_fragment;
import brarivan.attendo.View.Fragments.Demo_Org6_fragment;
import brarivan.attendo.View.Fragments.Demo_Org7_fragment;
import brarivan.attendo.View.Fragments.Demo_gst1_fragment;
import brarivan.attendo.View.Fragments.Demo_gst2_fragment;
import brarivan.attendo.View.Fragments.Demo_gst3_fragment;
import brarivan.attendo.View.Fragments.Demo_gst4_fragment;
import brarivan.attendo.View.Fragments.Demo_gst5_fragment;
import brarivan.attendo.View.Fragments.Demo_gst6_fragment;
import brarivan.attendo.View.Fragments.Demo_gst7_fragment;
import brarivan.attendo.View.Fragments.Demo_gst8_fragment;

import java.util.ArrayList;

public class DemoPagerAdapter extends FragmentStatePagerAdapter {


    ArrayList<Fragment> mFragmentsGuest;
    ArrayList<Fragment> mFragmentsOrg;
    Context mContext;

    String mUserType;

    //Constructor to the class
    public DemoPagerAdapter(FragmentManager sfm, Context context, String userType) {
        super(sfm);


        // Exact, case-sensitive compare, so "Guest" takes the other branch, and a null userType
        // throws NullPointerException here.
        if(userType.equals("guest"))
        {
            // The order of adds is the page order; e.g. position 0 shows Demo_gst1_fragment and
            // position 7 shows Demo_gst8_fragment.
            mFragmentsGuest = new ArrayList<Fragment>();
            mFragmentsGuest.add(new Demo_gst1_fragment());
            mFragmentsGuest.add(new Demo_gst2_fragment());

            mFragmentsGuest.add(new Demo_gst3_fragment());
            mFragmentsGuest.add(new Demo_gst4_fragment());
            mFragmentsGuest.add(new Demo_gst5_fragment());
            mFragmentsGuest.add(new Demo_gst6_fragment());

            mFragmentsGuest.add(new Demo_gst7_fragment());
            mFragmentsGuest.add(new Demo_gst8_fragment());
        }
        else
        {
            // Any type other than "guest", an empty string included, lands here, giving positions
            // 0 to 6.
            mFragmentsOrg = new ArrayList<Fragment>();
            mFragmentsOrg.add(new Demo_Org1_fragment());
            mFragmentsOrg.add(new Demo_Org2_fragment());

            mFragmentsOrg.add(new Demo_Org3_fragment());
            mFragmentsOrg.add(new Demo_Org4_fragment());
            mFragmentsOrg.add(new Demo_Org5_fragment());
            mFragmentsOrg.add(new Demo_Org6_fragment());

            mFragmentsOrg.add(new Demo_Org7_fragment());
        }


        mContext = context;
        // getItem and getCount rely on this value to find the one list that was built.
        mUserType = userType;
    }

    //Overriding method getItem

    @Override
    public Fragment getItem(int position) {

        Fragment mFragment;
        // Same test as the constructor, so the list read here is never the one left null.
        if(mUserType.equals("guest"))
        {
            mFragment = mFragmentsGuest.get(position);
        }
        else
        {
            mFragment = mFragmentsOrg.get(position);
        }

        return mFragment;
    }

    //Overriden method getCount to get the number of tabs
    @Override
    public int getCount() {
        // Example: "guest" gives 8 pages and any other type gives 7.
        int mSize;

        if(mUserType.equals("guest"))
        {
            mSize = mFragmentsGuest.size();
        }
        else
        {
            mSize = mFragmentsOrg.size();
        }

        return mSize;
    }

}
