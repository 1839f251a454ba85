/*
 * Shows the day's tender bulletins as eight buttons, one for each tender type and result flag, and
 * lets the user open or email a chosen bulletin's PDF. onCreateView fetches the bulletin list on a
 * background thread. On the UI thread it then sets each matching button's text, opacity and tag,
 * where the tag is the bulletin's index in the shared bulletins array. A click reads that index
 * back and, when needed, downloads the bulletin's zip through MobilCihazBilgiServisi and
 * StreamDonwload and unpacks it with Decompress into a folder named after the first bulletin's
 * date. It then builds a view intent and a send intent for the PDF, and a single-choice dialog
 * built from documentOptions starts one of them.
 */
package com.zentanix.androidekap.fragment;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import com.zentanix.androidekap.Decompress;
import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.StreamDonwload;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.activity.MainActivity;
import com.zentanix.androidekap.dto.BultenDosyaBilgi;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GunlukBultenlerFragment extends Fragment {
    /**
     * Reused by every download: it is cleared and refilled with the two request values before each
     * stream request.
     */
    List<KeyValuePair<String, String>> requestParams = new ArrayList<>();
    /**
     * Stays null until the list thread's service call returns; each button tag is an index into
     * this array.
     */
    BultenDosyaBilgi[] bulletins = null;
    /**
     * Indeterminate wait dialog, shown from the click until the stream connection is obtained or
     * the flow ends early.
     */
    ProgressDialog waitDialog;
    /**
     * Has two uses in turn: first the indeterminate list-loading dialog, then, on each click, a
     * new horizontal download dialog that is handed to StreamDonwload.
     */
    ProgressDialog loadingDialog;
    /**
     * Set just before each startActivity call so the catch block can show the message that fits
     * the intent that failed.
     */
    String toastMessage = "";
    int selectedIndex;
    /**
     * Labels for the chooser dialog; the picked position is compared with
     * Types.DokumanGostermeTurleri values.
     */
    String[] documentOptions;

    /**
     * Inflates the layout, dims every button, starts the list download and attaches one shared
     * listener; the view is returned before the list arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gunluk_bultenler, container, false);

        // The four plain buttons are for bulletins whose getSonucMu is false; the four Sonuc
        // buttons below are for result bulletins.
        final Button btnMal = (Button) view.findViewById(R.id.gunlukBultenMal);
        final Button btnYapim = (Button) view.findViewById(R.id.gunlukBultenYapim);
        final Button btnHizmet = (Button) view.findViewById(R.id.gunlukBultenHizmet);
        final Button btnDanismanlik = (Button) view.findViewById(R.id.gunlukBultenDanismanlik);

        final Button btnMalSonuc = (Button) view.findViewById(R.id.gunlukBultenMalSonuc);
        final Button btnYapimSonuc = (Button) view.findViewById(R.id.gunlukBultenYapimSonuc);
        final Button btnHizmetSonuc = (Button) view.findViewById(R.id.gunlukBultenHizmetSonuc);
        final Button btnDanismanlikSonuc = (Button) view.findViewById(R.id.gunlukBultenDanismanlikSonuc);

        // Alpha 100 of 255 dims each button until a bulletin for it arrives; the list handler then
        // raises it to 255.
        btnMal.getBackground().setAlpha(100);
        btnMalSonuc.getBackground().setAlpha(100);
        btnYapim.getBackground().setAlpha(100);
        btnYapimSonuc.getBackground().setAlpha(100);
        btnHizmet.getBackground().setAlpha(100);
        btnHizmetSonuc.getBackground().setAlpha(100);
        btnDanismanlik.getBackground().setAlpha(100);
        btnDanismanlikSonuc.getBackground().setAlpha(100);

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The flow goes on only when Permissions.checkPermissions returns true for
                // READ_EXTERNAL_STORAGE; otherwise this click does nothing further.
                if (Permissions.checkPermissions(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE, GlobalVar.CALENDAR_REQUEST)) {
                    // Each button's tag holds the index of its bulletin
                    selectedIndex = Integer.parseInt(v.getTag().toString());

                    // fileName is final so the inner runnables can use it.
                    final String fileName = bulletins[selectedIndex].getBultenDosyaAdi();
                    // The tender type is sent as its decimal string and the result flag as "1" or
                    // "0".
                    final String requestIhaleTipi = String.valueOf(bulletins[selectedIndex].getihaleTipi());
                    final String requestSonucMu = bulletins[selectedIndex].getSonucMu() ? "1" : "0";

                    // The dialogs are created on the UI thread; the file work then runs on a
                    // separate thread started at the end of this runnable.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_bekleyiniz), true);
                            // A new horizontal, non-cancelable dialog replaces the loadingDialog
                            // field and starts at progress 0.
                            loadingDialog = new ProgressDialog(getActivity());
                            loadingDialog.setCancelable(false);
                            loadingDialog.setMessage(getString(R.string.msj_dosyaIndiriliyor));
                            loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            loadingDialog.setProgress(0);
                            // Taken here, as the download may end after the fragment has left its activity.
                            final Activity activity = getActivity();

                            // Checks storage, downloads and unzips when needed, builds both
                            // intents, then posts the chooser back to the UI thread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // When Util.yazilaBilirAlanVarmi returns false, both dialogs
                                    // are closed and nothing is downloaded or opened.
                                    if (!Util.yazilaBilirAlanVarmi(activity)) {
                                        loadingDialog.dismiss();
                                        waitDialog.dismiss();
                                        return;
                                    }

                                    String packageName = activity.getApplicationContext().getPackageName();
                                    // The path is external storage, then /Android/data/, the
                                    // package name, /Vatandas/Bultenler/ and the date of
                                    // bulletins[0], so all bulletins of one list share one folder;
                                    // mkdirs also creates missing parent folders.
                                    File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/Vatandas/Bultenler/" + bulletins[0].getBultenTarihi());
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    String dirPath = dir.getAbsolutePath();

                                    // The stored PDF name is the zip name with ".zip" replaced by
                                    // ".pdf", so "mal.zip" becomes "mal.pdf". The existence check
                                    // below finds the file only if the unzip produces that name.
                                    String fileNameFormat = fileName.replace(".zip", ".pdf");
                                    final File fileToOpen = new File(dirPath, fileNameFormat);
                                    // Download and unzip the bulletin only if its PDF is not stored yet
                                    if (!fileToOpen.exists()) {
                                        MobilCihazBilgiServisi service = new MobilCihazBilgiServisi();

                                        requestParams.clear();
                                        requestParams.add(new KeyValuePair("ihaleTipi", requestIhaleTipi));
                                        requestParams.add(new KeyValuePair("ihaleTipi", requestSonucMu));

                                        StreamDonwload streamDonwload;
                                        File zipFile = null;
                                        try {
                                            streamDonwload = new StreamDonwload();
                                            zipFile = new File(dirPath, fileName);
                                            // The connection is requested with the two parameters,
                                            // and the wait dialog stays up until this call
                                            // returns.
                                            URLConnection streamConnection = service.GetirGunlukBultenStreamByStringIhaleTipiVeSonucTipi(requestParams);

                                            // The wait dialog gives way to the progress dialog,
                                            // which StreamDonwload.Stream receives while writing
                                            // the download into zipFile.
                                            waitDialog.dismiss();
                                            streamDonwload.Stream(activity, loadingDialog, zipFile, streamConnection);

                                            // Unpacks the zip into the same folder where
                                            // fileToOpen is looked for; the zip itself is not
                                            // deleted here.
                                            Decompress decompress = new Decompress(dirPath + "/" + fileName, dirPath + "/");
                                            decompress.unzip();
                                        } catch (Exception ex) {
                                            loadingDialog.dismiss();
                                            waitDialog.dismiss();
                                            ExceptionHandler.handle(activity, ex);
                                            return;
                                        }
                                    }

                                    // Used only in the email body, where it is formatted as
                                    // two-digit day and month and a four-digit year, separated by
                                    // dots.
                                    Date now = new Date();

                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    final Intent email = new Intent();
                                    final Uri path;

                                    // From API 24 on, a FileProvider content URI is used, and both
                                    // intents get the read-grant flag; earlier versions use a
                                    // plain file URI.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        path = FileProvider.getUriForFile(activity.getApplicationContext(), "com.example.fileprovider", fileToOpen);
                                        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        path = Uri.fromFile(fileToOpen);
                                    }

                                    String url = path.toString();
                                    // The MIME type is derived from the URI's extension, so a path
                                    // ending in .pdf gives application/pdf; an extension
                                    // MimeTypeMap doesn't know gives a null type.
                                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                                    intent.setDataAndType(path, mimeType);

                                    PackageManager packageManager = activity.getPackageManager();

                                    // The send intent carries the file name as subject, a body
                                    // with the date and file name, and the same URI as its
                                    // EXTRA_STREAM attachment.
                                    email.setAction(Intent.ACTION_SEND);
                                    email.putExtra(Intent.EXTRA_SUBJECT, fileName);
                                    email.putExtra(Intent.EXTRA_TEXT, new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(now) + " tarihli " + fileName + " pdf dosyasını ekte bulabilirsiniz.\n \n M-EKAP uygulaması tarafından gönderilmiştir. ");
                                    email.setType(mimeType);
                                    // Parsing path's own string gives a Uri with the same text as
                                    // path.
                                    email.putExtra(Intent.EXTRA_STREAM, Uri.parse(path.toString()));

                                    // Both dialogs close before the chooser is posted, on success
                                    // and also when the PDF was already stored.
                                    loadingDialog.dismiss();
                                    waitDialog.dismiss();

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A screen left in the meantime shows no chooser.
                                            if (!isAdded())
                                                return;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setTitle(getString(R.string.msj_seciniz));
                                            // -1 means no item is preselected; a tap starts the
                                            // matching intent at once, and nothing in this code
                                            // dismisses the dialog.
                                            builder.setSingleChoiceItems(documentOptions, -1, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int item) {
                                                try {
                                                    // A position that matches neither enum value starts
                                                    // nothing.
                                                    if (item == Types.DokumanGostermeTurleri.Goruntule.value()) {
                                                        toastMessage = "Cihazınızda dosyayı açacak gerekli uygulama bulunamadı.";
                                                        startActivity(intent);
                                                    }
                                                    else if (item == Types.DokumanGostermeTurleri.MailGonder.value()) {
                                                        toastMessage = "Cihazınızda e-posta gönderebilmek için gerekli uygulama bulunanamdı.";
                                                        startActivity(email);
                                                    }
                                                }
                                                catch(Exception ex) {
                                                    Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });

                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    });
                                }
                            });

                            thread.start();
                        }
                    });
                }
            }
        };

        // Loaded before the list thread starts, so the options are in place before any chooser is
        // built.
        documentOptions = getResources().getStringArray(R.array.goruntule_mailGonder);

        // The list dialog is stored in loadingDialog; a later click replaces it with the download
        // dialog.
        loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
        // Taken here, as the list may arrive after the fragment has left its activity.
        final Activity activity = getActivity();
        // Fetches the bulletin list. On failure it closes the dialog and reports through
        // ExceptionHandler, so bulletins stays null and no button is updated.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MobilCihazBilgiServisi service = new MobilCihazBilgiServisi();
                try {
                    bulletins = service.GetirGunlukBultenlerVeSonucListesi();
                } catch (final Exception ex) {
                    loadingDialog.dismiss();
                    ExceptionHandler.handle(activity, ex);
                    return;
                }

                // Button changes are posted to the UI thread because this code runs on the
                // background thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title is set only for a non-empty list, while this screen is shown,
                        // and uses the first bulletin's date.
                        if (bulletins.length != 0 && isAdded()) {
                            ((MainActivity) getActivity()).SetActivityTitle(String.format("%s tarihli Bültenler", bulletins[0].getBultenTarihi()));
                        }

                        // Counts positions in bulletins, so each tag holds the array index that
                        // the click listener parses back.
                        int index = 0;
                        for (BultenDosyaBilgi bulletin : bulletins) {
                            // The server's ihaleTipi value is looked up by its code in
                            // Types.IhaleTipi, so it must be one of that enum's codes.
                            // If two bulletins share a type and result flag, the later one
                            // overwrites the button's text and tag.
                            switch (Types.IhaleTipi.fromValue(bulletin.getihaleTipi())) {
                                // Each case chooses the plain or the Sonuc button by getSonucMu,
                                // enables it, shows the type label with getBoyut on a second line,
                                // and makes it fully opaque.
                                case Mal:
                                    if (!bulletin.getSonucMu()) {
                                        btnMal.setEnabled(true);
                                        btnMal.setText("Mal Alımı İhaleleri\n" + bulletin.getBoyut());
                                        btnMal.getBackground().setAlpha(255);
                                        btnMal.setTag(index);
                                    } else {
                                        btnMalSonuc.setEnabled(true);
                                        btnMalSonuc.setText("Mal Alımı İhaleleri\n" + bulletin.getBoyut());
                                        btnMalSonuc.getBackground().setAlpha(255);
                                        btnMalSonuc.setTag(index);
                                    }
                                    break;
                                case Yapim:
                                    if (!bulletin.getSonucMu()) {
                                        btnYapim.setEnabled(true);
                                        btnYapim.setText("Yapım İşleri İhaleleri\n" + bulletin.getBoyut());
                                        btnYapim.getBackground().setAlpha(255);
                                        btnYapim.setTag(index);
                                    } else {
                                        btnYapimSonuc.setEnabled(true);
                                        btnYapimSonuc.setText("Yapım İşleri İhaleleri\n" + bulletin.getBoyut());
                                        btnYapimSonuc.getBackground().setAlpha(255);
                                        btnYapimSonuc.setTag(index);
                                    }
                                    break;
                                case Hizmet:
                                    if (!bulletin.getSonucMu()) {
                                        btnHizmet.setEnabled(true);
                                        btnHizmet.setText("Hizmet Alımı İhaleleri\n" + bulletin.getBoyut());
                                        btnHizmet.getBackground().setAlpha(255);
                                        btnHizmet.setTag(index);
                                    } else {
                                        btnHizmetSonuc.setEnabled(true);
                                        btnHizmetSonuc.setText("Hizmet Alımı İhaleleri\n" + bulletin.getBoyut());
                                        btnHizmetSonuc.getBackground().setAlpha(255);
                                        btnHizmetSonuc.setTag(index);
                                    }
                                    break;
                                case Danismanlik:
                                    if (!bulletin.getSonucMu()) {
                                        btnDanismanlik.setEnabled(true);
                                        btnDanismanlik.setText("Danışmanlık İhaleleri\n" + bulletin.getBoyut());
                                        btnDanismanlik.getBackground().setAlpha(255);
                                        btnDanismanlik.setTag(index);
                                    } else {
                                        btnDanismanlikSonuc.setEnabled(true);
                                        btnDanismanlikSonuc.setText("Danışmanlık İhaleleri\n" + bulletin.getBoyut());
                                        btnDanismanlikSonuc.getBackground().setAlpha(255);
                                        btnDanismanlikSonuc.setTag(index);
                                    }
                                    break;
                                // A value that maps to another IhaleTipi constant changes no
                                // button, though index still moves on, so later tags stay aligned
                                // with the array.
                                default:
                                    break;
                            }

                            ++index;
                        }
                    }
                });

                // Runs after the UI runnable is posted, not after it has finished, so the dialog
                // may close before the buttons update.
                loadingDialog.dismiss();
            }
        });

        thread.start();

        // All eight buttons get the listener now; whether one can be tapped before its bulletin
        // arrives depends on its enabled state in the layout.
        btnMal.setOnClickListener(listener);
        btnYapim.setOnClickListener(listener);
        btnHizmet.setOnClickListener(listener);
        btnDanismanlik.setOnClickListener(listener);

        btnMalSonuc.setOnClickListener(listener);
        btnYapimSonuc.setOnClickListener(listener);
        btnHizmetSonuc.setOnClickListener(listener);
        btnDanismanlikSonuc.setOnClickListener(listener);

        // Returned at once; the buttons are filled in later, when the list thread posts its
        // runnable.
        return view;
    }
}
