/*
 * Lists the file entries passed in the launching intent; a tapped entry is downloaded unless it is
 * already on external storage, and the user can then view, mail or print it. onCreate copies the
 * dosyaListesi extra into dosyaList, which backs a SimpleAdapter that shows parseAdi and Boyut in
 * each row. It also splits the ikn extra into the year and number sent with the download request.
 * A tap checks the storage permission and a size limit, then a worker thread fetches the stream
 * through MobilCihazBilgiServisi and StreamDonwload. That thread builds the view, mail and print
 * intents and posts a choice dialog to the UI thread. progressDialog is shared with onResume,
 * which dismisses it when the activity comes back to the foreground.
 */
package com.zentanix.androidekap.activity;

import android.Manifest;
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
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.StreamDonwload;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.Util;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeknikSartnameListActivity extends AppCompatActivity {
    /**
     * The choice dialog passes a position in this array, which is compared with
     * Types.DokumanGostermeTurleri values, so the array order must match those values.
     */
    String[] gosterimSecenekleri;
    ProgressDialog loadingDialog;
    /**
     * Final because the adapter keeps this same list; it is cleared and refilled in place, never
     * replaced.
     */
    final ArrayList<HashMap<String, String>> dosyaList = new ArrayList<HashMap<String, String>>();
    /**
     * Reused by every download; it is cleared before each fill so that parameters from an earlier
     * tap do not pile up.
     */
    List<KeyValuePair<String, String>> requestParams = new ArrayList<>();
    ProgressDialog progressDialog;
    Context context;
    /**
     * toastMesaji is set just before a startActivity call that may fail, so the catch block can
     * show the text for the option that was tried.
     */
    String ikn, toastMesaji = "";


    public TeknikSartnameListActivity() {
        HashMap<String, String> mimeMap = new HashMap<String, String>();

        mimeMap.put(".doc", "application/msword");
        mimeMap.put(".dot", "application/msword");
        mimeMap.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeMap.put(".dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        mimeMap.put(".docm", "application/vnd.ms-word.document.macroEnabled.12");
        mimeMap.put(".dotm", "application/vnd.ms-word.template.macroEnabled.12");

        mimeMap.put(".xls", "application/vnd.ms-excel");
        mimeMap.put(".xlt", "application/vnd.ms-excel");
        mimeMap.put(".xla", "application/vnd.ms-excel");


        mimeMap.put(".pdf", "application/pdf");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teknik_sartname_list_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each row map's parseAdi and Boyut values go to the name and size text views.
        SimpleAdapter mapping = new SimpleAdapter(this, dosyaList, R.layout.teknik_sartname_row_view,
                new String[]{"parseAdi", "Boyut"}, new int[]{R.id.dosyaAdiTextView, R.id.boyutTextView});

        gosterimSecenekleri = getResources().getStringArray(R.array.goruntule_mailGonder_yazdir);

        // An unchecked cast; each map must hold DosyaId, DosyaAdi and long_dosyaBoyut, plus the
        // parseAdi and Boyut display keys. A null extra makes the copy loop below throw.
        final ArrayList<HashMap<String, String>> dosyaListesi = (ArrayList<HashMap<String, String>>) getIntent()
                .getSerializableExtra("dosyaListesi");

        context = getApplicationContext();

        ikn = getIntent().getStringExtra("ikn");
        final String ihaleAdi = getIntent().getStringExtra("ihaleAdi");

        // The year is the text before "/". The number is the text after it, cut at the first dot:
        // "12/345.6" gives "12" and "345", and "12/345" gives "12" and "345". An ikn without "/"
        // throws at index 1.
        final String iknYili = ikn.split("/")[0];
        final String iknSayi = ikn.split("/")[1].contains(".") ?
                ikn.split("/")[1].split("\\.")[0] : ikn.split("/")[1];

        // Clearing first means the list holds exactly the passed entries, even if onCreate runs
        // again.
        dosyaList.clear();
        for (HashMap<String, String> dosya : dosyaListesi) {
            dosyaList.add(dosya);
        }

        final ListView listView = (ListView) findViewById(R.id.tekniksartnameListview);
        listView.setAdapter(mapping);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // listview her seçimdiğimde izin kontrolü yapılacaktır.

                boolean izinVarMi = Permissions.checkPermissions(TeknikSartnameListActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE, GlobalVar.STORAGE_REQUEST);

                // When the permission check returns false, the tap does nothing further, and the
                // user has to tap again after the permission is granted.
                if (izinVarMi) {
                    // long_dosyaBoyut must parse as a long or the tap throws; files at or above
                    // GlobalVar.getYUZ_MB() get a centered toast instead of a download.
                    if (Long.parseLong(dosyaList.get(position).get("long_dosyaBoyut")) < GlobalVar.getYUZ_MB()) {
                        loadingDialog = ProgressDialog.show(TeknikSartnameListActivity.this, "",
                                getString(R.string.msj_bekleyiniz), true);

                        // Configured here but not shown; it is handed to StreamDonwload.Stream
                        // together with the target file.
                        progressDialog = new ProgressDialog(TeknikSartnameListActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.msj_dosyaIndiriliyor));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setProgress(0);

                        // The row's id and name are read on the UI thread before the worker
                        // starts, because they are captured by position.
                        final String fileId = dosyaList.get(position).get("DosyaId");
                        final String fileName = dosyaList.get(position).get("DosyaAdi");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                MobilCihazBilgiServisi mobilService = new MobilCihazBilgiServisi();

                                try {
                                    //İç hafıza kontrolü yapılır.
                                    if (!Util.yazilaBilirAlanVarmi(TeknikSartnameListActivity.this)) {
                                        loadingDialog.dismiss();
                                        return;
                                    }

                                    //Dosyayı indirmek için gerekenler hazırlanıyor
                                    final String indirilecekDosyaAdi = fileName;

                                    //İndirilecek dizin belirleniyor
                                    String paketAdi = context.getPackageName();
                                    // Files go to a fixed folder under the app's package directory
                                    // on external storage, and a file name already present is
                                    // reused.
                                    String dizinYolu = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + paketAdi + "/Vatandas//TeknikSartname";
                                    File indirmeDizini = new File(dizinYolu);

                                    //Dosyanın daha önce indirilip indirilmediği kontrol ediliyor
                                    Boolean indirilmisMi = Util.IndirilecekDosyaOncedenIndirilmisMi(indirmeDizini, indirilecekDosyaAdi);


                                    File dosya = new File(indirmeDizini, indirilecekDosyaAdi);

                                    // Only a file not yet present triggers the network request; an
                                    // existing file goes straight to intent building.
                                    if (!indirilmisMi) {
                                        requestParams.clear();
                                        requestParams.add(new KeyValuePair<String, String>("iknYili", iknYili));
                                        requestParams.add(new KeyValuePair<String, String>("iknSayi", iknSayi));
                                        requestParams.add(new KeyValuePair<String, String>("dosyaId", fileId));
                                        StreamDonwload sd = new StreamDonwload();
                                        URLConnection urlConnection = mobilService.GetirDosyaStreamByIdAndIKN(requestParams);

                                        // The wait dialog closes before streaming so that the
                                        // progress dialog reports the download.
                                        loadingDialog.dismiss();

                                        sd.Stream(TeknikSartnameListActivity.this, progressDialog, dosya, urlConnection);
                                    }

                                    Uri path;

                                    Intent goruntuleIntent = new Intent(Intent.ACTION_VIEW);
                                    Intent mailIntent = new Intent();

                                    // From Android N on, a FileProvider content URI with a read
                                    // grant is used; older versions get a plain file URI.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        path = FileProvider.getUriForFile(context, "com.example.fileprovider", dosya);
                                        goruntuleIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        path = Uri.fromFile(dosya);
                                    }


                                    // The MIME type is looked up from the URI's extension, and
                                    // contentType is null when the extension is unknown.
                                    String extension = MimeTypeMap.getFileExtensionFromUrl(path.toString());
                                    String contentType;
                                    contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                    goruntuleIntent.setDataAndType(path, contentType);

                                    mailIntent.setAction(android.content.Intent.ACTION_SEND);
                                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, ihaleAdi + " Teknik şartname");
                                    mailIntent.putExtra(Intent.EXTRA_TEXT, ikn
                                            + " nolu ihalenin Teknik şartnamesi dosyasını ekte bulabilirsiniz.\n \n M-EKAP uygulaması tarafından gönderilmiştir. ");
                                    mailIntent.setType(contentType);
                                    // The same URI is attached as the stream to share, after a
                                    // round trip through its string form.
                                    mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path.toString()));

                                    // No "content" extra is set, so PrintDialogActivity reads the
                                    // bytes through the data URI and reports this type; the empty
                                    // title also makes sure the intent carries extras.
                                    Intent printIntent = new Intent(TeknikSartnameListActivity.this, PrintDialogActivity.class);
                                    printIntent.setDataAndType(path, contentType);
                                    printIntent.putExtra("title", "");

                                    // Both dialogs close here, which matters on the
                                    // already-downloaded path, where the wait dialog is still
                                    // showing.
                                    progressDialog.dismiss();
                                    loadingDialog.dismiss();

                                    final Intent finalMailIntent = mailIntent;
                                    final Intent finalProcessIntent = goruntuleIntent;

                                    // The choice dialog must be built on the UI thread because
                                    // this code runs on the worker thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(TeknikSartnameListActivity.this);
                                            builder.setTitle(getString(R.string.msj_seciniz));
                                            builder.setSingleChoiceItems(gosterimSecenekleri, -1, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // The selected index chooses view or mail by enum
                                                        // value, and any other index opens the print screen.
                                                        if (which == Types.DokumanGostermeTurleri.Goruntule.value()) {
                                                            toastMesaji = "Cihazınızda dosyayı açacak gerekli uygulama bulunamadı.";
                                                            startActivity(finalProcessIntent);
                                                        } else if (which == Types.DokumanGostermeTurleri.MailGonder.value()) {
                                                            toastMesaji = "Mail göndermek için uygulama bulunmamaktadır.";
                                                            startActivity(finalMailIntent);
                                                        } else {
                                                            startActivity(printIntent);
                                                        }
                                                    } catch (Exception ex) {

                                                        // A start that throws, for example when no app
                                                        // handles the intent, ends in a long toast with the
                                                        // stored message.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                Toast.makeText(TeknikSartnameListActivity.this, toastMesaji, Toast.LENGTH_LONG).show();
                                                            }
                                                        });

                                                    }
                                                }
                                            });
                                            builder.create().show();

                                        }
                                    });
                                } catch (Exception e) {
                                    // Any failure on the worker closes both dialogs and hands the
                                    // exception to ExceptionHandler with this activity.
                                    progressDialog.dismiss();
                                    loadingDialog.dismiss();
                                    ExceptionHandler.handle(TeknikSartnameListActivity.this, e);

                                }

                            }
                        }).start();

                    } else {
                        Toast toast = Toast.makeText(TeknikSartnameListActivity.this, "Teknik şartname boyutu 100 MB'nin üzerinde olduğundan mobil uygulama ile indirilememektedir. Doküman indirme işlemini \"ekap.kik.gov.tr\" internet sitesinden gerçekleştirebilirsiniz.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                }

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Home finishes the activity; with no break, the case falls through to the superclass
            // call.
            case android.R.id.home:

                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a download dialog left over from before the user switched to a viewer or mail
        // app; it is null until the first download tap.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
