/*
 * Offers a tender search by year and IKN. A spinner lists years from the current one down to 2010,
 * and the input field shows a tap-to-clear icon whenever it holds text. The search button starts a
 * background call to MobilImzaIhaleAramaByIKN with the chosen year, the typed IKN and the
 * session's user details. An empty result shows a centered toast; otherwise the hits are copied
 * into a list of maps and handed to a listing screen as an Intent extra. selectedYear is shared:
 * the spinner listener writes it and the search thread reads it.
 */
package com.zentanix.androidekap.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.IhaleBilgisi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DokumanIndirFragment extends Fragment {
	EditText iknInput;
	Button searchButton;
	SessionManager sessionManager;
	ProgressDialog progressDialog;
	ArrayList<HashMap<String, Object>> ihaleList = new ArrayList<HashMap<String,Object>>();
	/**
	 * Stays null until the spinner reports a selection; the search sends whatever value it holds
	 * at that moment.
	 */
	String selectedYear;
	ArrayAdapter<KeyValuePair<String, String>> yearAdapter = null;
	
	public DokumanIndirFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dokuman_indir, container, false);
		
		iknInput = (EditText) rootView.findViewById(R.id.dokumanIndirIKN);
		searchButton = (Button) rootView.findViewById(R.id.buttonDokumanIndirIknAra);
		sessionManager = new SessionManager(getActivity().getApplicationContext());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		
		final Spinner yearSpinner = (Spinner)  rootView.findViewById(R.id.spinnerYilDokumanIndir);
		List<KeyValuePair<String, String>> list = new ArrayList<KeyValuePair<String, String>>();
		
		// Years run newest first; when the current year is N, the list has N − 2009 entries, and
		// key and value are both the year as text.
		for (int i = year; i >= 2010; i--) {
			list.add(new KeyValuePair<String, String>(String.valueOf(i), String.valueOf(i)));
		}
		
		yearAdapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item,list);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);

        yearSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,    int position, long id) {
				KeyValuePair<String, String> selected =  (KeyValuePair<String, String>) parent.getItemAtPosition(position);
				selectedYear = selected.getValue();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	}
		});
        
        final Drawable clearIcon =  getResources().getDrawable(R.drawable.cloose);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		String str =  "";
        // str is always empty here, so the clear icon starts hidden, matching the empty field.
        iknInput.setCompoundDrawables(null, null, str.equals("") ? null : clearIcon, null);
        
        iknInput.setOnTouchListener(new OnTouchListener() {     
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right drawable; it is set only while the field holds text, so
				// taps on an empty field do nothing here.
				if (iknInput.getCompoundDrawables()[2] != null) {
					if(event.getAction() == MotionEvent.ACTION_UP) {        
						// A release counts as hitting the icon when it lands in the icon-wide
						// strip just inside the right padding. For example, with a width of 600,
						// right padding of 20 and an icon 48 wide, any x above 532 clears the
						// field.
						if(event.getX() > iknInput.getWidth() 
							- iknInput.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
							iknInput.setText("");
							iknInput.setCompoundDrawables(null, null, null, null);
						}
					}
				}
				// Returning false lets the EditText still handle the touch, so focus and cursor
				// placement keep working.
				return false;
			}
		});
        
        iknInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
            	// Runs on every edit, keeping the icon visible exactly when the text is non-empty.
            	iknInput.setCompoundDrawables(null, null, iknInput.getText().toString().equals("") ? null : clearIcon, null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)  {   }

            @Override
            public void afterTextChanged(Editable s) {    }
        });
		
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
				new Thread(new Runnable(){
					@Override
					public void run() {
						GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();
						Bilgiler bilgi = new Bilgiler(selectedYear, iknInput.getText().toString(),
								sessionManager.getUserDetails().get("user"), sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, true);
						try {
							IhaleBilgisi[] bilgiler = service.MobilImzaIhaleAramaByIKN(bilgi, sessionManager);
							// With no hits, the toast must be shown from the UI thread, and the
							// return skips building the intent.
							if(bilgiler.length == 0){
								progressDialog.dismiss();
								getActivity().runOnUiThread(new Runnable(){
									@Override
									public void run() {
										Toast toast = Toast.makeText(getActivity(),
												getString(R.string.msj_kayitBulunamadi), Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}});
								return;
							} else {
								Intent intent = new Intent("com.zentanix.androidekap.IHALE_DOKUMAN_INDIR_LIST_VIEW");
								// The list is a field reused across searches, so earlier results
								// are dropped before it is filled again.
								ihaleList.clear();
								HashMap<String, Object> map = new HashMap<String, Object>();
								
								for (int i = 0; i < bilgiler.length; i++) {
									IhaleBilgisi ihale = bilgiler[i];
									// Each hit needs a fresh map because the list stores
									// references; reusing one map would make every row show the
									// last hit.
									map = new HashMap<String, Object>();
									map.put("ikn", ihale.getIKN());
									map.put("adi", ihale.getIhaleAdi());
									map.put("idare", ihale.getIdareAdi());
									map.put("tarih", ihale.getIhaleTarihi());
									map.put("sehir", ihale.getIdareIlAdi());
									map.put("ihaleTipi", ihale.getIhaleTipi());
									map.put("Ilan2015SonrasiMi", ihale.isIlan2015SonrasiMi());
									ihaleList.add(map);
								}
								// The ArrayList goes through putExtra's Serializable overload, so
								// the rows travel under the "ihaleList" key.
								intent.putExtra("ihaleList", ihaleList);
								// The dialog closes before the next screen starts; on an exception
								// it is also closed before ExceptionHandler receives the error.
								progressDialog.dismiss();
								startActivity(intent);
							}
						} catch (Exception e) {
							progressDialog.dismiss();
							ExceptionHandler.handle(getActivity(), e);
						}
					}
				}).start();
			}
		});
		return rootView;
	}
}
