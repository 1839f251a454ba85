/*
 * Shows the details of one notification, fetched by the "notificationId" intent extra. A worker
 * thread calls GetirBildirimByBildirimId while a progress dialog is on screen, and runOnUiThread
 * then fills the text views and loads the HTML body into a WebView. The bildirim field carries the
 * result between the two threads. Back and the up arrow share one rule: if the task's base
 * activity is MainActivity, back behaves as usual; otherwise the app's launch activity is
 * restarted with BildirimListesiniAc set to true.
 */
package com.zentanix.androidekap.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.MobilBildirim;

import java.util.List;

public class BildirimDetayActivity extends AppCompatActivity {
    public static final String TAG = "M-EKAP_TAG_BILDIRIM";

    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    MobilBildirim bildirim;

    private TextView tipText, tarihText, iknText,organizasyonText;
    private WebView icerikWebView;

    @Override
    public void onBackPressed() {

        // getRunningTasks(1) gives the current task, and its base activity shows which screen
        // started it.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).baseActivity;

        Log.d(TAG, "Geri TUŞUNA BASILDI ::" + taskInfo.get(0).baseActivity.getClassName() + "   Package Name :  " + componentInfo.getPackageName());

        if (taskInfo.get(0).baseActivity.getClassName().equals(MainActivity.class.getName())) {
            super.onBackPressed();
        } else {
            // Relaunches the app's launch activity with CLEAR_TOP and the BildirimListesiniAc
            // extra, then closes this screen.
            Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra("BildirimListesiniAc",true);
            startActivity(launchIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bildirim_detay);

        Bundle extras;
        extras = getIntent().getExtras();

        sessionManager = new SessionManager(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = getApplicationContext();

        tipText = (TextView) findViewById(R.id.textViewBildirimTipi);
        tarihText = (TextView) findViewById(R.id.textViewOlusturmaTarihi);
        iknText = (TextView) findViewById(R.id.textViewIKN);
        organizasyonText = (TextView) findViewById(R.id.textViewOrganizasyon);
        icerikWebView = (WebView) findViewById(R.id.webViewBildirim);

        // Stays on screen until every path below, whether success, empty result or exception,
        // dismisses it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msj_yukleniyor), true);
        new Thread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            public void run() {

                GuvenliMobilCihazBilgiServisi servis = new GuvenliMobilCihazBilgiServisi();
                try {
                    // Only the user and organizas session values are filled; the other fields are
                    // empty, 0 or false, and the platform is then set to 2 with an empty device
                    // id.
                    Bilgiler bilgiler = new Bilgiler("", "", sessionManager.getUserDetails().get("user"),
                            sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, false);
                    bilgiler.setPlatform(2);
                    bilgiler.setDeviceId("");
                    String bildirimId = extras.getString("notificationId");
                    // A null extras bundle or a service failure throws, which is caught below: the
                    // progress dialog is closed, the error is handed off and the return skips the
                    // UI update.
                    bildirim = servis.GetirBildirimByBildirimId(bilgiler,bildirimId,sessionManager);
                } catch (Exception ex) {
                    progressDialog.dismiss();
                    ExceptionHandler.handle(BildirimDetayActivity.this,ex);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null result gives a centered toast and leaves the fields empty.
                            if (bildirim != null) {
                                tipText.setText(bildirim.getBildirimKaynakTipi());
                                tarihText.setText(bildirim.getOlusturmaTarihi());
                                // IKN is shown as IknYil/IknSayi, so "A" and "B" give "A/B". A
                                // dash is shown when either part is null, empty or the text
                                // "null".
                                if(bildirim.getIknYil() == null || bildirim.getIknSayi() == null || bildirim.getIknYil().equals("") || bildirim.getIknSayi().equals("")
                                        || bildirim.getIknYil().equals("null") || bildirim.getIknSayi().equals("null"))
                                {
                                    iknText.setText("-");
                                }
                                else
                                {
                                    iknText.setText(String.format("%s/%s",bildirim.getIknYil(),bildirim.getIknSayi()));
                                }

                                if(bildirim.getOrganizasyon() == null || bildirim.getOrganizasyon().equals("") || bildirim.getOrganizasyon().equals("null"))
                                {
                                    organizasyonText.setText("-");
                                }
                                else
                                {
                                    organizasyonText.setText(bildirim.getOrganizasyon());
                                }
                                // A wide viewport with overview mode fits the page to the screen
                                // width, and built-in zoom lets the user enlarge it.
                                WebSettings settings = icerikWebView.getSettings();
                                settings.setDefaultFontSize(24);
                                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                                settings.setBuiltInZoomControls(true);
                                settings.setSupportZoom(true);
                                settings.setUseWideViewPort(true);
                                settings.setLoadWithOverviewMode(true);
                                icerikWebView.getSettings().setJavaScriptEnabled(true);
                                // The body is loaded as UTF-8 HTML with an empty base URL.
                                icerikWebView.loadDataWithBaseURL("", bildirim.getIcerik(), "text/html", "UTF-8", "");
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                Toast toast = Toast.makeText(BildirimDetayActivity.this, "Bildirim detay bilgisine ulaşılamadı.", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (Exception ex) {
                            progressDialog.dismiss();
                            ExceptionHandler.handle(BildirimDetayActivity.this,ex);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Stores the new intent, marked with AppResumed, so later getIntent calls return it; the shown
     * content is not reloaded, because only onCreate reads the extras.
     */
    @Override protected void onNewIntent(Intent intent) {
        intent.putExtra("AppResumed", true);
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * The up arrow goes through onBackPressed, so it follows the same relaunch rule. Items handled
     * here return true, and all others return super's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            {
                this.onBackPressed();
                break;
            }
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
}
