/*
 * Web ad view that adds a close action on top of BaseAdView. render registers a handler under the
 * "xblocal" name after the base render. The handler's close action answers the page callback with
 * an empty JSON object and then calls the listener's onClose. The other overrides delegate to the
 * base class, and setContent also keeps the content in the content field.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.fenreria.sdk.launch.web.bridge.Action;
import com.fenreria.sdk.launch.web.bridge.CallbackContext;
import com.fenreria.sdk.launch.web.bridge.CallbackHandler;
import com.fenreria.sdk.launch.web.bridge.CallbackResult;

public class LocalAdView extends BaseAdView {
    public LocalAdView(Context context) {
        super(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void render(Activity activity, View parent, ProgressBar progressBar) {
        super.render(activity, parent, progressBar);
        registerHandler("xblocal", closeHandler);
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        this.content = content;
    }

    private final CallbackHandler closeHandler = new BaseCallbackHandler() {
        @Action(name = "close", permission = 0L)
        public void onClose(CallbackContext callbackContext) {
            // Without a listener, the page callback gets no result.
            if (adListener != null) {
                CallbackResult result = CallbackResult.create(new com.google.gson.JsonObject());
                callbackContext.getCallback().onResult(result);
                adListener.onClose();
            }
        }
    };

    /**
     * Empty abstract type that adds nothing to AdViewListener.
     */
    public static abstract class LocalAdViewListener implements AdViewListener {

    }
}
