/*
 * Drives the app end to end under Robolectric and checks what each user action leaves behind:
 * screens started, dialogs, toasts, database rows, calendar provider rows and files on external
 * storage. The offer-key tests put keys into the app database through DatabaseHelper, read list
 * rows straight from the adapter, and feed the scan screen synthetic camera frames holding a QR
 * code whose text ends in a SHA-1 digest. The download tests go through the tender search,
 * decision, m-signature, record and fingerprint screens in order, each reached by sonraki, which
 * takes the intent the previous screen started. The only state the helpers share is the app field
 * set in setUp.
 */
package com.zentanix.androidekap;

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
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zentanix.androidekap.activity.BarcodeTaraActivity;
import com.zentanix.androidekap.activity.DokumanIndirKararActivity;
import com.zentanix.androidekap.activity.IhaleDokumanIndirListActivity;
import com.zentanix.androidekap.activity.MainActivity;
import com.zentanix.androidekap.activity.MobilImzaActivity;
import com.zentanix.androidekap.activity.ParmakIziDogrulamaActivity;
import com.zentanix.androidekap.activity.TutanakActivity;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.CameraPreview;
import com.zentanix.androidekap.dto.DatabaseHelper;
import com.zentanix.androidekap.dto.TeklifAnahtari;
import com.zentanix.androidekap.fragment.IndirilenDokumanlarFragment;
import com.zentanix.androidekap.fragment.TeklifAnahtarlariFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/** Issue 8: offer keys (list, QR scan, reminder, send, delete) and tender-document downloads, run from the drawer against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeklifVeIndirmeTest {
    /**
     * ORG and MD5_1001 are stored with organisation code "1001" in setUp. MD5_1001 also names the
     * organisation folder in UST_KLASOR, and ORG is Base64-encoded inside the QR text and expected
     * in list rows.
     */
    private static final String ORG = "Yılmaz Yapı ve Ticaret Ltd. Şti.", MD5_1001 = "b8c37e33defde51cf91e1e03e51657da";
    /**
     * These are the calendar provider's event and reminder tables; tests insert events and read
     * reminders here directly to see what the app wrote.
     */
    private static final Uri OLAYLAR = Uri.parse("content://com.android.calendar/events"), HATIRLATMALAR = Uri.parse("content://com.android.calendar/reminders");
    private Application app;

    /**
     * Runs before every test. Ortam.hazirla comes first, then a login session and an organisation
     * choice are stored, in that order, so that BaslatTest.baslat opens on a logged-in user with
     * organisation "1001".
     */
    @Before
    public void setUp() throws Exception {
        Ortam.hazirla();
        app = RuntimeEnvironment.getApplication();
        SessionManager oturum = new SessionManager(app);
        oturum.createLoginSession("12345678901", "Ekap.2026", "AYŞE YILMAZ");
        oturum.LoginSessionUpdate("1001", ORG, "Şirket Müdürü", MD5_1001);
    }

    // ---- helpers: the user's taps and what the host gives (camera frames, the calendar app) ----

    /** The next screen this app's code started, started as the system would (checking the manifest resolves it to that class). */
    private <T extends Activity> T sonraki(Activity onceki, Class<T> sinif) throws Exception {
        // A one-element array lets the lambda store the intent it finds, because a lambda may only
        // capture effectively final locals.
        final Intent[] i = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen; the condition is handed to Ortam.bekle and its boolean result is asserted.
        assertTrue("başlatılmadı: " + sinif.getSimpleName(), Ortam.bekle(() -> (i[0] = shadowOf(onceki).getNextStartedActivity()) != null));
        // Resolving through PackageManager checks that the intent, whether implicit or explicit,
        // matches the manifest entry of the expected class, not just that some intent was sent.
        assertEquals(sinif.getName(), app.getPackageManager().resolveActivity(i[0], 0).activityInfo.name);
        // setup drives create, start, postCreate and resume, and visible attaches the window so
        // the screen's views can take clicks.
        T ekran = Robolectric.buildActivity(sinif, i[0]).setup().visible().get();
        Ortam.dinlen();
        return ekran;
    }

    /**
     * Returns the newest shown alert whose message contains the text. ProgressDialog is excluded
     * because it extends AlertDialog and could be the latest dialog while a request runs.
     * String.valueOf turns a null message into "null" instead of throwing.
     */
    private static AlertDialog uyari(String iceren) throws Exception {
        final AlertDialog[] d = new AlertDialog[1];
        assertTrue("uyarı yok: " + iceren, Ortam.bekle(() -> {
            d[0] = ShadowAlertDialog.getLatestAlertDialog();
            return d[0] != null && d[0].isShowing() && !(d[0] instanceof ProgressDialog) && String.valueOf(shadowOf(d[0]).getMessage()).contains(iceren);
        }));
        return d[0];
    }

    /**
     * The click is followed by Ortam.dinlen, so the effects of the click are in place before the
     * caller's next assertion.
     */
    private static void tikla(AlertDialog d, int dugme) throws Exception {
        d.getButton(dugme).performClick();
        Ortam.dinlen();
    }

    /**
     * Each row is built fresh with a null convertView, so rows need not be on screen. Returns the
     * first row whose visible text contains the text, or null. The bekle result is not asserted,
     * so a missing adapter shows up as a NullPointerException in the loop.
     */
    private static View satir(ListView liste, String metin) throws Exception {
        Ortam.bekle(() -> liste.getAdapter() != null);
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            View v = liste.getAdapter().getView(i, null, liste);
            if (metinler(v).contains(metin)) return v;
        }
        return null;
    }

    /**
     * Collects visible TextView texts depth first, each followed by "|"; EditText and Button are
     * TextViews, so button labels count too. Only TextView visibility is checked: children of a
     * hidden ViewGroup are still visited. Expected strings such as "...|Gönder|Sil|" thus check
     * both text and visibility.
     */
    private static String metinler(View v) {
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(metinler(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Writes a key straight into the app database for organisation code "1001" and returns the row
     * id from insertTeklif, which teklifAnahtariSilinirTakvimKaydiyla uses to link a calendar
     * event.
     */
    private long anahtarEkle(String ikn, String tarih, String anahtar) {
        TeklifAnahtari t = new TeklifAnahtari(ikn, tarih, "1001", anahtar, 1);
        t.setOrganisazyonAdi(ORG);
        DatabaseHelper db = new DatabaseHelper(app);
        long id = db.insertTeklif(t);
        db.close();
        return id;
    }

    private static String sha1(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        // Each byte becomes two lowercase hex digits via %02x, so a SHA-1 digest gives a
        // 40-character string.
        for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** The QR code's text as the offer-key printout carries it. */
    private static String karekod(String ikn, String tarih, String anahtar, boolean dogruOzet) throws Exception {
        // The fields are joined with "#": IKN, date, key, "1", organisation code "1001" and Base64
        // of ORG as UTF-8. After "&" comes the SHA-1 hex of that part. With dogruOzet false the
        // digest is taken over the text plus "x", so it does not match and the scan screen must
        // reject the code.
        String veri = ikn + "#" + tarih + "#" + anahtar + "#1#1001#" + Base64.getEncoder().encodeToString(ORG.getBytes(StandardCharsets.UTF_8));
        return veri + "&" + (dogruOzet ? sha1(veri) : sha1(veri + "x"));
    }

    /** The window system hands the preview its surface, as on a device. */
    private static Camera kameraAc(BarcodeTaraActivity tara) {
        // The preview view is taken as the first child of the cameraPreview container; the cast
        // throws if the activity put another view there.
        CameraPreview onizleme = (CameraPreview) ((ViewGroup) tara.findViewById(R.id.cameraPreview)).getChildAt(0);
        // getSurface is overridden to return a new Surface object, so code that asks the holder
        // for its surface gets a non-null value.
        SurfaceHolder yuzey = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface();
            }
        };
        // surfaceCreated and then surfaceChanged, in the order the system calls them, with a
        // portrait 480x640 size.
        onizleme.surfaceCreated(yuzey);
        onizleme.surfaceChanged(yuzey, PixelFormat.RGBX_8888, 480, 640);
        // Reads the activity's private camera field by reflection, so renaming that field breaks
        // this helper.
        return ReflectionHelpers.getField(tara, "camera");
    }

    /** The camera sees the QR code: a 640x480 frame, luminance plane first. */
    private static void goster(Camera kamera, String metin) throws Exception {
        // A 400x400 code drawn at x offset 120 and y offset 40 is centred in the 640x480 frame:
        // 120+400+120 = 640 and 40+400+40 = 480.
        BitMatrix m = new QRCodeWriter().encode(metin, BarcodeFormat.QR_CODE, 400, 400);
        // 640*480*3/2 = 460800 bytes: 307200 luminance bytes, one per pixel, then 153600 bytes for
        // the chroma plane.
        byte[] kare = new byte[640 * 480 * 3 / 2];
        // Filling with 255 gives a white luminance background. Only luminance bytes are set to 0
        // for dark modules, at row-major index (y+40)*640 + x+120.
        Arrays.fill(kare, (byte) 255);
        for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) if (m.get(x, y)) kare[(y + 40) * 640 + x + 120] = 0;
        // The shadow camera hands the frame to whichever preview callback the activity has
        // registered.
        shadowOf(kamera).invokePreviewCallback(kare);
        Ortam.dinlen();
    }

    /** The dialog that shows the scanned key. */
    private static Dialog kart() {
        // The scanned-key dialog is the one holding the save button. All dialogs shown so far are
        // searched, and the first match wins; returns null if none.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.buttonBarcodeKaydet) != null) return d;
        return null;
    }

    /**
     * Tapping scan reaches BarcodeTaraActivity only when camera permission is granted; otherwise a
     * permission request is started instead, as
     * kameraIzniHataliOzetTestKoduVeOncedenYuklenmisAnahtar shows.
     */
    private BarcodeTaraActivity taraAc(MainActivity ekran) throws Exception {
        Ortam.ac(ekran, R.id.nav_teklifAnahtar).findViewById(R.id.buttonBarcodeTara).performClick();
        return sonraki(ekran, BarcodeTaraActivity.class);
    }

    /** Answers "yes" to the reminder question; the calendar app saves the event it was given, then returns. */
    private long takvimeEkle(BarcodeTaraActivity tara, String ikn) throws Exception {
        // Says yes to the reminder question and checks the edit-event intent. It then does the
        // calendar app's part: inserts an event with that title and those times, takes its id from
        // the last URI segment, and delivers RESULT_OK to the scan screen. getLongExtra falls back
        // to 0 when an extra is missing.
        tikla(uyari("takvimine bildirim eklemek ister misiniz?"), AlertDialog.BUTTON_POSITIVE);
        Intent duzenle = shadowOf(tara).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, duzenle.getAction());
        assertEquals("vnd.android.cursor.item/event", duzenle.getType());
        assertEquals(ikn + " teklif anahtarı gönderme zamanı", duzenle.getStringExtra("title"));
        ContentValues olay = new ContentValues();
        olay.put("title", duzenle.getStringExtra("title"));
        olay.put("dtstart", duzenle.getLongExtra("beginTime", 0));
        olay.put("dtend", duzenle.getLongExtra("endTime", 0));
        long id = Long.parseLong(app.getContentResolver().insert(OLAYLAR, olay).getLastPathSegment());
        shadowOf(tara).receiveResult(duzenle, Activity.RESULT_OK, null);
        Ortam.dinlen();
        return id;
    }

    /**
     * Returns the calendar id of the first stored key with that IKN, or -1 when no key has it.
     */
    private long takvimId(String ikn) {
        for (TeklifAnahtari t : new DatabaseHelper(app).getAllTeklif()) if (t.getIKN().equals(ikn)) return t.getTakvimId();
        return -1;
    }

    // ---- 1. offer-key list ----

    @Test
    public void teklifAnahtarlariListelenirVeSuresiYaklasanVurgulanir() throws Exception {
        // A deadline one hour (3600000 ms) ahead makes this key the near one; Locale.ROOT keeps
        // the digits ASCII in the stored date.
        String yakin = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(System.currentTimeMillis() + 3600000));
        anahtarEkle("2026/845678", Ortam.kaydir("2027-02-05 10:00"), "B5N8-2WLP-7RCD");
        anahtarEkle("2026/812345", yakin, "A7K2-9QX4-M3TZ");

        MainActivity ekran = BaslatTest.baslat();

        // The start screen shows the offer-key fragment, and its action bar title equals the
        // drawer item's title.
        assertTrue(BaslatTest.icerik(ekran) instanceof TeklifAnahtarlariFragment);
        assertEquals(Ortam.cekmece(ekran).findItem(R.id.nav_teklifAnahtar).getTitle().toString(),
                ekran.getSupportActionBar().getTitle().toString());
        ListView liste = BaslatTest.icerik(ekran).getView().findViewById(R.id.listTumTeklifler);
        View uzak = satir(liste, "2026/845678"), yaklasan = satir(liste, "2026/812345");
        // Row text order: IKN, organisation, deadline label, the formatted deadline, then the two
        // button labels.
        assertEquals("2026/845678|" + ORG + "|Son Gönderme: |" + Ortam.tarih("dd MMMM yyyy HH:mm", "05.02.2027 10:00") + "|Gönder|Sil|", metinler(uzak));
        // The near-deadline row gets a ColorDrawable of exactly ARGB 0xffb8d8ac, while the distant
        // row has no background at all.
        assertEquals(0xffb8d8ac, ((ColorDrawable) yaklasan.getBackground()).getColor());
        assertNull(uzak.getBackground());
        // a recycled row takes the state of its own key
        View geriDonusen = liste.getAdapter().getView(0, yaklasan, liste);
        // Position 0 holds the distant key, so handing it the highlighted row must bring that
        // key's text and drop the highlight colour.
        assertTrue(metinler(geriDonusen).startsWith("2026/845678"));
        assertFalse(geriDonusen.getBackground() instanceof ColorDrawable && ((ColorDrawable) geriDonusen.getBackground()).getColor() == 0xffb8d8ac);
    }

    // ---- 2. scanning a key ----

    @Test
    public void karekodOkutulurKaydedilirVeTakvimeHatirlaticiEklenir() throws Exception {
        MainActivity ekran = BaslatTest.baslat();
        BarcodeTaraActivity tara = taraAc(ekran);
        assertEquals("Teklif Anahtarı Oku", tara.getTitle().toString());

        // The digest matches, so the card dialog with the scanned fields is expected next.
        goster(kameraAc(tara), karekod("2026/812345", Ortam.kaydir("2027-01-20 09:00"), "A7K2-9QX4-M3TZ", true));

        Dialog kart = kart();
        assertTrue(kart.isShowing());
        assertEquals("2026/812345", ((TextView) kart.findViewById(R.id.textBarcodeIKN)).getText().toString());
        assertEquals(Ortam.tarih("dd MMMM yyyy HH:mm", "20.01.2027 09:00"), ((TextView) kart.findViewById(R.id.textBarcodeSonGondermeTarih)).getText().toString());
        assertEquals("A7K2-9QX4-M3TZ", ((TextView) kart.findViewById(R.id.textBarcodeAnahtar)).getText().toString());
        // Saving asks the reminder question, which takvimeEkle answers.
        kart.findViewById(R.id.buttonBarcodeKaydet).performClick();
        long olay = takvimeEkle(tara, "2026/812345");

        // After the calendar result the scan screen finishes, the stored key holds the new event
        // id, and a 10-minute reminder points at that event.
        assertTrue(tara.isFinishing());
        assertEquals(olay, takvimId("2026/812345"));
        try (Cursor c = app.getContentResolver().query(HATIRLATMALAR, new String[]{"event_id", "minutes"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(olay, c.getLong(0));
            assertEquals(10, c.getInt(1));
        }
        // Opening the drawer item again rebuilds the list, which now includes the saved key.
        ListView liste = Ortam.ac(ekran, R.id.nav_teklifAnahtar).findViewById(R.id.listTumTeklifler);
        assertTrue(metinler(satir(liste, "2026/812345")).contains(Ortam.tarih("dd MMMM yyyy HH:mm", "20.01.2027 09:00")));
    }

    @Test
    public void kameraIzniHataliOzetTestKoduVeOncedenYuklenmisAnahtar() throws Exception {
        anahtarEkle("2026/845678", Ortam.kaydir("2027-02-05 10:00"), "B5N8-2WLP-7RCD");
        anahtarEkle("2026/812345", Ortam.kaydir("2027-01-20 09:00"), "ESKI-ANAH-TAR0");
        MainActivity ekran = BaslatTest.baslat();
        // With CAMERA denied, tapping scan must request it. Robolectric records the request as a
        // started intent with the REQUEST_PERMISSIONS action, and no scan screen follows it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Ortam.ac(ekran, R.id.nav_teklifAnahtar).findViewById(R.id.buttonBarcodeTara).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(ekran).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(ekran).getNextStartedActivity().getAction());
        assertNull(shadowOf(ekran).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarcodeTaraActivity tara = taraAc(ekran);
        Camera kamera = kameraAc(tara);

        // A wrong digest gives the HATA alert and stops the preview; only its OK button restarts
        // it.
        goster(kamera, karekod("2026/812345", Ortam.kaydir("2027-01-20 09:00"), "A7K2-9QX4-M3TZ", false));
        AlertDialog hata = uyari("Okutmuş olduğunuz Teklif Anahtarı Hatalıdır. Yeniden Okutunuz.");
        assertEquals("HATA", shadowOf(hata).getTitle().toString());
        assertFalse(shadowOf(kamera).isPreviewing());
        tikla(hata, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(kamera).isPreviewing());

        // The IKN "2999/1234.5" with key TEST-TEST-TEST is handled as a test code: a success alert
        // with the test title, and a card whose save button is invisible; rescan restarts the
        // preview.
        goster(kamera, karekod("2999/1234.5", Ortam.kaydir("2027-01-20 09:00"), "TEST-TEST-TEST", true));
        assertEquals("Barkod okuma test.", shadowOf(uyari("Barkod başarı ile okunmuştur.")).getTitle().toString());
        Dialog kart = kart();
        assertEquals(View.INVISIBLE, kart.findViewById(R.id.buttonBarcodeKaydet).getVisibility());
        kart.findViewById(R.id.buttonBarcodeYenidenTara).performClick();
        assertTrue(shadowOf(kamera).isPreviewing());

        // The card found earlier is used again for this scan. Saving an IKN that is already stored
        // brings the "loaded before" alert, and after it the reminder flow runs as usual.
        goster(kamera, karekod("2026/812345", Ortam.kaydir("2027-01-20 09:00"), "A7K2-9QX4-M3TZ", true));
        kart.findViewById(R.id.buttonBarcodeKaydet).performClick();
        tikla(uyari("Bu teklif anahtarı önceden yüklenmiş."), AlertDialog.BUTTON_POSITIVE);
        long olay = takvimeEkle(tara, "2026/812345");

        assertEquals(olay, takvimId("2026/812345"));
        // Keys added by anahtarEkle keep calendar id 0; the row count stays 2 because the existing
        // IKN row is updated with the new key, not duplicated.
        assertEquals(0, takvimId("2026/845678"));
        assertEquals(2, new DatabaseHelper(app).getAllTeklif().size());
        for (TeklifAnahtari t : new DatabaseHelper(app).getAllTeklif())
            if (t.getIKN().equals("2026/812345")) assertEquals("A7K2-9QX4-M3TZ", t.getTeklifAnahtari());
    }

    @Test
    public void ekrandanCikipDonunceKameraYenidenTarar() throws Exception {
        MainActivity ekran = BaslatTest.baslat();
        Ortam.ac(ekran, R.id.nav_teklifAnahtar).findViewById(R.id.buttonBarcodeTara).performClick();
        // The controller is kept so the screen can be paused and resumed; Ortam.sonraki supplies
        // the intent it is built from.
        ActivityController<BarcodeTaraActivity> tara = Robolectric.buildActivity(BarcodeTaraActivity.class, Ortam.sonraki()).setup().visible();
        goster(kameraAc(tara.get()), karekod("2026/812345", Ortam.kaydir("2027-01-20 09:00"), "A7K2-9QX4-M3TZ", false));
        AlertDialog hata = uyari("Yeniden Okutunuz.");
        // the user leaves the screen briefly (a permission dialog, the home key) and comes back
        tara.pause().resume();
        tikla(hata, AlertDialog.BUTTON_POSITIVE);
        // kameraAc is called again after resume so the frame goes to whatever camera the activity
        // holds at that point.
        goster(kameraAc(tara.get()), karekod("2026/812345", Ortam.kaydir("2027-01-20 09:00"), "A7K2-9QX4-M3TZ", true));
        assertTrue(kart().isShowing());
    }

    // ---- 3. sending, 4. deleting ----

    @Test
    public void teklifAnahtariGonderilirSuresiGecmisReddedilir() throws Exception {
        anahtarEkle("2026/812345", Ortam.kaydir("2027-01-20 09:00"), "A7K2-9QX4-M3TZ");
        anahtarEkle("2026/798765", Ortam.kaydir("2026-11-25 13:00"), "C3D9-4HTE-8KVB");
        MainActivity ekran = BaslatTest.baslat();
        ListView liste = Ortam.ac(ekran, R.id.nav_teklifAnahtar).findViewById(R.id.listTumTeklifler);

        // A confirmed send of a key with a later deadline shows the success toast, and its rebuilt
        // row carries the sent label.
        satir(liste, "2026/812345").findViewById(R.id.btnTeklifSend).performClick();
        tikla(uyari("Teklif Anahtarını Göndermek istiyor musunuz?"), AlertDialog.BUTTON_POSITIVE);
        Ortam.toastBekle("Teklif anahtarı başarı ile gönderilmiştir.");
        Ortam.dinlen();
        assertTrue(metinler(satir(liste, "2026/812345")).contains("Teklif anahtarı gönderildi."));

        // The second key is refused with the expired toast, and its row gets no sent label.
        satir(liste, "2026/798765").findViewById(R.id.btnTeklifSend).performClick();
        tikla(uyari("Teklif Anahtarını Göndermek istiyor musunuz?"), AlertDialog.BUTTON_POSITIVE);
        Ortam.toastBekle("Teklif anahtarı gönderim süresi dolmuştur.");
        Ortam.dinlen();
        assertFalse(metinler(satir(liste, "2026/798765")).contains("Teklif anahtarı gönderildi."));
    }

    @Test
    public void teklifAnahtariSilinirTakvimKaydiyla() throws Exception {
        // An event is inserted first and linked to the key row through updateCalenderId(event id,
        // row id as string). Deleting the key must remove that event too, so the events table ends
        // up empty.
        ContentValues olay = new ContentValues();
        olay.put("title", "2026/812345 teklif anahtarı gönderme zamanı");
        long olayId = Long.parseLong(app.getContentResolver().insert(OLAYLAR, olay).getLastPathSegment());
        long id = anahtarEkle("2026/812345", Ortam.kaydir("2027-01-20 09:00"), "A7K2-9QX4-M3TZ");
        new DatabaseHelper(app).updateCalenderId(olayId, String.valueOf(id));
        // A second key keeps the list non-empty, so the count can be waited down to exactly 1.
        anahtarEkle("2026/845678", Ortam.kaydir("2027-02-05 10:00"), "B5N8-2WLP-7RCD");
        ListView liste = Ortam.ac(BaslatTest.baslat(), R.id.nav_teklifAnahtar).findViewById(R.id.listTumTeklifler);

        satir(liste, "2026/812345").findViewById(R.id.btnTeklifDelete).performClick();
        tikla(uyari(app.getString(R.string.diyalog_teklif_sil_title)), AlertDialog.BUTTON_POSITIVE);

        assertTrue(Ortam.bekle(() -> liste.getAdapter().getCount() == 1));
        assertNull(satir(liste, "2026/812345"));
        try (Cursor c = app.getContentResolver().query(OLAYLAR, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    // ---- 5.-7. finding a tender, unsigned and m-signed download ----

    private static final String UST_KLASOR = "/Android/data/com.zentanix.androidekap/Organizasyonlar/" + MD5_1001 + "/IhaleDokumani";

    private static File klasor() {
        // External storage root, then the app data path, then the organisation folder named by
        // MD5_1001, then IhaleDokumani.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + UST_KLASOR);
    }

    /** Drawer → m-signed document download → year (2026) and number → Ara → the tender list. */
    private IhaleDokumanIndirListActivity ihaleBul(MainActivity ekran, String sayi) throws Exception {
        View v = Ortam.ac(ekran, R.id.nav_mImzaliDokumanIndir);
        Ortam.yil2026(v.findViewById(R.id.spinnerYilDokumanIndir));
        ((EditText) v.findViewById(R.id.dokumanIndirIKN)).setText(sayi);
        v.findViewById(R.id.buttonDokumanIndirIknAra).performClick();
        // The search must open the tender list screen; a number with no match gives a toast
        // instead, as bulunamayanImzalanamayanVeYuzMBUstuIhale shows.
        return sonraki(ekran, IhaleDokumanIndirListActivity.class);
    }

    /**
     * Clicks the first row (position 0) with a null view and expects the decision screen.
     */
    private DokumanIndirKararActivity ihaleSec(IhaleDokumanIndirListActivity liste) throws Exception {
        ((ListView) liste.findViewById(R.id.ihaleDokumanIndirListview)).performItemClick(null, 0, 0);
        return sonraki(liste, DokumanIndirKararActivity.class);
    }

    private static String mesaj(Activity a) {
        return ((TextView) a.findViewById(R.id.mImzaliDokumanMsj)).getText().toString();
    }

    /** The success alert's button returns to MainActivity, which opens the downloaded documents. */
    private ListView indirilenlereDon(Activity a, String uyariMetni) throws Exception {
        // The success alert's OK must start MainActivity showing the downloaded documents
        // fragment, whose list is returned.
        tikla(uyari(uyariMetni), AlertDialog.BUTTON_POSITIVE);
        MainActivity ana = sonraki(a, MainActivity.class);
        assertTrue(BaslatTest.icerik(ana) instanceof IndirilenDokumanlarFragment);
        return BaslatTest.icerik(ana).getView().findViewById(R.id.indirilenDokumanlarListe);
    }

    @Test
    public void ihaleBulunurVeMImzaIleIndirilir() throws Exception {
        // the design contest (type 61) has no type icon
        IhaleDokumanIndirListActivity liste = ihaleBul(BaslatTest.baslat(), "855432");
        // The title ends with the result count, here one tender.
        assertEquals(app.getString(R.string.act_name_IhaleDokumanIndirListActivity) + " (1)", liste.getTitle().toString());
        View satir = satir((ListView) liste.findViewById(R.id.ihaleDokumanIndirListview), "2026/855432");
        assertEquals("2026/855432|Karşıyaka Kent Meydanı Mimari Proje Yarışması|Karşıyaka Belediyesi Fen İşleri Müdürlüğü|" + Ortam.kaydir("15.03.2027 10:00") + "|İZMİR|", metinler(satir));
        assertNull(((ImageView) satir.findViewById(R.id.ihaleDokumanTuruIcon)).getDrawable());

        DokumanIndirKararActivity karar = ihaleSec(liste);
        assertEquals("2026/855432", karar.getTitle().toString());
        // The message allows both signed downloads, and the m-signed button is enabled.
        assertEquals(app.getString(R.string.msj_MimzaliEimzaliIndirilebilir), mesaj(karar));
        assertTrue(karar.findViewById(R.id.mImzaliIndir).isEnabled());
        karar.findViewById(R.id.mImzaliIndir).performClick();

        MobilImzaActivity mImza = sonraki(karar, MobilImzaActivity.class);
        // The GSM number comes prefilled and the notification type group is hidden, unlike in
        // mobilImzaFormuDenetlenir, where the screen gets Ilan2015SonrasiMi false and shows it.
        assertEquals("5321234567", ((EditText) mImza.findViewById(R.id.editGsmNo)).getText().toString());
        assertEquals(View.INVISIBLE, mImza.findViewById(R.id.radioBildirimTipleri).getVisibility());
        ((RadioGroup) mImza.findViewById(R.id.gsmOparotor)).check(R.id.turkcell);
        mImza.findViewById(R.id.mobilImzaDevam).performClick();

        TutanakActivity tutanak = sonraki(mImza, TutanakActivity.class);
        // The undertaking page is loaded with loadDataWithBaseURL; its HTML must name the document
        // type, the IKN and the phone number.
        String taahhut = shadowOf((WebView) tutanak.findViewById(R.id.taahutnameView)).getLastLoadDataWithBaseURL().data;
        assertTrue(taahhut, taahhut.contains("İhale Dokümanı İndirme Tutanağı") && taahhut.contains("2026/855432") && taahhut.contains("5321234567"));
        tutanak.findViewById(R.id.mImzaliIndirBasla).performClick();

        // Moving on finishes the record screen; the fingerprint is two groups of four uppercase
        // hex digits.
        ParmakIziDogrulamaActivity parmakIzi = sonraki(tutanak, ParmakIziDogrulamaActivity.class);
        assertTrue(tutanak.isFinishing());
        assertTrue(((TextView) parmakIzi.findViewById(R.id.parmakIzi)).getText().toString().matches("[0-9A-F]{4} [0-9A-F]{4}"));
        // After start the button hides, the progress bar shows and the timer reads "180". Pressing
        // home does not finish the screen while this runs.
        parmakIzi.findViewById(R.id.btnBasla).performClick();
        assertEquals(View.INVISIBLE, parmakIzi.findViewById(R.id.btnBasla).getVisibility());
        assertEquals(View.VISIBLE, parmakIzi.findViewById(R.id.ParmakIziprogressBar).getVisibility());
        assertEquals("180", ((TextView) parmakIzi.findViewById(R.id.btnTimer)).getText().toString());
        shadowOf(parmakIzi).clickMenuItem(android.R.id.home);
        assertFalse(parmakIzi.isFinishing());

        ListView indirilenler = indirilenlereDon(parmakIzi, "2026/855432 nolu ihalenin dokümanını M-İmza kullanarak indirme işleminiz başarıyla tamamlanmıştır.");
        assertTrue(metinler(satir(indirilenler, "2026/855432")).startsWith("2026/855432|İndirme Tarihi : "));
        // File names follow EKAP_Ihale_Dokumani_<org code>_<type>_<year>_<number>.zip, and
        // Ortam.paketPdf must report a PDF entry with the same base name.
        File dosya = new File(klasor(), "EKAP_Ihale_Dokumani_1001_61_2026_855432.zip");
        assertEquals("EKAP_Ihale_Dokumani_1001_61_2026_855432.pdf", Ortam.paketPdf(Files.readAllBytes(dosya.toPath())));
    }

    @Test
    public void imzasizIndirilirVeOncedenIndirilenTekrarIndirilmez() throws Exception {
        IhaleDokumanIndirListActivity liste = ihaleBul(BaslatTest.baslat(), "812345");
        DokumanIndirKararActivity karar = ihaleSec(liste);
        // This tender was m-signed before, so only the unsigned download is offered.
        assertTrue(mesaj(karar), mesaj(karar).contains("daha önce m-imza kullanılarak indirildiğinden"));
        assertFalse(karar.findViewById(R.id.mImzaliIndir).isEnabled());
        karar.findViewById(R.id.mImzasizIndir).performClick();

        ListView indirilenler = indirilenlereDon(karar, "İhale Dökümanı Başarı ile İndirilmiştir.");
        File dosya = new File(klasor(), "EKAP_Ihale_Dokumani_1001_1_2026_812345.zip");
        assertEquals("EKAP_Ihale_Dokumani_1001_1_2026_812345.pdf", Ortam.paketPdf(Files.readAllBytes(dosya.toPath())));
        // The row's date is the file's lastModified, formatted dd.MM.yyyy HH:mm in Locale.US.
        assertEquals("2026/812345|İndirme Tarihi : " + new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(dosya.lastModified()) + "|",
                metinler(satir(indirilenler, "2026/812345")));
        assertTrue(karar.isFinishing());

        // A second unsigned download of the same tender gives the "downloaded before" toast and
        // goes straight back to the downloaded list.
        karar = ihaleSec(liste);
        karar.findViewById(R.id.mImzasizIndir).performClick();
        Ortam.toastBekle("İhale Dökümanı önceden İndirilmiştir.");
        assertTrue(BaslatTest.icerik(sonraki(karar, MainActivity.class)) instanceof IndirilenDokumanlarFragment);
    }

    @Test
    public void bulunamayanImzalanamayanVeYuzMBUstuIhale() throws Exception {
        MainActivity ekran = BaslatTest.baslat();
        View v = Ortam.ac(ekran, R.id.nav_mImzaliDokumanIndir);
        ((EditText) v.findViewById(R.id.dokumanIndirIKN)).setText("999999");
        v.findViewById(R.id.buttonDokumanIndirIknAra).performClick();
        Ortam.toastBekle(app.getString(R.string.msj_kayitBulunamadi));

        IhaleDokumanIndirListActivity liste = ihaleBul(ekran, "760011");
        View satir = satir((ListView) liste.findViewById(R.id.ihaleDokumanIndirListview), "2026/760011");
        // This tender's row shows the consultancy type icon, checked by the resource it was
        // created from.
        assertEquals(R.drawable.danismanlik, shadowOf(((ImageView) satir.findViewById(R.id.ihaleDokumanTuruIcon)).getDrawable()).getCreatedFromResId());
        DokumanIndirKararActivity karar = ihaleSec(liste);
        assertEquals("Söz konusu ihale dokümanı, e-imza ya da m-imza ile indirilemez!", mesaj(karar));
        assertFalse(karar.findViewById(R.id.mImzaliIndir).isEnabled());
        karar.findViewById(R.id.mImzasizIndir).performClick();
        // The unsigned download is refused for being over 100 MB, and no file is written, so the
        // folder is missing or empty.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("İhale dokümanının boyutu 100 MB'nin üzerinde olduğundan"));
        assertFalse(klasor().exists() && klasor().list().length > 0);
    }

    @Test
    public void mobilImzaFormuDenetlenir() throws Exception {
        // The intent's action starts the screen through the manifest, with the extras the screen
        // reads; ResultCode 0 and Sonuc true go into the BoolResult.
        BoolResult telefon = new BoolResult(new JSONObject().put("Sonuc", true).put("Mesaj", "53212").put("UniqueName", "x.zip").put("ResultCode", 0));
        Intent i = new Intent("com.zentanix.androidekap.MOBIL_IMZA").putExtra("ikn", "2026/760011").putExtra("Ilan2015SonrasiMi", false)
                .putExtra("result", telefon).putExtra("YuzMBUstumu", false);
        MobilImzaActivity mImza = Robolectric.buildActivity(MobilImzaActivity.class, i).setup().visible().get();
        View devam = mImza.findViewById(R.id.mobilImzaDevam);
        assertEquals(View.VISIBLE, mImza.findViewById(R.id.radioBildirimTipleri).getVisibility());

        // The form is checked in a fixed order: phone number, then operator, then notification
        // type. Each click must raise the alert for the first empty field.
        devam.performClick();
        assertEquals("Gsm no", shadowOf(uyari("Telefon Numaranızı doğru ve eksiksiz giriniz")).getTitle().toString());
        ((EditText) mImza.findViewById(R.id.editGsmNo)).setText("5321234567");
        devam.performClick();
        uyari("Lütfen GSM Türünü Seçiniz");
        ((RadioGroup) mImza.findViewById(R.id.gsmOparotor)).check(R.id.vodafone);
        devam.performClick();
        uyari("Lütfen Bildirim Türünü Seçiniz");
        ((RadioGroup) mImza.findViewById(R.id.radioBildirimTipleri)).check(R.id.ePostaAdresine);
        // With every field filled, the screen shows the no-file toast and starts nothing.
        devam.performClick();
        Ortam.toastBekle("İndirilecek dosya bulunmamaktadır.");
        assertNull(shadowOf(mImza).getNextStartedActivity());
    }

    // ---- 8. downloaded documents ----

    @Test
    public void indirilenDokumanlarGoruntulenirGonderilirSilinir() throws Exception {
        MainActivity ekran = BaslatTest.baslat();
        View v = Ortam.ac(ekran, R.id.nav_indirilenDokumanalar);
        // The empty message is shown while the folder holds no documents.
        assertEquals(View.VISIBLE, v.findViewById(R.id.dokumanIndirMesaj).getVisibility());

        File bir = new File(klasor(), "EKAP_Ihale_Dokumani_1001_1_2026_812345.zip"), iki = new File(klasor(), "EKAP_Ihale_Dokumani_1001_3_2026_845678.zip");
        // Two zip files and a text file all get the same modification time. Only the zips must
        // appear, so the text file checks name filtering.
        for (File f : new File[]{bir, iki, new File(klasor(), "notlar.txt")}) {
            Files.write(f.toPath(), f.getName().getBytes(StandardCharsets.UTF_8));
            assertTrue(f.setLastModified(1765875600000L));
        }
        v = Ortam.ac(ekran, R.id.nav_indirilenDokumanalar);
        ListView liste = v.findViewById(R.id.indirilenDokumanlarListe);
        String tarih = "İndirme Tarihi : " + new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(1765875600000L);
        assertEquals(View.GONE, v.findViewById(R.id.dokumanIndirMesaj).getVisibility());
        // The footer is subtracted because the adapter's count includes footer views.
        assertEquals(2, liste.getAdapter().getCount() - liste.getFooterViewsCount());
        assertEquals("2026/845678|" + tarih + "|", metinler(satir(liste, "2026/845678")));

        // The position of the first zip is looked up, not assumed, since the test does not fix the
        // list order.
        int sira = metinler(liste.getAdapter().getView(0, null, liste)).startsWith("2026/812345") ? 0 : 1;
        liste.performItemClick(null, sira, 0);
        // Item 0 of the choice dialog opens the zip with ACTION_VIEW; the URI and file are passed
        // to Ortam.paylasilan.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent goruntule = shadowOf(ekran).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, goruntule.getAction());
        assertEquals("application/zip", goruntule.getType());
        Ortam.paylasilan(goruntule.getData(), bir);
        liste.performItemClick(null, sira, 0);
        // Item 1 sends the same URI as an e-mail attachment, with the IKN in the body.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent posta = shadowOf(ekran).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, posta.getAction());
        assertEquals("ihale Dökümanı", posta.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(posta.getStringExtra(Intent.EXTRA_TEXT).startsWith("2026/812345 IKN'li ihalenin dökümanını ekte bulabilirsiniz."));
        assertEquals(goruntule.getData(), posta.getParcelableExtra(Intent.EXTRA_STREAM));

        // A long click on the same position asks to delete; confirming removes both the file and
        // its row.
        liste.getOnItemLongClickListener().onItemLongClick(liste, null, sira, 0);
        tikla(uyari("Dökümanı Silmek İstiyor musunuz?"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(bir.exists());
        assertNull(satir(liste, "2026/812345"));
        assertEquals(1, liste.getAdapter().getCount() - liste.getFooterViewsCount());

        // The footer links to a zip app search. Once an app that views zips is registered, the
        // rebuilt list has no footer.
        liste.findViewById(R.id.playMarketZip).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/search?q=zip&c=apps"), shadowOf(ekran).getNextStartedActivity().getData());
        Ortam.uygulamaEkle(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(klasor()), "application/zip"));
        liste = Ortam.ac(ekran, R.id.nav_indirilenDokumanalar).findViewById(R.id.indirilenDokumanlarListe);
        assertEquals(0, liste.getFooterViewsCount());
    }
}
