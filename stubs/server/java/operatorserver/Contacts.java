/*
 * Replacement operator server: a stand-in for the operator's contact sync, the Retrofit AccountApi
 * of NetworkClients.
 */
package operatorserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static operatorserver.Json.array;
import static operatorserver.Json.number;
import static operatorserver.Json.string;

/**
 * The account's uploaded contact list ("contacts": fn, ln, nums) and its version
 * ("contacts_version"), which each sync raises by one.
 */
final class Contacts {
    private final OperatorServer server;

    Contacts(OperatorServer server) {
        this.server = server;
    }

    void routes(Endpoints e) {
        e.route("POST", "account/contacts/sync", Endpoints.Auth.KEY_SIGN, this::sync);
        e.route("GET", "account/contacts/version/get", Endpoints.Auth.KEY_SIGN, this::version);
    }

    /** AccountApi.syncAllContacts: replaces the contact list; answers the new version. */
    private JsonElement sync(Call call) throws ApiError {
        JsonObject account = call.account();
        account.add("contacts", array(call.body(), "contacts").deepCopy());
        account.addProperty("contacts_version", (int) number(account, "contacts_version") + 1);
        server.log("contacts synced: " + array(account, "contacts").size());
        return version(call);
    }

    /** AccountApi.pullContactsVersion: the version of the stored contact list (0 before any sync). */
    private JsonElement version(Call call) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("version", (int) number(call.account(), "contacts_version"));
        return reply;
    }

    /** Whether one of the contact's numbers is the account's (with or without country code). */
    static boolean hasNumber(JsonObject contact, JsonObject account) {
        String local = string(account, "phone_number");
        String full = Accounts.fullNumber(string(account, "country_code"), local);
        for (JsonElement num : array(contact, "nums")) {
            String digits = num.getAsString().replaceAll("[^0-9]", "");
            if (digits.equals(local) || digits.equals(full)) {
                return true;
            }
        }
        return false;
    }
}
