package com.ma.s602.sdk.common;

/**
 * The role events a game submits.
 */
public enum S6SubmitType {
    CREATE, LEVEL_UP, VIP_LEVEL_UP, ENTER_GAME
}
