/*
 * Shared values live in plain static fields, so every caller in the process sees the same value.
 * Nothing synchronizes them, and values set through the setters last only until the process ends,
 * after which the initializers apply again.
 */
package com.zentanix.androidekap;

/**
 * Uygulama genelinde paylasilan degerler: servis adresleri, izin istek kodlari, tercih anahtarlari ve durum bayraklari.
 */
public class GlobalVar {

    /**
     * Request codes passed to Permissions.checkPermissions. They must stay distinct so the
     * permission result callback can tell which request answered.
     */
    public static final int STORAGE_REQUEST = 1;
    public static final int CALENDAR_REQUEST = 2;
    public static final int CALL_REQUEST = 3;
    public static final int CAMERA_REQUEST = 4;

    /**
     * 100 × 1024 × 1024 = 104857600 bytes.
     */
    private static final long YUZ_MB = 100L * 1024 * 1024;

    /**
     * The plain service is reached over http and the secure one over https. The setters replace
     * either base address for the rest of the process.
     */
    private static String servisUrl = "http://ekapws.kik.gov.tr/KikServisleri/MobilCihazBilgiServisi.svc/Rest/";
    private static String guvenliServisUrl = "https://ekapws.kik.gov.tr/KikServisleri/GuvenliMobilCihazBilgiServisi.svc/";
    private static String androidVersiyon = "M-EKAP";
    private static boolean check = false;
    private static boolean toastCheck = false;
    private static boolean ihaleDokuman = false;

    public static String getServisUrl() { return servisUrl; }

    public static void setServisUrl(String url) { servisUrl = url; }

    public static String getGuvenliServisUrl() { return guvenliServisUrl; }

    public static void setGuvenliServisUrl(String url) { guvenliServisUrl = url; }

    public static String getAndroidVersiyon() { return androidVersiyon; }

    public static void setAndroidVersiyon(String versiyon) { androidVersiyon = versiyon; }

    /**
     * A fixed Turkish text shown to the user; it is not read from any service response.
     */
    public static String getCaptcha() {
        return "Kısa sürede çok fazla istek yapıldı. Lütfen bir süre sonra tekrar deneyiniz.";
    }

    /**
     * Preferences file where NotificationHandler stores the user's notification choice.
     */
    public static String getUserPrefName() { return "MEKAP_Ayarlar"; }

    /**
     * Key of the boolean notification on/off choice inside that preferences file.
     */
    public static String getUserNotificationStatusKey() { return "bildirimDurumu"; }

    public static String getLogTagPushNotification() { return "PushNotification"; }

    public static long getYUZ_MB() { return YUZ_MB; }

    public static boolean isCheck() { return check; }

    public static void setCheck(boolean value) { check = value; }

    public static boolean isToastCheck() { return toastCheck; }

    public static void setToastCheck(boolean value) { toastCheck = value; }

    public static boolean isIhaleDokuman() { return ihaleDokuman; }

    public static void setIhaleDokuman(boolean value) { ihaleDokuman = value; }
}
