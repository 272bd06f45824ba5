/*
 * Backs the event ListViews: each row is inflated once, keeps its views in a ViewHolder tag, and
 * initializeViews refills it from mFilterArray on every getView. FilterList swaps mFilterArray
 * between the caller's list and a new list of name matches, and getItem and getItm index that same
 * list. For the upcoming list, the "Add to calendar" text calls AddToCalendar, which either writes
 * the event straight away or parks it, with the asking activity, in static fields until the
 * permission result is forwarded. AddEventToCalendar then queries the calendar provider for a
 * calendar it may write to, inserts the event and reports the outcome in a toast.
 */
package brarivan.attendo.Controller.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.CalendarEvent;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Utility;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Rows of the event lists (upcoming, attended, awaiting, past, analytics, logbook and organisation
 * events): picture, name, date, time and address. Row taps are handled by the host's ListView
 * item click through getItm. Upcoming rows also offer "Add to calendar", which asks for the
 * calendar permission with request code 8; ActivityMain hands the grant back to
 * onRequestPermissionsResult.
 */
public class EventsAdapter extends BaseAdapter {

    /**
     * onRequestPermissionsResult ignores every other request code.
     */
    public static final int CALENDAR_PERMISSION_REQUEST = 8;

    /**
     * The rows on screen. Starts as the same list object as mOriginalArray, so the hosts' sorts
     * reorder it in place.
     */
    public ArrayList<Events> mFilterArray;
    /**
     * The caller's full list; every search starts from it.
     */
    ArrayList<Events> mOriginalArray;
    Context mContext;
    FragmentActivity mActivity;
    String mEventType;
    LayoutInflater layoutInflater;

    // The event waiting for the calendar permission, and the activity that asked for it.
    static Events mCalendarEvent;
    /**
     * Both are static, so the pending event outlives this adapter until the result arrives, and a
     * second request before then replaces the first event.
     */
    static Activity mCalendarActivity;

    public EventsAdapter(Context context, FragmentActivity activity, String eventType, ArrayList<Events> events) {
        mContext = context;
        mActivity = activity;
        mEventType = eventType;
        // Both fields start as the caller's list itself; a search replaces only mFilterArray.
        mFilterArray = events;
        mOriginalArray = events;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mFilterArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilterArray.get(position);
    }

    /**
     * The event of a row on screen; position indexes the filtered list.
     */
    public Events getItm(int position) {
        return mFilterArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.events_list_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        // Every field of the row, including the calendar listener, is set again here, because a
        // recycled view still holds the previous event's values.
        initializeViews((ViewHolder) convertView.getTag(), position);
        return convertView;
    }

    void initializeViews(ViewHolder holder, int position) {
        // final so the click listener below captures this row's event.
        final Events event = mFilterArray.get(position);

        holder.tvName.setText(event.getEvent_name());
        holder.tvDate.setText(event.getEvent_date());
        // Start and end are joined, so "09:00 AM" and "05:00 PM" show as "09:00 AM - 05:00 PM".
        holder.tvTime.setText(event.getEvent_start_time() + " - " + event.getEvent_end_time());
        holder.tvAddress.setText(event.getEvent_street_address());

        // An event without a picture shows the placeholder instead of asking for ".../images/null".
        if (event.getEvent_photo() != null && !event.getEvent_photo().isEmpty()) {
            ImageLoader.getInstance().displayImage("https://app.example/images/" + event.getEvent_photo(), holder.imgEvent);
        } else {
            holder.imgEvent.setImageResource(R.drawable.no_img);
        }

        // Only this list type shows the calendar action; the else branch hides it and drops the
        // listener, since a recycled row may have shown an upcoming event before.
        if ("Upcoming Events".equals(mEventType)) {
            holder.tvAddCalendar.setVisibility(View.VISIBLE);
            holder.tvAddCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddToCalendar(event);
                }
            });
        } else {
            holder.tvAddCalendar.setVisibility(View.GONE);
            holder.tvAddCalendar.setOnClickListener(null);
        }
    }

    /**
     * Keeps rows whose event name contains the text, ignoring case; an empty text restores the
     * full list. For example, "expo" keeps "Spring Expo".
     */
    public void FilterList(String filter) {
        // filter must not be null; an empty text restores mOriginalArray itself rather than a
        // copy.
        if (filter.isEmpty()) {
            mFilterArray = mOriginalArray;
        } else {
            mFilterArray = new ArrayList<Events>();
            for (Events event : mOriginalArray) {
                // Names are lower-cased with the default locale; events with a null name never
                // match.
                if (event.getEvent_name() != null && event.getEvent_name().toLowerCase().contains(filter.toLowerCase())) {
                    mFilterArray.add(event);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the event at once when the calendar may be written; otherwise keeps it and asks for
     * the permission with request code 8.
     */
    void AddToCalendar(Events event) {
        // Both permissions must already be granted; if either is missing, both are asked for
        // again.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            AddEventToCalendar(mActivity, event);
        } else {
            // Kept statically because the permission result comes back through ActivityMain, not
            // through this adapter.
            mCalendarEvent = event;
            mCalendarActivity = mActivity;
            ActivityCompat.requestPermissions(mActivity, new String[]{
                    Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR
            }, CALENDAR_PERMISSION_REQUEST);
        }
    }

    /**
     * Called by ActivityMain for request code 8: once every asked permission is granted, the event
     * that asked for it goes to the calendar.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nothing happens for other codes, when no event waits, or when the request was cancelled
        // and returned no results.
        if (requestCode != CALENDAR_PERMISSION_REQUEST || mCalendarEvent == null || grantResults.length == 0) {
            return;
        }
        // Any denied permission returns without adding the event.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        AddEventToCalendar(mCalendarActivity, mCalendarEvent);
        // Cleared after the add attempt, so a later result with code 8 does not add the same event
        // again.
        mCalendarEvent = null;
        mCalendarActivity = null;
    }

    /**
     * Writes the event into the first calendar of the device that the user may add events to, from
     * its date and its "hh:mm a" start and end times in this device's time zone.
     */
    static void AddEventToCalendar(Activity activity, Events event) {
        String calendarId = null;
        Uri uri = null;
        Cursor cursor = null;
        try {
            // Selects calendars whose access level is at least CAL_ACCESS_CONTRIBUTOR; the first
            // row returned is used, with no sort order given.
            cursor = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                    new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getString(0);
            }
            if (calendarId != null) {
                // Utility.getMilliseconds parses the event date joined by a space to the start
                // time, then to the end time; the name, description and street address go in
                // unchanged.
                CalendarEvent calendarEvent = new CalendarEvent(event.getEvent_name(), event.getEvent_description(),
                        event.getEvent_street_address(),
                        Utility.getMilliseconds(event.getEvent_date() + " " + event.getEvent_start_time()),
                        Utility.getMilliseconds(event.getEvent_date() + " " + event.getEvent_end_time()),
                        calendarId);
                ContentValues values = CalendarEvent.toContentValues(calendarEvent);
                // The provider refuses events without a time zone.
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                uri = activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Three outcomes are told apart: inserted, no writable calendar found, or a calendar found
        // but nothing inserted.
        if (uri != null) {
            Toast.makeText(activity, event.getEvent_name() + " added to your calendar", Toast.LENGTH_SHORT).show();
        } else if (calendarId == null) {
            Toast.makeText(activity, "No calendar on this device takes new events", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Sorry! the event could not be added to your calendar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An inner class, so each holder belongs to an adapter instance; OngoingEventsAdapter reads
     * tvTimeLeft from it.
     */
    protected class ViewHolder {
        ImageView imgEvent;
        FontTextView tvName, tvDate, tvTime, tvAddress, tvTimeLeft;
        TextView tvAddCalendar;

        public ViewHolder(View view) {
            imgEvent = (ImageView) view.findViewById(R.id.img_event);
            tvName = (FontTextView) view.findViewById(R.id.tv_event_name);
            tvDate = (FontTextView) view.findViewById(R.id.tv_event_date);
            tvTime = (FontTextView) view.findViewById(R.id.tv_event_time);
            tvAddress = (FontTextView) view.findViewById(R.id.tv_event_address);
            // EventsAdapter never sets tvTimeLeft; OngoingEventsAdapter shows and fills it.
            tvTimeLeft = (FontTextView) view.findViewById(R.id.tv_time_left);
            tvAddCalendar = (TextView) view.findViewById(R.id.tv_add_calendar);
        }
    }
}
