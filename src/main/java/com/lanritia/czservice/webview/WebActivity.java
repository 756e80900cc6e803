/*
 * Shows a web page in a screen that closes on a left-edge swipe or the close button, with a title
 * and page address taken from the intent extras once in onCreate.
 */
package com.lanritia.czservice.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanritia.czservice.R;
import com.lanritia.czservice.util.OpenAnim;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 功能：介绍页面。Shows the "text" extra as its title and loads the "url" extra.
 */
public class WebActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        // Only a swipe that starts at the left edge closes this screen, which matches the
        // slide-out played when it finishes.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        ((TextView) findViewById(R.id.setting_text)).setText(getIntent().getStringExtra("text"));
        findViewById(R.id.kill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps links followed inside the page loading in this WebView
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void finish() {
        super.finish();
        OpenAnim.left_right_finish(this);
    }
}
