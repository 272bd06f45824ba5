// Part of the API server stand-in (stubs/server; the app's backend can't be had here): the in-memory state, loaded from seed.json.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's state, in memory: named tables (JSON arrays of JSON objects) started from the seed
 * file, plus the files uploaded in multipart requests. ApiServer runs every endpoint while holding
 * this object's lock, so endpoints read and change the tables freely.
 */
public final class Store {

    private final JsonObject tables;
    private final Map<String, byte[]> files = new HashMap<>();

    Store(JsonObject seed) {
        this.tables = seed;
    }

    static Store load(String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    /** The named table; an empty one is created when the seed has none. */
    public synchronized JsonArray table(String name) {
        JsonElement table = tables.get(name);
        if (table == null || !table.isJsonArray()) {
            table = new JsonArray();
            tables.add(name, table);
        }
        return table.getAsJsonArray();
    }

    /** The first row of the table whose field equals value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        if (value == null) return null;
        for (JsonElement row : table(table)) {
            if (value.equals(str(row.getAsJsonObject(), field))) return row.getAsJsonObject();
        }
        return null;
    }

    /** One more than the largest numeric value of the field in the table, as a string ("1" for an empty table). */
    public synchronized String nextId(String table, String idField) {
        long max = 0;
        for (JsonElement row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(row.getAsJsonObject(), idField)));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** Keeps an uploaded file and returns the name it is stored under (unique: a counter is prefixed). */
    public synchronized String saveFile(String fileName, byte[] bytes) {
        String base = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (files.size() + 1) + "_" + (base.isEmpty() ? "file" : base);
        files.put(name, bytes);
        return name;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /**
     * A picture field as the app sends it: the stored name of an uploaded file part is kept as is;
     * any other non-blank text is taken as Base64 image data and stored as a file. Returns the
     * stored name, or "" when there is no picture.
     */
    public synchronized String picture(String value, String fileName) {
        if (value == null || value.trim().isEmpty()) return "";
        if (files.containsKey(value)) return value;
        try {
            return saveFile(fileName, Base64.getMimeDecoder().decode(value.trim()));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The field's value as a string; "" when it is missing or null. */
    public static String str(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
