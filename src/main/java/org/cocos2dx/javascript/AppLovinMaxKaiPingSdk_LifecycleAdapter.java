/*
 * Forwards process lifecycle events to an AppLovinMaxKaiPingSdk receiver, calling only its onStart
 * and only for ON_START outside the ON_ANY pass.
 */
package org.cocos2dx.javascript;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLovinMaxKaiPingSdk_LifecycleAdapter implements GeneratedAdapter {
    final AppLovinMaxKaiPingSdk receiver;

    AppLovinMaxKaiPingSdk_LifecycleAdapter(AppLovinMaxKaiPingSdk receiver) {
        this.receiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            // With a logger present, the call runs only when logger.approveCall accepts the name
            // onStart with the value 1.
            if (event == Lifecycle.Event.ON_START && (!hasLogger || logger.approveCall("onStart", 1))) {
                this.receiver.onStart();
            }
        }
    }
}
