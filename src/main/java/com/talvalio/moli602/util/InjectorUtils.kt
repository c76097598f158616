/*
 * Each provideChannel call creates a new ChannelImp around the given weak WebView reference, typed
 * as IChannel.
 */
package com.talvalio.moli602.util

import android.webkit.WebView
import com.talvalio.moli602.channel.ChannelImp
import com.talvalio.moli602.channel.IChannel
import java.lang.ref.WeakReference

object InjectorUtils {
    fun provideChannel(webViewWeakReference: WeakReference<WebView>): IChannel =
        ChannelImp(webViewWeakReference)
}
