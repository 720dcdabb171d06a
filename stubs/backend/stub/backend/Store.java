// Stand-in for the app's backend (tests and the start command): the in-memory data, one list of
// JSON records per collection, loaded from a seed whose top-level keys are the collection names.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();

    /** Loads a seed; keys starting with "_" (such as "_comment") are not collections. */
    public static Store load(Reader seed) {
        Store store = new Store();
        JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getKey().startsWith("_")) {
                continue;
            }
            store.all(e.getKey());
            for (JsonElement record : e.getValue().getAsJsonArray()) {
                store.insert(e.getKey(), record.getAsJsonObject());
            }
        }
        return store;
    }

    /** The collection's live records (created empty if absent); hold the store's lock to use it. */
    public synchronized List<JsonObject> all(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    /** The live records that match. */
    public synchronized List<JsonObject> where(String collection, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(collection)) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The first live record whose field equals value, or null. */
    public synchronized JsonObject find(String collection, String field, String value) {
        for (JsonObject o : all(collection)) {
            if (str(o, field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    public synchronized void insert(String collection, JsonObject record) {
        all(collection).add(record);
    }

    /** Copies of the collection's records, safe to read from any thread (for tests). */
    public synchronized JsonArray snapshot(String collection) {
        JsonArray out = new JsonArray();
        for (JsonObject o : all(collection)) {
            out.add(o.deepCopy());
        }
        return out;
    }

    /** A field as text: "" when missing or null, a JSON text for arrays and objects. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Whether the record's array field holds value. */
    public static boolean arrayHas(JsonObject o, String field, String value) {
        JsonElement a = o.get(field);
        if (a != null && a.isJsonArray()) {
            for (JsonElement e : a.getAsJsonArray()) {
                if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Copies of records, for an answer. */
    public static JsonArray copies(List<JsonObject> records) {
        JsonArray out = new JsonArray();
        records.forEach(o -> out.add(o.deepCopy()));
        return out;
    }
}
