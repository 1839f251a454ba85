/*
 * Copies the body of an HTTP or HTTPS response into a local file in 1024-byte chunks while driving
 * a ProgressDialog. Both methods first check storage-write permission through
 * Permissions.checkPermissions and do nothing if it returns false. Stream also checks the status
 * code first and throws with the text from GlobalVar.getCaptcha() on a 300 response. The code is
 * built to run on a background thread: it posts show() to the UI thread, then blocks on network
 * reads and a sleep. The finally block always dismisses the dialog and closes both streams.
 */
package com.zentanix.androidekap;

import android.app.Activity;
import android.app.ProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class StreamDonwload
{
    public void Stream(final Activity act, final ProgressDialog progress, File file, URLConnection urlConnection) throws Exception
    {
        InputStream input = null;
        OutputStream output = null;
        // The cast means callers must pass an HttpURLConnection; any other URLConnection throws
        // ClassCastException here.
        HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;

        // Asking for the response code sends the request, so a 300 response aborts before the file
        // is opened.
        if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_MULT_CHOICE) {
            throw new Exception(GlobalVar.getCaptcha());
        }

        // When permission is not granted the method returns normally, with no file written and no
        // exception.
        if (Permissions.checkPermissions(act, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, GlobalVar.STORAGE_REQUEST))
        {
            try {
                // getContentLength gives -1 when the length is unknown; integer division then
                // turns it into a dialog maximum of 0.
                int lenghtOfFile = urlConnection.getContentLength();
                input = new BufferedInputStream(urlConnection.getInputStream());
                output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Maximum and progress are both in whole kilobytes; a 5,000,000-byte body gives a
                // maximum of 4882.
                progress.setMax(lenghtOfFile / 1024);
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        progress.show();
                    }
                });
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    // The cast applies before the division, so after 3,000 bytes the progress is
                    // 3000 / 1024 = 2.
                    progress.setProgress((int) total / 1024);
                }
                // Keeps the dialog visible for 1.5 seconds after the last chunk, before the file
                // is flushed and closed.
                Thread.sleep(1500);
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Rethrows unchanged; the finally block below still dismisses the dialog and
                // closes the streams.
                throw e;
            } finally {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                // Calling close a second time on streams already closed above has no further
                // effect for these stream classes.
                if (output != null) output.close();
                if (input != null) input.close();
            }
        }
    }

    /**
     * Same copy loop as Stream, but it does no status-code check, so whatever body the server
     * returns is written to the file.
     */
    public void StreamHttps(final Activity act, final ProgressDialog progress, File file, HttpsURLConnection httpsurlConnection) throws Exception
    {
        InputStream input = null;
        OutputStream output = null;

        // Without permission it returns silently, just like Stream.
        if (Permissions.checkPermissions(act, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, GlobalVar.STORAGE_REQUEST))
        {
            try {
                int lenghtOfFile = httpsurlConnection.getContentLength();
                input = new BufferedInputStream(httpsurlConnection.getInputStream());
                output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                progress.setMax(lenghtOfFile / 1024);
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        progress.show();
                    }
                });
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    progress.setProgress((int) total / 1024);
                }
                Thread.sleep(1500);
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                throw e;
            } finally {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                if (output != null) output.close();
                if (input != null) input.close();
            }
        }
    }
}
