// Stands in for Firebase's Query: a location in the in-memory database that listeners attach to
// (no ordering or filtering).
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase db;
    /** Segments joined by '/', "" for the root. */
    final String path;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(path, listener, true);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(path, listener, false);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(path, listener, false);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && path.equals(((Query) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
