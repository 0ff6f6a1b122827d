/*
 * Reads a saved Google sign-in account from a private SharedPreferences file. A single instance is
 * created lazily under a static lock, from the application context. Every read goes through
 * readString under a second, per-instance lock. getSavedSignInAccount first reads the default
 * account ID, then builds a "googleSignInAccount:<id>" key and parses the JSON stored there. It
 * returns null if either step finds nothing or parsing fails.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInAccountStore {
    private static final Lock instanceLock = new ReentrantLock();
    @GuardedBy("instanceLock")
    private static SignInAccountStore instance;
    private final Lock storeLock = new ReentrantLock();

    @GuardedBy("storeLock")
    private final SharedPreferences prefs;

    SignInAccountStore(Context context) {
        // Private, so only this app can read the file.
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInAccountStore getInstance(Context context) {
        // A null context fails here, before the lock is taken.
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        SignInAccountStore signInAccountStore;

        try {
            if (instance == null) {
                // Uses the application context so the shared instance does not keep an activity
                // alive; later callers' contexts are ignored.
                instance = new SignInAccountStore(context.getApplicationContext());
            }

            signInAccountStore = instance;
        } finally {
            instanceLock.unlock();
        }

        return signInAccountStore;
    }

    private static final String buildKey(String key, String accountId) {
        // With key "googleSignInAccount" and ID "123", this gives "googleSignInAccount:123". The
        // capacity is both lengths plus one for the colon, and String.valueOf makes a null part
        // count as the four letters "null".
        return (new StringBuilder(1 + String.valueOf(key).length() + String.valueOf(accountId).length())).append(key).append(":").append(accountId).toString();
    }

    public GoogleSignInAccount getSavedSignInAccount() {
        String savedDefaultGoogleSignInAccount = readString("defaultGoogleSignInAccount");
        GoogleSignInAccount account;
        // TextUtils.isEmpty treats both null and "" as no default account.
        if (TextUtils.isEmpty(savedDefaultGoogleSignInAccount)) {
            account = null;
        } else {
            String accountKey = SignInAccountStore.buildKey("googleSignInAccount", savedDefaultGoogleSignInAccount);
            account = null;
            String accountData = this.readString(accountKey);
            if (accountData != null) {
                try {
                    account = GoogleSignInAccount.zab(accountData);
                } catch (JSONException e) {
                    // an unreadable stored account counts as none
                }
            }
        }

        return account;
    }

    protected final String readString(String key) {
        // The lock is taken before the try, so finally unlocks only a lock this thread holds.
        this.storeLock.lock();

        String value;
        try {
            // Returns null when the key is absent, which the caller treats as no saved account.
            value = this.prefs.getString(key, null);
        } finally {
            this.storeLock.unlock();
        }

        return value;
    }
}
