package com.fenreria.sdk.launch;

/**
 * The ad unit an AdListener2 call is about.
 */
public interface AdInstance {
}
