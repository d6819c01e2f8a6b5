// Stand-in for a Tapjoy placement. Its content request answers on the main looper: success and content
// ready when Tapjoy is connected and the device has a connected network, else a failure. The content is
// a dialog over the activity given to Tapjoy.setActivity with one offer: tapping it completes the offer
// (Tapjoy's balance grows by OFFER_VALUE); closing the dialog dismisses the content.
package com.tapjoy;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean available;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void requestContent() {
        Tapjoy.post(() -> {
            String error = name == null || name.isEmpty() ? "no placement name" : Tapjoy.unavailable();
            if (error != null) {
                listener.onRequestFailure(this, new TJError(error));
                return;
            }
            available = true;
            listener.onRequestSuccess(this);
            ready = true;
            listener.onContentReady(this);
        });
    }

    public void showContent() {
        Activity activity = Tapjoy.activity;
        if (!ready || activity == null) {
            Tapjoy.log("showContent " + name + ": no content ready or no activity");
            return;
        }
        ready = available = false;
        Button offer = new Button(activity);
        offer.setId(android.R.id.button1);
        offer.setText("Complete an offer: " + Tapjoy.OFFER_VALUE + " " + Tapjoy.CURRENCY);
        offer.setOnClickListener(v -> {
            listener.onClick(this);
            // The offer is credited at once on the tap; with the SDK, credit comes later from
            // Tapjoy's server.
            Tapjoy.earn(Tapjoy.OFFER_VALUE);
        });
        Dialog content = new Dialog(activity);
        content.setContentView(offer);
        content.setOnDismissListener(dialog -> listener.onContentDismiss(this));
        content.show();
        listener.onContentShow(this);
    }
}
