// Stand-in for Firebase Authentication's GetTokenResult (not served here): carries the ID token of FirebaseUser.getIdToken.
package com.google.firebase.auth;

public final class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
