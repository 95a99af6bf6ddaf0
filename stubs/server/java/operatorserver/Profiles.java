/*
 * Replacement operator server: a stand-in for the operator's profile records.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static operatorserver.Json.array;
import static operatorserver.Json.object;
import static operatorserver.Json.ok;
import static operatorserver.Json.string;

/**
 * The operator's profile records: the account's "profile" (names, nickname, picture, e-mail,
 * billing address, date of birth "dob", ID number), uploaded documents ("documents" by type),
 * event-category choices ("event_categories", from the data file's list) and devices ("devices").
 */
final class Profiles {
    private final Accounts state;
    private final OperatorServer server;

    Profiles(Accounts state, OperatorServer server) {
        this.state = state;
        this.server = server;
    }

    void routes(Endpoints e) {
        e.route("GET", "profile/details/get/", Endpoints.Auth.KEY_SIGN, this::detailsGet);
        e.route("POST", "profile/details/set/", Endpoints.Auth.KEY_SIGN, this::detailsSet);
        e.route("POST", "profile/image/set/", Endpoints.Auth.KEY_SIGN, this::imageSet);
        e.route("POST", "profile/image/del/", Endpoints.Auth.KEY_SIGN, this::imageDelete);
        e.route("POST", "profile/doc/{}/set/", Endpoints.Auth.KEY_SIGN, this::docSet);
        e.route("GET", "profile/customise/", Endpoints.Auth.KEY_SIGN, this::customise);
        e.route("POST", "profile/customise/event/category/", Endpoints.Auth.KEY_SIGN, this::categorySet);
        e.route("POST", "account/my/profile/email/set/", Endpoints.Auth.KEY_SIGN, this::emailSet);
        e.route("POST", "account/my/profile/address/billing/set/", Endpoints.Auth.KEY_SIGN, this::billingAddressSet);
        e.route("GET", "account/my/profile/dob/verify/get/", Endpoints.Auth.KEY_SIGN, this::dobVerify);
        e.route("GET", "account/my/profile/id/digits/verify/get/", Endpoints.Auth.KEY_SIGN, this::idDigitsVerify);
        e.route("GET", "account/my/profile/devices/get/", Endpoints.Auth.KEY_SIGN, this::devices);
    }

    /** ProfileDetailsGetApi: nickname and picture link. */
    private JsonElement detailsGet(Call call) {
        JsonObject profile = profile(call.account());
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("nickname", string(profile, "nickname"));
        reply.addProperty("app_picture", string(profile, "app_picture"));
        return reply;
    }

    /**
     * ProfileDetailsSetApi: stores the fields sent (names, nickname, e-mail, other operator and
     * contract end); a new e-mail address waits for verification.
     */
    private JsonElement detailsSet(Call call) throws ApiError {
        JsonObject profile = profile(call.account());
        if (call.params.containsKey("first_name") && call.param("first_name").trim().isEmpty()) {
            throw new ApiError(400, 1001, "first_name empty");
        }
        for (String name : new String[] {"first_name", "last_name", "middle_name", "nickname"}) {
            if (call.params.containsKey(name)) {
                profile.addProperty(name, call.param(name).trim());
            }
        }
        if (!call.param("email_id").isEmpty()) {
            setEmail(profile, call.param("email_id"));
        }
        if (!call.param("telco_name").isEmpty() || !call.param("telco_contract_end_date").isEmpty()) {
            JsonObject telco = object(profile, "telco");
            if (!call.param("telco_name").isEmpty()) {
                telco.addProperty("name", call.param("telco_name"));
            }
            if (!call.param("telco_contract_end_date").isEmpty()) {
                telco.addProperty("contract_end_date", call.param("telco_contract_end_date"));
            }
        }
        return ok();
    }

    /** ProfileImageSetApi: keeps the uploaded picture; the profile's picture link now serves it. */
    private JsonElement imageSet(Call call) throws ApiError {
        String fileId = upload(call, "picture");
        JsonObject profile = profile(call.account());
        state.files.remove(pictureId(profile));
        profile.addProperty("app_picture", state.fileUrl(fileId));
        JsonObject reply = ok();
        reply.addProperty("file_id", fileId);
        return reply;
    }

    /** ProfileImageDeleteApi: drops the picture. */
    private JsonElement imageDelete(Call call) throws ApiError {
        JsonObject profile = profile(call.account());
        if (string(profile, "app_picture").isEmpty()) {
            throw new ApiError(400, 1001, "no profile picture");
        }
        state.files.remove(pictureId(profile));
        profile.remove("app_picture");
        return ok();
    }

    /** ProfileDocSetApi: keeps an uploaded document on the account under its type (e.g. the port-in ID images and signatures). */
    private JsonElement docSet(Call call) throws ApiError {
        String type = call.pathArgs.get(0);
        String fileId = upload(call, "doc-" + type);
        JsonObject document = new JsonObject();
        document.addProperty("file_id", fileId);
        document.addProperty("date", Accounts.isoDate(System.currentTimeMillis()));
        object(call.account(), "documents").add(type, document);
        JsonObject reply = ok();
        reply.addProperty("file_id", fileId);
        return reply;
    }

    /** ProfileCustomiseApi: the event categories, marked selected as the account chose. */
    private JsonElement customise(Call call) {
        JsonArray selected = array(call.account(), "event_categories");
        JsonArray options = new JsonArray();
        for (JsonElement element : state.data.getAsJsonArray("event_categories")) {
            JsonObject option = element.getAsJsonObject().deepCopy();
            option.addProperty("selected", selected.contains(option.get("id")));
            options.add(option);
        }
        JsonObject category = new JsonObject();
        category.addProperty("key", "event_category");
        category.add("options", options);
        JsonArray event = new JsonArray();
        event.add(category);
        JsonObject reply = ok();
        reply.add("event", event);
        return reply;
    }

    /** ProfileCategorySetApi: the account's chosen event categories (known ids only). */
    private JsonElement categorySet(Call call) throws ApiError {
        JsonArray selected = array(call.body(), "selected");
        for (JsonElement id : selected) {
            if (Json.find(state.data.getAsJsonArray("event_categories"), "id", id.getAsString()) == null) {
                throw new ApiError(400, 1001, "no event category " + id);
            }
        }
        call.account().add("event_categories", selected.deepCopy());
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        return reply;
    }

    /** EmailSetApi: a new e-mail address, waiting for verification (the mail goes to the log). */
    private JsonElement emailSet(Call call) throws ApiError {
        setEmail(profile(call.account()), call.required("email"));
        return ok();
    }

    /** BillingAddressApi: the billing address; block, street and postal code are needed. */
    private JsonElement billingAddressSet(Call call) throws ApiError {
        JsonObject address = object(profile(call.account()), "billing_address");
        for (String name : new String[] {"hse_blk_tower", "street_building_name", "zip_code"}) {
            call.required(name);
        }
        for (String name : new String[] {"hse_blk_tower", "street_building_name", "floor_no", "unit_no", "zip_code"}) {
            address.addProperty(name, call.param(name));
        }
        return ok();
    }

    /** DobVerify: whether the date matches the date of birth on record. */
    private JsonElement dobVerify(Call call) throws ApiError {
        String[] dob = string(profile(call.account()), "dob").split("-");
        boolean valid = dob.length == 3
                && Integer.parseInt(dob[0]) == (int) call.number("year_of_birth")
                && Integer.parseInt(dob[1]) == (int) call.number("month_of_birth")
                && Integer.parseInt(dob[2]) == (int) call.number("day_of_birth");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("dob_valid", valid);
        return reply;
    }

    /**
     * IdDigitsVerify: whether the digits are those of the ID number on record between its first
     * and last letters (which SettingsList's identity_info shows).
     */
    private JsonElement idDigitsVerify(Call call) throws ApiError {
        String id = string(profile(call.account()), "id_number");
        boolean valid = id.length() > 2 && id.substring(1, id.length() - 1).equalsIgnoreCase(call.required("id_digits"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("valid", valid);
        return reply;
    }

    /** Devices: the devices bought with the account. */
    private JsonElement devices(Call call) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("devices", array(call.account(), "devices"));
        return reply;
    }

    // ---- Helpers ----

    private static JsonObject profile(JsonObject account) {
        return object(account, "profile");
    }

    private void setEmail(JsonObject profile, String email) throws ApiError {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, 1001, "not an e-mail address: " + email);
        }
        if (!email.equals(string(profile, "email"))) {
            profile.addProperty("email", email);
            profile.addProperty("email_status", "verification_pending");
            server.log("verification e-mail sent to " + email);
        }
    }

    /** Keeps the request's uploaded file; its id starts with the given kind. */
    private String upload(Call call, String kind) throws ApiError {
        if (call.file == null || call.file.length == 0) {
            throw new ApiError(400, 1001, "no file uploaded");
        }
        String fileId = kind + "-" + Accounts.randomHex(6) + ".jpg";
        state.files.put(fileId, call.file);
        server.log("file " + fileId + " stored (" + call.file.length + " bytes)");
        return fileId;
    }

    private static String pictureId(JsonObject profile) {
        String link = string(profile, "app_picture");
        return link.substring(link.lastIndexOf('/') + 1);
    }
}
