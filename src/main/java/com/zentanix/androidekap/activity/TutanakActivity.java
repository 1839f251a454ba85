/*
 * Shows an HTML document taken from the launching intent, then on confirmation requests a
 * fingerprint for it and moves on to the fingerprint verification screen. onCreate reads the
 * dosya, bilgiler and result parcelables and the YuzMBUstumu flag, renders the dosya content in a
 * WebView, and sets the cancel button to finish. The download button builds a new Bilgiler request
 * from the user's fields and the file id, then calls GuvenliMobilCihazBilgiServisi.Imzala with the
 * session on a worker thread. A known error text is shown as a toast, and any other value starts
 * the PARMAK_IZI_DOGRULAMA action with the fingerprint, the request, result and the flag.
 */
package com.zentanix.androidekap.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.ImzalanacakDosya;
import com.zentanix.androidekap.dto.ParmakIzi;

public class TutanakActivity extends AppCompatActivity {
    Bilgiler kullanici;
    BoolResult result;
    SessionManager session;
    ProgressDialog progressDialog;
    ImzalanacakDosya dosya;
    /**
     * Not read here; it is passed unchanged to the next screen.
     */
    boolean YuzMBUstumu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taahutname);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dosya = getIntent().getParcelableExtra("dosya");
        kullanici = getIntent().getParcelableExtra("bilgiler");
        result = getIntent().getParcelableExtra("result");
        session = new SessionManager(getApplicationContext());

        YuzMBUstumu = getIntent().getBooleanExtra("YuzMBUstumu", false);

        final WebView wv = (WebView) findViewById(R.id.taahutnameView);
        Button btniptal = (Button) findViewById(R.id.mImzaliIptalEt);
        Button btnIndir = (Button) findViewById(R.id.mImzaliIndirBasla);

        // onCreate already runs on the UI thread, so this Runnable runs at once, just as the load
        // itself would.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String icerik = dosya.getContent();
                // The HTML is loaded with an empty base and history URL as UTF-8 text/html.
                wv.loadDataWithBaseURL("", icerik, "text/html", "UTF-8", "");
            }
        });


        btniptal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });


        btnIndir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A spinner that cannot be dismissed by the user; every path of the worker below
                // closes it.
                progressDialog = ProgressDialog.show(TutanakActivity.this, "", getString(R.string.msj_bekleyiniz), true);

                // Copies the ikn parts, user, organization, phone, operator and notification
                // fields from kullanici and the file id from dosya, with an empty string and true
                // in fixed positions.
                final Bilgiler signRequest = new Bilgiler(kullanici.getIknYili(), kullanici.getIknSayi(), kullanici
                        .getUsername(), kullanici.getOrganizasyonID(), dosya.getDosyaId(), "", kullanici.getCepTel(),
                        kullanici.getGsmOperator(), kullanici.getBildirimTipi(), true);

                // The request also carries the same content that is shown in the WebView.
                signRequest.setImzalanacakIcerik(dosya.getContent());

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        GuvenliMobilCihazBilgiServisi guvenliService = new GuvenliMobilCihazBilgiServisi();

                        try {
                            // The service reports known problems as ParmakIzi values rather than
                            // exceptions, so the value is checked by exact text next.
                            final ParmakIzi parmakizi = guvenliService.Imzala(signRequest, session);

                            // Only these six exact texts count as errors and are shown as a
                            // centered toast; any other non-null value is treated as a
                            // fingerprint.
                            if (parmakizi.getValue().equals("Operatör adı seçmeniz gerekmektedir!") || parmakizi.getValue().equals("Hatalı Parametre") || parmakizi.getValue().equals("Cep telefon bilgisini girmeniz gerekmektedir!") || parmakizi.getValue().equals("İhale dökümanı yok") || parmakizi.getValue().equals("Dosya bulunamadı") || parmakizi.getValue().equals("Parmak izi hesaplanamıyor!")) {

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast toast = Toast.makeText(TutanakActivity.this, parmakizi
                                                .getValue(), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });

                            } else {
                                // An implicit action intent carrying the fingerprint, the signing
                                // request, the original result and the size flag.
                                Intent intent = new Intent("com.zentanix.androidekap.PARMAK_IZI_DOGRULAMA");
                                intent.putExtra("parmakizi", parmakizi);
                                intent.putExtra("bilgiler", signRequest);
                                intent.putExtra("result", result);
                                intent.putExtra("YuzMBUstumu", YuzMBUstumu);
                                progressDialog.dismiss();
                                startActivity(intent);
                                // Finishing after the start means Back from the verification
                                // screen does not return here.
                                finish();
                            }

                        } catch (Exception e) {
                            // Service or network failures close the spinner and go to
                            // ExceptionHandler with this activity.
                            progressDialog.dismiss();
                            ExceptionHandler.handle(TutanakActivity.this, e);
                        }

                    }
                }).start();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                // Home finishes the activity, and with no break it falls through to the superclass
                // call.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
