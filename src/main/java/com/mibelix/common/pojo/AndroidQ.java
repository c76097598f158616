package com.mibelix.common.pojo;

/**
 * The device ids that replace IMEI from Android Q on.
 */
public class AndroidQ {
    public String oaid;
    public String vaid;
    public String aaid;

    public AndroidQ(String oaid, String vaid, String aaid) {
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }
}
