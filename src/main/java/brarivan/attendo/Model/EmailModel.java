/*
 * Holds one mail record with read-only getters: ids are ints, which stay 0 when never set, while
 * names, subject, body, time and read flag stay strings, null when never set.
 */
package brarivan.attendo.Model;

/**
 * A mail as the server sends it (listing and detail); field names are the JSON keys ("creater_id"
 * is the sender's user id). created_at is "date time".
 */
public class EmailModel {

    int id;
    int creater_id;
    int recipient_id;
    String sender_name;
    String recipient_name;
    String subject;
    String message;
    String created_at;
    /**
     * A string, not a boolean, so callers compare its text.
     */
    String is_read;

    public int getId() {
        return id;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public int getRecipient_id() {
        return recipient_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getRecipient_name() {
        return recipient_name;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getIs_read() {
        return is_read;
    }
}
