/*
 * Loads the user's notifications on a background thread while a progress dialog covers the screen.
 * Each notification becomes a two-field row for a SimpleAdapter, and the adapter is bound to the
 * list on the UI thread. The fetched array is kept in a field because the item click listener
 * looks up the tapped notification's id there and sends it to the detail screen through an Intent
 * action. The request carries the session's user details and, when it is valid, the stored GCM
 * registration id.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.NotificationHandler;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.MobilBildirim;

import java.util.ArrayList;
import java.util.HashMap;

public class BildirimListesiFragment extends Fragment {
	/**
	 * Rows in notificationItems are built in the same order as this array, so one list position
	 * indexes both.
	 */
	MobilBildirim[] notifications;
	final ArrayList<HashMap<String, String>> notificationItems = new ArrayList<HashMap<String, String>>();
	SimpleAdapter listAdapter;
	
	ProgressDialog progressDialog;
	SessionManager sessionManager;
	public BildirimListesiFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bildirim_listesi, container, false);
		
		final ListView listView = (ListView) rootView.findViewById(R.id.ListBildirimler);
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_bekleyiniz), true);
		// Taken here, so the thread still has it when the fragment leaves its activity meanwhile.
		final Activity activity = getActivity();

		new Thread(new Runnable() {
			@Override
			public void run() {
				GuvenliMobilCihazBilgiServisi servis = new GuvenliMobilCihazBilgiServisi();
				sessionManager = new SessionManager(activity.getApplicationContext());
				Bilgiler bilgi = new Bilgiler("", "", sessionManager.getUserDetails().get("user"), sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, false);
				bilgi.setPlatform(2);
				
				final NotificationHandler handler = new NotificationHandler(activity);
				Context appContext = activity.getApplicationContext();
				
				final SharedPreferences gcmPrefs = handler.getGcmPreferences(appContext);
				String gcmRegId = gcmPrefs.getString("registration_id", "");
				int registeredVersion = gcmPrefs.getInt("appVersion", Integer.MIN_VALUE);
				
				// The stored registration id is used only when it was saved under the app version
				// now running and is not empty; otherwise the device id stays the empty string
				// passed to the constructor.
				if(registeredVersion == NotificationHandler.getAppVersion(appContext) && !gcmRegId.equals("")){
					bilgi.setDeviceId(gcmRegId);
				}
				
				try {
					notifications = servis.GetirBildirimler(bilgi, 0, 10, sessionManager);
					if(notifications != null){
						// A view built again on this fragment loads again, so the earlier rows go first.
						notificationItems.clear();
						for (int i = 0; i < notifications.length; i++) {
							final HashMap<String, String> map = new HashMap<String, String>();
							map.put("title", notifications[i].getBildirimKaynakTipi());
							map.put("HTMLStrippedIcerik", notifications[i].getHTMLStrippedIcerik());
							notificationItems.add(map);
						}

						// In each row map, the "title" and "HTMLStrippedIcerik" values fill the
						// views R.id.title and R.id.icerik of the row layout, in that order.
						listAdapter = new SimpleAdapter(activity, notificationItems, R.layout.bildirim_row_view,
								new String[] { "title", "HTMLStrippedIcerik" }, new int[] {R.id.title, R.id.icerik});
						// Views may only be touched from the UI thread, so the adapter is set
						// through runOnUiThread rather than from this worker.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listView.setAdapter(listAdapter);
							}
						});
					}
					// The dialog closes whether or not anything came back; on a null result the
					// list is simply left without an adapter.
					progressDialog.dismiss();
				} catch (Exception e) {
					progressDialog.dismiss();
					ExceptionHandler.handle(activity, e);
				}
			}
		}).start();
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		
				Intent intent = new Intent("com.zentanix.androidekap.BILDIRIM_DETAY");
				intent.putExtra("notificationId", notifications[position].getBildirimId());
				startActivity(intent);
			}
		});
		return rootView;
	}
}
