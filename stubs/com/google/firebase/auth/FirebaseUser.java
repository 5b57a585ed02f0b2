// Stand-in for Firebase Auth's FirebaseUser (a sign-in service): nobody is ever signed in here.
package com.google.firebase.auth;

/**
 * A signed-in user. None exists here; the type is only the return type of
 * FirebaseAuth.getCurrentUser.
 */
public abstract class FirebaseUser {
    FirebaseUser() {
    }
}
