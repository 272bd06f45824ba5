/*
 * Shows one image on a pager page from a layout that holds a single ImageView. Once the activity
 * exists, the image named by the "IMAGE" argument is loaded from the backend image folder through
 * Universal Image Loader's shared instance. Init runs in both onCreateView and onViewCreated on
 * the same view, so mImgV is set before loading. Any error, such as missing arguments, is caught
 * and only logged.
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
import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.R;

public class NonEventImgVPChildFragment extends Fragment {

    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    ImageView mImgV;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vp_image_item, null);
        Init(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Init(view);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The argument is appended to the images base URL, so it must be a file name or
            // relative path; getInstance returns the process-wide loader, which must already be
            // initialised for displayImage to work.
            imageLoader.displayImage("https://backend.service.example/images/" + getArguments().getString("IMAGE"), mImgV);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //----------------Initialize UI Components-------------------//
    private View Init(View v) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        mImgV = (ImageView) v.findViewById(R.id.img_item);
        return v;
    }

}
