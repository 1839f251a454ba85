/*
 * Shows a four-tab screen of RSS feed lists and a button that downloads and opens a calendar file.
 * onCreateView builds the tabs, then a background thread asks the device info service for the feed
 * links and the calendar address and loads the first feed. Each tab change loads the matching
 * entry of rssFeeds into that tab's list through loadFeed. All four lists share one adapter and
 * the one items list, so only the most recently loaded feed's rows are held, and the item click
 * listener reads them by position. progressDialog is replaced each time a load starts and
 * dismissed when that load ends or fails.
 */
package com.zentanix.androidekap.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.zentanix.androidRSS.RssFeed;
import com.zentanix.androidRSS.RssItem;
import com.zentanix.androidRSS.RssReader;
import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.RSSFeedBilgi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class HaberlerFragment extends Fragment {
	/**
	 * Reassigned by the first load, each tab change and each calendar request; every dismiss call
	 * reaches whichever dialog was shown last.
	 */
	ProgressDialog progressDialog;
	/**
	 * One adapter over items, shared by all four lists; loadFeed attaches it to the list it has
	 * just filled.
	 */
	SimpleAdapter newsAdapter;
	SessionManager sessionManager;
	/**
	 * Filled by the service call and null until it answers; entries 0 to 3 feed the tabs tagged
	 * "1" to "4" in that order.
	 */
	RSSFeedBilgi[] rssFeeds;
	/**
	 * Calendar download address from the service; it stays null until the call answers, and it is
	 * also null if the call fails, which the button checks before downloading.
	 */
	String ekapCalendarUrl;
	/**
	 * Rows shown by newsAdapter, each map holding title, tarih, aciklama (the description without
	 * img tags, as styled text) and aciklamaUzun (the raw description); it is changed only on the
	 * UI thread.
	 */
	final ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view=inflater.inflate(R.layout.fragment_haberler, container, false); 
		
		final Button btnEkapTakvim = (Button) view.findViewById(R.id.buttnEkapTakvim);
		
		final TabHost host = (TabHost) view.findViewById(R.id.tabHostHaberler);
        host.setup();

        // The tags "1" to "4" are what onTabChanged matches on, and each tab's content is the
        // layout that holds its list.
        TabSpec tumHaberlerSpec = host.newTabSpec("1");
        tumHaberlerSpec.setIndicator(Util.getTabIndicator(getActivity(), getString(R.string.tab_tumHaberler), R.drawable.ic_action_news));
        tumHaberlerSpec.setContent(R.id.TumHaberlerLayout);

        TabSpec genelDuyurularSpec = host.newTabSpec("2");
        genelDuyurularSpec.setIndicator(Util.getTabIndicator(getActivity(), getString(R.string.tab_duyurular), R.drawable.ic_action_newspapre));
        genelDuyurularSpec.setContent(R.id.genelDuyurularLayout);

        TabSpec ozelDuyurularSpec = host.newTabSpec("3");
        ozelDuyurularSpec.setIndicator(Util.getTabIndicator(getActivity(), getString(R.string.tab_ozelDuyurular), R.drawable.ic_action_news2));
        ozelDuyurularSpec.setContent(R.id.OzelDuyurularLayout);

        TabSpec ihaleDuyurlarSpec = host.newTabSpec("4");
        ihaleDuyurlarSpec.setIndicator(Util.getTabIndicator(getActivity(), getString(R.string.tab_ihaleDuyurlar), R.drawable.ic_action_info));
        ihaleDuyurlarSpec.setContent(R.id.izlenenIhaleDuyurularLayout);

        host.addTab(tumHaberlerSpec);
        host.addTab(genelDuyurularSpec);
        host.addTab(ozelDuyurularSpec);
        host.addTab(ihaleDuyurlarSpec);
        
        Util.tabhostTextColor(host, getActivity());
        
        final ListView tumHaberlerList=(ListView)view.findViewById(R.id.ListTumHaberler);
        final ListView duyurularList=(ListView)view.findViewById(R.id.ListGenelDuyurular);
        final ListView ozelDuyurularList=(ListView)view.findViewById(R.id.ListOzelDuyurular);
        final ListView ihaleDuyurlarList=(ListView)view.findViewById(R.id.ListIzlenenIhaleDuyurulari);
		
		// Stays up until the first feed has loaded or the service call has failed.
		progressDialog=ProgressDialog.show(getActivity(), "", getString(R.string.msj_bekleyiniz), true);
		
		// The service calls go over the network, so they run off the main thread. Tab "1" is
		// filled as soon as the feed list arrives. The activity is taken here, as the fragment
		// may have left it by the time the calls answer.
		final Activity activity = getActivity();
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				GuvenliMobilCihazBilgiServisi gmcbs=new GuvenliMobilCihazBilgiServisi();
				sessionManager = new SessionManager(activity.getApplicationContext());
				// Only the user and organization come from the session; every other field is an
				// empty string, 0 or false.
				Bilgiler bilgi=new Bilgiler("", "", sessionManager.getUserDetails().get("user"), 
						sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, false);

				try {
					rssFeeds=gmcbs.GetirRSSFeeds(bilgi, sessionManager);
					ekapCalendarUrl=gmcbs.GetirEkapTakvim(bilgi, sessionManager);
					// With no feed list nothing is loaded, and the dialog is just closed.
					if(rssFeeds!=null)
					{
						URL u = new URL(rssFeeds[0].getLink());
						loadFeed(tumHaberlerList, u);
					}
					else
					{
						progressDialog.dismiss();
					}
				} 
				catch (Exception ex) 
				{
					progressDialog.dismiss();
					ExceptionHandler.handle(activity, ex);
				} 
			 }
		});
		thr.start();
		
		
		// Created after the thread starts, but loadFeed hands its rows to the UI thread with post,
		// which cannot run before onCreateView returns, so newsAdapter is already set by then.
		newsAdapter = new SimpleAdapter(getActivity(),	items, R.layout.rss_feed_haberler_row,
										new String[] { "title", "tarih", "aciklama" },
										new int[] { R.id.rssTitle, R.id.rssTarih, R.id.rssAciklma });
		
		// Nothing is cached: each tab change shows a dialog and fetches that tab's feed again,
		// replacing items.
		host.setOnTabChangedListener(new OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tab) {
				Util.tabhostTextColor(host, getActivity());
				
				progressDialog=ProgressDialog.show(getActivity(), "", getString(R.string.msj_bekleyiniz), true);
				
				// Tag "n" reads rssFeeds[n-1]; for example, tag "3" loads rssFeeds[2] into
				// ozelDuyurularList.
				if(tab.equals("1"))
				{
					try {
						if(rssFeeds!=null)
						{
							URL u = new URL(rssFeeds[0].getLink());
							loadFeed(tumHaberlerList, u);
						}
						else
						{
							progressDialog.dismiss();
						}
					} catch (MalformedURLException e) {
				        progressDialog.dismiss();
						e.printStackTrace();
					}
				}
				else if(tab.equals("2"))
				{
					try {
						if(rssFeeds!=null)
						{
							URL u = new URL(rssFeeds[1].getLink());
							loadFeed(duyurularList, u);
						}
						else
						{
							progressDialog.dismiss();
						}
					} catch (MalformedURLException e) {
						progressDialog.dismiss();
						e.printStackTrace();
					}
				}
				else if(tab.equals("3"))
				{
					try {
						if(rssFeeds!=null)
						{
							URL u = new URL(rssFeeds[2].getLink());
							loadFeed(ozelDuyurularList, u);
						}
						else
						{
							progressDialog.dismiss();
						}
					} catch (MalformedURLException e) {
						progressDialog.dismiss();
						e.printStackTrace();
					}
				}
				else if(tab.equals("4"))
				{
					try {
						if(rssFeeds!=null)
						{
							URL u = new URL(rssFeeds[3].getLink());
							loadFeed(ihaleDuyurlarList, u);
						}
						else
						{
							progressDialog.dismiss();
						}
					} catch (MalformedURLException e) {
						progressDialog.dismiss();
						e.printStackTrace();
					}
				}
			}
		});
		
		btnEkapTakvim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar's address comes with the feed list, so there is none before that
				// call has answered or after it failed.
				if (ekapCalendarUrl == null) {
					Toast.makeText(getActivity(), getString(R.string.msj_InternetBaglanti), Toast.LENGTH_LONG).show();
					return;
				}
				progressDialog=ProgressDialog.show(getActivity(), "", getString(R.string.msj_bekleyiniz), true);
				final Activity activity = getActivity();
				
				Thread thr2 = new Thread(new Runnable() {
					@Override
					public void run() {
						
						try {
							// Backslashes and double quotes are removed first, so a quoted value
							// such as "a\/b" becomes a/b.
							URL url = new URL(ekapCalendarUrl.replace("\\", "").replace("\"", ""));
							
							URLConnection connection = url.openConnection();
						    String SUFFIX = ".ics";
						    
						    String packageName = activity.getApplicationContext().getPackageName();
							// The file goes under the app's folder on external storage, and each
							// download overwrites the same takvimEkap.ics.
							File takvim = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
									+ "/Android/data/" + packageName + "/Vatandas//Takvim");
							
							// mkdirs also creates missing parent folders. Its result is not
							// checked, so a failure shows up as an IOException when the file is
							// opened below.
							if (!takvim.exists()) {
								takvim.mkdirs();
							}
							
							final File tempFile = new File(takvim, "takvimEkap"+ SUFFIX);
						    
							// Copies the response into the file in 1024-byte chunks;
							// try-with-resources closes both streams before the file is handed to
							// a viewer.
							try (InputStream in = new BufferedInputStream(connection.getInputStream());
							     OutputStream out = new FileOutputStream(tempFile)) {
					        int nTmp;
					        byte buf[] = new byte[1024];
					        while ((nTmp = in.read(buf)) != -1)
					        {
					            out.write(buf,0,nTmp);
					        }
							}
					        
					        Intent intent = new Intent(Intent.ACTION_VIEW);
							
							Uri data = null;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){							
								data = FileProvider.getUriForFile(activity.getApplicationContext(), "com.example.fileprovider", tempFile);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}							
							else{
								data = Uri.fromFile(tempFile);
							}
								
							// The type is left open, so the system picks an app for the file or
							// lets the user choose one.
							intent.setDataAndType(data, "*/*");
							progressDialog.dismiss();
							activity.startActivity(intent);
						    
						} catch (MalformedURLException e) {
							progressDialog.dismiss();
							e.printStackTrace();
						} catch (IOException e) {
							progressDialog.dismiss();
							ExceptionHandler.handle(activity, e);
						}
					}
				});
				thr2.start();
			}
		});
		
		AdapterView.OnItemClickListener rssListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,	long id)
			{				
				// position indexes items, which holds the rows of the last feed loaded into any of
				// the lists.
				String baslik=items.get(position).get("title").toString();
				String tarih=items.get(position).get("tarih").toString();
				String aciklama=items.get(position).get("aciklamaUzun").toString();

				// Opens the detail screen through its action string and passes the raw description
				// so it can show the text in full.
				Intent detayFormu=new Intent("com.zentanix.androidekap.DUYURULAR");
				detayFormu.putExtra("title", baslik);
				detayFormu.putExtra("tarih", tarih);
				detayFormu.putExtra("aciklamaUzun", aciklama);
				startActivity(detayFormu);
				
				
			}
		};

		// All four lists share this listener, as they all read the same items.
		duyurularList.setOnItemClickListener(rssListener);
		tumHaberlerList.setOnItemClickListener(rssListener);
		ihaleDuyurlarList.setOnItemClickListener(rssListener);
		ozelDuyurularList.setOnItemClickListener(rssListener);
		
		return view;
	}
	
	/**
	 * Reads the feed at url on a background thread, then on the UI thread replaces the contents of
	 * items, notifies the shared adapter and attaches it to lst. The list's own context and
	 * handler are used, as the fragment may have left its activity by then.
	 */
	private void loadFeed(final ListView lst, final URL url) {
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				RssFeed rssFeed = null;
				try {
					// On a parse or I/O error rssFeed stays null; the dialog is closed, the error
					// is handled, and the null check below ends the thread.
					rssFeed = RssReader.read(url);
				} 
				catch (SAXException e) {
					progressDialog.dismiss();
					ExceptionHandler.handle(lst.getContext(), e);
				} 
				catch (IOException e) {
					progressDialog.dismiss();
					ExceptionHandler.handle(lst.getContext(), e);
				}
				// The rows are built here; items, which every list's adapter reads, changes only
				// on the UI thread. A failed read leaves it as it was.
				final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

				if (rssFeed == null) {
					return;
				}

				ArrayList<RssItem> rssItems = rssFeed.getRssItems();
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Rows keep feed order; a feed with 3 items gives 3 rows.
				for (int i = 0; i < rssItems.size(); i++) {
					map = new HashMap<String, Object>();
		            map.put("title", rssItems.get(i).getTitle()); 
		            map.put("tarih", rssItems.get(i).getPubDate());
		            
		            // The lazy regex removes each <img ...> tag up to its first > before
		            // Html.fromHtml, so the row shows styled text with no images.
		            map.put("aciklama", Html.fromHtml(rssItems.get(i).getDescription().replaceAll("<img.+?>", "")));
		            map.put("aciklamaUzun", rssItems.get(i).getDescription());
		            rows.add(map);
				}
				progressDialog.dismiss();
				
				// The swap runs on the UI thread, where adapters may be notified. setAdapter
				// attaches the shared adapter to this list, so a tab shows rows only once its own
				// feed has loaded.
				lst.post(new Runnable() {
					@Override
					public void run() {
						items.clear();
						items.addAll(rows);
						newsAdapter.notifyDataSetChanged();
						lst.setAdapter(newsAdapter);
					}
				});     
			}
		});
		thr.start();
	}
}
