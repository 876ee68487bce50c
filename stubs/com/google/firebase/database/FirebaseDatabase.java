// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry here
// serves: one in-memory tree for the process, with listeners. Nothing leaves the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Map.Entry<List<String>, ValueEventListener>> listeners = new ArrayList<>();
    // Nodes are maps that are never changed once stored: a write copies the maps along its path.
    private Object root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    synchronized void set(List<String> path, Object value) {
        root = replace(root, path, 0, value);
        for (Map.Entry<List<String>, ValueEventListener> entry : listeners) {
            List<String> at = entry.getKey();
            boolean related = at.size() <= path.size()
                    ? path.subList(0, at.size()).equals(at)
                    : at.subList(0, path.size()).equals(path);
            if (related) deliver(at, entry.getValue());
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        listeners.add(Map.entry(path, listener));
        deliver(path, listener);
    }

    /** The listener hears no more of this node. */
    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        listeners.remove(Map.entry(path, listener));
    }

    /** Listeners hear on the main thread, as with the real database, of the value at this moment. */
    private void deliver(List<String> path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(get(path));
        mainThread.post(() -> listener.onDataChange(snapshot));
    }

    private Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        Map<String, Object> copy = node instanceof Map
                ? new LinkedHashMap<>((Map<String, Object>) node) : new LinkedHashMap<>();
        Object child = replace(copy.get(path.get(depth)), path, depth + 1, value);
        if (child == null) copy.remove(path.get(depth));
        else copy.put(path.get(depth), child);
        return copy.isEmpty() ? null : copy;
    }
}
