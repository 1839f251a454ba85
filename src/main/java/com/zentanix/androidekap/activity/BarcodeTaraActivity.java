/*
 * Scans a bid key barcode with the camera, checks it, shows its fields in a dialog, saves it to
 * the local database and can add a calendar event before its deadline. Preview frames go through
 * previewCallback to the ZBar scanner. A hit stops the preview, compares the SHA1 hash after "&"
 * with the data before it, and splits that data on "#" into a TeklifAnahtari. Kaydet inserts or
 * updates the record, then askCalendarReminder and, once WRITE_CALENDAR is granted,
 * saveCalendarEvent run. On newer platforms onActivityResult finds the new event by comparing the
 * highest event id before and after.
 */
package com.zentanix.androidekap.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SHA1Convert;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.dto.CameraPreview;
import com.zentanix.androidekap.dto.DatabaseHelper;
import com.zentanix.androidekap.dto.TeklifAnahtari;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Barcode taramak için açılan aktivitedir.
 * Teklif Anahtari Barkodunun taranmasını sağlar.
 */
public class BarcodeTaraActivity extends AppCompatActivity implements View.OnClickListener{

    /** Kamera için gerekli tanımalanan değeralrdır.*/
    private Camera camera;
    /**
     * Created on the main thread in onCreate; it schedules the repeating autofocus requests.
     */
    private Handler handler;
    private CameraPreview cameraPreview;
    /**
     * One ZBar scanner is reused for every preview frame, and its results are read right after
     * each successful scanImage.
     */
    ImageScanner imageScanner;

    /** Veri tabanaı.*/
    DatabaseHelper databaseHelper;

    /** Oturum yöneticisi.*/
    SessionManager sessionManager;

    /**
     * Shows the decoded IKN, deadline and key; both of its buttons are handled by onClick.
     */
    Dialog teklifDialog;
    Button kaydetButton;
    Button yenidenTaraButton;

    TextView iknText;
    /**
     * Holds the deadline as "dd MMMM yyyy HH:mm" with Turkish month names. saveCalendarEvent
     * parses this text back with convertDate(..., true), so the display pattern and that parse
     * pattern must stay the same.
     */
    TextView sonGondermeText;
    TextView anahtarText;

    /**
     * Last key that passed the hash check; Kaydet saves this object.
     */
    TeklifAnahtari teklifAnahtari;
    /**
     * Copy of savedTeklifId taken when the calendar step starts, so onActivityResult can link the
     * new event to the saved record; -1 means no record.
     */
    long teklifRecordId = -1;

    /**
     * Row id of the inserted or updated key, or -1 when nothing is saved or saving failed;
     * askCalendarReminder and onRequestPermissionsResult check it before going on.
     */
    long savedTeklifId = -1;

    /**
     * IKN that marks a test barcode: it is shown with a success message, but it cannot be saved.
     */
    private String testBarcode = "2999/1234.5";

    static {
        // Loads the native iconv library in the class initializer, so it is in place before
        // onCreate creates the ZBar ImageScanner.
        System.loadLibrary("iconv");
    }

    /**
     * True while a valid key is on screen; the rescan button acts only when it is set.
     */
    private boolean barcodeRead = false;
    /**
     * Keeps the autofocus loop going. It is cleared when a code is found or the camera is
     * released, and set again when scanning restarts.
     */
    private boolean scanning = true;

    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Focus is requested only while scanning, so the loop stops once a code has been read.
            if(scanning)
            camera.autoFocus(autoFocusCallback);
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Every finished focus attempt, successful or not, schedules the next one 1000 ms
            // later, so the camera refocuses about once a second while scanning.
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    /**
     * Opens the camera and builds the preview and the result dialog. After this, the camera is
     * reopened only in onResume, and only if onPause released it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_tara);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Teklif Anahtarı Oku");
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        databaseHelper = new DatabaseHelper(this);
        handler = new Handler();
        // Can be null when the camera can't be opened, because getCameraInstance logs the error
        // and returns null instead of throwing.
        camera = getCameraInstance();
        sessionManager = new SessionManager(getApplicationContext());
        imageScanner = new ImageScanner();
        // A density of 3 on both axes makes ZBar scan every third pixel line in each direction,
        // which is faster than scanning every line.
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);
        // The preview gets both callbacks, so frames reach previewCallback and focus results reach
        // autoFocusCallback.
        cameraPreview = new CameraPreview(this,camera,previewCallback,autoFocusCallback);

        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        preview.addView(cameraPreview);

        // Configure/initialize the popup dialog
        teklifDialog = new Dialog(this,R.style.AppTheme_Dialog);
        teklifDialog.setTitle("Teklif Anahtarı");
        teklifDialog.setContentView(R.layout.dialog_teklif_anahtari);

        // The buttons and text views belong to the dialog's layout, so they are looked up on
        // teklifDialog and not on the activity.
        kaydetButton = (Button) teklifDialog.findViewById(R.id.buttonBarcodeKaydet);
        yenidenTaraButton = (Button) teklifDialog.findViewById(R.id.buttonBarcodeYenidenTara);

        kaydetButton.setOnClickListener(this);
        yenidenTaraButton.setOnClickListener(this);

        iknText = (TextView) teklifDialog.findViewById(R.id.textBarcodeIKN);
        sonGondermeText = (TextView) teklifDialog.findViewById(R.id.textBarcodeSonGondermeTarih);
        anahtarText = (TextView) teklifDialog.findViewById(R.id.textBarcodeAnahtar);



    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                {
                    // The up arrow closes the screen, and the item is still passed on to super.
                    this.finish();
                    break;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps each preview frame in a ZBar image and handles every decoded symbol. Any exception
     * from scanning, parsing or display goes to ExceptionHandler.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();

                // "Y800" means 8-bit grayscale, so ZBar reads the first width*height bytes. In the
                // default NV21 preview format these bytes are the luminance plane.
                Image barcode = new Image(size.width, size.height, "Y800");
                barcode.setData(data);

                // Returns the number of symbols found; zero means wait for the next frame.
                int result = imageScanner.scanImage(barcode);

                if (result != 0) {
                    // Clearing the flag and the callback and stopping the preview keep later
                    // frames from opening more dialogs; yenidenTara undoes all three steps.
                    scanning = false;
                    BarcodeTaraActivity.this.camera.setPreviewCallback(null);
                    BarcodeTaraActivity.this.camera.stopPreview();

                    SymbolSet syms = imageScanner.getResults();
                    for (Symbol sym : syms) {
                        String scannedData = sym.getData();

                        // The expected form is data&hash, for example a#b#c#2#d#n&h, where h must
                        // equal SHA1Convert.getHash("a#b#c#2#d#n"). Only the first two "&" parts
                        // are read.
                        String[] dataArray = scannedData.split("&");
                        // Veri ve özet değeri birlikte olmalıdır
                        if(dataArray.length > 1)
                        {
                            String hashLocal = SHA1Convert.getHash(dataArray[0]);
                            // If the hash doesn't match, the error alert is shown and its button
                            // restarts scanning.
                            if(hashLocal.equals(dataArray[1]))
                            {
                                // The fields in order are IKN, SonGondermeTarihi as "yyyy-MM-dd
                                // HH:mm", the key, an integer IstekliTip, OrganizasyonId, and a
                                // Base64 UTF-8 organization name. Fewer than six fields or a
                                // non-numeric fourth field throws an exception, which ends in the
                                // outer catch.
                                String[] teklifArray = dataArray[0].split("#");
                                teklifAnahtari = new TeklifAnahtari();
                                teklifAnahtari.setIKN(teklifArray[0]);
                                teklifAnahtari.setSonGondermeTarihi(teklifArray[1]);
                                teklifAnahtari.setTeklifAnahtari(teklifArray[2]);
                                teklifAnahtari.setIstekliTip(Integer.parseInt(teklifArray[3]));
                                teklifAnahtari.setOrganizasyonId(teklifArray[4]);
                                try {
                                    teklifAnahtari.setOrganisazyonAdi(new String(Base64.decode(teklifArray[5],Base64.DEFAULT),"UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                iknText.setText(teklifArray[0]);
                                SimpleDateFormat dfg = new SimpleDateFormat("dd MMMM yyyy HH:mm", new Locale("tr", "TR"));
                                // The raw date is parsed with the barcode pattern and shown again
                                // with Turkish month names. If the date can't be parsed,
                                // convertDate returns 0 and the epoch is shown.
                                sonGondermeText.setText(dfg.format(new Date(convertDate(teklifArray[1],false))));
                                anahtarText.setText(teklifArray[2]);

                                // Kaydet is made visible on every read because the test branch
                                // below hides it.
                                kaydetButton.setVisibility(View.VISIBLE);
                                teklifDialog.show();
                                barcodeRead = true;
                                if(teklifArray[0].equals(testBarcode))
                                {
                                    // Hiding Kaydet keeps the test key out of the database; the
                                    // alert only confirms that reading works.
                                    kaydetButton.setVisibility(View.INVISIBLE);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeTaraActivity.this);
				                    builder.setTitle("Barkod okuma test.");
				                    builder.setMessage("Barkod başarı ile okunmuştur.");
				                    builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
				                                public void onClick(DialogInterface dialog, int whichButton) {
				                                }
				                            });
				                    builder.show();
                                }
                            }
                            else
                            {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeTaraActivity.this); //Okutmuş olduğunuz Teklif Anahtarı Hatalıdır. Yeniden Okutunuz.
                                builder.setTitle("HATA");
                                builder.setMessage("Okutmuş olduğunuz Teklif Anahtarı Hatalıdır. Yeniden Okutunuz.");
                                builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                yenidenTara();
                                            }
                                        });
                                builder.show();
                            }
                        }
                        else
                        {
                            // With no "&" part there is no hash to check, so the code is rejected
                            // the same way as a hash mismatch.
                            AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeTaraActivity.this);
                            builder.setTitle("HATA");
				            builder.setMessage("Okutmuş olduğunuz Teklif Anahtarı Hatalıdır. Yeniden Okutunuz.");
				            builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
				                        public void onClick(DialogInterface dialog, int whichButton) {
                                            yenidenTara();
				                        }
				                    });
				            builder.show();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(BarcodeTaraActivity.this,ex);
            }
        }
    };

    /** Aktivite duraklatıldığında kamerayı serbest bırakır. */
    @Override
    public void onPause() {
        super.onPause();
        // Releasing here lets other apps use the camera; onResume sees camera as null and opens it
        // again.
        releaseCamera();
    }

    /** Ekrana dönüldüğünde duraklatmada bırakılan kamerayı yeniden açar; yeni önizleme taramayı başlatır. */
    @Override
    public void onResume() {
        super.onResume();
        // camera is null only after onPause, so the first onResume after onCreate leaves the setup
        // as it is.
        if (camera == null) {
            camera = getCameraInstance();
            scanning = true;
            FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
            // The old preview is bound to the released camera, so it is removed and a new one is
            // built on the new instance.
            preview.removeView(cameraPreview);
            cameraPreview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
            preview.addView(cameraPreview);
        }
    }

    /**
     * Clearing scanning first stops the autofocus loop. The preview callback is removed before
     * release, and null tells onResume to reopen the camera.
     */
    private void releaseCamera() {
        if (camera != null){
            scanning = false;
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera; any failure is logged and
     * gives null.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open();
        }
        catch (Exception e){
            e.printStackTrace();
            Log.e("CAMERA",e.getMessage());
        }
        return c;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBarcodeKaydet: {

                // teklifAnahatarKontrol returns "" when no record matches this IKN, IstekliTip and
                // OrganizasyonId. Otherwise the returned string is used as the existing row id.
                String oncekiAnahtar = databaseHelper.teklifAnahatarKontrol(teklifAnahtari.getIKN(),
                        teklifAnahtari.getIstekliTip(), teklifAnahtari.getOrganizasyonId());
                if (oncekiAnahtar.equals("")) {
                    // The insert result becomes savedTeklifId, which askCalendarReminder checks
                    // against -1.
                    savedTeklifId = databaseHelper.insertTeklif(teklifAnahtari);

                    askCalendarReminder();

                } else {
                    final String existingKey = oncekiAnahtar;
                    AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeTaraActivity.this);
                    builder.setMessage("Bu teklif anahtarı önceden yüklenmiş.")
                            .setPositiveButton(R.string.devamet, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The existing key string is parsed as the row id only when
                                    // updateTeklif reports exactly 1. Any other result gives -1,
                                    // and askCalendarReminder then shows the failure toast.
                                    savedTeklifId = databaseHelper.updateTeklif(teklifAnahtari, existingKey) == 1 ? Long.parseLong(existingKey) : -1;
                                    askCalendarReminder();
                                }
                            })
                            .setNegativeButton(R.string.iptal, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel leaves the stored key unchanged and closes the
                                    // screen.
                                    dialog.dismiss();
                                    databaseHelper.close();
                                    teklifDialog.dismiss();
                                    BarcodeTaraActivity.this.finish();
                                }
                            });
                    builder.create().show();
                }

                break;
            }
            case R.id.buttonBarcodeYenidenTara: {
                if(barcodeRead)
                {
                    teklifDialog.dismiss();
                    yenidenTara();
                }
                break;
            }
        }
    }

    /**
     * Reverses what a successful read did: it reattaches previewCallback, restarts the preview,
     * sets scanning and starts the autofocus loop again. It needs a non-null camera.
     */
    public void yenidenTara() {
        barcodeRead = false;
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
        scanning = true;
        // A direct autoFocus call is needed because the loop stopped while scanning was false;
        // from here its callback keeps the loop running.
        camera.autoFocus(autoFocusCallback);
    }

    /** Hatırlatıcı eklemek için dialogu açar.*/
    private void askCalendarReminder() {
        // -1 means the insert or update failed, so the user is asked to scan again and the screen
        // stays open.
        if (savedTeklifId == -1) {
            Toast.makeText(this, "Teklif anahtarı Kayıt edilemedi. Terar QR Kodu okutunuz.", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeTaraActivity.this);
            builder.setMessage("Teklif anahtarı başarı ile kayıt edilmiştir." +
                    "Bu teklif anahtarı için telefonunuzun takvimine bildirim eklemek ister misiniz?")
                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // When checkPermissions returns true, the event is saved at once.
                            // Otherwise the flow goes on in onRequestPermissionsResult under the
                            // same GlobalVar.CALENDAR_REQUEST code.
                            if (Permissions.checkPermissions(BarcodeTaraActivity.this, Manifest.permission.WRITE_CALENDAR, GlobalVar.CALENDAR_REQUEST))
                            {
                                saveCalendarEvent();
                            }
                        }
                    })
                    .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining keeps the saved key and closes the screen without a
                            // calendar entry.
                            dialog.dismiss();
                            databaseHelper.close();
                            teklifDialog.dismiss();
                            BarcodeTaraActivity.this.finish();
                        }
                    });
            builder.create().show();
        }
    }

    /** Hatırlatıcı kaydeder.*/
    private void saveCalendarEvent() {
        // eventsUri and contentResolver must be set here first, because getNewEventId,
        // addCalendarEvent and addEventReminder read them.
        eventsUri = Uri.parse(getCalendarBaseUri() + "events");
        contentResolver = getContentResolver();
        // The highest event id before adding lets onActivityResult tell whether the calendar app
        // saved a new event.
        eventIdBefore = getNewEventId();
        teklifRecordId = savedTeklifId;
        // The deadline text shown in the dialog is parsed back with the Turkish pattern and used
        // as the event's end time.
        long eventId = addCalendarEvent(iknText.getText().toString() + " teklif anahtarı gönderme zamanı",
                "Teklif anahtarını gönderme zamanı",
                convertDate(sonGondermeText.getText().toString(), true));

        // Only the direct insert branch returns a real id. The editor branch returns -1, and in
        // that case onActivityResult closes the screen.
        if (eventId != -1) {
            databaseHelper.updateCalenderId(getNewEventId(), String.valueOf(teklifRecordId));
            databaseHelper.close();
            teklifDialog.dismiss();
            this.finish();
        }
    }

    /**
     * Set in saveCalendarEvent and shared with addCalendarEvent, addEventReminder, getNewEventId
     * and onActivityResult.
     */
    Uri eventsUri;
    ContentResolver contentResolver;
    long eventIdBefore = -1;

    /** Yeni etkinlik oluşturur....*/
    private long addCalendarEvent(String title, String description, long datetime) {
        // From API 14 on, the system event editor is opened with request code 1 and -1 is
        // returned, because the id is known only after the user saves. Below API 14 the event is
        // inserted directly and its id is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");

            // The start is 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours before the
            // deadline; the deadline itself is the end.
            long startDate = datetime - 3 * 60 * 60 * 1000;
            long endDate = datetime;

            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate);
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            intent.putExtra(CalendarContract.Events.HAS_ALARM, true);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate);
            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
            // Both branches write to calendar id 1.
            intent.putExtra(CalendarContract.Events.CALENDAR_ID, 1);
            startActivityForResult(intent, 1);
            return -1;
        } else {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, 1);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.ALL_DAY, 0);
            long startDate = datetime - 3 * 60 * 60 * 1000;
            event.put(CalendarContract.Events.DTSTART, startDate);
            event.put(CalendarContract.Events.DTEND, datetime);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put("visibility", 0);
            event.put(CalendarContract.Events.HAS_ALARM, 1);// 0 for false, 1 for true
            String timeZone = Time.getCurrentTimezone();
            event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);

            Uri eventUri = contentResolver.insert(eventsUri, event);
            // The new event's id is the last path segment of the URI returned by the insert.
            long eventIdNew = Long.parseLong(eventUri.getLastPathSegment());

            addEventReminder(eventIdNew);
            return Long.parseLong(eventUri.getLastPathSegment());
        }
    }

    /** Etkinliğe hatırlatıcı ekler.*/
    private void addEventReminder(long eventId) {
        // Adds an alert-type reminder 10 minutes before the given event.
        String uriString = getCalendarBaseUri() + "reminders";
        Uri REMINDERS_URI = Uri.parse(uriString);
        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        reminders.put(CalendarContract.Reminders.MINUTES, 10);
        contentResolver.insert(REMINDERS_URI, reminders);
    }

    /** URL.*/
    private String getCalendarBaseUri() {
        Log.d("Versiyon",Build.VERSION.SDK_INT + "");
        return "content://com.android.calendar/";
    }

    /** Tarih için.*/
    public long convertDate(String sDate, Boolean trLocale )
    {
        // Returns 0 when parsing fails, after the error is passed to ExceptionHandler; callers
        // then work with the epoch.
        long returnValue = 0l;
        SimpleDateFormat sdf;
        // false parses the barcode's "yyyy-MM-dd HH:mm"; true parses the dialog's "dd MMMM yyyy
        // HH:mm" with Turkish month names.
        if(!trLocale)
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("tr", "TR"));
        else
            sdf = new SimpleDateFormat("dd MMMM yyyy HH:mm", new Locale("tr", "TR"));
        try {
            Date date = sdf.parse(sDate);
            returnValue = date.getTime();
        } catch (ParseException ex) {
            ExceptionHandler.handle(getApplicationContext(),ex);
        }
        return returnValue;
    }

    /** Id için.*/
    public long getNewEventId() {
        // Takes MAX(_id) of the events table as the latest event id; eventsUri and contentResolver
        // must be set before this runs.
        Cursor cursor = contentResolver.query(eventsUri, new String[]{"MAX(_id) as max_id"}, null, null, "_id");
        cursor.moveToFirst();
        long max_val = cursor.getLong(cursor.getColumnIndex("max_id"));
        cursor.close();
        return max_val;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Request code 1 comes from the editor intent. A max id higher than eventIdBefore
                // means the user saved an event, which is then linked to the record and given a
                // reminder.
                long eventIdNew = getNewEventId();
                if (eventIdBefore < eventIdNew) {
                    if (teklifRecordId != -1) {
                        databaseHelper.updateCalenderId(eventIdNew, String.valueOf(teklifRecordId));
                        addEventReminder(eventIdNew);
                        databaseHelper.close();
                        teklifDialog.dismiss();
                        this.finish();
                    }

                } else {
                    // When no new event appears, for example after the editor is cancelled, the
                    // screen still closes and the key stays saved.
                    databaseHelper.close();
                    teklifDialog.dismiss();
                    this.finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        if (requestCode == GlobalVar.CALENDAR_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // savedTeklifId is checked again, so a failed save does not lead to a calendar
                // event even after the permission is granted.
                if (savedTeklifId != -1) {
                    saveCalendarEvent();
                }
            } else {
                // Refused: the key stays saved without a reminder, as with "Hayır".
                databaseHelper.close();
                teklifDialog.dismiss();
                this.finish();
            }
        }
    }
}
