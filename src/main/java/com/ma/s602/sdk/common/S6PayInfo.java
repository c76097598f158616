package com.ma.s602.sdk.common;

/**
 * A payment that the pay centre page shows.
 */
public class S6PayInfo {
    private String s6OrderId;

    public String getS6OrderId() {
        return s6OrderId;
    }

    public void setS6OrderId(String s6OrderId) {
        this.s6OrderId = s6OrderId;
    }
}
