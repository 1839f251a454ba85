/*
 * Shows the cloud print dialog web page in a WebView and feeds it the document described by the
 * launching intent. onCreate turns on JavaScript, installs EkapWebViewClient and exposes a
 * PrintDialogJsInterface as window.EKAPPrintDialog, and only then loads the dialog page. When that
 * page finishes loading, the client injects script that reads the document's type, title, base64
 * content and encoding back through the interface. It also registers a message listener whose
 * close message finishes the activity. Links to the scanner host start a QR scan instead, and the
 * scanned URL is loaded into the same WebView when the scan returns.
 */
package com.zentanix.androidekap.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentanix.androidekap.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PrintDialogActivity extends Activity
{
    private WebView webView;
    Intent launchIntent;
    /**
     * Written by the client callbacks and read by getContent, which the page calls from JavaScript
     * on a thread other than the UI thread; volatile makes the latest value visible there.
     */
    private volatile boolean printDialogPage;

    final class PrintDialogJsInterface
    {
        @JavascriptInterface
        public String getContent()
        {
            // Hands out no document unless the dialog page is the page most recently started or
            // finished, so other pages loaded in this WebView get null.
            if (!printDialogPage)
            {
                return null;
            }
            // A "content" string extra takes precedence over the intent's data URI; getExtras()
            // must be non-null here, so the intent has to carry at least one extra.
            String content = launchIntent.getExtras()
                    .getString("content");
            if (content == null)
            {
                try
                {
                    // With no content extra, the bytes are read from the intent's data URI through
                    // the content resolver.
                    InputStream inputStream = getContentResolver().openInputStream(
                            launchIntent.getData());
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] data = new byte[4096];
                    try
                    {
                        // read returns -1 only at end of stream, so every chunk is appended; for
                        // example a 10000-byte file arrives as 4096, 4096 and 1808 bytes and then
                        // -1.
                        int count = inputStream.read(data);
                        while (count >= 0)
                        {
                            bos.write(data, 0, count);
                            count = inputStream.read(data);
                        }
                    } finally
                    {
                        // Closes the stream even when a read throws, before the exception reaches
                        // the catch blocks below.
                        inputStream.close();
                    }
                    bos.flush();
                    return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                // A missing or unreadable file is only logged, and the page receives null as the
                // content.
                return null;
            }
            // The string is turned into bytes with the platform default charset before base64
            // encoding.
            return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
        }

        @JavascriptInterface
        public String getType()
        {
            return launchIntent.getType();
        }

        @JavascriptInterface
        public String getTitle()
        {
            return launchIntent.getExtras().getString("title");
        }

        @JavascriptInterface
        public String getEncoding()
        {
            // Tells the page script that getContent always returns base64 text.
            return "base64";
        }

        @JavascriptInterface
        public void onPostMessage(String message)
        {
            // A prefix test, so a close message with extra text after the marker also finishes the
            // activity.
            if (message.startsWith("cp-dialog-on-close"))
            {
                finish();
            }
        }

    }

    private final class EkapWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Clearing the flag as soon as any other page starts loading stops getContent from
            // serving that page.
            printDialogPage = "https://www.google.com/cloudprint/dialog.html".equals(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            printDialogPage = "https://www.google.com/cloudprint/dialog.html".equals(url);
            if (printDialogPage)
            {
                // The document is set first, and then the message listener is added; both run only
                // on the dialog page.
                view.loadUrl(
                        "javascript:printDialog.setPrintDocument(printDialog.createPrintDocument(window.EKAPPrintDialog.getType(),window.EKAPPrintDialog.getTitle(),window.EKAPPrintDialog.getContent(),window.EKAPPrintDialog.getEncoding()))");
                view.loadUrl(
                        "javascript:window.addEventListener('message',function(evt){window.EKAPPrintDialog.onPostMessage(evt.data)}, false)");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links to the scanner host launch the QR scan intent, and onActivityResult handles
            // the result under the same request code 65743.
            if (url.startsWith("http://zxing.appspot.com"))
            {
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                try
                {
                    startActivityForResult(intent, 65743);
                } catch (ActivityNotFoundException e)
                {
                    // With no scanner app installed, the link is simply loaded in the WebView.
                    view.loadUrl(url);
                }
            } else
            {
                view.loadUrl(url);
            }
            // Returning true keeps the WebView from navigating by itself; each URL is loaded
            // through loadUrl, which triggers onPageStarted again.
            return true;
        }

    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_dialog);
        webView = (WebView) findViewById(R.id.webview);
        launchIntent = this.getIntent();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new EkapWebViewClient());
        webView.addJavascriptInterface(new PrintDialogJsInterface(), "EKAPPrintDialog");
        String url = "https://www.google.com/cloudprint/dialog.html";
        webView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only a successful scan with this request code is used, and its SCAN_RESULT text is
        // loaded as a URL.
        if (requestCode == 65743 && resultCode == RESULT_OK)
        {
            String url = intent.getStringExtra("SCAN_RESULT");
            webView.loadUrl(url);
        }
    }
}
