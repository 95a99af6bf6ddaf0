/*
 * Replacement operator server: a stand-in for the operator's location promotions.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static operatorserver.Json.number;
import static operatorserver.Json.object;
import static operatorserver.Json.ok;
import static operatorserver.Json.string;

/**
 * The data file's "promo_locations" (id, label, latitude, longitude, promo_id), "promos" (dialog
 * texts, code and provider) and "providers" (name and branches). Distances are great-circle metres.
 * Codes an account redeemed are kept in its "promos_redeemed".
 */
final class Promos {
    private final Accounts state;
    private final OperatorServer server;

    Promos(Accounts state, OperatorServer server) {
        this.state = state;
        this.server = server;
    }

    void routes(Endpoints e) {
        e.route("GET", "account/promotions/location/get/", Endpoints.Auth.KEY_SIGN, this::locationList);
        e.route("POST", "account/promotions/location/set/", Endpoints.Auth.KEY_SIGN, this::locationSet);
        e.route("GET", "account/promotions/location/promo/dialog/get/", Endpoints.Auth.KEY_SIGN, this::promoDialog);
        e.route("POST", "account/promotions/location/promo/set/", Endpoints.Auth.KEY_SIGN, this::promoCode);
        e.route("GET", "account/promotions/location/nearby_branches/", Endpoints.Auth.KEY_SIGN, this::nearbyBranches);
    }

    /** PromoLocationListApi: up to count promotion places within radius metres, nearest first. */
    private JsonElement locationList(Call call) throws ApiError {
        final double lat = call.number("latitude");
        final double lon = call.number("longitude");
        double radius = call.number("radius");
        int count = (int) call.number("count");
        List<JsonObject> near = new ArrayList<JsonObject>();
        for (JsonElement element : state.data.getAsJsonArray("promo_locations")) {
            JsonObject place = element.getAsJsonObject();
            if (distance(lat, lon, number(place, "latitude"), number(place, "longitude")) <= radius) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distance(lat, lon, number(a, "latitude"), number(a, "longitude")),
                        distance(lat, lon, number(b, "latitude"), number(b, "longitude")));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject place : near.subList(0, Math.min(Math.max(count, 0), near.size()))) {
            JsonObject item = new JsonObject();
            for (String name : new String[] {"id", "label", "latitude", "longitude"}) {
                item.add(name, place.get(name));
            }
            list.add(item);
        }
        JsonObject reply = ok();
        reply.add("list", list);
        return reply;
    }

    /** LocationSetApi: the account entered a promotion place; answers the place's promotion. */
    private JsonElement locationSet(Call call) throws ApiError {
        JsonObject place = Json.find(state.data.getAsJsonArray("promo_locations"), "id", call.required("locationId"));
        if (place == null) {
            throw new ApiError(400, 1001, "no promotion place " + call.param("locationId"));
        }
        JsonObject visit = new JsonObject();
        visit.add("location_id", place.get("id"));
        visit.addProperty("latitude", call.number("latitude"));
        visit.addProperty("longitude", call.number("longitude"));
        visit.addProperty("date", Accounts.isoDate(System.currentTimeMillis()));
        call.account().add("last_promo_location", visit);
        server.log("at promotion place " + string(place, "label"));
        JsonObject reply = ok();
        reply.add("promoId", place.get("promo_id"));
        return reply;
    }

    /** PromoDialogApi: the promotion's dialog; the code shows once the account redeemed it. */
    private JsonElement promoDialog(Call call) throws ApiError {
        JsonObject promo = promo(call.required("promoId"));
        JsonObject provider = Json.find(state.data.getAsJsonArray("providers"), "id", string(promo, "provider_id"));
        JsonObject redeemed = object(call.account(), "promos_redeemed");
        JsonObject dialog = new JsonObject();
        dialog.add("id", promo.get("id"));
        dialog.addProperty("codeLength", string(promo, "code").length());
        if (redeemed.has(string(promo, "id"))) {
            dialog.add("redeemCode", redeemed.get(string(promo, "id")));
        }
        dialog.add("providerId", promo.get("provider_id"));
        dialog.addProperty("providerName", provider == null ? "" : string(provider, "name"));
        for (String name : new String[] {"title", "message", "generation", "profileId", "imageId", "instruction", "redeemedMessage"}) {
            if (promo.has(name)) {
                dialog.add(name, promo.get(name));
            }
        }
        JsonObject reply = ok();
        reply.add("dialog", dialog);
        return reply;
    }

    /** PromoCodeApi: redeems the promotion with the code the shop gave; 71 for a wrong code. */
    private JsonElement promoCode(Call call) throws ApiError {
        JsonObject promo = promo(call.required("promoId"));
        if (!string(promo, "code").equalsIgnoreCase(call.required("code").trim())) {
            throw new ApiError(400, 71, "wrong code for promotion " + string(promo, "id"));
        }
        object(call.account(), "promos_redeemed").addProperty(string(promo, "id"), string(promo, "code"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        return reply;
    }

    /** NearbyBranchesApi: the provider's branches with their distance in metres, nearest first. */
    private JsonElement nearbyBranches(Call call) throws ApiError {
        double lat = call.number("latitude");
        double lon = call.number("longitude");
        JsonObject provider = Json.find(state.data.getAsJsonArray("providers"), "id", call.required("providerId"));
        if (provider == null) {
            throw new ApiError(400, 1001, "no provider " + call.param("providerId"));
        }
        List<JsonObject> branches = new ArrayList<JsonObject>();
        for (JsonElement element : provider.getAsJsonArray("branches")) {
            JsonObject branch = element.getAsJsonObject().deepCopy();
            branch.addProperty("distance", Math.round(distance(lat, lon, number(branch, "latitude"), number(branch, "longitude"))));
            branches.add(branch);
        }
        Collections.sort(branches, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(number(a, "distance"), number(b, "distance"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject branch : branches) {
            list.add(branch);
        }
        JsonObject reply = ok();
        reply.add("list", list);
        return reply;
    }

    private JsonObject promo(String id) throws ApiError {
        JsonObject promo = Json.find(state.data.getAsJsonArray("promos"), "id", id);
        if (promo == null) {
            throw new ApiError(400, 1001, "no promotion " + id);
        }
        return promo;
    }

    /** Great-circle distance in metres between two points given in degrees. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
