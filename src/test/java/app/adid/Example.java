/*
 * Runnable Robolectric example. It fakes an installed Play services package and runs the
 * advertising-id task through the test helper. It then prints AdIdStore's id and flag, then
 * DeviceInfo's values after pointing its storage at the app's files directory, and finally every
 * Status constant with its name and its string form.
 */
package app.adid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import status.Status;

/**
 * The example of app.adid, device and status: on a device with Play services it runs
 * AdvertisingIdTask and prints what AdIdStore keeps, DeviceInfo's values and the Status labels.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    static PackageInfo playServices() {
        PackageInfo info = new PackageInfo();
        // Only the package name is set, and installing this info is enough for the shadow package
        // manager to list the package.
        info.packageName = "com.google.android.gms";
        return info;
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(playServices());
        AdvertisingIdTaskTest.run(context);
        System.out.println("advertising id: " + AdIdStore.getAdId() + ", limit ad tracking: " + AdIdStore.isLimitAdTracking());
        DeviceInfo.setStoragePath(context.getFilesDir().getPath());
        System.out.println("device: " + DeviceInfo.getOsName() + " " + DeviceInfo.getOsVersion() + ", model "
                + DeviceInfo.getDeviceModel() + " by " + DeviceInfo.getManufacturer() + ", platform "
                + DeviceInfo.getPlatform() + ", storage " + DeviceInfo.getStoragePath());
        // The quotes around the string form make an empty label visible in the output.
        for (Status status : Status.values()) System.out.println("status " + status.name() + ": '" + status + "'");
    }
}
