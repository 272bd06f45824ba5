/*
 * Holds a user's profile fields, organisation and subscription settings. Only the two subscription
 * settings can be changed in place, and changing them alters only this object, not any stored JSON
 * copy. The secondary organisations are Organisations objects, which are Serializable, so the
 * whole user can be serialized.
 */
package brarivan.attendo.Model;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it (login, profile); field names are the JSON keys. Stored as JSON in the preferences.
 */
public class User implements Serializable {

    String user_id;
    /**
     * The user type and the status fields are strings as received, so compare their text.
     */
    String user_type;
    String user_name;
    String first_name;
    String last_name;
    String email;
    String phone;
    String address;
    String profession;
    String picture;
    String organisation_id;
    String organisation_name;
    String profile_visibility_status;
    String user_registration_status;
    /**
     * A primitive float, 0 until the data sets it.
     */
    float ratings;
    String email_subscription;
    String notification_subscription;
    /**
     * Has no initialiser, unlike the lists in Non_attendo_events and Notifications, so it is null
     * unless the data fills it; check for null before iterating.
     */
    List<Organisations> seconday_organisations;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getProfession() {
        return profession;
    }

    public String getPicture() {
        return picture;
    }

    public String getOrganisation_id() {
        return organisation_id;
    }

    public String getOrganisation_name() {
        return organisation_name;
    }

    public String getProfile_visibility_status() {
        return profile_visibility_status;
    }

    public String getUser_registration_status() {
        return user_registration_status;
    }

    public float getRatings() {
        return ratings;
    }

    public String getEmail_subscription() {
        return email_subscription;
    }

    public String getNotification_subscription() {
        return notification_subscription;
    }

    /**
     * Setters exist only for the two subscription fields.
     */
    public void setEmail_subscription(String email_subscription) {
        this.email_subscription = email_subscription;
    }

    public void setNotification_subscription(String notification_subscription) {
        this.notification_subscription = notification_subscription;
    }

    public List<Organisations> getSeconday_organisations() {
        return seconday_organisations;
    }

}
