/*
 * Fetches the Google advertising ID off the main thread and records the outcome in AdIdStore when
 * the task finishes. doInBackground returns null if any of the four caught failures occurs, and
 * onPostExecute treats null as unavailable. In that case it stores a null ID so callers fall back
 * to the Android ID; otherwise it stores both the ID and the limit-ad-tracking flag.
 */
package app.adid;

import android.content.Context;
import android.os.AsyncTask;

import app.adid.logging.DebugLog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Void, Void, Info> {
	private Context context;

	public AdvertisingIdTask(Context context) {
		this.context = context;
	}

	@Override
	protected Info doInBackground(Void... params) {
		Info adInfo = null;
		DebugLog.debug("Getting Google AID.");
		try {
			// This call blocks, which is why it runs in doInBackground rather than on the UI
			// thread.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
		} catch (IOException e) {
			DebugLog.debug("Google AID is unavailable on this version of Google Play Services. Falling back to AndroidID.");
		} catch (GooglePlayServicesNotAvailableException e) {
			DebugLog.debug("Google AID is unavailable on this device. Falling back to AndroidID.");
		} catch (IllegalStateException e) {
			DebugLog.error("Error retrieving Google AID, have you placed the necessary metatag in AndroidManifest.xml? See error:");
			e.printStackTrace();
			DebugLog.debug("Falling back to AndroidID.");
		} catch (GooglePlayServicesRepairableException e) {
			DebugLog.debug("Google Play Services is disabled or requires an update. Falling back to AndroidID.");
		}
		// Still null here if any catch branch ran.
		return adInfo;
	}

	@Override
	protected void onPostExecute(Info adInfo) {
		if (adInfo != null) {
			if (adInfo.isLimitAdTrackingEnabled()) {
				DebugLog.debug("Google AID is available. User has enabled opt out of interest-based ads - setting LimitAdTracking to true.");
			} else {
				DebugLog.debug("Google AID is available.");
			}

			AdIdStore.setAdId(adInfo.getId());
			AdIdStore.setLimitAdTracking(adInfo.isLimitAdTrackingEnabled());
		} else {
			DebugLog.debug("Google AID is not available. Falling back to AndroidID.");
			// Only the ID is cleared here; the limit-ad-tracking flag keeps whatever value it was
			// last given.
			AdIdStore.setAdId(null);
		}
	}
}
