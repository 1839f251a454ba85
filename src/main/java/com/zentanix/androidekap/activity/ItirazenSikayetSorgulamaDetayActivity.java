/*
 * Displays the record passed in the "sikayet" intent extra and lets the user open or mail the PDF
 * decision documents linked to it. onCreate copies the record into the text views and builds a
 * documents dialog with up to three buttons, one per process stage whose decision id is not the
 * string "null". It also stores each button's list position and file-name index in fields. A
 * button tap checks the storage permission, asks whether to view or mail, and calls DosyaIndir.
 * DosyaIndir downloads the file on a worker thread unless a copy already exists, then starts a
 * viewer or share intent.
 */
package com.zentanix.androidekap.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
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
import com.zentanix.androidekap.dto.KararSurec;
import com.zentanix.androidekap.dto.MyCustomBaseAdapter;
import com.zentanix.androidekap.dto.SikayetBasvurusuDetayiGetirC;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * An activity whose onCreate must run before any button tap or menu action, because the dialogs,
 * buttons, indices and appContext used by those handlers are all set there.
 */
public class ItirazenSikayetSorgulamaDetayActivity extends AppCompatActivity {

    private TextView basvuruNiteligi;
    private TextView basvuranStatusu;
    private TextView basvuranEhliyeti;
    private TextView basvuranIleIlgisi;
    private TextView basvuranAdiSoyadi;
    private TextView sikayetTarihi;
    private TextView evrakNumarasi;
    private TextView dilekceTarihi;
    private TextView yatirilanBasvuruBedeli;
    private TextView ihaleyiAcanIdare;
    private TextView bagliOlduguUstIdare;
    private TextView bagliOlduguEnUstIdare;
    private TextView ihaleKayitNo;
    private TextView ihaleAdi;
    private TextView ihaleTuru;
    private TextView ihaleUsulu;
    private TextView ihaleNiteligi;
    private TextView ihaleMiktari;
    private TextView incelemeSureciText;
    private Button kapatButonu;
    private Button onIncelemeButonu;
    private Button esasIncelemeButonu;
    private Button degerlendirmeButonu;
    private TextView dokumanMesajText;
    /**
     * Read from the launching intent and dereferenced with no null check, so the intent must carry
     * the "sikayet" extra.
     */
    SikayetBasvurusuDetayiGetirC sikayetBasvurusuDetayi;
    /**
     * Built once in onCreate, shown by the attachments menu item and dismissed by kapatButonu; the
     * three document buttons live inside it.
     */
    Dialog dokumanlarDialog;
    /**
     * The chooser's item positions are compared with DokumanGostermeTurleri values, so the order
     * of this resource array must match those values.
     */
    String[] gosterimSecenekleri;
    /**
     * Set up in DosyaIndir and handed to StreamDonwload.Stream together with the target file.
     */
    ProgressDialog indirmeDialog;
    /**
     * Indeterminate spinner that covers the storage check and the connection setup before
     * streaming starts.
     */
    ProgressDialog beklemeDialog;
    /**
     * Application context used by the worker thread for the package name and the FileProvider URI.
     */
    Context appContext;
    /**
     * Static, so every instance of this activity shares both lists; onCreate replaces them with
     * the record's lists, and the process list keeps its previous value when the record carries
     * none.
     */
    static List<KararSurec> kurulKararSurecleri = new ArrayList<KararSurec>();
    /**
     * Indexed by the counter of found documents, not by the position in the process list; see the
     * loop in onCreate.
     */
    static List<String> kurulKararDosyaAdlari = new ArrayList<String>();

    /**
     * Positions in kurulKararDosyaAdlari for each stage button, filled by the onCreate loop; all
     * three default to 0.
     */
    int esasIncelemeIndex;
    int onIncelemeIndex;
    int degerlendirmeIndex;

    /**
     * Set just before each startActivity, so the ActivityNotFoundException handler shows the text
     * that matches the action that failed.
     */
    String uyariMesaji = "";
    /**
     * Reused across downloads and cleared before each request, so only the current tutanakId is
     * sent.
     */
    List<KeyValuePair<String, String>> parametreler = new ArrayList<>();

    /**
     * Fetches or reuses the document named dosya and then opens it (Goruntule) or shares it
     * (otherwise). tutanakId is sent to the service only when no local copy exists. All storage,
     * network and intent work runs on a new thread. When no writable storage area is found, the
     * spinner is dismissed and nothing else happens.
     */
    public void DosyaIndir(final String tutanakId, final Types.DokumanGostermeTurleri gosterimTuru, final String dosya) {

        indirmeDialog = new ProgressDialog(ItirazenSikayetSorgulamaDetayActivity.this);
        indirmeDialog.setCancelable(true);
        indirmeDialog.setMessage(getString(R.string.msj_dosyaIndiriliyor));
        indirmeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        indirmeDialog.setProgress(0);

        // Shown on the calling UI thread before the worker starts, so it is visible while the
        // storage check and connection run.
        beklemeDialog = ProgressDialog.show(ItirazenSikayetSorgulamaDetayActivity.this, "", getString(R.string.msj_bekleyiniz), true);

        // Network and file I/O run off the main thread; startActivity is also called from this
        // worker thread.
        new Thread(new Runnable() {
            public void run() {
                MobilCihazBilgiServisi mobilCihazBilgiServisi = new MobilCihazBilgiServisi();

                try {

                    // Without writable storage the flow skips straight to the else branch, which
                    // only dismisses the spinner.
                    if (Util.yazilaBilirAlanVarmi(ItirazenSikayetSorgulamaDetayActivity.this)) {
                        String packageName = appContext.getPackageName();
                        final File dirToSave = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/Vatandas//KurulKarar");

                        // Acts as a cache: if a file named dosya is already in dirToSave, no
                        // request is made and the existing file is opened. The name must therefore
                        // differ for each document.
                        Boolean dosyaVarmi = Util.IndirilecekDosyaOncedenIndirilmisMi(dirToSave, dosya);
                        // The same path is used for a cached or a freshly streamed file, so the
                        // intent code below does not depend on which case ran.
                        File filePathSend = new File(dirToSave, dosya);

                        if (!dosyaVarmi) {
                            parametreler.clear();
                            parametreler.add(new KeyValuePair<String, String>("tutanakId", tutanakId));
                            StreamDonwload streamDonwload = new StreamDonwload();
                            URLConnection connection = mobilCihazBilgiServisi.GetirKurulKararPdfStreamByKararId(parametreler);

                            // The spinner is closed before streaming so the horizontal progress
                            // dialog can take its place.
                            beklemeDialog.dismiss();

                            // The open and share steps below run as soon as this call returns,
                            // using filePathSend.
                            streamDonwload.Stream(ItirazenSikayetSorgulamaDetayActivity.this, indirmeDialog, filePathSend, connection);
                        }

                        // Two intents are prepared: target views the file and intent shares it.
                        // Only the one matching gosterimTuru is started.
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        Intent intent = new Intent();
                        Uri contentUri;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            contentUri = FileProvider.getUriForFile(appContext, "com.example.fileprovider", filePathSend);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            contentUri = Uri.fromFile(filePathSend);
                        }

                        // The MIME type comes from the URI's extension, so a name ending in ".pdf"
                        // gives "pdf" and then "application/pdf". For an unknown extension, mime
                        // is null.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(contentUri.toString());
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                        target.setDataAndType(contentUri, mime);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Mobil EKAP - Kurul Kararı");
                        intent.putExtra(Intent.EXTRA_TEXT, " M-EKAP uygulaması tarafından gönderilmiştir. ");
                        // The share intent declares the PDF type directly instead of using the
                        // looked-up mime.
                        intent.setType("application/pdf");
                        // Reparsing the string form gives a Uri equal to contentUri.
                        Uri uri = Uri.parse(String.valueOf(contentUri));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);

                        // Preset to the no-viewer message; the mail branch overwrites it before
                        // its own startActivity.
                        uyariMesaji = "Cihazınızda PDF dosyasını açacak gerekli uygulama bulunamadı.";
                        // Both dialogs are closed before either intent starts. Dialog.dismiss may
                        // be called from this worker thread because it posts to the dialog's own
                        // thread.
                        indirmeDialog.dismiss();
                        beklemeDialog.dismiss();

                        // Goruntule opens the viewer; any other value goes to the share chooser
                        // path.
                        if (gosterimTuru == Types.DokumanGostermeTurleri.Goruntule) {
                            startActivity(target);
                        } else {
                            uyariMesaji = "Mail göndermek için uygulama bulunmamaktadır.";
                            startActivity(intent);
                        }
                    } else {
                        beklemeDialog.dismiss();
                    }
                } catch (final ActivityNotFoundException ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ItirazenSikayetSorgulamaDetayActivity.this, uyariMesaji, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    // A failed fetch or stream must not leave either dialog blocking the screen.
                    indirmeDialog.dismiss();
                    beklemeDialog.dismiss();
                    ExceptionHandler.handle(ItirazenSikayetSorgulamaDetayActivity.this, e);
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: inflate the layout, read the extra, bind the views, fill
        // the texts, build the documents dialog, compute the button visibility and indices, then
        // attach the listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itirazen_sikayet_sorgulama_detay);

        // Shows the up arrow; its android.R.id.home click is handled in onOptionsItemSelected by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gosterimSecenekleri = getResources().getStringArray(R.array.goruntule_mailGonder);

        sikayetBasvurusuDetayi = getIntent().getParcelableExtra("sikayet");
        // Replaces the shared static file-name list with this record's list.
        kurulKararDosyaAdlari = sikayetBasvurusuDetayi.getKurulKararDosyaAdi();

        basvuruNiteligi = (TextView) findViewById(R.id.itirazenBasvurununNiteligi);
        basvuranStatusu = (TextView) findViewById(R.id.itirazenBasvuraninStatusu);
        basvuranEhliyeti = (TextView) findViewById(R.id.itirazenBasvuraninEhliyeti);
        basvuranIleIlgisi = (TextView) findViewById(R.id.itirazenBasvuranIleIlgisi);
        basvuranAdiSoyadi = (TextView) findViewById(R.id.itirazenAdiSoyadi);
        sikayetTarihi = (TextView) findViewById(R.id.itirazenSikayetTarihi);
        evrakNumarasi = (TextView) findViewById(R.id.itirazenEvrakNumarasi);
        dilekceTarihi = (TextView) findViewById(R.id.itirazenDilekceTarihi);
        yatirilanBasvuruBedeli = (TextView) findViewById(R.id.itirazenYatirilanBasvuruBedeli);
        ihaleyiAcanIdare = (TextView) findViewById(R.id.itirazenIhaleyiAcanIdare);
        bagliOlduguUstIdare = (TextView) findViewById(R.id.itirazenBagliOlduguUstIdare);
        bagliOlduguEnUstIdare = (TextView) findViewById(R.id.itirazenBagliOlduguEnUstIdare);
        ihaleKayitNo = (TextView) findViewById(R.id.itirazenIhaleKayitNo);
        ihaleAdi = (TextView) findViewById(R.id.itirazenIhaleAdi);
        ihaleTuru = (TextView) findViewById(R.id.itirazenIhaleTuru);
        ihaleUsulu = (TextView) findViewById(R.id.itirazenIhaleUsulu);
        ihaleNiteligi = (TextView) findViewById(R.id.itirazenIhaleNiteligi);
        ihaleMiktari = (TextView) findViewById(R.id.itirazenIhaleMiktari);
        incelemeSureciText = (TextView) findViewById(R.id.itirazenIncelemeSureci);

        // Must be set before any button can start DosyaIndir, which reads it on the worker thread.
        appContext = getApplicationContext();

        // Each field is copied only when its value is not the literal string "null". Otherwise the
        // view keeps its layout default.
        if (sikayetBasvurusuDetayi.getBasvuruBilgileri() != null) {
            if (!sikayetBasvurusuDetayi.getBasvuruBilgileri().getBasvuruNiteligi().equals("null"))
                basvuruNiteligi.setText(sikayetBasvurusuDetayi.getBasvuruBilgileri().getBasvuruNiteligi());
            if (!sikayetBasvurusuDetayi.getBasvuruBilgileri().getBasvuraninStatusu().equals("null"))
                basvuranStatusu.setText(sikayetBasvurusuDetayi.getBasvuruBilgileri().getBasvuraninStatusu());
            if (!sikayetBasvurusuDetayi.getBasvuruBilgileri().getBasvuraninEhliyeti().equals("null"))
                basvuranEhliyeti.setText(sikayetBasvurusuDetayi.getBasvuruBilgileri().getBasvuraninEhliyeti());
            if (!sikayetBasvurusuDetayi.getBasvuruBilgileri().getBasvuranIleIlgisi().equals("null"))
                basvuranIleIlgisi.setText(sikayetBasvurusuDetayi.getBasvuruBilgileri().getBasvuranIleIlgisi());
            if (!sikayetBasvurusuDetayi.getBasvuruBilgileri().getBasvuranAdiSoyadiUnvani().equals("null"))
                basvuranAdiSoyadi.setText(sikayetBasvurusuDetayi.getBasvuruBilgileri().getBasvuranAdiSoyadiUnvani());
            // Slashes become dots, so a value "a/b/c" is shown as "a.b.c".
            if (!sikayetBasvurusuDetayi.getBasvuruBilgileri().getSikayetTarihi().equals("null"))
                sikayetTarihi.setText(sikayetBasvurusuDetayi.getBasvuruBilgileri().getSikayetTarihi().replace("/", "."));
            if (!sikayetBasvurusuDetayi.getBasvuruBilgileri().getEvrakNo().equals("null"))
                evrakNumarasi.setText(sikayetBasvurusuDetayi.getBasvuruBilgileri().getEvrakNo());
            if (!sikayetBasvurusuDetayi.getBasvuruBilgileri().getDilekceTarihi().equals("null"))
                dilekceTarihi.setText(sikayetBasvurusuDetayi.getBasvuruBilgileri().getDilekceTarihi().replace("/", "."));
            // Rendered through Html.fromHtml, so any markup in the value is shown as styled text.
            if (!sikayetBasvurusuDetayi.getBasvuruBilgileri().getYatirilanBasvuruBedeli().equals("null"))
                yatirilanBasvuruBedeli.setText(Html.fromHtml(sikayetBasvurusuDetayi.getBasvuruBilgileri().getYatirilanBasvuruBedeli()));
        }

        if (sikayetBasvurusuDetayi.getIhaleDetayBilgileri() != null) {
            // The issuing body, registration number, name, type and procedure come from the nested
            // summary object. The parent bodies, nature and amount come from the detail object
            // itself.
            if (!sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleyiYapanIdare().equals("null"))
                ihaleyiAcanIdare.setText(sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleyiYapanIdare());
            // The top-level body feeds bagliOlduguEnUstIdare and the plain parent body feeds
            // bagliOlduguUstIdare.
            if (!sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getBagliOldEnUstIdare().equals("null"))
                bagliOlduguEnUstIdare.setText(sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getBagliOldEnUstIdare());
            if (!sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getBagliOldIdare().equals("null"))
                bagliOlduguUstIdare.setText(sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getBagliOldIdare());
            if (!sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleKayitNo().equals("null"))
                ihaleKayitNo.setText(sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleKayitNo());
            if (!sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleAdi().equals("null"))
                ihaleAdi.setText(sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleAdi());
            if (!sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleTuru().equals("null"))
                ihaleTuru.setText(sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleTuru());
            if (!sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleUsulu().equals("null"))
                ihaleUsulu.setText(sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleOzetBilgileri().getIhaleUsulu());
            if (!sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleNiteligi().equals("null"))
                ihaleNiteligi.setText(sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleNiteligi());
            if (!sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleMiktari().equals("null"))
                ihaleMiktari.setText(sikayetBasvurusuDetayi.getIhaleDetayBilgileri().getIhaleMiktari());
        }

        // Read outside both null guards, so the record must always supply this value.
        if (!sikayetBasvurusuDetayi.getIncelemeSureci().equals("null"))
            incelemeSureciText.setText(sikayetBasvurusuDetayi.getIncelemeSureci());

        // Created now but shown only from the menu; its buttons and message are found through the
        // dialog, not the activity layout.
        dokumanlarDialog = new Dialog(ItirazenSikayetSorgulamaDetayActivity.this, R.style.AppTheme_Dialog);
        dokumanlarDialog.setTitle("Kurul Karar Süreç Dökümanları");
        dokumanlarDialog.setContentView(R.layout.itirazen_sikayet_dokumanlari_dialog);

        kapatButonu = (Button) dokumanlarDialog.findViewById(R.id.itirazenSikayetKapat);
        onIncelemeButonu = (Button) dokumanlarDialog.findViewById(R.id.itirazenSikayetOnInceleme);
        esasIncelemeButonu = (Button) dokumanlarDialog.findViewById(R.id.itirazenSikayetEsasInceleme);
        degerlendirmeButonu = (Button) dokumanlarDialog.findViewById(R.id.itirazenSikayetDegerlendirme);
        dokumanMesajText = (TextView) dokumanlarDialog.findViewById(R.id.itirazenSikayetDokumanMesaj);

        // The process list sits in the activity layout, not in the dialog.
        ListView kurulKararSurecList = (ListView) findViewById(R.id.KurulKararSurecList);

        // When the record has no process list, the dialog's buttons and message keep their layout
        // visibility.
        if (sikayetBasvurusuDetayi.getKurulKararSurecBilgileri() != null) {
            kurulKararSurecleri = sikayetBasvurusuDetayi.getKurulKararSurecBilgileri();

            // An empty list shows the no-documents message and hides all three buttons.
            if (kurulKararSurecleri.size() == 0) {
                dokumanMesajText.setVisibility(View.VISIBLE);
                onIncelemeButonu.setVisibility(View.GONE);
                esasIncelemeButonu.setVisibility(View.GONE);
                degerlendirmeButonu.setVisibility(View.GONE);
            } else {
                int i = 0;
                // position of each found document in the file name list
                int dokumanSirasi = 0;

                // Each process whose type matches one of three stage names and whose decision id
                // is not "null" reveals its button. The button is tagged with the list position,
                // and the next file-name index is assigned to that button. For example, with
                // stages at positions 0, 1 and 2 where position 1 has id "null", the first button
                // gets tag 0 and index 0, and the third gets tag 2 and index 1. A repeated stage
                // type overwrites the earlier tag and index but still advances the counter.
                while (i < kurulKararSurecleri.size()) {

                    if (kurulKararSurecleri.get(i).getIncelemeTuru().equals("Ön İnceleme") && !kurulKararSurecleri.get(i).getKurulKararId().equals("null")) {
                        onIncelemeButonu.setVisibility(View.VISIBLE);
                        dokumanMesajText.setVisibility(View.GONE);
                        onIncelemeButonu.setTag(i);
                        onIncelemeIndex = dokumanSirasi;
                        dokumanSirasi++;
                    }

                    if (kurulKararSurecleri.get(i).getIncelemeTuru().equals("Esas İnceleme") && !kurulKararSurecleri.get(i).getKurulKararId().equals("null")) {
                        esasIncelemeButonu.setVisibility(View.VISIBLE);
                        dokumanMesajText.setVisibility(View.GONE);
                        esasIncelemeButonu.setTag(i);
                        esasIncelemeIndex = dokumanSirasi;
                        dokumanSirasi++;
                    }

                    if (kurulKararSurecleri.get(i).getIncelemeTuru().equals("Değerlendirme") && !kurulKararSurecleri.get(i).getKurulKararId().equals("null")) {
                        degerlendirmeButonu.setVisibility(View.VISIBLE);
                        dokumanMesajText.setVisibility(View.GONE);
                        degerlendirmeButonu.setTag(i);
                        degerlendirmeIndex = dokumanSirasi;
                        dokumanSirasi++;
                    }
                    i++;
                }

                // The adapter lists every process, including those without a document button.
                final MyCustomBaseAdapter adapter = new MyCustomBaseAdapter(this, kurulKararSurecleri);
                kurulKararSurecList.setAdapter(adapter);
                Util.setListViewHeightBasedOnChildren(kurulKararSurecList);
            }
        }

        // When checkPermissions returns false, the tap does nothing further here.
        onIncelemeButonu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Permissions.checkPermissions(ItirazenSikayetSorgulamaDetayActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, GlobalVar.STORAGE_REQUEST)) {
                    // The tag is the Integer set by setTag(i) and is unboxed to the process
                    // position.
                    final int value = (int) onIncelemeButonu.getTag();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ItirazenSikayetSorgulamaDetayActivity.this);
                    builder.setTitle(getString(R.string.msj_seciniz));
                    // -1 leaves no item preselected, and picking an item starts the download at
                    // once. Selecting a single-choice item does not close this chooser.
                    builder.setSingleChoiceItems(gosterimSecenekleri, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Positions that match neither enum value fall through without
                            // downloading.
                            if (which == Types.DokumanGostermeTurleri.Goruntule.value()) {
                                DosyaIndir(kurulKararSurecleri.get(value).getKurulKararId(), Types.DokumanGostermeTurleri.Goruntule, kurulKararDosyaAdlari.get(onIncelemeIndex) + ".pdf");
                            } else if (which == Types.DokumanGostermeTurleri.MailGonder.value()) {
                                DosyaIndir(kurulKararSurecleri.get(value).getKurulKararId(), Types.DokumanGostermeTurleri.MailGonder, kurulKararDosyaAdlari.get(onIncelemeIndex) + ".pdf");
                            }
                        }
                    });
                    builder.create().show();
                }
            }
        });

        esasIncelemeButonu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Permissions.checkPermissions(ItirazenSikayetSorgulamaDetayActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, GlobalVar.STORAGE_REQUEST)) {
                    // Converting the tag through its string form gives the same int as the direct
                    // cast used by the other buttons.
                    final int value = Integer.parseInt(esasIncelemeButonu.getTag().toString());
                    AlertDialog.Builder builder = new AlertDialog.Builder(ItirazenSikayetSorgulamaDetayActivity.this);
                    builder.setTitle(getString(R.string.msj_seciniz));
                    builder.setSingleChoiceItems(gosterimSecenekleri, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == Types.DokumanGostermeTurleri.Goruntule.value()) {
                                DosyaIndir(kurulKararSurecleri.get(value).getKurulKararId(), Types.DokumanGostermeTurleri.Goruntule, kurulKararDosyaAdlari.get(esasIncelemeIndex) + ".pdf");
                            } else if (which == Types.DokumanGostermeTurleri.MailGonder.value()) {
                                DosyaIndir(kurulKararSurecleri.get(value).getKurulKararId(), Types.DokumanGostermeTurleri.MailGonder, kurulKararDosyaAdlari.get(esasIncelemeIndex) + ".pdf");
                            }
                        }
                    });
                    builder.create().show();
                }
            }
        });

        degerlendirmeButonu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Permissions.checkPermissions(ItirazenSikayetSorgulamaDetayActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, GlobalVar.STORAGE_REQUEST)) {
                    final int value = (int) degerlendirmeButonu.getTag();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ItirazenSikayetSorgulamaDetayActivity.this);
                    builder.setTitle(getString(R.string.msj_seciniz));
                    builder.setSingleChoiceItems(gosterimSecenekleri, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike the other two buttons, any position other than MailGonder's
                            // value is treated as Goruntule.
                            Types.DokumanGostermeTurleri tur = Types.DokumanGostermeTurleri.Goruntule;

                            if (which == Types.DokumanGostermeTurleri.MailGonder.value()) {
                                tur = Types.DokumanGostermeTurleri.MailGonder;
                            }

                            // Uses the list position for the decision id and degerlendirmeIndex
                            // for the file name, as the loop in onCreate paired them.
                            DosyaIndir(kurulKararSurecleri.get(value).getKurulKararId(), tur, kurulKararDosyaAdlari.get(degerlendirmeIndex) + ".pdf");
                        }
                    });
                    builder.create().show();
                }
            }
        });

        kapatButonu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the dialog; it stays built and the menu item can show it again.
                dokumanlarDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_itirazensikayetdetay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The action-bar up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            // The attachments menu item opens the documents dialog built in onCreate.
            case R.id.itirazenSikayetMenuEkler:
                dokumanlarDialog.show();
                break;
        }

        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }
}
