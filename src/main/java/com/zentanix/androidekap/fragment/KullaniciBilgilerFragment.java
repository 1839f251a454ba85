/*
 * Shows the signed-in user's name, title and organisation from the session and lets the user
 * switch organisation. The button fetches the user's organisations on a worker thread, packs each
 * one into a string map, starts the organisation screen with that list and finishes the current
 * activity. If the call fails, the user is logged out. Separately, each time the view is created,
 * the device is registered for notifications unless the stored notification flag is false.
 */
package com.zentanix.androidekap.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.NotificationHandler;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.dto.MobilKullaniciOrganizasyon;

import java.util.ArrayList;
import java.util.HashMap;

public class KullaniciBilgilerFragment extends Fragment {

    private TextView nameView, titleView, organizationView;
    /**
     * Private preferences that hold the user's notification flag under userNotificationStatusKey.
     */
    SharedPreferences userPrefs;
    SharedPreferences.Editor prefsEditor;
    Button organizationButton;

    SessionManager sessionManager;
    ProgressDialog progressDialog;
    /**
     * Reused on each button press and cleared before filling, so only the latest fetch is sent.
     */
    ArrayList<HashMap<String, String>> organizations = new ArrayList<HashMap<String, String>>();
    final static String logTagPushNotification = GlobalVar.getLogTagPushNotification();
    private static final String userNotificationStatusKey = GlobalVar.getUserNotificationStatusKey();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kullanici_bilgi, container, false);
        final Activity activity = getActivity();
        userPrefs = activity.getSharedPreferences(GlobalVar.getUserPrefName(), Context.MODE_PRIVATE);

        nameView = (TextView) view.findViewById(R.id.kullaniciAdi);
        titleView = (TextView) view.findViewById(R.id.kullaniciUnvan);
        organizationView = (TextView) view.findViewById(R.id.kullaniciOrganizasyon);
        organizationButton = (Button) view.findViewById(R.id.btnkullaniciOrganizasyon);

        sessionManager = new SessionManager(activity.getApplicationContext());

        // Name, title and organisation name come from the session map keys "ad", "organizasUnvan"
        // and "organizasAdi".
        nameView.setText(sessionManager.getUserDetails().get("ad"));
        titleView.setText(sessionManager.getUserDetails().get("organizasUnvan"));
        organizationView.setText(sessionManager.getUserDetails().get("organizasAdi"));


        organizationButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = ProgressDialog.show(activity, "",
                        getString(R.string.msj_yukleniyor), true);

                // The organisation lookup is a service call, so it runs off the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        GuvenliMobilCihazBilgiServisi servis = new GuvenliMobilCihazBilgiServisi();
                        try {
                            // The lookup is made for the session's "user" value and also gets the
                            // session manager.
                            MobilKullaniciOrganizasyon[] organizasyonlar = servis.KullaniciOrganizasyonlariGetir(sessionManager.getUserDetails().get("user"), sessionManager);
                            Intent organizasyon = new Intent("com.zentanix.androidekap.ORGANIZASYONLAR");

                            MobilKullaniciOrganizasyon item;
                            organizations.clear();

                            HashMap<String, String> map = new HashMap<String, String>();

                            for (int i = 0; i < organizasyonlar.length; i++) {
                                item = organizasyonlar[i];

                                // A new map per organisation keeps rows from sharing one map;
                                // "organizasyon" holds the ID's MD5 form.
                                map = new HashMap<String, String>();
                                map.put("adi", item.getOrganizasyonAdi());
                                map.put("id", item.getOrganizasyonID());
                                map.put("unvan", item.getUnvan());
                                map.put("organizasyon", item.getOrganizasyonIDMD5());

                                organizations.add(map);
                            }

                            // The organisation list travels as one Serializable extra to the
                            // screen started by the ORGANIZASYONLAR action.
                            organizasyon.putExtra("organizasyon", organizations);

                            progressDialog.dismiss();
                            startActivity(organizasyon);
                            // The current activity is finished so the user continues from the
                            // organisation choice screen.
                            activity.finish();

                        } catch (Exception ex) {
                            // Any failure ends the session before the error is shown, so the user
                            // has to sign in again.
                            sessionManager.logoutUser();
                            progressDialog.dismiss();
                            ExceptionHandler.handle(activity, ex);
                        }
                    }
                }).start();
            }
        });

        // Stores the notification flag as true, then registers the device through
        // NotificationHandler.cihazKaydet on a worker thread.
        final Thread uygulamaKaydet = new Thread(new Runnable() {
            public void run() {
                prefsEditor = userPrefs.edit();
                prefsEditor.putBoolean(userNotificationStatusKey, true);
                prefsEditor.apply();

                NotificationHandler nh = new NotificationHandler(activity);
                nh.cihazKaydet();
            }
        });

        // Registration runs when the flag is missing or stored as true; e.g. a stored false skips
        // it, while a first launch with no key runs it and saves true.
        if (!userPrefs.contains(userNotificationStatusKey)
                || userPrefs.contains(userNotificationStatusKey) && userPrefs.getBoolean(userNotificationStatusKey, true)) {
            uygulamaKaydet.start();
        }

        return view;
    }
}
