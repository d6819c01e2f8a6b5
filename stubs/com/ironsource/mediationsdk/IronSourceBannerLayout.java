// Stand-in for IronSource's banner layout: the frame that a loaded banner's view is put in.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    void showAd() {
        float density = getResources().getDisplayMetrics().density;
        removeAllViews();
        // This is a blank view, not a banner ad.
        addView(new View(getContext()), new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }
}
