/*
 * Drives the approximate-cost screen under Robolectric: ac starts the main activity, opens the
 * nav_ym_kural section, clicks a tender-kind button and builds YaklasikMaliyetActivity from the
 * Intent that click produced. Expected values come from the MobilYaklasikMaliyetSinirDegerler
 * carried in that Intent, so the tests follow its thresholds rather than fixed numbers. The screen
 * flips between entry and result only through orientation qualifiers plus a configuration change,
 * so kontrol needs the landscape state ac leaves and restores it before returning. tearDown reads
 * ekran, which only ac assigns, so each test has to call ac first.
 */
package com.zentanix.androidekap;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.zentanix.androidekap.activity.MainActivity;
import com.zentanix.androidekap.activity.YaklasikMaliyetActivity;
import com.zentanix.androidekap.dto.MobilYaklasikMaliyetSinirDegerler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** Approximate cost: complaint fee, step and notice period at the edges of every band, for both tender kinds. */
@RunWith(RobolectricTestRunner.class)
public class YaklasikMaliyetTest {

    /**
     * Notice-period labels the result screen shows for the lower steps; the asterisks are part of
     * the expected text.
     */
    private static final String B1 = "13 b/1 (7 Gün)**", B2 = "13 b/2 (14 Gün)", B3 = "13 b/3 (21 Gün)";

    private ActivityController<YaklasikMaliyetActivity> ekran;
    /**
     * The threshold parcel taken from the Intent's "SinirDegerler" extra, the same object the
     * activity receives.
     */
    private MobilYaklasikMaliyetSinirDegerler s;

    /** Turns the device: sideways shows the entry screen, upright the result screen. */
    static void dondur(boolean yan) {
        // The "+" prefix adds to the current qualifiers; the change only shows after the next
        // configurationChange.
        RuntimeEnvironment.setQualifiers(yan ? "+land" : "+port");
    }

    @Before
    public void setUp() throws Exception {
        Ortam.hazirla();
    }

    /** Leaves the screen with back, which clears the amount, so the next test opens it fresh. */
    @After
    public void tearDown() {
        ekran.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void ac(int dugme) throws Exception {
        MainActivity ana = BaslatTest.baslat();
        Ortam.ac(ana, R.id.nav_ym_kural).findViewById(dugme).performClick();
        Intent intent = Ortam.sonraki();
        s = intent.getParcelableExtra("SinirDegerler");
        // Landscape is set before the activity is built so it starts on the entry layout.
        dondur(true);
        ekran = Robolectric.buildActivity(YaklasikMaliyetActivity.class, intent).setup().visible();
    }

    /** Types the amount on the entry screen (Genel Bütçe segment if asked), turns upright and checks the result, then turns back. */
    private void kontrol(long tutar, boolean genelButce, String adim, String ilan, int yildizlar, long bedel) {
        YaklasikMaliyetActivity giris = ekran.get();
        ((EditText) giris.findViewById(R.id.editTextYaklasikMaliyet)).setText(String.valueOf(tutar));
        // When the segment row is hidden, genelButce only changes the failure message ne.
        if (giris.findViewById(R.id.segmentButtons).getVisibility() == View.VISIBLE)
            ((RadioGroup) giris.findViewById(R.id.segment_text)).check(genelButce ? R.id.button_two : R.id.button_one);
        dondur(false);
        // Recreates the activity in portrait, so the assertions depend on the typed amount
        // surviving this recreation.
        YaklasikMaliyetActivity sonuc = ekran.configurationChange().visible().get();
        String ne = tutar + (genelButce ? " genel bütçe" : "");
        // The Turkish locale groups thousands with dots, e.g. 1234567 becomes "1.234.567 TRY".
        assertEquals(ne, String.format(new Locale("tr", "TR"), "%,d TRY", tutar), Ortam.metin(sonuc, R.id.yaklasikMaliyet));
        assertEquals(ne, String.format(new Locale("tr", "TR"), "%,d TRY", bedel), Ortam.metin(sonuc, R.id.ymSikayetBedeli));
        assertEquals(ne, adim, Ortam.metin(sonuc, R.id.ymSartnameKurulAdim));
        assertEquals(ne, ilan, Ortam.metin(sonuc, R.id.ymIlanAdimlari));
        // yildizlar 2 shows only the two-star note, 3 only the three-star one, and 0 neither.
        assertEquals(ne, yildizlar == 2 ? View.VISIBLE : View.GONE, sonuc.findViewById(R.id.ymikiyildiz).getVisibility());
        assertEquals(ne, yildizlar == 3 ? View.VISIBLE : View.GONE, sonuc.findViewById(R.id.ymUcyildiz).getVisibility());
        dondur(true);
        ekran.configurationChange().visible();
    }

    @Test
    public void malHizmetDanismanlikBantSinirlari() throws Exception {
        ac(R.id.btnMalHizmetDanIhaleleri);
        long a = s.getEsikDeger_Madde13Alt(), o = s.getEsikDeger_Madde13Orta(), g = s.getEsikDeger_Madde8GenelButceMalHizmet(), k = s.getEsikDeger_Madde8KITMalHizmet();
        kontrol(1, false, "1.Adım", B1, 2, s.getSikayet_1_Bedel());
        kontrol(a, false, "1.Adım", B1, 2, s.getSikayet_1_Bedel());
        // Each band edge is checked at the threshold and one past it; a itself stays in step 1, a
        // + 1 moves to step 2.
        kontrol(a + 1, false, "2.Adım", B2, 0, s.getSikayet_1_Bedel());
        kontrol(o, false, "2.Adım", B2, 0, s.getSikayet_1_Bedel());
        kontrol(o + 1, false, "3.Adım", B3, 0, s.getSikayet_1_Bedel());
        kontrol(g - 1, true, "3.Adım", B3, 0, s.getSikayet_1_Bedel());
        // At g the step becomes 4 for either segment, but the "13 a" notice and three stars come
        // only with Genel Bütçe.
        kontrol(g, false, "4.Adım", B3, 0, s.getSikayet_1_Bedel());
        kontrol(g, true, "4.Adım", "13 a (28*** -40 Gün)", 3, s.getSikayet_1_Bedel());
        kontrol(k - 1, true, "4.Adım", "13 a (28*** -40 Gün)", 3, s.getSikayet_2_Bedel());
        kontrol(k, false, "5.Adım", "13 a (28*** - 40 Gün)", 3, s.getSikayet_2_Bedel());
        // The expected steps place Sikayet_1 between g and k and Sikayet_2 above k; each Sikayet_n
        // is the first amount of the next fee band.
        kontrol(s.getSikayet_1() - 1, false, "4.Adım", B3, 0, s.getSikayet_1_Bedel());
        kontrol(s.getSikayet_1(), false, "4.Adım", B3, 0, s.getSikayet_2_Bedel());
        kontrol(s.getSikayet_2() - 1, false, "5.Adım", "13 a (28*** - 40 Gün)", 3, s.getSikayet_2_Bedel());
        kontrol(s.getSikayet_2(), false, "5.Adım", "13 a (28*** - 40 Gün)", 3, s.getSikayet_3_Bedel());
        kontrol(s.getSikayet_3() - 1, false, "5.Adım", "13 a (28*** - 40 Gün)", 3, s.getSikayet_3_Bedel());
        kontrol(s.getSikayet_3(), true, "5.Adım", "13 a (28*** - 40 Gün)", 3, s.getSikayet_4_Bedel());
        // 1L << 31 is 2147483648, one past the largest int, and lands in the top fee band.
        kontrol(1L << 31, false, "5.Adım", "13 a (28*** - 40 Gün)", 3, s.getSikayet_4_Bedel());
    }

    @Test
    public void yapimBantSinirlari() throws Exception {
        ac(R.id.btnYapimIhaleleri);
        long o = s.getEsikDeger_Madde13Orta(), u = s.getEsikDeger_Madde13Ust(), y = s.getEsikDeger_Madde8Yapim();
        // Truncating division, e.g. y = 55000001 gives onda = 5500000 and yari = 27500000.
        long onda = (long) (y / 10.0), yari = (long) (y / 2.0);
        // The first entry on the fresh screen: the seekbar listener rebuilds the amount from its groups.
        kontrol(3000000000L, false, "5.Adım", "13 a-1 (28*** - 40 Gün) ", 3, s.getSikayet_4_Bedel());
        kontrol(o, false, "1.Adım", B1, 2, s.getSikayet_1_Bedel());
        kontrol(o + 1, false, "2.Adım", B2, 0, s.getSikayet_1_Bedel());
        // u still gives step 2 but already pays the second fee, so Sikayet_1 lies at or below u.
        kontrol(u, false, "2.Adım", B2, 0, s.getSikayet_2_Bedel());
        // Past u the notice moves to B3 while the step stays 2; step and notice change at
        // different thresholds here.
        kontrol(u + 1, false, "2.Adım", B3, 0, s.getSikayet_2_Bedel());
        kontrol(onda, false, "2.Adım", B3, 0, s.getSikayet_2_Bedel());
        kontrol(onda + 1, false, "3.Adım", B3, 0, s.getSikayet_2_Bedel());
        kontrol(yari - 1, false, "3.Adım", B3, 0, s.getSikayet_3_Bedel());
        kontrol(yari, false, "4.Adım", B3, 0, s.getSikayet_3_Bedel());
        kontrol(y - 1, false, "4.Adım", B3, 0, s.getSikayet_3_Bedel());
        kontrol(y, false, "5.Adım", "13 a-1 (28*** - 40 Gün) ", 3, s.getSikayet_3_Bedel());
        kontrol(s.getSikayet_3(), false, "5.Adım", "13 a-1 (28*** - 40 Gün) ", 3, s.getSikayet_4_Bedel());
    }

    /** The seekbars after a typed amount above their range and after the clear icon. */
    @Test
    public void yazilanVeSilinenTutardanSonraKaydiricilar() throws Exception {
        ac(R.id.btnYapimIhaleleri);
        EditText t = ekran.get().findViewById(R.id.editTextYaklasikMaliyet);
        SeekBar milyon = ekran.get().findViewById(R.id.seekBar1), bin = ekran.get().findViewById(R.id.seekBar2);
        t.setText("200000000");
        t.setText("300123456");
        // Moving the millions bar to 50 replaces only the millions part: 300123456 becomes 50
        // million plus the kept 123456, shown as "50.123.456".
        milyon.setProgress(50);
        assertEquals("50.123.456", t.getText().toString());
        // A touch release at the right edge of the field, where the clear icon sits.
        t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, t.getWidth() - 1, 1, 0));
        bin.setProgress(5);
        // Only "5.000" remains, so clearing also reset the millions part to zero.
        assertEquals("5.000", t.getText().toString());
    }
}
