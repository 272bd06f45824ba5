// Stand-in for Google Maps' MapFragment (framework android.app.Fragment): a plain View in place of the
// map; getMapAsync gives its GoogleMap (see GoogleMap) on the main thread once the view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final MapReady mapReady = new MapReady();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        mapReady.viewCreated(view.getContext());
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mapReady.getMapAsync(callback);
    }
}
