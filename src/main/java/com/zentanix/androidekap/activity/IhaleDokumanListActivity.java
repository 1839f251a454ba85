/*
 * Lists the documents of one tender passed in by the caller. On a tap it downloads the chosen file
 * into an app folder on external storage, then lets the user open it or send it by mail. The tap
 * handler checks the storage permission and a size limit, copies the row's IKN parts and document
 * id into fields, and starts a worker thread. That thread either reuses a file already downloaded
 * or streams it through StreamDonwload. It then builds a view intent and a send intent for the
 * same URI and posts a choice dialog to the UI thread. Both progress dialogs are fields, so the
 * thread, the catch block and onResume can dismiss them.
 */
package com.zentanix.androidekap.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.StreamDonwload;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.Util;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class IhaleDokumanListActivity extends AppCompatActivity {

    /**
     * Loaded from R.array.goruntule_mailGonder. The click handler compares the chosen index with
     * Types.DokumanGostermeTurleri.Goruntule.value(), so the array order must match that value.
     */
    String[] dokumanGosterimSecenekleri;
    final ArrayList<HashMap<String, String>> dokumanList = new ArrayList<HashMap<String, String>>();
    /**
     * Set from the tapped row just before the worker thread starts; the thread reads these fields,
     * not local copies.
     */
    String ihaleDokumanId, iknSecond, iknFirst;
    /**
     * Set just before each startActivity in the choice dialog, so the catch block shows the
     * message for the action that failed.
     */
    String toastMessage = "";
    Context appContext;
    ProgressDialog loadingDialog;
    ProgressDialog downloadProgressDialog;

    String filePath = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ihale_dokumani_list_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SimpleAdapter adapter = new SimpleAdapter(this, dokumanList, R.layout.ihale_dokumani_row_view,
                new String[]{"Aciklama"},
                new int[]{R.id.ihaleDokumaniAciklama});

        dokumanGosterimSecenekleri = getResources().getStringArray(R.array.goruntule_mailGonder);

        // The caller must pass "ihaleDokuman"; the loop dereferences it with no null check.
        final ArrayList<HashMap<String, String>> dokumanListExtra = (ArrayList) getIntent().getSerializableExtra("ihaleDokuman");
        appContext = getApplicationContext();

        dokumanList.clear();
        // Only "Aciklama" is displayed, but a tap also reads "ikn", "id", "dosyaAdi" and "boyut",
        // so every row needs those keys.
        for (HashMap rw : dokumanListExtra) {
            dokumanList.add(rw);
        }

        ListView dataList = (ListView) findViewById(R.id.ihaleDokumanilistActivity);
        dataList.setAdapter(adapter);

        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // When this check returns false, the tap does nothing further here.
                if (Permissions.checkPermissions(IhaleDokumanListActivity.this, "android.permission.READ_EXTERNAL_STORAGE", GlobalVar.STORAGE_REQUEST)) {
                    final String ikn = dokumanList.get(position).get("ikn");
                    ihaleDokumanId = dokumanList.get(position).get("id");
                    final String dosyaAdi = dokumanList.get(position).get("dosyaAdi");

                    // "12/345" splits into iknFirst "12" and iknSecond "345". An IKN without "/"
                    // throws on the main thread.
                    iknFirst = ikn.split("/")[0];
                    iknSecond = ikn.split("/")[1];

                    // "boyut" must be a decimal long; any other text throws NumberFormatException
                    // before any dialog appears.
                    final long boyut = Long.parseLong(dokumanList.get(position).get("boyut"));

                    // ihale dokumaninin boyutu 100 MB'den kucuk mu?
                    if (boyut < GlobalVar.getYUZ_MB()) {
                        // Stays up until the download starts or, for a file that already exists,
                        // until the intents are built.
                        loadingDialog = ProgressDialog.show(IhaleDokumanListActivity.this, "", getString(R.string.msj_yukleniyor), true);

                        // Configured as a horizontal bar at 0 but not shown here; it is handed to
                        // StreamDonwload.Stream together with the target file.
                        downloadProgressDialog = new ProgressDialog(view.getContext());
                        downloadProgressDialog.setCancelable(false);
                        downloadProgressDialog.setMessage(getString(R.string.msj_dosyaIndiriliyor));
                        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        downloadProgressDialog.setProgress(0);


                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                MobilCihazBilgiServisi service = new MobilCihazBilgiServisi();

                                try {
                                    // Without writable space, the thread just closes the loading
                                    // dialog and ends, with no message from this code.
                                    if (!Util.yazilaBilirAlanVarmi(IhaleDokumanListActivity.this)) {
                                        loadingDialog.dismiss();
                                    }
                                    else {
                                        String filename = dosyaAdi;

                                        String packageName = appContext.getPackageName();

                                        // For package "p" and file "a.pdf", the target is the
                                        // external root plus
                                        // /Android/data/p/Vatandas//IhaleDokumani/a.pdf;
                                        // java.io.File collapses the doubled slash.
                                        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                + "/Android/data/" + packageName + "/Vatandas//IhaleDokumani";

                                        File dizin = new File(path);
                                        final File file = new File(dizin, filename);
                                        // The resolved file must lie inside dizin. A name such as
                                        // "../x.pdf" resolves outside it and throws, and the outer
                                        // catch then dismisses the dialogs and calls
                                        // ExceptionHandler.
                                        if (!file.getCanonicalPath().startsWith(dizin.getCanonicalPath() + File.separator)) {
                                            throw new IOException("Geçersiz dosya adı: " + filename);
                                        }

                                        // An existing file with that name is reused without any
                                        // network call, so the loading dialog stays up until the
                                        // dismissals below.
                                        Boolean oncedenIndirilmis = Util.IndirilecekDosyaOncedenIndirilmisMi(dizin, filename);

                                        if (!oncedenIndirilmis) // daha önce indirilmemiş.
                                        {
                                            StreamDonwload dosya = new StreamDonwload();

                                            // The connection is requested with both IKN parts and
                                            // the document id. The loading dialog closes only
                                            // after this call returns, so the progress dialog
                                            // takes over for the transfer.
                                            URLConnection conexao = service.GetirStreamIhaleDokumaniByIKN(iknFirst, iknSecond, ihaleDokumanId);

                                            loadingDialog.dismiss();
                                            dosya.Stream(IhaleDokumanListActivity.this, downloadProgressDialog, file, conexao);
                                        }

                                        final Intent intent = new Intent(Intent.ACTION_VIEW);

                                        final Intent mailintent = new Intent();

                                        Uri contentUri = null;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            contentUri = FileProvider.getUriForFile(appContext,
                                                    "net.csdn.blog.ruancoder.fileprovider", file);

                                            // Grant temporary read permission to the content URI.
                                            mailintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        } else {
                                            contentUri = Uri.fromFile(file);
                                        }

                                        // The MIME type comes from the URI's extension:
                                        // ".../a.pdf" gives "pdf" and then "application/pdf". An
                                        // unknown extension leaves the type null for both intents.
                                        String extension = MimeTypeMap.getFileExtensionFromUrl(contentUri.toString());
                                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                                        intent.setDataAndType(contentUri, type);


                                        mailintent.setAction(Intent.ACTION_SEND);
                                        mailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, "İhale Dökümanı");
                                        mailintent.putExtra(android.content.Intent.EXTRA_TEXT, ikn + " nolu ihalenin ihale Dökümanını ekte bulabilirsiniz.\n"
                                                + " \n M-EKAP uygulaması tarafından gönderilmiştir. ");

                                        mailintent.setType(type);

                                        // Parsing the string back gives a URI equal to contentUri.
                                        mailintent.putExtra(Intent.EXTRA_STREAM, Uri.parse(contentUri.toString()));

                                        // Both dialogs are closed before the choice dialog is
                                        // posted.
                                        downloadProgressDialog.dismiss();
                                        loadingDialog.dismiss();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(IhaleDokumanListActivity.this);
                                                builder.setTitle(getString(R.string.msj_seciniz));
                                                // -1 preselects nothing. Tapping an option acts at
                                                // once, since no confirm button is set.
                                                builder.setSingleChoiceItems(dokumanGosterimSecenekleri, -1, new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int item) {

                                                        try {
                                                            // The view option starts the view intent; any other
                                                            // index sends the mail intent.
                                                            if (item == Types.DokumanGostermeTurleri.Goruntule.value()) {
                                                                toastMessage = "Cihazınızda dosyayı açacak gerekli uygulama bulunamadı.";
                                                                startActivity(intent);
                                                            } else {
                                                                toastMessage = "Mail göndermek için uygulama bulunmamaktadır.";
                                                                startActivity(mailintent);
                                                            }

                                                        } catch (Exception e) {
                                                            // Typically reached through
                                                            // ActivityNotFoundException when no app handles the
                                                            // intent; toastMessage was set just before the
                                                            // failing call.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(IhaleDokumanListActivity.this, toastMessage, Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                                AlertDialog alert = builder.create();
                                                alert.show();


                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    // Closes both dialogs whichever step failed, including the
                                    // path check and a download already in progress.
                                    downloadProgressDialog.dismiss();
                                    loadingDialog.dismiss();
                                    ExceptionHandler.handle(IhaleDokumanListActivity.this,e);
                                }

                            }

                        }).start();
                    } else {
                        // Sizes at or above GlobalVar.getYUZ_MB() are never downloaded; the tap
                        // only shows this notice.
                        Toast toast = Toast.makeText(IhaleDokumanListActivity.this, "İhale dokümanının boyutu 100 MB'nin üzerinde olduğundan mobil uygulama ile indirilememektedir. Doküman indirme işlemini \"ekap.kik.gov.tr\" internet sitesinden gerçekleştirebilirsiniz.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * The up arrow closes the screen; every item still goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses dialogs left from an earlier tap when the screen returns to view. Both are
        // null until the first qualifying tap.
        if (downloadProgressDialog != null) downloadProgressDialog.dismiss();
        if (loadingDialog != null) loadingDialog.dismiss();
    }
}
