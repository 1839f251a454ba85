package com.zentanix.androidekap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.Bilgiler;

import java.util.HashMap;

/**
 * Registers this device for push notifications at the secure service (push token as DeviceId), or
 * removes it. The network work runs on its own thread.
 */
public class NotificationHandler {
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /** GCM project number of the push sender; its value is not in the source. */
    private static final String SENDER_ID = "";
    private static final String userNotificationStatusKey = GlobalVar.getUserNotificationStatusKey();

    private Context context;
    private SessionManager sessionManager;

    public NotificationHandler(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context.getApplicationContext());
    }

    /** Token and the app version it was registered under. */
    public SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(NotificationHandler.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Paket bulunamadı: " + e);
        }
    }

    /** Stores the choice "on", gets a push token and registers it (or, if the token changed, updates the old record). */
    public void cihazKaydet() {
        bildirimDurumuKaydet(true);
        new Thread(new Runnable() {
            public void run() {
                Context appContext = context.getApplicationContext();
                SharedPreferences gcmPrefs = getGcmPreferences(appContext);
                String eskiRegId = gcmPrefs.getString(PROPERTY_REG_ID, "");
                try {
                    String regId = GoogleCloudMessaging.getInstance(appContext).register(SENDER_ID);
                    GuvenliMobilCihazBilgiServisi servis = new GuvenliMobilCihazBilgiServisi();
                    Bilgiler bilgi = cihazBilgileri(sessionManager, regId);
                    BoolResult sonuc;
                    if (!eskiRegId.equals("") && !eskiRegId.equals(regId))
                        sonuc = servis.CihazGuncelle(bilgi, eskiRegId, sessionManager);
                    else
                        sonuc = servis.CihazKaydet(bilgi, sessionManager);
                    if (sonuc.isSonuc()) {
                        gcmPrefs.edit().putString(PROPERTY_REG_ID, regId)
                                .putInt(PROPERTY_APP_VERSION, getAppVersion(appContext)).apply();
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(context, e);
                }
            }
        }).start();
    }

    /**
     * Removes the registered token at the service. At logout (SessionManager.HASTOBELOGOUT) the
     * session ends at once, so the menu rebuilt after this call is the logged-out one, and the
     * request goes with the credentials of the session that ended; otherwise the choice "off" is stored.
     */
    public void cihazSil() {
        final SessionManager oturum;
        if (SessionManager.HASTOBELOGOUT) {
            final HashMap<String, String> kullanici = sessionManager.getUserDetails();
            oturum = new SessionManager(context.getApplicationContext()) {
                @Override
                public HashMap<String, String> getUserDetails() {
                    return kullanici;
                }
            };
            sessionManager.SesionClear();
            SessionManager.HASTOBELOGOUT = false;
        } else {
            bildirimDurumuKaydet(false);
            oturum = sessionManager;
        }
        String regId = getGcmPreferences(context.getApplicationContext()).getString(PROPERTY_REG_ID, "");
        if (regId.equals(""))
            return;
        final Bilgiler bilgi = cihazBilgileri(oturum, regId);
        new Thread(new Runnable() {
            public void run() {
                try {
                    new GuvenliMobilCihazBilgiServisi().CihazSil(bilgi, oturum);
                } catch (Exception e) {
                    ExceptionHandler.handle(context, e);
                }
            }
        }).start();
    }

    private Bilgiler cihazBilgileri(SessionManager oturum, String deviceId) {
        HashMap<String, String> kullanici = oturum.getUserDetails();
        Bilgiler bilgi = new Bilgiler("", "", kullanici.get("user"), kullanici.get("organizas"), "", "", "", "", 0, false);
        bilgi.setPlatform(2);
        bilgi.setDeviceId(deviceId);
        return bilgi;
    }

    private void bildirimDurumuKaydet(boolean durum) {
        context.getSharedPreferences(GlobalVar.getUserPrefName(), Context.MODE_PRIVATE).edit()
                .putBoolean(userNotificationStatusKey, durum).apply();
    }
}
