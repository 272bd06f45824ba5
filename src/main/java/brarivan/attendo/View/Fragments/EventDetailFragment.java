/*
 * Shows one event handed over in the arguments and sends taps on it to the map, guests or edit
 * screens. onCreateView runs Init, which binds the views and click listeners. onActivityCreated
 * then reads the arguments and calls SetData, so SetData depends on both steps having run. SetData
 * parses the schedule text with ReadSchedule into an Event_Schedule for Schedule_Adapter, and it
 * asks CanEdit, using the global active user, whether to show Edit. onClick puts the event into a
 * Bundle and swaps in the next screen through Utility.ReplaceFragment.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontButton;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.Schedule_Adapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Event_Schedule;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First page of the event detail pager (args "event_type", "EVENT"): the event's picture, name,
 * type, organisation, date and times, address, CPD hours, visibility, description and schedule.
 * The address opens the event on the map; Guests opens its interested and attended guests
 * (AttendanceFragment); the organiser who owns an awaiting or upcoming event can open it in the
 * create-event wizard to edit it.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener {

    Context mContext;
    FragmentActivity mActivity;
    Globals mGlobal;
    /**
     * Null until onActivityCreated, so SetData and onClick can only run after it.
     */
    Events event;
    /**
     * The name of the list the event was opened from, such as "Upcoming Events". CanEdit compares
     * it, and the Guests tap passes it on.
     */
    String mEventType;

    ImageView imgEvent;
    FontTextView tvName, tvType, tvOrganisation, tvDate, tvTime, tvAddress, tvCpd, tvPublic, tvDescription, tvNoSchedule;
    RecyclerView rvSchedule;
    FontButton btnGuests, btnEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_detail_fragment, null);
        // Init binds every view before it returns, so onActivityCreated can write to them later.
        return Init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read here, after the views exist, because SetData writes to those
        // views straight away.
        mEventType = getArguments().getString("event_type");
        event = (Events) getArguments().getSerializable("EVENT");
        SetData();
    }

    private View Init(View view) {
        mActivity = getActivity();
        mContext = getActivity();
        // The application object is used as Globals; SetData reads its mActiveUser for the edit
        // check.
        mGlobal = (Globals) mActivity.getApplicationContext();

        imgEvent = view.findViewById(R.id.img_event);
        tvName = view.findViewById(R.id.tv_event_name);
        tvType = view.findViewById(R.id.tv_event_type);
        tvOrganisation = view.findViewById(R.id.tv_organisation);
        tvDate = view.findViewById(R.id.tv_date);
        tvTime = view.findViewById(R.id.tv_time);
        tvAddress = view.findViewById(R.id.tv_address);
        tvCpd = view.findViewById(R.id.tv_cpd);
        tvPublic = view.findViewById(R.id.tv_public);
        tvDescription = view.findViewById(R.id.tv_description);
        tvNoSchedule = view.findViewById(R.id.tv_no_schedule);
        rvSchedule = view.findViewById(R.id.rv_schedule);
        btnGuests = view.findViewById(R.id.btn_guests);
        btnEdit = view.findViewById(R.id.btn_edit);

        // All three taps go to this fragment's onClick, which tells them apart by view id.
        tvAddress.setOnClickListener(this);
        btnGuests.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        return view;
    }

    private void SetData() {
        // The picture is only requested when a file name is present. Otherwise imgEvent keeps
        // whatever the layout gives it.
        if (event.getEvent_photo() != null && !event.getEvent_photo().isEmpty()) {
            ImageLoader.getInstance().displayImage("https://events-host.example/images/" + event.getEvent_photo(), imgEvent);
        }
        tvName.setText(event.getEvent_name());
        tvType.setText(event.getEvent_type_name());
        tvOrganisation.setText(event.getEvent_organisation_name());
        tvDate.setText(event.getEvent_date());
        // Two times joined into one range, for example "09:00" and "17:00" give "09:00 - 17:00".
        tvTime.setText(event.getEvent_start_time() + " - " + event.getEvent_end_time());
        tvAddress.setText(event.getEvent_street_address());
        tvCpd.setText("CPD hours: " + event.getEvent_cpd());
        // The literal is the receiver, so a null value gives "Private event". "YES" or "Yes" also
        // count as public.
        tvPublic.setText("yes".equalsIgnoreCase(event.getIs_public_event()) ? "Public event" : "Private event");
        tvDescription.setText(event.getEvent_description());

        Event_Schedule schedule = ReadSchedule(event.getEvent_schedule());
        // The no-schedule text shows only when parsing gave no rows. The adapter is still attached
        // with the empty list.
        tvNoSchedule.setVisibility(schedule.getSchedule().isEmpty() ? View.VISIBLE : View.GONE);
        // With nested scrolling off, the schedule list does not scroll on its own and leaves
        // scrolling to the enclosing layout.
        rvSchedule.setNestedScrollingEnabled(false);
        rvSchedule.setLayoutManager(new LinearLayoutManager(mContext));
        rvSchedule.setAdapter(new Schedule_Adapter(mActivity, schedule, false));

        // The edit button is hidden unless CanEdit passes for the current global user.
        btnEdit.setVisibility(CanEdit(mGlobal.mActiveUser, event, mEventType) ? View.VISIBLE : View.GONE);
    }

    /** Only the organiser who created it edits an event, and only while it is awaiting or upcoming. */
    static boolean CanEdit(User user, Events event, String eventType) {
        // All checks are exact, case-sensitive string matches. Example: an organiser with id "12"
        // on an event whose user_id is "12" gets true for "Upcoming Events" but false for "Past
        // Events". A null user or null id gives false.
        return user != null && "organiser".equals(user.getUser_type())
                && user.getUser_id() != null && user.getUser_id().equals(event.getUser_id())
                && ("Awaiting Events".equals(eventType) || "Upcoming Events".equals(eventType));
    }

    /** The schedule held as JSON text ([{"time":..,"detail":..},..]; null or "" = none), in time order. */
    static Event_Schedule ReadSchedule(String json) {
        // Always returns a non-null Event_Schedule. Null or blank text gives an empty one.
        Event_Schedule schedule = new Event_Schedule();
        if (json == null || json.trim().isEmpty()) return schedule;
        try {
            // If the text is not a JSON array, nothing is added. If a later row is not an object,
            // the rows read before it are kept. Either way the exception is only logged.
            JSONArray rows = new JSONArray(json);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // Schedule is an inner class, so each row is created through the enclosing
                // schedule object.
                Event_Schedule.Schedule item = schedule.new Schedule();
                // optString gives an empty string, not an exception, when "time" or "detail" is
                // missing.
                item.setTime(row.optString("time"));
                item.setDetail(row.optString("detail"));
                schedule.getSchedule().add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sort also runs on a partial list after a parse error, so any rows kept still come
        // out ordered.
        schedule.sortSchedule();
        return schedule;
    }

    @Override
    public void onClick(View view) {
        // Every destination receives the event under "EVENT".
        Bundle bundle = new Bundle();
        bundle.putSerializable("EVENT", event);
        switch (view.getId()) {
            case R.id.tv_address:
                // The map opens only when both coordinates are non-empty. Otherwise the tap does
                // nothing.
                if (event.getEvent_lat() != null && !event.getEvent_lat().isEmpty()
                        && event.getEvent_lng() != null && !event.getEvent_lng().isEmpty()) {
                    Utility.ReplaceFragment(new MapFragment(), mActivity.getSupportFragmentManager(), bundle);
                }
                break;
            case R.id.btn_guests:
                // Only the guests screen also receives the list name.
                bundle.putString("event_type", mEventType);
                Utility.ReplaceFragment(new AttendanceFragment(), mActivity.getSupportFragmentManager(), bundle);
                break;
            case R.id.btn_edit:
                Utility.ReplaceFragment(new CreateEventMainFragment(), mActivity.getSupportFragmentManager(), bundle);
                break;
        }
    }
}
