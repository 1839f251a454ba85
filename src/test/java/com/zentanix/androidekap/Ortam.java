package com.zentanix.androidekap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import hoststub.TakvimSaglayici;

/**
 * The host's part for tests and the start: what the device and its other apps give the app
 * (the EKAP stand-in, mounted storage, granted permissions, the calendar provider, other apps).
 */
public class Ortam {

    public static void hazirla() throws Exception {
        ekapstub.EkapSunucu.baslat();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(TakvimSaglayici.class, "com.android.calendar");
        // FileProvider keeps each authority's root from its first use; the host gives every test its own storage.
        Field kok = FileProvider.class.getDeclaredField("sCache");
        kok.setAccessible(true);
        ((Map<?, ?>) kok.get(null)).clear();
    }

    /** Another app that answers the intent (a viewer, a mail app), for code that asks the package manager first. */
    public static void uygulamaEkle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "host.uygulama";
        info.activityInfo.name = "host.uygulama.Ekran";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Runs the main looper until the condition holds (background work comes back through it); at most about 20 s. */
    public static boolean bekle(Callable<Boolean> kosul) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (kosul.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets background work that was started come back (about 1.5 s). */
    public static void dinlen() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
