/*
 * Bridges Google sign-in on Android to the game's JavaScript layer. The host activity must call
 * init first, then onCreate, which builds the shared static GoogleSignInClient that logIn, logOut
 * and silentSignIn all use, so those must not run before it. logIn launches the sign-in activity
 * with a request code, and the activity must forward its result to onActivityResult. That method
 * reads the account and hands the name, email and photo URL to window.googleSignin on the GL
 * thread. onStart sends an already signed-in account to the same JS function.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GoogleSign {
    private static GoogleSign mInstace = null;

    private static AppActivity mainActive = null;
    private static final String TAG = "GoogleSign";

    /**
     * Request code sent with the sign-in intent; onActivityResult ignores any result whose code
     * differs.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Stores the activity in a static field that every other method reads, so this must run before
     * them.
     */
    public static void init(AppActivity ac) {
        Log.d(TAG, "init");
        //让当前的静态mainActive变量指向传入的AppActivity实例
        mainActive = ac;
    }

    public static void logIn() {
        Log.d(TAG, "logIn.");
        Intent intent = mGoogleSignInClient.getSignInIntent();
        // Goes through the wrapper below, which returns without launching anything if the intent
        // is null; the outcome arrives later in onActivityResult.
        safedkStartActivityForResult(mainActive, intent, RC_SIGN_IN);
    }

    //登出
    public static void logOut() {
        Log.d(TAG, "signOut()");

        // Sign-out completes asynchronously; the listener is bound to mainActive and only logs, so
        // JS is not told the outcome.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(mainActive, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signOut(): success");
                        } else {
                            Log.d(TAG, "signOut(): failure");
                        }
                    }
                });
    }

    // Escapes a value for use inside a JS string literal; null stays "null"
    private static String jsEscape(String value) {
        // Backslashes are doubled first so the backslashes added afterwards for quotes and line
        // breaks are not doubled again. String.valueOf turns null into the text null, so a missing
        // value reaches JS as the string "null". Example: O'Neil becomes O\'Neil.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    //登陆结果
    private static void loginRes(final String DisplayName ,final String email,final String photoUrl){
        // The JS call is queued onto the GL thread with runOnGLThread instead of running on the
        // caller's thread.
        mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                String evalstring = "window.googleSignin(\""+ jsEscape(DisplayName) +"\",\""+ jsEscape(email) +"\",\""+ jsEscape(photoUrl) +"\");";
                System.out.println("evalstring: " + evalstring);
                Cocos2dxJavascriptJavaBridge.evalString(evalstring);
            }});
    }

    //登陆回调
    public static void onActivityResult( int requestCode, int resultCode,  Intent data) {
        Log.d(TAG, "onActivityResult: requestCode = " + requestCode);
        Log.d(TAG, "onActivityResult: resultCode = " + resultCode);
        Log.d(TAG, "onActivityResult: data = " + data);

        // Results carrying any other request code pass through untouched.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in failed, which sends control to the
                // catch block.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                String idToken = account.getIdToken();
                // Only whether a token arrived is printed; the token itself is not used further.
                System.out.println("idToken received: " + (idToken != null));

                String email = account.getEmail();

                // A null photo URI becomes the empty string before escaping, while a null name or
                // email is passed on as null.
                loginRes(account.getDisplayName(),email,account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");

            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                // Failure goes through the same JS function, with all three values arriving as
                // "null" strings after escaping.
                loginRes(null,null,null);
            }
        }
    }

    //创建
    public static void onCreate() {
        // Must follow init, because getClient needs mainActive; each call replaces the stored
        // client.
        Log.d(TAG, "onCreate.");
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(server_client_id)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(mainActive, gso);

    }


    public static void onStart() {
        Log.d(TAG, "onStart.");
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mainActive);
        // With no cached account nothing reaches JS; otherwise JS gets the same call a fresh login
        // makes.
        updateUI(account);
    }

    public static void silentSignIn() {
        Log.d(TAG, "signInSilently()");
        // Only logs success or failure; the returned account is not passed to JS.
        mGoogleSignInClient
                .silentSignIn()
                .addOnCompleteListener(mainActive, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                        }
                    }
                });
    }

    private static void updateUI(GoogleSignInAccount account) {
        Log.d(TAG, "updateUI.");
        System.out.println(account);
        // Update the UI based on the sign in state

        if(account !=null)
        {
            final String name = account.getDisplayName();
            final String email = account.getEmail();
            // The photo URL falls back to the empty string, while name and email may still be null
            // and arrive as "null".
            final String url = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";

            mainActive.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.googleSignin(\""+ jsEscape(name) +"\",\""+ jsEscape(email) +"\",\""+ jsEscape(url) +"\");");
                }});

        }
    }





    public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent returns silently, so logIn then has no effect and no result arrives.
        if (null == intent)
            return;

        // detectAdClick inspects the intent before the activity is started with the caller's
        // request code.
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Assigned in onCreate and null until then.
     */
    public static GoogleSignInClient mGoogleSignInClient;


    public void onResume(){
        Log.d(TAG, "onResume()");
    }

    /**
     * OAuth client ID passed to requestIdToken in onCreate.
     */
    private static final String server_client_id = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";//cf OAuth2.0Client ID in your GCP/GoogleConsole / API and service / Credentials
}
