/*
 * Groups one past event's name with its logbook and feedback questions, read through getters; each
 * nested class holds one question.
 */
package brarivan.attendo.Model;

import java.util.List;

/**
 * A past event's logbook and feedback questions as the server sends them for copying; field names
 * are the JSON keys. A logbook question's options come as one comma-joined string.
 */
public class logbookFeedbackQuestionsCopyModel {

    String event_name;
    /**
     * Neither list is initialised, so each is null when the data lacks that key.
     */
    List<Logbook> logbook;
    List<Feedback> feedback;

    public String getEvent_name() {
        return event_name;
    }

    public List<Logbook> getLogbook() {
        return logbook;
    }

    public List<Feedback> getFeedback() {
        return feedback;
    }

    public static class Logbook {
        String question;
        /**
         * The index and type stay strings as received.
         */
        String question_index;
        String type;
        String options;

        public String getQuestion() {
            return question;
        }

        public String getQuestion_index() {
            return question_index;
        }

        public String getType() {
            return type;
        }

        public String getOptions() {
            return options;
        }
    }

    public static class Feedback {
        String question;
        /**
         * Feedback questions carry an id instead of an index and a type.
         */
        String feedback_id;

        public String getQuestion() {
            return question;
        }

        public String getFeedback_id() {
            return feedback_id;
        }
    }
}
