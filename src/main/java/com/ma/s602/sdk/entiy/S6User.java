package com.ma.s602.sdk.entiy;

/**
 * A signed-in user, handed on to the channel adapter.
 */
public class S6User {
}
