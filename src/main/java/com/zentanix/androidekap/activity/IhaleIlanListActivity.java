/*
 * Shows tender notices passed in through the launching Intent as a list of name and date rows, and
 * opens a detail screen with a row's HTML when it is tapped. When the title is "Sonuç İlanları",
 * reaching the bottom of the list loads more rows. The scroll listener clears the static loading
 * flag and runs LoadNextPageTask, whose worker thread asks MobilCihazBilgiServisi for the next
 * page using the first row's IKN. It then reads a name from each notice's XML and appends the rows
 * on the UI thread. The loading flag, pageNumber and queryParams are shared between the UI thread
 * and these workers.
 */
package com.zentanix.androidekap.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.dto.IlanBilgisi;
import com.zentanix.androidekap.dto.SonucIlani;

import java.io.CharArrayReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IhaleIlanListActivity extends AppCompatActivity {
	ListView listView ;
	ArrayList<HashMap<String, String>> items = new ArrayList<>();
	SimpleAdapter adapter;
	/**
	 * Static, so every instance of this activity shares it; true means a page fetch may begin, and
	 * each fetch attempt sets it back to true when done.
	 */
	static boolean loading = true;
	private final int pageSize = 10;
	String detailTitle = null;
	ProgressDialog progressDialog;
	String ikn = null;
	/**
	 * Starts at 1 because the first page came in the Intent; each fetch pre-increments it, so the
	 * first request asks for page 2.
	 */
	int pageNumber = 1;
	List<KeyValuePair<String,String>> queryParams = new ArrayList<>();
	SonucIlani sonucIlanSayisi;
	View footerView;
	private int lastVisibleItem = 0;
	/**
	 * Reads a "dd.MM.yyyy" string and rewrites it as day, Turkish month name, year and Turkish
	 * weekday name; returns null when parsing fails, since the exception is only printed.
	 */
	public String newDateFormat(String parseDate){
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
		Date d = null;
		String formatDate = null;
		try {
			d = df.parse(parseDate);

			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy EEEE", new Locale("tr", "TR"));

			formatDate = sdf.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formatDate;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ihale_ilan_list_view);
		// The adapter binds the "Adi" and "Tarih" keys of each map in items to the two row views;
		// items stays the backing list, so later additions show after notifyDataSetChanged.
		adapter = new SimpleAdapter(this,items,R.layout.ihale_ilan_row_view,new String[]{"Adi","Tarih"},new int[]{R.id.ihaleIlanAdi,R.id.ihaleIlanTarih});


		List<HashMap<String,String>> ilanlar  = (ArrayList<HashMap<String,String>>)(getIntent().getSerializableExtra("Ilanalar"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String title = getIntent().getStringExtra("label");
		detailTitle = getIntent().getStringExtra("detayBaslik");
		// Requires the Intent list to hold at least one row; that row's IKN is reused for every
		// page request and must have the form "year/number".
		this.ikn = ilanlar.get(0).get("IKN");
		this.sonucIlanSayisi = getIntent().getParcelableExtra("SonucIlanSayisi");
		if(this.sonucIlanSayisi != null)
			setTitle(title + " (" + this.sonucIlanSayisi.getSonucIlaniSayisi() + ") ");
		else
			setTitle(title);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.footerView = inflater.inflate(R.layout.footer, null, false);

		listView = (ListView)findViewById(R.id.ihaleIlanListview);
		listView.setAdapter(adapter);
		// Dereferences sonucIlanSayisi for this title, so the extra must be present then; with,
		// say, 25 results against a page size of 10, the footer is added.
		if(title.equals("Sonuç İlanları") && this.sonucIlanSayisi.getSonucIlaniSayisi() > pageSize)
			listView.addFooterView(footerView);

		items.clear();
		for(HashMap<String,String> s: ilanlar)
		{
			items.add(s);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The footer sits after the data rows, so a tap at position items.size() lands on
				// it and is ignored.
				if (position >= items.size())
					return;
				final String html = items.get(position).get("Html");
				progressDialog = ProgressDialog.show(IhaleIlanListActivity.this,"",getString(R.string.msj_yukleniyor),true);
				// The detail Intent is started from a worker thread; onResume also dismisses the
				// dialog when returning.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("com.zentanix.androidekap.IHALE_BILGI");
						intent.putExtra("detayBilgi",html);
						intent.putExtra("detayBaslik", detailTitle);
						progressDialog.dismiss();
						startActivity(intent);
					}
				});
				thread.start();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The sum equals totalItemCount once the last row, footer included, is on screen;
				// e.g. first 5 plus 6 visible with 11 total.
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				if(title.equals("Sonuç İlanları"))
				{
					if(lastVisibleItem == totalItemCount && loading)
					{
						// Cleared before starting so the repeated onScroll calls at the bottom
						// don't launch duplicate fetches.
						loading = false;
						// Fetches only while the server count exceeds the rows held; otherwise the
						// footer is removed and the flag reset.
						if(sonucIlanSayisi.getSonucIlaniSayisi() > items.size())
						{
							LoadNextPageTask ln = new LoadNextPageTask();
							ln.execute();
						}
						else
						{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listView.removeFooterView(footerView);
									loading = true;
								}
							});
						}

					}
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(progressDialog != null)
			progressDialog.dismiss();
	}
	/**
	 * doInBackground does nothing; the fetch happens in loadNextPage, which onPostExecute calls
	 * and which starts its own thread so the network call stays off the UI thread.
	 */
	private class LoadNextPageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void runInBackground(Void... args) {
			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return runInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			loadNextPage(result);
		}

		protected void loadNextPage(Void result) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					MobilCihazBilgiServisi mobil = new MobilCihazBilgiServisi();
					// Splits the IKN into year and number for the query; an IKN without "/" throws
					// here and is handled by the catch below.
					String[] ikntoks = ikn.split("/");
					String iknyil = ikntoks[0];
					String iknsayi = ikntoks[1];
					queryParams.clear();
					queryParams.add(new KeyValuePair<String, String>("iknYili", iknyil));
					queryParams.add(new KeyValuePair<String, String>("iknSayi", iknsayi));
					queryParams.add(new KeyValuePair<String, String>("pageSize", String.valueOf(pageSize)));
					// Pre-increment advances the shared page counter before the request is built.
					queryParams.add(new KeyValuePair<String, String>("pageNumber", String.valueOf(++pageNumber)));
					try	{
						IlanBilgisi[] ilanlar = mobil.GetirBelirliSayidaAktifSonucIlanlariByIKN(queryParams);
						// An empty page resets the flag, removes the footer and tells the user no
						// more records were found.
						if (ilanlar.length == 0){
							loading = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listView.removeFooterView(footerView);
								}
							});

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast toast = Toast.makeText(IhaleIlanListActivity.this,"Daha fazla kayıt bulunamadı.", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
						}
						else{
							HashMap<String,String> map = new HashMap<>();
							final ArrayList<HashMap<String,String>> newItems = new ArrayList<>();
							for(int i = 0; i < ilanlar.length; i++){
								String ad = null;
								try {
									DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
									DocumentBuilder builder = null;
									builder = factory.newDocumentBuilder();
									CharArrayReader reader = new CharArrayReader(ilanlar[i].getIlanXml().toCharArray());
									InputSource inputSource = new InputSource(reader);
									Document doc = builder.parse(inputSource);

									// Walks the root's children; the text inside IhaleKazanan,
									// Adi, or Adi under Kalemler/Kalem becomes the name, and later
									// matches overwrite earlier ones. A parse error leaves the
									// name null, but the row is still added.
									NodeList nodes = doc.getFirstChild().getChildNodes();

									int nodeSize = nodes.getLength();
									for (int j = 0; j < nodeSize; j++) {
										Node n = nodes.item(j);
										NodeList ns = n.getChildNodes();
										int nsSize = ns.getLength();
										for (int m = 0; m < nsSize; m++) {
											Node n1 = ns.item(m);
											if (n.getNodeName().equals("IhaleKazanan")) {
												ad = n1.getNodeValue();
											}
											else if (n.getNodeName().equals("Adi")) {
												ad = n1.getNodeValue();
											}
											else if (n.getNodeName().equals("Kalemler")) {
												NodeList nds = n1.getChildNodes();
												int ndsSize = nds.getLength();
												for (int l = 0; l < ndsSize; l++) {
													Node k = nds.item(l);
													if (n1.getNodeName().equals("Kalem")) {
														NodeList ns1 = k.getChildNodes();
														int ns1Size = ns1.getLength();
														for (int o = 0; o < ns1Size; o++) {
															Node n2 = ns1.item(o);
															if (k.getNodeName().equals("Adi")) {
																ad = n2.getNodeValue();
															}
														}
													}
												}

											}
										}
									}
								} catch (ParserConfigurationException e) {
									e.printStackTrace();
								} catch (SAXException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								map = new HashMap<>();
								map.put("Html", ilanlar[i].getIlanHtml());
								map.put("Adi", ad);
								// The date goes through newDateFormat, so an unparsable date gives
								// a null "Tarih".
								map.put("Tarih", newDateFormat(ilanlar[i].getIlanTarihi()));
								map.put("IKN", ikn);
								newItems.add(map);
							}

							// Reset here so the next bottom reach can fetch the following page.
							loading = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								// items is changed only on the UI thread, where the adapter reads
								// it.
								items.addAll(newItems);
								adapter.notifyDataSetChanged();
								}
							});
						}

					} catch (Exception e) {
						// On any failure the counter is decremented and the flag reset so
						// scrolling to the bottom can try again; the error is passed to
						// ExceptionHandler.
						pageNumber--;
						loading = true;
						if (progressDialog != null)
							progressDialog.dismiss();
						ExceptionHandler.handle(IhaleIlanListActivity.this,e );
					}
				}
			});
			thread.start();

		}
	}

}
