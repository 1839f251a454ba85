/*
 * Builds a two-tab screen: one tab searches records by an ikn string and a chosen year, the other
 * lists the signed-in user's records page by page, all through GuvenliMobilCihazBilgiServisi. Each
 * service call runs on a plain background Thread, with the shared ProgressDialog shown first and
 * dismissed when the call ends, and list views are updated through runOnUiThread. Tapping a row in
 * either list passes its "Id" to onListItemClick, which fetches that record and starts an activity
 * with its content. The paged tab shares tebligatList, totalCount, currentPage and the static
 * loadMoreEnabled latch among the tab listener, the scroll listener and LoadMoreTask. The tab load
 * must come first, since it resets currentPage and creates tebligatAdapter, which later page loads
 * notify.
 */
package com.zentanix.androidekap.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.TebligatMobil;
import com.zentanix.androidekap.dto.TebligatlarMobil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TebligatlarFragment extends Fragment {
	/**
	 * Being static, this latch is shared by every instance of the fragment and outlives each one.
	 * A scroll to the end sets it false, and it is set true again when a page is added, comes back
	 * empty or fails, or when no more rows are expected.
	 */
	static boolean loadMoreEnabled = true;
	/**
	 * Inflated once per view creation. It is added when totalCount is above ten and removed once
	 * the loaded rows reach the reported total.
	 */
	View footerView;
	ListView tebligatListView;
	/**
	 * Set from the search box just before the worker thread starts, and read by that thread.
	 */
	String ikn;
	/**
	 * Holds the value of the year the spinner listener last reported, and is sent with each ikn
	 * search.
	 */
	String selectedYear;

	/**
	 * One reference serves every load, so each worker dismisses whatever dialog the field holds
	 * when it finishes.
	 */
	ProgressDialog progressDialog;
	ArrayAdapter<KeyValuePair<String, String>> yearAdapter = null;
	/**
	 * Rows of the last ikn search, in the same order as that list view's adapter.
	 */
	ArrayList<HashMap<String, String>> iknResults = new ArrayList<HashMap<String, String>>();
	/**
	 * Paged rows. Each tab load replaces the list, and each LoadMoreTask appends to it. Its size
	 * is compared with totalCount to decide whether to fetch more.
	 */
	ArrayList<HashMap<String, String>> tebligatList = new ArrayList<HashMap<String, String>>();
	SimpleAdapter tebligatAdapter = null;
	View rootView = null;
	SessionManager sessionManager;

	/**
	 * One past the last visible position. For example, a first visible item of 5 with 6 items
	 * visible gives 11.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Total record count reported by the first page of the tab load.
	 */
	private int totalCount = 0;

	/**
	 * Page number starting at 1. The tab load sets it to 1, and each scroll load moves it forward
	 * by one.
	 */
	private int currentPage = 1;

	/**
	 * Wires up both tabs, the search box with its clear icon, the year spinner, the two lists and
	 * the scroll paging, then returns the inflated layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tebligat_sorgulama, container, false);

		final EditText text = (EditText) rootView.findViewById(R.id.editTextTebligatSorgulamaIKN);
		Button iknAraButon = (Button) rootView.findViewById(R.id.buttonTebligatSorgulamaIknAra);
		tebligatListView = (ListView) rootView.findViewById(R.id.TebligatSorgulamaListview);

		final ListView view = (ListView) rootView.findViewById(R.id.TebligatIKNSorgulamaListview);

		sessionManager = new SessionManager(getActivity().getApplicationContext());

		final TabHost tabHost = (TabHost) rootView.findViewById(R.id.tabHostTebligat);
		// A TabHost found by id needs setup() before tabs can be added.
		tabHost.setup();

		LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so it is a standalone view that can later be handed to
		// addFooterView.
		footerView = li.inflate(R.layout.footer, null, false);

		TabHost.TabSpec spec = tabHost.newTabSpec("1");
		spec.setIndicator(Util.getTabIndicator(getActivity(), getString(R.string.tab_iknIleSorgulama), R.drawable.ikn_arama));
		spec.setContent(R.id.tebligatSorgulaIKN);
		TabHost.TabSpec spec3 = tabHost.newTabSpec("2");
		spec3.setIndicator(Util.getTabIndicator(getActivity(), getString(R.string.tab_tebligatlarim), R.drawable.ic_liste_white));
		spec3.setContent(R.id.TebligatSorgulaDosyaId);

		tabHost.addTab(spec);
		tabHost.addTab(spec3);

		Util.tabhostTextColor(tabHost, getActivity());
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				Util.tabhostTextColor(tabHost, getActivity());
				// Every time tab "2" is selected, page 1 is loaded again from the start.
				if (tabId.equals("2")) {
					Util.keyboardCloose(getActivity());
					progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
					// Taken here, as the worker may end after the fragment has left its activity.
					final Activity activity = getActivity();
					// Tebligatlar listeleme
					new Thread(new Runnable() {
						public void run() {
							GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();

							TebligatlarMobil search;
							try {
								Bilgiler bilgiler = new Bilgiler("", "", sessionManager.getUserDetails().get("user"),
										sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, false);
								// The page counter is reset here, so the scroll loads that follow
								// go on from page 1.
								currentPage = 1;
								search = service.GetirTebligat(bilgiler, currentPage, sessionManager);

								totalCount = search.getToplamKayit();

								// The footer is added only when more than ten records are reported
								// in total.
								if (totalCount > 10) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											try {
												// Once only: the tab may be opened again with the footer still shown.
												if (tebligatListView.getFooterViewsCount() == 0)
													tebligatListView.addFooterView(footerView);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}

								// A new list is filled here and given to the new adapter, so the list
								// on screen keeps its rows until that adapter is set.
								tebligatList = new ArrayList<HashMap<String, String>>();
								// When the service returns no list, a toast is shown and
								// tebligatList stays empty. The empty-size check further down then
								// runs as well.
								if (search.getTebligatSonucListesi() != null) {
									for (int i = 0; i < search.getTebligatSonucListesi().size(); i++) {
										TebligatMobil tesilm = search.getTebligatSonucListesi().get(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("ikn", tesilm.getIKN());
										map.put("Id", tesilm.getId());
										map.put("idare", tesilm.getIdareAdi());
										map.put("tarih", tesilm.getTebligatTarihi());
										map.put("tebligatTipi", String.valueOf(tesilm.getTebligatTuru()));
										tebligatList.add(map);
									}
								} else {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											try {
												Toast toast = Toast.makeText(getActivity(), "Tebligat bulunmamaktadır.",
														Toast.LENGTH_LONG);
												toast.setGravity(Gravity.CENTER, 0, 0);
												toast.show();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							} catch (Exception e) {
								// On failure the previous adapter stays in place, so rows already
								// on screen remain.
								progressDialog.dismiss();
								ExceptionHandler.handle(activity, e);
								return;
							}

							if (tebligatList.size() == 0) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											Toast toast = Toast.makeText(getActivity(),
													"Tebligat bulunmamaktadır.", Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
							String[] from = { "ikn", "idare", "tebligatTipi", "tarih" };
							int[] to = { R.id.TebligatIkn, R.id.TebligatIdareAdi, R.id.TebligatTuruAdi, R.id.TebligatTarih };
							// The adapter is built on the worker thread. The keys in from fill the
							// views in to, pair by pair, so "ikn" goes to TebligatIkn and "tarih"
							// goes to TebligatTarih.
							tebligatAdapter = new SimpleAdapter(activity, tebligatList, R.layout.tebligat_list_view_row,
									from, to);
							progressDialog.dismiss();
							activity.runOnUiThread(new Runnable() {
								public void run() {
									// After this runs, tebligatAdapter is the adapter LoadMoreTask
									// notifies when it appends rows.
									tebligatListView.setAdapter(tebligatAdapter);
								}
							});
						}
					}).start();
				}
			}
		});

		// Bounds are set by hand because setCompoundDrawables draws using the bounds the drawable
		// already has.
		final Drawable drawable = getResources().getDrawable(R.drawable.cloose);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The condition is always true, so the clear icon starts hidden.
		text.setCompoundDrawables(null, null, "".equals("") ? null : drawable, null);
		text.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right-hand drawable, in the order left, top, right, bottom.
				if (text.getCompoundDrawables()[2] != null) {

					// A tap counts only on ACTION_UP inside the icon's area. With a width of 600,
					// a right padding of 10 and a 48-wide icon, x must be greater than 542.
					boolean tappedX = event.getAction() == MotionEvent.ACTION_UP
							&& event.getX() > (text.getWidth() - text.getPaddingRight() - drawable.getIntrinsicWidth());
					if (tappedX) {
						text.setText("");
						text.setCompoundDrawables(null, null, null, null);
					}
				}
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				return false;
			}
		});
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The clear icon is shown whenever the box holds any text.
				text.setCompoundDrawables(null, null, text.getText().toString().equals("") ? null : drawable, null);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// Years run from the current year down to 2010 inclusive, so the spinner has the current
		// year minus 2009 entries, with the newest first.
		int yil = Calendar.getInstance().get(Calendar.YEAR);

		List<KeyValuePair<String, String>> list = new ArrayList<KeyValuePair<String, String>>();
		final Spinner spinner = (Spinner) rootView.findViewById(R.id.tebligatSorgulamaspinnerYil);

		for (int i = yil; i >= 2010; i--) {
			list.add(new KeyValuePair<String, String>(String.valueOf(i), String.valueOf(i)));
		}
		// ArrayAdapter shows each KeyValuePair through its toString.
		yearAdapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, list);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(yearAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Key and value are the same year string here.
				selectedYear = ((KeyValuePair<String, String>) parent.getItemAtPosition(position)).getValue();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		iknAraButon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is shown before the text is checked, so an empty box shows it and
				// closes it at once.
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
				if (text.getText().toString().length() == 0) {
					progressDialog.dismiss();
					// onClick already runs on the UI thread, so this runnable runs immediately.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								Toast toast = Toast.makeText(getActivity(), getString(R.string.msj_gecerliIKNgiriniz),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					Util.keyboardCloose(getActivity());
					// Stored in the field so the worker thread can read it.
					ikn = text.getText().toString();

					// Built on the UI thread with the same user and organizas values as the other
					// loads, but with true as the last argument.
					final Bilgiler bilgiler = new Bilgiler("", "", sessionManager.getUserDetails().get("user"),
							sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, true);
					Thread thread = new Thread(new Runnable() {
						public void run() {

							GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();
							TebligatMobil[] calismaSonuclari;
							try {
								// selectedYear is read when the thread runs, not when the button
								// is pressed.
								calismaSonuclari = service.GetirTebligatByIKNMobil(bilgiler, selectedYear, ikn, sessionManager);
								if (calismaSonuclari.length > 0) {

									// The results are filled in adapter order, because the item
									// click looks a row up by its position in this list. A new list
									// keeps the rows on screen unchanged until the new adapter is set.
									iknResults = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < calismaSonuclari.length; i++) {
										TebligatMobil tesilm = calismaSonuclari[i];
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("ikn", tesilm.getIKN());
										map.put("Id", tesilm.getId());
										map.put("idare", tesilm.getIdareAdi());
										map.put("tarih", tesilm.getTebligatTarihi());
										map.put("tebligatTipi", String.valueOf(tesilm.getTebligatTuru()));
										iknResults.add(map);
									}
									progressDialog.dismiss();
									String[] from = { "ikn", "idare", "tebligatTipi", "tarih" };
									int[] to = { R.id.TebligatIkn, R.id.TebligatIdareAdi, R.id.TebligatTuruAdi,

									R.id.TebligatTarih };
									final SimpleAdapter adapter = new SimpleAdapter(getActivity(), iknResults,
											R.layout.tebligat_list_view_row, from, to);

									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											view.setAdapter(adapter);
										}
									});
								} else {
									progressDialog.dismiss();
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											// With no results, the old rows are cleared before the
											// toast appears.
											view.setAdapter(null);
											Toast toast = Toast.makeText(getActivity(),
													getString(R.string.msj_kayitBulunamadi), Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									});
								}
							} catch (Exception e) {
								// On failure the previous results and adapter stay in place.
								progressDialog.dismiss();
								ExceptionHandler.handle(getActivity(), e);

							}

						}
					});
					thread.start();

				}
			}
		});

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes iknResults directly, which matches because the adapter was
				// built from this same list.
				String detay = iknResults.get(position).get("Id");
				onListItemClick(detay);
			}
		});
		tebligatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loading footer sits after the rows and opens nothing.
				if (position >= tebligatList.size())
					return;
				// Row positions match tebligatList indexes because the adapter wraps this list and
				// its rows come before the footer.
				String detay = tebligatList.get(position).get("Id");
				onListItemClick(detay);
			}
		});

		tebligatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// When this equals totalItemCount, the last item, the footer included, is on
				// screen. For example, 10 rows plus the footer make 11 items, and a first visible
				// item of 5 with 6 visible gives 11.
				lastVisibleIndex = firstVisibleItem + visibleItemCount;

				if ((lastVisibleIndex == totalItemCount) && loadMoreEnabled) {
					loadMoreEnabled = false;
					// More rows are still expected. For example, with totalCount 25 and 10 rows
					// loaded, a page load starts.
					if (totalCount > tebligatList.size()) {
						new LoadMoreTask().execute();
					} else {
						// With every row loaded, the latch is simply reopened. This runs
						// immediately, since onScroll is already on the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								loadMoreEnabled = true;

							}
						});
					}
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});

		return rootView;
	}

	/**
	 * Shows the dialog, fetches the record by id on a worker thread, and opens the detail activity
	 * with its content. A null item closes the dialog and opens nothing.
	 */
	protected void onListItemClick(String id) {
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);

		final String idF = id;

		final Bilgiler bilgiler = new Bilgiler("", "", sessionManager.getUserDetails().get("user"),
				sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, true);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();
				try {
					TebligatMobil item = service.GetirTebligatByID(bilgiler, idF, sessionManager);
					progressDialog.dismiss();
					if (item != null) {
						// The activity is chosen by this action string, and it receives the
						// content and a title through the detayBilgi and detayBaslik extras.
						Intent i = new Intent("com.zentanix.androidekap.IHALE_BILGI");
						i.putExtra("detayBilgi", item.getTebligatContent());
						i.putExtra("detayBaslik", "Tebligat");
						startActivity(i);
					}
				} catch (Exception e) {
					progressDialog.dismiss();
					ExceptionHandler.handle(getActivity(), e);
				}

			}

		});

		thread.start();

	}

	/**
	 * doInBackground does nothing, so the task only brings the call onto the UI thread in
	 * onPostExecute. From there the real request runs on a new plain thread.
	 */
	private class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			loadNextPage(result);
		}

		private void loadNextPage(Void result) {
			// The activity is captured on the UI thread, before the worker starts.
			final Activity activity = getActivity();
			Thread thread = new Thread(new Runnable() {
				public void run() {
					GuvenliMobilCihazBilgiServisi service = new GuvenliMobilCihazBilgiServisi();

					TebligatlarMobil search;
					try {
						Bilgiler bilgiler = new Bilgiler("", "", sessionManager.getUserDetails().get("user"),
								sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, false);
						// Pre-increment asks for the page after the last one loaded. The tab reset
						// to 1 means the first scroll load asks for page 2. currentPage stays
						// incremented even when the page comes back empty; a failed request
						// takes it back, so the next scroll asks for the same page again.
						search = service.GetirTebligat(bilgiler, ++currentPage, sessionManager);

						// An empty page leaves the footer and currentPage as they are, and only
						// reopens the latch and shows a short toast.
						if (search.getTebligatSonucListesi().size() == 0) {
							loadMoreEnabled = true;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Toast toast = Toast.makeText(activity, "Daha fazla kayıt bulunamadı.",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							});
						} else {
							// The rows join the adapter's list on the UI thread, when it is notified.
							final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < search.getTebligatSonucListesi().size(); i++) {
								TebligatMobil tesilm = search.getTebligatSonucListesi().get(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("ikn", tesilm.getIKN());
								map.put("Id", tesilm.getId());
								map.put("idare", tesilm.getIdareAdi());
								map.put("tarih", tesilm.getTebligatTarihi());
								map.put("tebligatTipi", String.valueOf(tesilm.getTebligatTuru()));
								rows.add(map);
							}

							// The footer is removed once the loaded rows reach the total. For
							// example, with a total of 25, 20 rows loaded and 5 new rows, 25 is at
							// least 25.
							if (tebligatList.size() + rows.size() >= search.getToplamKayit()) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										tebligatListView.removeFooterView(footerView);
									}
								});
							}
							// The latch is reopened, with the rows in place, before the adapter is
							// notified, so the next scroll to the end can request another page.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									// The adapter's list is changed only here on the UI thread,
									// just before notifyDataSetChanged, so the count the ListView
									// holds stays in step with the list.
									tebligatList.addAll(rows);
									loadMoreEnabled = true;
									tebligatAdapter.notifyDataSetChanged();
								}
							});
						}
					} catch (Exception e) {
						// The latch reopens, so a later scroll can try the page again.
						loadMoreEnabled = true;
						currentPage--;
						// The activity captured before the thread started is handed on, since
						// getActivity may no longer return it by now.
						ExceptionHandler.handle(activity, e);
					}
				}
			});
			thread.start();

		}
	}

}
