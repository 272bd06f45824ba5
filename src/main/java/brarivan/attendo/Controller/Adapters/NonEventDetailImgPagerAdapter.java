/*
 * Pages through a list of pictures. For each position it creates a fresh child fragment whose
 * "IMAGE" argument holds the value of getNon_event_picture for that picture.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import brarivan.attendo.Model.Pictures;
import brarivan.attendo.View.Fragments.NonEventImgVPChildFragment;

import java.util.ArrayList;

public class NonEventDetailImgPagerAdapter extends FragmentStatePagerAdapter
{
    Context mContext;
    ArrayList<Pictures> Images;

    public NonEventDetailImgPagerAdapter(FragmentManager fm, Context context, ArrayList<Pictures> pictures)
    {
        super(fm);
        mContext = context;
        Images = pictures;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment mFrag = new NonEventImgVPChildFragment();

        Bundle b = new Bundle();


        // If the lookup fails, the exception is printed and the fragment still gets its bundle,
        // but without "IMAGE".
        try
        {
            b.putString("IMAGE", Images.get(position).getNon_event_picture());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        mFrag.setArguments(b);
        return mFrag;
    }

    @Override
    public int getCount()
    {
        // One page per picture.
        return Images.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Pages have no titles, so an empty string is returned for each one.
        return "";
    }
}
