/*
 * Shows a settings screen with a single notification toggle whose starting state comes from the
 * user's private preferences; each click registers or removes the device through
 * NotificationHandler, following the toggle's new state.
 */
package com.zentanix.androidekap.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.NotificationHandler;
import com.zentanix.androidekap.R;

public class AyarlarFragment extends Fragment {
	private static final String userNotificationStatusKey = GlobalVar.getUserNotificationStatusKey();
	
	SharedPreferences preferences;
	
	public AyarlarFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ayarlar, container, false);
		
        preferences = getActivity().getSharedPreferences(
				GlobalVar.getUserPrefName(), Context.MODE_PRIVATE);
        
        final ToggleButton toggleButton = (ToggleButton) rootView.findViewById(R.id.bildirimToggleButton);
        
        // When the key has never been stored, the toggle starts on, because the default here is
        // true.
        boolean bildirimUyelik = preferences.getBoolean(userNotificationStatusKey, true);
        toggleButton.setChecked(bildirimUyelik);
        
        toggleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A ToggleButton has already flipped its state when the click listener runs, so
				// this reads the state the user just chose.
				Boolean isChecked = toggleButton.isChecked();
				NotificationHandler handler = new NotificationHandler(getActivity());
				if(isChecked){
					handler.cihazKaydet();
				} else {
					handler.cihazSil();
				}
			}
		});
        
		return rootView;
	}
}
