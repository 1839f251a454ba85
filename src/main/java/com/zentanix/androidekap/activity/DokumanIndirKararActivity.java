/*
 * Lets the user choose how to download a tender document whose status arrives as a BoolResult
 * extra. The signed path runs a worker thread that asks GuvenliMobilCihazBilgiServisi for the
 * user's registered mobile phone and, when it qualifies, opens the mobile-signing screen through
 * an implicit intent. The unsigned path checks storage permission and document size, then opens an
 * HTTPS stream on a worker thread. StreamDonwload saves the file under the organisation's folder,
 * and the screen then returns to MainActivity. Worker threads report back through dialogs posted
 * with runOnUiThread, and the ikn, session and result fields set in onCreate must exist before
 * either button is used.
 */
package com.zentanix.androidekap.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.StreamDonwload;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.BoolResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fields are filled in onCreate and read later by the click handlers and their worker threads;
 * waitDialog and downloadDialog are replaced on each click.
 */
public class DokumanIndirKararActivity extends AppCompatActivity {
    Button signedDownloadButton;
    Button unsignedDownloadButton;
    TextView messageView;
    SessionManager sessionManager;
    ProgressDialog waitDialog;
    /**
     * Stays null until the unsigned button passes its permission and size checks. The catch block
     * of that download thread dismisses it, so it must be created before the thread starts.
     */
    ProgressDialog downloadDialog=null;
    /**
     * Status passed in as the "result" extra: its message decides whether signed download is
     * allowed, its result code decides the size branch, and its unique name becomes the saved file
     * name.
     */
    BoolResult result;
    String tenderIkn;
    Context appContext;
    /**
     * Holds the body of the last non-200 response from the unsigned download, which is shown as
     * the alert text.
     */
    String errorMessage=null;

    /**
     * Builds an alert whose single button only closes it, then shows it on the UI thread, so the
     * worker threads below can call this directly. The dialog is built on the calling thread; only
     * show is posted.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i){

            }
        });
        /*
            İş parçacığı içinde olduğumuz için, main thread'de çalışmaya devam etmek için
            görevi UI Thread'e gönderiyoruz.
         */
        runOnUiThread(new Runnable() {
            public void run() {
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_imzali_dokuman_indir);
        sessionManager = new SessionManager(getApplicationContext());
        Intent intent = getIntent();
        tenderIkn = intent.getStringExtra("ikn");
        final boolean ilan2015SonrasiMi = intent.getBooleanExtra("Ilan2015SonrasiMi",false);
        // The ikn must contain "/". Without one, index 1 throws ArrayIndexOutOfBoundsException,
        // and a missing extra throws NullPointerException. For example, "12/34" gives iknYili "12"
        // and iknSayi "34"; any further "/" parts are ignored.
        final String iknYili = tenderIkn.split("/")[0];
        final String iknSayi = tenderIkn.split("/")[1];
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(tenderIkn);
        appContext = getApplicationContext();
        // The extra is used without a null check; a missing result throws at the setText call
        // below.
        result = intent.getParcelableExtra("result");
        signedDownloadButton=(Button)findViewById(R.id.mImzaliIndir);
        unsignedDownloadButton=(Button)findViewById(R.id.mImzasizIndir);
        messageView=(TextView)findViewById(R.id.mImzaliDokumanMsj);
        messageView.setText(result.getMesaj());
        // Signed download is blocked when the server message exactly equals any of eight fixed
        // texts: the button is dimmed by lowering its background alpha to 100 of 255 and is
        // disabled. Any other message, including one that differs only in punctuation or spacing,
        // leaves the button enabled.
        if(     result.getMesaj().equals("Söz konusu ihale dokümanı, e-imza ya da m-imza ile indirilemez!")||
                result.getMesaj().equals("İmza yetkilisi olmadığınız için bu ihaleye ait dokümanı e-imza ya da m-imza ile indiremezsiniz!")||
                result.getMesaj().equals("Bu ihale, daha önce bağlı olduğunuz organizasyon tarafından indirilmiş!")||
                result.getMesaj().equals("Söz konusu ihalenin teknik şartname dosyası, tek parça 40 mb'den büyük ya da hepsi yüklenememiş olduğundan, e-imza ya da m-imza kullanarak indiremezsiniz!")||
                result.getMesaj().equals("Bu ihale dokümanı daha önce e-imza kullanılarak indirilmiştir.")||
                result.getMesaj().equals("Bu ihale dokümanı daha önce m-imza kullanılarak indirilmiştir.")||
                result.getMesaj().equals("Bu ihale dokümanı imza yetkilisi olduğunuz gerçek/tüzel kişi adına daha önce m-imza kullanılarak indirildiğinden yeniden imzalı olarak indirilmesine izin verilmeyecektir.")||
                result.getMesaj().equals("Bu ihale dokümanı imza yetkilisi olduğunuz gerçek/tüzel kişi adına daha önce e-imza kullanılarak indirildiğinden yeniden imzalı olarak indirilmesine izin verilmeyecektir.")
                ){
            signedDownloadButton.getBackground().setAlpha(100);
            signedDownloadButton.setEnabled(false);
        }
        // Signed download shows a blocking wait dialog, then looks up the user's registered mobile
        // phone on a separate thread so the service call does not block the UI thread.
        signedDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Kullanıcının kaydettiği cep telefonunu servisten al
                waitDialog = ProgressDialog.show(DokumanIndirKararActivity.this,"",getString(R.string.msj_bekleyiniz),true);
                // The request is built from the ikn parts and the "user" and "organizas" session
                // entries; the four empty strings, 0 and true are passed unchanged to Bilgiler.
                final Bilgiler bilgiler =
                        new Bilgiler(
                                iknYili
                                ,iknSayi
                                , sessionManager.getUserDetails().get("user")
                                , sessionManager.getUserDetails().get("organizas")
                                ,"","","","",0,true
                        );
                new Thread(new Runnable() {
                    public void run() {
                        GuvenliMobilCihazBilgiServisi guvenliMobilCihazBilgiServisi = new GuvenliMobilCihazBilgiServisi();
                        try {
                            final BoolResult sonuc = guvenliMobilCihazBilgiServisi.KullaniciCepTelefonuKaydiVarMi(bilgiler,sessionManager);
                            // There are three outcomes. A true result with a message starting with
                            // '5' opens signing. A true result with any other non-empty message
                            // shows that message inside the alert text. A false result or an empty
                            // message shows the no-registered-phone alert. The empty check guards
                            // charAt(0), which would throw on an empty string.
                            if(sonuc.isSonuc() && !sonuc.getMesaj().equals("")){
                                if(sonuc.getMesaj().charAt(0)=='5'){
                                    // The returned phone result gets the document's unique name
                                    // from the original result, so the signing screen receives
                                    // both in one parcel under "result".
                                    sonuc.setUniqueName(result.getUniqueName());
                                    // Opened by action string rather than by class, so it resolves
                                    // to whichever activity declares that intent filter.
                                    Intent mImzalamaIntent = new Intent("com.zentanix.androidekap.MOBIL_IMZA");
                                    mImzalamaIntent.putExtra("ikn", tenderIkn);
                                    mImzalamaIntent.putExtra("Ilan2015SonrasiMi",ilan2015SonrasiMi);
                                    mImzalamaIntent.putExtra("result", sonuc);
                                    // YuzMBUstumu is false only when the result code equals the
                                    // YuzMBAlti value; every other code, including unknown ones,
                                    // sends true.
                                    if(result.getResultCode()==Types.IhaleDokumaniYuzMBUzerimi.YuzMBAlti.value())
                                        mImzalamaIntent.putExtra("YuzMBUstumu", false);
                                    else
                                        mImzalamaIntent.putExtra("YuzMBUstumu", true);
                                    // The wait dialog is closed before each outcome so it does not
                                    // stay open behind the next screen or alert.
                                    waitDialog.dismiss();
                                    startActivity(mImzalamaIntent);
                                }
                                else {
                                    waitDialog.dismiss();
                                    showAlert("EKAP'a kayıtlı telefon numaranız "+sonuc.getMesaj()+". Geçerli bir cep telefonu numarasını EKAP sistemine girerek güncelledikten sonra doküman indirme işlemine devam edebilirsiniz!");
                                }
                            }else {
                                waitDialog.dismiss();
                                showAlert("Sistemde kayıtlı cep telefonunuz bulunmamaktadır. " +
                                                "Lütfen EKAP'a giriş yaparak bilgilerinizi güncelleyiniz! " +
                                                "Bilgilerinizi güncelledikten sonra doküman indirme işlemine devam edebilirsiniz!");
                            }
                        }catch (final Exception e){
                            // Any exception from the lookup or intent setup closes the wait dialog
                            // and goes to ExceptionHandler with this activity.
                            waitDialog.dismiss();
                            ExceptionHandler.handle(DokumanIndirKararActivity.this, e);
                        }
                    }
                }).start();
            }
        });

        // Unsigned download runs only when storage permission is already granted; when
        // checkPermissions returns false, this click does nothing further here.
        unsignedDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean permitsGranted = Permissions.checkPermissions(DokumanIndirKararActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE, GlobalVar.STORAGE_REQUEST);
                if (permitsGranted) {
                    // Only documents whose result code equals the YuzMBAlti value are downloaded
                    // in the app; any other code shows a centred long toast instead.
                    if (result.getResultCode() ==  Types.IhaleDokumaniYuzMBUzerimi.YuzMBAlti.value()) {
                        waitDialog = ProgressDialog.show(DokumanIndirKararActivity.this, "", getString(R.string.msj_bekleyiniz), true);
                        final Bilgiler bilgiler =
                                new Bilgiler(
                                        iknYili
                                        , iknSayi
                                        , sessionManager.getUserDetails().get("user")
                                        , sessionManager.getUserDetails().get("organizas")
                                        , "", "", "", "", 0, true
                                );

                        // Configured as a horizontal, non-cancelable progress bar starting at 0
                        // but not shown here; it is passed to StreamHttps as the progress target.
                        downloadDialog = new ProgressDialog(view.getContext());
                        downloadDialog.setCancelable(false);
                        downloadDialog.setMessage(getString(R.string.msj_dosyaIndiriliyor));
                        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        downloadDialog.setProgress(0);

                        new Thread(new Runnable() {
                            public void run() {
                                GuvenliMobilCihazBilgiServisi guvenliMobilCihazBilgiServisi = new GuvenliMobilCihazBilgiServisi();
                                try {
                                    // When Util reports no writable space, only the wait dialog is
                                    // closed and the thread ends without opening a connection.
                                    Boolean yaziyabilirAlanVar=false;
                                    yaziyabilirAlanVar = Util.yazilaBilirAlanVarmi(DokumanIndirKararActivity.this);
                                    if(!yaziyabilirAlanVar){
                                        waitDialog.dismiss();
                                    }else{
                                        // The service returns an HTTPS connection; only HTTP 200
                                        // leads to saving, and any other code reads the error
                                        // stream below.
                                        HttpsURLConnection httpsURLConnection = guvenliMobilCihazBilgiServisi.KaydetMImzasizDokumanIndirmeStreamByIKN(bilgiler, sessionManager);
                                        if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            String fileName = result.getUniqueName();
                                            String packageName = appContext.getPackageName();
                                            // The target folder is external storage +
                                            // /Android/data/<package>/Organizasyonlar/<organizasyonMD
                                            // session value>/IhaleDokumani; for package p and
                                            // organisation value 7 this gives
                                            // .../Android/data/p/Organizasyonlar/7/IhaleDokumani.
                                            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/Organizasyonlar/" + sessionManager.getUserDetails().get("organizasyonMD") + "/IhaleDokumani");

                                            // If the file is already there, nothing is streamed;
                                            // the connection is disconnected below on both paths.
                                            Boolean indirilenDosyaIcindeVarmi = Util.IndirilecekDosyaOncedenIndirilmisMi(dir,fileName);
                                            File file = new File(dir, fileName);

                                            // The wait dialog is closed just before streaming, so
                                            // only downloadDialog is in use while StreamHttps
                                            // writes the file.
                                            if(!indirilenDosyaIcindeVarmi) {
                                                StreamDonwload streamDonwload = new StreamDonwload();
                                                waitDialog.dismiss();
                                                streamDonwload.StreamHttps(DokumanIndirKararActivity.this,downloadDialog, file,httpsURLConnection);
                                            }
                                            // Runs on both branches, so downloadDialog is closed
                                            // whether or not anything was streamed.
                                            downloadDialog.dismiss();
                                            httpsURLConnection.disconnect();

                                            // For a fresh download, an alert appears whose OK
                                            // button sets the global document flag, returns to
                                            // MainActivity with CLEAR_TOP and finishes this
                                            // screen; nothing navigates until the user taps it.
                                            if(!indirilenDosyaIcindeVarmi) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(DokumanIndirKararActivity.this);
                                                builder.setCancelable(false);
                                                builder.setMessage("İhale Dökümanı Başarı ile İndirilmiştir.");
                                                builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        GlobalVar.setIhaleDokuman(true);
                                                        Intent intent = new Intent(DokumanIndirKararActivity.this, MainActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        builder.show();
                                                    }
                                                });
                                            }else{
                                                // For a document already on disk, a long toast is
                                                // posted, the flag is set and navigation to
                                                // MainActivity happens at once without waiting for
                                                // the user.
                                                waitDialog.dismiss();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(DokumanIndirKararActivity.this, "İhale Dökümanı önceden İndirilmiştir.", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                                GlobalVar.setIhaleDokuman(true);
                                                Intent intent = new Intent(DokumanIndirKararActivity.this, MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        } else {
                                            // On the non-200 path, the error stream is read as
                                            // UTF-8 in 1024-char chunks until read returns -1; for
                                            // example, a 2500-char body arrives as 1024, 1024 and
                                            // 452. The reader is closed in finally even if reading
                                            // throws.
                                            BufferedInputStream in = new BufferedInputStream(httpsURLConnection.getErrorStream());
                                            char[] arr = new char[1024];
                                            StringBuilder buf = new StringBuilder();
                                            Reader reader = new InputStreamReader(in, "UTF-8");
                                            try {
                                                while (true) {
                                                    int rsz = reader.read(arr, 0, arr.length);
                                                    if (rsz < 0)
                                                        break;
                                                    buf.append(arr, 0, rsz);
                                                }
                                            } finally {
                                                reader.close();
                                            }
                                            errorMessage = buf.toString();
                                            // The server's text is shown verbatim, and tapping OK
                                            // finishes the activity rather than just closing the
                                            // alert.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(DokumanIndirKararActivity.this);
                                            builder.setCancelable(false);
                                            builder.setMessage(errorMessage);
                                            builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    finish();
                                                }
                                            });
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    builder.show();
                                                }

                                            });

                                        }
                                    }
                                } catch (final Exception e) {
                                    // Any exception, including one from getResponseCode or the
                                    // stream read, closes both dialogs; downloadDialog is non-null
                                    // here because it is created before the thread starts.
                                    waitDialog.dismiss();
                                    downloadDialog.dismiss();
                                    ExceptionHandler.handle(DokumanIndirKararActivity.this, e);
                                }
                            }

                        }).start();
                    } else {
                        // Documents that are too large never start a thread or connection; only
                        // this centred long toast is shown.
                        Toast toast =  Toast.makeText(DokumanIndirKararActivity.this, "İhale dokümanının boyutu 100 MB'nin üzerinde olduğundan mobil uygulama ile indirilememektedir. Doküman indirme işlemini \"ekap.kik.gov.tr\" internet sitesinden gerçekleştirebilirsiniz.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,  0,  0);
                        toast.show();
                    }
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow finishes this screen, returning to whichever activity started
        // it; other items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
