// Stand-in for Adjoe's offerwall screen: it tells the offerwall listener when it opens and closes, and
// holds one offer whose tap earns OFFER_COINS coins, as playing an offered game would.
package io.adjoe.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class AdjoeActivity extends Activity {
    static final int OFFER_COINS = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button offer = new Button(this);
        offer.setId(android.R.id.button1);
        offer.setText("Play a game: " + OFFER_COINS + " coins");
        offer.setOnClickListener(v -> Adjoe.earn(this, OFFER_COINS));
        setContentView(offer);
        if (Adjoe.offerwallListener != null) Adjoe.offerwallListener.onOfferwallOpened(Adjoe.OFFERWALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Adjoe.offerwallListener != null) Adjoe.offerwallListener.onOfferwallClosed(Adjoe.OFFERWALL);
    }
}
