package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;

/**
 * Shows the page of extra URL inside the app, under the title of extra TITLE.
 */
public class WebViewCommon extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_common);

        TextView textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(getIntent().getStringExtra("TITLE"));

        WebView webView = findViewById(R.id.webView);
        // links open in this view instead of leaving the app
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_in_down);
    }
}
