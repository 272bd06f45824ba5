/*
 * Carries one exhibitor's details as strings that callers can only read. The selection flag is the
 * sole field with a setter, so it is the only part a list can change while the object is kept or
 * passed along whole.
 */
package brarivan.attendo.Model;

import java.io.Serializable;

/**
 * An exhibitor as the server sends it; field names are the JSON keys. is_selected marks the
 * exhibitors already chosen for an event. Serializable: it travels in a bundle.
 */
public class Exhibitors implements Serializable {

    String exhibitor_id;
    String exhibitor_name;
    String exhibitor_company;
    String exhibitor_email;
    String exhibitor_phone;
    String exhibitor_website;
    String exhibitor_description;
    String exhibitor_picture;
    /**
     * Kept as the server's string, not a boolean, so compare its text rather than parsing it.
     */
    String exhibitor_qr_exists;
    /**
     * A primitive, so it is false until setIs_selected or the incoming data sets it.
     */
    boolean is_selected;

    public String getExhibitor_id() {
        return exhibitor_id;
    }

    public String getExhibitor_name() {
        return exhibitor_name;
    }

    public String getExhibitor_company() {
        return exhibitor_company;
    }

    public String getExhibitor_email() {
        return exhibitor_email;
    }

    public String getExhibitor_phone() {
        return exhibitor_phone;
    }

    public String getExhibitor_website() {
        return exhibitor_website;
    }

    public String getExhibitor_description() {
        return exhibitor_description;
    }

    public String getExhibitor_picture() {
        return exhibitor_picture;
    }

    public String getExhibitor_qr_exists() {
        return exhibitor_qr_exists;
    }

    public boolean isIs_selected() {
        return is_selected;
    }
    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
