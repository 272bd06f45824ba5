package brarivan.attendo.Utilities;

/**
 * Only the type of an unused field of PickLocationActivity; LocationClass does the location work.
 */
public class GPSTracker {
}
