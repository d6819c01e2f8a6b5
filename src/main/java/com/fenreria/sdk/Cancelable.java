/*
 * A single cancel call for stopping work that is under way.
 */
package com.fenreria.sdk;

public interface Cancelable {
    void cancel();
}
