/*
 * Shows one event on a map, placing a green marker at its coordinates and zooming the camera to
 * it. onViewCreated finds the child map fragment and requests the map asynchronously, and
 * onMapReady places the marker when the map is ready. A back image pops the activity's fragment
 * back stack.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;

public class MapFragment extends Fragment implements OnMapReadyCallback {
    FragmentActivity mActivity;
    Context mContext;
    Globals mGlobal;
    ImageView imgBack;
    private GoogleMap mMap;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied.
        return inflater.inflate(R.layout.map_fragment,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Init();
        imgBack=view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void Init() {
        mActivity=getActivity();
        mContext=getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();
        // The layout must contain a SupportMapFragment with id map; getMapAsync calls onMapReady
        // later on the main thread.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        try{
            Events event=(Events) getArguments().getSerializable("EVENT");
            // Latitude and longitude arrive as strings. A missing argument or a value that cannot
            // be parsed throws, the exception is caught below, and the map stays without a marker.
            LatLng addressLatLng = new LatLng(Double.parseDouble(event.getEvent_lat()), Double.parseDouble(event.getEvent_lng()));
            mMap=googleMap;
            mMap.addMarker(new MarkerOptions().position(addressLatLng).visible(true).icon(
                    BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).title(event.getEvent_name()).snippet(event.getEvent_street_address()));
            // Zoom level 15 centres a street-level view on the event.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(addressLatLng,15));

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
