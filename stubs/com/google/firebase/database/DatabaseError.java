// Stand-in for Firebase Realtime Database: the error passed to onCancelled when the JSON file cannot be read.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
