package brarivan.attendo.Model;

/**
 * A picture of a personal event as the server sends it; the field name is the JSON key (a file
 * name under the server's images path).
 */
public class Pictures {

    String non_event_picture;

    public String getNon_event_picture() {
        return non_event_picture;
    }
}
