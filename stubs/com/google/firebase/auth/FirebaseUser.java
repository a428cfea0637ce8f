// Stand-in for Firebase Authentication's FirebaseUser (not served here): one account of the stand-in FirebaseAuth,
// read from the seed file by Gson under the keys email, password, uid, verified.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private String email;
    private String password;
    private String uid;
    boolean verified;

    FirebaseUser(String email, String password, String uid) {
        this.email = email;
        this.password = password;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return verified;
    }

    boolean hasPassword(String candidate) {
        return password.equals(candidate);
    }

    /** Puts the mail in FirebaseAuth's outbox; the account is verified once its link is opened (openVerificationLink). */
    public Task<Void> sendEmailVerification() {
        FirebaseAuth.getInstance().outbox.add("verify " + email);
        return Tasks.forResult(null);
    }

    /** The backend stand-in accepts "stub-id-token." + uid and maps it to that uid. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("stub-id-token." + uid));
    }
}
