// Part of the API server stand-in (stubs/server; the app's backend can't be had here): profiles.
package apiserver;

import com.google.gson.JsonObject;

import java.util.Map;

import static apiserver.Store.str;

/**
 * Profiles: get_profile (user_id = whose profile, viewer_id = who looks). Table: "users".
 */
final class ProfileEndpoints extends Area {

    private ProfileEndpoints(Store store) {
        super(store);
    }

    static void register(ApiServer server, Store store) {
        ProfileEndpoints area = new ProfileEndpoints(store);
        server.add("get_profile", area::profile);
    }

    // The owner sees the whole stored profile; another viewer sees a public profile without the
    // owner's settings and device, and a private one not at all.
    private JsonObject profile(Map<String, String> params) {
        String userId = param(params, "user_id");
        JsonObject user = store.find("users", "user_id", userId);
        if (user == null) {
            return Reply.refusal("Unknown user");
        }
        String viewerId = param(params, "viewer_id");
        boolean own = viewerId.equals(userId);
        if (!own && "private".equals(str(user, "profile_visibility_status"))) {
            return Reply.refusal("This user has a private profile. You cannot view private profiles");
        }
        JsonObject profile = AccountEndpoints.userReply(store, user);
        if (!own) {
            profile.remove("email_subscription");
            profile.remove("notification_subscription");
            profile.remove("device_type");
            profile.remove("device_token");
        }
        return Reply.ok("Profile", profile);
    }
}
