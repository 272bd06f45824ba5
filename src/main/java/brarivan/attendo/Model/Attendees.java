/*
 * Holds one attendee record with read-only getters; no setter exists, so the values come only from
 * whatever fills the fields directly. Every field, ids and statuses included, is a String returned
 * exactly as received, with no checks or conversion.
 */
package brarivan.attendo.Model;

/**
 * A guest of an event as the server sends it; field names are the JSON keys. attendance_status
 * tells how the guest checked in ("auto" QR, "code" PIN, anything else by hand).
 */
public class Attendees {

    /**
     * Ids are kept as text, not numbers, so callers compare them as strings.
     */
    String user_id;
    String user_name;
    String email;
    String picture;
    String profession;
    String user_registration_status;
    String attendance_status;
    String organisation_id;
    String profile_visibility_status;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    public String getProfession() {
        return profession;
    }

    public String getUser_registration_status() {
        return user_registration_status;
    }

    public String getAttendance_status() {
        return attendance_status;
    }

    public String getOrganisation_id() {
        return organisation_id;
    }

    public String getProfile_visibility_status() {
        return profile_visibility_status;
    }
}
