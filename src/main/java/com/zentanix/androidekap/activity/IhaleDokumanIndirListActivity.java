/*
 * Shows a list of tenders passed in by the caller. When the user taps one, it asks a service
 * whether that tender's documents may be downloaded, then opens the download screen. onCreate
 * copies each incoming row into ihaleList, adds an "icon" drawable chosen from the row's tender
 * type, and binds the list to a SimpleAdapter. A tap builds a Bilgiler request from the row's IKN
 * and the session user and runs the service call on a new thread. The result either starts the
 * download activity or is shown as a toast. The progressDialog field is shared by the tap handler,
 * the worker thread and onResume.
 */
package com.zentanix.androidekap.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.BoolResult;

import java.util.ArrayList;
import java.util.HashMap;

public class IhaleDokumanIndirListActivity extends AppCompatActivity {

    /**
     * Backs the adapter created in onCreate. It holds the same map objects received in the intent
     * extra, each with an added "icon" entry.
     */
    final ArrayList<HashMap<String, Object>> ihaleList = new ArrayList<HashMap<String, Object>>();
    ProgressDialog progressDialog;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ihale_dokuman_indir_list_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SimpleAdapter adapter = new SimpleAdapter(this, ihaleList, R.layout.ihale_dokuman_indir_row_view,
                new String[]{"icon", "ikn", "idare", "adi", "tarih", "sehir"},
                new int[]{R.id.ihaleDokumanTuruIcon, R.id.ihaleDokumanIndirIkn,
                        R.id.IhaleDokumanIndirIdareAdi, R.id.IheleDokumanIndirAdi,
                        R.id.IhaleDokumanIndirTarih, R.id.IhaleDokumanIndirSehir});

        // The caller must supply "ihaleList"; the loop below dereferences it without a null check.
        final ArrayList<HashMap<String, Object>> ihaleListExtra = (ArrayList) getIntent().getSerializableExtra("ihaleList");

        sessionManager = new SessionManager(getApplicationContext());

        ihaleList.clear();
        // Each row must carry an integer-like "ihaleTipi". The tap handler later reads "ikn" and
        // "Ilan2015SonrasiMi" from the same row object.
        for (HashMap rw : ihaleListExtra) {
            // "ihaleTipi" is looked up by its code in Types.IhaleTipi.
            Types.IhaleTipi ihaleTipi = Types.IhaleTipi.fromValue(Integer.parseInt(rw.get("ihaleTipi").toString()));

            // Only the four listed types get an "icon" entry; any other type leaves the row
            // without one.
            switch (ihaleTipi) {
                case Mal:
                    rw.put("icon", R.drawable.mal);
                    break;

                case Yapim:
                    rw.put("icon", R.drawable.yapim);
                    break;

                case Hizmet:
                    rw.put("icon", R.drawable.hizmet);
                    break;

                case Danismanlik:
                    rw.put("icon", R.drawable.danismanlik);
                    break;

                default:
                    break;
            }


            ihaleList.add(rw);
        }

        Context context = getApplicationContext();
        // The notice appears only when exactly 250 rows arrived and GlobalVar.isToastCheck() is
        // true. Setting the flag to false afterwards keeps it from appearing on later lists until
        // other code sets it back.
        if (ihaleListExtra.size() == 250 && GlobalVar.isToastCheck()) {
            CharSequence text = getString(R.string.msj_ilk250kayit);
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            GlobalVar.setToastCheck(false);
        }

        // Appends the row count, so a title "X" with 250 rows becomes "X (250)".
        setTitle(getTitle().toString() + " (" + ihaleListExtra.size() + ")");

        ListView dataList = (ListView) findViewById(R.id.ihaleDokumanIndirListview);
        dataList.setAdapter(adapter);

        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The blocking dialog is kept in the field so the worker thread and onResume can
                // dismiss it.
                progressDialog = ProgressDialog.show(IhaleDokumanIndirListActivity.this, "", getString(R.string.msj_yukleniyor), true);
                HashMap<String, Object> rw = ihaleList.get(position);
                final String ikn = rw.get("ikn").toString();
                // The IKN must contain at least one "/". For "12/345" this gives iknYili "12" and
                // iknSayi "345". Without a slash, the [1] index throws.
                final String iknYili = ikn.split("/")[0];
                final String iknSayi = ikn.split("/")[1];
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // text gives false, and a missing key throws when toString is called.
                final boolean ilan2015SonrasiMi = Boolean.parseBoolean(rw.get("Ilan2015SonrasiMi").toString());
                // Only the year, number, user and organization vary here; the remaining
                // constructor arguments are fixed as four empty strings, 0 and true.
                final Bilgiler bilgiler = new Bilgiler(iknYili, iknSayi,
                        sessionManager.getUserDetails().get("user"),
                        sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, true);

                // The service call runs off the main thread while the indeterminate dialog covers
                // the screen.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();

                        try {
                            // Any exception from this call or from the message checks below lands
                            // in the catch, which dismisses the dialog and hands the error to
                            // ExceptionHandler.
                            final BoolResult dokumanIndirmeStatus = service.GetirIhaleDurumForDokumanIndirmeByIKN(bilgiler, sessionManager);
                            // By operator precedence, this branch runs in two cases: the result is
                            // true and carries the first download message, or the message equals
                            // the second download message whatever isSonuc returns.
                            if (dokumanIndirmeStatus.isSonuc() && dokumanIndirmeStatus.getMesaj().equals(getString(R.string.msj_MimzaliEimzaliIndirilebilir)) ||
                                    dokumanIndirmeStatus.getMesaj().equals(getString(R.string.msj_mimzaliiIndirilebilir))) {

                                // Started by action string, with the IKN, the post-2015 flag and
                                // the whole BoolResult as extras.
                                Intent ihaleDokumanIndirIntent = new Intent("com.zentanix.androidekap.M_IMZALI_DOKUMAN_INDIR");
                                ihaleDokumanIndirIntent.putExtra("ikn", ikn);
                                ihaleDokumanIndirIntent.putExtra("Ilan2015SonrasiMi", ilan2015SonrasiMi);
                                ihaleDokumanIndirIntent.putExtra("result", dokumanIndirmeStatus);
                                progressDialog.dismiss();
                                startActivity(ihaleDokumanIndirIntent);
                            } else if (!dokumanIndirmeStatus.getMesaj().equals("Söz konusu ihale dokümanı, e-imza ya da m-imza ile indirilemez!") &&
                                    !dokumanIndirmeStatus.getMesaj().equals("İmza yetkilisi olmadığınız için bu ihaleye ait dokümanı e-imza ya da m-imza ile indiremezsiniz!") &&
                                    !dokumanIndirmeStatus.getMesaj().equals("Bu ihale, daha önce bağlı olduğunuz organizasyon tarafından indirilmiş!") &&
                                    !dokumanIndirmeStatus.getMesaj().equals("Söz konusu ihalenin teknik şartname dosyası, tek parça 40 mb'den büyük ya da hepsi yüklenememiş olduğundan, e-imza ya da m-imza kullanarak indiremezsiniz!") &&

                                    !dokumanIndirmeStatus.getMesaj().equals("Bu ihale dokümanı daha önce e-imza kullanılarak indirilmiştir.") &&
                                    !dokumanIndirmeStatus.getMesaj().equals("Bu ihale dokümanı daha önce m-imza kullanılarak indirilmiştir.") &&

                                    !dokumanIndirmeStatus.getMesaj().equals("Bu ihale dokümanı imza yetkilisi olduğunuz gerçek/tüzel kişi adına daha önce m-imza kullanılarak indirildiğinden yeniden imzalı olarak indirilmesine izin verilmeyecektir.") &&
                                    !dokumanIndirmeStatus.getMesaj().equals("Bu ihale dokümanı imza yetkilisi olduğunuz gerçek/tüzel kişi adına daha önce e-imza kullanılarak indirildiğinden yeniden imzalı olarak indirilmesine izin verilmeyecektir.")) {
                                // Reached when the message matches none of the fixed refusal texts
                                // above. The toast has to be shown on the UI thread, so dismissal
                                // and display are posted there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast toast = Toast.makeText(IhaleDokumanIndirListActivity.this, dokumanIndirmeStatus.getMesaj(), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });
                            } else {
                                // Messages that match one of the listed refusal texts also lead to
                                // the download screen, with the same three extras as the first
                                // branch.
                                Intent ihaleDokumanIndirIntent = new Intent("com.zentanix.androidekap.M_IMZALI_DOKUMAN_INDIR");
                                ihaleDokumanIndirIntent.putExtra("ikn", ikn);
                                ihaleDokumanIndirIntent.putExtra("Ilan2015SonrasiMi", ilan2015SonrasiMi);
                                ihaleDokumanIndirIntent.putExtra("result", dokumanIndirmeStatus);
                                progressDialog.dismiss();
                                startActivity(ihaleDokumanIndirIntent);
                            }

                        } catch (Exception e) {
                            progressDialog.dismiss();
                            ExceptionHandler.handle(IhaleDokumanIndirListActivity.this,e);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen; every
     * item still goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses a dialog left from an earlier tap when the screen comes back into view. It is
        // null until the first tap.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
