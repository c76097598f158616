/*
 * A setter-only record. SDK602 fills the three ids from manifest meta-data, and sets sdkAppID and
 * the name through updateChannelInfo.
 */
package com.ma.s602.sdk.entiy;

/**
 * The channel's ids and name.
 */
public class S6ChannelInfo {
    private String channelId;
    private String s6AppId;
    private String s6AppKey;
    private String sdkAppID;
    private String channelName;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setS6AppId(String s6AppId) {
        this.s6AppId = s6AppId;
    }

    public void setS6AppKey(String s6AppKey) {
        this.s6AppKey = s6AppKey;
    }

    public void setSdkAppID(String sdkAppID) {
        this.sdkAppID = sdkAppID;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
