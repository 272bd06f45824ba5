/*
 * Serializable model of one logbook question with its text, up to five option strings, a separate
 * options string, a type, a response type and an answer text. It also holds an index and an id as
 * strings, plus a list of LogbookQuestions. Every field is public as well as reachable through
 * getters and setters.
 */
package brarivan.attendo.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Logbook  implements Serializable {
    public String mLogQuestion;
    public String mLogOption1;
    public String mLogOption2;
    public String mLogOption3;
    public String mLogOption4;
    public String mLogOption5;
    /**
     * options is kept apart from the five option fields; nothing here keeps them in step.
     */
    public String options;
    public String mtype;
    /**
     * Only text starts as an empty string, so toString shows it as '' while other unset fields
     * print null.
     */
    public String text = "";
    public String mQuestionInDex;
    public String mQuestionID;

    public String mResponseType;

    /**
     * Starts as an empty list, and the getter returns this same list, so changes made through it
     * change this Logbook; the setter can replace it, even with null. Its element type is
     * serializable, so the Logbook serializes with its list.
     */
    public ArrayList<LogbookQuestions> mLogQuestionArray = new ArrayList<LogbookQuestions>();

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<LogbookQuestions> getmLogQuestionArray() {
        return mLogQuestionArray;
    }

    public void setmLogQuestionArray(ArrayList<LogbookQuestions> mLogQuestionArray) {
        this.mLogQuestionArray = mLogQuestionArray;
    }

    public String getmResponseType() {
        return mResponseType;
    }

    public void setmResponseType(String mResponseType) {
        this.mResponseType = mResponseType;
    }

    public String getmQuestionInDex() {
        return mQuestionInDex;
    }

    public void setmQuestionInDex(String mQuestionInDex) {
        this.mQuestionInDex = mQuestionInDex;
    }

    public String getmQuestionID() {
        return mQuestionID;
    }

    public void setmQuestionID(String mQuestionID) {
        this.mQuestionID = mQuestionID;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getmLogQuestion() {
        return mLogQuestion;
    }

    public void setmLogQuestion(String mLogQuestion) {
        this.mLogQuestion = mLogQuestion;
    }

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

    @Override
    public String toString() {
        // Each list element prints with the default Object string, since LogbookQuestions defines
        // no toString.
        return "Logbook{" +
                "mLogQuestion='" + mLogQuestion + '\'' +
                ", mLogOption1='" + mLogOption1 + '\'' +
                ", mLogOption2='" + mLogOption2 + '\'' +
                ", mLogOption3='" + mLogOption3 + '\'' +
                ", mLogOption4='" + mLogOption4 + '\'' +
                ", mLogOption5='" + mLogOption5 + '\'' +
                ", options='" + options + '\'' +
                ", mtype='" + mtype + '\'' +
                ", text='" + text + '\'' +
                ", mQuestionInDex='" + mQuestionInDex + '\'' +
                ", mQuestionID='" + mQuestionID + '\'' +
                ", mResponseType='" + mResponseType + '\'' +
                ", mLogQuestionArray=" + mLogQuestionArray +
                '}';
    }
}
