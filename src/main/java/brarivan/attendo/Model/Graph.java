/*
 * Holds one event's reporting figures: name, id, date, rating, registration month and the
 * registered, arrived, expected, interested and total guest counts.
 */
package brarivan.attendo.Model;

public class Graph {

    /**
     * All ten values are strings and start null, so counts and ratings must be parsed before any
     * arithmetic.
     */
    String  Event_name,Event_rating,Registered_month,Registered_guest,Event_Id,
            arrived_guest,Expexted_guest,Interested_guest,total_guest,Event_Date;

    public String getEvent_Date() {
        return Event_Date;
    }

    public void setEvent_Date(String event_Date) {
        // Setters whose parameter differs from the field only by letter case assign the field
        // without this, which works because Java names are case-sensitive.
        Event_Date = event_Date;
    }

    public String getTotal_guest() {
        return total_guest;
    }

    public void setTotal_guest(String total_guest) {
        this.total_guest = total_guest;
    }

    public String getInterested_guest() {
        return Interested_guest;
    }

    public void setInterested_guest(String interested_guest) {
        Interested_guest = interested_guest;
    }

    public String getExpexted_guest() {
        return Expexted_guest;
    }

    public void setExpexted_guest(String expexted_guest) {
        Expexted_guest = expexted_guest;
    }

    public String getArrived_guest() {
        return arrived_guest;
    }

    public void setArrived_guest(String arrived_guest) {
        this.arrived_guest = arrived_guest;
    }

    public String getEvent_Id() {
        return Event_Id;
    }

    public void setEvent_Id(String event_Id) {
        Event_Id = event_Id;
    }

    public String getEvent_name() {
        return Event_name;
    }

    /**
     * The parameter is named event_title, but it sets Event_name, which getEvent_name returns.
     */
    public void setEvent_name(String event_title) {
        this.Event_name = event_title;
    }

    public String getEvent_rating() {
        return Event_rating;
    }

    public void setEvent_rating(String rating) {
        this.Event_rating = rating;
    }

    public String getRegistered_month() {
        return Registered_month;
    }

    public void setRegistered_month(String registered_month) {
        this.Registered_month = registered_month;
    }

    public String getRegistered_guest() {
        return Registered_guest;
    }

    public void setRegistered_guest(String registered_guest) {
        this.Registered_guest = registered_guest;
    }



}
