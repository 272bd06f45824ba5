/*
 * Holds one personal event's text fields and its list of pictures, all read through getters.
 */
package brarivan.attendo.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A guest's own (personal, non-AttendO) CPD event as the server sends it; field names are the JSON
 * keys. Serializable: it travels in a bundle.
 */
public class Non_attendo_events implements Serializable {

    String non_event_name;
    String non_event_description;
    String non_event_date;
    /**
     * The CPD value stays a string; callers convert it if they need a number.
     */
    String non_event_cpd;
    String non_event_address;
    /**
     * Starts empty rather than null. getNon_event_pictures hands out this same list, so changes
     * made through it alter the event.
     */
    ArrayList<Pictures> non_event_pictures = new ArrayList<>();

    public String getNon_event_name() {
        return non_event_name;
    }

    public String getNon_event_description() {
        return non_event_description;
    }

    public String getNon_event_date() {
        return non_event_date;
    }

    public String getNon_event_cpd() {
        return non_event_cpd;
    }

    public String getNon_event_address() {
        return non_event_address;
    }

    public ArrayList<Pictures> getNon_event_pictures() {
        return non_event_pictures;
    }
}
