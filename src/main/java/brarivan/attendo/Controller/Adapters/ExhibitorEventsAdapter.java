/*
 * Reuses EventsAdapter unchanged for an exhibitor's events; the calendar action appears only when
 * eventType is "Upcoming Events", so any other type hides it.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import brarivan.attendo.Model.Events;

import java.util.ArrayList;

/**
 * Rows of the events an exhibitor took part in ("Participated Events"): the same rows, name search
 * and getItm as EventsAdapter.
 */
public class ExhibitorEventsAdapter extends EventsAdapter {

    public ExhibitorEventsAdapter(Context context, FragmentActivity activity, String eventType, ArrayList<Events> events) {
        super(context, activity, eventType, events);
    }
}
