/*
 * Holds a recipient's numeric id and names. The id and user name have setters, so a picker can
 * build group rows itself.
 */
package brarivan.attendo.Model;

/**
 * A person mail or a notification can go to, as the server sends it; field names are the JSON
 * keys. Negative user ids are group rows of the notification picker (-1 all guests).
 */
public class Recipent {

    /**
     * An int, unlike the string ids of the other models, so it must be converted before comparing
     * it with them.
     */
    int user_id;
    String user_name;
    String first_name;
    String last_name;

    public int getUser_id() {
        return user_id;
    }
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }
}
