/*
 * Lets the user pick a place on a Google map, either by typing an address, which is geocoded about
 * two seconds after a change, or by tapping the map, and hands the choice back to the calling
 * screen. onCreate sets up the views and asks for the map asynchronously. onMapReady then
 * configures the map, centres it on the location kept in Globals and installs the tap listener.
 * Search and tap both write the shared fields ltlng, address, country, city and latLng_, and both
 * place or move a single green marker. Done returns those fields in a RESULT_OK Intent, while Back
 * finishes without setting a result.
 */
package brarivan.attendo.View.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.GPSTracker;
import brarivan.attendo.Utilities.LocationClass;
import brarivan.attendo.Utilities.MyLocation;
import brarivan.attendo.Utilities.MyLocation2;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PickLocationActivity extends Activity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Both mActivity and mContext are assigned this activity in Init.
     */
    Activity mActivity;
    Context mContext;
    Globals mGlobals;
    ImageView mImgBack;
    TextView mTvDone;
    View mViewSearch;
    EditText tvAdress;
    private AutoCompleteTextView mAutocompleteView;
    /**
     * Holds the text of the chosen place; SearchPlace and SearchPlaceLatlng write it on the UI
     * thread, and getAddress writes it on a background thread.
     */
    String address;
    private String addresss;
    String country;
    String city;
    /**
     * Built as String.valueOf(lat) + "," + String.valueOf(lon), for example "12.5,77.25";
     * getAddress splits it back on the comma.
     */
    String ltlng;
    private GPSTracker gps;
    MyLocation.LocationResult locationResult;
    MyLocation2.LocationResult locationResult2;
    private Marker mMarker;
    /**
     * Stays null until a successful search or a map tap, and Done checks it to tell whether
     * anything was picked.
     */
    private LatLng latLng_;
    GoogleMap googleMap;
    /**
     * Replaced with a new Handler on every non-empty text change.
     */
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location);
        // Init must run before the listeners below are attached, because it looks up the views
        // they use.
        Init();

        // The LocationClass instance is not kept.
        new LocationClass(mActivity, mContext);

        mTvDone.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mAutocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text schedules nothing; this matters because the map tap clears the field
                // with setText(""), which fires this watcher.
                if (!mAutocompleteView.getText().toString().equalsIgnoreCase("")) {
                    if (handler != null) {
                        handler.removeMessages(0);
                    }
                    handler = new Handler();
                    // search only after typing has paused for a while
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The text is read when the delay ends, not when the change happened,
                            // so the search uses whatever is typed at that moment.
                            SearchPlace(mAutocompleteView.getText().toString().trim());
                        }
                    }, 2 * 1000);
                }

            }
        });

    }

    public void Init() {
        mActivity = PickLocationActivity.this;
        mContext = PickLocationActivity.this;
        // The cast holds only if the application class is Globals.
        mGlobals = (Globals) getApplicationContext();
        mImgBack = findViewById(R.id.img_back);
        mTvDone = findViewById(R.id.tv_done);
        mAutocompleteView = findViewById(R.id.ed_search);
        tvAdress = findViewById(R.id.tv_address);
        mViewSearch = findViewById(R.id.view_search);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // googleMap stays null until onMapReady is called, and the marker and camera code depends
        // on that callback having run.
        mapFragment.getMapAsync(PickLocationActivity.this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.tv_done:
                // Before a search or map tap has set latLng_ nothing is picked, so Done leaves as
                // Back does.
                if (latLng_ == null) {
                    onBackPressed();
                    break;
                }
                Intent data = new Intent();
                // latLng_ is set by a search or map tap; the string fields may still be null or
                // empty.
                data.putExtra("LAT_LNG", ltlng);
                data.putExtra("ADDRESS", address);
                data.putExtra("COUNTRY", country);
                data.putExtra("CITY", city);
                data.putExtra("LAT", latLng_.latitude);
                data.putExtra("LON", latLng_.longitude);

                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Needs mMarker to be non-null; every caller checks this and calls drawMarker instead when it
     * is null.
     */
    private void updateMarker(LatLng location) {
        mMarker.setPosition(location);
        latLng_ = new LatLng(location.latitude, location.longitude);
    }

    /**
     * Needs googleMap to be set, so it only works once onMapReady has run.
     */
    private void drawMarker(LatLng location) {
        mMarker = googleMap.addMarker(new MarkerOptions()
                .position(location)
                .visible(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                .title("Selected Location"));
        latLng_ = new LatLng(location.latitude, location.longitude);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so that the exit uses the slide-right animation.
        mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void SearchPlace(String address) {
        // A null or empty query does nothing and leaves every field unchanged.
        if (address != null && !address.isEmpty()) {
            tvAdress.setText(address);
            InputMethodManager inputMethodManager =
                    (InputMethodManager) mActivity.getSystemService(
                            mContext.INPUT_METHOD_SERVICE);
            try {
                // getCurrentFocus can return null; the exception that follows is caught, so the
                // geocoding still runs.
                inputMethodManager.hideSoftInputFromWindow(
                        mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Geocoder geocoder = new Geocoder(mContext);
            List<Address> addressList = null;
            try {
                // Asks for at most one match. When the list is empty, the fields keep their old
                // values and no message is shown.
                addressList = geocoder.getFromLocationName(address, 1);
                if (addressList != null && addressList.size() > 0) {
                    double lat = addressList.get(0).getLatitude();
                    double lon = addressList.get(0).getLongitude();
                    // For a match at 48.85, 2.35 this stores "48.85,2.35".
                    ltlng = String.valueOf(lat) + "," + String.valueOf(lon);
                    this.address = address;
                    country = addressList.get(0).getCountryName();
                    city = addressList.get(0).getLocality();
                    LatLng myCoordinates = new LatLng(lat, lon);
                    latLng_ = myCoordinates;
                    if (mMarker == null) {
                        drawMarker(myCoordinates);
                    } else {
                        updateMarker(myCoordinates);
                    }
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException, such as having no geocoder network, only shows a toast, so any
                // earlier pick is kept.
                Toast.makeText(getApplicationContext(), "Could not get address..!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        // clear removes any markers already on the map before the location is shown again.
        googleMap.clear();
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

        // Runs before the tap listener is installed, so the first marker can come from the stored
        // location.
        ShowLocation();
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                try {
                    Log.d("Map click", ">>>>>>>>>>>>>>>>>>>>>>>");
                    // ltlng is still null on a first tap if no search has succeeded; the exception
                    // is caught, and this logs the previous value, not the tapped one.
                    Log.d("Map click", ltlng.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clearing the search text avoids a search thanks to the empty check in
                // afterTextChanged.
                mAutocompleteView.setText("");
                ltlng = String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude);
                latLng_ = new LatLng(latLng.latitude, latLng.longitude);
                // Cleared so that Done does not return the previous place's country and city while
                // the reverse lookup below is still pending.
                country = "";
                city = "";
                try {

                    // getAddress ignores its argument and reads the ltlng field that was just set.
                    new getAddress().execute(ltlng);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The geocoder blocks on the network, so city and country are looked up off the UI
                // thread, after getAddress on the same serial executor.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Address> addressList = new ArrayList<>();
                        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                        try {
                            addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);


                            try {
                                // An empty result list throws IndexOutOfBoundsException, which is
                                // caught, so city stays ""; a null locality also leaves it "".
                                if (addressList.get(0).getLocality() != null)
                                    city = addressList.get(0).getLocality();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (addressList.get(0).getCountryName() != null)
                                    country = addressList.get(0).getCountryName();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (mMarker == null) {

                    drawMarker(latLng);
                } else {

                    updateMarker(latLng);
                }

                // The search view is shown after a tap.
                mViewSearch.setVisibility(View.VISIBLE);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));


            }
        });

    }

    /**
     * Places the marker at coordinates that are already known and sets address, without geocoding
     * and without touching ltlng, country or city.
     */
    private void SearchPlaceLatlng(double lat, double lon, String address) {
        tvAdress.setText(address);
        this.address = address;
        LatLng myCoordinates = new LatLng(lat, lon);
        if (mMarker == null) {

            drawMarker(myCoordinates);
        } else {
            updateMarker(myCoordinates);
        }

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));

    }

    /**
     * Reverse-geocodes ltlng in the background and puts the result in the address field on the UI
     * thread.
     */
    private class getAddress extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Reset first so that a failed lookup returns "" instead of the previous address.
            address = "";

            try {
                // For "12.5,77.25" this passes "12.5" and "77.25" as strings.
                address = Utility.GetAddress(mContext, ltlng.split(",")[0], ltlng.split(",")[1]);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Exception exe", e.getMessage());
            }
            return address;

        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("post exe", s);
            tvAdress.setText(s);
        }
    }


    private void ShowLocation() {
        // The coordinates start at 0 and are only used if both parts parse.
        double lati=0,longii=0;
        try {

            // Expects GETLocation to return "lat,lon". A malformed value, an empty geocoder result
            // or an IOException all end in the catch block, leaving the map without a marker.
            String   args[]=  mGlobals.GETLocation().split(",");
            lati=Double.parseDouble(args[0]);
            longii=Double.parseDouble(args[1]);


            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(mContext);

            addresses = geocoder.getFromLocation(lati, longii, 1);
            // Joins the address line, locality and country with single spaces, and SearchPlace
            // geocodes that text back into coordinates.
            String address =
                    addresses.get(0).getAddressLine(0) + " " +
                            addresses.get(0).getLocality() + " " +
                            addresses.get(0).getCountryName();

            SearchPlace(address);



        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
