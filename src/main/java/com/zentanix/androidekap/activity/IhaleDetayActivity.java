/*
 * Shows the details of one IhaleBilgisi record passed in through the starting intent, and offers a
 * document dialog and a watch-list menu item built around that record. onCreate reads several
 * parcelable extras, fills the text views, hides each dialog button whose category has nothing to
 * open, and wires the click handlers. Most handlers do their work on a new Thread, fill the shared
 * ilanList or requestParams, and start another screen by action string with the results as extras.
 * The progressDialog field is reassigned by every handler and dismissed again in onResume.
 * onCreateOptionsMenu must run before toggleWatchlist, because it stores izleMenuItem and sets the
 * "+" or "-" title that toggleWatchlist reads as the current state.
 */
package com.zentanix.androidekap.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.StreamDonwload;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.DosyaBilgi;
import com.zentanix.androidekap.dto.IhaleBilgisi;
import com.zentanix.androidekap.dto.IhaleDokumanBilgiVeSonuc;
import com.zentanix.androidekap.dto.IlanBilgisi;
import com.zentanix.androidekap.dto.SonucIlani;

import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IhaleDetayActivity extends AppCompatActivity {

    private TextView ihaleDurumTextView;
    private TextView bagliUstIdareTextView;
    private TextView bagliIdareTextView;
    private TextView idareAdiTextView;
    private TextView ihaleAdiTextView;
    private TextView ihaleTurUsulTextView;
    private TextView onayTarihiTextView;
    private TextView ilanSekliTextView;
    private TextView isinYeriTextView;
    private TextView ihaleYerTextView;
    private TextView ihaleKapsamTurUsulTextView;
    private TextView idareIliTextView;
    private TextView ihaleTarihiTextView;
    /**
     * Result from the idarisartname extra. Its isSonuc flag decides whether the idari sartname
     * button is shown, and its getUniqueName supplies the local file name used by the download.
     */
    private BoolResult idariSartnameResult;
    /**
     * Read from the izlenenIhale extra only when the session is logged in. Its message and flag
     * set the visibility and the starting "+" or "-" state of the watch menu item.
     */
    private BoolResult izlenenIhaleResult;
    private Button kapatButton;
    private Button ihaleIlanlariButton;
    private Button idariSartnameButton;
    private Button duzeltmeIlanlariButton;
    private Button sonucIlanlariButton;
    private Button onIlanlariButton;
    private Button teknikSartnameButton;
    private Button iptalIlanlariButton;
    private Button ihaleDokumanlariButton;
    /**
     * Message inside the document dialog. onCreate makes it visible only when none of the document
     * categories has anything to show.
     */
    private TextView dokumanMesajTextView;
    IhaleBilgisi ihaleBilgisi;
    IhaleDokumanBilgiVeSonuc ihaleDokumanBilgi;
    SonucIlani sonucIlani;
    /**
     * Shared by every handler and by toggleWatchlist. Each one reassigns it before starting its
     * thread, so it refers to whichever dialog was created last, and that is the one onResume
     * dismisses.
     */
    ProgressDialog progressDialog;
    /**
     * Indeterminate dialog used only by the idari sartname download. That handler also reuses
     * progressDialog as a horizontal progress bar alongside it.
     */
    ProgressDialog waitDialog;
    /**
     * Application context rather than the activity. It is used only to read the package name for
     * the download directory.
     */
    Context context;
    /**
     * Button texts that carry counts. They are built in onCreate and applied only when the
     * matching list has more than one entry.
     */
    String sonucIlanlariLabel;
    String duzeltmeIlanlariLabel;
    /**
     * Set in onCreateOptionsMenu. Its title, "+" or "-", is the state toggleWatchlist reads to
     * choose between adding and removing.
     */
    MenuItem izleMenuItem;
    /**
     * Row buffer reused by several handlers. Each handler that fills it clears it first, then puts
     * it into an intent extra, so rows from an earlier list do not carry over.
     */
    ArrayList<HashMap<String, String>> ilanList = new ArrayList<HashMap<String, String>>();
    /**
     * Holds all the document buttons. It is built once in onCreate and shown only from the
     * ihaleDetayMenuEkler menu item.
     */
    Dialog dokumanDialog;
    /**
     * Request parameters reused by the sonuc ilanlari and teknik sartname handlers. Each handler
     * clears the list before adding its own pairs.
     */
    List<KeyValuePair<String, String>> requestParams = new ArrayList<KeyValuePair<String, String>>();
    SessionManager sessionManager;
    private TextView iknTextView;

    /**
     * Adds or removes the current record on the watch list, choosing by izleMenuItem's title: "-"
     * calls IzlenenIhalerdenCikar and "+" calls IzlenenIhaleEkle. The service call runs on a new
     * Thread, and the menu item and toasts are updated through runOnUiThread. The item flips only
     * when isSonuc is true and the message equals the exact success literal. In every other case
     * the server's message is shown in a centered toast and the item keeps its state.
     */
    private void toggleWatchlist() {

        progressDialog = ProgressDialog.show(this, "", getString(R.string.msj_bekleyiniz), true);
        final String title = izleMenuItem.getTitle().toString();
        // IKN must contain a "/": for "12/345" the parts are "12" and "345". Without a "/", index
        // 1 throws ArrayIndexOutOfBoundsException here on the UI thread, before any thread starts.
        final String iknYili = ihaleBilgisi.getIKN().split("/")[0];
        final String iknSayi = ihaleBilgisi.getIKN().split("/")[1];

        new Thread(new Runnable() {
            public void run() {

                GuvenliMobilCihazBilgiServisi guvenliMobilCihazBilgiServisi = new GuvenliMobilCihazBilgiServisi();

                // The user and organizas values come from the stored session details. The
                // remaining arguments are passed as empty strings, 0 and false.
                Bilgiler bilgiler = new Bilgiler(iknYili, iknSayi, sessionManager.getUserDetails().get("user"), sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, false);

                try {
                    // The title was captured before the thread started, so a later change to the
                    // menu item does not alter which call this run makes.
                    if (title.equals("-")) {

                        final BoolResult result = guvenliMobilCihazBilgiServisi.IzlenenIhalerdenCikar(bilgiler, sessionManager);
                        progressDialog.dismiss();


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Success needs both the flag and this exact message text. A
                                    // true flag with any other text falls to the else branch and
                                    // only shows that text.
                                    if (result.isSonuc() && result.getMesaj().equals("Ajadadan başarı ile Silindi.")) {

                                        // Switching the icon and title to the "+" state means the
                                        // next tap takes the add branch.
                                        izleMenuItem.setIcon(R.drawable.ic_action_new);
                                        izleMenuItem.setTitle("+");

                                        Toast toast = Toast.makeText(IhaleDetayActivity.this, "İhale başarıyla Ajanda'dan çıkartılmıştır.", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                    } else {

                                        Toast toast = Toast.makeText(IhaleDetayActivity.this, result.getMesaj(), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } else if (title.equals("+")) {

                        final BoolResult result = guvenliMobilCihazBilgiServisi.IzlenenIhaleEkle(bilgiler, sessionManager);

                        progressDialog.dismiss();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Same rule as the removal branch, matched against the add
                                    // call's own success literal.
                                    if (result.isSonuc() && result.getMesaj().equals("Ajandaya başarı ile eklendi.")) {

                                        // After a successful add the item shows "-", so the next
                                        // tap removes the record again.
                                        izleMenuItem.setIcon(R.drawable.ic_action_cikar);
                                        izleMenuItem.setTitle("-");

                                        Toast toast = Toast.makeText(IhaleDetayActivity.this, "İhale başarıyla Ajanda'ya eklenmiştir.", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } else {

                                        Toast toast = Toast.makeText(IhaleDetayActivity.this, result.getMesaj(), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (Exception ex) {

                    // Failures of either service call end here: the dialog is dismissed and the
                    // exception goes to ExceptionHandler with this activity. Exceptions inside the
                    // posted UI runnables are caught there and only printed.
                    progressDialog.dismiss();
                    ExceptionHandler.handle(IhaleDetayActivity.this, ex);
                }
            }
        }).start();
    }

    /**
     * Rewrites a "dd.MM.yyyy" string as Turkish-locale text: day, full month name, year, then full
     * weekday name. The input is read with a fixed pattern regardless of the device locale. On
     * ParseException the stack trace is printed and null is returned, so callers must accept null.
     * DateFormat.parse reads only a leading match, so text after a valid date, such as a time, is
     * ignored.
     */
    public String newDateFormat(String date) {
        Date d = null;
        String s = null;
        DateFormat readFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        try {
            d = readFormat.parse(date);

            DateFormat writeFormat = new SimpleDateFormat("dd MMMM yyyy EEEE", new Locale("tr", "TR"));

            s = writeFormat.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * Builds the screen from the intent extras and wires every dialog button. No service call
     * happens here; calls happen only in the click handlers and toggleWatchlist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ihale_detay);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.context = getApplicationContext();
        this.sessionManager = new SessionManager(getApplicationContext());

        iknTextView = (TextView) findViewById(R.id.textViewIKN);
        ihaleDurumTextView = (TextView) findViewById(R.id.textViewIhaleDurum);
        bagliUstIdareTextView = (TextView) findViewById(R.id.textViewBagliUstIdare);
        bagliIdareTextView = (TextView) findViewById(R.id.textViewBagliIdare);
        idareAdiTextView = (TextView) findViewById(R.id.textViewIdareAdi);
        ihaleAdiTextView = (TextView) findViewById(R.id.textViewIhaleAdi);
        ihaleTurUsulTextView = (TextView) findViewById(R.id.textViewIhaleTurUsul);
        onayTarihiTextView = (TextView) findViewById(R.id.textViewOnayTarihi);
        ilanSekliTextView = (TextView) findViewById(R.id.textViewIlanSekli);
        isinYeriTextView = (TextView) findViewById(R.id.textViewIsinYeri);
        ihaleYerTextView = (TextView) findViewById(R.id.textViewIhaleYer);
        idareIliTextView = (TextView) findViewById(R.id.textViewIdareILi);
        ihaleTarihiTextView = (TextView) findViewById(R.id.textViewIhaleTarihi);
        ihaleKapsamTurUsulTextView = (TextView) findViewById(R.id.txt_ihalekapsam_tur_usul);

        // The dialog's layout is inflated now but the dialog is shown only from the menu. Its
        // buttons are looked up through the dialog rather than the activity because they live in
        // the dialog's layout.
        dokumanDialog = new Dialog(this, R.style.AppTheme_Dialog);
        dokumanDialog.setTitle("İlan ve İhale Dökümanları");
        dokumanDialog.setContentView(R.layout.ihale_dokumanlari_dialog);

        kapatButton = (Button) dokumanDialog.findViewById(R.id.ihaleDetayKapat);
        ihaleIlanlariButton = (Button) dokumanDialog.findViewById(R.id.ihaleDetayIhaleIlanlri);
        idariSartnameButton = (Button) dokumanDialog.findViewById(R.id.ihaleDetayIdariSartname);
        onIlanlariButton = (Button) dokumanDialog.findViewById(R.id.ihaleDetayIhaleOnIlanlari);
        iptalIlanlariButton = (Button) dokumanDialog.findViewById(R.id.ihaleDetayIptalIlanlri);
        sonucIlanlariButton = (Button) dokumanDialog.findViewById(R.id.ihaleDetaySonucIlanlari);
        teknikSartnameButton = (Button) dokumanDialog.findViewById(R.id.ihaleDetayTeknikSartname);
        duzeltmeIlanlariButton = (Button) dokumanDialog.findViewById(R.id.ihaleDetayDuzeltmeIlanlri);
        dokumanMesajTextView = (TextView) dokumanDialog.findViewById(R.id.ihaleDetayDokumanMesaj);
        ihaleDokumanlariButton = (Button) dokumanDialog.findViewById(R.id.ihaleDetayIhaleDokumanlari);

        // The starting intent must carry the ihaleBilgisi, ihaleDokumani, idarisartname and
        // sonucIlaniSayisi extras. Each one is dereferenced below without a null check, so a
        // missing extra ends in a NullPointerException during onCreate.
        ihaleBilgisi = getIntent().getParcelableExtra("ihaleBilgisi");
        ihaleDokumanBilgi = getIntent().getParcelableExtra("ihaleDokumani");

        idariSartnameResult = getIntent().getParcelableExtra("idarisartname");

        sonucIlani = getIntent().getParcelableExtra("sonucIlaniSayisi");
        // Labels use the list sizes from ihaleBilgisi. For three entries the text becomes
        // "Düzeltme İlanları (3)".
        duzeltmeIlanlariLabel = "Düzeltme İlanları (" + ihaleBilgisi.getDuzeltmeIlanlari().size() + ")";
        sonucIlanlariLabel = "Sonuç İlanları (" + ihaleBilgisi.getSonucIlanlari().size() + ")";

        // For any IhaleTipi outside the four listed values, the kapsam row label switches to the
        // alternative caption. The four listed types keep the layout's text.
        if (!(ihaleBilgisi.getIhaleTipi() == Types.IhaleTipi.Mal.value() || ihaleBilgisi.getIhaleTipi() == Types.IhaleTipi.Yapim.value() || ihaleBilgisi.getIhaleTipi() == Types.IhaleTipi.Hizmet.value() || ihaleBilgisi.getIhaleTipi() == Types.IhaleTipi.Danismanlik.value())) {

            ihaleKapsamTurUsulTextView.setText("Tasarım Türü - Usulü");
        }

        // A true extra hides the teknik sartname button and counts as empty in the no-documents
        // test below. When the extra is absent it defaults to false, so the button stays visible.
        final Boolean teknikSartnameYok = getIntent().getBooleanExtra("teknikSartnameVarMi", false);

        iknTextView.setText(ihaleBilgisi.getIKN());
        ihaleDurumTextView.setText(ihaleBilgisi.getIhaleDurumu());
        bagliUstIdareTextView.setText(ihaleBilgisi.getBagliOlduguEnUstIdare());
        bagliIdareTextView.setText(ihaleBilgisi.getBagliOlduguIdare());
        idareAdiTextView.setText(ihaleBilgisi.getIdareAdi());
        ihaleAdiTextView.setText(ihaleBilgisi.getIhaleAdi());
        ihaleTurUsulTextView.setText(ihaleBilgisi.getIhaleKapsamTuruUsul());

        // Only the part before the first space is shown, so "A B" shows "A". An empty value shows
        // " - " instead.
        if (!ihaleBilgisi.getOnayTarihi().equals(""))
            onayTarihiTextView.setText(ihaleBilgisi.getOnayTarihi().split(" ")[0]);
        else
            onayTarihiTextView.setText(" - ");

        // Each value replaces the layout's default text only when it is non-empty. Every getter
        // checked here must return non-null, since equals is called on the result.
        if (!ihaleBilgisi.getIlanSekli().equals(""))
            ilanSekliTextView.setText(ihaleBilgisi.getIlanSekli());

        if (!ihaleBilgisi.getIsinYeri().equals(""))
            isinYeriTextView.setText(ihaleBilgisi.getIsinYeri());

        if (!ihaleBilgisi.getIhaleYer().equals(""))
            ihaleYerTextView.setText(ihaleBilgisi.getIhaleYer());

        if (!ihaleBilgisi.getIdareIlAdi().equals(""))
            idareIliTextView.setText(ihaleBilgisi.getIdareIlAdi());

        if (!ihaleBilgisi.getIhaleTarihi().equals(""))
            ihaleTarihiTextView.setText(ihaleBilgisi.getIhaleTarihi());

        if (!ihaleBilgisi.getIKN().equals(""))
            iknTextView.setText(ihaleBilgisi.getIKN());

        if (!ihaleBilgisi.getBagliOlduguEnUstIdare().equals(""))
            bagliUstIdareTextView.setText(ihaleBilgisi.getBagliOlduguEnUstIdare());

        if (!ihaleBilgisi.getBagliOlduguIdare().equals(""))
            bagliIdareTextView.setText(ihaleBilgisi.getBagliOlduguIdare());

        if (!ihaleBilgisi.getIdareAdi().equals(""))
            idareAdiTextView.setText(ihaleBilgisi.getIdareAdi());

        if (!ihaleBilgisi.getIhaleAdi().equals(""))
            ihaleAdiTextView.setText(ihaleBilgisi.getIhaleAdi());

        if (!ihaleBilgisi.getIhaleKapsamTuruUsul().equals(""))
            ihaleTurUsulTextView.setText(ihaleBilgisi.getIhaleKapsamTuruUsul());

        if (!ihaleBilgisi.getIsinYeri().equals(""))
            isinYeriTextView.setText(ihaleBilgisi.getIsinYeri());

        if (!ihaleBilgisi.getIhaleYer().equals(""))
            ihaleYerTextView.setText(ihaleBilgisi.getIhaleYer());

        // Buttons whose category has nothing to open are hidden. Because of this, the ihale, on,
        // iptal and duzeltme handlers can read element 0 without a size check.
        if (!ihaleDokumanBilgi.getSonuc().isSonuc())
            ihaleDokumanlariButton.setVisibility(View.GONE);

        kapatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dokumanDialog.dismiss();
            }
        });

        if (!idariSartnameResult.isSonuc())
            idariSartnameButton.setVisibility(View.GONE);

        if (teknikSartnameYok)
            teknikSartnameButton.setVisibility(View.GONE);

        if (ihaleBilgisi.getIhaleIlanlari().size() == 0)
            ihaleIlanlariButton.setVisibility(View.GONE);

        // Visibility of the sonuc button follows the count from the sonucIlaniSayisi extra. Its
        // label below follows the size of ihaleBilgisi's own list.
        if (sonucIlani.getSonucIlaniSayisi() == 0)
            sonucIlanlariButton.setVisibility(View.GONE);

        if (ihaleBilgisi.getIptalIlani().size() == 0)
            iptalIlanlariButton.setVisibility(View.GONE);

        if (ihaleBilgisi.getDuzeltmeIlanlari().size() == 0)
            duzeltmeIlanlariButton.setVisibility(View.GONE);

        if (ihaleBilgisi.getOnIlan().size() == 0)
            onIlanlariButton.setVisibility(View.GONE);

        // A count suffix is added only above one entry. With exactly one entry the layout's text
        // stays.
        if (ihaleBilgisi.getSonucIlanlari().size() > 1)
            sonucIlanlariButton.setText(sonucIlanlariLabel);

        if (ihaleBilgisi.getDuzeltmeIlanlari().size() > 1)
            duzeltmeIlanlariButton.setText(duzeltmeIlanlariLabel);

        // The empty message appears only when every listed condition holds at once.
        if (ihaleBilgisi.getOnIlan().size() == 0 && ihaleBilgisi.getDuzeltmeIlanlari().size() == 0 &&
                sonucIlani.getSonucIlaniSayisi() == 0 && ihaleBilgisi.getSonucIlanlari().size() == 0 &&
                ihaleBilgisi.getIhaleIlanlari().size() == 0 && teknikSartnameYok && !ihaleDokumanBilgi.getSonuc().isSonuc() && !idariSartnameResult.isSonuc())
            dokumanMesajTextView.setVisibility(View.VISIBLE);

        // Opens only the first ihale ilani's HTML in the IHALE_BILGI screen. The loading dialog is
        // dismissed as soon as the thread runs, before the activity launches.
        ihaleIlanlariButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                progressDialog = ProgressDialog.show(IhaleDetayActivity.this, "", getString(R.string.msj_yukleniyor), true);

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        progressDialog.dismiss();
                        Intent intent = new Intent("com.zentanix.androidekap.IHALE_BILGI");
                        intent.putExtra("detayBilgi", ihaleBilgisi.getIhaleIlanlari().get(0).getIlanHtml());
                        intent.putExtra("detayBaslik", "İhale İlanı");
                        startActivity(intent);
                    }
                }).start();

            }
        });

        // Copies every document summary into a row map and opens the document list screen. Unlike
        // the other handlers, this one runs directly on the UI thread, with no dialog and no
        // service call.
        ihaleDokumanlariButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ilanList.clear();
                HashMap<String, String> map = new HashMap<String, String>();

                for (int i = 0; i < ihaleDokumanBilgi.getDokumanlar().size(); i++) {
                    map = new HashMap<String, String>();

                    map.put("id", ihaleDokumanBilgi.getDokumanlar().get(i).getId());
                    map.put("Aciklama", ihaleDokumanBilgi.getDokumanlar().get(i).getAciklama());
                    map.put("tarih", ihaleDokumanBilgi.getDokumanlar().get(i).getTarih());
                    map.put("ikn", ihaleBilgisi.getIKN());
                    map.put("dosyaAdi", ihaleDokumanBilgi.getDokumanlar().get(i).getDosyaAdi());
                    // Size is turned into a String by concatenation because every row value is a
                    // String. The IKN is repeated in each row.
                    map.put("boyut", "" + ihaleDokumanBilgi.getDokumanlar().get(i).getBoyut());
                    ilanList.add(map);
                }


                Intent intent = new Intent("com.zentanix.androidekap.IHALE_DOKUMAN_LIST_VIEW");
                intent.putExtra("ihaleDokuman", ilanList);
                startActivity(intent);

            }
        });

        // Fetches the sonuc notices for page 1 with page size 10, pulls a name out of each
        // notice's XML, and opens the list screen with the rows and the sonucIlani object.
        sonucIlanlariButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                progressDialog = ProgressDialog.show(IhaleDetayActivity.this, "", getString(R.string.msj_yukleniyor), true);

                final MobilCihazBilgiServisi mobilCihazBilgiServisi = new MobilCihazBilgiServisi();
                String ikn = ihaleBilgisi.getIKN();
                // IKN is split on "/" on the UI thread before the worker starts, so it needs a "/"
                // just as in toggleWatchlist.
                String iknYili = ikn.split("/")[0];
                String iknSayi = ikn.split("/")[1];

                requestParams.clear();
                requestParams.add(new KeyValuePair<String, String>("iknYili", iknYili));
                requestParams.add(new KeyValuePair<String, String>("iknSayi", iknSayi));
                requestParams.add(new KeyValuePair<String, String>("pageSize", "10"));
                requestParams.add(new KeyValuePair<String, String>("pageNumber", "1"));

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            // Service call on the worker thread. Exceptions from it or from the
                            // row building reach the outer catch, which dismisses the dialog and
                            // hands off to ExceptionHandler.
                            final IlanBilgisi[] ilanBilgileri = mobilCihazBilgiServisi.GetirBelirliSayidaAktifSonucIlanlariByIKN(requestParams);
                            ilanList.clear();
                            HashMap<String, String> map = new HashMap<String, String>();

                            for (int i = 0; i < ilanBilgileri.length; i++) {

                                // Reset to null for each notice, so a notice whose XML yields no
                                // name puts null under "Adi".
                                String istekliAdi = null;

                                // read the winner's name from the notice XML
                                try {

                                    // A new parser is created for each notice. The XML string is
                                    // fed as characters through a CharArrayReader wrapped in an
                                    // InputSource.
                                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                                    CharArrayReader charArrayReader = new CharArrayReader(ilanBilgileri[i].getIlanXml().toCharArray());
                                    Document document = builder.parse(new InputSource(charArrayReader));
                                    // Walks the children of the document's first node. For each
                                    // child, its own children are examined according to that
                                    // child's name.
                                    NodeList kayitNodes = document.getFirstChild().getChildNodes();

                                    for (int j = 0; j < kayitNodes.getLength(); j++) {

                                        Node bilgiNode = kayitNodes.item(j);
                                        NodeList infoNodes = bilgiNode.getChildNodes();
                                        for (int k = 0; k < infoNodes.getLength(); k++) {

                                            Node elem = infoNodes.item(k);

                                            // A child named IhaleKazanan or Adi supplies the node
                                            // value of each of its children: text children give
                                            // their text and element children give null. Each
                                            // match overwrites istekliAdi, so the last match in
                                            // document order wins.
                                            if(bilgiNode.getNodeName().equals("IhaleKazanan")){

                                                istekliAdi = elem.getNodeValue();
                                            }
                                            else if (bilgiNode.getNodeName().equals("Adi")) {

                                                istekliAdi = elem.getNodeValue();
                                            }
                                            else if (bilgiNode.getNodeName().equals("Kalemler")) {

                                                // For Kalemler, the search goes one level deeper
                                                // into the children of each child, applying the
                                                // further name checks below.
                                                NodeList kalemInfoNodes = elem.getChildNodes();
                                                for (int l = 0; l < kalemInfoNodes.getLength(); l++) {

                                                    Node kalemNodes = kalemInfoNodes.item(l);

                                                    if (elem.getNodeName().equals("Kalem")) {

                                                        NodeList informationNodes = kalemNodes.getChildNodes();

                                                        for (int m = 0; m < informationNodes.getLength(); m++) {

                                                            Node subElem = informationNodes.item(m);

                                                            if (kalemNodes.getNodeName().equals("Adi")) {

                                                                istekliAdi = subElem.getNodeValue();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                } catch (ParserConfigurationException e) {
                                    // Parse failures are only printed. The row is still added,
                                    // with null under "Adi", because the exception comes before
                                    // any assignment.
                                    e.printStackTrace();
                                } catch (SAXException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                map = new HashMap<String, String>();
                                map.put("Html", ilanBilgileri[i].getIlanHtml());
                                map.put("Adi", istekliAdi);
                                // Tarih holds the long Turkish form from newDateFormat, or null
                                // when the date does not parse.
                                map.put("Tarih", newDateFormat(ilanBilgileri[i].getIlanTarihi()));
                                map.put("IKN", ihaleBilgisi.getIKN());
                                ilanList.add(map);
                            }

                            Intent intent = new Intent("com.zentanix.androidekap.IHALE_ILAN_LIST_VIEW");
                            intent.putExtra("Ilanalar", ilanList);
                            intent.putExtra("detayBaslik", "Sonuc İlanı");
                            intent.putExtra("label", "Sonuç İlanları");
                            // sonucIlani is forwarded unchanged as the parcelable it arrived as.
                            intent.putExtra("SonucIlanSayisi", sonucIlani);
                            progressDialog.dismiss();
                            startActivity(intent);

                        } catch (Exception ex) {

                            progressDialog.dismiss();
                            ExceptionHandler.handle(IhaleDetayActivity.this, ex);
                        }

                    }
                }).start();

            }
        });

        // Same pattern as the ihale ilanlari handler, opening only the first on ilan.
        onIlanlariButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                progressDialog = ProgressDialog.show(IhaleDetayActivity.this, "", getString(R.string.msj_yukleniyor), true);

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        progressDialog.dismiss();
                        Intent intent = new Intent("com.zentanix.androidekap.IHALE_BILGI");
                        intent.putExtra("detayBilgi", ihaleBilgisi.getOnIlan().get(0).getIlanHtml());
                        intent.putExtra("detayBaslik", "İhale Ön İlanı");
                        startActivity(intent);
                    }
                }).start();

            }
        });

        // Same pattern again, opening only the first iptal ilani.
        iptalIlanlariButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                progressDialog = ProgressDialog.show(IhaleDetayActivity.this, "", getString(R.string.msj_yukleniyor), true);

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        progressDialog.dismiss();
                        Intent intent = new Intent("com.zentanix.androidekap.IHALE_BILGI");
                        intent.putExtra("detayBilgi", ihaleBilgisi.getIptalIlani().get(0).getIlanHtml());
                        intent.putExtra("detayBaslik", "İptal İlanı");
                        startActivity(intent);
                    }
                }).start();

            }
        });

        // One düzeltme notice opens directly in IHALE_BILGI. More than one builds rows with Html,
        // Tarih and IKN and opens IHALE_ILAN_LIST_VIEW. Unlike the sonuc rows, Tarih is passed as
        // received without newDateFormat, and there is no Adi key.
        duzeltmeIlanlariButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                progressDialog = ProgressDialog.show(IhaleDetayActivity.this, "", getString(R.string.msj_yukleniyor), true);

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        if (ihaleBilgisi.getDuzeltmeIlanlari().size() == 1) {

                            Intent intent = new Intent("com.zentanix.androidekap.IHALE_BILGI");
                            intent.putExtra("detayBilgi", ihaleBilgisi.getDuzeltmeIlanlari().get(0).getIlanHtml());
                            intent.putExtra("detayBaslik", "Düzeltme İlanı");
                            progressDialog.dismiss();
                            startActivity(intent);
                        } else {

                            ilanList.clear();
                            HashMap<String, String> map = new HashMap<String, String>();

                            for (int i = 0; i < ihaleBilgisi.getDuzeltmeIlanlari().size(); i++) {

                                map = new HashMap<String, String>();
                                map.put("Html", ihaleBilgisi.getDuzeltmeIlanlari().get(i).getIlanHtml());
                                map.put("Tarih", ihaleBilgisi.getDuzeltmeIlanlari().get(i).getIlanTarihi());
                                map.put("IKN", ihaleBilgisi.getIKN());
                                ilanList.add(map);
                            }
                            Intent intent = new Intent("com.zentanix.androidekap.IHALE_ILAN_LIST_VIEW");
                            intent.putExtra("Ilanalar", ilanList);
                            intent.putExtra("detayBaslik", "Düzeltme İlanı");
                            intent.putExtra("label", "Düzeltme İlanları");
                            progressDialog.dismiss();
                            startActivity(intent);
                        }
                    }
                }).start();

            }
        });

        // Downloads the idari sartname file once and opens it in the IHALE_IDARI screen. The work
        // starts only when Permissions.checkPermissions returns true for READ_EXTERNAL_STORAGE
        // with request code GlobalVar.STORAGE_REQUEST.
        idariSartnameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (Permissions.checkPermissions(IhaleDetayActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, GlobalVar.STORAGE_REQUEST)) {
                    
                    // Two dialogs are involved. waitDialog is shown now, while the horizontal
                    // progressDialog is only configured here and later handed to the downloader.
                    waitDialog = ProgressDialog.show(IhaleDetayActivity.this, "", getString(R.string.msj_bekleyiniz), true);

                    // progress dialog for the download
                    progressDialog = new ProgressDialog(v.getContext());
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.msj_dosyaIndiriliyor));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);

                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            MobilCihazBilgiServisi mobilCihazBilgiServisi = new MobilCihazBilgiServisi();

                            try {

                                // Without writable storage the handler only closes waitDialog and
                                // returns, showing nothing else from here.
                                if (!Util.yazilaBilirAlanVarmi(IhaleDetayActivity.this)) {

                                    waitDialog.dismiss();
                                    return;
                                }

                                String fileName = idariSartnameResult.getUniqueName();
                                String packageName = context.getPackageName();

                                // The file goes under the app's folder on external storage, in a
                                // fixed subfolder. The path is built by string concatenation
                                // exactly as written.
                                File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/Vatandas//IdariSartname");

                                // A file already present under the same unique name is reused, so
                                // a repeat tap opens it without a network call.
                                Boolean dosyaOnceIndirildi = Util.IndirilecekDosyaOncedenIndirilmisMi(fileDir, fileName);

                                File file = new File(fileDir, fileName);

                                if (!dosyaOnceIndirildi) {

                                    // On a first download only, the service returns a
                                    // URLConnection for this IKN. StreamDonwload.Stream then
                                    // writes it to file, with progressDialog passed in for
                                    // progress.
                                    URLConnection urlConnection = mobilCihazBilgiServisi.GetirIdariSartnameStream(ihaleBilgisi.getIKN());
                                    StreamDonwload streamDownload = new StreamDonwload();
                                    progressDialog.dismiss();
                                    streamDownload.Stream(IhaleDetayActivity.this, progressDialog, file, urlConnection);
                                }
                                Intent intent = new Intent("com.zentanix.androidekap.IHALE_IDARI");
                                // The File goes into the intent as a Serializable extra.
                                intent.putExtra("path", file);
                                intent.putExtra("detayBaslik", "İdari Şartname");
                                progressDialog.dismiss();
                                waitDialog.dismiss();
                                startActivity(intent);

                            } catch (ActivityNotFoundException ex) {

                                // ActivityNotFoundException must be caught before the general
                                // Exception because it is a subclass, and Java rejects the reverse
                                // order as unreachable. This case ends in a toast posted to the UI
                                // thread instead of going to ExceptionHandler.
                                progressDialog.dismiss();
                                waitDialog.dismiss();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IhaleDetayActivity.this, "Cihazınızda PDF dosyasını açacak uygulama bulunamadı.", Toast.LENGTH_LONG).show();

                                    }
                                });

                            } catch (Exception ex) {

                                progressDialog.dismiss();
                                waitDialog.dismiss();

                                ExceptionHandler.handle(IhaleDetayActivity.this, ex);
                            }
                        }
                    }).start();
                }
            }

        });

        // Fetches the teknik sartname file summaries on a worker thread. An empty array shows a
        // centered toast; otherwise the rows go to the TEKNIK_SARTNAME screen together with the
        // full IKN and ihaleAdi.
        teknikSartnameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                progressDialog = ProgressDialog.show(IhaleDetayActivity.this, "", getString(R.string.msj_yukleniyor), true);

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        MobilCihazBilgiServisi mobilCihazBilgiServisi = new MobilCihazBilgiServisi();
                        String ikn = ihaleBilgisi.getIKN();
                        // Here the IKN is split on the worker thread, and the two parts replace
                        // whatever requestParams held before.
                        String iknYili = ikn.split("/")[0];
                        String iknSayi = ikn.split("/")[1];

                        requestParams.clear();
                        requestParams.add(new KeyValuePair<String, String>("iknYili", iknYili));
                        requestParams.add(new KeyValuePair<String, String>("iknSayi", iknSayi));

                        try {

                            DosyaBilgi[] dosyaBilgileri = mobilCihazBilgiServisi.GetirTeknikSartnameDosyalarOzetByIKN(requestParams);

                            if (dosyaBilgileri.length == 0) {

                                progressDialog.dismiss();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(IhaleDetayActivity.this, "Bu İhaleye Ait Teknik Şartname Bulunmamaktadır.", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });

                            } else {

                                ilanList.clear();
                                HashMap<String, String> map = new HashMap<String, String>();

                                for (int i = 0; i < dosyaBilgileri.length; i++) {

                                    DosyaBilgi dosyaBilgi = dosyaBilgileri[i];

                                    map = new HashMap<String, String>();
                                    map.put("DosyaId", Long.toString(dosyaBilgi.getDosyaId()));
                                    map.put("Boyut", dosyaBilgi.getBoyut());
                                    map.put("DosyaAdi", dosyaBilgi.getDosyaAdi());
                                    // The name is split on the regex "\}_" and part 3 is kept. For
                                    // example, "{a}_{b}_{c}_x.pdf" gives "x.pdf". A name with
                                    // fewer than three separators throws
                                    // ArrayIndexOutOfBoundsException, which the catch below sends
                                    // to ExceptionHandler.
                                    map.put("parseAdi", dosyaBilgi.getDosyaAdi().split("\\}_")[3]);
                                    // long_dosyaBoyut carries the numeric size as text, next to
                                    // Boyut, which keeps the string the service returned.
                                    map.put("long_dosyaBoyut", String.valueOf(dosyaBilgi.getLong_boyut()));
                                    ilanList.add(map);
                                }
                                progressDialog.dismiss();

                                Intent intent = new Intent("com.zentanix.androidekap.TEKNIK_SARTNAME");
                                intent.putExtra("dosyaListesi", ilanList);
                                intent.putExtra("ikn", ikn);
                                intent.putExtra("ihaleAdi", ihaleBilgisi.getIhaleAdi());
                                startActivity(intent);
                            }

                        } catch (Exception ex) {

                            progressDialog.dismiss();
                            ExceptionHandler.handle(IhaleDetayActivity.this, ex);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Inflates the menu and sets the watch item's starting state. The izlenenIhale extra is read
     * only for a logged-in session, so a logged-out user never reaches that extra.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_ihaledetay, menu);

        izleMenuItem = menu.findItem(R.id.ihaleDetayMenuIzle);

        if (sessionManager.isLoggedIn()) {

            izlenenIhaleResult = getIntent().getParcelableExtra("izlenenIhale");

            // The item is made visible only for messages other than "IHALE_YOK". Otherwise it
            // keeps the visibility from the menu resource.
            if (!izlenenIhaleResult.getMesaj().equals("IHALE_YOK"))
                izleMenuItem.setVisible(true);

            // A true flag means the record is already watched, so the item starts in the "-" state
            // that toggleWatchlist treats as a removal.
            if (izlenenIhaleResult.isSonuc()) {

                izleMenuItem.setIcon(R.drawable.ic_action_cikar);
                izleMenuItem.setTitle("-");
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Three ids are handled: ihaleDetayMenuEkler opens the document dialog, home finishes this
        // activity, and ihaleDetayMenuIzle calls toggleWatchlist. Every branch still falls through
        // to the super call, whose result is returned.
        int id = item.getItemId();
        if (id == R.id.ihaleDetayMenuEkler) {

            dokumanDialog.show();

        } else if (id == android.R.id.home) {

            finish();

        } else if (id == R.id.ihaleDetayMenuIzle) {

            toggleWatchlist();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the dialog a handler left behind when this screen returns, for example after the
     * started activity is closed. waitDialog is not touched here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
