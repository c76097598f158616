/*
 * Shows a web page in its own screen, titled and loaded from the "title" and "url" extras that
 * start() puts in the intent.
 */
package com.talvalio.publication.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvalio.publication.R;

public class SWebActivity extends AppCompatActivity {
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, SWebActivity.class);
        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putString("url", url);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_sdk);
        // The back icon only finishes the screen; the web view's history is not walked.
        findViewById(R.id.iv_back1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SWebActivity.this.finish();
            }
        });
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // A missing title leaves the layout's own text, but a missing url closes the screen at
        // once.
        if (title != null) ((TextView) findViewById(R.id.tv_title1)).setText(title);
        if(url!=null) ((WebView) findViewById(R.id.wb1)).loadUrl(url);
        else this.finish();
    }
}
