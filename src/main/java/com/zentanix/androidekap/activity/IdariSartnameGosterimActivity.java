/*
 * Shows an administrative specification file in a WebView and lets the user mail or print it.
 * onCreate reads the file named by the "path" extra on a worker thread and appends its lines to
 * contentBuilder. It then posts the WebView load and the dialog dismissal to the UI thread. The
 * options menu uses the same state: mail attaches sartnameFile through an ACTION_SEND intent, and
 * print passes contentBuilder's text to PrintDialogActivity. Because the loader thread fills
 * contentBuilder, print sends the full text only once loading has finished.
 */
package com.zentanix.androidekap.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zentanix.androidekap.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class IdariSartnameGosterimActivity extends AppCompatActivity {

    private WebView sartnameWebView;
    /**
     * Filled only by the loader thread and read by the print action; it stays empty if the file
     * does not exist.
     */
    StringBuilder contentBuilder;
    ProgressDialog loadingDialog;
    File sartnameFile;
    String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ihale_idari);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sartnameWebView = (WebView) findViewById(R.id.webViewIdari);
        sartnameWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        WebSettings webSettings = sartnameWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        Intent intent = getIntent();
        // The extra must be a File; a missing one throws when the thread calls exists().
        sartnameFile = (File) intent.getSerializableExtra("path");
        title = intent.getStringExtra("detayBaslik");
        contentBuilder = new StringBuilder();
        loadingDialog = ProgressDialog.show(this, "", getString(R.string.msj_yukleniyor), true);
        new Thread(new Runnable() {
            public void run() {
                // A missing file just closes the loading dialog, leaving the WebView blank.
                if (sartnameFile.exists()) {

                    try {
                        // Bytes are decoded as ISO-8859-9. readLine drops line terminators, so
                        // lines are joined with no separator; for example, "<p>a" and "b</p>"
                        // become "<p>ab</p>".
                        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(sartnameFile), "iso-8859-9"));
                        String line;

                        try {
                            while ((line = br.readLine()) != null) {
                                contentBuilder.append(line);
                            }
                        } finally {
                            br.close();
                        }

                        //Ekranda yüklediğimiz için UI thread'ine dönmemiz lazım
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The WebView load and the dialog dismissal run together on the UI
                                // thread, so the dialog closes only after the content is handed to
                                // the view.
                                sartnameWebView.loadDataWithBaseURL("", contentBuilder.toString(), "text/html", "UTF-8", "");

                                loadingDialog.dismiss();
                            }
                        });

                    } catch (IOException e) {
                        // On a read error the dialog is closed and a short toast is posted to the
                        // UI thread; the WebView is left unloaded.
                        loadingDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IdariSartnameGosterimActivity.this, "İdari şartname okurken hata oluştu.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }
        }).start();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_idarisartname, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        else if(id == R.id.idarisartnameMailGonder){
            Intent intent = new Intent();
            Uri path = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                path = FileProvider.getUriForFile(getApplicationContext(), "net.csdn.blog.exampleuser.fileprovider", sartnameFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                path = Uri.fromFile(sartnameFile);
            }

            // The MIME type comes from the URI's extension; for example, a name ending in .html
            // gives "html" and then "text/html". An unknown extension gives null, which leaves the
            // intent type unset.
            String extension = MimeTypeMap.getFileExtensionFromUrl(path.toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "İdari şartname");
            intent.putExtra(Intent.EXTRA_TEXT, "  ihalenin İdari şartnamesi dosyasını ekte bulabilirsiniz.\n" +
                    " \n" +
                    " M-EKAP uygulaması tarafından gönderilmiştir. ");
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path.toString()));
            try {
                startActivity(intent);
            }catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Mail göndermek için uygulama bulunmamaktadır.", Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.idarisartnameYazdir) {
            // Prints whatever contentBuilder holds at this moment, tagged as text/html, with the
            // title from the "detayBaslik" extra.
            Intent printActivity = new Intent(this,PrintDialogActivity.class);
            printActivity.setType("text/html");
            printActivity.putExtra("title", title);
            printActivity.putExtra("content", contentBuilder.toString());
            startActivity(printActivity);
        }

        return super.onOptionsItemSelected(item);
    }
}
