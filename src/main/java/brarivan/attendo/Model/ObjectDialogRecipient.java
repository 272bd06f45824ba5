/*
 * Pairs a wrapped object with a checked flag; getRecipient and equals cast the object to Recipent,
 * so a non-null object of any other type makes them throw ClassCastException.
 */
package brarivan.attendo.Model;

public class ObjectDialogRecipient{
public Object object;
public boolean isChecked;

public Object getObject() {
        return object;
        }

public Recipent getRecipient() {
        return (Recipent)object;
        }



public void setObject(Object object) {
        this.object = object;
        }

public boolean isChecked() {
        return isChecked;
        }

public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        }

/**
 * Two entries match when getUser_id of their wrapped Recipent objects compare equal with ==; the
 * checked flag is ignored.
 */
@Override
public boolean equals(Object o) {
        if(o==null)
        return false;
        if(((Recipent)((ObjectDialogRecipient) o).getObject()).getUser_id()==((Recipent)getObject()).getUser_id())
        return true;
        if (o instanceof ObjectDialogRecipient) {
        return false;
        }
        return false;
        }
@Override
public String toString() {
        return "ObjectDialogRecipient{" +
        "object=" + object +
        ", isChecked=" + isChecked +
        '}';
        }
        }
