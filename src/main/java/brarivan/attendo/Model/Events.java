/*
 * Carries every field of one event as text, including ids, coordinates, CPD hours, flags and
 * times, with getters and setters used by lists, detail screens, calendar export and analytics
 * pages. The list adapters read name, date, "hh:mm a" start and end times, address and photo, and
 * join date and time text into one string before parsing. The has_ and status fields hold the
 * server's values unchanged; nothing in the class converts or checks them.
 */
package brarivan.attendo.Model;

import java.io.Serializable;

/**
 * An event as the server sends it (event lists, event detail, attendance code) or as read from an
 * event QR code; field names are the JSON keys. Serializable: it travels in bundles and, as bytes,
 * in the feedback alarm's intent. expected_guests starts filled so the payment step can copy the
 * server's tier into it.
 */
public class Events implements Serializable {

    /**
     * Passed by the analytics pager as every page's "EVENT_ID" argument.
     */
    String event_id;
    String event_merge_id;
    String event_class;
    String user_id;
    String event_name;
    /**
     * Becomes the calendar entry's description when the event is exported.
     */
    String event_description;
    String is_public_event;
    String event_country;
    String event_city;
    String event_street_address;
    /**
     * Coordinates are kept as text, so readers must parse them.
     */
    String event_lat;
    String event_lng;
    /**
     * CPD hours as text; CpdEventsAdapter prefixes "CPD : " and shows nothing when null.
     */
    String event_cpd;
    /**
     * Read as "yyyy-MM-dd" by the countdown, which joins it with event_end_time before parsing.
     */
    String event_date;
    /**
     * Text in "hh:mm a" form, such as "09:00 AM"; EventsAdapter shows start and end joined by " -
     * ".
     */
    String event_start_time;
    String event_end_time;
    /**
     * A file name, not a full address; EventsAdapter appends it to the image path and shows a
     * placeholder when null or empty.
     */
    String event_photo;
    String event_web_url;
    String event_status;
    String event_type_id;
    String event_type_name;
    String event_organisation_id;
    String event_organisation_name;
    /**
     * The has_ values stay as the server's text, not booleans.
     */
    String has_exhibitor;
    String has_logbook;
    String has_feedback;
    String feedback_url;
    String has_filled_logbook;
    String has_filled_feedback;
    String payment_status;
    /** The schedule as JSON text: [{"time":"hh:mm a","detail":...},...]. */
    String event_schedule;
    /**
     * Because Events is Serializable, ExpectedGuest must be Serializable too, or writing an Events
     * into a bundle or to bytes throws NotSerializableException.
     */
    public ExpectedGuest expected_guests = new ExpectedGuest();

    public String getEvent_id() {
        return event_id;
    }
    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_merge_id() {
        return event_merge_id;
    }
    public void setEvent_merge_id(String event_merge_id) {
        this.event_merge_id = event_merge_id;
    }

    public String getEvent_class() {
        return event_class;
    }
    public void setEvent_class(String event_class) {
        this.event_class = event_class;
    }

    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getEvent_name() {
        return event_name;
    }
    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_description() {
        return event_description;
    }
    public void setEvent_description(String event_description) {
        this.event_description = event_description;
    }

    public String getIs_public_event() {
        return is_public_event;
    }

    public void setIs_public_event(String is_public_event) {
        this.is_public_event = is_public_event;
    }

    public String getEvent_country() {
        return event_country;
    }
    public void setEvent_country(String event_country) {
        this.event_country = event_country;
    }

    public String getEvent_city() {
        return event_city;
    }
    public void setEvent_city(String event_city) {
        this.event_city = event_city;
    }

    public String getEvent_street_address() {
        return event_street_address;
    }
    public void setEvent_street_address(String event_street_address) {
        this.event_street_address = event_street_address;
    }

    public String getEvent_lat() {
        return event_lat;
    }
    public void setEvent_lat(String event_lat) {
        this.event_lat = event_lat;
    }

    public String getEvent_lng() {
        return event_lng;
    }
    public void setEvent_lng(String event_lng) {
        this.event_lng = event_lng;
    }

    public String getEvent_cpd() {
        return event_cpd;
    }

    public void setEvent_cpd(String event_cpd) {
        this.event_cpd = event_cpd;
    }

    public String getEvent_date() {
        return event_date;
    }
    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public String getEvent_start_time() {
        return event_start_time;
    }
    public void setEvent_start_time(String event_start_time) {
        this.event_start_time = event_start_time;
    }

    public String getEvent_end_time() {
        return event_end_time;
    }
    public void setEvent_end_time(String event_end_time) {
        this.event_end_time = event_end_time;
    }

    public String getEvent_photo() {
        return event_photo;
    }
    public void setEvent_photo(String event_photo) {
        this.event_photo = event_photo;
    }

    public void setEvent_web_url(String event_web_url) {
        this.event_web_url = event_web_url;
    }

    public void setEvent_status(String event_status) {
        this.event_status = event_status;
    }

    public String getEvent_type_id() {
        return event_type_id;
    }

    public void setEvent_type_id(String event_type_id) {
        this.event_type_id = event_type_id;
    }

    public String getEvent_type_name() {
        return event_type_name;
    }
    public void setEvent_type_name(String event_type_name) {
        this.event_type_name = event_type_name;
    }

    public String getEvent_organisation_id() {
        return event_organisation_id;
    }
    public void setEvent_organisation_id(String event_organisation_id) {
        this.event_organisation_id = event_organisation_id;
    }

    public String getEvent_organisation_name() {
        return event_organisation_name;
    }
    public void setEvent_organisation_name(String event_organisation_name) {
        this.event_organisation_name = event_organisation_name;
    }

    public String getHas_exhibitor() {
        return has_exhibitor;
    }
    public void setHas_exhibitor(String has_exhibitor) {
        this.has_exhibitor = has_exhibitor;
    }

    public String getHas_logbook() {
        return has_logbook;
    }
    public void setHas_logbook(String has_logbook) {
        this.has_logbook = has_logbook;
    }

    public String getHas_feedback() {
        return has_feedback;
    }
    public void setHas_feedback(String has_feedback) {
        this.has_feedback = has_feedback;
    }

    public void setFeedback_url(String feedback_url) {
        this.feedback_url = feedback_url;
    }

    /**
     * The filled-logbook and filled-feedback values can only be read here; no setter exists for
     * them.
     */
    public String getHas_filled_logbook() {
        return has_filled_logbook;
    }

    public String getHas_filled_feedback() {
        return has_filled_feedback;
    }

    public String getPayment_status() {
        return payment_status;
    }

    /**
     * Returns the raw JSON text unparsed; callers parse the list themselves.
     */
    public String getEvent_schedule() {
        return event_schedule;
    }

    public void setEvent_schedule(String event_schedule) {
        this.event_schedule = event_schedule;
    }

}
