package com.zentanix.androidekap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentanix.androidekap.R;

/**
 * Shows a notice or report: the HTML of "detayBilgi" (its assets, such as bootstrap.min.css, come
 * from file:///android_asset/), or the page at "url"; titled with "detayBaslik".
 */
public class IhaleBilgiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ihale_bilgi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent.getStringExtra("detayBaslik") != null)
            setTitle(intent.getStringExtra("detayBaslik"));

        WebView webView = (WebView) findViewById(R.id.webViewIhaleBilgi);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        String url = intent.getStringExtra("url");
        if (url != null) {
            // Links of the page open in this view, not in a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL("file:///android_asset/", intent.getStringExtra("detayBilgi"), "text/html", "UTF-8", null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
