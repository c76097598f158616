/*
 * Shows a web page with a title: start puts both into Intent extras, onCreate reads them back by
 * the same keys, and the back arrow finishes the screen.
 */
package com.talvalio.moli602.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.talvalio.moli602.R
import com.talvalio.moli602.channel.safeClick

class WebActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // A missing title extra skips apply and falls to emptyTitle; a present one returns
        // non-null from apply, so the elvis branch does not run.
        intent?.getStringExtra(TITLE_KEY)?.apply {
            findViewById<TextView>(R.id.tv_title).text = this
        } ?: emptyTitle()

        // Without a URL extra the WebView loads nothing.
        intent?.getStringExtra(URL_KEY)?.apply {
            findViewById<WebView>(R.id.wb).loadUrl(this)
        }
        findViewById<ImageView>(R.id.iv_back).safeClick {
            finish()
        }
    }

    fun emptyTitle() {
        findViewById<TextView>(R.id.tv_title).text = ""
    }

    companion object {
        val URL_KEY: String = "URL_KEY"
        val TITLE_KEY: String = "TITLE_KEY"

        @JvmStatic
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(URL_KEY, url)
            intent.putExtra(TITLE_KEY, title)
            context.startActivity(intent)
        }


    }

}
