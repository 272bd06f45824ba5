/*
 * Shows a demo screen whose logo depends on the app name: the older logo drawable when the
 * app_name string is exactly "AttendO", and the other drawable otherwise.
 */
package brarivan.attendo.View.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import brarivan.attendo.R;

public class Demo_Org1_fragment extends Fragment {

    private ImageView imgLogo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.demo_org1, null);
        return Init(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // imgLogo is bound in Init during onCreateView, which runs before this callback.
        if (getActivity().getString(R.string.app_name).equals("AttendO")){
            imgLogo.setImageResource(R.drawable.attendo_logo_demos_old);
        }
        else {
            imgLogo.setImageResource(R.drawable.attendo_logo_demos);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private View Init(View view) {
        imgLogo = (ImageView)view.findViewById(R.id.img_logo);

        return view;
    }
}
