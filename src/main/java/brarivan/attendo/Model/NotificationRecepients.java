/*
 * Holds one possible recipient's id, names and picture, plus a pick flag that a list toggles;
 * unlike most models here, it is not Serializable.
 */
package brarivan.attendo.Model;

/**
 * A guest of the organisation a notification can go to, as the server sends it; field names are
 * the JSON keys. select is the list's own pick flag.
 */
public class NotificationRecepients {

    String user_id;
    String first_name;
    String last_name;
    String picture;
    /**
     * A primitive, so it is false until setSelect or the data sets it.
     */
    boolean select;

    public String getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPicture() {
        return picture;
    }

    public boolean isSelect() {
        return select;
    }
    public void setSelect(boolean select) {
        this.select = select;
    }
}
