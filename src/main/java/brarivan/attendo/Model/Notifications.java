/*
 * Carries one notification's text, picture, timing and status fields as strings, plus its list of
 * recipient ids. Nothing has a setter; only the list returned by getNotification_users can be
 * changed.
 */
package brarivan.attendo.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A notification as the server sends it; field names are the JSON keys. notification_users holds
 * the recipients' user ids as strings; it starts empty so a new notification has none.
 * Serializable: it travels in a bundle to the edit screen.
 */
public class Notifications implements Serializable {

    String notification_id;
    String notification_name;
    String notification_subject;
    String notification_description;
    String notification_picture;
    /**
     * The read status and is_my_created stay strings as received, so compare their text rather
     * than treating them as booleans.
     */
    String notification_read_status;
    /**
     * The firing time is kept unparsed, in whatever format the server sends.
     */
    String firing_date_time;
    String is_my_created;
    List<String> notification_users = new ArrayList<>();

    public String getNotification_id() {
        return notification_id;
    }

    public String getNotification_name() {
        return notification_name;
    }

    public String getNotification_subject() {
        return notification_subject;
    }

    public String getNotification_description() {
        return notification_description;
    }

    public String getNotification_picture() {
        return notification_picture;
    }

    public String getNotification_read_status() {
        return notification_read_status;
    }

    public String getFiring_date_time() {
        return firing_date_time;
    }

    public String getIs_my_created() {
        return is_my_created;
    }

    /**
     * Returns the live list, not a copy, so adding ids here changes this notification's
     * recipients.
     */
    public List<String> getNotification_users() {
        return notification_users;
    }
}
