/*
 * Shows one agreement document. start() picks the URL that matches the chosen Protocol from a
 * ProtocolUrl and passes it, together with the title, as Intent extras. onCreate() reads both
 * extras back to fill the title view and load the WebView, so the two key constants are the only
 * link between the two sides.
 */
package com.mibelix.common.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibelix.common.pojo.ProtocolUrl;
import com.mibelix.xiaomi.R;

/**
 * One protocol document: its title and its page.
 */
public class ProtocolActivity extends Activity {
    private static final String TITLE = "title";
    private static final String URL = "url";

    public static void start(Activity activity, Protocol protocol, ProtocolUrl protocolUrl) {
        String url = null;
        // A null ProtocolUrl leaves url null, so the page opens with its title but onCreate loads
        // nothing.
        if (protocolUrl != null) {
            switch (protocol) {
                case PTL: url = protocolUrl.getPtl(); break;
                case PVY: url = protocolUrl.getPvy(); break;
                case PGC: url = protocolUrl.getPgc(); break;
            }
        }
        activity.startActivity(new Intent(activity, ProtocolActivity.class)
                .putExtra(TITLE, protocol.title).putExtra(URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jz_publication_activity_protocol);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(TITLE));
        String url = getIntent().getStringExtra(URL);
        if (url != null) ((WebView) findViewById(R.id.web_view)).loadUrl(url);
    }
}
