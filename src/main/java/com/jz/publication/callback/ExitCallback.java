/*
 * Declares one no-argument success hook for exit handling.
 */
package com.jz.publication.callback;

public interface ExitCallback {
    void onSuccess();
}
