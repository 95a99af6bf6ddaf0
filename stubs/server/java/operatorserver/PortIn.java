/*
 * Replacement operator server: a stand-in for the operator's number porting.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.TimeZone;

import static operatorserver.Json.string;

/**
 * The account's port-in request ("port_in": porting_number, donor_network_code, start_date,
 * status). A new request is WAITING; a request scheduled for a later start date waits for it;
 * otherwise each time the app reads it, it moves on one step (WAITING_APPROVE, IN_PROGRESS) and
 * after IN_PROGRESS it completes: the request is gone (NOT_FOUND) and a port_in_success
 * notification is in the inbox. The donor networks come from the data file.
 */
final class PortIn {
    private static final String[] STEPS = {"WAITING", "WAITING_APPROVE", "IN_PROGRESS"};

    private final Accounts state;
    private final OperatorServer server;

    PortIn(Accounts state, OperatorServer server) {
        this.state = state;
        this.server = server;
    }

    void routes(Endpoints e) {
        e.route("GET", "account/my/portin/request/active/", Endpoints.Auth.KEY_SIGN, this::portInState);
        e.route("POST", "account/my/portin/request/add/", Endpoints.Auth.KEY_SIGN, this::portInAdd);
        e.route("POST", "account/my/portin/request/cancel/", Endpoints.Auth.KEY_SIGN, this::portInCancel);
    }

    /** PortInStateApi: the request as it stands now (then moved on one step), with the choices for a new one. */
    private JsonElement portInState(Call call) {
        JsonObject account = call.account();
        JsonObject result = new JsonObject();
        result.add("donor_networks", donors());
        JsonArray startDates = new JsonArray();
        for (int day = 1; day <= 5; day++) {
            JsonObject date = new JsonObject();
            date.addProperty("date", Accounts.isoDate(midnight(day)));
            startDates.add(date);
        }
        result.add("start_dates", startDates);
        result.addProperty("available_activation_date", Accounts.isoDate(midnight(1)));
        result.addProperty("country_code", string(account, "country_code"));
        result.addProperty("auth_form_url", state.operator.get("public_url").getAsString() + "files/port-in-authorisation.pdf");

        JsonObject request = account.has("port_in") ? account.getAsJsonObject("port_in") : null;
        if (request == null) {
            result.addProperty("status", "NOT_FOUND");
        } else {
            String status = string(request, "status");
            result.addProperty("status", status);
            result.add("porting_number", request.get("porting_number"));
            result.add("donor_network", donor(string(request, "donor_network_code")));
            result.add("start_date", request.get("start_date"));
            result.addProperty("scheduled", !string(request, "start_date").isEmpty());
            result.addProperty("reason", "");
            int step = java.util.Arrays.asList(STEPS).indexOf(status);
            if (Accounts.parseDate(string(request, "start_date")) > System.currentTimeMillis()) {
                // Scheduled: nothing moves before the start date.
            } else if (step >= 0 && step < STEPS.length - 1) {
                request.addProperty("status", STEPS[step + 1]);
            } else {
                complete(account, request);
            }
        }
        JsonObject reply = Json.ok();
        reply.add("result", result);
        return reply;
    }

    /** PortInAddApi: starts a request for a number from a known donor network; one at a time. */
    private JsonElement portInAdd(Call call) throws ApiError {
        JsonObject account = call.account();
        if (account.has("port_in")) {
            throw new ApiError(400, 1001, "a port-in request is already open");
        }
        String number = call.required("porting_number").replaceAll("[^0-9]", "");
        if (number.length() < 8) {
            throw new ApiError(400, 1001, "not a phone number: " + call.param("porting_number"));
        }
        String donor = call.required("donor_network_code");
        if (donor(donor) == null) {
            throw new ApiError(400, 1001, "no donor network " + donor);
        }
        JsonObject request = new JsonObject();
        request.addProperty("porting_number", number);
        request.addProperty("donor_network_code", donor);
        request.addProperty("start_date", call.param("start_date"));
        request.addProperty("registered_owner_name", call.param("registered_owner_name"));
        request.addProperty("registered_owner_id_type", call.param("registered_owner_id_type"));
        request.addProperty("registered_owner_id_number", call.param("registered_owner_id_number"));
        request.addProperty("status", STEPS[0]);
        account.add("port_in", request);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        return reply;
    }

    /** PortInCancelApi: cancels the open request for that number while it is still waiting. */
    private JsonElement portInCancel(Call call) throws ApiError {
        JsonObject account = call.account();
        JsonObject request = account.has("port_in") ? account.getAsJsonObject("port_in") : null;
        String number = call.required("porting_number").replaceAll("[^0-9]", "");
        if (request == null || !string(request, "porting_number").equals(number)) {
            throw new ApiError(400, 1001, "no port-in request for " + number);
        }
        if (!string(request, "status").startsWith("WAITING")) {
            throw new ApiError(400, 1001, "the port-in of " + number + " is already in progress");
        }
        account.remove("port_in");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        return reply;
    }

    // ---- Helpers ----

    private void complete(JsonObject account, JsonObject request) {
        account.remove("port_in");
        Inbox.notify(account, "port_in_success", "Your number " + string(request, "porting_number") + " has been ported in.");
        server.log("port-in of " + string(request, "porting_number") + " completed");
    }

    private JsonArray donors() {
        return state.data.getAsJsonArray("donor_networks");
    }

    private JsonObject donor(String code) {
        return Json.find(donors(), "code", code);
    }

    private static long midnight(int daysAhead) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        return day.getTimeInMillis();
    }
}
