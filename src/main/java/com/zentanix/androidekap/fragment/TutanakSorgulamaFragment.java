/*
 * Lets a user look up the download details of a tender's record, either by IKN and year or by
 * picking from a list of tenders whose date has not passed. A TabHost holds the two ways.
 * Selecting tab "2" starts a remote fetch that fills ihaleler and a matching row list for the
 * ListView. Clicking a row uses its position to take the dosyaId from ihaleler. Both lookups call
 * the service on a worker thread, then either start the DOKUMAN_INDIRME_DETAYLARI activity with
 * the result or toast the service's message. The single progressDialog field is reused by all
 * three flows, each creating a new dialog and dismissing it on every exit.
 */
package com.zentanix.androidekap.fragment;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.ImzaliIhale;
import com.zentanix.androidekap.dto.TutanakBilgileriVeSonuc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TutanakSorgulamaFragment extends Fragment {
	/**
	 * Lists years from the current one down to 2010, each stored with the same string as key and
	 * value.
	 */
	ArrayAdapter<KeyValuePair<String, String>> yearAdapter = null;
	/**
	 * Set by the spinner listener; the IKN query reads whatever was selected last at click time.
	 */
	String selectedYear;
	String ikn;
	/**
	 * Filled by the tab-2 fetch; row clicks index it by list position, which matches because rows
	 * are built from it in the same order.
	 */
	ImzaliIhale[] ihaleler = null;
	SessionManager sessionManager;
	SimpleAdapter listAdapter;
	/**
	 * Each map's keys are the names that the SimpleAdapter's from-array binds to row views.
	 */
	ArrayList<HashMap<String, Object>> ihaleRows = new ArrayList<>();
    ProgressDialog progressDialog;
	public TutanakSorgulamaFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tutunak_sorgulama,
				container, false);

		final EditText text = (EditText) rootView
				.findViewById(R.id.editTextTutanakSorgulamaIKN);
		Button sorgula = (Button) rootView
				.findViewById(R.id.buttonTutuanakSorgulamaIknAra);
		final ListView ihaleListView = (ListView) rootView
				.findViewById(R.id.tutanakSorgulamaListview);
		sessionManager = new SessionManager(getActivity().getApplicationContext());
		final TabHost tabHost = (TabHost) rootView.findViewById(R.id.tabHostTutanakSorgulama);
		tabHost.setup();
		// Tab tags "1" and "2" are the ids onTabChanged receives; "2" is the one that triggers the
		// list fetch.
		TabHost.TabSpec iknTab = tabHost.newTabSpec("1");
		iknTab.setIndicator(Util.getTabIndicator(getActivity(), getString(R.string.tab_iknIleSorgulama), R.drawable.ikn_arama));
		iknTab.setContent(R.id.tutanakSorgulaIKN);
		TabHost.TabSpec ihaleListTab = tabHost.newTabSpec("2");
		ihaleListTab.setIndicator(Util.getTabIndicator(getActivity(), getString(R.string.tab_IhaleTarigiGecmemis), R.drawable.ic_liste_white));
		ihaleListTab.setContent(R.id.tutanakSorgulaDosyaId);
		tabHost.addTab(iknTab);
		tabHost.addTab(ihaleListTab);
		// Reapplied on every tab change in the listener below.
		Util.tabhostTextColor(tabHost, getActivity());

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Util.tabhostTextColor(tabHost, getActivity());

				// Only the list tab fetches, and it fetches again on every switch to it; switching
				// back to tab "1" does nothing.
				if(tabId.equals("2"))
				{
					// Closes the keyboard that may still be open from the IKN field.
					Util.keyboardCloose(getActivity());
					progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
					// Taken here, as the worker may end after the fragment has left its activity.
					final Activity activity = getActivity();
					new Thread(new Runnable() {
						public void run() {
							try
							{
								GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();
								// Only the user and organization come from the session; year, IKN
								// and dosyaId are empty, and the last flag is false, unlike the
								// two detail lookups, which pass true.
								Bilgiler bilgi = new Bilgiler("", "", sessionManager.getUserDetails().get("user"), sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, false);
								ihaleler = service.GetirIhaleTarihiGecmemisIhaleler(bilgi, sessionManager);
								// A new list is filled on each selection, so repeated tab selections
								// do not duplicate entries and the list on screen keeps its rows
								// until the new adapter is set.
								ihaleRows = new ArrayList<>();
								HashMap<String, Object> row = new HashMap<String, Object>();
								// Rows follow the array order; for example, three returned tenders
								// give rows 0, 1 and 2 for ihaleler[0], [1] and [2].
								for (int i = 0; i < ihaleler.length; i++) {
									ImzaliIhale ihale = ihaleler[i];
									row = new HashMap<String, Object>();
									row.put("ikn", ihale.getIKN());
									row.put("adi", ihale.getIhaleAdi());
									row.put("idare", ihale.getIdareAdi());
									row.put("tarih", ihale.getIhaleTarihi());
									// No city is available from ImzaliIhale, so the bound city
									// view always shows empty text.
									row.put("sehir", "");
									row.put("ihaleTipi", ihale.getIhaleTipi());
									// ihaleTipi is parsed as an int and looked up by its code. A non-numeric
									// value or an unknown code throws, which aborts the whole list and goes to
									// the catch below. A type outside the four cases gets no "icon" entry.
									Types.IhaleTipi type = Types.IhaleTipi.fromValue(Integer.parseInt(ihale.getIhaleTipi()));
									switch (type) {
										case Mal:
											row.put("icon", R.drawable.mal);
											break;
										case Yapim:
											row.put("icon", R.drawable.yapim);
											break;
										case Hizmet:
											row.put("icon", R.drawable.hizmet);
											break;
										case Danismanlik:
											row.put("icon", R.drawable.danismanlik);
											break;
									}
									ihaleRows.add(row);
								}
							}
							catch(Exception e)
							{
								progressDialog.dismiss();
								ExceptionHandler.handle(activity, e);
								return;
							}
							// An empty result shows a toast but does not return, so an empty
							// adapter still replaces the list's previous rows.
							if(ihaleRows.size() == 0)
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try
										{
											Toast toast = Toast.makeText(getActivity(), "E-imzalı ya da M-imzalı indirmiş olduğunuz ihale bulunmamaktadır.", Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
										catch(Exception ex)
										{
											ex.printStackTrace();
										}
									}
								});
							// From- and to-arrays pair by index: icon to ihaleTuruIcon, ikn to
							// ihaleAramaIkn, idare to the administration name, adi to the tender
							// name, tarih to the date, sehir to the city; ihaleTipi stays in the
							// map but is not bound.
							listAdapter = new SimpleAdapter(activity, ihaleRows,
									R.layout.ihale_row_view, new String[]{"icon","ikn", "idare", "adi", "tarih", "sehir"}, new int[]{R.id.ihaleTuruIcon, R.id.ihaleAramaIkn, R.id.IhaleAramaIdareAdi, R.id.IheleAramaAdi, R.id.IhaleAramaTarih, R.id.IhaleAramaSehir});
							progressDialog.dismiss();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ihaleListView.setAdapter(listAdapter);
								}
							});
						}
					}).start();
				}
			}
		});

		// Bounds are set explicitly because setCompoundDrawables, unlike the intrinsic-bounds
		// variant, draws nothing for a drawable without bounds.
		final Drawable imgCloose = getResources().getDrawable(
				R.drawable.cloose);
		imgCloose.setBounds(0, 0, imgCloose.getIntrinsicWidth(),
				imgCloose.getIntrinsicHeight());

		String text_ihale = "";
		Drawable x;
		if ("".equals(text_ihale)) {
			x = null;
		} else {
			x = imgCloose;
		}
		text.setCompoundDrawables(null, null, x, null);

		// Clears the field when the right-hand icon is tapped; it always returns false so the
		// EditText still handles the touch for focus and cursor.
		text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right drawable; when it is null the field is empty and there is
				// nothing to clear.
				if (text.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// Hit test on the icon area: with width 600, right padding 20 and an icon 48 wide,
				// only a release at x above 532 clears the text.
				if (event.getX() > text.getWidth() - text.getPaddingRight()
						- imgCloose.getIntrinsicWidth()) {
					text.setText("");
					text.setCompoundDrawables(null, null, null, null);
				}
				return false;
			}
		});

		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Keeps the clear icon in step with the text: shown while there is text, removed
				// when it becomes empty.
				text.setCompoundDrawables(
						null,
						null,
						text.getText().toString().equals("") ? null : imgCloose,
						null);
			}
		});

		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);

		Spinner spinner = (Spinner) rootView
				.findViewById(R.id.tutanakSorgulamaspinnerYil);
		final List<KeyValuePair<String, String>> yearsList = new ArrayList<KeyValuePair<String, String>>();
		// Counts down so the newest year is first and is the spinner's initial selection; a
		// current year Y gives Y minus 2009 entries.
		for (int i = currentYear; i >= 2010; --i) {
			yearsList.add(new KeyValuePair<String, String>(String.valueOf(i),
					String.valueOf(i)));
		}
		yearAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, yearsList);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(yearAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				// Key and value are both the year string; the value is what the query sends.
				KeyValuePair<String, String> selected = (KeyValuePair<String, String>) parent.getItemAtPosition(position);
				selectedYear = selected.getValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ihaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
				// The position is taken directly into ihaleler, the array whose order built the
				// displayed rows.
				String dosyaId = ihaleler[position].getDosyaId();
				// Looks up by dosyaId alone; year and IKN are left empty, with the final flag
				// true.
				final Bilgiler bilgiler = new Bilgiler("", "", sessionManager.getUserDetails().get("user"),
						sessionManager.getUserDetails().get("organizas"), dosyaId, "", "", "",0, true);
				Thread t = new Thread(new Runnable() {
					public void run() {
						GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();
						TutanakBilgileriVeSonuc sonuc = null;
						try {
							sonuc = service.GetirDokumanIndirmeDetayByDosyaId(bilgiler, sessionManager);
							// A service-level failure is reported through getSonuc rather than an
							// exception, and its message is shown to the user as is.
							if (sonuc.getSonuc().isSonuc() == false) {
								final String errMess = sonuc.getSonuc()
										.getMesaj();
								progressDialog.dismiss();
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try
										{
											Toast toast = Toast.makeText(getActivity(),
													errMess, Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
									}
								});
							} else {
								// Opens the details screen by its action string and passes the
								// whole result under the extra "tutanakBilgi".
								Intent intent = new Intent(
										"com.zentanix.androidekap.DOKUMAN_INDIRME_DETAYLARI");
								intent.putExtra("tutanakBilgi", sonuc);
								progressDialog.dismiss();
								startActivity(intent);
							}
						} catch (Exception e) {
							progressDialog.dismiss();
							ExceptionHandler.handle(getActivity(), e);
						}
					}
				});
				t.start();
			}
		});

		sorgula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
				// The IKN is read at click time, paired with the year from the spinner's last
				// selection.
				ikn = text.getText().toString();
				final Bilgiler bilgiler = new Bilgiler(selectedYear, ikn, sessionManager.getUserDetails().get("user"),
						sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, true);
				final Thread t = new Thread(new Runnable() {
					public void run() {
						GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();
						TutanakBilgileriVeSonuc sonuc = null;
						try {
							// Same success and failure handling as the row-click lookup, but keyed
							// by year and IKN instead of dosyaId.
							sonuc = service.GetirDokumanIndirmeDetayByIKN(bilgiler, sessionManager);
							if (sonuc.getSonuc().isSonuc() == false) {
								final String errMess = sonuc.getSonuc()
										.getMesaj();
								progressDialog.dismiss();
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try
										{
											Toast toast = Toast.makeText(getActivity(),
													errMess, Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
									}
								});
							} else {
								Intent intent = new Intent(
										"com.zentanix.androidekap.DOKUMAN_INDIRME_DETAYLARI");
								intent.putExtra("tutanakBilgi", sonuc);
								progressDialog.dismiss();
								startActivity(intent);
							}
						} catch (Exception e) {
							progressDialog.dismiss();
							ExceptionHandler.handle(getActivity(), e);
						}
					}
				});
				t.start();
			}
		});
		return rootView;
	}
}
