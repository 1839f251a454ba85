/*
 * Lists the zip documents downloaded for the current organisation and lets the user open, email or
 * delete them. onCreateView builds the storage folder path from the package name and the session's
 * "organizasyonMD" value, reads the zip files in it, and fills two lists kept index-aligned:
 * documentRows (text shown per row) and downloadedFiles (the file behind each row). The click and
 * long-click listeners look up both lists by row position. Deleting a file reads the folder again
 * and replaces both lists and the adapter. A Play Store footer is attached only when no installed
 * app can open zip files.
 */
package com.zentanix.androidekap.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.Types;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class IndirilenDokumanlarFragment extends Fragment {
    SessionManager sessionManager;
    /**
     * Same order and length as documentRows, so a row position also indexes the matching file.
     */
    List<File> downloadedFiles;
    /**
     * Formats a file's last-modified time as the download date, e.g. "05.03.2020 14:30".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
    private ListView documentListView;
    Context appContext;
    /**
     * Menu labels for the open/email dialog; the index picked is compared with
     * Types.DokumanGostermeTurleri values.
     */
    String[] viewerOptions;
    ArrayList<HashMap<String, String>> documentRows;
    File documentDir;
    Button playMarketButton;
    /**
     * Raw result of listing documentDir; it holds non-zip entries too, and only zip names become
     * rows.
     */
    File[] fileArray;
    SimpleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indirilen_dokumanlar_list_view, container, false);
        appContext = getActivity().getApplicationContext();
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        documentListView = (ListView) view.findViewById(R.id.indirilenDokumanlarListe);

        final String packageID = appContext.getPackageName();
        viewerOptions = getResources().getStringArray(R.array.goruntule_mailGonder);
        // The path is <external
        // storage>/Android/data/<package>/Organizasyonlar/<organizasyonMD>/IhaleDokumani, so each
        // organisation in the session gets its own folder.
        documentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageID + "/Organizasyonlar/" + sessionManager.getUserDetails().get("organizasyonMD") + "/IhaleDokumani");
        // Creates the folder on first use so later downloads have somewhere to go; listFiles() can
        // still return null if the folder is missing, hence the null check below.
        if (!documentDir.exists()) {
            documentDir.mkdirs();
        }

        // Asks the package manager which activities accept ACTION_VIEW with "application/zip"; an
        // empty result decides whether the Play Store footer is shown.
        Intent pIntent = new Intent(Intent.ACTION_VIEW);
        pIntent.setDataAndType(Uri.fromFile(documentDir), "application/zip");
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(pIntent, 0);

        fileArray = documentDir.listFiles();

        documentRows = new ArrayList<HashMap<String, String>>();
        downloadedFiles = new ArrayList<File>();

        if (fileArray != null) {
            for (int i = 0; i < fileArray.length; i++) {
                // A name counts as a document if ".zip" appears anywhere in it, not only at the
                // end.
                if (fileArray[i].getName().contains(".zip")) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    String naming = "";
                    if (fileArray[i].getName().contains("{1}"))
                        naming = " (Zeyilname)";
                    // The name is split on "_" and parts 5 and 6 form the IKN; e.g.
                    // "a_b_c_d_e_2020_123.zip" gives "2020/123.zip", and removing ".zip" leaves
                    // "2020/123".
                    String[] ikn = fileArray[i].getName().split("_");

                    map.put("ikn", (ikn[5] + "/" + ikn[6]).replace(".zip", "") + naming);
                    // The file's last-modified time stands in for the download date.
                    map.put("tarih", "İndirme Tarihi : " + dateFormat.format(fileArray[i].lastModified()));
                    documentRows.add(map);
                    downloadedFiles.add(fileArray[i]);
                }
            }
        }

        // With no zip rows, the "download a document" message is shown in place of an empty list.
        if (documentRows.size() == 0) {
            TextView mesaj = (TextView) view.findViewById(R.id.dokumanIndirMesaj);
            mesaj.setVisibility(View.VISIBLE);
        }

        // The footer is inflated every time so playMarketButton can be looked up, but it is only
        // attached to the list when no zip viewer exists.
        View footerView = inflater.inflate(R.layout.listviewfooter, null, false);

        // No installed app can open zip files: offer a Play Store search
        if (list.size() == 0) {
            documentListView.addFooterView(footerView);
        }

        // Each map's "ikn" and "tarih" values go into the row's IKN and date text views.
        adapter = new SimpleAdapter(getActivity(), documentRows, R.layout.indirilen_dokumani_row_view,
                new String[] { "ikn", "tarih" },
                new int[] { R.id.ihaleIKN, R.id.ihaleDokumanIndirmeTarih });

        documentListView.setAdapter(adapter);
        playMarketButton = (Button) footerView.findViewById(R.id.playMarketZip);
        documentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                // position indexes downloadedFiles, which is read through the field at click time,
                // so it follows the lists rebuilt after a delete.
                File currentItem = downloadedFiles.get(position).getAbsoluteFile();

                final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                final Intent mailIntent = new Intent();
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                     uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "net.csdn.blog.sampleuser.fileprovider", currentItem);
                    mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(currentItem);
                }
                // The MIME type comes from the URI's extension, so a ".zip" file gets the zip
                // type; the same type is used for viewing and for the email attachment.
                MimeTypeMap map = MimeTypeMap.getSingleton();
                String ext = map.getFileExtensionFromUrl(uri.toString());
                String type = map.getMimeTypeFromExtension(ext);

                viewIntent.setDataAndType(uri, type);
                final PackageManager pm = getActivity().getPackageManager();

                mailIntent.setAction(Intent.ACTION_SEND);
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "ihale Dökümanı");
                mailIntent.putExtra(Intent.EXTRA_TEXT,
                        documentRows.get(position).get("ikn") + " IKN'li ihalenin dökümanını ekte bulabilirsiniz.\n \n M-EKAP uygulaması tarafından gönderilmiştir. ");
                mailIntent.setType(type);
                // The file URI is attached as the email attachment stream, and the body quotes the
                // row's IKN text.
                mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri.toString()));


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.msj_seciniz));

                // -1 means no item starts checked; picking an item starts the matching intent, and
                // selecting an item does not dismiss the dialog.
                builder.setSingleChoiceItems(viewerOptions, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startActivity throws when no app handles the intent; that and any other
                        // failure is passed to ExceptionHandler.
                        try {
                            if (which == Types.DokumanGostermeTurleri.Goruntule.value()) {
                                startActivity(viewIntent);
                            } else if (which == Types.DokumanGostermeTurleri.MailGonder.value()) {
                                startActivity(mailIntent);
                            }
                        } catch (Exception e) {
                            ExceptionHandler.handle(getActivity(), e);
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        documentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Dökümanı Silmek İstiyor musunuz?")
                        .setNegativeButton(getString(R.string.btnHayir), null)
                        .setPositiveButton(getString(R.string.btnEvet), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The chosen file is deleted, then the folder is listed again so
                                // the rows match what is on disk.
                                downloadedFiles.get(position).getAbsoluteFile().delete();
                                fileArray = documentDir.listFiles();
                                documentRows.clear();
                                // Both fields get fresh lists; the click listener reads them
                                // through the fields, so positions stay aligned with the new
                                // adapter.
                                documentRows = new ArrayList<HashMap<String, String>>();
                                downloadedFiles = new ArrayList<File>();
                                for (int i = 0; i < fileArray.length; i++) {
                                    if (fileArray[i].getName().contains(".zip")) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        String naming = "";
                                        if (fileArray[i].getName().contains("{1}"))
                                            naming = " (Zeyilname)";
                                        String[] ikn = fileArray[i].getName().split("_");

                                        map.put("ikn", (ikn[5] + "/" + ikn[6]).replace(".zip", "") + naming);
                                        map.put("tarih", "İndirme Tarihi :" + dateFormat.format(fileArray[i].lastModified()));
                                        documentRows.add(map);
                                        downloadedFiles.add(fileArray[i]);
                                    }
                                }
                                // A new adapter is built on the new documentRows, because the old
                                // adapter still points at the cleared list.
                                adapter = new SimpleAdapter(getActivity(), documentRows, R.layout.indirilen_dokumani_row_view,
                                        new String[] { "ikn", "tarih" },
                                        new int[] { R.id.ihaleIKN, R.id.ihaleDokumanIndirmeTarih });
                                documentListView.setAdapter(adapter);
                            }
                        }).show();
                // Returning true consumes the long press, so the row's click does not open too.
                return true;
            }
        });

        playMarketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a Play Store app search for "zip", giving the user a way to install a zip
                // viewer.
                String urlPlayStoreLink = "https://play.google.com/store/search?q=zip&c=apps";
                Intent playMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPlayStoreLink));
                startActivity(playMarketIntent);
            }
        });

        return view;
    }
}
