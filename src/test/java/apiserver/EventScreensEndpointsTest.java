/*
 * Covers the form endpoints for creating and updating events, creating exhibitors and listing
 * their visitors, and saving a guest's personal events, each through post and then checked against
 * server.store(). The event helper always sends a complete, valid step-1 form from organiser 1.
 * Each test varies only the pairs it cares about and then inspects the stored row.
 */
package apiserver;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The event, exhibitor and personal-event form endpoints through real HTTP on loopback, from the seed. */
public class EventScreensEndpointsTest extends ServerTestBase {

    // The seeded organiser (user 1) filling step 1; later pairs override earlier ones.
    private JsonObject event(String endpoint, String... overrides) throws IOException {
        // This form is valid as it stands: event_type_id 4 and expected_guests 2 are ids that
        // create_event expands into a type name and a nested guests object, and the end time is
        // after the start.
        String[] base = {"user_id", "1", "event_name", "Spring Expo", "event_type_id", "4",
                "event_description", "Stands and talks", "event_date", "2030-05-01",
                "event_start_time", "09:00 AM", "event_end_time", "05:00 PM",
                "event_street_address", "1 Road, Leeds", "event_city", "Leeds", "event_country", "UK",
                "event_lat", "53.8", "event_lng", "-1.5", "is_public_event", "yes", "event_cpd", "2.25",
                "expected_guests", "2", "event_schedule", "[{\"time\":\"10:00 AM\",\"detail\":\"Welcome\"}]",
                "timezone", "Europe/London"};
        // Merges the overrides into the base form, so a test can change any single field.
        return post(endpoint, fields(base, overrides));
    }

    @Test
    public void createEventStoresTheEventsShapeAndUpdateKeepsItsFlags() throws IOException {
        // The stored row gets the type name, the organiser's organisation name and the
        // expected-guests object. has_exhibitor starts at "no".
        JsonObject created = event("create_event");
        assertTrue(ok(created));
        JsonObject stored = server.store().find("events", "event_id", created.getAsJsonObject("response").get("event_id").getAsString());
        assertEquals("Exhibition", stored.get("event_type_name").getAsString());
        assertEquals("Northfield Medical Society", stored.get("event_organisation_name").getAsString());
        assertEquals("$9.99", stored.getAsJsonObject("expected_guests").get("cost").getAsString());
        assertEquals("no", stored.get("has_exhibitor").getAsString());
        assertTrue(stored.get("event_schedule").getAsString().contains("Welcome"));

        // Setting the flag directly on the stored row shows that update_event keeps fields the
        // form does not carry, while renaming the same object.
        stored.addProperty("has_exhibitor", "yes");
        JsonObject updated = event("update_event", "event_id", stored.get("event_id").getAsString(), "event_name", "Summer Expo");
        assertTrue(ok(updated));
        assertEquals("Summer Expo", stored.get("event_name").getAsString());
        assertEquals("yes", stored.get("has_exhibitor").getAsString());
        // The update is refused when the sender is guest user 2.
        assertFalse(ok(event("update_event", "event_id", stored.get("event_id").getAsString(), "user_id", "2")));
    }

    @Test
    public void eventFormsAreRefusedWhenIncompleteOutOfOrderOrFromAGuest() throws IOException {
        // The event count is taken first, to prove that none of the refused forms stored an event.
        int seeded = server.store().table("events").size();
        assertFalse(ok(event("create_event", "event_name", "")));
        assertFalse(ok(event("create_event", "event_end_time", "08:00 AM")));
        // A CPD of 1.3 is refused even though 2.25 in the base form is accepted.
        assertFalse(ok(event("create_event", "event_cpd", "1.3")));
        assertFalse(ok(event("create_event", "user_id", "2")));
        assertEquals(seeded, server.store().table("events").size());
    }

    @Test
    public void exhibitorIsStoredOnceAndItsVisitorsComeFromTheVisits() throws IOException {
        JsonObject created = post("create_exhibitor", "user_id", "1", "exhibitor_name", "Ann Lee",
                "exhibitor_company", "Lee Labs", "exhibitor_email", "ann@lee.example", "exhibitor_phone", "0113");
        assertTrue(ok(created));
        String id = created.getAsJsonObject("response").get("exhibitor_id").getAsString();
        assertEquals("Lee Labs", server.store().find("exhibitors", "exhibitor_id", id).get("exhibitor_company").getAsString());
        // An email that differs only in case from an existing exhibitor's is refused.
        assertFalse(ok(post("create_exhibitor", "user_id", "1", "exhibitor_name", "Ann",
                "exhibitor_company", "Other", "exhibitor_email", "ANN@lee.example")));

        // The visit is added straight to the table for event 7, which need not exist, because
        // visitors are read only from the visits.
        JsonObject visit = new JsonObject();
        visit.addProperty("exhibitor_id", id);
        visit.addProperty("event_id", "7");
        visit.addProperty("user_id", "2");
        server.store().table("exhibitor_visits").add(visit);
        JsonObject visitors = post("exhibitor_visitors", "user_id", "1", "exhibitor_id", id, "event_id", "7");
        assertEquals(1, visitors.getAsJsonArray("response").size());
        assertEquals("sam.patel", visitors.getAsJsonArray("response").get(0).getAsJsonObject().get("user_name").getAsString());
        // The same exhibitor at a different event has no visitors, so the list is empty.
        assertEquals(0, post("exhibitor_visitors", "exhibitor_id", id, "event_id", "8").getAsJsonArray("response").size());
    }

    @Test
    public void personalEventKeepsItsPictures() throws IOException {
        // Pictures are sent as a JSON array of Base64 strings. Each is stored as a file, and the
        // row keeps its name under non_event_picture.
        String image = Base64.getEncoder().encodeToString(new byte[]{1, 2, 3});
        JsonObject created = post("create_personal_event", "user_id", "2", "non_event_name", "First aid course",
                "non_event_date", "2024-03-02", "non_event_cpd", "3.5", "non_event_pictures", "[\"" + image + "\"]");
        assertTrue(ok(created));
        JsonObject stored = server.store().table("non_attendo_events").get(0).getAsJsonObject();
        String picture = stored.getAsJsonArray("non_event_pictures").get(0).getAsJsonObject().get("non_event_picture").getAsString();
        assertEquals(3, server.store().file(picture).length);
        // A date written as 02/03/2024 rather than 2024-03-02 is refused.
        assertFalse(ok(post("create_personal_event", "user_id", "2", "non_event_name", "x",
                "non_event_date", "02/03/2024", "non_event_cpd", "1")));
    }
}
