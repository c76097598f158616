/*
 * A JSON envelope with only a numeric code and a message, and no payload.
 */
package com.mibelix.common.http;

public class SimpleResponse {
    public int code;
    public String message;
}
