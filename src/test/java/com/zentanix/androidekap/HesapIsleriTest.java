/*
 * Drives the app's own screens in Robolectric through the account tasks: login and organisation
 * choice, user info, logout, notification settings, notifications, agenda, news tabs, notices and
 * minutes, with the environment Ortam.hazirla prepares. Most tests log in through girisli, which
 * writes a session for the fixed user and an organisation before starting MainActivity through
 * BaslatTest, then open a drawer item with Ortam.ac and read the views back. Background loads are
 * waited on with Ortam.bekle or Ortam.dinlen. Started activities are taken from Ortam.sonraki and
 * launched with baslat. kayitli and kaydedildi ask the server directly whether the device token is
 * registered, so UI actions can be checked by their effect there.
 */
package com.zentanix.androidekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zentanix.androidekap.activity.BildirimDetayActivity;
import com.zentanix.androidekap.activity.DokumanIndirmeDetaylari;
import com.zentanix.androidekap.activity.DuyurularActivity;
import com.zentanix.androidekap.activity.IhaleBilgiActivity;
import com.zentanix.androidekap.activity.MainActivity;
import com.zentanix.androidekap.activity.OrganizasyonListActivity;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.ImzalanacakDosya;
import com.zentanix.androidekap.dto.TakvimAdapter;
import com.zentanix.androidekap.fragment.AjandaFragment;
import com.zentanix.androidekap.fragment.IhaleAramaFragment;
import com.zentanix.androidekap.fragment.KullaniciBilgilerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/** Account jobs of issue 7 (login, user info, logout, notifications, agenda, news, notices, minutes) against the EKAP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HesapIsleriTest {
    /**
     * The fixed login must match a user in the server data; FIRMA is the name of that user's
     * organisation 1001.
     */
    private static final String TC = "12345678901", SIFRE = "Ekap.2026", FIRMA = "Yılmaz Yapı ve Ticaret Ltd. Şti.";
    /**
     * Turkish locale, so month titles parse and format as, for example, "Şubat 2027".
     */
    private static final Locale TR = new Locale("tr", "TR");
    private Application app;

    @Before
    public void setUp() throws Exception {
        Ortam.hazirla();
        app = RuntimeEnvironment.getApplication();
        // GlobalVar outlives a test: MainActivity's once-per-process check and registration run only where a test asks.
        GlobalVar.setCheck(true);
        GlobalVar.setIhaleDokuman(false);
    }

    private static String md5(String s) throws Exception {
        // %032x left-pads with zeros because BigInteger drops leading zero bytes; a digest
        // starting with byte 0x0a would otherwise print as "a…" and be 31 digits long.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    private MainActivity girisli(String org, String adi, String unvan) throws Exception {
        SessionManager oturum = new SessionManager(app);
        oturum.createLoginSession(TC, SIFRE, "AYŞE YILMAZ");
        // The session, with the organisation and the hash of its id, is written before
        // MainActivity starts, so the activity starts as logged in.
        oturum.LoginSessionUpdate(org, adi, unvan, md5(org));
        return BaslatTest.baslat();
    }

    private MainActivity girisli() throws Exception {
        return girisli("1001", FIRMA, "Şirket Müdürü");
    }

    private static <T extends Activity> T baslat(Class<T> sinif, Intent intent) throws Exception {
        T ekran = Ortam.baslat(sinif, intent);
        // Lets pending work of the new screen settle before the test reads it.
        Ortam.dinlen();
        return ekran;
    }

    private static boolean satirlar(ListView liste, int n) throws Exception {
        // True once the list has an adapter with exactly n rows; a count that never reaches n
        // makes the wait end false.
        return Ortam.bekle(() -> liste.getAdapter() != null && liste.getAdapter().getCount() == n);
    }

    private static String satir(ListView liste, int i, int id) {
        // Builds a fresh row view from the adapter instead of reading a child on screen, so rows
        // outside the visible area can be read too.
        return ((TextView) liste.getAdapter().getView(i, null, liste).findViewById(id)).getText().toString();
    }

    private static String html(Activity ekran, int id) {
        // Returns the HTML last loaded into that WebView with a base URL.
        return shadowOf((WebView) ekran.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /** Whether the stand-in holds this device's push token for the user (CihazGuncelle to the same token only answers true then). */
    private boolean kayitli() throws Exception {
        // Asks GoogleCloudMessaging for the device token, with an empty sender argument.
        String token = GoogleCloudMessaging.getInstance(app).register("");
        Bilgiler bilgi = new Bilgiler("", "", TC, "1001", "", "", "", "", 0, false);
        bilgi.setDeviceId(token);
        // Overrides getUserDetails so the check always uses the fixed credentials, even after
        // logout has cleared the app's session.
        SessionManager kimlik = new SessionManager(app) {
            @Override
            public HashMap<String, String> getUserDetails() {
                HashMap<String, String> k = new HashMap<>();
                k.put("user", TC);
                k.put("pass", SIFRE);
                return k;
            }
        };
        // Moving the token onto itself succeeds only when the server already holds it for this
        // user, which makes it a read-only check.
        return new GuvenliMobilCihazBilgiServisi().CihazGuncelle(bilgi, token, kimlik).isSonuc();
    }

    /** The app's own registration has finished: it stores the token only after the stand-in accepted it. */
    private boolean kaydedildi() throws Exception {
        // Both a stored registration_id and the server's copy are required, so a token stored
        // locally but not accepted yet counts as not registered.
        return !new NotificationHandler(app).getGcmPreferences(app).getString("registration_id", "").isEmpty() && kayitli();
    }

    private static void giris(View ekran, String tc, String sifre) {
        ((EditText) ekran.findViewById(R.id.edtTextKullaniciAdi)).setText(tc);
        ((EditText) ekran.findViewById(R.id.edtTextSifre)).setText(sifre);
        // The button runs the screen's own validation and login with the values just typed.
        ekran.findViewById(R.id.buttonGiris).performClick();
    }

    private static String hata(View ekran, int id) {
        CharSequence h = ((TextInputLayout) ekran.findViewById(id)).getError();
        // A null error means the field passed validation.
        return h == null ? null : h.toString();
    }

    @Test
    public void girisKurumSecilinceOturumAcilir() throws Exception {
        MainActivity ana = BaslatTest.baslat();
        giris(Ortam.ac(ana, R.id.nav_giris), TC, SIFRE);
        // Logging in opens the organisation list and finishes the main screen.
        Intent kurumlar = Ortam.sonraki();
        assertTrue(ana.isFinishing());
        OrganizasyonListActivity liste = baslat(OrganizasyonListActivity.class, kurumlar);
        ListView lv = liste.findViewById(R.id.organizasyonlarlist);
        // This user has two organisations, listed in the order shown.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(FIRMA, satir(lv, 0, R.id.textOrganizasyonAdi));
        assertEquals("Anadolu Gıda Sanayi A.Ş.", satir(lv, 1, R.id.textOrganizasyonAdi));
        // Choosing the first organisation opens a new MainActivity and closes the list.
        Ortam.satirTikla(lv, 0);
        MainActivity yeni = baslat(MainActivity.class, Ortam.sonraki());
        assertTrue(liste.isFinishing());
        // The drawer now shows the user's name and hides the login item, and the start screen is
        // the user info page.
        assertEquals("AYŞE YILMAZ", Ortam.cekmece(yeni).findItem(R.id.nav_username).getTitle().toString());
        assertTrue(Ortam.cekmece(yeni).findItem(R.id.nav_username).isVisible());
        assertFalse(Ortam.cekmece(yeni).findItem(R.id.nav_giris).isVisible());
        assertTrue(BaslatTest.icerik(yeni) instanceof KullaniciBilgilerFragment);
        assertEquals(FIRMA, Ortam.metin(yeni, R.id.kullaniciOrganizasyon));
    }

    @Test
    public void girisHatalariRetVeKurumsuzKullanici() throws Exception {
        MainActivity ana = BaslatTest.baslat();
        View ekran = Ortam.ac(ana, R.id.nav_giris);
        // Validation runs in this order: empty TC, TC not 11 digits, then password; a password of
        // one space counts as empty.
        giris(ekran, "", SIFRE);
        assertEquals("TC Kimlik No Alanı Boş Olamaz!", hata(ekran, R.id.input_layout_kullaniciname));
        giris(ekran, "1234567890", SIFRE);
        assertEquals("TC Kimlik No 11 Haneli olmalıdır!", hata(ekran, R.id.input_layout_kullaniciname));
        giris(ekran, TC, " ");
        assertNull(hata(ekran, R.id.input_layout_kullaniciname));
        assertEquals("EKAP Şifre Alanı Boş Olamaz!", hata(ekran, R.id.input_layout_password));
        // A failed validation starts no activity.
        assertNull(shadowOf(ana).peekNextStartedActivity());

        // A wrong password only shows a toast and leaves no session.
        giris(ekran, TC, "Yanlis.1");
        Ortam.toastBekle("TC Kimlik No/EKAP Şifre Hatalı. Lütfen Kontrol Ediniz.");
        SessionManager oturum = new SessionManager(app);
        assertFalse(oturum.isLoggedIn());

        // This TC belongs to a person who may not use the app: the dialog appears, no session is
        // stored, and MainActivity is started again.
        giris(ekran, "23456789012", "Vatandas.1");
        assertTrue(Ortam.bekle(() -> "M-EKAP uygulamasına gerçek/tüzel kişiler girebilir!".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertFalse(oturum.isLoggedIn());
        assertEquals(MainActivity.class.getName(), Ortam.sonraki().getComponent().getClassName());

        giris(ekran, TC, SIFRE);
        OrganizasyonListActivity liste = baslat(OrganizasyonListActivity.class, Ortam.sonraki());
        // The second organisation has no bidder declaration, so choosing it shows the toast, keeps
        // the list open and stores no organisation.
        Ortam.satirTikla((ListView) liste.findViewById(R.id.organizasyonlarlist), 1);
        Ortam.toastBekle("Seçtiğiniz organizasyon adına istekli beyanınız bulunmamaktadır. Beyanınızı EKAP üzerinden tamamlayınız.");
        assertFalse(liste.isFinishing());
        assertNull(oturum.getUserDetails().get("organizas"));
        // With no organisation chosen yet, back does not close the list, unlike
        // kullaniciBilgileriVeKurumDegistirme, where the session already has one.
        liste.onBackPressed();
        assertFalse(liste.isFinishing());
    }

    @Test
    public void kullaniciBilgileriVeKurumDegistirme() throws Exception {
        MainActivity ana = girisli();
        Ortam.ac(ana, R.id.nav_username);
        assertEquals("AYŞE YILMAZ", String.valueOf(ana.getSupportActionBar().getTitle()));
        assertEquals("AYŞE YILMAZ", Ortam.metin(ana, R.id.kullaniciAdi));
        assertEquals("Şirket Müdürü", Ortam.metin(ana, R.id.kullaniciUnvan));
        assertEquals(FIRMA, Ortam.metin(ana, R.id.kullaniciOrganizasyon));
        // The change-organisation button finishes the main screen and reopens the list with both
        // organisations.
        ana.findViewById(R.id.btnkullaniciOrganizasyon).performClick();
        OrganizasyonListActivity liste = baslat(OrganizasyonListActivity.class, Ortam.sonraki());
        assertTrue(ana.isFinishing());
        ListView lv = liste.findViewById(R.id.organizasyonlarlist);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Anadolu Gıda Sanayi A.Ş.", satir(lv, 1, R.id.textOrganizasyonAdi));
        // Back from the list returns to a new MainActivity, because the session already holds an
        // organisation.
        liste.onBackPressed();
        assertTrue(liste.isFinishing());
        assertEquals(MainActivity.class.getName(), Ortam.sonraki().getComponent().getClassName());
    }

    @Test
    public void cikisOturumuKapatirCihaziSiler() throws Exception {
        MainActivity ana = girisli();
        // Waits for the registration first, so the later check sees the token removed, not one
        // that was never stored.
        assertTrue(Ortam.bekle(this::kaydedildi));
        shadowOf(ana).clickMenuItem(R.id.action_logout);
        AlertDialog onay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msj_guvenliCikis), shadowOf(onay).getMessage().toString());
        // Confirming the dialog clears the session and deletes the device on the server.
        onay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ortam.dinlen();
        assertFalse(new SessionManager(app).isLoggedIn());
        assertTrue(Ortam.bekle(() -> !kayitli()));
        // The drawer returns to its logged-out form, the toolbar loses the logout action, and the
        // content switches to the tender search.
        assertTrue(Ortam.cekmece(ana).findItem(R.id.nav_giris).isVisible());
        assertFalse(Ortam.cekmece(ana).findItem(R.id.nav_username).isVisible());
        assertFalse(Ortam.cekmece(ana).findItem(R.id.nav_ajandam).isVisible());
        assertNull(((Toolbar) ana.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_logout));
        assertTrue(BaslatTest.icerik(ana) instanceof IhaleAramaFragment);
    }

    @Test
    public void bildirimAyarlariCihaziKaydederVeSiler() throws Exception {
        String anahtar = GlobalVar.getUserNotificationStatusKey();
        MainActivity ana = girisli();
        assertTrue(Ortam.bekle(this::kaydedildi));
        ToggleButton dugme = Ortam.ac(ana, R.id.nav_ayarlar).findViewById(R.id.bildirimToggleButton);
        assertTrue(dugme.isChecked());
        // Turning notifications off deletes the token on the server and stores false under the
        // user's notification key.
        dugme.performClick();
        assertTrue(Ortam.bekle(() -> !kayitli()));
        assertFalse(app.getSharedPreferences(GlobalVar.getUserPrefName(), 0).getBoolean(anahtar, true));

        Ortam.ac(ana, R.id.nav_username);
        // Allows MainActivity's once-per-process check to run again on the restart below; with the
        // stored false it must not register the device.
        GlobalVar.setCheck(false);
        MainActivity yeniden = BaslatTest.baslat();
        assertFalse(kayitli());
        dugme = Ortam.ac(yeniden, R.id.nav_ayarlar).findViewById(R.id.bildirimToggleButton);
        assertFalse(dugme.isChecked());
        // Turning notifications back on registers the token again and stores true.
        dugme.performClick();
        assertTrue(Ortam.bekle(this::kayitli));
        assertTrue(app.getSharedPreferences(GlobalVar.getUserPrefName(), 0).getBoolean(anahtar, false));
    }

    @Test
    public void bildirimlerListelenirVeDetayAcilir() throws Exception {
        MainActivity ana = girisli();
        ListView liste = Ortam.ac(ana, R.id.nav_bildirimler).findViewById(R.id.ListBildirimler);
        // The user has three notifications; the first is a correction notice about a watched
        // tender.
        assertTrue(satirlar(liste, 3));
        assertEquals("Düzeltme İlanı", satir(liste, 0, R.id.title));
        assertEquals("İzlediğiniz 2026/812345 İKN'li ihaleye düzeltme ilanı yayımlandı.", satir(liste, 0, R.id.icerik));
        Ortam.satirTikla(liste, 0);
        BildirimDetayActivity detay = baslat(BildirimDetayActivity.class, Ortam.sonraki());
        assertTrue(Ortam.bekle(() -> Ortam.metin(detay, R.id.textViewBildirimTipi).equals("Düzeltme İlanı")));
        // Dates are compared after Ortam.kaydir, in the same shifted form the screen shows.
        assertEquals(Ortam.kaydir("15.12.2026 09:30"), Ortam.metin(detay, R.id.textViewOlusturmaTarihi));
        assertEquals("2026/812345", Ortam.metin(detay, R.id.textViewIKN));
        assertEquals(FIRMA, Ortam.metin(detay, R.id.textViewOrganizasyon));
        assertTrue(html(detay, R.id.webViewBildirim).contains("<b>2026/812345</b>"));

        Ortam.satirTikla(liste, 2);
        BildirimDetayActivity genel = baslat(BildirimDetayActivity.class, Ortam.sonraki());
        assertTrue(Ortam.bekle(() -> Ortam.metin(genel, R.id.textViewBildirimTipi).equals("Genel Duyuru")));
        // A general notice has no tender or organisation, so both fields show "-".
        assertEquals("-", Ortam.metin(genel, R.id.textViewIKN));
        assertEquals("-", Ortam.metin(genel, R.id.textViewOrganizasyon));

        // Coming back to the screen (as from the back stack) builds its view again on the same fragment.
        Fragment bildirimler = BaslatTest.icerik(ana);
        // commitNow runs the detach and attach at once, so the fragment's view is rebuilt before
        // the list is read.
        ana.getSupportFragmentManager().beginTransaction().detach(bildirimler).commitNow();
        ana.getSupportFragmentManager().beginTransaction().attach(bildirimler).commitNow();
        ListView yeni = bildirimler.getView().findViewById(R.id.ListBildirimler);
        assertTrue(Ortam.bekle(() -> yeni.getAdapter() != null));
        assertEquals(3, yeni.getAdapter().getCount());
    }

    private static Integer isaret(GridView izgara, String gun) {
        // dayString holds the grid's days as "yyyy-MM-dd" strings, so the index of the day string
        // is the cell position.
        int i = TakvimAdapter.dayString.indexOf(gun);
        View isaret = izgara.getAdapter().getView(i, null, izgara).findViewById(R.id.takvimIsaret);
        // Returns the marker's colour when it is visible, and null for a day without events.
        return isaret.getVisibility() == View.VISIBLE ? ((ColorDrawable) isaret.getBackground()).getColor() : null;
    }

    /** Moves the agenda to the month of a snapshot day (moved as the stand-in moves it) and returns that day as the grid names it. */
    private static String ay(View ekran, String gun) throws Exception {
        Calendar hedef = Ortam.gun(gun), gosterilen = Calendar.getInstance();
        // The shown month is read back from the Turkish title, such as "Aralık 2026".
        gosterilen.setTime(new SimpleDateFormat("MMMM yyyy", TR).parse(Ortam.metin(ekran, R.id.title)));
        // Months are counted as year*12+month; from February 2027 to December 2026 the difference
        // is -2, giving two clicks on previous, and signum moves the difference one step toward
        // zero per click.
        for (int fark = hedef.get(Calendar.YEAR) * 12 + hedef.get(Calendar.MONTH) - (gosterilen.get(Calendar.YEAR) * 12 + gosterilen.get(Calendar.MONTH)); fark != 0; fark -= Integer.signum(fark))
            ekran.findViewById(fark > 0 ? R.id.next : R.id.previous).performClick();
        Ortam.dinlen();
        // Returns the day formatted as the grid names it.
        return Ortam.tarih("yyyy-MM-dd", gun);
    }

    @Test
    public void ajandaAyGunEtkinlikVeTelefonTakvimi() throws Exception {
        MainActivity ana = girisli();
        View ekran = Ortam.ac(ana, R.id.nav_ajandam);
        GridView izgara = ekran.findViewById(R.id.gridview);
        // The agenda opens on the current month.
        assertEquals(new SimpleDateFormat("MMMM yyyy", TR).format(new Date()), Ortam.metin(ekran, R.id.title));
        // On the 31st, next and previous still move by one month.
        AjandaFragment ajanda = (AjandaFragment) BaslatTest.icerik(ana);
        // From January 31, next still lands on February; from March 31, previous does too.
        ajanda.month.set(2027, Calendar.JANUARY, 31);
        ekran.findViewById(R.id.next).performClick();
        assertEquals("Şubat 2027", Ortam.metin(ekran, R.id.title));
        ajanda.month.set(2027, Calendar.MARCH, 31);
        ekran.findViewById(R.id.previous).performClick();
        assertEquals("Şubat 2027", Ortam.metin(ekran, R.id.title));
        // Marker colours for general notices, organisation-specific notices and watched tenders.
        int genel = Color.parseColor("#C6AEC7"), ozel = Color.parseColor("#C6DEFF"), izlenen = Color.parseColor("#A9F5D0");
        String bakim = ay(ekran, "2026-12-19");
        assertTrue(Ortam.bekle(() -> Integer.valueOf(genel).equals(isaret(izgara, bakim))));
        assertEquals(Integer.valueOf(ozel), isaret(izgara, ay(ekran, "2026-12-22")));
        assertNull(isaret(izgara, ay(ekran, "2026-12-20")));

        ay(ekran, "2026-12-19");
        ((CheckBox) ekran.findViewById(R.id.AjandagenelDuyurular)).setChecked(false);
        assertTrue(Ortam.bekle(() -> isaret(izgara, bakim) == null));
        assertEquals(Integer.valueOf(izlenen), isaret(izgara, ay(ekran, "2027-01-20")));
        assertEquals(Integer.valueOf(ozel), isaret(izgara, ay(ekran, "2027-01-15")));
        assertNull(isaret(izgara, ay(ekran, "2027-01-05")));
        ay(ekran, "2026-12-19");
        ((CheckBox) ekran.findViewById(R.id.AjandagenelDuyurular)).setChecked(true);
        assertTrue(Ortam.bekle(() -> Integer.valueOf(genel).equals(isaret(izgara, bakim))));

        int gun = TakvimAdapter.dayString.indexOf(bakim);
        // Clicking the day cell fills the event list under the grid: a date heading, then a list
        // of that day's events.
        izgara.performItemClick(izgara.getAdapter().getView(gun, null, izgara), gun, gun);
        Ortam.dinlen();
        LinearLayout liste = ekran.findViewById(R.id.etkinlikList);
        assertEquals(Ortam.tarih("dd MMMM yyyy", "19.12.2026"), ((TextView) liste.getChildAt(0)).getText().toString());
        ListView etkinlikler = (ListView) liste.getChildAt(1);
        assertEquals(1, etkinlikler.getAdapter().getCount());
        assertEquals("EKAP bakım çalışması", satir(etkinlikler, 0, R.id.takvimDesc));
        assertEquals("22:00", satir(etkinlikler, 0, R.id.takvimSaat));
        Ortam.satirTikla(etkinlikler, 0);
        // Tapping the event opens a dialog titled as a general notice, with its time and name.
        Dialog pencere = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dyr_genel), String.valueOf(shadowOf(pencere).getTitle()));
        assertEquals(Ortam.tarih("HH:mm dd MMMM yyyy", "19.12.2026 22:00"), ((TextView) pencere.findViewById(R.id.textDateEvent)).getText().toString());
        assertEquals("EKAP bakım çalışması", ((TextView) pencere.findViewById(R.id.textNameofEvent)).getText().toString());

        // Adding to the phone calendar starts an ACTION_EDIT event intent whose start equals the
        // agenda time in milliseconds.
        pencere.findViewById(R.id.telefonTakvimeEkle).performClick();
        Intent takvim = shadowOf(ana).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, takvim.getAction());
        assertEquals("vnd.android.cursor.item/event", takvim.getType());
        assertEquals("EKAP bakım çalışması", takvim.getStringExtra(CalendarContract.Events.TITLE));
        String aciklama = Ortam.kaydir("EKAP 19.12.2026 22:00 ile 20.12.2026 06:00 arasında erişime kapalı olacaktır.");
        assertEquals(aciklama, takvim.getStringExtra(CalendarContract.Events.DESCRIPTION).trim());
        long ajandaSaati = Ortam.gun("2026-12-19 22:00").getTimeInMillis();
        assertEquals(ajandaSaati, takvim.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // Once an event with this calendar, title, description and start exists in the provider, a
        // second tap shows the already-added toast and starts nothing.
        ContentValues olay = new ContentValues();
        olay.put(CalendarContract.Events.CALENDAR_ID, 1);
        olay.put(CalendarContract.Events.TITLE, "EKAP bakım çalışması");
        olay.put(CalendarContract.Events.DESCRIPTION, takvim.getStringExtra(CalendarContract.Events.DESCRIPTION));
        olay.put(CalendarContract.Events.DTSTART, takvim.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, olay);
        pencere.findViewById(R.id.telefonTakvimeEkle).performClick();
        assertEquals(app.getString(R.string.msj_takvimeEklenmis), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ana).getNextStartedActivity());
    }

    @Test
    public void haberSekmeleriDuyuruVeEkapTakvimi() throws Exception {
        MainActivity ana = girisli();
        View ekran = Ortam.ac(ana, R.id.nav_haberler);
        ListView tum = ekran.findViewById(R.id.ListTumHaberler);
        // The all-news tab lists six items; tabs 1 to 3 below each list two.
        assertTrue(satirlar(tum, 6));
        assertEquals("Eşik değerler güncellendi", satir(tum, 0, R.id.rssTitle));
        TabHost sekmeler = ekran.findViewById(R.id.tabHostHaberler);
        int[] listeler = {R.id.ListGenelDuyurular, R.id.ListOzelDuyurular, R.id.ListIzlenenIhaleDuyurulari};
        String[] ilkler = {"Eşik değerler güncellendi", "EKAP bakım duyurusu", "Ankara'da 12 yeni ihale & 3 sonuç ilanı"};
        for (int i = 0; i < 3; i++) {
            sekmeler.setCurrentTab(i + 1);
            ListView lv = ekran.findViewById(listeler[i]);
            assertTrue(satirlar(lv, 2));
            assertEquals(ilkler[i], satir(lv, 0, R.id.rssTitle));
        }
        ListView ihale = ekran.findViewById(R.id.ListIzlenenIhaleDuyurulari);
        Ortam.satirTikla(ihale, 0);
        // Opening the first watched-tender item shows its title and the same date as the row.
        DuyurularActivity duyuru = baslat(DuyurularActivity.class, Ortam.sonraki());
        assertEquals("Ankara'da 12 yeni ihale & 3 sonuç ilanı", Ortam.metin(duyuru, R.id.duyurularTitle));
        assertEquals(satir(ihale, 0, R.id.rssTarih), Ortam.metin(duyuru, R.id.duyurularTarih));
        // The description keeps its "<" and "&" characters as they are in the loaded HTML.
        assertTrue(html(duyuru, R.id.webviewAciklma).contains("Bugün Ankara ilinde 12 ihale ilanı yayımlandı (yaklaşık maliyeti <1 milyon TL olanlar & diğerleri)."));
        // Back on the first tab, its list (on the same adapter) was told of each change while hidden.
        sekmeler.setCurrentTab(0);
        // The ListView's own count must equal its adapter's count, so the list was kept up to
        // date.
        assertEquals(tum.getCount(), tum.getAdapter().getCount());
        assertTrue(satirlar(tum, 6));

        // The calendar button writes takvimEkap.ics under the app's external storage folder and
        // opens it with ACTION_VIEW.
        ekran.findViewById(R.id.buttnEkapTakvim).performClick();
        Intent ac = Ortam.sonraki();
        assertEquals(Intent.ACTION_VIEW, ac.getAction());
        File ics = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/Vatandas/Takvim/takvimEkap.ics");
        assertTrue(ac.getData().toString().endsWith("takvimEkap.ics"));
        assertTrue(new String(Files.readAllBytes(ics.toPath()), StandardCharsets.UTF_8).startsWith("BEGIN:VCALENDAR"));

        // Without the feed list there is no calendar address: the button leaves no spinner behind.
        View bos = Ortam.baglantisiz(() -> Ortam.ac(ana, R.id.nav_haberler));
        bos.findViewById(R.id.buttnEkapTakvim).performClick();
        Ortam.dinlen();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tebligatlarIknIleVeSayfaSayfa() throws Exception {
        MainActivity ana = girisli();
        View ekran = Ortam.ac(ana, R.id.nav_tebligatlar);
        // The year spinner is set to 2026, the year of the IKNs searched below.
        Ortam.yil2026(ekran.findViewById(R.id.tebligatSorgulamaspinnerYil));
        // Searching with an empty IKN shows the invalid-IKN toast.
        ekran.findViewById(R.id.buttonTebligatSorgulamaIknAra).performClick();
        assertEquals(app.getString(R.string.msj_gecerliIKNgiriniz), ShadowToast.getTextOfLatestToast());
        ((EditText) ekran.findViewById(R.id.editTextTebligatSorgulamaIKN)).setText("798765");
        ekran.findViewById(R.id.buttonTebligatSorgulamaIknAra).performClick();
        ListView ikn = ekran.findViewById(R.id.TebligatIKNSorgulamaListview);
        // IKN 798765 has two notifications; the second opens the detail screen titled "Tebligat".
        assertTrue(satirlar(ikn, 2));
        assertEquals("2026/798765", satir(ikn, 0, R.id.TebligatIkn));
        assertEquals("Kesinleşen İhale Kararı", satir(ikn, 0, R.id.TebligatTuruAdi));
        Ortam.satirTikla(ikn, 1);
        IhaleBilgiActivity bilgi = baslat(IhaleBilgiActivity.class, Ortam.sonraki());
        assertEquals("Tebligat", String.valueOf(bilgi.getTitle()));
        assertTrue(html(bilgi, R.id.webViewIhaleBilgi).contains("Sözleşmeye Davet"));
        // Another search leaves the rows on screen as their adapter has them until its own are set.
        ((EditText) ekran.findViewById(R.id.editTextTebligatSorgulamaIKN)).setText("845678");
        ekran.findViewById(R.id.buttonTebligatSorgulamaIknAra).performClick();
        // For 40 polls of 50 ms each (about two seconds), the list must always agree with its
        // adapter's count while the new search runs.
        for (int i = 0; i < 40; i++, Thread.sleep(50))
            assertEquals(ikn.getCount(), ikn.getAdapter().getCount());
        // IKN 845678 has four notifications.
        assertTrue(satirlar(ikn, 4));

        ((TabHost) ekran.findViewById(R.id.tabHostTebligat)).setCurrentTab(1);
        ListView benim = ekran.findViewById(R.id.TebligatSorgulamaListview);
        // The second tab lists the organisation's notifications: ten rows plus a loading footer,
        // eleven in all.
        assertTrue(Ortam.bekle(() -> benim.getAdapter() != null && benim.getFooterViewsCount() == 1));
        assertEquals(11, benim.getCount());
        assertEquals("Kesinleşen İhale Kararı", satir(benim, 0, R.id.TebligatTuruAdi));
        Ortam.satirTikla(benim, 10); // the loading footer opens nothing
        // A next page that fails is asked for again at the next scroll.
        Ortam.baglantisiz(() -> { benim.setSelection(10); return null; });
        // Scrolling to the end again online loads the next page: eleven rows and no footer, so the
        // eleventh row is a real notification.
        benim.setSelection(10);
        assertTrue(Ortam.bekle(() -> benim.getAdapter().getCount() == 11 && benim.getFooterViewsCount() == 0));
        Ortam.satirTikla(benim, 10);
        IhaleBilgiActivity son = baslat(IhaleBilgiActivity.class, Ortam.sonraki());
        assertTrue(html(son, R.id.webViewIhaleBilgi).contains("Aşırı Düşük Teklif Sorgusu"));
    }

    /** The stand-in turns a completed m-imza download into a minutes record; this one (organisation 1002) is for the design contest. */
    private void yarismaIndir() throws Exception {
        SessionManager oturum = new SessionManager(app);
        GuvenliMobilCihazBilgiServisi servis = new GuvenliMobilCihazBilgiServisi();
        // The phone number and operator "1" are fixed; an empty DosyaId returns at once, with
        // nothing signed.
        ImzalanacakDosya dosya = servis.GetImzalanacakDokuman(new Bilgiler("2026", "855432", TC, "1002", "", "", "5321234567", "1", 0, true), oturum);
        if (dosya.getDosyaId().isEmpty())
            return;
        Bilgiler imza = new Bilgiler("2026", "855432", TC, "1002", dosya.getDosyaId(), "", "5321234567", "1", 0, true);
        imza.setImzalanacakIcerik(dosya.getContent());
        // The TransId from Imzala is needed to complete the signature.
        String islem = servis.Imzala(imza, oturum).getTransId();
        assertEquals(200, servis.ImzalaTamamlaVeKaydetMImzaliDokumanIndirmeStreamByIKN(
                new Bilgiler("2026", "855432", TC, "1002", dosya.getDosyaId(), islem, "5321234567", "1", 0, false), oturum).getResponseCode());
    }

    private static Integer ikon(ListView liste, int i) {
        Drawable resim = ((ImageView) liste.getAdapter().getView(i, null, liste).findViewById(R.id.ihaleTuruIcon)).getDrawable();
        // Returns the resource id the icon was created from, or null when the row has no image.
        return resim == null ? null : shadowOf(resim).getCreatedFromResId();
    }

    private static int sira(ListView liste, String ikn) {
        for (int i = 0; i < liste.getAdapter().getCount(); i++)
            if (satir(liste, i, R.id.ihaleAramaIkn).equals(ikn))
                return i;
        // Returns -1 when no row has that IKN.
        return -1;
    }

    @Test
    public void tutanakIknIleVeTarihiGecmemisIhaleler() throws Exception {
        MainActivity ana = girisli();
        View ekran = Ortam.ac(ana, R.id.nav_tutanakSorgulama);
        Ortam.yil2026(ekran.findViewById(R.id.tutanakSorgulamaspinnerYil));
        EditText ikn = ekran.findViewById(R.id.editTextTutanakSorgulamaIKN);
        // IKN 823456 has no download record and shows only a toast; 812345 opens its download
        // details.
        ikn.setText("823456");
        ekran.findViewById(R.id.buttonTutuanakSorgulamaIknAra).performClick();
        Ortam.toastBekle("Doküman indirme kaydı bulunamadı.");
        ikn.setText("812345");
        ekran.findViewById(R.id.buttonTutuanakSorgulamaIknAra).performClick();
        DokumanIndirmeDetaylari detay = baslat(DokumanIndirmeDetaylari.class, Ortam.sonraki());
        assertEquals("AYŞE YILMAZ", Ortam.metin(detay, R.id.imzalayanAdSoyad));
        assertEquals(TC, Ortam.metin(detay, R.id.imzalayanTCNO));
        assertEquals(Ortam.kaydir("11.12.2026 10:42:15"), Ortam.metin(detay, R.id.imzalamaTarihSaat));
        assertTrue(html(detay, R.id.dokumanIndirmeView).contains("İhale Dokümanı İndirme Tutanağı"));

        ((TabHost) ekran.findViewById(R.id.tabHostTutanakSorgulama)).setCurrentTab(1);
        ListView liste = ekran.findViewById(R.id.tutanakSorgulamaListview);
        assertTrue(Ortam.bekle(() -> liste.getAdapter() != null && liste.getAdapter().getCount() >= 2));
        assertEquals(Integer.valueOf(R.drawable.mal), ikon(liste, sira(liste, "2026/812345")));
        assertEquals(Integer.valueOf(R.drawable.hizmet), ikon(liste, sira(liste, "2026/845678")));
        assertEquals(-1, sira(liste, "2026/798765"));
        Ortam.satirTikla(liste, sira(liste, "2026/845678"));
        DokumanIndirmeDetaylari ikinci = baslat(DokumanIndirmeDetaylari.class, Ortam.sonraki());
        assertEquals(Ortam.kaydir("12.12.2026 16:03:51"), Ortam.metin(ikinci, R.id.imzalamaTarihSaat));

        // After the design-contest download for organisation 1002, that organisation's list holds
        // just that record, and it has no type icon.
        yarismaIndir();
        MainActivity yarisma = girisli("1002", "Anadolu Gıda Sanayi A.Ş.", "Teklif Yetkilisi");
        View ekran2 = Ortam.ac(yarisma, R.id.nav_tutanakSorgulama);
        ((TabHost) ekran2.findViewById(R.id.tabHostTutanakSorgulama)).setCurrentTab(1);
        ListView liste2 = ekran2.findViewById(R.id.tutanakSorgulamaListview);
        assertTrue(satirlar(liste2, 1));
        assertEquals("2026/855432", satir(liste2, 0, R.id.ihaleAramaIkn));
        assertNull(ikon(liste2, 0));
    }
}
