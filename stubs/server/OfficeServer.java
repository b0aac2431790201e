// Stand-in for the office's sync server (not the real one): a small HTTP + JSON server whose tables are JSON files in a data folder.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Each table is a JSON array of row objects in {data}/{Table}.json; every row carries Change_Time
 * ("yyyy-MM-dd HH:mm:ss"), set when the server stores it (rows put into a file by hand get it on
 * the next read).
 *   GET  /changes/{Table}?since={time}  -> {"Time": server time now, "Rows": [rows with Change_Time >= since]}
 *   POST /upload/{Table} with [rows]    -> [the rows as stored, in the order sent]
 * An uploaded row replaces (field by field) the stored row with the same key fields; otherwise it
 * is added, and tables in NUMBERED get a new id (max + 1) in that field.
 */
public class OfficeServer {
    static final Map<String, String[]> KEYS = new HashMap<>();
    static final Map<String, String> NUMBERED = new HashMap<>();
    static {
        KEYS.put("Equipment", new String[]{"Equipment_ID"});
        KEYS.put("Locations", new String[]{"Location_ID"});
        KEYS.put("Location_Inspections", new String[]{"Location_Inspection_ID"});
        KEYS.put("Location_Inspection_Equip", new String[]{"Equipment_ID", "Location_Inspection_ID"});
        KEYS.put("Inspections", new String[]{});
        KEYS.put("Inspection_Answered_Statements", new String[]{"GUID"});
        NUMBERED.put("Equipment", "Equipment_ID");
        NUMBERED.put("Location_Inspection_Equip", "Location_Inspection_Equip_ID");
        NUMBERED.put("Inspections", "Inspection_ID");
    }

    final File data;
    final Gson gson = new Gson();

    public OfficeServer(File data) {
        this.data = data;
    }

    /** Starts serving on port (0 = any free port); returns the running server. */
    public HttpServer start(int port) throws IOException {
        data.mkdirs();
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "server-data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer http = new OfficeServer(dir).start(port);
        System.out.println("Office server stand-in on port " + http.getAddress().getPort() + ", data in " + dir.getAbsolutePath());
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            String[] parts = ex.getRequestURI().getPath().split("/");
            if (parts.length != 3 || !parts[2].matches("\\w+")) throw new IllegalArgumentException("no such path");
            String table = parts[2];
            if (parts[1].equals("changes")) {
                String since = query(ex.getRequestURI().getRawQuery(), "since");
                JsonObject out = new JsonObject();
                out.addProperty("Time", now());
                JsonArray rows = new JsonArray();
                for (JsonElement r : read(table))
                    if (since == null || r.getAsJsonObject().get("Change_Time").getAsString().compareTo(since) >= 0) rows.add(r);
                out.add("Rows", rows);
                reply = gson.toJson(out);
            } else if (parts[1].equals("upload") && ex.getRequestMethod().equals("POST")) {
                JsonArray sent = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray();
                reply = gson.toJson(store(table, sent));
            } else throw new IllegalArgumentException("no such path");
        } catch (IllegalArgumentException | IllegalStateException | com.google.gson.JsonParseException e) {
            status = 400;
            reply = "{\"Error\":" + gson.toJson(String.valueOf(e.getMessage())) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Keeps the sent rows in the table's file and returns them as stored. */
    JsonArray store(String table, JsonArray sent) throws IOException {
        JsonArray rows = read(table);
        String[] keys = KEYS.getOrDefault(table, new String[]{});
        String idField = NUMBERED.get(table);
        JsonArray stored = new JsonArray();
        for (JsonElement e : sent) {
            JsonObject in = e.getAsJsonObject();
            JsonObject row = keys.length > 0 ? find(rows, in, keys) : null;
            if (row == null) {
                row = new JsonObject();
                rows.add(row);
                if (idField != null) in.addProperty(idField, maxId(rows, idField) + 1);
            }
            for (Map.Entry<String, JsonElement> f : in.entrySet()) row.add(f.getKey(), f.getValue());
            row.addProperty("Change_Time", now());
            stored.add(row);
        }
        write(table, rows);
        return stored;
    }

    /** The stored row whose key fields all equal the sent row's; none when a key is missing or 0. */
    static JsonObject find(JsonArray rows, JsonObject in, String[] keys) {
        for (String k : keys) {
            JsonElement v = in.get(k);
            if (v == null || v.isJsonNull() || v.getAsString().isEmpty() || (v.getAsJsonPrimitive().isNumber() && v.getAsDouble() == 0)) return null;
        }
        for (JsonElement e : rows) {
            boolean same = true;
            for (String k : keys) same &= in.get(k).equals(e.getAsJsonObject().get(k));
            if (same) return e.getAsJsonObject();
        }
        return null;
    }

    static long maxId(JsonArray rows, String field) {
        long max = 0;
        for (JsonElement e : rows) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull()) max = Math.max(max, v.getAsLong());
        }
        return max;
    }

    /** The table's rows; rows without Change_Time are stamped now and the file rewritten. */
    JsonArray read(String table) throws IOException {
        File f = new File(data, table + ".json");
        if (!f.exists()) return new JsonArray();
        JsonArray rows = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        boolean stamped = false;
        for (JsonElement e : rows) {
            if (!e.getAsJsonObject().has("Change_Time")) {
                e.getAsJsonObject().addProperty("Change_Time", now());
                stamped = true;
            }
        }
        if (stamped) write(table, rows);
        return rows;
    }

    void write(String table, JsonArray rows) throws IOException {
        Files.write(new File(data, table + ".json").toPath(), gson.toJson(rows).getBytes(StandardCharsets.UTF_8));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String query(String raw, String name) {
        if (raw == null) return null;
        for (String p : raw.split("&"))
            if (p.startsWith(name + "=")) return URLDecoder.decode(p.substring(name.length() + 1), StandardCharsets.UTF_8);
        return null;
    }
}
