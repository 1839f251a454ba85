/*
 * Shows complaint search results passed in by the caller as a list and, when a row is tapped,
 * fetches that row's full record on a worker thread and opens a detail screen with it. The
 * serialized list of string maps is copied into resultRows, which backs a SimpleAdapter, and the
 * row count goes into the title. Each tap shows a blocking spinner that the worker thread or
 * onResume closes.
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
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.dto.SikayetBasvurusuDetayiGetirC;
import com.zentanix.androidekap.dto.SikayetBasvurusuDetayiGetirG;

import java.util.ArrayList;
import java.util.HashMap;

public class ItirazenSikayetSorgulamaListActivity extends AppCompatActivity  {

    ProgressDialog loadingDialog;
    /**
     * Backing list for the adapter; besides the displayed columns each map must carry the
     * SikayetBasvuruId read when a row is tapped.
     */
    ArrayList<HashMap<String, String>> resultRows = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itirazen_sikayet_sorgulama_list_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter holds a reference to resultRows, so rows added below still appear even
        // though the adapter is built first; each key fills the view id at the same index.
        SimpleAdapter adapter = new SimpleAdapter(this, resultRows, R.layout.itirazen_sikayet_sorgulama_row_view,
                new String[]{"ikn", "idare", "sikayetci", "ihale","kurumKayit"},
                new int[]{R.id.textItirazenIkn, R.id.textItirazenIdare, R.id.textItirazenSikayetci, R.id.textItirazenIhale, R.id.textItirazenKurumKayit});

        Intent intent = getIntent();
        // The caller must supply this extra, because the loop below dereferences it without a null
        // check.
        ArrayList<HashMap<String,String>> result = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("SikayetSorgulama");

        resultRows.clear();

        for(HashMap<String,String> ihale : result) {
            resultRows.add(ihale);
        }

        Context context = getApplicationContext();

        // Exactly 500 rows is treated as a capped result, so a long centered notice asks the user
        // to narrow the criteria; 499 or 501 rows show no notice.
        if(result.size() == 500) {
            Toast toast = Toast.makeText(context, "İlk 500 kayıt gösterilmektedir. Arama kriterlerini kullanarak sonuçları azaltabilirsiniz.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }

        setTitle("İtirazen Şikayet Sorgulama (" + result.size() + ")");
        ListView lv = (ListView) findViewById(R.id.itirazenSikayetSorgulamaListview);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                loadingDialog = ProgressDialog.show(ItirazenSikayetSorgulamaListActivity.this, "", getString(R.string.msj_yukleniyor), true);
                final String sikayetBasvuruId = resultRows.get(position).get("SikayetBasvuruId");

                // The service call runs on a separate thread, and the spinner shown above stays up
                // until this thread dismisses it.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            MobilCihazBilgiServisi MBS = new MobilCihazBilgiServisi();
                            SikayetBasvurusuDetayiGetirC resultC = MBS.SikayetBasvurusuDetayiGetir(new SikayetBasvurusuDetayiGetirG(sikayetBasvuruId));
                            Intent sikayetSorgulamaDetay = new Intent("com.zentanix.androidekap.ITIRAZEN_SIKAYET_SORGULAMA_DETAY");
                            sikayetSorgulamaDetay.putExtra("sikayet", resultC);
                            // The spinner is closed before the detail screen starts, and onResume
                            // closes it again when the user returns.
                            loadingDialog.dismiss();
                            startActivity(sikayetSorgulamaDetay);
                        } catch (Exception ex) {
                            // Service or launch failures close the spinner first so the screen is
                            // not left blocked, then go to ExceptionHandler.
                            loadingDialog.dismiss();
                            ExceptionHandler.handle(ItirazenSikayetSorgulamaListActivity.this,ex);
                        }
                    }
                });

                thread.start();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes any spinner still open from the last tap when this screen becomes visible again.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
}
