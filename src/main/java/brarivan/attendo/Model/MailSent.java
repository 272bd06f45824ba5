/*
 * Wraps the list of sent EmailModel messages, starting empty and handed out by reference through
 * getSentList.
 */
package brarivan.attendo.Model;

import java.util.ArrayList;

public class MailSent {

    private ArrayList<EmailModel> SentList=new ArrayList<EmailModel>();

    public ArrayList<EmailModel> getSentList() {
        return SentList;
    }

    public void setSentList(ArrayList<EmailModel> sentList) {
        this.SentList = sentList;
    }

    @Override
    public String toString() {
        return "MailSent{" +
                "SentList=" + SentList +
                '}';
    }
}
