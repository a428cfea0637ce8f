// Stand-in for Firebase Authentication (not served here): email/password accounts kept in this process.
// The accounts a run starts with come from the seed file shared with the backend stand-in: the JSON file named by
// system property "stub.seed" (default stubs/seed.json), {"accounts":[{"email","password","uid","verified"}, ...]}.
// Each call answers with a completed Task of the served play-services-tasks, so listeners run on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    /** The mails sent, oldest first, as "verify " or "reset " + address: none leaves this machine. */
    public final List<String> outbox = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private static class Seed {
        List<FirebaseUser> accounts;
    }

    private FirebaseAuth(File seed) {
        if (!seed.isFile()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            Seed data = new Gson().fromJson(reader, Seed.class);
            if (data != null && data.accounts != null)
                for (FirebaseUser user : data.accounts) accounts.put(user.getEmail(), user);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read account seed " + seed, e);
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth(new File(System.getProperty("stub.seed", "stubs/seed.json")));
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier."));
        if (!user.hasPassword(password)) return Tasks.forException(new FirebaseException("The password is invalid."));
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    /** Creates an unverified account with a fresh uid and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email))
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        FirebaseUser user = new FirebaseUser(email, password, UUID.randomUUID().toString());
        accounts.put(email, user);
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email))
            return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier."));
        outbox.add("reset " + email);
        return Tasks.forResult(null);
    }

    /** Stands for the user opening the link of a verification mail sent to email: the account becomes verified. */
    public synchronized void openVerificationLink(String email) {
        if (outbox.contains("verify " + email)) accounts.get(email).verified = true;
    }

    public void signOut() {
        currentUser = null;
    }
}
