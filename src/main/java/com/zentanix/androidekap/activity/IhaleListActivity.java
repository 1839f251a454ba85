/*
 * Shows a list of tender records passed in through the launching Intent, and turns a tapped row
 * into a detail screen after several service calls on a worker thread. onCreate copies the Intent
 * list into the ihaleList field, adds an icon id to each map by tender type, and binds that same
 * list to the ListView adapter. The options menu reads the same field to build an HTML table for a
 * viewer activity or a PDF file to share by email. progressDialog is shared by every flow and is
 * dismissed again in onResume, and iknParams is reused by each row click.
 */
package com.zentanix.androidekap.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.IhaleBilgisi;
import com.zentanix.androidekap.dto.IhaleDokumanBilgiVeSonuc;
import com.zentanix.androidekap.dto.IhaleListSimpleAdapter;
import com.zentanix.androidekap.dto.SonucIlani;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IhaleListActivity extends AppCompatActivity {

    /**
     * Each map holds the keys "ikn", "adi", "idare", "tarih", "sehir", "ihaleTipi" and, after
     * onCreate, "icon"; the adapter, buildHtml and createPDFTable all read this one instance, so
     * it is cleared and refilled rather than replaced.
     */
    final ArrayList<HashMap<String, Object>> ihaleList = new ArrayList<HashMap<String, Object>>();

    /**
     * Holds whichever blocking dialog was shown last, so the worker threads and onResume can
     * dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Request parameters for the row-click service calls; they are cleared and refilled once on
     * the UI thread and again inside the worker with the server's IKN.
     */
    List<KeyValuePair<String, String>> iknParams = new ArrayList<KeyValuePair<String, String>>();

    SessionManager sessionManager;
    /**
     * Set by the mail-menu worker just before createPDFTable writes to it, then read back to build
     * the share URI.
     */
    String pdfPath;

    /**
     * String.valueOf turns a null map value into the text "null", and htmlEncode escapes
     * characters such as < and & so cell values cannot break the table markup.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Builds a complete standalone HTML page: a fixed head and table header, one row per map, then
     * a fixed footer, so the result is valid even for an empty list.
     */
    private String buildHtml(ArrayList<HashMap<String, Object>> ihaleListem){
        StringBuilder ihaleAramaHTML = new StringBuilder();
        ihaleAramaHTML.append("<!doctype html>\n" +
                "<html lang=\"tr\">\n" +
                "<head>\n" +
                "<meta charset=\"utf-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, shrink-to-fit=no\">\n" +
                "<meta name=\"description\" content=\"\">\n" +
                "<meta name=\"author\" content=\"\">\n" +
                "<title>EKAP İhale Listesi</title>\n" +
                "\n" +
                "<!-- Bootstrap core CSS -->\n" +
                "<link href=\"file:///android_asset/bootstrap.min.css\" rel=\"stylesheet\">\n" +
                "\n" +
                "<style type=\"text/css\">\n" +
                "html {\n" +
                "font-size: 14px;\n" +
                "}\n" +
                "@media (min-width: 768px) {\n" +
                "html {\n" +
                "font-size: 16px;\n" +
                "}\n" +
                "}\n" +
                ".container {\n" +
                "max-width: 960px;\n" +
                "}\n" +
                ".ihale-header {\n" +
                "max-width: 700px;\n" +
                "}\n" +
                ".card-deck .card {\n" +
                "min-width: 220px;\n" +
                "}\n" +
                ".border-top { border-top: 1px solid #e5e5e5; }\n" +
                ".border-bottom { border-bottom: 1px solid #e5e5e5; }\n" +
                ".box-shadow { box-shadow: 0 .25rem .75rem rgba(0, 0, 0, .05); }\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div class=\"ihale-header px-3 py-3 pt-md-5 pb-md-4 mx-auto text-center\">\n" +
                "<h1 class=\"display-4\">M-EKAP</h1>\n" +
                "<p class=\"lead\">İhale Arama Sonuçları</p>\n" +
                "</div>\n" +
                "<div class=\"container\">" +
                "<div class=\"table-responsive-sm\">\n" +
                "<table class=\"table table-striped table-sm\">\n" +
                "<thead>\n" +
                "<tr>\n" +
                "<th>İKN</th>\n" +
                "<th>İhale Adı</th>\n" +
                "<th>İdare Adı</th>\n" +
                "<th>İhale Tarihi</th>\n" +
                "<th>İhale İli</th>\n" +
                "</tr>\n" +
                "</thead>\n" +
                "<tbody>");

        // Cells follow the header order ikn, adi, idare, tarih, sehir; a list of 3 maps yields 3
        // tr elements.
        for(int i=0;i < ihaleListem.size();i++){
            ihaleAramaHTML.append( "<tr>\n" +
                    "<td>"+htmlText(ihaleListem.get(i).get("ikn"))+"</td>\n"+
                    "<td>"+htmlText(ihaleListem.get(i).get("adi"))+"</td>\n"+
                    "<td>"+htmlText(ihaleListem.get(i).get("idare"))+"</td>\n"+
                    "<td>"+htmlText(ihaleListem.get(i).get("tarih"))+"</td>\n"+
                    "<td>"+htmlText(ihaleListem.get(i).get("sehir"))+"</td>\n"+
                    "</tr>");
        }

        ihaleAramaHTML.append("</tbody>\n" +
                "</table>\n" +
                "</div>" +
                "<footer class=\"pt-4 my-md-5 pt-md-2 border-top\">\n" +
                "<div class=\"row\">\n" +
                "<div class=\"col-md pt-4 text-center\">\n" +
                "<img src=\"https://ekap.kik.gov.tr/EKAP/App_Themes/Resp/img/footer_etkilesim_merk_.png\" alt=\"\" width=\"280\" height=\"60\">\n" +
                "</div>\n" +
                "<div class=\"col-md pt-5 text-center\">\n" +
                "<small>EKAP - Elektronik Kamu Alımları Platformu - Kamu İhale Kurumu &copy; 2014-2018</small>\n" +
                "</div>\n" +
                "<div class=\"col-md text-center\">\n" +
                "<img src=\"https://ekap.kik.gov.tr/EKAP/App_Themes/Resp/img/footer_kik_logo.png\" alt=\"\" width=\"250\" height=\"89\">\n" +
                "</div>\n" +
                "</div>\n" +
                "</footer>\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>");

        return ihaleAramaHTML.toString();
    }

    /**
     * Writes a landscape A4 PDF to path with a title, a subtitle and a five-column table built
     * from ihaleList; any exception, including a missing key whose toString throws, goes to
     * ExceptionHandler.handle and no file may be produced.
     */
    public void createPDFTable(String path) {
        try {

            Document document = new Document(PageSize.A4.rotate());

            // The TrueType font is read from a raw resource into a byte array and embedded with
            // IDENTITY_H encoding so Turkish characters such as İ render in the PDF.
            InputStream stream = getResources().openRawResource(R.raw.trtmsrmn);
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            stream.close();
            BaseFont bf = BaseFont.createFont("trtmsrmn.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, bytes, null);
            Font font = new Font(bf, 12);

            Paragraph pdfUnicodeParagraph;

            pdfUnicodeParagraph = new Paragraph();
            pdfUnicodeParagraph.setFont(font);

            // The writer must be attached before document.open, otherwise the content has nowhere
            // to go.
            PdfWriter.getInstance(document, new FileOutputStream(path));
            //open the document
            document.open();
            Paragraph title1 = new Paragraph();
            title1.setFont(font);
            title1.add("EKAP Mobil");
            document.add(title1);

            Paragraph subtitle = new Paragraph();
            subtitle.setFont(font);
            subtitle.add("İhale Arama");
            document.add(subtitle);

            PdfPTable table = new PdfPTable(5);

            //add header row
            table.addCell(new PdfPCell(new Phrase("İKN", font)));
            table.addCell(new PdfPCell(new Phrase("İhale Adı", font)));
            table.addCell(new PdfPCell(new Phrase("İdare Adı", font)));
            table.addCell(new PdfPCell(new Phrase("İhale Tarihi", font)));
            table.addCell(new PdfPCell(new Phrase("İhale İli", font)));

            // Marks the first row as a header so it repeats on each page when the table spans
            // several pages.
            table.setHeaderRows(1);

            // Each iteration adds five cells, which fills exactly one row of the five-column
            // table.
            for (int i = 0; i < ihaleList.size(); i++) {
                table.addCell(new Phrase(ihaleList.get(i).get("ikn").toString(), font));
                table.addCell(new Phrase(ihaleList.get(i).get("adi").toString(), font));
                table.addCell(new Phrase(ihaleList.get(i).get("idare").toString(), font));
                table.addCell(new Phrase(ihaleList.get(i).get("tarih").toString(), font));
                table.addCell(new Phrase(ihaleList.get(i).get("sehir").toString(), font));
            }

            document.add(table);
            document.close();
        } catch (Exception ex) {
            ExceptionHandler.handle(this, ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        IhaleListSimpleAdapter simpleAdapter;


        // The content view must be set before findViewById and the action bar calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ihale_list_view);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The from-keys and to-ids pair up by position, so "icon" goes to ihaleTuruIcon, "ikn" to
        // ihaleAramaIkn, and so on; both arrays must stay the same length and order.
        simpleAdapter = new IhaleListSimpleAdapter(IhaleListActivity.this, ihaleList, R.layout.ihale_row_view,
                new String[]{"icon", "ikn", "idare", "adi", "tarih", "sehir"},
                new int[]{R.id.ihaleTuruIcon, R.id.ihaleAramaIkn, R.id.IhaleAramaIdareAdi, R.id.IheleAramaAdi,
                        R.id.IhaleAramaTarih, R.id.IhaleAramaSehir});

        // Requires the launching Intent to carry a serialized list under "ihaleList"; the loop
        // below iterates it directly.
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, Object>> listem = (ArrayList<HashMap<String, Object>>) getIntent()
                .getSerializableExtra("ihaleList");


        sessionManager = new SessionManager(getApplicationContext());

        ihaleList.clear();

        // ihaleTipi is stored as an object, converted to text and parsed as an int, then mapped to
        // an enum; every design-related type shares the tasarim drawable, and the default case
        // adds no "icon" key.
        for (HashMap<String, Object> temp : listem) {
            switch (Types.IhaleTipi.fromValue(Integer.parseInt(temp.get("ihaleTipi").toString()))) {

                case Mal:
                    temp.put("icon", R.drawable.mal);
                    break;

                case Yapim:
                    temp.put("icon", R.drawable.yapim);
                    break;

                case Hizmet:
                    temp.put("icon", R.drawable.hizmet);
                    break;

                case Danismanlik:
                    temp.put("icon", R.drawable.danismanlik);
                    break;

                case MUHENDISLIK:
                    temp.put("icon", R.drawable.tasarim);
                    break;
                case MIMARI:
                    temp.put("icon", R.drawable.tasarim);
                    break;

                case PEYZAJ:
                    temp.put("icon", R.drawable.tasarim);
                    break;

                case KENTSEL_TASARIM:
                    temp.put("icon", R.drawable.tasarim);
                    break;

                case SEHIR_BOLGE_PLANLAMA:
                    temp.put("icon", R.drawable.tasarim);
                    break;

                case FIKIR_YARISMASI:
                    temp.put("icon", R.drawable.tasarim);
                    break;

                case GUZEL_SANAT:
                    temp.put("icon", R.drawable.tasarim);
                    break;

                default:
                    break;
            }

            ihaleList.add(temp);
        }

        Context context = getApplicationContext();

        // The toast appears only when exactly 250 records arrived and the global flag is set;
        // clearing the flag afterwards keeps later 250-record lists from showing it again until
        // something sets the flag back.
        if (listem.size() == 250) {
            if (GlobalVar.isToastCheck()) {
                Toast msj = Toast.makeText(context, getString(R.string.msj_ilk250kayit), Toast.LENGTH_LONG);
                msj.setGravity(Gravity.CENTER, 0, 0);
                msj.show();

                GlobalVar.setToastCheck(false);
            }
        }

        // Appends the record count to the existing title, e.g. a title "İhale Listesi" with 37
        // records becomes "İhale Listesi (37)".
        setTitle(getTitle().toString() + " (" + listem.size() + ")");

        final ListView lView = (ListView) findViewById(R.id.ihalelistActivity);

        lView.setAdapter(simpleAdapter);

        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Shown on the UI thread before the worker starts; both the success and the
                // exception path of the worker dismiss it.
                progressDialog = ProgressDialog.show(IhaleListActivity.this, "", getString(R.string.msj_yukleniyor), true);


                final String ikn = ihaleList.get(position).get("ikn").toString();

                // The IKN must contain a slash, e.g. "2018/123456" gives year "2018" and number
                // "123456"; this split runs on the UI thread outside the worker's try block.
                final String iknYili = ikn.split("/")[0];
                final String iknSayi = ikn.split("/")[1];

                iknParams.clear();
                iknParams.add(new KeyValuePair<String, String>("iknYili", iknYili));
                iknParams.add(new KeyValuePair<String, String>("iknSayi", iknSayi));

                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        MobilCihazBilgiServisi mCihazServisi = new MobilCihazBilgiServisi();
                        GuvenliMobilCihazBilgiServisi gMCihazBilgiServisi = new GuvenliMobilCihazBilgiServisi();

                        try {

                            // The first lookup uses the IKN from the list row; its result carries
                            // the server's IKN, which then replaces the parameters for all later
                            // calls.
                            IhaleBilgisi ihale = mCihazServisi.GetirIhaleByStringIKNV2(iknParams);

                            final String sunucuIknYili = ihale.getIKN().split("/")[0];
                            final String sunucuIknSayi = ihale.getIKN().split("/")[1];

                            iknParams.clear();
                            iknParams.add(new KeyValuePair<String, String>("iknYili", sunucuIknYili));
                            iknParams.add(new KeyValuePair<String, String>("iknSayi", sunucuIknSayi));

                            // True when the technical specification summary array is empty, and it
                            // is passed under the extra "teknikSartnameVarMi".
                            Boolean teknikSartnameYok = mCihazServisi.GetirTeknikSartnameDosyalarOzetByIKN(iknParams).length == 0;
                            BoolResult isAvailable = mCihazServisi.GetirIdariSartnameIndirilebilirMi(sunucuIknYili, sunucuIknSayi);
                            IhaleDokumanBilgiVeSonuc doc = mCihazServisi.GetirIhaleDokumanListesiByIKN(sunucuIknYili, sunucuIknSayi);
                            SonucIlani sonIlanSay = mCihazServisi.SonucIlanlariSayisi(iknParams);
                            // Stays null when no user is logged in, so the detail screen receives
                            // a null "izlenenIhale" extra in that case.
                            BoolResult isIzlenenWS = null;

                            if (sessionManager.isLoggedIn()) {

                                // The watched-tender check uses the session's "user" and
                                // "organizas" values together with the server IKN; the remaining
                                // Bilgiler arguments are empty strings, 0 and false.
                                isIzlenenWS = gMCihazBilgiServisi.GetirIzlenenIhalelerByKullanciAndIhaleID(new Bilgiler(sunucuIknYili, sunucuIknSayi,
                                        sessionManager.getUserDetails().get("user"),
                                        sessionManager.getUserDetails().get("organizas"),
                                        "", "", "", "", 0, false), sessionManager);
                            }

                            // The detail activity is started through an action string, so it must
                            // be declared with a matching intent filter.
                            Intent i = new Intent("com.zentanix.androidekap.IHALE_DETAY");
                            i.putExtra("ihaleBilgisi", ihale);
                            i.putExtra("teknikSartnameVarMi", teknikSartnameYok);
                            i.putExtra("ihaleDokumani", doc);
                            i.putExtra("idarisartname", isAvailable);
                            i.putExtra("sonucIlaniSayisi", sonIlanSay);
                            i.putExtra("izlenenIhale", isIzlenenWS);

                            progressDialog.dismiss();

                            startActivity(i);

                        } catch (Exception ex) {

                            progressDialog.dismiss();
                            ExceptionHandler.handle(IhaleListActivity.this, ex);
                        }

                    }
                };
                Thread thread = new Thread(r);
                thread.start();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ihalelist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Builds the HTML table off the UI thread and hands it to the viewer activity as the
        // "detayBilgi" extra, with the activity name as the "detayBaslik" extra.
        if (id == R.id.ihalelistYazdir) {

            progressDialog = ProgressDialog.show(IhaleListActivity.this, "",
                    getString(R.string.msj_bekleyiniz), true);

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    String htmlString = buildHtml(IhaleListActivity.this.ihaleList);
                    progressDialog.dismiss();
                    Intent i = new Intent("com.zentanix.androidekap.IHALE_BILGI");
                    i.putExtra("detayBilgi", htmlString);
                    i.putExtra("detayBaslik", getString(R.string.act_name_IhaleListActivity));
                    startActivity(i);
                }
            };

            Thread t = new Thread(r);
            t.start();



        } else if (id == R.id.ihalelistMailGonder) {
            // The PDF-and-mail flow runs only when Permissions.checkPermissions returns true;
            // otherwise this branch does nothing further here.
            if (Permissions.checkPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, GlobalVar.STORAGE_REQUEST)) {
                progressDialog = ProgressDialog.show(IhaleListActivity.this, "",
                        getString(R.string.msj_bekleyiniz), true);

                Runnable r = new Runnable() {
                    @Override
                    public void run() {


                        // Produces a path under external storage of the form
                        // .../Android/data/<package>/Vatandas//IhaleList/ihaleAramasonuc.pdf, and
                        // mkdirs creates any missing parent folders first.
                        pdfPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" +
                                    getPackageName() + "/Vatandas/" + "/IhaleList" +  "/" + "ihaleAramasonuc.pdf";
                        new File(pdfPath).getParentFile().mkdirs();

                        // createPDFTable handles its own exceptions, so the email step below runs
                        // whether or not the file was written.
                        createPDFTable(pdfPath);

                        progressDialog.dismiss();

                        try {

                            Intent email = new Intent();
                            Uri uri;
                            File file = new File(pdfPath);
                            // From Android N, a file URI passed to another app is rejected, so a
                            // FileProvider content URI is used with a read grant; older versions
                            // share the raw file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(IhaleListActivity.this, "provider.example.fileprovider", file);
                                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(file);

                            }

                            // The extension comes from the URI text, here "pdf", and MimeTypeMap
                            // turns it into the type set on the send Intent.
                            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

                            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                            email.setAction(Intent.ACTION_SEND);
                            email.putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    getString(R.string.act_name_IhaleListActivity));
                            email.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "M-EKAP ihale arama sonuçları. \n M-EKAP tarafından gönderilmiştir.  ");
                            email.setType(type);
                            email.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri.toString()));

                            startActivity(email);

                        } catch (ActivityNotFoundException e) {

                            // The toast is posted to the UI thread because this catch runs on the
                            // worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(IhaleListActivity.this, "Mail göndermek için uygulama bulunmamaktadır.", Toast.LENGTH_LONG).show();
                                }
                            });


                        }

                    }
                };

                Thread t = new Thread(r);
                t.start();
            }
        } else if (id == android.R.id.home) {
            // Up navigation simply closes this activity and returns to the previous screen.
            finish();
        }

        // Delegating lets the framework handle any items not matched above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        super.onResume();

        // The dialog is still showing when the user returns from a started activity, so it is
        // closed here; null means no flow has shown one yet.
        if (progressDialog != null)
            progressDialog.dismiss();

    }
}
