/*
 * Drives the app's drawer screens under Robolectric and checks what the user sees on each public
 * procurement query: board decisions by meeting date or tender number, objection complaints and
 * their stage decisions, banned-bidder search, regulation search with paging, the daily bulletin,
 * the approximate-cost calculator and the about page. Each test starts the main activity through
 * BaslatTest.baslat, opens a drawer item with Ortam.ac, fills fields and clicks. It then builds
 * each follow-up activity from the intent Ortam.sonraki returns, so every screen runs on exactly
 * the extras the previous one fired. Several tests end by asserting that nothing was logged under
 * the app's tag.
 */
package com.zentanix.androidekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.zentanix.androidekap.activity.IhaleBilgiActivity;
import com.zentanix.androidekap.activity.ItirazenSikayetSorgulamaDetayActivity;
import com.zentanix.androidekap.activity.ItirazenSikayetSorgulamaListActivity;
import com.zentanix.androidekap.activity.KurulKararTutanakDetayActivity;
import com.zentanix.androidekap.activity.KurulKararTutanakListActivity;
import com.zentanix.androidekap.activity.MainActivity;
import com.zentanix.androidekap.activity.MevzuatListActivity;
import com.zentanix.androidekap.activity.YasakliSorgulamaSonucActivity;
import com.zentanix.androidekap.activity.YaklasikMaliyetActivity;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** Public jobs of issue 6 run from the drawer against the EKAP stand-in: what the user sees. */
@RunWith(RobolectricTestRunner.class)
public class KamuIsleriTest {

    @Before
    public void setUp() throws Exception {
        Ortam.hazirla();
        // Clearing the log before each test is what lets the empty-log assertions at the end of a
        // test see only that test's entries.
        ShadowLog.clear();
    }

    /**
     * Waits until the newest alert dialog exists, has a list view and is showing, then clicks the
     * row at index secenek. In these tests choice 0 leads to a view intent and choice 1 to a send
     * intent.
     */
    private static void sec(int secenek) throws Exception {
        // The conditions are joined with &&, so getListView and isShowing are only called once a
        // dialog exists.
        Ortam.bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(secenek);
    }

    /** A viewer app for this file, for code that asks the package manager before ACTION_VIEW. */
    private static void goruntuleyici(String yetki, File f, String tur) {
        // Builds the content URI with the same FileProvider.getUriForFile call and authority as
        // the file under test, so the registered app matches that exact URI and MIME type.
        Ortam.uygulamaEkle(new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), yetki, f), tur));
    }

    /**
     * Checks a share intent: action must be SEND, the subject must equal konu, and the
     * EXTRA_STREAM Uri is handed to Ortam.paylasilan together with the file it should point at.
     */
    private static void gonderiKontrol(Intent gonder, String konu, File ek) throws Exception {
        assertEquals(Intent.ACTION_SEND, gonder.getAction());
        assertEquals(konu, gonder.getStringExtra(Intent.EXTRA_SUBJECT));
        Ortam.paylasilan(gonder.getParcelableExtra(Intent.EXTRA_STREAM), ek);
    }

    @Test
    public void kurulKarariTarihleSecilirPdfiAcilirGonderilirWebdeGosterilir() throws Exception {
        // Meeting-date path: pick a date, list the decisions, open one, then use the document
        // dialog to view, mail and open the decision on the web.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_kurulkarar);
        ListView tarihler = v.findViewById(R.id.tarihListview);
        // The date list fills in asynchronously, so the test waits for rows before counting them.
        Ortam.bekle(() -> tarihler.getAdapter() != null && tarihler.getAdapter().getCount() > 0);
        List<String> sonYil = new ArrayList<>();
        // Builds the expected rows: only seeded dates in the same year as the 09.12.2026 meeting.
        // substring(6) drops the first six characters, so for "09.12.2026" it leaves "2026";
        // "25.11.2026" ends with it and "17.12.2025" does not, giving two rows when the strings
        // keep that form. Ortam.kaydir is applied on both sides, so the check uses the values the
        // screen shows.
        for (String gun : new String[]{"09.12.2026", "25.11.2026", "17.12.2025"})
            if (Ortam.kaydir(gun).endsWith(Ortam.kaydir("09.12.2026").substring(6))) sonYil.add(Ortam.kaydir(gun));
        // Both the count and the order of the dates must match.
        assertEquals(sonYil.size(), tarihler.getAdapter().getCount());
        for (int i = 0; i < sonYil.size(); i++) assertEquals(sonYil.get(i), tarihler.getAdapter().getItem(i).toString());
        Ortam.satirTikla(tarihler, 0);
        v.findViewById(R.id.buttonDevam).performClick();

        // The list activity is built from the intent the Devam click fired, and the picked date
        // has two decisions.
        KurulKararTutanakListActivity liste = Ortam.baslat(KurulKararTutanakListActivity.class, Ortam.sonraki());
        ListView lv = liste.findViewById(R.id.kurulKararListview);
        assertEquals(2, lv.getAdapter().getCount());
        View satir = lv.getAdapter().getView(1, null, lv);
        assertEquals("Temiz Hizmet Ltd. Şti.", Ortam.metin(satir, R.id.textBasvuran));
        Ortam.satirTikla(lv, 0);

        KurulKararTutanakDetayActivity detay = Ortam.baslat(KurulKararTutanakDetayActivity.class, Ortam.sonraki());
        // Meeting date and decision date both equal the picked day.
        assertEquals(Ortam.kaydir("09.12.2026"), Ortam.metin(detay, R.id.textToplantiTarih));
        assertEquals(Ortam.kaydir("09.12.2026"), Ortam.metin(detay, R.id.textKararTarihi));
        assertEquals("2026/UY.I-2101", Ortam.metin(detay, R.id.textKararNo));
        assertEquals("Kuzey Yapı A.Ş.", Ortam.metin(detay, R.id.textSikayetci));
        assertEquals("2026/798765", Ortam.metin(detay, R.id.textIhaleKayitNo));
        assertTrue(Ortam.metin(detay, R.id.textKarar).startsWith("İtirazen şikâyet başvurusunun reddine"));

        // The viewer is registered before the menu click, so it already exists when the view
        // button is pressed.
        File pdf = Ortam.dosya("KurulKarar/2026_UY.I-2101.pdf");
        goruntuleyici("net.csdn.blog.sampleuser.fileprovider", pdf, "application/pdf");
        // The menu item opens a documents dialog whose view, mail and web buttons are pressed in
        // turn.
        shadowOf(detay).clickMenuItem(R.id.kurulKararMenuEkler);
        Dialog dokumanlar = ShadowDialog.getLatestDialog();
        dokumanlar.findViewById(R.id.btnDetayGoster).performClick();
        Intent goster = Ortam.sonraki();
        assertEquals(Intent.ACTION_VIEW, goster.getAction());
        assertEquals("application/pdf", goster.getType());
        // The view intent's data must be the content URI of the decision PDF.
        Ortam.paylasilan(goster.getData(), pdf);
        dokumanlar.findViewById(R.id.mailImage).performClick();
        gonderiKontrol(Ortam.sonraki(), "Mobil EKAP - Kurul Kararı", pdf);
        dokumanlar.findViewById(R.id.btnWebview).performClick();
        Intent web = Ortam.sonraki();
        // The web button passes the page address in the "url" extra, ending with the decision id.
        assertTrue(web.getStringExtra("url").endsWith("KurulKarari?KararId=48201&BGorunum=True"));
        // Starting the page activity from that intent checks both its title and that the WebView
        // loaded exactly the passed address.
        IhaleBilgiActivity sayfa = Ortam.baslat(IhaleBilgiActivity.class, web);
        assertEquals("Kurul Kararı", sayfa.getTitle().toString());
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) sayfa.findViewById(R.id.webViewIhaleBilgi)).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("M-EKAP").isEmpty());
    }

    @Test
    public void kurulKarariIknIleVeEksikGirisler() throws Exception {
        // Tender-number path, preceded by the missing-date and bad-number error cases.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_kurulkarar);
        // Pressing Devam with no date picked shows an alert rather than starting a list.
        v.findViewById(R.id.buttonDevam).performClick();
        Ortam.bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Lütfen Toplantı Tarihi Seçiniz..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((TabHost) v.findViewById(R.id.tabHostKurulKarar)).setCurrentTab(1);
        // Switches to the second tab and sets the year spinner to 2026 before searching by number.
        Ortam.yil2026(v.findViewById(R.id.kurulKararspinnerYil));
        // An empty number gives a validation toast.
        v.findViewById(R.id.kurulKararIknAra).performClick();
        Ortam.toastBekle("Lütfen geçerli bir İKN giriniz.");
        EditText ikn = v.findViewById(R.id.editTextKurulKararIKN);
        // A number with no record gives a toast and starts no activity.
        ikn.setText("111111");
        v.findViewById(R.id.kurulKararIknAra).performClick();
        Ortam.toastBekle("Kayıt bulunamadı.");
        assertNull(shadowOf(ana).peekNextStartedActivity());
        // This number matches the seeded tender shown as 2026/798765 in the decision detail.
        ikn.setText("798765");
        v.findViewById(R.id.kurulKararIknAra).performClick();
        KurulKararTutanakListActivity liste = Ortam.baslat(KurulKararTutanakListActivity.class, Ortam.sonraki());
        ListView lv = liste.findViewById(R.id.kurulKararListview);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Kuzey Yapı A.Ş.", Ortam.metin(lv.getAdapter().getView(1, null, lv), R.id.textBasvuran));
    }

    @Test
    public void itirazenSikayetDetayiVeAsamaKararlari() throws Exception {
        // Complaint search by tender number, then the detail screen, its stage list and the stage
        // documents.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_itirazen);
        Ortam.yil2026(v.findViewById(R.id.spinnerYilItiraz));
        ((EditText) v.findViewById(R.id.editTextSikayetIKN)).setText("798765");
        v.findViewById(R.id.buttonSikayetAra).performClick();

        ItirazenSikayetSorgulamaListActivity liste = Ortam.baslat(ItirazenSikayetSorgulamaListActivity.class, Ortam.sonraki());
        // The title carries the number of results in parentheses.
        assertEquals("İtirazen Şikayet Sorgulama (2)", liste.getTitle().toString());
        ListView lv = liste.findViewById(R.id.itirazenSikayetSorgulamaListview);
        View satir = lv.getAdapter().getView(0, null, lv);
        assertEquals("Kuzey Yapı A.Ş.", Ortam.metin(satir, R.id.textItirazenSikayetci));
        assertEquals(Ortam.kaydir("18.11.2026"), Ortam.metin(satir, R.id.textItirazenKurumKayit));
        Ortam.satirTikla(lv, 0);

        ItirazenSikayetSorgulamaDetayActivity detay = Ortam.baslat(ItirazenSikayetSorgulamaDetayActivity.class, Ortam.sonraki());
        assertEquals("İtirazen Şikâyet", Ortam.metin(detay, R.id.itirazenBasvurununNiteligi));
        assertEquals(Ortam.kaydir("10.11.2026"), Ortam.metin(detay, R.id.itirazenSikayetTarihi));
        assertEquals(Ortam.kaydir("17.11.2026"), Ortam.metin(detay, R.id.itirazenDilekceTarihi));
        // Only the currency suffix of the fee is checked, not its amount.
        assertTrue(Ortam.metin(detay, R.id.itirazenYatirilanBasvuruBedeli).endsWith(" TL"));
        assertEquals("2026/798765", Ortam.metin(detay, R.id.itirazenIhaleKayitNo));
        assertEquals("İnceleme tamamlandı.", Ortam.metin(detay, R.id.itirazenIncelemeSureci));
        // The detail lists two review stages; the second row is the main review.
        ListView asamalar = detay.findViewById(R.id.KurulKararSurecList);
        assertEquals(2, asamalar.getAdapter().getCount());
        assertEquals("Esas İnceleme", Ortam.metin(asamalar.getAdapter().getView(1, null, asamalar), R.id.kararSurecIncelemeTuru));

        shadowOf(detay).clickMenuItem(R.id.itirazenSikayetMenuEkler);
        Dialog dokumanlar = ShadowDialog.getLatestDialog();
        // In this record the preliminary-review button is shown and the evaluation button is
        // hidden.
        assertEquals(View.VISIBLE, dokumanlar.findViewById(R.id.itirazenSikayetOnInceleme).getVisibility());
        assertEquals(View.GONE, dokumanlar.findViewById(R.id.itirazenSikayetDegerlendirme).getVisibility());
        // Main review with choice 0 opens the UY.I-2101 PDF for viewing.
        dokumanlar.findViewById(R.id.itirazenSikayetEsasInceleme).performClick();
        sec(0);
        Intent goster = Ortam.sonraki();
        assertEquals(Intent.ACTION_VIEW, goster.getAction());
        assertEquals("application/pdf", goster.getType());
        Ortam.paylasilan(goster.getData(), Ortam.dosya("KurulKarar/2026_UY.I-2101.pdf"));
        // Preliminary review with choice 1 shares a different decision file, UY.I-2050.
        dokumanlar.findViewById(R.id.itirazenSikayetOnInceleme).performClick();
        sec(1);
        gonderiKontrol(Ortam.sonraki(), "Mobil EKAP - Kurul Kararı", Ortam.dosya("KurulKarar/2026_UY.I-2050.pdf"));
        // The shared file must have content, not just exist.
        assertTrue(Ortam.dosya("KurulKarar/2026_UY.I-2050.pdf").length() > 0);
        assertTrue(ShadowLog.getLogsForTag("M-EKAP").isEmpty());
    }

    @Test
    public void itirazenSikayetEksikVeSonucsuzAramaVeKararsizAsama() throws Exception {
        // Empty and unknown tender numbers, then a complaint whose stage has no board decision.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_itirazen);
        Ortam.yil2026(v.findViewById(R.id.spinnerYilItiraz));
        // No number entered yet, so a validation toast appears.
        v.findViewById(R.id.buttonSikayetAra).performClick();
        Ortam.toastBekle("Lütfen geçerli bir IKN numarası giriniz.");
        ((EditText) v.findViewById(R.id.editTextSikayetIKN)).setText("812345");
        v.findViewById(R.id.buttonSikayetAra).performClick();
        Ortam.toastBekle("Kayıt bulunamadı.");
        assertNull(shadowOf(ana).peekNextStartedActivity());

        ((EditText) v.findViewById(R.id.editTextSikayetIKN)).setText("798765");
        v.findViewById(R.id.buttonSikayetAra).performClick();
        ItirazenSikayetSorgulamaListActivity liste = Ortam.baslat(ItirazenSikayetSorgulamaListActivity.class, Ortam.sonraki());
        // Row 1 is the second complaint on the same tender.
        Ortam.satirTikla((ListView) liste.findViewById(R.id.itirazenSikayetSorgulamaListview), 1);
        ItirazenSikayetSorgulamaDetayActivity detay = Ortam.baslat(ItirazenSikayetSorgulamaDetayActivity.class, Ortam.sonraki());
        assertEquals("Marmara İnşaat Ltd. Şti.", Ortam.metin(detay, R.id.itirazenAdiSoyadi));
        ListView asamalar = detay.findViewById(R.id.KurulKararSurecList);
        // A stage without a decision shows a fixed placeholder text.
        assertEquals("Kurul kararı yok", Ortam.metin(asamalar.getAdapter().getView(0, null, asamalar), R.id.kararSurecKarar));
        shadowOf(detay).clickMenuItem(R.id.itirazenSikayetMenuEkler);
        Dialog dokumanlar = ShadowDialog.getLatestDialog();
        // For that stage the dialog shows its message view and hides both review buttons.
        assertEquals(View.VISIBLE, dokumanlar.findViewById(R.id.itirazenSikayetDokumanMesaj).getVisibility());
        assertEquals(View.GONE, dokumanlar.findViewById(R.id.itirazenSikayetOnInceleme).getVisibility());
        assertEquals(View.GONE, dokumanlar.findViewById(R.id.itirazenSikayetEsasInceleme).getVisibility());
    }

    @Test
    public void yasakliAramasiSonuclariListeler() throws Exception {
        // Name search with two matches, then an ID-number search after clearing the form.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_yasakli);
        ((EditText) v.findViewById(R.id.editYasakliAdi)).setText("Örnek");
        v.findViewById(R.id.buttonYasakliAra).performClick();

        YasakliSorgulamaSonucActivity sonuc = Ortam.baslat(YasakliSorgulamaSonucActivity.class, Ortam.sonraki());
        // Only the count suffix of the title is checked.
        assertTrue(sonuc.getTitle().toString().endsWith(" (2)"));
        ListView lv = sonuc.findViewById(R.id.yasakliSonucList);
        assertEquals(2, lv.getAdapter().getCount());
        View satir = lv.getAdapter().getView(0, null, lv);
        assertEquals("Örnek Yapı Taahhüt Ltd. Şti.", Ortam.metin(satir, R.id.yasakliAdSoyadFirmaAdi));
        assertEquals("6120458731", Ortam.metin(satir, R.id.yasakliVergiNo));
        assertEquals("Ankara Ticaret Odası", Ortam.metin(satir, R.id.yasakliKayitliOda));
        assertEquals("345812", Ortam.metin(satir, R.id.yasakliKayitliOdaSicil));
        // The ban period is shown as a start–end range.
        assertEquals(Ortam.kaydir("15.03.2026 - 15.03.2027"), Ortam.metin(satir, R.id.yasakliBasBitis));
        assertEquals("Örnek Gıda Dağıtım A.Ş.", Ortam.metin(lv.getAdapter().getView(1, null, lv), R.id.yasakliAdSoyadFirmaAdi));

        // Clearing the form first means only the ID number is filled for the second search.
        v.findViewById(R.id.textTemizleYaskli).performClick();
        ((EditText) v.findViewById(R.id.editTCKN)).setText("31847266512");
        v.findViewById(R.id.buttonYasakliAra).performClick();
        sonuc = Ortam.baslat(YasakliSorgulamaSonucActivity.class, Ortam.sonraki());
        lv = sonuc.findViewById(R.id.yasakliSonucList);
        assertEquals(1, lv.getAdapter().getCount());
        satir = lv.getAdapter().getView(0, null, lv);
        assertEquals("Ali Veli Kaya", Ortam.metin(satir, R.id.yasakliAdSoyadFirmaAdi));
        // A missing administration is shown as "-".
        assertEquals("-", Ortam.metin(satir, R.id.yasakliIhaleyiYapanIdare));
    }

    @Test
    public void yasakliAramaDenetimleri() throws Exception {
        // Input checks on the banned-bidder form: nothing filled, wrong digit counts, clearing and
        // a search with no result.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_yasakli);
        EditText ad = v.findViewById(R.id.editYasakliAdi), tc = v.findViewById(R.id.editTCKN), vkn = v.findViewById(R.id.editVKN);
        TextInputLayout tcAlan = v.findViewById(R.id.input_layout_editTCKN), vknAlan = v.findViewById(R.id.input_layout_editVKN);
        Button ara = v.findViewById(R.id.buttonYasakliAra);

        // With every field empty the search shows a toast.
        ara.performClick();
        Ortam.toastBekle("Sorgulama kriterlerinden en az bir tanesi girilmelidir");
        // Ten digits in the ID field raise the field error as soon as the text changes, with no
        // click needed.
        tc.setText("1234567890");
        assertEquals("TC Kimlik No Alanı 11  Haneli Olmalıdır!", tcAlan.getError().toString());
        // Eleven digits in the tax-number field raise its own error.
        vkn.setText("12345678901");
        assertEquals("Vergi No Alanı 10  Haneli Olmalıdır!", vknAlan.getError().toString());
        // While errors stand the search starts nothing; Ortam.dinlen runs first so a late launch
        // would still be caught.
        ara.performClick();
        Ortam.dinlen();
        assertNull(shadowOf(ana).peekNextStartedActivity());
        // Emptying the ID field removes its error, but the tax-number error still blocks the
        // search.
        tc.setText("");
        assertNull(tcAlan.getError());
        ara.performClick();
        Ortam.dinlen();
        assertNull(shadowOf(ana).peekNextStartedActivity());

        // The clear link empties all three fields and removes the remaining error.
        v.findViewById(R.id.textTemizleYaskli).performClick();
        assertEquals("", ad.getText().toString() + tc.getText() + vkn.getText());
        assertNull(vknAlan.getError());
        // A name with no match gives a toast and no new activity.
        ad.setText("Olmayan Firma");
        ara.performClick();
        Ortam.toastBekle("Sonuç Bulunamadı");
        assertNull(shadowOf(ana).peekNextStartedActivity());
    }

    @Test
    public void mevzuatAramasiSayfalaniyorBelgeAcilirGonderilir() throws Exception {
        // Regulation search: loading more rows, row icons and numbers, and view and share for a
        // PDF and a Word document.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_mevzuat);
        ((EditText) v.findViewById(R.id.mevzuatAramaEdittext)).setText("ihale");
        v.findViewById(R.id.mevzuatBtnArama).performClick();

        MevzuatListActivity liste = Ortam.baslat(MevzuatListActivity.class, Ortam.sonraki());
        // The title reports twelve results.
        assertEquals("Mevzuat Arama Sonuçları (12)", liste.getTitle().toString());
        ListView lv = liste.findViewById(R.id.mevzuatAramaListview);
        // Selecting the last row makes the list load more; the test waits for the adapter to reach
        // 13 rows.
        lv.setSelection(lv.getCount() - 1);
        Ortam.bekle(() -> lv.getAdapter().getCount() == 13);
        assertEquals(13, lv.getAdapter().getCount());
        // Row 0 is a law with a law number; row 7 is a Word document with none.
        View kanun = lv.getAdapter().getView(0, null, lv), word = lv.getAdapter().getView(7, null, lv);
        assertEquals("Kamu İhale Kanunu", Ortam.metin(kanun, R.id.mevzuatDokumanAdi));
        assertEquals("4734", Ortam.metin(kanun, R.id.mevzuatKanunNo));
        // Icons are compared by the resource id each drawable was created from: compress for the
        // law, page_word for the Word row.
        assertEquals(R.drawable.compress, shadowOf(((ImageView) kanun.findViewById(R.id.mevzuatDokumanIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("Tasarım Yarışmaları Uygulama Yönetmeliği", Ortam.metin(word, R.id.mevzuatDokumanAdi));
        assertEquals("-", Ortam.metin(word, R.id.mevzuatKanunNo));
        assertEquals(R.drawable.page_word, shadowOf(((ImageView) word.findViewById(R.id.mevzuatDokumanIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("Eşik Değerler ve Parasal Limitler Tebliği", Ortam.metin(lv.getAdapter().getView(11, null, lv), R.id.mevzuatDokumanAdi));

        // Tapping a row opens a choice list; choice 0 views the document as a PDF.
        Ortam.satirTikla(lv, 0);
        sec(0);
        Intent goster = Ortam.sonraki();
        assertEquals(Intent.ACTION_VIEW, goster.getAction());
        assertEquals("application/pdf", goster.getType());
        File belge = Ortam.dosya("Mevzuat/Kamu İhale Kanunu.pdf");
        Ortam.paylasilan(goster.getData(), belge);
        // Choice 1 shares it with the document name as the subject.
        Ortam.satirTikla(lv, 0);
        sec(1);
        gonderiKontrol(Ortam.sonraki(), "Kamu İhale Kanunu", belge);
        // Row 7 opens as a .docx with the Word MIME type.
        Ortam.satirTikla(lv, 7);
        sec(0);
        Intent wordGoster = Ortam.sonraki();
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", wordGoster.getType());
        File docx = Ortam.dosya("Mevzuat/Tasarım Yarışmaları Uygulama Yönetmeliği.docx");
        Ortam.paylasilan(wordGoster.getData(), docx);
        // Reads word/document.xml from the saved .docx, so the check covers the file's content and
        // not only its URI.
        try (ZipFile z = new ZipFile(docx)) {
            assertTrue(new String(z.getInputStream(z.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8).contains("<w:t>Tasarım Yarışmaları Uygulama Yönetmeliği</w:t>"));
        }
        assertTrue(ShadowLog.getLogsForTag("M-EKAP").isEmpty());
    }

    @Test
    public void mevzuatSayfasiHatadanSonraYuklenirAltSatirTiklanmaz() throws Exception {
        // Tapping a row before more rows load, a failed load under Ortam.baglantisiz, then a later
        // load that succeeds.
        View v = Ortam.ac(BaslatTest.baslat(), R.id.nav_mevzuat);
        ((EditText) v.findViewById(R.id.mevzuatAramaEdittext)).setText("ihale");
        v.findViewById(R.id.mevzuatBtnArama).performClick();
        ListView lv = Ortam.baslat(MevzuatListActivity.class, Ortam.sonraki()).findViewById(R.id.mevzuatAramaListview);
        // Row 10 is tapped before the extra rows exist; nothing is asserted about it.
        Ortam.satirTikla(lv, 10);
        // Selecting row 10 inside Ortam.baglantisiz runs the load it triggers under that helper.
        Ortam.baglantisiz(() -> { lv.setSelection(10); return null; });
        // Moving back to the top and down again triggers the load a second time.
        lv.setSelection(0);
        lv.setSelection(10);
        // Ortam.bekle returns whether the condition was met, so a timeout fails here.
        assertTrue(Ortam.bekle(() -> lv.getAdapter().getCount() == 13));
        assertEquals("Eşik Değerler ve Parasal Limitler Tebliği", Ortam.metin(lv.getAdapter().getView(11, null, lv), R.id.mevzuatDokumanAdi));
    }

    @Test
    public void mevzuatBosVeSonucsuzArama() throws Exception {
        // An empty regulation search shows an alert, and a word with no match shows a toast and
        // starts nothing.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_mevzuat);
        v.findViewById(R.id.mevzuatBtnArama).performClick();
        Ortam.bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Lütfen aramak İstediginiz kelimeyi giriniz..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) v.findViewById(R.id.mevzuatAramaEdittext)).setText("olmayan kelime");
        v.findViewById(R.id.mevzuatBtnArama).performClick();
        Ortam.toastBekle("Kayıt bulunamadı.");
        assertNull(shadowOf(ana).peekNextStartedActivity());
    }

    @Test
    public void gunlukBultenIndirilirAcilirGonderilir() throws Exception {
        // The daily bulletin: loaded buttons, then view and share of the goods bulletin.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_kikBulten);
        Button mal = v.findViewById(R.id.gunlukBultenMal);
        // The buttons are enabled only once the bulletin info arrives, so the test waits on the
        // goods button.
        Ortam.bekle(mal::isEnabled);
        assertEquals(Ortam.kaydir("16.12.2026 tarihli Bültenler"), ana.getSupportActionBar().getTitle().toString());
        // The button text is the bulletin name, a line break and the size in MB.
        assertTrue(mal.getText().toString().startsWith("Mal Alımı İhaleleri\n") && mal.getText().toString().endsWith(" MB"));
        // In this data the works-results button is enabled while goods-results and consultancy
        // stay disabled.
        assertTrue(((Button) v.findViewById(R.id.gunlukBultenYapimSonuc)).isEnabled());
        assertFalse(((Button) v.findViewById(R.id.gunlukBultenMalSonuc)).isEnabled());
        assertFalse(((Button) v.findViewById(R.id.gunlukBultenDanismanlik)).isEnabled());

        mal.performClick();
        sec(0);
        Intent goster = Ortam.sonraki();
        assertEquals(Intent.ACTION_VIEW, goster.getAction());
        assertEquals("application/pdf", goster.getType());
        // The ddMMyyyy date string is part of the saved file name and of the share subject.
        String gun = Ortam.tarih("ddMMyyyy", "16.12.2026");
        File pdf = Ortam.dosya(Ortam.kaydir("Bultenler/16.12.2026/Mal_Bulten_") + gun + ".pdf");
        Ortam.paylasilan(goster.getData(), pdf);
        mal.performClick();
        sec(1);
        // The subject names a .zip while the attached stream is the PDF file.
        gonderiKontrol(Ortam.sonraki(), "Mal_Bulten_" + gun + ".zip", pdf);
        assertTrue(ShadowLog.getLogsForTag("M-EKAP").isEmpty());
    }

    @Test
    public void yaklasikMaliyetGirisEkraniVeSonucDonusleDegisir() throws Exception {
        // Approximate-cost calculator: input screen, result screen and back, switched by
        // configuration changes.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_ym_kural);
        assertTrue(v.findViewById(R.id.btnYapimIhaleleri).isEnabled());
        // The goods, services and consultancy button passes ihaleturu 1; the works button passes
        // 2.
        v.findViewById(R.id.btnMalHizmetDanIhaleleri).performClick();
        Intent mal = Ortam.sonraki();
        assertEquals(1, mal.getIntExtra("ihaleturu", 0));

        // YaklasikMaliyetTest.dondur picks the layout for the next configuration; true gives the
        // input screen that asks the user to turn the phone.
        YaklasikMaliyetTest.dondur(true);
        ActivityController<YaklasikMaliyetActivity> ekran = Robolectric.buildActivity(YaklasikMaliyetActivity.class, mal).setup().visible();
        YaklasikMaliyetActivity giris = ekran.get();
        assertEquals("İlişkileri görmek için telefonunuzu düz konumuna getiriniz.", giris.getTitle().toString());
        EditText tutar = giris.findViewById(R.id.editTextYaklasikMaliyet);
        SeekBar milyon = giris.findViewById(R.id.seekBar1), bin = giris.findViewById(R.id.seekBar2), yuz = giris.findViewById(R.id.seekBar3);
        // The three bars give millions, thousands and units: 1×1,000,000 + 5×1,000 + 7 =
        // 1,005,007, written with dot grouping.
        milyon.setProgress(1);
        bin.setProgress(5);
        yuz.setProgress(7);
        assertEquals("1.005.007", tutar.getText().toString());
        // Typing an amount moves the bars back: 8.000.000 sets the first bar to 8 and the second
        // to 0.
        tutar.setText("8.000.000");
        assertEquals(8, milyon.getProgress());
        assertEquals(0, bin.getProgress());
        // The segment buttons are shown for this tender type, and the second one is picked.
        assertEquals(View.VISIBLE, giris.findViewById(R.id.segmentButtons).getVisibility());
        ((RadioGroup) giris.findViewById(R.id.segment_text)).check(R.id.button_two);

        YaklasikMaliyetTest.dondur(false);
        // Recreating with dondur(false) shows the result screen for 8,000,000 and the picked
        // segment.
        YaklasikMaliyetActivity sonuc = ekran.configurationChange().visible().get();
        assertEquals("Mal, Hizmet ve Danışmanlık ihaleleri", sonuc.getTitle().toString());
        assertEquals("8.000.000 TRY", Ortam.metin(sonuc, R.id.yaklasikMaliyet));
        assertEquals("50.640 TRY", Ortam.metin(sonuc, R.id.ymSikayetBedeli));
        assertEquals("4.Adım", Ortam.metin(sonuc, R.id.ymSartnameKurulAdim));
        assertEquals("13 a (28*** -40 Gün)", Ortam.metin(sonuc, R.id.ymIlanAdimlari));

        YaklasikMaliyetTest.dondur(true);
        // Back on the input screen, the amount, the bar and the picked segment are all restored
        // after recreation.
        giris = ekran.configurationChange().visible().get();
        tutar = giris.findViewById(R.id.editTextYaklasikMaliyet);
        assertEquals("8.000.000", tutar.getText().toString());
        assertEquals(8, ((SeekBar) giris.findViewById(R.id.seekBar1)).getProgress());
        assertEquals(R.id.button_two, ((RadioGroup) giris.findViewById(R.id.segment_text)).getCheckedRadioButtonId());
        // A touch-up at the field's right edge (x = width − 1) clears the amount to 0 and resets
        // the bar.
        tutar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tutar.getWidth() - 1, 1, 0));
        assertEquals("0", tutar.getText().toString());
        assertEquals(0, ((SeekBar) giris.findViewById(R.id.seekBar1)).getProgress());

        YaklasikMaliyetTest.dondur(false);
        // With a zero amount the result screen runs an animation and has no result views.
        sonuc = ekran.configurationChange().visible().get();
        Ortam.dinlen();
        ImageView animasyon = sonuc.findViewById(R.id.yk_gif);
        assertTrue(((AnimationDrawable) animasyon.getDrawable()).isRunning());
        assertNull(sonuc.findViewById(R.id.yaklasikMaliyet));

        // The works type hides the segment buttons.
        v.findViewById(R.id.btnYapimIhaleleri).performClick();
        Intent yapim = Ortam.sonraki();
        assertEquals(2, yapim.getIntExtra("ihaleturu", 0));
        YaklasikMaliyetTest.dondur(true);
        giris = Robolectric.buildActivity(YaklasikMaliyetActivity.class, yapim).setup().visible().get();
        assertEquals(View.GONE, giris.findViewById(R.id.segmentButtons).getVisibility());
    }

    @Test
    public void hakkindaSurumVeCagriMerkezi() throws Exception {
        // About page: version text, then the call-centre button with the call permission denied
        // and then granted.
        MainActivity ana = BaslatTest.baslat();
        View v = Ortam.ac(ana, R.id.nav_hakkinda);
        assertEquals("M-EKAP v1.0", Ortam.metin(v, R.id.surumTextview));
        // With the permission denied, the click requests CALL_PHONE and shows no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        v.findViewById(R.id.callCenter).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(ana).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Takes the pending started activity, if any, so it is not mistaken later for the call
        // intent.
        shadowOf(ana).getNextStartedActivity();

        // With the permission granted, the click shows a confirm dialog, and its negative button
        // starts ACTION_CALL with a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        v.findViewById(R.id.callCenter).performClick();
        AlertDialog ara = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ara).getMessage().toString().contains("555 0 123"));
        ara.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent arama = Ortam.sonraki();
        assertEquals(Intent.ACTION_CALL, arama.getAction());
        assertEquals("tel: 555 0 123", arama.getDataString());
    }
}
