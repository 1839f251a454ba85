/*
 * Lists board agenda entries passed in by the caller. When a row is tapped, a worker thread
 * fetches that entry's decision record and opens the decision detail screen with it. The
 * serialized list of string maps is copied into rows, which backs a three-column SimpleAdapter. A
 * spinner covers each request, and the worker thread or onResume closes it.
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
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.dto.KurulKararTutanakBilgi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KurulKararTutanakListActivity extends AppCompatActivity {

    ProgressDialog loadingDialog;
    /**
     * Backing list for the adapter; besides the three shown columns each map must carry gundemID,
     * which is read when a row is tapped.
     */
    ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String, String>>();
    /**
     * Reused on each tap and cleared before each request so that it holds a single tutanakId.
     */
    List<KeyValuePair<String, String>> requestParams = new ArrayList<KeyValuePair<String, String>>();
    String ihaleAdiValue = null;
    String idareValue = null;
    String basvuranValue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kurul_karar_tutanak_list_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Because the adapter keeps a reference to rows, entries copied in below are displayed,
        // and each key fills the view id at the same index.
        SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.kurul_karar_tutanak_row_view,
                new String[]{"ihaleAdi","idare","basvuran"},
                new int[]{R.id.textIhaleAdi,R.id.textIdare,R.id.textBasvuran});

        Intent intent = getIntent();
        // The caller must supply this extra, because the loop below dereferences it without a null
        // check.
        ArrayList<HashMap<String,String>> result = (ArrayList<HashMap<String,String>>) intent.getSerializableExtra("kurulGumdemList");

        rows.clear();

        for(HashMap<String,String> ihale : result) {
            rows.add(ihale);
        }

        Context context = getApplicationContext();

        // Exactly 250 rows is treated as a capped result and a centered notice is shown; any other
        // count shows none.
        if(result.size() == 250) {
            Toast toast = Toast.makeText(context,getString(R.string.msj_ilk250kayit), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }

        ListView lv = (ListView) findViewById(R.id.kurulKararListview);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                loadingDialog = ProgressDialog.show(KurulKararTutanakListActivity.this, "", getString(R.string.msj_yukleniyor), true);
                // The agenda id of the tapped row is sent to the service as the tutanakId
                // parameter.
                final String gundemId = rows.get(position).get("gundemID");

                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        MobilCihazBilgiServisi MBS = new MobilCihazBilgiServisi();
                        requestParams.clear();
                        requestParams.add(new KeyValuePair<String, String>("tutanakId",gundemId));

                        try {
                            // The network call runs on this worker thread, so the spinner shown
                            // above stays up until it is dismissed here.
                            KurulKararTutanakBilgi bilgi = MBS.GetirKurulKararTutanakByTutanakId(requestParams);

                            Intent kararDetayIntent = new Intent("com.zentanix.androidekap.KURUL_KARAR_DETAY");
                            kararDetayIntent.putExtra("kurulkarar", bilgi);
                            // The spinner is closed before the detail screen starts, and onResume
                            // closes it again when the user returns.
                            loadingDialog.dismiss();
                            startActivity(kararDetayIntent);
                        } catch (Exception ex) {
                            // Service or launch failures close the spinner first so the list is
                            // not left blocked, then go to ExceptionHandler.
                            loadingDialog.dismiss();
                           ExceptionHandler.handle(KurulKararTutanakListActivity.this,ex);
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
