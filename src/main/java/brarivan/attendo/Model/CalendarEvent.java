/*
 * Turns an app event into an entry in the device calendar. The constructor taking an Events and an
 * Activity parses the event's date with its start and end times into epoch milliseconds. It copies
 * the event type name, description and street address, stores the activity as the Context and
 * looks up a calendar id. addEvent then maps the fields to CalendarContract columns through
 * toContentValues and inserts them through the content resolver, at an events URI chosen by SDK
 * level. The empty and six-argument constructors set no Context, so setContext or setmContext must
 * run before addEvent.
 */
package brarivan.attendo.Model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import brarivan.attendo.Utilities.Utility;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarEvent {


    private String title;
    private String descr;
    private String location;
    private long startTime;
    private long endTime;
    private String idCalendar;

    /**
     * These two URIs are filled by getCalendarUriBase, which setContext calls, and stay null
     * before that; addEvent does not read them and builds its own URI through getCalendarUri.
     */
    Uri eventUri=null;
    Uri  calendars=null;

    Activity mActivity;
    private Context mContext;
    /**
     * Holds the calendars URI as text, set by setContext or directly through setBaseUri.
     */
    private String baseUri;

    //empty constructor
    public CalendarEvent()
    {

    }

    public CalendarEvent(Events event, Activity activity) {

        mActivity=activity;
        // setContext has to run before the calendar query below, because that query reads
        // mContext; it also computes baseUri.
        this.setContext(mActivity);

        // The date string and each time string are joined with a single space and parsed by
        // Utility.getCalendar, so start and end always fall on the event's one date.
        Calendar startEventTimeCalendar = Utility.getCalendar(event.getEvent_date() + " " + event.getEvent_start_time());
        Calendar endEventTimeCalendar = Utility.getCalendar(event.getEvent_date() + " " + event.getEvent_end_time());

        long startMillis = 0;
        long endMillis = 0;
        startMillis = startEventTimeCalendar.getTimeInMillis();
        endMillis = endEventTimeCalendar.getTimeInMillis();

        this.title = event.getEvent_type_name();
        this.descr = event.getEvent_description();
        this.location = event.getEvent_street_address();
        this.startTime = startMillis;
        this.endTime = endMillis;
        // Kept as a String and passed unchanged into CALENDAR_ID: the first calendar of the device
        // that the user may add events to. With none, or no permission to read them, it stays null
        // and addEvent's insert fails and is only logged.
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                    new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
            // Only the first row is read; the query passes no sort order, so the provider decides
            // which calendar comes first.
            if (cursor != null && cursor.moveToFirst())
                this.idCalendar = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the read succeeded or threw.
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Takes times already in epoch milliseconds and a calendar id as given; nothing is parsed or
     * looked up here.
     */
    public CalendarEvent(String title, String descr, String location, long startTime, long endTime, String idCalendar) {
        this.title = title;
        this.descr = descr;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
        this.idCalendar = idCalendar;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Unlike setContext, this does not refresh baseUri, calendars or eventUri.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getIdCalendar() {
        return idCalendar;
    }

    public void setIdCalendar(String idCalendar) {
        this.idCalendar = idCalendar;
    }



    @Override
    public String toString() {
        return "CalendarEvent{" +
                "title='" + title + '\'' +
                ", descr='" + descr + '\'' +
                ", location='" + location + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", idCalendar='" + idCalendar + '\'' +
                '}';
    }

    /**
     * DTSTART and DTEND take epoch milliseconds; EVENT_TIMEZONE, which the provider requires, is
     * this device's time zone. The three status keys are raw column-name strings, not
     * CalendarContract constants.
     */
    public static ContentValues toContentValues(CalendarEvent obj){
        ContentValues cV = new ContentValues();



        cV.put(CalendarContract.Events.CALENDAR_ID, obj.getIdCalendar());

        cV.put(CalendarContract.Events.TITLE, obj.getTitle());
        cV.put(CalendarContract.Events.DESCRIPTION, obj.getDescr());
        cV.put(CalendarContract.Events.EVENT_LOCATION, obj.getLocation());

        cV.put(CalendarContract.Events.DTSTART, obj.getStartTime());
        cV.put(CalendarContract.Events.DTEND, obj.getEndTime());
        cV.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        // settings
        cV.put("eventStatus", 1);
        cV.put("visibility", 0);
        cV.put("transparency", 0);

        return cV;
    }

    /**
     * Stores the Context, then derives baseUri; that call also sets the calendars and eventUri
     * fields as a side effect.
     */
    public void setContext(Context context) {
        this.mContext = context;
        this.baseUri = this.getCalendarUriBase();
    }

    /**
     * Any path other than "events" yields the calendars URI, and a null path throws. API levels up
     * to 7 get the older calendar authority and later levels get com.android.calendar.
     */
    private Uri getCalendarUri(String path) {
        Uri cURI = null;
        if (android.os.Build.VERSION.SDK_INT <= 7) {
            if(path.equals("events"))
                cURI = Uri.parse("content://calendar/events");

            else

                cURI = Uri.parse("content://calendar/calendars");
        }else{
            if(path.equals("events"))
                cURI = Uri.parse("content://com.android.calendar/events");

            else

                cURI = Uri.parse("content://com.android.calendar/calendars");
        }
        Log.d("LOG Add calendar", " cURI ["+calendars+"]");

        return cURI;
    }

    /**
     * Returns the calendars URI converted to a string by concatenation.
     */
    private String getCalendarUriBase() {

        if (Build.VERSION.SDK_INT <= 7) {
            calendars = Uri.parse("content://calendar/calendars");
            eventUri= Uri.parse("content://calendar/events");
        }else{
            calendars = Uri.parse("content://com.android.calendar/calendars");
            eventUri= Uri.parse("content://com.android.calendar/events");
        }
        Log.d("LOG Add calendar base", " base URI ["+calendars+"]");
        return "" + calendars;
    }


    /**
     * insert returns the new row's URI, or null if the provider refuses the row. The result and
     * any exception are only logged, so callers get no signal of failure.
     */
    public void addEvent( ) {
        try {
            Uri insertedUri = mContext.getContentResolver().insert(this.getCalendarUri("events"), toContentValues(this));
            Log.d("LOG Add calendar", "" + insertedUri);
        }catch(Exception e){
            e.printStackTrace();
            Log.d("Exce",e.getMessage());
        }
    }

}
