package com.fenreria.sdk;

import com.fenreria.sdk.launch.web.bridge.Action;
import com.fenreria.sdk.launch.web.bridge.CallbackContext;
import com.fenreria.sdk.launch.web.bridge.CallbackHandler;

import java.lang.reflect.Method;

/**
 * Hands a page's call to the subclass's public @Action method of that name, which takes the
 * CallbackContext; an unknown action, or a method that fails, goes nowhere.
 */
public abstract class BaseCallbackHandler implements CallbackHandler {
    @Override
    public void handle(String action, CallbackContext context) {
        // getMethods lists only public methods, inherited ones included. The first match with a
        // single CallbackContext parameter runs, and the loop ends there.
        for (Method m : getClass().getMethods()) {
            Action a = m.getAnnotation(Action.class);
            if (a != null && a.name().equals(action) && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0] == CallbackContext.class) {
                try {
                    // Lets a public method declared in a non-public subclass be invoked.
                    m.setAccessible(true);
                    m.invoke(this, context);
                } catch (ReflectiveOperationException ignored) {
                }
                return;
            }
        }
    }
}
