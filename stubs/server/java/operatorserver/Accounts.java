/*
 * Replacement operator server: a stand-in for the operator's subscriber records.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The state the server keeps in memory, seeded from the data file (accounts.json). Accounts are
 * gson objects that the update calls change in place; registrations, pending PINs and session keys
 * live only here. Callers hold the server's lock (OperatorServer synchronises on itself).
 */
final class Accounts {
    private static final SecureRandom random = new SecureRandom();

    /** The operator's own settings: PIN sender, PIN and session lifetimes, currency. */
    final JsonObject operator;
    /** Plan catalogue by plan id. */
    final JsonObject plans;
    /** The whole data file: catalogues and content the handlers read (add-ons, rates, feed…). */
    final JsonObject data;
    /** Uploaded files (profile images, documents) by file id. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Title and description of each error code, by code. */
    private final JsonObject errors;
    /** Accounts by full number (country code and number, digits only). */
    private final Map<String, JsonObject> byNumber = new HashMap<String, JsonObject>();
    /** Numbers the data file marks for a registration error, by full number. */
    private final Map<String, JsonObject> marked = new HashMap<String, JsonObject>();
    private final Map<String, Session> byUserKey = new HashMap<String, Session>();
    private final Map<String, PendingPin> byHash = new HashMap<String, PendingPin>();

    /**
     * One registered device of an account: the keys it was given and its GCM id.
     */
    static final class Session {
        final JsonObject account;
        final String userKey = randomHex(16);
        final String pass = randomHex(16);
        final String haptikPass = randomHex(8);
        String sessionKey;
        long sessionIssued;
        /** Earlier session keys of this registration: they still sign until the session goes stale. */
        final Set<String> oldSessionKeys = new HashSet<String>();
        String deviceId;
        String gcmId;
        String gcmEmail;

        Session(JsonObject account) {
            this.account = account;
        }
    }

    /**
     * A PIN sent to a number by registration/register/, waiting for registration/auth/.
     */
    static final class PendingPin {
        final JsonObject account;
        final String hash = randomHex(16);
        final String pin = String.format("%04d", random.nextInt(10000));
        final long expires;

        PendingPin(JsonObject account, long expires) {
            this.account = account;
            this.expires = expires;
        }
    }

    Accounts(File dataFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        operator = data.getAsJsonObject("operator");
        plans = data.getAsJsonObject("plans");
        errors = data.getAsJsonObject("errors");
        JsonArray defaults = data.getAsJsonArray("settings");
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            // Each account starts from the operator's default settings, then its own values.
            JsonObject settings = new JsonObject();
            for (JsonElement option : defaults) {
                JsonObject copy = option.getAsJsonObject().deepCopy();
                copy.add("default", copy.get("value"));
                settings.add(copy.get("option_id").getAsString(), copy);
            }
            JsonObject own = account.has("settings") ? account.getAsJsonObject("settings") : new JsonObject();
            for (Map.Entry<String, JsonElement> entry : own.entrySet()) {
                settings.getAsJsonObject(entry.getKey()).add("value", entry.getValue());
            }
            account.add("settings", settings);
            byNumber.put(fullNumber(account), account);
        }
        for (JsonElement element : data.getAsJsonArray("marked_numbers")) {
            marked.put(fullNumber(element.getAsJsonObject()), element.getAsJsonObject());
        }
    }

    static String fullNumber(String countryCode, String phoneNumber) {
        return (countryCode + phoneNumber).replaceAll("[^0-9]", "");
    }

    private static String fullNumber(JsonObject entry) {
        return fullNumber(entry.get("country_code").getAsString(), entry.get("phone_number").getAsString());
    }

    Iterable<JsonObject> accounts() {
        return byNumber.values();
    }

    JsonObject account(String countryCode, String phoneNumber) {
        return byNumber.get(fullNumber(countryCode, phoneNumber));
    }

    JsonObject marked(String countryCode, String phoneNumber) {
        return marked.get(fullNumber(countryCode, phoneNumber));
    }

    JsonObject accountBySim(String simId) {
        for (JsonObject account : byNumber.values()) {
            if (account.has("sim_id") && account.get("sim_id").getAsString().equals(simId)) {
                return account;
            }
        }
        return null;
    }

    /** The account's plan, or null for a non-subscriber. */
    JsonObject plan(JsonObject account) {
        return account.has("plan") ? plans.getAsJsonObject(account.get("plan").getAsString()) : null;
    }

    /** The plan type the app calls user_type and plan_name; "NonCircles" without a plan. */
    String userType(JsonObject account) {
        JsonObject plan = plan(account);
        return plan == null ? "NonCircles" : plan.get("type").getAsString();
    }

    PendingPin issuePin(JsonObject account) {
        // A new PIN replaces any earlier one for the same number.
        for (Iterator<PendingPin> it = byHash.values().iterator(); it.hasNext(); ) {
            if (it.next().account == account) {
                it.remove();
            }
        }
        PendingPin pending = new PendingPin(account,
                System.currentTimeMillis() + operator.get("pin_valid_seconds").getAsLong() * 1000L);
        byHash.put(pending.hash, pending);
        return pending;
    }

    PendingPin pendingPin(String hash) {
        PendingPin pending = byHash.get(hash);
        if (pending != null && pending.expires < System.currentTimeMillis()) {
            byHash.remove(hash);
            return null;
        }
        return pending;
    }

    void usePin(PendingPin pending) {
        byHash.remove(pending.hash);
    }

    /** Registers a device: earlier registrations of the account stop working (403). */
    Session register(JsonObject account) {
        for (Iterator<Session> it = byUserKey.values().iterator(); it.hasNext(); ) {
            if (it.next().account == account) {
                it.remove();
            }
        }
        Session session = new Session(account);
        newSessionKey(session);
        byUserKey.put(session.userKey, session);
        return session;
    }

    Session session(String userKey) {
        return byUserKey.get(userKey);
    }

    void deregister(Session session) {
        byUserKey.remove(session.userKey);
    }

    void newSessionKey(Session session) {
        if (session.sessionKey != null) {
            session.oldSessionKeys.add(session.sessionKey);
        }
        session.sessionKey = randomHex(16);
        session.sessionIssued = System.currentTimeMillis();
    }

    boolean sessionExpired(Session session) {
        return System.currentTimeMillis() - session.sessionIssued
                >= operator.get("session_valid_seconds").getAsLong() * 1000L;
    }

    /** Makes the current session key of the registration stale, as if its lifetime had passed. */
    void expireSession(Session session) {
        session.sessionIssued = 0L;
    }

    Iterable<Session> sessions() {
        return byUserKey.values();
    }

    /** The title and description for an error code, from the data file. */
    JsonObject errorText(int code) {
        return errors.has(String.valueOf(code)) ? errors.getAsJsonObject(String.valueOf(code)) : null;
    }

    /** A price object as the app's ApiModelParser.parsePrice reads it, in the operator's currency. */
    JsonObject price(double value) {
        JsonObject price = new JsonObject();
        price.addProperty("prefix", operator.get("currency").getAsString());
        price.addProperty("value", Math.round(value * 100.0) / 100.0);
        price.addProperty("postfix", "");
        return price;
    }

    /** The link under which an uploaded file is served (OperatorServer's files/ path). */
    String fileUrl(String fileId) {
        return operator.get("public_url").getAsString() + "files/" + fileId;
    }

    /**
     * Puts a charge on the account: an immediate one is taken from the card on file at once (an
     * instant charge, refused without a card), a postponed one goes on the running bill.
     */
    void charge(JsonObject account, String label, double amount, boolean immediate) throws ApiError {
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "C-" + randomHex(4));
        charge.addProperty("label", label);
        charge.addProperty("amount", amount);
        charge.addProperty("date", isoDate(System.currentTimeMillis()));
        if (immediate) {
            JsonObject card = card(account);
            charge.addProperty("card", Json.string(card, "last_four_digits"));
            Json.array(account, "instant_charges").add(charge);
        } else {
            Json.array(account, "charges").add(charge);
        }
    }

    /** The card on file; 400 with code 1001 when the account has none. */
    static JsonObject card(JsonObject account) throws ApiError {
        JsonObject profile = Endpoints.profile(account);
        if (!profile.has("credit_card")) {
            throw new ApiError(400, 1001, "no card on file");
        }
        return profile.getAsJsonObject("credit_card");
    }

    static String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Reads a time the way the app writes dates (isoDate's form); 0 for an empty or bad one. */
    static long parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return 0L;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            return 0L;
        }
    }

    /** Formats a time the way the app's parsers read dates: UTC with milliseconds. */
    static String isoDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
