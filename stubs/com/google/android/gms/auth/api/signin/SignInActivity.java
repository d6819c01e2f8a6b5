// Stand-in for Google Sign-In's account chooser screen (play-services-auth). Robolectric does not
// run started activities, so the launcher or a test plays the chooser: it finishes the request
// with RESULT_OK and the chosen account's fields in these extras, or with RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class SignInActivity extends Activity {
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final String EXTRA_ID_TOKEN = "idToken";
}
