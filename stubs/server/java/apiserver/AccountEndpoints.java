// Part of the API server stand-in (stubs/server; the app's backend can't be had here): login, sign-up, password reset, subscriptions, help texts and organisations.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;
import java.util.Map;

import static apiserver.Store.str;

/**
 * Accounts and the start screens: login, sign_up, forgot_password, change_subscription_status,
 * get_info_text, organisation_List. Tables: "users", "organisations", "info_texts".
 */
final class AccountEndpoints extends Area {

    private AccountEndpoints(Store store) {
        super(store);
    }

    static void register(ApiServer server, Store store) {
        AccountEndpoints area = new AccountEndpoints(store);
        server.add("login", area::login);
        server.add("sign_up", area::signUp);
        server.add("forgot_password", area::forgotPassword);
        server.add("change_subscription_status", area::changeSubscription);
        server.add("get_info_text", area::infoText);
        server.add("organisation_List", area::organisations);
    }

    /** A user as replies show it: the stored fields without the password, secondary organisation ids expanded to organisations. */
    static JsonObject userReply(Store store, JsonObject user) {
        JsonObject reply = user.deepCopy();
        reply.remove("password");
        JsonElement secondary = user.get("seconday_organisations");
        if (secondary != null && secondary.isJsonArray()) {
            JsonArray orgs = new JsonArray();
            for (JsonElement id : secondary.getAsJsonArray()) {
                JsonObject org = store.find("organisations", "organisation_id", id.getAsString());
                if (org != null) orgs.add(org.deepCopy());
            }
            reply.add("seconday_organisations", orgs);
        }
        return reply;
    }

    /**
     * Stores a new user of the type from the form's account fields (email, user_name, names,
     * phone, address, profession, picture, device) with this password and primary organisation
     * (none: null); a guest gets the secondary organisations. Organisers await approval.
     */
    static JsonObject addUser(Store store, Map<String, String> params, String userType, String password,
                              JsonObject org, JsonArray secondary) {
        String userId = store.nextId("users", "user_id");
        JsonObject user = new JsonObject();
        user.addProperty("user_id", userId);
        user.addProperty("user_type", userType);
        user.addProperty("email", param(params, "email"));
        user.addProperty("password", password);
        user.addProperty("user_name", param(params, "user_name"));
        user.addProperty("first_name", param(params, "first_name"));
        user.addProperty("last_name", param(params, "last_name"));
        user.addProperty("phone", param(params, "phone"));
        user.addProperty("address", param(params, "address"));
        user.addProperty("profession", param(params, "profession"));
        user.addProperty("picture", store.picture(params.get("picture"), "user_" + userId + ".jpg"));
        user.addProperty("organisation_id", org == null ? "" : str(org, "organisation_id"));
        user.addProperty("organisation_name", org == null ? "" : str(org, "organisation_name"));
        user.addProperty("profile_visibility_status", "public");
        user.addProperty("email_subscription", "on");
        user.addProperty("notification_subscription", "on");
        if (userType.equals("guest")) user.add("seconday_organisations", secondary);
        user.addProperty("user_registration_status", userType.equals("guest") ? "approved" : "pending");
        user.addProperty("device_type", param(params, "device_type"));
        user.addProperty("device_token", param(params, "device_token"));
        store.table("users").add(user);
        return user;
    }

    // email holds an e-mail address or a user name.
    private JsonObject login(Map<String, String> params) {
        String login = param(params, "email");
        JsonObject user = userByEmail(login);
        if (user == null && !login.isEmpty()) user = store.find("users", "user_name", login);
        if (user == null || !str(user, "password").equals(param(params, "password"))) {
            return Reply.refusal("Invalid email or password");
        }
        if (!"approved".equals(str(user, "user_registration_status"))) {
            return Reply.refusal("Your organiser registration is awaiting approval. You can log in once it is approved.");
        }
        user.addProperty("device_type", param(params, "device_type"));
        user.addProperty("device_token", param(params, "device_token"));
        return Reply.ok("Login successful", userReply(store, user));
    }

    private JsonObject signUp(Map<String, String> params) {
        String email = param(params, "email");
        String userType = param(params, "user_type");
        if (email.isEmpty() || param(params, "password").isEmpty() || param(params, "first_name").isEmpty()) {
            return Reply.refusal("First name, email and password are required");
        }
        if (!userType.equals("guest") && !userType.equals("organiser")) {
            return Reply.refusal("Unknown user type " + userType);
        }
        if (userByEmail(email) != null) {
            return Reply.refusal("The email " + email + " is already registered");
        }
        String userName = param(params, "user_name");
        if (!userName.isEmpty() && store.find("users", "user_name", userName) != null) {
            return Reply.refusal("The user name " + userName + " is already taken");
        }
        JsonObject org = store.find("organisations", "organisation_id", param(params, "organisation_id"));
        if (org == null) {
            return Reply.refusal("Please choose your organisation");
        }
        JsonArray secondary = new JsonArray();
        if (userType.equals("guest")) {
            for (String id : ids(param(params, "seconday_organisations"))) {
                if (!id.equals(str(org, "organisation_id")) && store.find("organisations", "organisation_id", id) != null) {
                    secondary.add(id);
                }
            }
        }

        JsonObject user = addUser(store, params, userType, param(params, "password"), org, secondary);

        String message = userType.equals("guest")
                ? "Registration successful. You can log in now."
                : "Registration received. Your organiser account awaits approval; you can log in once it is approved.";
        return Reply.ok(message, userReply(store, user));
    }

    /** Ids sent as "3,7" or as a JSON array ["3","7"] / [3,7]. */
    private static String[] ids(String text) {
        if (text.startsWith("[")) {
            try {
                JsonArray array = JsonParser.parseString(text).getAsJsonArray();
                String[] ids = new String[array.size()];
                for (int i = 0; i < ids.length; i++) ids[i] = array.get(i).getAsString();
                return ids;
            } catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException e) {
                return new String[0];
            }
        }
        return text.isEmpty() ? new String[0] : text.split("\\s*,\\s*");
    }

    private JsonObject forgotPassword(Map<String, String> params) {
        String email = param(params, "email");
        JsonObject user = userByEmail(email);
        if (user == null) {
            return Reply.refusal("No account is registered with " + email);
        }
        return Reply.ok("A link to reset your password has been sent to " + str(user, "email"));
    }

    // The app sends no wanted state, so the named subscription is toggled between "on" and "no".
    private JsonObject changeSubscription(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return Reply.refusal("Unknown user");
        }
        String type = param(params, "type");
        if (!type.equals("email") && !type.equals("notification")) {
            return Reply.refusal("Unknown subscription type " + type);
        }
        String field = type + "_subscription";
        String value = str(user, field).equalsIgnoreCase("no") ? "on" : "no";
        user.addProperty(field, value);
        JsonObject reply = Reply.ok((type.equals("email") ? "Email" : "Notification")
                + " subscription turned " + (value.equals("on") ? "on" : "off"));
        reply.addProperty("email_subscription", str(user, "email_subscription"));
        reply.addProperty("notification_subscription", str(user, "notification_subscription"));
        return reply;
    }

    // A text for the user type is preferred over one for every type (no user_type in the row).
    private JsonObject infoText(Map<String, String> params) {
        String tag = param(params, "tag");
        String userType = param(params, "user_type");
        JsonObject general = null;
        for (JsonElement element : store.table("info_texts")) {
            JsonObject row = element.getAsJsonObject();
            if (!str(row, "tag").equals(tag)) continue;
            if (str(row, "user_type").equals(userType)) return reply(row);
            if (str(row, "user_type").isEmpty()) general = row;
        }
        if (general == null) {
            return Reply.refusal("No information is available for this screen");
        }
        return reply(general);
    }

    private static JsonObject reply(JsonObject infoText) {
        JsonObject response = new JsonObject();
        response.addProperty("description", str(infoText, "description"));
        return Reply.ok("Information", response);
    }

    // Every organisation, also for a given user_id: the Organisations screen lists the ones the
    // user is not a member of too (a tap on those tells the user so).
    private JsonObject organisations(Map<String, String> params) {
        return Reply.ok("Organisations", store.table("organisations").deepCopy());
    }
}
