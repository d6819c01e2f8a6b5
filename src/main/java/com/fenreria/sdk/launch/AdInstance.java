package com.fenreria.sdk.launch;

/**
 * The ad unit an AdListener call is about.
 */
public interface AdInstance {
}
