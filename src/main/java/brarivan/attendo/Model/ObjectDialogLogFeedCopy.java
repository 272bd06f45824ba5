/*
 * Wraps any object with a tick flag for a checkable picker row. There is no getter for the flag,
 * so readers use the public field, and callers cast the object back.
 */
package brarivan.attendo.Model;

/**
 * A row of the "copy from another event" picker: the wrapped logbookFeedbackQuestionsCopyModel and
 * whether it is ticked.
 */
public class ObjectDialogLogFeedCopy {
    public Object object;
    public boolean isChecked;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
