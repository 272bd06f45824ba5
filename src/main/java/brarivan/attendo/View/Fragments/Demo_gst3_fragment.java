package brarivan.attendo.View.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import brarivan.attendo.R;

public class Demo_gst3_fragment extends Fragment
{
    private ImageView imgLogo;

    /**
     * Android calls this public empty constructor whenever it re-instantiates the fragment.
     */
    public Demo_gst3_fragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.demo_gst3_fragment, null);
        view = Init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(getActivity().getString(R.string.app_name).equals("AttendO"))
        {
            imgLogo.setImageResource(R.drawable.attendo_logo_demos_old);
        }
        else
        {
            imgLogo.setImageResource(R.drawable.attendo_logo_demos);
        }
        super.onViewCreated(view, savedInstanceState);
    }


    private View Init(View view) {

        imgLogo = (ImageView) view.findViewById(R.id.img_logo);

        return view;
    }
}
