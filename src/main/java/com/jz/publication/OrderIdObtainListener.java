/*
 * Callback interface that hands back a filled MiBuyInfo purchase description.
 */
package com.jz.publication;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public interface OrderIdObtainListener {

    void  obtained(MiBuyInfo miBuyInfo);

}
