/*
 * Robolectric tests of what AdvertisingIdTask leaves in AdIdStore and writes to DebugLog. run
 * waits for the task's background result, then idles the main looper so that posted work is
 * applied before the asserts. One test installs a Play services package and expects a fresh
 * 36-character id with the limit flag reset. The other expects the old id cleared but the flag
 * kept, first with no Play services and then with credential-protected storage locked.
 */
package app.adid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.UserManager;

import app.adid.logging.DebugLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static void run(Context context) throws Exception {
        // get blocks until the background work ends, and idle then drains anything posted to the
        // main thread.
        new AdvertisingIdTask(context).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastLog() {
        var logs = ShadowLog.getLogsForTag(DebugLog.TAG);
        // Throws an index error when nothing has been logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void storesTheIdAndFlag() throws Exception {
        shadowOf(context.getPackageManager()).installPackage(Example.playServices());
        AdIdStore.setLimitAdTracking(true);
        run(context);
        // Thirty-six hex digits and dashes, the shape of a UUID string.
        assertTrue(AdIdStore.getAdId().matches("[0-9a-f-]{36}"));
        assertFalse(AdIdStore.isLimitAdTracking());
        assertEquals("Google AID is available.", lastLog());
    }

    @Test
    public void clearsTheIdKeepingTheFlagWhenNoneCanBeHad() throws Exception {
        AdIdStore.setAdId("old");
        AdIdStore.setLimitAdTracking(true);
        run(context);
        assertNull(AdIdStore.getAdId());
        assertTrue(AdIdStore.isLimitAdTracking());
        // Index 1 is the second message, so the line checked here follows one earlier log line.
        assertTrue(ShadowLog.getLogsForTag(DebugLog.TAG).get(1).msg.contains("unavailable on this device"));

        // Play services there, but the app's credential-protected storage is locked (direct boot).
        ShadowLog.clear();
        AdIdStore.setAdId("old");
        shadowOf(context.getPackageManager()).installPackage(Example.playServices());
        // The shadow now reports the user as locked, and run is given the credential-protected
        // context; the expected result is a cleared id and an ERROR-level log.
        shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(false);
        run(context.createCredentialProtectedStorageContext());
        assertNull(AdIdStore.getAdId());
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag(DebugLog.TAG).get(1).type);
    }
}
