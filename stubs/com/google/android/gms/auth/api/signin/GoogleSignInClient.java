// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): starts the account
// chooser, signs out and signs in silently with the account kept in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final int SIGN_IN_REQUIRED = 4;
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(activity).edit().clear().apply();
        return Tasks.forResult(null);
    }

    /**
     * The stored account comes back as is; the SDK may refresh its ID token first.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        return account != null ? Tasks.forResult(account)
                : Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
    }
}
