/*
 * Serializable answer to one feedback question: its text, string id, integer position and float
 * rating.
 */
package brarivan.attendo.Model;

import java.io.Serializable;

public class FeedBack  implements Serializable{

    /**
     * Fields are public as well as exposed through getters and setters, so direct writes and
     * setter calls change the same values.
     */
    public String mQuestion;
    public String mQuestionID;
    public int mQuestionIndex;
    /**
     * Rating stays 0 until set.
     */
    public float mQuestionRat;

    public String getmQuestionID() {
        return mQuestionID;
    }

    public void setmQuestionID(String mQuestionID) {
        this.mQuestionID = mQuestionID;
    }

    public int getmQuestionIndex() {
        return mQuestionIndex;
    }

    public void setmQuestionIndex(int mQuestionIndex) {
        this.mQuestionIndex = mQuestionIndex;
    }

    public float getmQuestionRat() {
        return mQuestionRat;
    }

    public void setmQuestionRat(float mQuestionRat) {
        this.mQuestionRat = mQuestionRat;
    }

    public String getmQuestion() {
        return mQuestion;
    }

    public void setmQuestion(String mQuestion) {
        this.mQuestion = mQuestion;
    }
}
