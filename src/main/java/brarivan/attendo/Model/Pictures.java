/*
 * Wraps a single picture file name read through its getter; being Serializable lets a
 * Non_attendo_events holding a list of these be serialized too.
 */
package brarivan.attendo.Model;

import java.io.Serializable;

/**
 * A picture of a personal event as the server sends it; the field name is the JSON key (a file
 * name under the server's images path). Serializable: it travels in its event's bundle.
 */
public class Pictures implements Serializable {

    String non_event_picture;

    public String getNon_event_picture() {
        return non_event_picture;
    }
}
