/*
 * Shows a paged list of legislation search results handed over through the intent, loads more
 * pages as the user scrolls to the end, and downloads a tapped document to app-specific external
 * storage before offering to view or share it. The first page, the total record count and the
 * search criteria arrive as intent extras. resultList is the adapter's backing list; it is filled
 * in onCreate and later extended on the UI thread. The scroll listener and PageLoader share
 * canLoadMore and pageNo: the flag is cleared when a load starts and set again when it ends or
 * fails. Downloads run on a plain thread and post the choice dialog back with runOnUiThread.
 */
package com.zentanix.androidekap.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.StreamDonwload;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.MevzuatAramaC;
import com.zentanix.androidekap.dto.MevzuatAramaG;
import com.zentanix.androidekap.dto.MevzuatSonuc;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MevzuatListActivity extends AppCompatActivity {
	ProgressDialog progressDialog;
	ListView listView;String[] viewOptions;
	ProgressDialog loadingDialog;
	/**
	 * totalCount is the total record count as a decimal string; it is shown in the title and
	 * parsed on each scroll trigger to decide whether more pages exist.
	 */
	private String totalCount;private String criteria;
	ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
	HashMap<String, Object> rowTemplate = new HashMap<String, Object>();
	List<KeyValuePair<String, String>> headers = new ArrayList<KeyValuePair<String, String>>();
	/**
	 * Static, so every instance of this activity shares it; a page load starts only while it is
	 * true.
	 */
	static boolean canLoadMore = true;Context context;
	View footerView;private SimpleAdapter adapter;
	/**
	 * pageNo starts at 1 because the first page came with the intent, so the first PageLoader
	 * request asks for page 2.
	 */
	SessionManager sessionManager;private int pageSize=10;private int pageNo=1;
	private int lastVisibleItem=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mevzuat_arama_list_view);
		super.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		viewOptions = getResources().getStringArray(R.array.goruntule_mailGonder);
		// Only these four keys are displayed; each row also carries dokumanType and dokumanId,
		// which the click handler reads to build the file name and request the download.
		adapter = new SimpleAdapter(MevzuatListActivity.this, resultList, R.layout.mevzuat_arama_row_view, new String[]{"dokuman",
				"resmigazete", "kanunno", "icon"}, new int[]{R.id.mevzuatDokumanAdi, R.id.mevzuatResmiGazete, R.id.mevzuatKanunNo,R.id.mevzuatDokumanIcon});

		// Rows from this extra must hold dokuman, dokumanType and dokumanId, or the click handler
		// fails on toString.
		ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>)getIntent().getSerializableExtra("MevzuatArama");
		totalCount = getIntent().getStringExtra("kayitSayisi");
		criteria=getIntent().getStringExtra("kriter");
		context = getApplicationContext();
		listView = (ListView) findViewById(R.id.mevzuatAramaListview);
		listView.setAdapter(adapter);

		LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = layoutInflater.inflate(R.layout.footer,null,false);

		// The footer counts as a list row, so a position equal to resultList.size() lands on it.
		listView.addFooterView(footerView);

		// Rows are copied into the existing list instead of replacing it, because the adapter
		// holds this exact list object.
		resultList.clear();
		for (HashMap<String, Object> mevzuat : dataList) {
			resultList.add(mevzuat);
		}
		rowTemplate.put("dokuman", "");
		rowTemplate.put("resmigazete", "");
		rowTemplate.put("kanunno", "");
		rowTemplate.put("icon","");
		setTitle("Mevzuat Arama Sonuçları" + " (" + totalCount + ")");
		sessionManager = new SessionManager(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View view, final int position, long rowInView) {
				// Nothing happens for the loading footer, or unless checkPermissions returns true.
				if (position < resultList.size() && Permissions.checkPermissions(MevzuatListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, GlobalVar.STORAGE_REQUEST)){
					final HashMap<String, Object> rowInList = resultList.get(position);
					loadingDialog = ProgressDialog.show(MevzuatListActivity.this, "", getString(R.string.msj_yukleniyor), true);
					// progressDialog is set up here and handed to StreamDonwload for the download;
					// this method does not show it.
					progressDialog = new ProgressDialog(view.getContext());
					progressDialog.setCancelable(false);
					progressDialog.setMessage(getString(R.string.msj_dosyaIndiriliyor));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setProgress(0);
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String documentName = rowInList.get("dokuman").toString();
							final String documentType = rowInList.get("dokumanType").toString();
							final String documentId = rowInList.get("dokumanId").toString();
							MobilCihazBilgiServisi _mobilService = new MobilCihazBilgiServisi();
							try {
								if (!Util.yazilaBilirAlanVarmi(MevzuatListActivity.this)) {
									loadingDialog.dismiss();
								} else {
									// The file name is the title plus the extension, e.g. "Kanun"
									// and ".pdf" give "Kanun.pdf".
									String fileName = documentName + documentType;
									String packageName = context.getPackageName();
									File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/Vatandas//Mevzuat");
									File downloadFile = new File(directory, fileName);
									// A title such as "../x" would resolve outside the Mevzuat
									// folder; requiring the canonical path to begin with the
									// folder path plus a separator keeps the file inside, and the
									// throw lands in the catch, which closes both dialogs.
									if (!downloadFile.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
										throw new IOException("Geçersiz dosya adı: " + fileName);
									}
									// A file already in the folder is reused and not requested
									// again.
									Boolean indirilecekDosyaOncedenIndirilmisMi = Util.IndirilecekDosyaOncedenIndirilmisMi(directory, fileName);
									if (!indirilecekDosyaOncedenIndirilmisMi) {
										URLConnection urlConnection = _mobilService.GetirMevzuatStreamByStringDokumanId(documentId);
										StreamDonwload streamDownload = new StreamDonwload();
										streamDownload.Stream(MevzuatListActivity.this, progressDialog, downloadFile, urlConnection);
									}
									Intent intent = new Intent(Intent.ACTION_VIEW);
									Uri uri;Intent shareIntent=new Intent();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										uri = FileProvider.getUriForFile(context, "net.example.fileprovider", downloadFile);
										shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									} else
									{
										uri = Uri.fromFile(downloadFile);
									}
									// The MIME type comes from the URI's extension, e.g.
									// ".../Kanun.pdf" gives "pdf" and "application/pdf"; an
									// unknown extension gives null.
									final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
									String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
									intent.setDataAndType(uri, mimeType);
									getPackageManager().queryIntentActivities(intent, 0);
									shareIntent.setAction(Intent.ACTION_SEND);
									shareIntent.putExtra(Intent.EXTRA_SUBJECT, documentName);
									shareIntent.putExtra(Intent.EXTRA_TEXT, " Mevzuat arama.\n \n M-EKAP uygulaması tarafından gönderilmiştir.");
									shareIntent.setType(mimeType);
									shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri.toString()));
									progressDialog.dismiss();
									loadingDialog.dismiss();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											AlertDialog.Builder builder = new AlertDialog.Builder(MevzuatListActivity.this);
											builder.setTitle(getString(R.string.msj_seciniz));
											// No item is preselected (-1); the tapped index is
											// compared with the Types values to choose viewing or
											// sharing.
											builder.setSingleChoiceItems(viewOptions, -1, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int position) {
													try {
														// Failures to start the chosen activity, for example
														// no app for the type, go to ExceptionHandler.
														if (position == Types.DokumanGostermeTurleri.Goruntule.value()) {
															startActivity(intent);
														} else if (position == Types.DokumanGostermeTurleri.MailGonder.value()) {
															startActivity(shareIntent);
														}
													} catch (Exception e) {
														ExceptionHandler.handle(MevzuatListActivity.this, e);
													}
												}
											});
											builder.create().show();
										}
									});
								}
							} catch (Exception e) {
								progressDialog.dismiss();
								loadingDialog.dismiss();
								ExceptionHandler.handle(MevzuatListActivity.this, e);
							}
						}
					}).start();
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 5 and visibleItemCount 6 give 11; with 10 rows plus
				// the footer, totalItemCount is 11, so the end is reached.
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				if (lastVisibleItem == totalItemCount && canLoadMore) {
					canLoadMore=false;
					// With totalCount "25" and 10 rows a page is loaded; with "10" and 10 rows
					// none is, and the flag is re-armed on the UI thread.
					if(Integer.parseInt(totalCount)>resultList.size()) {
						PageLoader pageLoader = new PageLoader();
						pageLoader.execute();
					} else {
						MevzuatListActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								canLoadMore=true;
							}
						});
					}
				}
			}
		});
	}



	/**
	 * The real work starts in onPostExecute, which runs a separate thread for the network call;
	 * doInBackground does nothing.
	 */
	private class PageLoader extends AsyncTask<Void,Void,Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void ignoredResult) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MobilCihazBilgiServisi _mobilService = new MobilCihazBilgiServisi();
					// The page number is incremented before the request and taken back if it fails,
					// so the next scroll asks for the failed page again.
					final MevzuatAramaG g=new MevzuatAramaG(criteria,pageSize,++pageNo);
					try {
						MevzuatAramaC c=_mobilService.GetirMevzuatArama(g);
						// An empty page with this result code means no more records; pageNo stays
						// advanced, so the next trigger asks for the page after it.
						if(c.getIslemSonucKodu().equals("EDV09.002") && c.getMevzuatSonucListesi().size()==0){
							canLoadMore = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast toast = Toast.makeText(MevzuatListActivity.this, "Daha fazla kayıt bulunamadı.", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();								}
							});
						} else {
							HashMap<String, Object> rowInList = new HashMap<String, Object>();
							final ArrayList<HashMap<String, Object>> newRows = new ArrayList<HashMap<String, Object>>();
							for(int i=0;i<c.getMevzuatSonucListesi().size();i++){
								MevzuatSonuc mevzuat = c.getMevzuatSonucListesi().get(i);
								HashMap<String, Object> row = new HashMap<String, Object>();
								row.put("dokuman",mevzuat.getDokumanBaslik());
								row.put("resmigazete",mevzuat.getResmiGazeteTarih());
								// A zero law number is shown as "-".
								if (mevzuat.getKanunNo() == 0) {
									row.put("kanunno", "-");
								} else {
									row.put("kanunno", mevzuat.getKanunNo() + "");
								}
								row.put("dokumanType",mevzuat.getDocumentType());
								// Only .doc and .docx get the Word icon; every other type gets the
								// compress icon.
								if(mevzuat.getDocumentType().equals(".doc") ||mevzuat.getDocumentType().equals(".docx")){
									row.put("icon", R.drawable.page_word);
								}
								else{
									row.put("icon", R.drawable.compress);
								}

								row.put("dokumanId", mevzuat.getDokumanID());
								newRows.add(row);
							}
							// The flag is re-armed before the refresh. New rows join the list on
							// the UI thread, right before notifyDataSetChanged.
							canLoadMore = true;
							MevzuatListActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									resultList.addAll(newRows);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}catch(Exception e){
						pageNo--;
						canLoadMore = true;
						// the download dialog only exists once an item has been clicked
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ExceptionHandler.handle(MevzuatListActivity.this,e);
					}
				}
			}).start();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {

		super.onResume();
		// Closes a download dialog left open, for example when returning from the viewer or share
		// target.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
