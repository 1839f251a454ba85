/*
 * Reads the result list from the intent extra and binds it to the list view through a
 * SimpleAdapter, which copies each map's values into the row's TextViews by key. An empty view
 * shows when the list has no entries, the result count is appended to the title, and the Up button
 * finishes the activity.
 */
package com.zentanix.androidekap.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentanix.androidekap.R;

import java.util.ArrayList;
import java.util.HashMap;

/** Lists the banned persons and firms that YasakliSorgulamaFragment found ("yasakliList"), every field of each. */
public class YasakliSorgulamaSonucActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yasakli_sorgulama_sonuc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra must be a serialized ArrayList of string maps; the cast is unchecked at
        // runtime.
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, String>> yasakliList = (ArrayList<HashMap<String, String>>) getIntent()
                .getSerializableExtra("yasakliList");

        // from and to are parallel arrays: the value under from[i] is shown in view to[i], and
        // both hold eleven entries. A key missing from a map leaves that view with empty text.
        String[] from = {"YasaklananAdSoyadFirmaAdi", "YasaklananTckn", "YasaklananVergiNo", "YasaklananAdres",
                "YasaklananKayitliOda", "YasaklananKayitliOdaSicil", "IhaleKayitNo", "IhaleyiYapanIdare",
                "KarariVerenKurum", "YasaklamaSuresi", "YasakliBasBitis"};
        int[] to = {R.id.yasakliAdSoyadFirmaAdi, R.id.yasakliTckn, R.id.yasakliVergiNo, R.id.yasakliAdres,
                R.id.yasakliKayitliOda, R.id.yasakliKayitliOdaSicil, R.id.yasakliIhaleKayitNo, R.id.yasakliIhaleyiYapanIdare,
                R.id.yasakliKarariVerenKurum, R.id.yasakliYasaklamaSuresi, R.id.yasakliBasBitis};

        ListView listView = (ListView) findViewById(R.id.yasakliSonucList);
        // The empty view is shown in place of the list when the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.yasakliSonucBos));
        listView.setAdapter(new SimpleAdapter(this, yasakliList, R.layout.yasakli_sorgulama_row, from, to));
        // With three results, the title becomes "<title> (3)".
        setTitle(getTitle() + " (" + yasakliList.size() + ")");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Up is handled by finish() above, but the call still falls through to the base
        // implementation.
        return super.onOptionsItemSelected(item);
    }
}
