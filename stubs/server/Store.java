/*
 * Part of the stand-in backend (see StubServer): the tables of records it keeps in memory. Each
 * area's content that only the real backend would have is seeded from data/<area>.json beside it.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private long nextId = 1000;

    /** Adds the tables of the seed file {@code data/<area>.json}: an object of table name to rows. */
    @SuppressWarnings("unchecked")
    public synchronized void seed(String area) {
        try (InputStream in = Store.class.getResourceAsStream("data/" + area + ".json")) {
            if (in == null) {
                throw new IllegalStateException("no seed data for " + area);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> e : seed.entrySet()) {
                table(e.getKey()).addAll((List<Map<String, Object>>) e.getValue());
                // New ids start above every numeric id seeded.
                for (Map<String, Object> row : (List<Map<String, Object>>) e.getValue()) {
                    if (String.valueOf(row.get("id")).matches("\\d{1,18}")) {
                        nextId = Math.max(nextId, Long.parseLong(String.valueOf(row.get("id"))) + 1);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(name, table);
        }
        return table;
    }

    /** Stores {@code row} with a new id (kept if it has one) and returns it. */
    public synchronized Map<String, Object> insert(String name, Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<>();
        copy.put("id", String.valueOf(nextId++));
        copy.putAll(row);
        table(name).add(copy);
        return copy;
    }

    /** The rows whose {@code key} equals {@code value} (compared as text). */
    public synchronized List<Map<String, Object>> where(String name, String key, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(name)) {
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    public synchronized Map<String, Object> first(String name, String key, Object value) {
        List<Map<String, Object>> rows = where(name, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized Map<String, Object> find(String name, Object id) {
        return first(name, "id", id);
    }

    public synchronized boolean delete(String name, Object id) {
        return table(name).remove(find(name, id));
    }

    /** Page {@code page} (from {@code firstPage}) of {@code size} rows. */
    public static <T> List<T> page(List<T> rows, int page, int firstPage, int size) {
        int from = Math.max(0, (page - firstPage) * size);
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
