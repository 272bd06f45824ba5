/*
 * Holds one organisation's id, name, address, website and image as strings, with a mutable pick
 * flag. Being Serializable lets it travel inside a serialized User.
 */
package brarivan.attendo.Model;

import java.io.Serializable;

/**
 * An organisation as the server sends it; field names are the JSON keys. selected is the list's own pick flag.
 */
public class Organisations implements Serializable {

    String organisation_id;
    String organisation_name;
    String organisation_address;
    String organisation_website;
    String organisation_image;
    /**
     * Not transient, so a serialized copy keeps whatever pick was made before it was written; it
     * is false by default.
     */
    boolean selected;

    public String getOrganisation_id() {
        return organisation_id;
    }

    public String getOrganisation_name() {
        return organisation_name;
    }

    public String getOrganisation_address() {
        return organisation_address;
    }

    public String getOrganisation_website() {
        return organisation_website;
    }

    public String getOrganisation_image() {
        return organisation_image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
