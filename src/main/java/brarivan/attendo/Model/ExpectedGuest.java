/*
 * Serializable record of an integer id with a guest count and a cost, both held as strings, so
 * numeric use must parse them first.
 */
package brarivan.attendo.Model;

import java.io.Serializable;

public class ExpectedGuest implements Serializable {


    String cost;
    String num_of_guests;
    int id;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getNum_of_guests() {
        return num_of_guests;
    }
    public void setNum_of_guests(String num_of_guests) {
        this.num_of_guests = num_of_guests;
    }


    public String getCost() {
        return cost;
    }
    public void setCost(String cost) {
        this.cost = cost;
    }


}
