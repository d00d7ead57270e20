/* Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): a value that the database works out when it writes. */
package com.google.firebase.database;

public class ServerValue {
    private final long delta;

    private ServerValue(long delta) {
        this.delta = delta;
    }

    // Adds delta to the number that stands at the written path (none counts as 0)
    public static Object increment(long delta) {
        return new ServerValue(delta);
    }

    Object resolve(Object current) {
        return (current instanceof Number ? ((Number) current).longValue() : 0) + delta;
    }
}
