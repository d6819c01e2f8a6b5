package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.auth.api.signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The start: runs AppActivity under Robolectric and plays the engine's part. It takes the game
 * script's calls from -Dcalls ("Class.method(arg,...);..."), invokes each public static method by
 * reflection as jsb.reflection.callStaticMethod does, runs the main looper and prints every script
 * that the code evaluates. The device has Play services and the Play Store; the account chooser
 * answers with -Daccount.email and -Daccount.name, or is cancelled when they are not given.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Both packages are installed before the activity starts, so code that checks at creation
        // finds Play services and the Store.
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        AppActivity activity = Scripts.start();
        int printed = print(0);
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isBlank()) continue;
            // For "GoogleSign.logIn()": name "GoogleSign.logIn", no arguments. Arguments split on
            // every comma without quoting, are passed untrimmed as Strings, and so can hold no
            // comma or semicolon.
            String name = call.substring(0, call.indexOf('(')).trim();
            String inside = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')).trim();
            String[] args = inside.isEmpty() ? new String[0] : inside.split(",");
            Class<?> type = Class.forName("org.cocos2dx.javascript." + name.substring(0, name.lastIndexOf('.')));
            System.out.println("call " + call.trim());
            // invoke(null, ...) works only for static methods taking String parameters.
            Object result = find(type, name.substring(name.lastIndexOf('.') + 1), args.length).invoke(null, (Object[]) args);
            if (result != null) System.out.println("  = " + result);
            Scripts.idle();
            // Answers at most one chooser request per call.
            chooseAccount(shadowOf(activity));
            printed = print(printed);
        }
    }

    /**
     * Matches by name and argument count only; parameter types are not compared.
     */
    private static Method find(Class<?> type, String name, int count) throws NoSuchMethodException {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count) return m;
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + name);
    }

    private static void chooseAccount(ShadowActivity activity) {
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        if (request == null) return;
        String email = System.getProperty("account.email");
        Intent data = new Intent().putExtra(SignInActivity.EXTRA_EMAIL, email)
                .putExtra(SignInActivity.EXTRA_DISPLAY_NAME, System.getProperty("account.name", email));
        // Without an email the chooser is cancelled; the name defaults to the email.
        activity.receiveResult(request.intent, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        Scripts.idle();
    }

    /**
     * Returns the new count, so the next print shows only scripts added since; a clear() in
     * between would break this offset.
     */
    private static int print(int from) {
        List<String> scripts = Scripts.all();
        for (String script : scripts.subList(from, scripts.size())) System.out.println("  > " + script);
        return scripts.size();
    }
}
