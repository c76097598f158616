package com.mibelix.common.pojo;

/**
 * The user agreement, privacy policy and children's privacy guide URLs.
 */
public class ProtocolUrl {
    private String ptl;
    private String pvy;
    private String pgc;

    public ProtocolUrl(String ptl, String pvy, String pgc) {
        this.ptl = ptl;
        this.pvy = pvy;
        this.pgc = pgc;
    }

    public String getPtl() {
        return ptl;
    }

    public String getPvy() {
        return pvy;
    }

    public String getPgc() {
        return pgc;
    }
}
