// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth): the signed-in account's
// fields, as the account chooser returned them.
package com.google.android.gms.auth.api.signin;

import android.content.SharedPreferences;
import android.net.Uri;

import java.util.function.Function;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final String idToken;

    private GoogleSignInAccount(String email, String displayName, String photoUrl, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    /** The account whose fields field() gives under SignInActivity's extra names; null without an email. */
    static GoogleSignInAccount read(Function<String, String> field) {
        String email = field.apply(SignInActivity.EXTRA_EMAIL);
        return email == null ? null : new GoogleSignInAccount(email, field.apply(SignInActivity.EXTRA_DISPLAY_NAME),
                field.apply(SignInActivity.EXTRA_PHOTO_URL), field.apply(SignInActivity.EXTRA_ID_TOKEN));
    }

    SharedPreferences.Editor write(SharedPreferences.Editor editor) {
        return editor.putString(SignInActivity.EXTRA_EMAIL, email)
                .putString(SignInActivity.EXTRA_DISPLAY_NAME, displayName)
                .putString(SignInActivity.EXTRA_PHOTO_URL, photoUrl)
                .putString(SignInActivity.EXTRA_ID_TOKEN, idToken);
    }

    /**
     * The token and email come back whatever the options asked for. The real account has them only
     * when requestIdToken or requestEmail was set.
     */
    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
