/*
 * Replacement operator server: a stand-in for the operator's rate tables.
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
import static operatorserver.Json.string;

/**
 * IDD and roaming rates, the country list and the roaming spending cap, from the data file's
 * "countries" (name, prefix, alpha2, top, latitude, longitude, idd rates by access code, roaming
 * rates and partner network).
 */
final class Roaming {
    private final Accounts state;

    Roaming(Accounts state) {
        this.state = state;
    }

    void routes(Endpoints e) {
        e.route("GET", "plan/get/rates/{}/", Endpoints.Auth.KEY_SIGN, this::planRates);
        e.route("GET", "plan/get/countries/list/", Endpoints.Auth.KEY_SIGN, this::countries);
        e.route("POST", "account/my/cap/roaming/set/", Endpoints.Auth.KEY_SIGN, this::roamingCap);
    }

    /**
     * PlanRatesApi and RoamingRatesApi (one path): the plan's IDD rates per access code and its
     * roaming rates per country; with lat and long the countries nearest to that point come first.
     * Each roaming entry carries both shapes the two parsers read (data/calls/sms and rate_list).
     * A country's two-letter code in place of the plan (CountryRatesFragment) gives the account's
     * plan rates for that country only.
     */
    private JsonElement planRates(Call call) throws ApiError {
        JsonObject picked = country(call.pathArgs.get(0));
        JsonObject plan = plan(picked != null ? string(call.account(), "plan") : call.pathArgs.get(0));
        double factor = number(plan, "rates_factor") > 0 ? number(plan, "rates_factor") : 1.0;
        List<JsonObject> countries = countryList();
        if (picked != null) {
            countries.retainAll(Collections.singletonList(picked));
        }
        if (!call.param("lat").isEmpty() && !call.param("long").isEmpty()) {
            final double lat = call.number("lat");
            final double lon = call.number("long");
            Collections.sort(countries, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(Promos.distance(lat, lon, number(a, "latitude"), number(a, "longitude")),
                            Promos.distance(lat, lon, number(b, "latitude"), number(b, "longitude")));
                }
            });
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("planID", plan.get("plan_id"));
        reply.addProperty("prefix", state.operator.get("currency").getAsString());
        reply.addProperty("providers", "002,021");
        for (String code : new String[] {"002", "021"}) {
            JsonArray list = new JsonArray();
            for (JsonObject country : countries) {
                double rate = number(country.getAsJsonObject("idd"), code) * factor;
                JsonObject item = new JsonObject();
                item.add("title", country.get("name"));
                item.add("destination", country.get("name"));
                item.addProperty("subtitle", "+" + string(country, "prefix"));
                item.add("prefix", country.get("prefix"));
                JsonArray rates = new JsonArray();
                rates.add(rate("Calls", code, rate, "min", "", null));
                item.add("rate_list", rates);
                list.add(item);
            }
            JsonObject container = new JsonObject();
            container.addProperty("title", "IDD " + code);
            container.addProperty("subtitle", "Dial " + code + " before the country code");
            container.add("list", list);
            reply.add("idd" + code, container);
        }

        JsonArray list = new JsonArray();
        for (JsonObject country : countries) {
            JsonObject roaming = country.getAsJsonObject("roaming");
            String prefix = string(country, "prefix");
            String network = string(roaming, "network");
            JsonObject data = rate("Data", prefix, number(roaming, "data_mb") * factor, "MB", network, roaming);
            JsonObject calls = rate("Calls", prefix, number(roaming, "call_min") * factor, "min", network, roaming);
            JsonObject sms = rate("SMS", prefix, number(roaming, "sms") * factor, "sms", network, roaming);
            JsonObject item = new JsonObject();
            item.add("title", country.get("name"));
            item.add("destination", country.get("name"));
            item.addProperty("subtitle", network);
            item.add("prefix", country.get("prefix"));
            item.add("price", data.get("price"));
            item.add("data", data);
            item.add("calls", withRateList(calls));
            item.add("sms", withRateList(sms));
            JsonArray rates = new JsonArray();
            rates.add(data);
            rates.add(calls);
            rates.add(sms);
            item.add("rate_list", rates);
            list.add(item);
        }
        JsonObject roaming = new JsonObject();
        roaming.addProperty("title", "Roaming");
        roaming.addProperty("subtitle", "Rates with our partner networks");
        roaming.add("list", list);
        reply.add("roaming", roaming);
        return reply;
    }

    /** CountriesApi: every country by name, and the top ones. */
    private JsonElement countries(Call call) {
        JsonArray list = new JsonArray();
        JsonArray top = new JsonArray();
        List<JsonObject> countries = countryList();
        Collections.sort(countries, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return string(a, "name").compareTo(string(b, "name"));
            }
        });
        for (JsonObject country : countries) {
            JsonObject item = new JsonObject();
            item.add("countryname", country.get("name"));
            item.add("countryprefix", country.get("prefix"));
            item.add("alpha2code", country.get("alpha2"));
            list.add(item);
            if (Json.flag(country, "top")) {
                top.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("list", list);
        reply.add("topCountries", top);
        return reply;
    }

    /** RoamingCapApi: sets the account's roaming spending cap. */
    private JsonElement roamingCap(Call call) throws ApiError {
        double limit = call.number("limit");
        if (limit < 0) {
            throw new ApiError(400, 1001, "negative roaming cap " + limit);
        }
        call.account().addProperty("roaming_cap", limit);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        return reply;
    }

    // ---- Helpers ----

    /** The plan a path names by its key, its type or its number. */
    private JsonObject plan(String name) throws ApiError {
        for (String key : state.plans.keySet()) {
            JsonObject plan = state.plans.getAsJsonObject(key);
            if (key.equalsIgnoreCase(name) || string(plan, "type").equalsIgnoreCase(name) || string(plan, "plan_id").equals(name)) {
                return plan;
            }
        }
        throw new ApiError(400, 1001, "no plan " + name);
    }

    /** The country with this two-letter code, or null. */
    private JsonObject country(String alpha2) {
        for (JsonObject country : countryList()) {
            if (string(country, "alpha2").equalsIgnoreCase(alpha2)) {
                return country;
            }
        }
        return null;
    }

    private List<JsonObject> countryList() {
        List<JsonObject> countries = new ArrayList<JsonObject>();
        for (JsonElement element : state.data.getAsJsonArray("countries")) {
            countries.add(element.getAsJsonObject());
        }
        return countries;
    }

    private JsonObject rate(String title, String prefix, double value, String unit, String network, JsonObject roaming) {
        JsonObject price = state.price(value);
        price.addProperty("unit", unit);
        JsonObject rate = new JsonObject();
        rate.addProperty("title", title);
        rate.addProperty("prefix", prefix);
        rate.add("price", price);
        rate.addProperty("preferred", network);
        JsonArray networks = new JsonArray();
        if (roaming != null && roaming.has("mcc")) {
            JsonObject mccmnc = new JsonObject();
            mccmnc.add("mcc", roaming.get("mcc"));
            mccmnc.add("mnc", roaming.get("mnc"));
            networks.add(mccmnc);
        }
        rate.add("mccmnc", networks);
        return rate;
    }

    private static JsonObject withRateList(JsonObject rate) {
        JsonObject item = rate.deepCopy();
        // The app reads an item's own price without its unit: the listed rate carries it.
        item.remove("price");
        JsonArray rates = new JsonArray();
        rates.add(rate);
        item.add("rate_list", rates);
        return item;
    }
}
