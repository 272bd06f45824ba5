/*
 * Lets each create-event step report its position to a single host.
 */
package brarivan.attendo.Utilities;

/**
 * Implemented by the create-event host; each step tells it which step (0 to 4) is showing.
 */
public interface CreateEventStepsListener {

    void UpdateSteps(int currentStep);
}
