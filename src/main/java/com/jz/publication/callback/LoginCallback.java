/*
 * Login outcome: result text on success, or a message and a numeric code on failure.
 */
package com.jz.publication.callback;

public interface LoginCallback {
    void onSuccess(String result);

    void onFailure(String msg, int code);
}
