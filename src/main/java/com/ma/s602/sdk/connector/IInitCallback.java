package com.ma.s602.sdk.connector;

/**
 * Handed to the channel adapter, which reports through its own implementation.
 */
public interface IInitCallback {
}
