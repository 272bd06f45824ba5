/*
 * Builds an event from the form, checks it with CheckEvent, and posts it to the create endpoint,
 * or to the update endpoint when an event came in the arguments. On start it also fetches the
 * event types and expected-guest ranges without a loader. All four requests share this fragment as
 * callback, and onSuccess routes them by exact URL. The schedule lives in mSchedule, which is
 * edited in place and turned into JSON on Next. The picture and location come back through
 * onActivityResult and are held in fields until sending.
 */
package brarivan.attendo.View.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.EventsTypeAdapter;
import brarivan.attendo.Controller.Adapters.ExpectedGuestSpinnerAdopter;
import brarivan.attendo.Controller.Adapters.Schedule_Adapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Event_Schedule;
import brarivan.attendo.Model.Event_Types;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.ExpectedGuest;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.CreateEventStepsListener;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.PicturePicker;
import brarivan.attendo.Utilities.Utility;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Activities.PickLocationActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

/**
 * Step 1 of the create-event wizard: the event's own fields. Next checks them, creates the event
 * on the server (or, with the "EVENT" argument, updates that event) and opens step 2 with the
 * event the server sent back and "EDITING" true for an update.
 */
public class CreateEventFragment_1 extends Fragment implements View.OnClickListener, HttpHelper.HttpCallback {

    /**
     * onSuccess and onFailure compare the request URL against these four strings exactly, so each
     * must match the URL that is sent.
     */
    static final String URL_TYPES = "https://events-backend.example/api/v0.1/get_event_types";
    static final String URL_GUESTS = "https://events-backend.example/api/v0.1/get_expected_guests";
    static final String URL_CREATE = "https://events-backend.example/api/v0.1/create_event";
    static final String URL_UPDATE = "https://events-backend.example/api/v0.1/update_event";
    /**
     * Request code for the location picker. onActivityResult checks PicturePicker.PHOTO_PICKER_ID
     * first, so the two codes must differ.
     */
    private static final int LOCATION_CODE = 2;

    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;
    /**
     * The parent fragment, cast in onActivityCreated. The parent must implement
     * CreateEventStepsListener or that cast throws.
     */
    CreateEventStepsListener stepsListener;

    ImageView imgEvent;
    FontEditText edName, edDescription, edCpd;
    FontTextView tvType, tvDate, tvStartTime, tvEndTime, tvAddress, tvAddSchedule;
    CheckBox cbPublic;
    Spinner spGuests;
    RecyclerView rvSchedule;
    FontButton btnNext;

    /** The "EVENT" argument: the event being edited, or null for a new one. */
    Events event;
    /**
     * Changed in place by the add-row button and by Schedule_Adapter. On Next, this same object is
     * serialised and checked.
     */
    Event_Schedule mSchedule;
    Schedule_Adapter scheduleAdapter;
    /**
     * Both lists stay null until their fetch answers with status "true". The type picker checks
     * for null before opening, and the spinner is filled only when ranges arrive.
     */
    ArrayList<Event_Types> mTypes;
    ArrayList<ExpectedGuest> mGuests;
    /**
     * Holds values that have no text field of their own. City, country, lat and lng come only from
     * the location picker or the edited event. base64Img stays null until a picture is picked.
     */
    String typeId, city, country, lat, lng, base64Img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_event_fragment_1, null);
        return Init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, event stays null and the form creates a new event.
        if (getArguments() != null) {
            event = (Events) getArguments().getSerializable("EVENT");
        }
        // The back arrow shows only when the wizard was opened to edit an event; it then leaves
        // the wizard.
        stepsListener = (CreateEventStepsListener) getParentFragment();
        stepsListener.UpdateSteps(getParentFragment().getArguments() != null ? -1 : 0);
        ActivityMain.mTvABTitle.setText(event == null ? "Create Event" : "Edit Event");
        // Reuses the parent's static views. The parent's imgInfo is hidden, while ImgInfo (id
        // img_info_) and imgBack send their clicks to this fragment's onClick.
        CreateEventMainFragment.imgInfo.setVisibility(View.GONE);
        CreateEventMainFragment.ImgInfo.setOnClickListener(this);
        CreateEventMainFragment.imgBack.setOnClickListener(this);

        // When editing, the stored schedule text is parsed by EventDetailFragment.ReadSchedule. A
        // new event starts from a fresh Event_Schedule.
        mSchedule = event == null ? new Event_Schedule() : EventDetailFragment.ReadSchedule(event.getEvent_schedule());
        // Nested scrolling is turned off so the list scrolls with the surrounding form rather than
        // on its own.
        rvSchedule.setNestedScrollingEnabled(false);
        rvSchedule.setLayoutManager(new LinearLayoutManager(mContext));
        scheduleAdapter = new Schedule_Adapter(mActivity, mSchedule, true);
        rvSchedule.setAdapter(scheduleAdapter);
        // SetData runs before the lists are fetched, so typeId is already set when the types
        // arrive and onSuccess can mark the matching type as selected.
        if (event != null) {
            SetData();
        }
        // Both lists are fetched each time the view is created, and both replies are handled in
        // onSuccess.
        FetchList(URL_TYPES);
        FetchList(URL_GUESTS);
    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        mGlobal = (Globals) mActivity.getApplicationContext();

        imgEvent = view.findViewById(R.id.img_event);
        edName = view.findViewById(R.id.ed_event_name);
        tvType = view.findViewById(R.id.tv_event_type);
        edDescription = view.findViewById(R.id.ed_description);
        tvDate = view.findViewById(R.id.tv_date);
        tvStartTime = view.findViewById(R.id.tv_start_time);
        tvEndTime = view.findViewById(R.id.tv_end_time);
        tvAddress = view.findViewById(R.id.tv_address);
        cbPublic = view.findViewById(R.id.cb_public);
        edCpd = view.findViewById(R.id.ed_cpd);
        spGuests = view.findViewById(R.id.sp_expected_guests);
        tvAddSchedule = view.findViewById(R.id.tv_add_schedule);
        rvSchedule = view.findViewById(R.id.rv_schedule);
        btnNext = view.findViewById(R.id.btn_next);

        imgEvent.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvAddSchedule.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        return view;
    }

    /** Fills the form from the event being edited. */
    private void SetData() {
        edName.setText(event.getEvent_name());
        // typeId, city, country, lat and lng are taken from the event, so an edit that does not
        // touch them sends them back unchanged.
        typeId = event.getEvent_type_id();
        tvType.setText(event.getEvent_type_name());
        edDescription.setText(event.getEvent_description());
        tvDate.setText(event.getEvent_date());
        tvStartTime.setText(event.getEvent_start_time());
        tvEndTime.setText(event.getEvent_end_time());
        tvAddress.setText(event.getEvent_street_address());
        city = event.getEvent_city();
        country = event.getEvent_country();
        lat = event.getEvent_lat();
        lng = event.getEvent_lng();
        // "yes" in any case checks the box, and ReadForm always writes back a lowercase "yes" or
        // "no".
        cbPublic.setChecked("yes".equalsIgnoreCase(event.getIs_public_event()));
        edCpd.setText(event.getEvent_cpd());
        // Without a photo name the image view keeps the picture from its layout.
        if (event.getEvent_photo() != null && !event.getEvent_photo().isEmpty()) {
            ImageLoader.getInstance().displayImage("https://events-host.example/images/" + event.getEvent_photo(), imgEvent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_event:
                // The pick is started from this fragment, so its result arrives in this
                // onActivityResult and permission answers arrive in onRequestPermissionsResult.
                PicturePicker.SelectImage(this);
                break;
            case R.id.tv_event_type:
                // If the types are not loaded yet or their fetch failed, an alert shows and a new
                // quiet fetch starts. The user taps again once the types arrive.
                if (mTypes == null || mTypes.size() == 0) {
                    Utility.ShowAlert(mActivity, "Event Types", "Event types are not available. Please try again.");
                    FetchList(URL_TYPES);
                } else {
                    ShowTypes();
                }
                break;
            case R.id.tv_date:
                // The date and time pickers write straight into these views, and ReadForm reads
                // their text back.
                Utility.PickDate(tvDate, mActivity);
                break;
            case R.id.tv_start_time:
                Utility.PickTime(tvStartTime, mActivity);
                break;
            case R.id.tv_end_time:
                Utility.PickTime(tvEndTime, mActivity);
                break;
            case R.id.tv_address:
                // The result comes back to onActivityResult under LOCATION_CODE.
                startActivityForResult(new Intent(mActivity, PickLocationActivity.class), LOCATION_CODE);
                break;
            case R.id.tv_add_schedule:
                // Adds a row to the shared schedule and redraws the whole list.
                mSchedule.addSchedule();
                scheduleAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_next:
                // Builds a fresh Events from the form on every tap. Nothing is sent unless
                // CheckEvent returns null.
                Events filled = ReadForm();
                String refusal = CheckEvent(filled, mSchedule);
                if (refusal != null) {
                    // The alert title matches the screen's mode, create or edit.
                    Utility.ShowAlert(mActivity, event == null ? "Create Event" : "Edit Event", refusal);
                } else {
                    SendEvent(filled);
                }
                break;
            case R.id.img_info_:
                Utility.ShowInfo(mActivity, "Create Event", "Description:",
                        "Give the event its name, type, description, date, start and end time, address, CPD hours and the number of guests you expect. A picture and a schedule are optional. Next saves the event and goes on to its exhibitors.",
                        "", "");
                break;
            case R.id.img_back:
                // The parent's back arrow leaves the wizard by popping the activity's top
                // back-stack entry.
                mActivity.getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /** The form as an event, in the fields the server takes. */
    private Events ReadForm() {
        // City, country, lat and lng may still be null here if no location was picked. SendEvent
        // sends those as empty text.
        Events filled = new Events();
        filled.setEvent_name(edName.getText().toString().trim());
        filled.setEvent_type_id(typeId);
        filled.setEvent_description(edDescription.getText().toString().trim());
        filled.setEvent_date(tvDate.getText().toString());
        filled.setEvent_start_time(tvStartTime.getText().toString());
        filled.setEvent_end_time(tvEndTime.getText().toString());
        filled.setEvent_street_address(tvAddress.getText().toString().trim());
        filled.setEvent_city(city);
        filled.setEvent_country(country);
        filled.setEvent_lat(lat);
        filled.setEvent_lng(lng);
        filled.setIs_public_event(cbPublic.isChecked() ? "yes" : "no");
        filled.setEvent_cpd(edCpd.getText().toString().trim());
        // The spinner items are id strings (see SetGuests), so the chosen item parses to the range
        // id. With no items yet, expected_guests keeps whatever a new Events holds, and CheckEvent
        // refuses it if that is null or has id 0.
        if (spGuests.getSelectedItem() != null) {
            filled.expected_guests.setId(Integer.parseInt((String) spGuests.getSelectedItem()));
        }
        // The schedule is stored on the event as JSON text.
        filled.setEvent_schedule(WriteSchedule(mSchedule));
        return filled;
    }

    private static boolean Empty(String text) {
        // Null, empty and whitespace-only text all count as empty.
        return text == null || text.trim().isEmpty();
    }

    /**
     * The refusal shown for the filled event, or null when it may be sent: every required field
     * given, the end after the start (Utility.checktimings), CPD hours a number that
     * Utility.checkCPDvalidity accepts, an expected-guest range chosen, and each schedule row with
     * a time and a detail at a time of its own.
     */
    static String CheckEvent(Events filled, Event_Schedule schedule) {
        // Rules are checked in this order and only the first one that fails is returned.
        if (Empty(filled.getEvent_name())) return "Please enter the event name";
        if (Empty(filled.getEvent_type_id())) return "Please choose the event type";
        if (Empty(filled.getEvent_description())) return "Please enter the event description";
        if (Empty(filled.getEvent_date())) return "Please choose the event date";
        if (Empty(filled.getEvent_start_time())) return "Please choose the start time";
        if (Empty(filled.getEvent_end_time())) return "Please choose the end time";
        // Reached only when both times are present, so checktimings never sees empty text.
        if (!Utility.checktimings(filled.getEvent_start_time(), filled.getEvent_end_time()))
            return "The end time must be after the start time";
        if (Empty(filled.getEvent_street_address())) return "Please choose the event address";
        if (Empty(filled.getEvent_cpd())) return "Please enter the CPD hours";
        if (!ValidCPD(filled.getEvent_cpd()))
            return "CPD hours must be a number in quarter hours, e.g. 1, 1.25, 1.50 or 1.75";
        if (filled.expected_guests == null || filled.expected_guests.getId() == 0)
            return "Please choose the expected guests";
        // Every row is checked for blanks before isTimingsSame runs, so a blank row is reported
        // before a duplicate time.
        for (Event_Schedule.Schedule row : schedule.getSchedule()) {
            if (Empty(row.getTime()) || Empty(row.getDetail()))
                return "Please give every schedule entry a time and a detail";
        }
        if (schedule.isTimingsSame()) return "Two schedule entries have the same time";
        return null;
    }

    // checkCPDvalidity passes any text without a dot and throws on a fraction that is no number.
    static boolean ValidCPD(String cpd) {
        try {
            // Parsing first turns "abc" or "1.x" into a refusal instead of a pass or an exception.
            // For example, "1.25" parses and is then judged by checkCPDvalidity.
            Double.parseDouble(cpd);
            return Utility.checkCPDvalidity(cpd);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The schedule as the JSON text the server keeps: [{"time":..,"detail":..},..]. */
    static String WriteSchedule(Event_Schedule schedule) {
        // Written with org.json, keeping the rows in the schedule's order.
        JSONArray rows = new JSONArray();
        try {
            for (Event_Schedule.Schedule row : schedule.getSchedule()) {
                rows.put(new JSONObject().put("time", row.getTime()).put("detail", row.getDetail().trim()));
            }
        } catch (JSONException e) {
            // On a JSON error the rows written so far are still returned.
            e.printStackTrace();
        }
        return rows.toString();
    }

    /**
     * Every field goes as form text. The location fields, which stay null until a location is
     * known, are sent as empty strings, and so is a missing timezone.
     */
    private void SendEvent(Events filled) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .add("event_name", filled.getEvent_name())
                .add("event_type_id", filled.getEvent_type_id())
                .add("event_description", filled.getEvent_description())
                .add("event_date", filled.getEvent_date())
                .add("event_start_time", filled.getEvent_start_time())
                .add("event_end_time", filled.getEvent_end_time())
                .add("event_street_address", filled.getEvent_street_address())
                .add("event_city", city == null ? "" : city)
                .add("event_country", country == null ? "" : country)
                .add("event_lat", lat == null ? "" : lat)
                .add("event_lng", lng == null ? "" : lng)
                .add("is_public_event", filled.getIs_public_event())
                .add("event_cpd", filled.getEvent_cpd())
                .add("expected_guests", String.valueOf(filled.expected_guests.getId()))
                .add("event_schedule", filled.getEvent_schedule())
                .add("timezone", Globals.timezone == null ? "" : Globals.timezone);
        // Without a new picture an update keeps the event's picture.
        if (base64Img != null) {
            builder.add("event_photo", base64Img);
        }
        String url = URL_CREATE;
        // When editing, event_id is added and the update URL is used. onSuccess handles both URLs
        // the same way.
        if (event != null) {
            builder.add("event_id", event.getEvent_id());
            url = URL_UPDATE;
        }
        try {
            HttpHelper.CallApi(mActivity, url, builder.build(), this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Event types or expected-guest ranges, by their URL. */
    private void FetchList(String url) {
        // Both lists are requested with only the active user's id.
        FormBody body = new FormBody.Builder()
                .add("user_id", mGlobal.mActiveUser.getUser_id())
                .build();
        try {
            // false means the lists are fetched quietly, with no loading dialog.
            HttpHelper.CallApi(mActivity, url, body, this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ShowTypes() {
        // A new full-width dialog is built each time. A pick sets typeId and the label, then
        // closes the dialog.
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.event_types_fragment);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.START | Gravity.CENTER);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        FontTextView tvTitle = dialog.findViewById(R.id.tv_title);
        tvTitle.setText("Event Types");
        RecyclerView rvEventType = dialog.findViewById(R.id.rv_event_type);
        rvEventType.setHasFixedSize(true);
        rvEventType.setLayoutManager(new LinearLayoutManager(mContext));
        final EventsTypeAdapter typeAdapter = new EventsTypeAdapter(mContext, mActivity, mTypes);
        rvEventType.setAdapter(typeAdapter);
        typeAdapter.setOnItemClick(new EventsTypeAdapter.OnItemClicked() {
            @Override
            public void onClick(int position) {
                // position indexes the filtered list; the flag is kept on the full list.
                for (Event_Types type : typeAdapter.mOriginalArray) {
                    type.setSelected(false);
                }
                // For example, if a search leaves two matches, position 1 is the second match, not
                // mTypes.get(1).
                Event_Types picked = typeAdapter.mFilterArray.get(position);
                picked.setSelected(true);
                typeId = picked.getEvent_type_id();
                tvType.setText(picked.getEvent_type_name());
                dialog.dismiss();
            }
        });
        FontEditText etSearch = dialog.findViewById(R.id.ed_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters the list, so click positions always refer to the current
                // filtered rows.
                typeAdapter.FilterList(s.toString());
            }
        });
        dialog.show();
    }

    /** The spinner's items are the range ids; the event's range is selected when editing. */
    private void SetGuests() {
        // Three parallel arrays, with one entry per range: its label, its cost and its id as text.
        String[] range = new String[mGuests.size()], price = new String[mGuests.size()], ids = new String[mGuests.size()];
        // Stays 0 for a new event, or when the edited event's range is not in the list, so the
        // first range is preselected.
        int selected = 0;
        for (int i = 0; i < mGuests.size(); i++) {
            range[i] = mGuests.get(i).getNum_of_guests();
            price[i] = mGuests.get(i).getCost();
            ids[i] = String.valueOf(mGuests.get(i).getId());
            if (event != null && event.expected_guests != null && event.expected_guests.getId() == mGuests.get(i).getId()) {
                selected = i;
            }
        }
        spGuests.setAdapter(new ExpectedGuestSpinnerAdopter(mContext, R.layout.custom_spinner_expected_guest, range, price, ids));
        spGuests.setSelection(selected);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission answer is passed to PicturePicker together with the message it may show.
        PicturePicker.OnPermissionsResult(this, requestCode, grantResults, "Storage and camera permissions are needed to choose a picture.");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result changes nothing.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == PicturePicker.PHOTO_PICKER_ID) {
            // ShowPicked shows the picture and returns the text kept in base64Img. A null result
            // keeps any picture picked earlier.
            String picture = PicturePicker.ShowPicked(mActivity, data, imgEvent);
            if (picture != null) base64Img = picture;
        } else if (requestCode == LOCATION_CODE) {
            tvAddress.setText(data.getStringExtra("ADDRESS"));
            city = data.getStringExtra("CITY");
            country = data.getStringExtra("COUNTRY");
            // Missing coordinates default to 0, which is stored as "0.0".
            lat = String.valueOf(data.getDoubleExtra("LAT", 0));
            lng = String.valueOf(data.getDoubleExtra("LON", 0));
        }
    }

    @Override
    public void onFailure(final Call call, IOException e) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a failed create or update is reported. A failed list fetch passes silently,
                // and the type picker fetches again when it finds the list empty.
                String url = call.request().url().toString();
                if (url.equals(URL_CREATE) || url.equals(URL_UPDATE)) {
                    Toast.makeText(mActivity, "Sorry! Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSuccess(Call call, String response) {
        // Runs off the UI thread, so the lists are parsed here and only view work is posted. Any
        // JSON error is logged and that reply is dropped.
        Log.d("Res~~~~~~~~~~~~~", response);
        try {
            String url = call.request().url().toString();
            final JSONObject jsonObject = new JSONObject(response);
            // Only the exact string "true" counts as success.
            final boolean ok = jsonObject.getString("status").equals("true");
            if (url.equals(URL_TYPES)) {
                if (ok) {
                    Event_Types[] types = new Gson().fromJson(jsonObject.getString("response"), Event_Types[].class);
                    mTypes = new ArrayList<>(Arrays.asList(types));
                    for (Event_Types type : mTypes) {
                        // Marks the type that matches typeId, which SetData has already set when
                        // editing, so the picker opens with that type selected.
                        type.setSelected(type.getEvent_type_id() != null && type.getEvent_type_id().equals(typeId));
                    }
                }
            } else if (url.equals(URL_GUESTS)) {
                if (ok) {
                    ExpectedGuest[] guests = new Gson().fromJson(jsonObject.getString("response"), ExpectedGuest[].class);
                    mGuests = new ArrayList<>(Arrays.asList(guests));
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SetGuests();
                        }
                    });
                }
            } else if (url.equals(URL_CREATE) || url.equals(URL_UPDATE)) {
                // On success, step 2 gets the parsed event. Otherwise the server's message shows
                // as a toast, or empty text if the reply has no message.
                final Events saved = ok ? new Gson().fromJson(jsonObject.getString("response"), Events.class) : null;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved != null) {
                            // Step 2 works on the server's event (its event_id and has_* flags);
                            // after an update it reloads what the event already has.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("EVENT", saved);
                            bundle.putBoolean("EDITING", event != null);
                            // getFragmentManager is the manager that holds this step, which is the
                            // parent's child manager, so step 2 opens inside the same wizard.
                            Utility.ReplaceFragment_create_event(new CreateEventFragment_2(), getFragmentManager(), bundle);
                        } else {
                            Toast.makeText(mActivity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
