package brarivan.attendo.Utilities;

/**
 * Keys shared between screens.
 */
public class Constants {

    /** Bundle key of the guest list a GuestsFragment shows ("Interested Guests", "Attended Guests", "Organisation Members"). */
    public static final String USER_TYPE = "USER_TYPE";
}
