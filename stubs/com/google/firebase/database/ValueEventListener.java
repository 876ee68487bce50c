// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry here
// serves: told the value of a node when it is added and after each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
