// Stand-in for the Google Mobile Ads SDK's AdView: a banner view. loadAd loads an ad as
// internal.Ads says, then the impression pays; the banner refreshes every 60 s while it is neither
// paused nor destroyed. A tap on a loaded banner opens the ad (a click).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.internal.Ads;

public class AdView extends View {
    /**
     * The refresh interval is fixed at 60 s here, while in the real SDK it comes from the ad
     * unit's settings.
     */
    static final long REFRESH_MILLIS = 60_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::load;
    private AdListener listener = new AdListener() {
    };
    private OnPaidEventListener paidListener;
    private AdSize adSize;
    private String adUnitId;
    private boolean requested;
    private boolean loaded;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded) {
                listener.onAdOpened();
                listener.onAdClicked();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener paidListener) {
        this.paidListener = paidListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        requested = true;
        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }

    private void load() {
        if (destroyed) return;
        // A missing size or unit id gives a failed load here, whereas the real AdView throws
        // IllegalStateException from loadAd.
        LoadAdError error = adSize == null ? Ads.invalidRequest("The ad size must be set") : Ads.loadError(getContext(), adUnitId);
        loaded = error == null;
        if (error != null) {
            listener.onAdFailedToLoad(error);
        } else {
            listener.onAdLoaded();
            handler.post(() -> {
                if (paidListener != null && !destroyed) paidListener.onPaidEvent(Ads.impressionValue());
            });
        }
        if (!paused) handler.postDelayed(refresh, REFRESH_MILLIS);
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(refresh);
    }

    public void resume() {
        if (!paused) return;
        paused = false;
        if (requested && !destroyed) handler.postDelayed(refresh, REFRESH_MILLIS);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        handler.removeCallbacks(refresh);
    }
}
