// Stand-in for the Places SDK's autocomplete screen (no place search service here, not a geocoder): an
// EditText (android.R.id.edit) where the user types a place and a Done button (android.R.id.button1).
// Done returns RESULT_OK with a Place whose name and address are the typed text, and whose LatLng is set
// only when the text is "lat,lon"; only the fields the caller asked for are filled. Back cancels.
// Started without the IntentBuilder's intent, it answers RESULT_ERROR with a Status.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private static final Pattern LAT_LON =
            Pattern.compile("\\s*([-+]?\\d+(?:\\.\\d+)?)\\s*,\\s*([-+]?\\d+(?:\\.\\d+)?)\\s*");

    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        if (fields == null) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "Start the autocomplete screen with Autocomplete.IntentBuilder")));
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setId(android.R.id.edit);
        query.setSingleLine(true);
        query.setHint(getIntent().getStringExtra(Autocomplete.EXTRA_HINT));
        String initialQuery = getIntent().getStringExtra(Autocomplete.EXTRA_INITIAL_QUERY);
        if (initialQuery != null) {
            query.setText(initialQuery);
        }
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPlace(fields, query.getText().toString().trim());
            }
        });
        root.addView(query, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** Nothing typed means no place was chosen yet: the screen stays open. */
    private void returnPlace(List<String> fields, String text) {
        if (text.isEmpty()) {
            query.setError("Type a place");
            return;
        }
        Intent data = new Intent();
        if (fields.contains(Place.Field.NAME.name())) {
            data.putExtra(Autocomplete.EXTRA_NAME, text);
        }
        if (fields.contains(Place.Field.ADDRESS.name())) {
            data.putExtra(Autocomplete.EXTRA_ADDRESS, text);
        }
        Matcher latLon = LAT_LON.matcher(text);
        // Out-of-range coordinates quietly give a place with no LatLng; the real screen takes
        // coordinates from the chosen place, never from the typed text.
        if (fields.contains(Place.Field.LAT_LNG.name()) && latLon.matches()) {
            double lat = Double.parseDouble(latLon.group(1));
            double lng = Double.parseDouble(latLon.group(2));
            if (lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180) {
                data.putExtra(Autocomplete.EXTRA_LAT, lat);
                data.putExtra(Autocomplete.EXTRA_LNG, lng);
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
