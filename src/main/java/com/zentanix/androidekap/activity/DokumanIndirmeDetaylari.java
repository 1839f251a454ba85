/*
 * Shows the details of a signed download record received as the "tutanakBilgi" parcelable extra.
 * The certificate holder's name, identity number and signing time go into three text views, and
 * the record's HTML content goes into a WebView. Everything is read once in onCreate, and the up
 * arrow finishes the activity.
 */
package com.zentanix.androidekap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.zentanix.androidekap.R;
import com.zentanix.androidekap.dto.TutanakBilgileriVeSonuc;

public class DokumanIndirmeDetaylari extends AppCompatActivity {
    TutanakBilgileriVeSonuc minutesResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dokuman_indirme_detaylari);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Used without a null check, so starting this screen without the extra throws at the first
        // setText.
        minutesResult = intent.getParcelableExtra("tutanakBilgi");
        TextView signerName = (TextView) findViewById(R.id.imzalayanAdSoyad);
        TextView identityNumber = (TextView) findViewById(R.id.imzalayanTCNO);
        TextView timeAndDate = (TextView)findViewById(R.id.imzalamaTarihSaat);
        WebView contentView = (WebView) findViewById(R.id.dokumanIndirmeView);
        signerName.setText(minutesResult.getSertifikaSahibi());
        identityNumber.setText(minutesResult.getSertifikaKimlikNo());
        timeAndDate.setText(minutesResult.getImzalamaZamani());
        // The content is rendered as HTML markup with an empty base URL, not as plain text.
        contentView.loadDataWithBaseURL("",minutesResult.getTutanak().getContent(),"text/html","UTF-8","");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
