/*
 * A generic JSON envelope: a numeric code, a message and a typed data payload.
 */
package com.mibelix.common.http;

public class LzyResponse<T> {
    public int code;
    public String message;
    public T data;
}
