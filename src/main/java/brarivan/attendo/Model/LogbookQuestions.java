/*
 * Serializable set of five option strings with a checked flag. It is the element type of Logbook's
 * question list, so it must stay serializable for Logbook to serialize.
 */
package brarivan.attendo.Model;

import java.io.Serializable;

public class LogbookQuestions implements Serializable {

    public String mLogOption1;
    public String mLogOption2;
    public String mLogOption3;
    public String mLogOption4;
    public String mLogOption5;
    /**
     * Public, with no getter or setter; it defaults to false and is read and written directly.
     */
    public boolean isChecked;

    public String getmLogOption1() {
        return mLogOption1;
    }

    public void setmLogOption1(String mLogOption1) {
        this.mLogOption1 = mLogOption1;
    }

    public String getmLogOption2() {
        return mLogOption2;
    }

    public void setmLogOption2(String mLogOption2) {
        this.mLogOption2 = mLogOption2;
    }

    public String getmLogOption3() {
        return mLogOption3;
    }

    public void setmLogOption3(String mLogOption3) {
        this.mLogOption3 = mLogOption3;
    }

    public String getmLogOption4() {
        return mLogOption4;
    }

    public void setmLogOption4(String mLogOption4) {
        this.mLogOption4 = mLogOption4;
    }

    public String getmLogOption5() {
        return mLogOption5;
    }

    public void setmLogOption5(String mLogOption5) {
        this.mLogOption5 = mLogOption5;
    }
}
