/*
 * Robolectric tests that start the app the way the launcher would, then check its first screen and
 * its navigation drawer. baslat builds the activity, cekmeceOgeleri flattens the drawer's visible
 * entries, and icerik reads the fragment in the content frame. The tests combine these helpers,
 * once logged out and once after a login session is stored.
 */
package com.zentanix.androidekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.zentanix.androidekap.activity.MainActivity;
import com.zentanix.androidekap.fragment.IhaleAramaFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): the host launches the manifest's launcher activity against the EKAP
 * stand-in, writes target/ekran.png and prints the title and the drawer's items.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaslatTest {

    @Before
    public void setUp() throws Exception {
        // Ortam.hazirla runs before every test, before any activity is built.
        Ortam.hazirla();
    }

    static MainActivity baslat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test follows whatever the
        // manifest marks as the launcher; the cast below fails if that is not MainActivity.
        Intent giris = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> sinif = Class.forName(giris.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, and visible attaches its
        // window so the decor view has a size to draw.
        MainActivity ekran = (MainActivity) Robolectric.buildActivity(sinif, giris).setup().visible().get();
        Ortam.dinlen();
        return ekran;
    }

    static List<MenuItem> cekmeceOgeleri(Activity ekran) {
        List<MenuItem> ogeler = new ArrayList<>();
        Menu menu = Ortam.cekmece(ekran);
        for (int i = 0; i < menu.size(); i++) {
            // Only second-level entries are collected: every top-level item is expected to carry a
            // submenu, and hidden entries are skipped.
            SubMenu alt = menu.getItem(i).getSubMenu();
            for (int j = 0; j < alt.size(); j++) {
                if (alt.getItem(j).isVisible()) {
                    ogeler.add(alt.getItem(j));
                }
            }
        }
        return ogeler;
    }

    static Fragment icerik(AppCompatActivity ekran) {
        return ekran.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void uygulamaCikisYapilmisOlarakIhaleAramaEkraniylaAcilir() throws Exception {
        MainActivity ekran = baslat();

        String baslik = String.valueOf(ekran.getSupportActionBar().getTitle());
        System.out.println("Başlık: " + baslik);
        StringBuilder cekmece = new StringBuilder();
        for (MenuItem oge : cekmeceOgeleri(ekran)) {
            cekmece.append(oge.getTitle()).append(" | ");
        }
        System.out.println("Çekmece: " + cekmece);

        View kok = ekran.getWindow().getDecorView();
        // Draws the whole window into a bitmap and saves it as a PNG; the target folder must
        // already exist, or FileOutputStream throws.
        Bitmap resim = Bitmap.createBitmap(kok.getWidth(), kok.getHeight(), Bitmap.Config.ARGB_8888);
        kok.draw(new Canvas(resim));
        try (FileOutputStream out = new FileOutputStream(new File("target/ekran.png"))) {
            resim.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(icerik(ekran) instanceof IhaleAramaFragment);
        Menu menu = Ortam.cekmece(ekran);
        // The action bar title must match the tender search item's title, and the drawer must
        // offer login while hiding the user name entry.
        assertEquals(menu.findItem(R.id.nav_ihale).getTitle().toString(), baslik);
        assertTrue(menu.findItem(R.id.nav_giris).isVisible());
        assertFalse(menu.findItem(R.id.nav_username).isVisible());
    }

    private static void herOgeAcilir(MainActivity ekran) throws Exception {
        for (MenuItem oge : cekmeceOgeleri(ekran)) {
            // Logs are cleared first, so only the messages from this entry are checked.
            ShadowLog.clear();
            ekran.onNavigationItemSelected(oge);
            Ortam.dinlen();
            // Each entry must leave a fragment in the content frame, be marked as checked and log
            // nothing under the M-EKAP tag; the entry's title serves as the failure message.
            assertNotNull(oge.getTitle().toString(), icerik(ekran));
            assertTrue(oge.getTitle().toString(), oge.isChecked());
            assertTrue(oge.getTitle() + ": " + ShadowLog.getLogsForTag("M-EKAP"), ShadowLog.getLogsForTag("M-EKAP").isEmpty());
        }
    }

    @Test
    public void cekmecedekiHerOgeEkraniniHatasizAcar() throws Exception {
        herOgeAcilir(baslat());

        SessionManager oturum = new SessionManager(RuntimeEnvironment.getApplication());
        // The session and its update are written before a new activity is launched, so the second
        // pass goes through the drawer in the logged-in state.
        oturum.createLoginSession("12345678901", "Ekap.2026", "AYŞE YILMAZ");
        oturum.LoginSessionUpdate("1001", "Yılmaz Yapı ve Ticaret Ltd. Şti.", "Şirket Müdürü", "md5-1001");
        herOgeAcilir(baslat());
    }
}
