/*
 * Robolectric tests that drive the tender search from the navigation drawer through the result
 * list, a tender's detail screen and its documents dialog, then on to notice screens, document
 * downloads, the print screen and the watch menu item. The static helpers chain together: arama
 * opens the search screen, sekme, sec and aralik fill in criteria, and temelArama or iknAra press
 * search. Ortam.sonraki then takes the intent just fired and Ortam.baslat starts the screen it
 * names, so the order of clicks and sonraki calls must match. Most helpers idle the main looper
 * after a UI change so that listeners and posted work finish before the next lookup or assertion.
 * Each test checks titles, list rows, intent actions, types and extras, and files written to disk.
 */
package com.zentanix.androidekap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zentanix.androidekap.activity.IdariSartnameGosterimActivity;
import com.zentanix.androidekap.activity.IhaleBilgiActivity;
import com.zentanix.androidekap.activity.IhaleDetayActivity;
import com.zentanix.androidekap.activity.IhaleDokumanListActivity;
import com.zentanix.androidekap.activity.IhaleIlanListActivity;
import com.zentanix.androidekap.activity.IhaleListActivity;
import com.zentanix.androidekap.activity.MainActivity;
import com.zentanix.androidekap.activity.PrintDialogActivity;
import com.zentanix.androidekap.activity.TeknikSartnameListActivity;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.fragment.MultipleDatePickerDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Tender jobs (issue 5) against the EKAP stand-in: search, result list (view, PDF mail), detail and its
 * documents dialog, notices, tender documents, administrative and technical specifications, the
 * printing bridge and watching.
 */
@RunWith(RobolectricTestRunner.class)
public class IhaleIsleriTest {

    /**
     * Prefix for this app's intent actions; ilanEkrani and idariSartname append IHALE_BILGI and
     * IHALE_IDARI to it when they check an intent.
     */
    static final String EYLEM = "com.zentanix.androidekap.";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from what Ortam.hazirla prepares rather than
        // from state left by another test.
        Ortam.hazirla();
    }

    static View satir(ListView liste, int sira) {
        // Passing a null convertView makes the adapter inflate and fill a fresh row on each call.
        // Rows can then be read even when the list has not laid them out or scrolled to them.
        return liste.getAdapter().getView(sira, null, liste);
    }

    static int resim(View satir) {
        // Reads, through Robolectric's drawable shadow, the resource id the row's tender-type icon
        // was created from; tests compare it with R.drawable.mal, hizmet or tasarim. A row without
        // an ImageView under ihaleTuruIcon fails here with an exception.
        return shadowOf(((ImageView) satir.findViewById(R.id.ihaleTuruIcon)).getDrawable()).getCreatedFromResId();
    }

    /** The drawer's tender search. */
    static MainActivity arama() throws Exception {
        // BaslatTest.baslat supplies a started MainActivity, and Ortam.ac selects the drawer's
        // nav_ihale entry on it.
        MainActivity ana = BaslatTest.baslat();
        Ortam.ac(ana, R.id.nav_ihale);
        return ana;
    }

    static void sekme(MainActivity ana, int sira) throws Exception {
        ((TabHost) ana.findViewById(R.id.tabHost)).setCurrentTab(sira);
        // Idling after setCurrentTab lets tab-change listeners run before the caller looks up
        // views on the new tab. Tab 0 holds the basic search, tab 1 the detailed one, and tab 2
        // the IKN search.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sec(Activity ekran, int id, int sira) throws Exception {
        ((Spinner) ekran.findViewById(id)).setSelection(sira);
        // The idle lets whatever the selection triggers happen before the caller continues. aralik
        // depends on this, because selecting the range entry must have added the picker fragment
        // before araligiVer looks it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks "Tarih Aralığı" on a date spinner and answers the two-date picker with two snapshot days, moved as the stand-in moves its data. */
    static void aralik(MainActivity ana, int spinner, String ilk, String son) throws Exception {
        // Position 3 of each date spinner is the range entry, and selecting it opens the two-date
        // picker.
        sec(ana, spinner, 3);
        araligiVer(ana, ilk, son);
    }

    /** Answers the open two-date picker with two snapshot days. */
    static void araligiVer(MainActivity ana, String ilk, String son) throws Exception {
        // The picker is found by its fragment tag "dialog". If no picker is showing, the lookup
        // returns null and this line throws.
        Dialog secici = ((DialogFragment) ana.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // Ortam.gun turns a "dd.MM.yyyy" day into a Calendar. Calendar.MONTH is zero-based, which
        // is what DatePicker.updateDate expects, so "31.01.2027" becomes updateDate(2027, 0, 31).
        Calendar a = Ortam.gun(ilk), b = Ortam.gun(son);
        ((DatePicker) secici.findViewById(R.id.dateBaslangic)).updateDate(a.get(Calendar.YEAR), a.get(Calendar.MONTH), a.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) secici.findViewById(R.id.dateBitis)).updateDate(b.get(Calendar.YEAR), b.get(Calendar.MONTH), b.get(Calendar.DAY_OF_MONTH));
        // The set button hands both dates back to the screen. The idle then lets the spinner's
        // text update, or an error dialog appear, before the caller asserts.
        secici.findViewById(R.id.btn_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void iknAra(MainActivity ana, String sayi) throws Exception {
        // The IKN fields sit on tab 2. The year spinner is set through Ortam.yil2026 before the
        // number is typed, and together they identify a tender such as 2026/812345.
        sekme(ana, 2);
        Ortam.yil2026(ana.findViewById(R.id.spinnerYil));
        ((EditText) ana.findViewById(R.id.editTextIKN)).setText(sayi);
        // Idling after setText lets any text listeners run before the click. No idle follows the
        // click; callers read the intent it fires through Ortam.sonraki.
        shadowOf(Looper.getMainLooper()).idle();
        ana.findViewById(R.id.buttonIknAra).performClick();
    }

    /** Basic search: 4734, Açık, Mal, Ankara, open to bidders, by tender date, 01.01.2027 - 31.01.2027 of the snapshot. */
    static IhaleListActivity temelArama(MainActivity ana) throws Exception {
        // These are positions in the spinners' adapters, not values, so reordering the spinner
        // entries changes what is searched. Each sec call idles, so later spinners see the effects
        // of earlier selections.
        sec(ana, R.id.spinnerIhaleUsul, 1);
        sec(ana, R.id.spinnerIhaleTuru, 1);
        sec(ana, R.id.spinnerIller, 7);
        sec(ana, R.id.spinnerIhaleDurumu, 1);
        sec(ana, R.id.spinnerIhaleSiralama, 4);
        aralik(ana, R.id.spinnerIhaleTarihi, "01.01.2027", "31.01.2027");
        // The click fires the list screen's intent. Ortam.sonraki hands that intent to
        // Ortam.baslat, which starts IhaleListActivity with it.
        ana.findViewById(R.id.buttonAra).performClick();
        return Ortam.baslat(IhaleListActivity.class, Ortam.sonraki());
    }

    /** From the drawer to one tender's detail: IKN search, then a tap on the row. */
    static IhaleDetayActivity detay(String sayi) throws Exception {
        iknAra(arama(), sayi);
        IhaleListActivity liste = Ortam.baslat(IhaleListActivity.class, Ortam.sonraki());
        // Row 0 is the only expected result of the IKN search; tapping it fires the intent that
        // the detail screen is started with on the next line.
        shadowOf((ListView) liste.findViewById(R.id.ihalelistActivity)).performItemClick(0);
        return Ortam.baslat(IhaleDetayActivity.class, Ortam.sonraki());
    }

    static Dialog belgeler(IhaleDetayActivity detay) {
        // Taps the detail screen's attachments menu item and assumes the documents dialog is shown
        // during that click, so it is the latest dialog right afterwards.
        shadowOf(detay).clickMenuItem(R.id.ihaleDetayMenuEkler);
        return ShadowDialog.getLatestDialog();
    }

    static String gorunenler(Dialog belgeler) {
        // Walks the children of the close button's parent and keeps only the VISIBLE ones. Each
        // child is assumed to be a TextView, and each text is followed by "|", so a dialog with
        // only its close button yields "Kapat|". Hidden entries drop out, so the string records
        // which documents the tender has.
        ViewGroup g = (ViewGroup) belgeler.findViewById(R.id.ihaleDetayKapat).getParent();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i).getVisibility() == View.VISIBLE) b.append(((TextView) g.getChildAt(i)).getText()).append("|");
        return b.toString();
    }

    /** A notice shown on the IHALE_BILGI screen: its title and the HTML it loads. */
    static String ilanEkrani(Intent i, String baslik) {
        // Checks the action before starting the screen. A null baslik skips the title check; this
        // is used for a single result notice whose title is not asserted.
        assertEquals(EYLEM + "IHALE_BILGI", i.getAction());
        IhaleBilgiActivity bilgi = Ortam.baslat(IhaleBilgiActivity.class, i);
        if (baslik != null) assertEquals(baslik, bilgi.getTitle().toString());
        // Returns the data string passed to the WebView's last loadDataWithBaseURL call, which is
        // the notice HTML.
        return shadowOf((WebView) bilgi.findViewById(R.id.webViewIhaleBilgi)).getLastLoadDataWithBaseURL().data;
    }

    /** The choice dialog a tapped file opens once it is downloaded. */
    static AlertDialog secimBekle() throws Exception {
        // Waits through Ortam.bekle until the latest alert dialog is showing and is not a
        // ProgressDialog. ProgressDialog extends AlertDialog, so without that check the download's
        // progress dialog would satisfy the wait. On failure, the assertion message is the M-EKAP
        // log.
        assertTrue(ShadowLog.getLogsForTag("M-EKAP").toString(),
                Ortam.bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The print page has loaded in the print screen's WebView (nothing loads it under Robolectric). */
    static void sayfaYuklendi(PrintDialogActivity baski) {
        WebView web = baski.findViewById(R.id.webview);
        // The client is taken from the shadow because the test must call its callbacks itself.
        WebViewClient istemci = shadowOf(web).getWebViewClient();
        // Calls onPageStarted and then onPageFinished with the view's current URL, in the order a
        // real load would use. The bridge test checks that onPageFinished then loads a javascript
        // URL into the view.
        istemci.onPageStarted(web, web.getUrl(), null);
        istemci.onPageFinished(web, web.getUrl());
    }

    /** The page calls the bridge as the WebView lets it: only methods marked @JavascriptInterface. */
    static Object kopru(Object nesne, String ad, Object... arg) throws Exception {
        // getDeclaredMethods sees only methods declared on the bridge's own class, not inherited
        // ones. The first method whose name matches and that carries @JavascriptInterface is
        // invoked whatever its parameter types, so an overloaded name would pick whichever comes
        // first.
        for (Method m : nesne.getClass().getDeclaredMethods())
            if (m.getName().equals(ad) && m.isAnnotationPresent(JavascriptInterface.class)) {
                // setAccessible lets the call through when the bridge class or method is not
                // public. An exception thrown inside the method comes out wrapped in
                // InvocationTargetException.
                m.setAccessible(true);
                return m.invoke(nesne, arg);
            }
        // Asking for a method without @JavascriptInterface ends here, as it would when called from
        // the page.
        throw new NoSuchMethodException(ad);
    }

    @Test
    public void temelAramaSecilenOlcutlerleBulunanIhaleleriListeler() throws Exception {
        MainActivity ana = arama();
        // The detailed tab's kapsam leaves the basic tab's usul and tür lists as they are.
        sekme(ana, 1);
        sec(ana, R.id.spinnerIhaleKapsamDetay, 3);
        sekme(ana, 0);
        IhaleListActivity liste = temelArama(ana);

        // After a range is picked, the date spinner's displayed item becomes "Tarih: " followed by
        // both days in dd.MM.yy form, joined by " - ". Ortam.tarih formats the expected days.
        assertEquals("Tarih: " + Ortam.tarih("dd.MM.yy", "01.01.2027") + " - " + Ortam.tarih("dd.MM.yy", "31.01.2027"), ((Spinner) ana.findViewById(R.id.spinnerIhaleTarihi)).getSelectedItem().toString());
        // The title carries the result count in parentheses, and it matches the two rows of the
        // list below.
        assertEquals("İhale Arama Sonuçları (2)", liste.getTitle().toString());
        ListView lv = liste.findViewById(R.id.ihalelistActivity);
        assertEquals(2, lv.getCount());
        View ilk = satir(lv, 0);
        assertEquals("2026/812345", Ortam.metin(ilk, R.id.ihaleAramaIkn));
        assertEquals("Hastane Tıbbi Sarf Malzemesi Alımı", Ortam.metin(ilk, R.id.IheleAramaAdi));
        assertEquals("Ankara Şehir Hastanesi Başhekimliği", Ortam.metin(ilk, R.id.IhaleAramaIdareAdi));
        // The expected date passes through Ortam.kaydir, the same as the tender data it is
        // compared against.
        assertEquals(Ortam.kaydir("20.01.2027 10:00"), Ortam.metin(ilk, R.id.IhaleAramaTarih));
        assertEquals("ANKARA", Ortam.metin(ilk, R.id.IhaleAramaSehir));
        // A Mal tender shows the mal icon; the other tests check hizmet and tasarim.
        assertEquals(R.drawable.mal, resim(ilk));
        assertEquals("2026/823456", Ortam.metin(satir(lv, 1), R.id.ihaleAramaIkn));
    }

    @Test
    public void tarihSeciciEkranYenidenKurulsaDaAraligiVerir() throws Exception {
        // Builds MainActivity directly, with no drawer step, so that the controller stays
        // available for recreate.
        ActivityController<MainActivity> ekran = Robolectric.buildActivity(MainActivity.class).setup().visible();
        Ortam.dinlen();
        sec(ekran.get(), R.id.spinnerIhaleTarihi, 3);
        // The system rebuilds the screen from its saved state (turned, or restarted after the process was ended, with no statics).
        for (String ad : new String[]{"startCalendar", "endCalendar"}) {
            Field f = MultipleDatePickerDialogFragment.class.getDeclaredField(ad);
            f.setAccessible(true);
            f.set(null, null);
        }
        // recreate destroys the activity and builds a new one from its saved state. The fragment
        // manager restores the "dialog" fragment, so araligiVer can still find the picker by tag
        // on ekran.get(). The test passes only if the restored picker delivers the range to the
        // new activity's spinner.
        ekran.recreate();
        Ortam.dinlen();
        araligiVer(ekran.get(), "01.01.2027", "31.01.2027");
        assertEquals("Tarih: " + Ortam.tarih("dd.MM.yy", "01.01.2027") + " - " + Ortam.tarih("dd.MM.yy", "31.01.2027"), ((Spinner) ekran.get().findViewById(R.id.spinnerIhaleTarihi)).getSelectedItem().toString());
    }

    @Test
    public void kelimeVeIknAramasiKendiOlcutleriyleArar() throws Exception {
        MainActivity ana = arama();
        sekme(ana, 1);
        // The detailed tab has its own date spinner and search button. Here the range is February
        // to December 2027 of the snapshot.
        aralik(ana, R.id.spinnerIhaleTarihiDetay, "01.02.2027", "31.12.2027");
        ((EditText) ana.findViewById(R.id.editTextIhaleBilgiIcerik)).setText("alımı");
        // Searching for the keyword "alımı" in that range returns one Hizmet tender.
        ana.findViewById(R.id.buttonAraDetay).performClick();
        ListView lv = Ortam.baslat(IhaleListActivity.class, Ortam.sonraki()).findViewById(R.id.ihalelistActivity);
        assertEquals(1, lv.getCount());
        assertEquals("2026/845678", Ortam.metin(satir(lv, 0), R.id.ihaleAramaIkn));
        assertEquals(R.drawable.hizmet, resim(satir(lv, 0)));

        // An IKN search on the same MainActivity shows that the detailed-tab criteria do not carry
        // over: it finds exactly one tender, a Tasarım one.
        iknAra(ana, "855432");
        IhaleListActivity liste = Ortam.baslat(IhaleListActivity.class, Ortam.sonraki());
        lv = liste.findViewById(R.id.ihalelistActivity);
        assertEquals("İhale Arama Sonuçları (1)", liste.getTitle().toString());
        assertEquals("Karşıyaka Kent Meydanı Mimari Proje Yarışması", Ortam.metin(satir(lv, 0), R.id.IheleAramaAdi));
        assertEquals(R.drawable.tasarim, resim(satir(lv, 0)));
    }

    @Test
    public void aramaHatalariUyarilarlaBildirilir() throws Exception {
        MainActivity ana = arama();
        Application app = RuntimeEnvironment.getApplication();
        sekme(ana, 1);
        ((EditText) ana.findViewById(R.id.editTextIhaleBilgiIcerik)).setText("ab");
        // "ab" is below the three-character minimum, so the search is refused with a toast instead
        // of opening the list.
        ana.findViewById(R.id.buttonAraDetay).performClick();
        Ortam.toastBekle("Lütfen aranacak kelimelerin en az 3 karakter olmasına dikkat ediniz.");

        // An empty IKN and an unknown number each end in a different toast. Ortam.toastBekle waits
        // for the given text.
        iknAra(ana, "");
        Ortam.toastBekle(app.getString(R.string.msj_gecerliIKNgiriniz));
        iknAra(ana, "999999");
        Ortam.toastBekle(app.getString(R.string.msj_kayitBulunamadi));

        sekme(ana, 0);
        sec(ana, R.id.spinnerIhaleTarihi, 3);
        // The picker is driven by hand here so that the start day, 1 February 2027 (month 1 is
        // zero-based February), lies after the end day, 1 January 2027.
        Dialog secici = ((DialogFragment) ana.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((DatePicker) secici.findViewById(R.id.dateBaslangic)).updateDate(2027, 1, 1);
        ((DatePicker) secici.findViewById(R.id.dateBitis)).updateDate(2027, 0, 1);
        secici.findViewById(R.id.btn_set).performClick();
        // The reversed range is rejected with an alert titled Hatalı Tarih Seçimi. The picker
        // stays open, and no started activity is pending afterwards.
        assertEquals("Hatalı Tarih Seçimi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(secici.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sonucListesiGoruntulenirVePdfOlarakPostalanir() throws Exception {
        IhaleListActivity liste = temelArama(arama());

        // The print menu item opens the IHALE_BILGI screen with an HTML table of the results. The
        // first check requires the IKN cell and the name cell to be adjacent, separated by a
        // newline.
        shadowOf(liste).clickMenuItem(R.id.ihalelistYazdir);
        String html = ilanEkrani(Ortam.sonraki(), "İhale Arama Sonuçları");
        assertTrue(html.contains("<td>2026/812345</td>\n<td>Hastane Tıbbi Sarf Malzemesi Alımı</td>"));
        assertTrue(html.contains("<td>Ankara Üniversitesi İdari ve Mali İşler Daire Başkanlığı</td>"));

        // The mail menu item shares a PDF. Its stream extra is passed to Ortam.paylasilan along
        // with the file written under IhaleList.
        shadowOf(liste).clickMenuItem(R.id.ihalelistMailGonder);
        Intent posta = Ortam.sonraki();
        assertEquals(Intent.ACTION_SEND, posta.getAction());
        assertEquals("application/pdf", posta.getType());
        assertEquals("İhale Arama Sonuçları", posta.getStringExtra(Intent.EXTRA_SUBJECT));
        Ortam.paylasilan(posta.getParcelableExtra(Intent.EXTRA_STREAM), Ortam.dosya("IhaleList/ihaleAramasonuc.pdf"));
        // Extracts the text of page 1 of that PDF, which must include the heading, the second
        // tender's IKN and the other tender's name. Passing the text as the assertion message
        // shows what was found when the check fails.
        String pdf = new PdfTextExtractor(new PdfReader(Ortam.dosya("IhaleList/ihaleAramasonuc.pdf").getPath())).getTextFromPage(1);
        assertTrue(pdf, pdf.contains("İhale Arama") && pdf.contains("2026/823456") && pdf.contains("Kırtasiye ve Büro"));
        // An empty M-EKAP log shows that neither printing nor mailing logged anything.
        assertTrue(ShadowLog.getLogsForTag("M-EKAP").isEmpty());
    }

    @Test
    public void satirDokunusuDetayiVeBelgeDiyalogunuAcar() throws Exception {
        IhaleDetayActivity detay = detay("812345");
        View kok = detay.getWindow().getDecorView();
        assertEquals("2026/812345", Ortam.metin(kok, R.id.textViewIKN));
        assertEquals("İlanda (İstekli Katılımına Açık)", Ortam.metin(kok, R.id.textViewIhaleDurum));
        assertEquals("Sağlık Bakanlığı", Ortam.metin(kok, R.id.textViewBagliUstIdare));
        assertEquals("Ankara İl Sağlık Müdürlüğü", Ortam.metin(kok, R.id.textViewBagliIdare));
        assertEquals("Ankara Şehir Hastanesi Başhekimliği", Ortam.metin(kok, R.id.textViewIdareAdi));
        assertEquals("Hastane Tıbbi Sarf Malzemesi Alımı", Ortam.metin(kok, R.id.textViewIhaleAdi));
        assertEquals("4734 / Mal / Açık", Ortam.metin(kok, R.id.textViewIhaleTurUsul));
        assertEquals(Ortam.kaydir("02.12.2026"), Ortam.metin(kok, R.id.textViewOnayTarihi));
        assertEquals("Ulusal", Ortam.metin(kok, R.id.textViewIlanSekli));
        assertEquals("Ankara Şehir Hastanesi", Ortam.metin(kok, R.id.textViewIsinYeri));
        assertEquals("Başhekimlik İhale Salonu, Çankaya/Ankara", Ortam.metin(kok, R.id.textViewIhaleYer));
        assertEquals("ANKARA", Ortam.metin(kok, R.id.textViewIdareILi));
        assertEquals(Ortam.kaydir("20.01.2027 10:00"), Ortam.metin(kok, R.id.textViewIhaleTarihi));
        // For this tender, the watch item is not present in the action bar.
        assertNull(detay.findViewById(R.id.ihaleDetayMenuIzle));
        // This tender's dialog shows the notice, two corrections, both specifications and the
        // tender documents; the count appears in the label.
        assertEquals("İhale İlanı|Düzeltme İlanları (2)|İdari Şartname|Teknik Şartname|İhale Dokümanları|Kapat|", gorunenler(belgeler(detay)));

        // A tender with no notices or documents shows only the empty message and the close button,
        // and the close button dismisses the dialog.
        Dialog bos = belgeler(detay("702468"));
        assertEquals("Bu ihaleye ait ilan veya doküman bulunmamaktadır.|Kapat|", gorunenler(bos));
        bos.findViewById(R.id.ihaleDetayKapat).performClick();
        assertFalse(bos.isShowing());
    }

    @Test
    public void ilanlarBilgiEkranindaVeyaIlanListesindeAcilir() throws Exception {
        Dialog belge = belgeler(detay("760011"));
        // Notice and cancellation each open IHALE_BILGI directly, with the matching title and
        // HTML.
        belge.findViewById(R.id.ihaleDetayIhaleIlanlri).performClick();
        assertTrue(ilanEkrani(Ortam.sonraki(), "İhale İlanı").contains("Kentsel Ulaşım Ana Planı Danışmanlık Hizmeti"));
        belge.findViewById(R.id.ihaleDetayIptalIlanlri).performClick();
        assertTrue(ilanEkrani(Ortam.sonraki(), "İptal İlanı").contains("ön yeterlik alamadığından ihale iptal edilmiştir"));

        belge = belgeler(detay("798765"));
        belge.findViewById(R.id.ihaleDetayIhaleOnIlanlari).performClick();
        assertTrue(ilanEkrani(Ortam.sonraki(), "İhale Ön İlanı").contains("Cumhuriyet İlkokulu Güçlendirme İşi"));
        // This tender has two result notices, so the button opens IhaleIlanListActivity instead.
        // Its title is trimmed before the "(2)" check, and each row shows the contractor and a
        // long-form date.
        belge.findViewById(R.id.ihaleDetaySonucIlanlari).performClick();
        IhaleIlanListActivity sonuc = Ortam.baslat(IhaleIlanListActivity.class, Ortam.sonraki());
        assertEquals("Sonuç İlanları (2)", sonuc.getTitle().toString().trim());
        ListView lv = sonuc.findViewById(R.id.ihaleIlanListview);
        assertEquals("Kuzey Yapı A.Ş.", Ortam.metin(satir(lv, 0), R.id.ihaleIlanAdi));
        assertEquals(Ortam.tarih("dd MMMM yyyy EEEE", "07.12.2026"), Ortam.metin(satir(lv, 0), R.id.ihaleIlanTarih));
        assertEquals("Marmara İnşaat Ltd. Şti.", Ortam.metin(satir(lv, 1), R.id.ihaleIlanAdi));
        // Tapping the second row opens that notice on the info screen without a title check.
        shadowOf(lv).performItemClick(1);
        assertTrue(ilanEkrani(Ortam.sonraki(), null).contains("Yüklenici: Marmara İnşaat Ltd. Şti. (Çatı yenileme)"));

        belge = belgeler(detay("812345"));
        belge.findViewById(R.id.ihaleDetayDuzeltmeIlanlri).performClick();
        IhaleIlanListActivity duzeltme = Ortam.baslat(IhaleIlanListActivity.class, Ortam.sonraki());
        // The list of corrections is titled without a count, unlike the results list.
        assertEquals("Düzeltme İlanları", duzeltme.getTitle().toString());
        lv = duzeltme.findViewById(R.id.ihaleIlanListview);
        assertEquals(2, lv.getCount());
        shadowOf(lv).performItemClick(1);
        assertTrue(ilanEkrani(Ortam.sonraki(), "Düzeltme İlanı").contains("Serum seti miktarı 12.000 adet"));

        belge = belgeler(detay("776655"));
        // For this tender the same correction button goes straight to the notice screen instead of
        // the list.
        belge.findViewById(R.id.ihaleDetayDuzeltmeIlanlri).performClick();
        assertTrue(ilanEkrani(Ortam.sonraki(), "Düzeltme İlanı").contains("Kısım 7 için iş süresi"));
    }

    @Test
    public void sonucIlanlariKaydirildikcaSonrakiSayfaYuklenir() throws Exception {
        belgeler(detay("776655")).findViewById(R.id.ihaleDetaySonucIlanlari).performClick();
        IhaleIlanListActivity sonuc = Ortam.baslat(IhaleIlanListActivity.class, Ortam.sonraki());
        // The title reports 11 result notices in total.
        assertEquals("Sonuç İlanları (11)", sonuc.getTitle().toString().trim());
        ListView lv = sonuc.findViewById(R.id.ihaleIlanListview);
        // A single footer is attached while more rows remain. ListView.getCount counts footers, so
        // the 11 here is 10 notice rows plus that footer.
        assertEquals(1, lv.getFooterViewsCount());
        assertEquals(11, lv.getCount());
        // Index 10 is the footer, and Ortam.satirTikla taps it.
        Ortam.satirTikla(lv, 10);

        // The first scroll to the end runs inside Ortam.baglantisiz. Scrolling back to the top and
        // then to the end again is the step that brings in the next page.
        Ortam.baglantisiz(() -> { lv.setSelection(lv.getCount() - 1); return null; });
        lv.setSelection(0);
        lv.setSelection(lv.getCount() - 1);
        // Once the footer is gone the count is still 11, now all notice rows; row 10 holds the
        // notice that was loaded last.
        assertTrue(Ortam.bekle(() -> lv.getFooterViewsCount() == 0));
        assertEquals(11, lv.getCount());
        assertEquals("Lider Proje Ltd. Şti.", Ortam.metin(satir(lv, 10), R.id.ihaleIlanAdi));
        assertEquals(Ortam.tarih("dd MMMM yyyy EEEE", "11.12.2026"), Ortam.metin(satir(lv, 10), R.id.ihaleIlanTarih));
    }

    @Test
    public void ihaleDokumaniIndirilipGoruntulenirVePostalanir() throws Exception {
        belgeler(detay("812345")).findViewById(R.id.ihaleDetayIhaleDokumanlari).performClick();
        IhaleDokumanListActivity liste = Ortam.baslat(IhaleDokumanListActivity.class, Ortam.sonraki());
        ListView lv = liste.findViewById(R.id.ihaleDokumanilistActivity);
        assertEquals("Sözleşme Tasarısı", Ortam.metin(satir(lv, 1), R.id.ihaleDokumaniAciklama));

        // Tapping a document starts a download, and the choice dialog appears once the file is on
        // disk under its year, number and document id.
        shadowOf(lv).performItemClick(1);
        AlertDialog secim = secimBekle();
        File indirilen = Ortam.dosya("IhaleDokumani/2026_812345_5102.pdf");
        // ISO-8859-1 maps each byte to exactly one char, so the raw file can be checked for the
        // PDF header.
        assertTrue(new String(Files.readAllBytes(indirilen.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // Item 0 of the choice dialog views the file as a PDF. Item 1 mails it with a subject, a
        // text naming the IKN, and the same URI the view intent used.
        shadowOf(secim).clickOnItem(0);
        Intent goruntule = Ortam.sonraki();
        assertEquals(Intent.ACTION_VIEW, goruntule.getAction());
        assertEquals("application/pdf", goruntule.getType());
        Ortam.paylasilan(goruntule.getData(), indirilen);
        shadowOf(secim).clickOnItem(1);
        Intent posta = Ortam.sonraki();
        assertEquals(Intent.ACTION_SEND, posta.getAction());
        assertEquals("İhale Dökümanı", posta.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(posta.getStringExtra(Intent.EXTRA_TEXT).startsWith("2026/812345 nolu ihalenin"));
        assertEquals(goruntule.getData(), posta.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void yuzMBUstuIhaleDokumaniIndirilmez() throws Exception {
        belgeler(detay("776655")).findViewById(R.id.ihaleDetayIhaleDokumanlari).performClick();
        IhaleDokumanListActivity liste = Ortam.baslat(IhaleDokumanListActivity.class, Ortam.sonraki());
        // This tender's first document is over the 100 MB limit, so only a toast appears and no
        // file is written.
        shadowOf((ListView) liste.findViewById(R.id.ihaleDokumanilistActivity)).performItemClick(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("İhale dokümanının boyutu 100 MB'nin üzerinde"));
        assertFalse(Ortam.dosya("IhaleDokumani/2026_776655_5801.pdf").exists());
    }

    /** Detail → documents dialog → İdari Şartname: the file is downloaded and shown. */
    static IdariSartnameGosterimActivity idariSartname() throws Exception {
        belgeler(detay("812345")).findViewById(R.id.ihaleDetayIdariSartname).performClick();
        Intent i = Ortam.sonraki();
        assertEquals(EYLEM + "IHALE_IDARI", i.getAction());
        IdariSartnameGosterimActivity ekran = Ortam.baslat(IdariSartnameGosterimActivity.class, i);
        ShadowWebView web = shadowOf((WebView) ekran.findViewById(R.id.webViewIdari));
        // The screen downloads the file before showing it, so the helper waits until the WebView
        // has received data.
        assertTrue(Ortam.bekle(() -> web.getLastLoadDataWithBaseURL() != null));
        return ekran;
    }

    @Test
    public void idariSartnameGosterilirPostalanirYazdirilir() throws Exception {
        IdariSartnameGosterimActivity ekran = idariSartname();
        File indirilen = Ortam.dosya("IdariSartname/2026_812345_IdariSartname.html");
        assertTrue(indirilen.exists());
        String html = shadowOf((WebView) ekran.findViewById(R.id.webViewIdari)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("2026/812345 Hastane Tıbbi Sarf Malzemesi Alımı - İdari Şartname"));
        assertTrue(html.contains("Kalemler: Enjektör, Steril cerrahi eldiven, Serum seti"));

        // Mail shares the downloaded HTML file as text/html.
        shadowOf(ekran).clickMenuItem(R.id.idarisartnameMailGonder);
        Intent posta = Ortam.sonraki();
        assertEquals(Intent.ACTION_SEND, posta.getAction());
        assertEquals("text/html", posta.getType());
        assertEquals("İdari şartname", posta.getStringExtra(Intent.EXTRA_SUBJECT));
        Ortam.paylasilan(posta.getParcelableExtra(Intent.EXTRA_STREAM), indirilen);

        // Print starts PrintDialogActivity with the title and the exact HTML shown as its content
        // extra.
        shadowOf(ekran).clickMenuItem(R.id.idarisartnameYazdir);
        Intent yazdir = Ortam.sonraki();
        assertEquals(PrintDialogActivity.class.getName(), yazdir.getComponent().getClassName());
        assertEquals("text/html", yazdir.getType());
        assertEquals("İdari Şartname", yazdir.getStringExtra("title"));
        assertEquals(html, yazdir.getStringExtra("content"));
    }

    @Test
    public void teknikSartnameIndirilipGoruntulenirPostalanirYazdirilir() throws Exception {
        belgeler(detay("812345")).findViewById(R.id.ihaleDetayTeknikSartname).performClick();
        TeknikSartnameListActivity liste = Ortam.baslat(TeknikSartnameListActivity.class, Ortam.sonraki());
        ListView lv = liste.findViewById(R.id.tekniksartnameListview);
        assertEquals(2, lv.getCount());
        assertEquals("Teknik Şartname.pdf", Ortam.metin(satir(lv, 0), R.id.dosyaAdiTextView));
        assertEquals("Malzeme Listesi.pdf", Ortam.metin(satir(lv, 1), R.id.dosyaAdiTextView));

        shadowOf(lv).performItemClick(0);
        AlertDialog secim = secimBekle();
        // Ortam.kaydir adjusts the date inside the expected file name before the path is built.
        File indirilen = Ortam.dosya(Ortam.kaydir("TeknikSartname/{2026_812345}_{6101}_{20.01.2027}_Teknik Şartname.pdf"));
        assertTrue(indirilen.exists());
        shadowOf(secim).clickOnItem(0);
        Intent goruntule = Ortam.sonraki();
        assertEquals(Intent.ACTION_VIEW, goruntule.getAction());
        assertEquals("application/pdf", goruntule.getType());
        shadowOf(secim).clickOnItem(1);
        Intent posta = Ortam.sonraki();
        assertEquals(Intent.ACTION_SEND, posta.getAction());
        assertEquals("Hastane Tıbbi Sarf Malzemesi Alımı Teknik şartname", posta.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(goruntule.getData(), posta.getParcelableExtra(Intent.EXTRA_STREAM));
        Ortam.paylasilan(goruntule.getData(), indirilen);
        // Item 2 of the choice dialog prints. The print intent carries the same file URI as the
        // view and mail intents.
        shadowOf(secim).clickOnItem(2);
        Intent yazdir = Ortam.sonraki();
        assertEquals(PrintDialogActivity.class.getName(), yazdir.getComponent().getClassName());
        assertEquals(goruntule.getData(), yazdir.getData());
        PrintDialogActivity baski = Ortam.baslat(PrintDialogActivity.class, yazdir);
        sayfaYuklendi(baski);
        // After the simulated page load, the bridge registered as EKAPPrintDialog reports the PDF
        // type and returns the file's bytes as Base64.
        Object k = shadowOf((WebView) baski.findViewById(R.id.webview)).getJavascriptInterface("EKAPPrintDialog");
        assertEquals("application/pdf", kopru(k, "getType"));
        assertArrayEquals(Files.readAllBytes(indirilen.toPath()), Base64.decode((String) kopru(k, "getContent"), Base64.DEFAULT));
        // Once the file is deleted, getContent returns null.
        assertTrue(indirilen.delete());
        assertNull(kopru(k, "getContent"));
    }

    @Test
    public void idariSartnameYazmaIzniYokkenYuklemeKapanir() throws Exception {
        // With write permission denied, the loading dialog shown on start must still close; it is
        // taken as the latest dialog right after the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        belgeler(detay("812345")).findViewById(R.id.ihaleDetayIdariSartname).performClick();
        Ortam.baslat(IdariSartnameGosterimActivity.class, Ortam.sonraki());
        Dialog yukleniyor = ShadowDialog.getLatestDialog();
        assertTrue(Ortam.bekle(() -> !yukleniyor.isShowing()));
    }

    @Test
    public void yazdirmaKoprusuBelgeyiVerirVeKapanisMesajiylaKapanir() throws Exception {
        IdariSartnameGosterimActivity idari = idariSartname();
        shadowOf(idari).clickMenuItem(R.id.idarisartnameYazdir);
        PrintDialogActivity baski = Ortam.baslat(PrintDialogActivity.class, Ortam.sonraki());
        ShadowWebView web = shadowOf((WebView) baski.findViewById(R.id.webview));
        // The print screen first loads the print page and registers the bridge, but getContent
        // returns null until the page has finished loading.
        assertEquals("https://www.google.com/cloudprint/dialog.html", web.getLastLoadedUrl());
        Object k = web.getJavascriptInterface("EKAPPrintDialog");
        assertNull(kopru(k, "getContent"));

        sayfaYuklendi(baski);
        // After onPageFinished, the WebView loads a javascript URL that forwards the page's posted
        // messages to the bridge's onPostMessage.
        assertTrue(web.getLastLoadedUrl().contains("EKAPPrintDialog.onPostMessage(evt.data)"));
        assertEquals("text/html", kopru(k, "getType"));
        assertEquals("İdari Şartname", kopru(k, "getTitle"));
        assertEquals("base64", kopru(k, "getEncoding"));
        String html = shadowOf((WebView) idari.findViewById(R.id.webViewIdari)).getLastLoadDataWithBaseURL().data;
        // The Base64 content decodes to the same HTML that the specification screen showed.
        assertEquals(html, new String(Base64.decode((String) kopru(k, "getContent"), Base64.DEFAULT)));

        // The load message leaves the screen open; only the close message finishes it.
        kopru(k, "onPostMessage", "cp-dialog-on-load");
        assertFalse(baski.isFinishing());
        kopru(k, "onPostMessage", "cp-dialog-on-close");
        assertTrue(baski.isFinishing());
    }

    @Test
    public void izlemeIhaleyiAjandayaEklerVeCikarir() throws Exception {
        // A logged-in session is set up first. Bilgiler is built from the tender's year and number
        // and the same ids given to the session, so the service can say whether this tender is
        // watched.
        SessionManager oturum = new SessionManager(RuntimeEnvironment.getApplication());
        oturum.createLoginSession("12345678901", "Ekap.2026", "AYŞE YILMAZ");
        oturum.LoginSessionUpdate("1001", "Yılmaz Yapı ve Ticaret Ltd. Şti.", "Şirket Müdürü", "b8c37e33defde51cf91e1e03e51657da");
        Bilgiler bilgi = new Bilgiler("2026", "823456", "12345678901", "1001", "", "", "", "", 0, false);
        GuvenliMobilCihazBilgiServisi servis = new GuvenliMobilCihazBilgiServisi();

        IhaleDetayActivity detay = detay("823456");
        ActionMenuItemView izle = detay.findViewById(R.id.ihaleDetayMenuIzle);
        MenuItem oge = izle.getItemData();
        assertEquals("+", oge.getTitle().toString());
        // The first click adds the tender to the agenda: a toast appears, the title flips from "+"
        // to "-", the icon becomes ic_action_cikar, and the service reports the tender as watched.
        // The second click reverses all of this.
        izle.performClick();
        Ortam.toastBekle("İhale başarıyla Ajanda'ya eklenmiştir.");
        assertEquals("-", oge.getTitle().toString());
        assertEquals(R.drawable.ic_action_cikar, shadowOf(oge.getIcon()).getCreatedFromResId());
        assertTrue(servis.GetirIzlenenIhalelerByKullanciAndIhaleID(bilgi, oturum).isSonuc());
        izle.performClick();
        Ortam.toastBekle("İhale başarıyla Ajanda'dan çıkartılmıştır.");
        assertEquals("+", oge.getTitle().toString());
        assertFalse(servis.GetirIzlenenIhalelerByKullanciAndIhaleID(bilgi, oturum).isSonuc());

        // For this other tender, no watch item is shown even with a session.
        assertNull(detay("798765").findViewById(R.id.ihaleDetayMenuIzle));
    }
}
