/*
 * Lets the user pick an organization from a list passed in the launching intent, then checks that
 * choice with the server before storing it in the session. A row click shows a progress dialog and
 * runs the check on a worker thread. The result is handed back to the UI thread, which either
 * saves the choice and opens MainActivity or shows the server's message. selectedOrganization is
 * read once in onCreate; Back and Up go to MainActivity only when it is already set.
 */
package com.zentanix.androidekap.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.BoolResult;

import java.util.ArrayList;
import java.util.HashMap;

public class  OrganizasyonListActivity extends AppCompatActivity {

    /**
     * The organization already in the session (null right after login). Back and Up are refused
     * with a toast while this is null.
     */
    String selectedOrganization = null;

    /**
     * Shared between the click handler and its worker thread: it is created on the UI thread and
     * dismissed from the worker on both the success and the failure path.
     */
    ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {

        // Only a user who already has an organization may leave without choosing one. MainActivity
        // gets the "BildirimListesiniAc" flag on this path but not after a fresh choice.
        if(selectedOrganization != null) {
            final Intent intent = new Intent(OrganizasyonListActivity.this, MainActivity.class);
            // CLEAR_TOP brings back an existing MainActivity and drops any activities above it
            // instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("BildirimListesiniAc", true);
            startActivity(intent);
            finish();
            OrganizasyonListActivity.super.onBackPressed();
        }else
        {
            Toast.makeText(OrganizasyonListActivity.this, getString(R.string.msj_OrganizasyonSeciniz),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organizasyonlar);
        ListView listView = (ListView) findViewById(R.id.organizasyonlarlist);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read before the list is built, so a selection made on this screen does not change this
        // field. The click handler finishes the activity after a successful choice.
        selectedOrganization = new SessionManager(getApplicationContext()).getUserDetails().get(SessionManager.ORGANIZASYON);

        // Each map is one row. "adi" is shown in the row, and "id", "unvan" and "organizasyon" are
        // read when the row is clicked.
        final ArrayList<HashMap<String, String>> organizasyonArray = (ArrayList<HashMap<String, String>>)getIntent().getSerializableExtra("organizasyon");

        // SimpleAdapter binds only the "adi" value of each map to textOrganizasyonAdi in
        // organizasyon_row_view.
        ListAdapter listAdapter = new SimpleAdapter(
                OrganizasyonListActivity.this,
                organizasyonArray,
                R.layout.organizasyon_row_view,
                new String[]{"adi"},
                new int[]{R.id.textOrganizasyonAdi});

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Created once with the listener and reused by every click and worker thread it
            // starts.
            private SessionManager sessionManager = new SessionManager(getApplicationContext());
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // getting values from selected ListItem
                HashMap<String, String> organizasyonMap = organizasyonArray.get(position);
                // Indeterminate and left open until the worker dismisses it, so the user cannot
                // start a second check while one is running.
                progressDialog = ProgressDialog.show(OrganizasyonListActivity.this, getString(R.string.msj_firmaBilgiKontrol), "", true);

                // Kept in a final local so the anonymous Runnable below can capture it.
                final HashMap<String, String> map = organizasyonMap;
                new Thread(new Runnable() {
                    public void run() {
                        GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();
                        final String organizasyonid = map.get("id");
                        final String adi = map.get("adi");
                        final String unvan = map.get("unvan");
                        final String organizasyon = map.get("organizasyon");
                        BoolResult result= null;

                        HashMap<String, String> user = sessionManager.getUserDetails();
                        String username = user.get("user");

                        // Only the user name and the clicked row's id are filled in. The other
                        // text fields are empty, the number is 0 and the flag is false.
                        Bilgiler b = new Bilgiler("", "", username, organizasyonid, "", "", "", "", 0, false);
                        try
                        {
                            // A blocking network call, which is why it runs on this worker thread
                            // and not on the UI thread.
                            result= service.FirmaBeyanKontrolEt(b, sessionManager);
                            final BoolResult finalresult = result;

                            progressDialog.dismiss();

                            // Toasts, session changes and activity starts must run on the UI
                            // thread, so the result is posted back there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(finalresult.isSonuc())
                                     {
                                         // Before the session changes, the user's
                                         // notification-status key is set to true in the user
                                         // preference file.
                                         SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(GlobalVar.getUserPrefName(), Context.MODE_PRIVATE);
                                         SharedPreferences.Editor editor = sharedPref.edit();
                                         editor.putBoolean(GlobalVar.getUserNotificationStatusKey(), true);
                                         editor.apply();

                                        // Stores the four values from the clicked row, so the next
                                        // time this screen opens selectedOrganization is no longer
                                        // null.
                                        sessionManager.LoginSessionUpdate(organizasyonid,adi,unvan,organizasyon);
                                        Intent intent = new Intent(OrganizasyonListActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);

                                        finish();
                                    }else
                                    {
                                       // On a negative result the server's own message is shown,
                                       // centred on screen, and the user stays on the list to
                                       // choose again.
                                       Toast toast = Toast.makeText(OrganizasyonListActivity.this, finalresult.getMesaj(),Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                    }
                                }
                            });

                        }catch (Exception e)
                        {
                            // Any exception from the check lands here. The dialog is closed and
                            // ExceptionHandler deals with the error, so nothing is posted back to
                            // the UI thread.
                            progressDialog.dismiss();
                            ExceptionHandler.handle(OrganizasyonListActivity.this,e);
                        }
                    }
                }).start();
            }});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The same rule as Back: Up is refused with a toast until an organization is set.
                if(selectedOrganization != null) {
                    Intent m = new Intent(OrganizasyonListActivity.this, MainActivity.class);

                    // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top of the
                    // task instead of recreating it. NEW_TASK is also added on this path only.
                    m.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    m.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    m.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(m);
                    finish();
                    super.onBackPressed();
                }
                else
                {
                    Toast.makeText(OrganizasyonListActivity.this, getString(R.string.msj_OrganizasyonSeciniz),Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;

        }
        // The super call runs for every item, including home, after the switch.
        return super.onOptionsItemSelected(item);
    }

}
