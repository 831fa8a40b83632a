// Stands in for Firebase's ValueEventListener: told of a location's value when added and after
// every change at or below it.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
