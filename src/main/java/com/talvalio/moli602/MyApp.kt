package com.talvalio.moli602

import android.app.Application
import com.jz.publication.PublicationSDK
import com.mibelix.common.pojo.AndroidQ
import com.talvalio.moli602.util.readIniValue

class MyApp : Application() {

    /**
     * Nothing sets it yet; MainActivity falls back to empty ids.
     */
    var androidQ: AndroidQ? = null

    /**
     * The device JSON that MainActivity sends as the Info header.
     */
    var deviceInfo: String = ""

    val gameId: String by lazy {
        readIniValue("config.ini", "gameId")
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        PublicationSDK.init(this)
    }

    companion object {
        lateinit var app: MyApp
    }
}
