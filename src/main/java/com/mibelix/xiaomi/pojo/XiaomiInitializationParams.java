package com.mibelix.xiaomi.pojo;

/**
 * The init params: whether the protocol dialog shows, and the three document URLs.
 */
public class XiaomiInitializationParams {
    public boolean protocolBox;
    public String ptl;
    public String pvy;
    public String pgc;
}
