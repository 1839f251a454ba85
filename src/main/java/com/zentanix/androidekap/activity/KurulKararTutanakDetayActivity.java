/*
 * Displays a board decision record received from the caller and offers its documents through a
 * dialog opened from the options menu: view the PDF, share the PDF by mail, or open the decision
 * page in a web screen. A field whose value is the literal text "null" leaves its view untouched,
 * and the same test decides which dialog buttons are visible. The PDF and mail handlers follow the
 * same path on a worker thread: they check storage permission and writable space, then reuse a
 * cached file in the app's external data folder or download it by decision id, and finally hand a
 * file or content URI to another app. decisionId, uniqueFileName and decisionUrl are set once in
 * onCreate and read by all three handlers.
 */
package com.zentanix.androidekap.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.StreamDonwload;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.KurulKararTutanakBilgi;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KurulKararTutanakDetayActivity extends AppCompatActivity {

    TextView meetingDateView;
    TextView meetingNoView;
    TextView agendaNoView;
    TextView decisionDateView;
    TextView decisionNoView;
    TextView complainantView;
    TextView tenderAuthorityView;
    TextView tenderRecordNoView;
    TextView workNameView;
    TextView decisionView;

    /**
     * Sent as the tutanakId parameter when downloading the PDF; the text "null" means there is no
     * PDF to fetch.
     */
    String decisionId;
    /**
     * Address of the decision page; the text "null" hides the web button.
     */
    String decisionUrl;
    Button openPdfButton;
    Button webviewButton;
    Button mailButton;
    Dialog documentsDialog;
    Context appContext;
    /**
     * Horizontal progress dialog created fresh on each tap and passed to the stream download,
     * while waitDialog is the spinner shown until the server connection is open.
     */
    ProgressDialog downloadDialog;
    ProgressDialog waitDialog;
    private Button closeButton;
    private TextView documentMessageView;
    final ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String, String>>();
    /**
     * Name under which the PDF is cached in the external folder; both handlers look it up before
     * downloading.
     */
    String uniqueFileName = null;
    /**
     * Reused across taps by both handlers and cleared before each download, so only one tutanakId
     * is sent.
     */
    List<KeyValuePair<String, String>> requestParams = new ArrayList<KeyValuePair<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kurul_karar_detay);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Id tanımlamaları
        meetingDateView = (TextView) findViewById(R.id.textToplantiTarih);
        meetingNoView = (TextView) findViewById(R.id.textToplantiNo);
        agendaNoView = (TextView) findViewById(R.id.textGundemNo);
        decisionDateView = (TextView) findViewById(R.id.textKararTarihi);
        decisionNoView = (TextView) findViewById(R.id.textKararNo);
        complainantView = (TextView) findViewById(R.id.textSikayetci);
        tenderAuthorityView = (TextView) findViewById(R.id.textIhaleYapanIdare);
        tenderRecordNoView = (TextView) findViewById(R.id.textIhaleKayitNo);
        workNameView = (TextView) findViewById(R.id.textIsinAdi);
        decisionView = (TextView) findViewById(R.id.textKarar);
        appContext = getApplicationContext();

        // The dialog is built once here and only shown from the menu, so its buttons can be looked
        // up and configured before any tap.
        documentsDialog = new Dialog(this,R.style.AppTheme_Dialog);
        documentsDialog.setTitle("Kurul Karar Dökümanları");
        documentsDialog.setContentView(R.layout.kurul_karar_dokumanlari_dialog);

        openPdfButton = (Button) documentsDialog.findViewById(R.id.btnDetayGoster);
        webviewButton = (Button) documentsDialog.findViewById(R.id.btnWebview);
        mailButton = (Button) documentsDialog.findViewById(R.id.mailImage);
        documentMessageView = (TextView) documentsDialog.findViewById(R.id.kurulKararDetayDokumanMesaj);
        closeButton = (Button) documentsDialog.findViewById(R.id.kurulKararKapat);

        Intent intent = getIntent();
        // The extra must be present, because every getter below is dereferenced without a null
        // check; a missing extra, or a getter returning null, throws.
        final KurulKararTutanakBilgi bilgi  = intent.getParcelableExtra("kurulkarar");

        meetingDateView.setText(bilgi.getToplantiTarihi());
        meetingNoView.setText(bilgi.getToplantiNo());
        agendaNoView.setText(bilgi.getGundemNo());

        // Keeps only the text before the first space, so a value like "A B" shows "A"; an empty
        // value is set as empty text.
        if(!bilgi.getKararTarihi().equals("")) {
            decisionDateView.setText(bilgi.getKararTarihi().split(" ")[0]);
        }else {
            decisionDateView.setText("");
        }

        // Absent values arrive as the literal text "null"; in that case the view is left as it is
        // instead of showing the word.
        if(!bilgi.getKararNo().equals("null"))
            decisionNoView.setText(bilgi.getKararNo());

        decisionId = bilgi.getKararId();

        if(!bilgi.getSikayetci().equals("null"))
            complainantView.setText(bilgi.getSikayetci());

        if(!bilgi.getIhaleyiYapanIdare().equals("null"))
            tenderAuthorityView.setText(bilgi.getIhaleyiYapanIdare());

        if(!bilgi.getIhaleKayitNo().equals("null"))
            tenderRecordNoView.setText(bilgi.getIhaleKayitNo());

        if(!bilgi.getIsinAdi().equals("null"))
            workNameView.setText(bilgi.getIsinAdi());

        if(!bilgi.getKarar().equals("null"))
            decisionView.setText(bilgi.getKarar());

        decisionUrl = bilgi.getKararAdres();
        uniqueFileName = bilgi.getUniqueName();

        // PDF viewing and mail both need an id to request the file and a name to cache it under,
        // so if either is "null" both buttons are hidden.
        if(decisionId.equals("null") || (bilgi.getUniqueName().equals("null"))) {
            openPdfButton.setVisibility(View.GONE);
            mailButton.setVisibility(View.GONE);
        }

        if(decisionUrl.equals("null"))
            webviewButton.setVisibility(View.GONE);

        // The message appears only when every document button is hidden. For example, with an id
        // present, a name of "null" and an address of "null", all three buttons are hidden and the
        // message shows.
        if((decisionId.equals("null") || uniqueFileName.equals("null")) && decisionUrl.equals("null"))
            documentMessageView.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentsDialog.dismiss();
            }
        });

        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The download starts only when checkPermissions returns true; otherwise this tap
                // does nothing more.
                if(Permissions.checkPermissions(KurulKararTutanakDetayActivity.this, "android.permission.READ_EXTERNAL_STORAGE", GlobalVar.STORAGE_REQUEST)) {
                    downloadDialog = new ProgressDialog(v.getContext());
                    downloadDialog.setCancelable(true);
                    downloadDialog.setMessage(getString(R.string.msj_dosyaIndiriliyor));
                    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downloadDialog.setProgress(0);

                    // Indeterminate spinner covering the time until the server connection is
                    // obtained.
                    waitDialog = ProgressDialog.show(KurulKararTutanakDetayActivity.this, "", getString(R.string.msj_bekleyiniz), true);
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            MobilCihazBilgiServisi MBS = new MobilCihazBilgiServisi();
                            // When yazilaBilirAlanVarmi returns false only the spinner is closed,
                            // and nothing is downloaded or sent.
                            try {                                if (!Util.yazilaBilirAlanVarmi(KurulKararTutanakDetayActivity.this)) {
                                waitDialog.dismiss();
                            } else {
                                String packageName = appContext.getPackageName();
                                // The open handler builds the same folder path, so a file fetched
                                // by either button is reused by the other.
                                File pdfFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/Vatandas//KurulKarar");
                                Boolean fileDownloaded = Util.IndirilecekDosyaOncedenIndirilmisMi(pdfFolder, uniqueFileName);
                                File downloadedFile = new File(pdfFolder, uniqueFileName);

                                // When the lookup reports the file as already present, the
                                // download is skipped and the cached copy is attached.
                                if (!fileDownloaded) {
                                    requestParams.clear();
                                    requestParams.add(new KeyValuePair<String, String>("tutanakId", decisionId));

                                    StreamDonwload stream = new StreamDonwload();
                                    URLConnection connection = MBS.GetirKurulKararPdfStreamByKararId(requestParams);
                                    // The spinner closes once the connection is obtained, so the
                                    // progress dialog given to Stream takes its place during the
                                    // transfer.
                                    waitDialog.dismiss();
                                    stream.Stream(KurulKararTutanakDetayActivity.this, downloadDialog, downloadedFile, connection);
                                }
                                // Both dialogs are closed before the share intent starts, whether
                                // the file was cached or was just downloaded.
                                downloadDialog.dismiss();
                                waitDialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);

                                intent.putExtra(Intent.EXTRA_SUBJECT, "Mobil EKAP - Kurul Kararı");
                                intent.putExtra(Intent.EXTRA_TEXT, bilgi.getKararNo() + " nolu kararın detaylarını ekteki pdf dosyasında bulabilirsiniz.\n \n M-EKAP uygulaması tarafından gönderilmiştir. ");
                                intent.setType("application/pdf");

                                Uri uri;
                                //sadece 24 ve üzeri sdk için çalışır.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(appContext, "net.csdn.blog.sampleuser.fileprovider", downloadedFile);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    uri = Uri.fromFile(downloadedFile);
                                }
                                // The PDF goes in EXTRA_STREAM as an application/pdf attachment,
                                // while the subject and body above carry the decision number.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri.toString()));
                                startActivity(intent);
                            }
                        } catch (ActivityNotFoundException ex) {
                            downloadDialog.dismiss();
                            waitDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(KurulKararTutanakDetayActivity.this, "Cihazınızda e-Posta gönderebilmek için gerekli uygulama bulunamadı.", Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (Exception ex) {
                            downloadDialog.dismiss();
                            waitDialog.dismiss();
                            ExceptionHandler.handle(KurulKararTutanakDetayActivity.this,ex);
                        }
                    }
                });

                thread.start();
            }
        }
    });

        webviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent karar = new Intent("com.zentanix.androidekap.IHALE_BILGI");
                // The parameter is appended with "&", so the stored address is expected to already
                // contain a query string.
                karar.putExtra("url",decisionUrl+"&BGorunum=True");
                karar.putExtra("detayBaslik","Kurul Kararı");
                startActivity(karar);
            }
        });

        openPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(Permissions.checkPermissions(KurulKararTutanakDetayActivity.this, "android.permission.READ_EXTERNAL_STORAGE", GlobalVar.STORAGE_REQUEST)) {
                    downloadDialog = new ProgressDialog(v.getContext());
                    downloadDialog.setCancelable(true);
                    downloadDialog.setMessage(getString(R.string.msj_dosyaIndiriliyor));
                    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downloadDialog.setProgress(0);

                    waitDialog = ProgressDialog.show(KurulKararTutanakDetayActivity.this, "", getString(R.string.msj_bekleyiniz), true);
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            MobilCihazBilgiServisi MBS = new MobilCihazBilgiServisi();
                            try {                                if (!Util.yazilaBilirAlanVarmi(KurulKararTutanakDetayActivity.this)) {
                                waitDialog.dismiss();
                            } else {
                                String packageName = appContext.getPackageName();
                                File pdfFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/Vatandas//KurulKarar");
                                Boolean fileDownloaded = Util.IndirilecekDosyaOncedenIndirilmisMi(pdfFolder, uniqueFileName);
                                File downloadedFile = new File(pdfFolder, uniqueFileName);

                                if (!fileDownloaded) {
                                    requestParams.clear();
                                    requestParams.add(new KeyValuePair<String, String>("tutanakId", decisionId));

                                    StreamDonwload stream = new StreamDonwload();
                                    URLConnection connection = MBS.GetirKurulKararPdfStreamByKararId(requestParams);
                                    waitDialog.dismiss();
                                    stream.Stream(KurulKararTutanakDetayActivity.this, downloadDialog, downloadedFile, connection);
                                }

                                // Unlike the mail path, the file is opened for viewing, and its
                                // type comes from the URI's extension instead of being fixed.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri;
                                //sadece 24 ve üzeri sdk için çalışır.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(appContext, "net.csdn.blog.sampleuser.fileprovider", downloadedFile);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    uri = Uri.fromFile(downloadedFile);
                                }
                                // For a name ending in ".pdf" the extension is "pdf" and
                                // MimeTypeMap returns "application/pdf"; an extension it does not
                                // know gives a null type.
                                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                intent.setDataAndType(uri, mimeType);
                                // Checks that some app can handle the intent before starting it,
                                // so the no-viewer case shows a centered toast on the UI thread.
                                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                                if (list.size() > 0) {
                                    downloadDialog.dismiss();
                                    waitDialog.dismiss();
                                    startActivity(intent);
                                } else {
                                    downloadDialog.dismiss();
                                    waitDialog.dismiss();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(KurulKararTutanakDetayActivity.this, "Cihazınızda dosyayı açacak gerekli uygulama bulunamadı.", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                        }
                                    });
                                }
                            }
                        } catch (ActivityNotFoundException ex) {
                            downloadDialog.dismiss();
                            waitDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(KurulKararTutanakDetayActivity.this,"Cihazınızda PDF dosyasını açacak gerekli uygulama bulunamadı.",Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (Exception ex) {
                            downloadDialog.dismiss();
                            waitDialog.dismiss();
                            ExceptionHandler.handle(KurulKararTutanakDetayActivity.this,ex);
                        }
                    }
                });

                    thread.start();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_kurulkarardetay, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        } else if(id == R.id.kurulKararMenuEkler){
            // This menu item is the only place the documents dialog is shown.
            documentsDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the progress dialog left from a download when the user returns from the viewer or
     * mail app.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (downloadDialog != null)
            downloadDialog.dismiss();
    }
}
