/*
 * Runs the download of a tender document once the user presses Start on the screen that shows the
 * fingerprint. The click checks storage permission, locks Back and Up, and builds the target file
 * path. It then picks a signed or unsigned download from the size flag and from whether the file
 * already exists. downloadDocument starts a countdown on the shared Timer and calls the service on
 * a worker thread. Each outcome then stops the timer and ends in one of two non-cancelable
 * dialogs: one finishes the activity, the other opens MainActivity.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.StreamDonwload;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.ParmakIzi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * Shows the fingerprint value from the "parmakizi" extra. Start downloads the tender document
 * through the M-İmza service while a countdown runs, and blocks Back and Up once it begins.
 */
public class ParmakIziDogrulamaActivity extends AppCompatActivity {

    // Progress Dialog
    ProgressDialog progressDialog;
    /**
     * Read from the "parmakizi" extra. Its value is displayed, and its transaction id goes into
     * the download request.
     */
    ParmakIzi parmakIzi;
    /**
     * Read from the "bilgiler" extra. It supplies the tender year and number, file id, phone,
     * operator and notification type for the request and the messages.
     */
    Bilgiler bilgiler;
    /**
     * Read from the "result" extra. Only its unique name is used, as the file name of the
     * downloaded document.
     */
    BoolResult result;
    Context context;
    SessionManager sessionManager;
    private ProgressBar progressBar;

    String errorResponse = null;
    private Button timerButton;
    private Button startButton;
    private TextView parmakIziText;
    /**
     * One Timer for the whole activity, shared by the countdown and every path that cancels it.
     */
    Timer timer = new Timer("print");
    Boolean fileAlreadyDownloaded;
    /**
     * Read from the "YuzMBUstumu" extra, false when absent. When true, the download is always
     * unsigned and the document file is deleted afterwards.
     */
    boolean largerThan100Mb;

    /**
     * Turned off when a permitted Start click begins a download. Nothing in this class turns it
     * back on, so the screen can then close only through a dialog button.
     */
    boolean backEnabled = true;


    private class CountdownTask extends TimerTask {
        /**
         * The count goes down before it is shown, so the first tick shows 180. The task cancels
         * itself after showing 1, about three minutes and 180 updates later.
         */
        private int secondsLeft = 181;

        public void run() {
            secondsLeft--;
            runOnUiThread(new Runnable() {
                public void run() {
                    // The Timer calls run on its own thread, so the button text is set on the UI
                    // thread.
                    timerButton.setText("" + secondsLeft);
                }
            });
            if (secondsLeft == 1) {
              this.cancel();
            }
        }
    }

    /**
     * Safe to call from the worker thread because only the show is posted to the UI thread. The
     * dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
     */
    private void showMessageAndFinish(String errorResponse) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(ParmakIziDogrulamaActivity.this);

        builder.setCancelable(false);
        builder.setMessage(errorResponse);
        builder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        runOnUiThread(new Runnable() {
            public void run() {
                builder.show();
            }
        });
    }

    /**
     * signed goes into the request as the last Bilgiler argument and also decides whether the
     * response is saved as a file or read as text. pdfFile is used only on the signed path and
     * when the size flag is set.
     */
    private void downloadDocument(final boolean signed, final View view, final File pdfFile) {

        startButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Built from the intent's bilgiler, the session's "user" and "organizas" values and the
        // fingerprint's transaction id.
        final Bilgiler b = new Bilgiler(bilgiler.getIknYili(), bilgiler.getIknSayi(), sessionManager.getUserDetails().get("user"), sessionManager.getUserDetails().get("organizas"), bilgiler.getDosyaId(),
                parmakIzi.getTransId(), bilgiler.getCepTel(), bilgiler.getGsmOperator(), bilgiler.getBildirimTipi(), signed);

        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.msj_dosyaIndiriliyor));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);

        // Starts at once and ticks every 1000 ms while the worker runs. Each path in the worker
        // below that shows a dialog cancels it.
        timer.schedule(new CountdownTask(), 0, 1000);

        new Thread(new Runnable() {
            public void run() {

                GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();
                try {
                    // Everything below runs only when this check passes. Otherwise the thread ends
                    // without a dialog.
                    if (Util.yazilaBilirAlanVarmi(ParmakIziDogrulamaActivity.this)) {

                        final HttpsURLConnection connection = service.ImzalaTamamlaVeKaydetMImzaliDokumanIndirmeStreamByIKN(b, sessionManager);

                        // Only HTTP 200 counts as success. Any other status is read from the error
                        // stream as a message.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                            if (signed) {
                                StreamDonwload donwload = new StreamDonwload();
                                timer.cancel();
                                progressDialog.dismiss();
                                // The connection and the target file are handed to StreamDonwload.
                                // The success dialog appears only after this call returns without
                                // throwing.
                                donwload.StreamHttps(ParmakIziDogrulamaActivity.this, progressDialog, pdfFile, connection);
                                showMessageAndOpenMain(bilgiler.getIknYili() + "/" + bilgiler.getIknSayi() + " nolu ihalenin dokümanını M-İmza kullanarak indirme işleminiz başarıyla tamamlanmıştır. ''İndirilen İhale Dokümanları'' Menüsünden İhale Dokümanlarına Ulaşabilirsiniz. Dokümanı indirdiğinize dair bilgiyi ''Tutanak Sorgulama'' sayfasından teyit ediniz. ");
                            } else {

                                // On the unsigned path the whole body is read as UTF-8 text in
                                // 1024-char chunks, and nothing is written to pdfFile here.
                                BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
                                timer.cancel();

                                char[] buffer = new char[1024];
                                StringBuilder strBuilder = new StringBuilder();
                                @SuppressWarnings("CharsetObjectCanBeUsed") Reader in = new InputStreamReader(stream, "UTF-8");
                                try {
                                    // read returns -1 at end of stream, which ends the loop. A
                                    // read of 0 chars just appends nothing.
                                    for (int length; (length = in.read(buffer, 0, buffer.length)) >= 0; ) {
                                        strBuilder.append(buffer, 0, length);
                                    }
                                } finally {
                                    in.close();
                                }
                                progressDialog.dismiss();

                                // For documents over the size limit the message finishes the
                                // activity instead of opening MainActivity, and the local file at
                                // pdfFile is deleted.
                                if (largerThan100Mb) {
                                    showMessageAndFinish(bilgiler.getIknYili() + "/" + bilgiler.getIknSayi() + " nolu ihalenin dokümanını M-İmza kullanarak indirme işleminiz başarıyla tamamlanmıştır. İhale dokümanının boyutu 100 MB'nin üzerinde olduğundan mobil uygulama ile indirilememektedir. Doküman indirme işlemini \"ekap.kik.gov.tr\" internet sitesinden gerçekleştirebilirsiniz. Dokümanı indirdiğinize dair bilgiyi ''Tutanak Sorgulama'' sayfasından teyit ediniz.");
                                    pdfFile.delete();
                                } else
                                    showMessageAndOpenMain(bilgiler.getIknYili() + "/" + bilgiler.getIknSayi() + " nolu ihalenin dokümanını M-İmza kullanarak indirme işleminiz başarıyla tamamlanmıştır. ''İndirilen İhale Dokümanları'' Menüsünden İhale Dokümanlarına Ulaşabilirsiniz. Dokümanı indirdiğinize dair bilgiyi ''Tutanak Sorgulama'' sayfasından teyit ediniz. ");
                            }
                        } else {
                            // The error body is read the same way as a success body. Its text
                            // becomes the dialog message as it stands.
                            BufferedInputStream stream = new BufferedInputStream(connection.getErrorStream());
                            char[] buffer = new char[1024];
                            StringBuilder strBuilder = new StringBuilder();
                            @SuppressWarnings("CharsetObjectCanBeUsed") Reader in = new InputStreamReader(stream, "UTF-8");
                            try {
                                for (int length; (length = in.read(buffer, 0, buffer.length)) >= 0; ) {
                                    strBuilder.append(buffer, 0, length);
                                }
                            } finally {
                                in.close();
                            }
                            timer.cancel();
                            errorResponse = strBuilder.toString();
                            // Only a body that is exactly "Timeout" is replaced with a local
                            // message.
                            if (errorResponse.equals("Timeout")) {
                                showMessageAndFinish("İstek zaman aşımına uğradı.");
                            }else {
                                showMessageAndFinish(errorResponse);
                            }
                        }
                    }
                } catch (SocketTimeoutException | UnknownHostException exc) {
                    progressDialog.dismiss();
                    timer.cancel();
                    showMessageAndFinish("Servis ile bağlantı kurulamadı. İnternet bağlantınızı kontrol ediniz.");
                } catch (FileNotFoundException exc) {
                    progressDialog.dismiss();
                    timer.cancel();
                    showMessageAndFinish("Dosya Bulunamdı.");
                } catch (Exception exc) {
                    progressDialog.dismiss();
                    timer.cancel();
                    showMessageAndFinish("Uygulamada bir hata oluştu.");
                }
            }//End run
        }).start();
    }

    /**
     * Like showMessageAndFinish, but OK sets the tender-document flag in GlobalVar and returns to
     * MainActivity with CLEAR_TOP before finishing.
     */
    private void showMessageAndOpenMain(String message) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(ParmakIziDogrulamaActivity.this);

        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GlobalVar.setIhaleDokuman(true);
                Intent intent = new Intent(ParmakIziDogrulamaActivity.this, MainActivity.class);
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.parmak_izi_dogrulama);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = getApplicationContext();
        timerButton = (Button) findViewById(R.id.btnTimer);
        timerButton.setClickable(false);
        startButton = (Button) findViewById(R.id.btnBasla);
        progressBar = (ProgressBar) findViewById(R.id.ParmakIziprogressBar);
        parmakIziText = (TextView) findViewById(R.id.parmakIzi);
        // These extras must be present: parmakIzi, bilgiler and result are used without null
        // checks.
        parmakIzi = getIntent().getParcelableExtra("parmakizi");
        bilgiler = getIntent().getParcelableExtra("bilgiler");
        result = getIntent().getParcelableExtra("result");
        largerThan100Mb = getIntent().getBooleanExtra("YuzMBUstumu", false);
        sessionManager = new SessionManager(getApplicationContext());
        parmakIziText.setText(parmakIzi.getValue());

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // When this returns false the click does nothing else, and Back stays enabled.
                if (Permissions.checkPermissions(ParmakIziDogrulamaActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE", GlobalVar.STORAGE_REQUEST)) {

                    // Locked before any download path starts, including the one that first asks
                    // the user in a dialog.
                    backEnabled = false;
                    String fileName = result.getUniqueName();
                    String packageName = context.getPackageName();
                    // The path is fixed by the external storage root, the package name and the
                    // session's "organizasyonMD" value, with the file name taken from result.
                    File pdfDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/Organizasyonlar/" + sessionManager.getUserDetails().get("organizasyonMD") + "/IhaleDokumani");

                    fileAlreadyDownloaded = Util.IndirilecekDosyaOncedenIndirilmisMi(pdfDirectory, fileName);
                    final File pdfFile = new File(pdfDirectory, fileName);

                    // Over the size limit the existing-file check is ignored and the unsigned
                    // download runs at once.
                    if (largerThan100Mb) {
                        downloadDocument(false, view, pdfFile);
                    } else {
                        // If a copy already exists the user chooses: No runs the unsigned download
                        // and Yes runs the signed one that replaces the file. A file that is not
                        // there yet always gets the signed download.
                        if (fileAlreadyDownloaded) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ParmakIziDogrulamaActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage("İhale dökümanı daha önceden imzasız olarak indirilmiştir. İmzalama işlemi bittikten sonra dökümanın tekrar indirilmesini istiyor musunuz?");
                            builder.setNegativeButton(getString(R.string.btnHayir), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadDocument(false, view, pdfFile);
                                }
                            });

                            builder.setPositiveButton(getString(R.string.btnEvet), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadDocument(true, view, pdfFile);
                                }
                            });

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    builder.show();
                                }
                            });

                        } else {
                            downloadDocument(true, view, pdfFile);
                        }
                    }
                }
            }//End OnClick
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling super. When enabled the activity finishes and true
        // is returned; otherwise nothing closes and false is returned.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (backEnabled)
                this.finish();
            return backEnabled;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes like Back, and not while a download is running.
            case android.R.id.home: {
                if (backEnabled)
                    this.finish();
            }
            break;
            default:
                break;

        }
        // The super call runs for every item, whether or not Up closed the screen.
        return super.onOptionsItemSelected(item);
    }
}
