/*
 * Replacement operator server: a stand-in for the operator's API host.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Small helpers the handlers share to read the state's gson objects and to build replies.
 */
final class Json {
    private Json() {
    }

    /** The plain success reply: code 0, status "ok". */
    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("status", "ok");
        return reply;
    }

    static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    static double number(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsDouble() : 0.0;
    }

    static boolean flag(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() && object.get(name).getAsBoolean();
    }

    /** The named array of the object, added empty when it is missing. */
    static JsonArray array(JsonObject object, String name) {
        if (!object.has(name) || !object.get(name).isJsonArray()) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    /** The named object of the object, added empty when it is missing. */
    static JsonObject object(JsonObject object, String name) {
        if (!object.has(name) || !object.get(name).isJsonObject()) {
            object.add(name, new JsonObject());
        }
        return object.getAsJsonObject(name);
    }

    /** The first object of the list whose field has the value (compared as text), or null. */
    static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            if (string(item, field).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** Whether the list holds the value, numbers and strings compared as text. */
    static boolean contains(JsonArray list, String value) {
        for (JsonElement element : list) {
            if (element.isJsonPrimitive() && element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject amount(double value, String unit) {
        JsonObject amount = new JsonObject();
        amount.addProperty("value", value);
        amount.addProperty("unit", unit);
        return amount;
    }

    /** A list of {"url": …} objects, as the app reads images. */
    static JsonArray urls(JsonArray list) {
        JsonArray urls = new JsonArray();
        for (JsonElement url : list) {
            JsonObject item = new JsonObject();
            item.add("url", url);
            urls.add(item);
        }
        return urls;
    }
}
