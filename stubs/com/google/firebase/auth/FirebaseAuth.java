// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service): nobody is ever signed in here.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Always null: no user is signed in.
     */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
