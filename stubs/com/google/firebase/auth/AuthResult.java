// Stand-in for Firebase Authentication's AuthResult (not served here): the result of a sign-in or sign-up.
// The app only uses it as a type; the signed-in user is read from FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public final class AuthResult {
}
