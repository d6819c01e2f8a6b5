/*
 * Checks that RxCancellable.cancel runs the dispose action it wraps.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RxCancellableTest {
    @Test
    public void cancelDisposes() {
        boolean[] disposed = {false};
        Cancelable c = new RxCancellable(() -> disposed[0] = true);
        c.cancel();
        assertTrue(disposed[0]);
    }
}
