/* Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): a path, with an optional limit. */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Here limitToLast takes a zero or negative n as no limit, unlike Firebase, which throws
 * IllegalArgumentException for a limit that is not positive.
 */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, int limit) {
        this.db = db;
        this.path = path;
        this.limit = limit;
    }

    // Children are always held in key order
    public Query orderByKey() {
        return new Query(db, path, limit);
    }

    public Query limitToLast(int n) {
        return new Query(db, path, n);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.post(this, listener);
    }

    DataSnapshot snapshot() {
        Object value = db.get(path);
        if (limit > 0 && value instanceof SortedMap && ((Map<?, ?>) value).size() > limit) {
            SortedMap<String, ?> children = (SortedMap<String, ?>) value;
            value = children.tailMap(children.keySet().toArray(new String[0])[children.size() - limit]);
        }
        return new DataSnapshot(key(), FirebaseDatabase.freeze(value));
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
