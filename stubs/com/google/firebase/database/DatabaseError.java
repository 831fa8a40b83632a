// Stands in for Firebase's DatabaseError: why a listener was cancelled (the in-memory database
// never cancels one).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
