/*
 * Tests, under Robolectric, how GoogleSign answers the game script through window.googleSignin
 * after sign-in, cancellation, silent sign-in and sign-out. Each test starts AppActivity through
 * Scripts and plays the account chooser by handing a result back to the activity. It then runs the
 * main looper and reads the evaluated scripts and GoogleSign's log lines. Answers are compared as
 * ordered lists, so two identical entries mean two separate events each produced one answer.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignTest {
    /**
     * The expected answer for the chosen account holds the name, the email and an empty third
     * field. The name's quotes are backslash-escaped so the script's string literal stays intact.
     */
    private static final String BOB = "window.googleSignin(\"Bob \\\"O\\'Neil\\\"\",\"bob@example.com\",\"\");";

    /** Plays the account chooser that logIn starts. */
    private static void choose(AppActivity activity, int result, Intent data) {
        GoogleSign.logIn();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), started.intent.getComponent().getClassName());
        // 9001 is the request code that onActivityResult acts on; the foreign-result test relies
        // on another code, 1, being ignored.
        assertEquals(9001, started.requestCode);
        // The result reaches GoogleSign only once the main looper runs, so idle is needed before
        // answers are read.
        shadowOf(activity).receiveResult(started.intent, result, data);
        Scripts.idle();
    }

    private static List<String> answers() {
        // Only sign-in answers are kept, so scripts that other bridges evaluate during activity
        // start don't break the equality checks.
        return Scripts.all().stream().filter(s -> s.startsWith("window.googleSignin")).toList();
    }

    private static List<String> logs() {
        return ShadowLog.getLogsForTag("GoogleSign").stream().map(l -> l.msg).toList();
    }

    @Test
    public void logInAnswersTheChosenAccountEscaped() {
        AppActivity activity = Scripts.start();
        choose(activity, Activity.RESULT_OK, new Intent().putExtra(SignInActivity.EXTRA_EMAIL, "bob@example.com")
                .putExtra(SignInActivity.EXTRA_DISPLAY_NAME, "Bob \"O'Neil\""));
        assertEquals(List.of(BOB), answers());
    }

    @Test
    public void cancelledOrForeignResultsAnswerNullsOrNothing() {
        AppActivity activity = Scripts.start();
        // Request code 1 is not the chooser's, so even an OK result carrying an email must produce
        // no answer.
        GoogleSign.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(SignInActivity.EXTRA_EMAIL, "a@b.c"));
        Scripts.idle();
        assertEquals(List.of(), answers());
        choose(activity, Activity.RESULT_CANCELED, null);
        // A cancelled chooser still answers, with all three fields as the text null.
        assertEquals(List.of("window.googleSignin(\"null\",\"null\",\"null\");"), answers());
    }

    @Test
    public void onStartAnswersTheSignedInAccountUntilLogOut() {
        AppActivity activity = Scripts.start();
        GoogleSign.silentSignIn();
        choose(activity, Activity.RESULT_OK, new Intent().putExtra(SignInActivity.EXTRA_EMAIL, "bob@example.com")
                .putExtra(SignInActivity.EXTRA_DISPLAY_NAME, "Bob \"O'Neil\""));
        // After the chooser, this silent sign-in and the new activity start add exactly one more
        // answer between them, giving two BOB entries in all.
        GoogleSign.silentSignIn();
        Scripts.start();
        assertEquals(List.of(BOB, BOB), answers());

        // After logOut, starting the activity again adds no answer, so the list stays at two.
        GoogleSign.logOut();
        Scripts.idle();
        Scripts.start();
        assertEquals(List.of(BOB, BOB), answers());
        // Only log lines containing "): " are kept. The first silent sign-in fails because no
        // account was chosen yet, the second succeeds, then sign-out succeeds.
        assertEquals(List.of("signInSilently(): failure", "signInSilently(): success", "signOut(): success"),
                logs().stream().filter(m -> m.contains("): ")).toList());
    }
}
