// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry here
// serves. The in-memory tree never cancels a listener, so no error is ever made.
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}
