package com.fenreria.sdk;

import com.fenreria.sdk.launch.web.bridge.Action;
import com.fenreria.sdk.launch.web.bridge.CallbackContext;
import com.fenreria.sdk.launch.web.bridge.CallbackHandler;

import java.lang.reflect.Method;

/**
 * Hands a page's call to the subclass's public @Action method of that name, which takes the
 * CallbackContext; false for an unknown action or a method that fails.
 */
public abstract class BaseCallbackHandler implements CallbackHandler {
    @Override
    public boolean handle(String action, CallbackContext context) {
        for (Method m : getClass().getMethods()) {
            Action a = m.getAnnotation(Action.class);
            if (a != null && a.name().equals(action) && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0] == CallbackContext.class) {
                try {
                    m.setAccessible(true);
                    m.invoke(this, context);
                    return true;
                } catch (ReflectiveOperationException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
