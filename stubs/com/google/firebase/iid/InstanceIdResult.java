// Stand-in for Firebase Instance ID's InstanceIdResult: the push registration token of FirebaseInstanceId.
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
