package com.mibelix.common.protocol;

/**
 * The three documents the user agrees to, with their titles.
 */
public enum Protocol {
    PTL("用户协议"), PVY("隐私政策"), PGC("儿童隐私保护指引");

    public final String title;

    Protocol(String title) {
        this.title = title;
    }
}
