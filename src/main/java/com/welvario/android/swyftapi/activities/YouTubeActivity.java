package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a trailer on the video's own page in a WebView (the YouTube player library can't be had).
 * The video is named by extra VideoUrl (its page address or a YouTube id) or by extra videoID.
 */
public class YouTubeActivity extends Activity {

    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Links stay inside this screen, and the chrome client lets the page go full screen.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);

        String url = getIntent().getStringExtra("VideoUrl");
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("videoID");
        }
        // A bare video id (no scheme) names a YouTube video.
        if (!TextUtils.isEmpty(url) && !url.contains("://")) {
            url = WATCH_URL + url;
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
