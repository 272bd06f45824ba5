/*
 * Wraps the list of received EmailModel messages; it starts empty, and the getter returns the same
 * list, so additions through it are kept.
 */
package brarivan.attendo.Model;

import java.util.ArrayList;

public class MailReceived {

    private ArrayList<EmailModel> ReceivedList=new ArrayList<EmailModel>();

    public ArrayList<EmailModel> getReceivedList() {
        return ReceivedList;
    }

    public void setReceivedList(ArrayList<EmailModel> receivedList) {
        this.ReceivedList = receivedList;
    }

    @Override
    public String toString() {
        return "MailReceived{" +
                "ReceivedList=" + ReceivedList +
                '}';
    }
}
