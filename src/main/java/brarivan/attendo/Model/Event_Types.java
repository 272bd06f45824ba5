/*
 * Holds one event type; only selected can be changed after the object is filled, and it starts
 * false, so every type begins unpicked.
 */
package brarivan.attendo.Model;

/**
 * An event type as the server sends it; field names are the JSON keys. selected is the list's own
 * pick flag.
 */
public class Event_Types {

    String event_type_id;
    String event_type_name;
    boolean selected;

    public String getEvent_type_id() {
        return event_type_id;
    }

    public String getEvent_type_name() {
        return event_type_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
