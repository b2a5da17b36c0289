// Stand-in for Firebase's com.google.firebase.database.FirebaseDatabase (a Google cloud service).
// The database is the JSON file named by the system property firebase.database, by default
// stubs/firebase/database.json.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    /** A reference to the node at the path, e.g. "xtrans" or "a/b". */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
