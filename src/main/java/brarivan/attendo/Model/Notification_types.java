/*
 * Pairs a category id and name with a mutable pick flag; it is not Serializable, so it cannot ride
 * in a bundle.
 */
package brarivan.attendo.Model;

/**
 * A notification category as the server sends it; field names are the JSON keys. selected is the
 * list's own pick flag.
 */
public class Notification_types {

    String notification_type_id;
    String notification_type_name;
    /**
     * False until setSelected is called or the data sets it.
     */
    boolean selected;

    public String getNotification_type_id() {
        return notification_type_id;
    }

    public String getNotification_type_name() {
        return notification_type_name;
    }

    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
