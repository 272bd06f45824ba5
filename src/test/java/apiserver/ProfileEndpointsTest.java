/*
 * Checks what get_profile returns when a user views their own profile or someone else's, and what
 * happens when it is private.
 */
package apiserver;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** get_profile: what the owner and another viewer are given. */
public class ProfileEndpointsTest extends ServerTestBase {

    /**
     * The viewer is sent apart from the profile's owner, which decides how much is returned.
     */
    private JsonObject profile(String userId, String viewerId) throws IOException {
        return post("get_profile", "user_id", userId, "viewer_id", viewerId);
    }

    @Test
    public void ownerSeesSettingsAnotherViewerOnlyThePublicProfile() throws IOException {
        JsonObject own = profile("2", "2").getAsJsonObject("response");
        // Only the owner gets settings such as the email subscription, plus the secondary
        // organisations resolved to names, the second one here being organisation 3.
        assertEquals("on", own.get("email_subscription").getAsString());
        assertEquals("Greenway Teachers Network",
                own.getAsJsonArray("seconday_organisations").get(1).getAsJsonObject().get("organisation_name").getAsString());
        assertFalse(own.has("password"));

        JsonObject other = profile("2", "1").getAsJsonObject("response");
        assertEquals("Patel", other.get("last_name").getAsString());
        assertFalse(other.has("email_subscription"));
        assertFalse(other.has("password"));
    }

    @Test
    public void privateProfileIsRefusedToOthersOnly() throws IOException {
        // The store's row is changed in place, which the running server sees because the store is
        // shared.
        server.store().find("users", "user_id", "2").addProperty("profile_visibility_status", "private");
        JsonObject refused = profile("2", "1");
        assertEquals("false", refused.get("status").getAsString());
        assertTrue(refused.get("message").getAsString().contains("private"));
        assertEquals("true", profile("2", "2").get("status").getAsString());
        // Another viewer is refused, the owner still gets the profile, and an unknown user 99 is
        // refused.
        assertEquals("false", profile("99", "1").get("status").getAsString());
    }
}
