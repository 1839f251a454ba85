/*
 * Logs the exception on the calling thread, then posts a Runnable to the main looper that picks
 * the message and shows the toast there. A Toast needs a thread with a Looper, and a plain worker
 * thread has none.
 */
package com.zentanix.androidekap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Hatalari kullaniciya gosterir; calisan is parcaciklarindan da cagrilir, mesaj ana is parcaciginda gosterilir.
 */
public class ExceptionHandler {

    public static void handle(final Context context, final Exception e) {
        Log.e("M-EKAP", "Hata", e);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String mesaj = e.getMessage();
                // JSON errors, I/O errors and exceptions without a message all show the generic
                // connection string instead of their own text.
                if (mesaj == null || mesaj.isEmpty() || e instanceof org.json.JSONException || e instanceof java.io.IOException) {
                    mesaj = context.getString(R.string.msj_InternetBaglanti);
                }
                Toast.makeText(context, mesaj, Toast.LENGTH_LONG).show();
            }
        });
    }
}
