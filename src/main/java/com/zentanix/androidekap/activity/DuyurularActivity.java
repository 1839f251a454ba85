/*
 * Displays one announcement passed in by extras: "title" and "tarih" go into two text views, and
 * "aciklamaUzun" is rendered as HTML in a WebView. The up arrow finishes the screen.
 */
package com.zentanix.androidekap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zentanix.androidekap.R;

public class DuyurularActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duyurular);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title=(TextView) findViewById(R.id.duyurularTitle);
        TextView date=(TextView)findViewById(R.id.duyurularTarih);
        WebView comment=(WebView)findViewById(R.id.webviewAciklma);

        // The WebView is set up for zooming with built-in controls, a wide viewport fitted to the
        // screen width on load, and the largest text size, so the whole page width fits at first
        // and the user can zoom in.
        comment.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        WebSettings webSettings = comment.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        Intent intent = getIntent();
        String titleString=intent.getStringExtra("title");
        String dateString=intent.getStringExtra("tarih");
        String uzunAck=intent.getStringExtra("aciklamaUzun");

        title.setText(titleString);
        date.setText(dateString);
        // The long description is treated as HTML markup, not plain text, so its tags format the
        // announcement.
        comment.loadDataWithBaseURL("",uzunAck,"text/html","UTF-8","");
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
