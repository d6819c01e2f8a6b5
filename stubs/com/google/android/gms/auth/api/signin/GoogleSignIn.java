// Stand-in for Google Sign-In's GoogleSignIn entry (play-services-auth), a sign-in service these
// machines lack. It answers with real Tasks; the chosen account comes back in the account
// chooser's result Intent and is kept in the app's preferences until sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;
    private static Context appContext;

    /**
     * The options are ignored in this stub, unlike the SDK, which requests only what they name.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : GoogleSignInAccount.read(data::getStringExtra);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        if (appContext != null) {
            account.write(prefs(appContext).edit()).apply();
        }
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        return GoogleSignInAccount.read(key -> prefs.getString(key, null));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
