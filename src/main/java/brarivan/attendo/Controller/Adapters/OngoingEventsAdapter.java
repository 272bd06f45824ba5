/*
 * Extends EventsAdapter with a live countdown: getView lets the parent build and fill the row,
 * then starts a CountDownTimer for that row view, kept in mTimers under the view object. Because
 * each call first cancels the view's old timer, a view never runs two countdowns, and the map
 * holds at most one entry per row view created. GetTimeLeft formats the first value and every
 * tick. Hosts must call CancelTimers when the list goes away, since a CountDownTimer keeps firing
 * until cancelled or finished.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import brarivan.attendo.Model.Events;
import brarivan.attendo.Utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Rows of the running events, as in EventsAdapter, each with a countdown to the event's end
 * ("yyyy-MM-dd" date and "hh:mm a" end time) that ticks every second. Each row view owns one
 * timer, restarted when the row is bound to another event; CancelTimers stops them all.
 */
public class OngoingEventsAdapter extends EventsAdapter {

    // The running countdown of each row view.
    HashMap<View, CountDownTimer> mTimers = new HashMap<>();

    public OngoingEventsAdapter(Context context, FragmentActivity activity, ArrayList<Events> events) {
        // The type is fixed, so EventsAdapter's calendar action is always hidden here.
        super(context, activity, "Ongoing Events", events);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final ViewHolder holder = (ViewHolder) view.getTag();
        // position indexes the filtered list, the same one super.getView just bound.
        Events event = mFilterArray.get(position);

        // A recycled row stops the countdown of the event it showed before.
        CountDownTimer oldTimer = mTimers.remove(view);
        if (oldTimer != null) {
            oldTimer.cancel();
        }

        holder.tvTimeLeft.setVisibility(View.VISIBLE);
        // Milliseconds until the event's end; 90,000 ms left shows "Ends in 00:01:30" at once.
        long millisLeft = Utility.getMilliseconds(event.getEvent_date() + " " + event.getEvent_end_time()) - System.currentTimeMillis();
        // An event already past its end gets no timer and shows "Event ended".
        if (millisLeft <= 0) {
            holder.tvTimeLeft.setText(GetTimeLeft(0));
        } else {
            holder.tvTimeLeft.setText(GetTimeLeft(millisLeft));
            // Ticks every 1000 ms and writes to the captured holder; the next getView for this
            // view cancels this timer first.
            CountDownTimer timer = new CountDownTimer(millisLeft, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    holder.tvTimeLeft.setText(GetTimeLeft(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    holder.tvTimeLeft.setText(GetTimeLeft(0));
                }
            };
            // Keyed by the view, not the position, since the same view comes back as convertView
            // for other positions.
            mTimers.put(view, timer);
            timer.start();
        }
        return view;
    }

    /**
     * "Ends in 01:05:09" for 1 h 5 min 9 s left; "Event ended" once nothing is left.
     */
    public static String GetTimeLeft(long millisLeft) {
        if (millisLeft <= 0) {
            return "Event ended";
        }
        // Integer division drops the leftover milliseconds: 3,909,999 ms gives 3909 s, shown as
        // 01:05:09. Hours are not capped at 24, so 30 hours reads "Ends in 30:00:00".
        long seconds = millisLeft / 1000;
        // Locale.US keeps ASCII digits whatever the device language.
        return String.format(Locale.US, "Ends in %02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Stops every running countdown; the host calls it when its view goes.
     */
    public void CancelTimers() {
        for (CountDownTimer timer : mTimers.values()) {
            timer.cancel();
        }
        // Cleared so later getView calls start from an empty map.
        mTimers.clear();
    }
}
