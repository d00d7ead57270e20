/*
 * Stand-in for the Firebase Realtime Database client, which no registry serves (see README):
 * one in-memory JSON tree for the process, with only the members that the app calls.
 * Paths split on "/" (empty parts dropped) and, as in Firebase, may not hold '.', '#', '$', '[' or ']';
 * a write fires the value listeners of every path it touches; ServerValue increments add to what
 * stands at their path; listeners and Task callbacks run on the main Looper after the call returns,
 * with an immutable copy of the data. No security rules.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    // Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;
    private final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();
    private int pushes;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    static List<String> join(List<String> path, String more) {
        if (more.matches(".*[.#$\\[\\]].*")) {
            throw new IllegalArgumentException("Invalid database path: '.', '#', '$', '[' and ']' are not allowed: " + more);
        }
        List<String> out = new ArrayList<>(path);
        for (String part : more.split("/")) {
            if (!part.isEmpty()) out.add(part);
        }
        return out;
    }

    String pushKey() {
        return String.format("-%013d%06d", System.currentTimeMillis(), ++pushes);
    }

    Object get(List<String> path) {
        return walk(root, path);
    }

    static Object walk(Object node, List<String> path) {
        for (String part : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    void listen(Query query, ValueEventListener listener) {
        listeners.put(listener, query);
        post(query, listener);
    }

    void post(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = query.snapshot();
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    // Each value replaces what stands at its path (null removes it), then the touched listeners fire
    Task<Void> write(Map<List<String>, Object> values) {
        Map<List<String>, Object> trees = new LinkedHashMap<>();
        values.forEach((path, value) -> trees.put(path, resolve(toTree(value), get(path))));
        trees.forEach(this::put);
        listeners.forEach((listener, query) -> {
            if (trees.keySet().stream().anyMatch(path -> prefix(path, query.path) || prefix(query.path, path))) {
                post(query, listener);
            }
        });
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    // Server values (increments) take their place from what stands at their path before the write
    @SuppressWarnings("unchecked")
    private static Object resolve(Object value, Object current) {
        if (value instanceof ServerValue) return ((ServerValue) value).resolve(current);
        if (value instanceof Map) {
            ((Map<String, Object>) value).replaceAll((key, child) -> resolve(child, walk(current, Collections.singletonList(key))));
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        Map<String, Object> node = root;
        for (String part : path.subList(0, path.size() - 1)) {
            if (!(node.get(part) instanceof Map)) node.put(part, new TreeMap<>(KEY_ORDER));
            node = (Map<String, Object>) node.get(part);
        }
        if (value == null) node.remove(path.get(path.size() - 1));
        else node.put(path.get(path.size() - 1), value);
        prune(root, path, 0);
    }

    // Firebase keeps no empty nodes
    private static boolean prune(Map<?, ?> node, List<String> path, int i) {
        if (i < path.size() && node.get(path.get(i)) instanceof Map
                && prune((Map<?, ?>) node.get(path.get(i)), path, i + 1)) {
            node.remove(path.get(i));
        }
        return node.isEmpty();
    }

    private static boolean prefix(List<String> a, List<String> b) {
        return a.size() <= b.size() && a.equals(b.subList(0, a.size()));
    }

    // Plain values stay, maps and objects (their public fields) become nodes
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof ServerValue) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) putChild(node, String.valueOf(e.getKey()), e.getValue());
            } else {
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) putChild(node, f.getName(), f.get(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) node.put(key, child);
    }

    static Object freeze(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        ((Map<?, ?>) value).forEach((k, v) -> copy.put((String) k, freeze(v)));
        return Collections.unmodifiableSortedMap(copy);
    }

    private static Long asInt(String key) {
        try {
            long v = Long.parseLong(key);
            return v == (int) v ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
