// Stands in for Firebase's DatabaseReference: a path in the in-memory database that can be
// written (values stored as Gson JSON trees).
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String childPath) {
        StringBuilder b = new StringBuilder(path);
        for (String s : childPath.split("/")) {
            if (!s.isEmpty()) {
                b.append(b.length() > 0 ? "/" : "").append(s);
            }
        }
        return new DatabaseReference(db, b.toString());
    }

    /** A child with a new key that sorts after every earlier pushed key. */
    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    /** Stores value converted by Gson; null removes the location. */
    public void setValue(Object value) {
        db.set(path, value == null ? null : FirebaseDatabase.GSON.toJsonTree(value));
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
