/* Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): it never cancels a listener. */
package com.google.firebase.database;

public class DatabaseError {
}
