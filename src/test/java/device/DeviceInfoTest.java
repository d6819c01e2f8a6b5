/*
 * Checks the OS version and model rules that DeviceInfo fixes in static state, and the log line
 * written when the storage path is set. fresh loads a new copy of the class after each ShadowBuild
 * change, so that state is computed again.
 */
package device;

import static org.junit.Assert.assertEquals;

import app.adid.logging.DebugLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /** DeviceInfo read afresh, so its static initialiser sees the build the test set. */
    private static String fresh(String getter) throws Exception {
        ClassLoader parent = DeviceInfo.class.getClassLoader();
        // A child loader defines DeviceInfo itself from the parent's class bytes and hands every
        // other name to the parent. One loader per call means the static initialiser runs again
        // each time.
        Class<?> type = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(DeviceInfo.class.getName())) return super.loadClass(name, resolve);
                // Returns the copy this loader already defined, because defineClass refuses a name
                // defined twice in one loader.
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                try (var in = parent.getResourceAsStream("device/DeviceInfo.class")) {
                    byte[] b = in.readAllBytes();
                    return defineClass(name, b, 0, b.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }.loadClass(DeviceInfo.class.getName());
        // The getter is static, hence the null receiver.
        return (String) type.getMethod(getter).invoke(null);
    }

    @Test
    public void versionAndModelRules() throws Exception {
        // Examples: "12.1-beta" keeps "12.1", "1..2.3.4" gives "0.0.0", and the model is cut to
        // its first 32 characters.
        ShadowBuild.setVersionRelease("12.1-beta");
        assertEquals("12.1", fresh("getOsVersion"));
        ShadowBuild.setVersionRelease("1..2.3.4");
        assertEquals("0.0.0", fresh("getOsVersion"));
        ShadowBuild.setModel("A model name that runs past thirty-two characters");
        assertEquals("A model name that runs past thir", fresh("getDeviceModel"));
    }

    @Test
    public void storagePathChangesAreLogged() {
        DeviceInfo.setStoragePath("/data/x");
        // Expects this to be the first message logged under DebugLog.TAG in the test.
        assertEquals("Writable path set to: /data/x", ShadowLog.getLogsForTag(DebugLog.TAG).get(0).msg);
    }
}
