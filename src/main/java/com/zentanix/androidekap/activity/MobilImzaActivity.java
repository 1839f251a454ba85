/*
 * Collects a GSM number, operator and notification type for mobile signing of the tender
 * identified by ikn, then asks the secure service for the document to sign and opens the
 * TAAHUTNAME screen with it. Intent extras supply the earlier BoolResult, whose message prefills
 * the number, plus ikn and two flags. The radio listeners write gsmType and notificationType,
 * which the continue button checks before it builds Bilgiler. The service call runs on a
 * background thread: a blank document gives a toast, otherwise the next activity receives the
 * file, the details, the result and the size flag.
 */
package com.zentanix.androidekap.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.ImzalanacakDosya;

public class MobilImzaActivity extends AppCompatActivity {
	RadioGroup gsmOperatorGroup,notificationTypeGroup;
	EditText gsmNumberInput;
	TextView notificationTypeLabel;
	Button continueButton;
	Bilgiler details;ProgressDialog progressDialog;
	String ikn;
	BoolResult result;
	/**
	 * An empty gsmType means no operator has been picked; the continue button rejects it.
	 */
	String gsmNumber = "", gsmType = "";
	SessionManager session;
	/**
	 * The continue button treats the starting value 5 as "no notification type chosen yet".
	 */
	int notificationType = 5;boolean ilan2015SonrasiMi=false,yuzMBUstumu=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobil_imza);
		super.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		result = getIntent().getParcelableExtra("result");
		ikn = getIntent().getStringExtra("ikn");
		ilan2015SonrasiMi=getIntent().getBooleanExtra("Ilan2015SonrasiMi",false);
		yuzMBUstumu=getIntent().getBooleanExtra("YuzMBUstumu",false);
		// ikn must contain "/". For "X/Y", iknYili is "X" and iknSayi is "Y". Without a
		// "/", index 1 throws ArrayIndexOutOfBoundsException.
		final String iknYili = ikn.split("/")[0];
		final String iknSayi = ikn.split("/")[1];
		session = new SessionManager(getApplicationContext());
		gsmOperatorGroup = (RadioGroup) findViewById(R.id.gsmOparotor);
		notificationTypeGroup = (RadioGroup) findViewById(R.id.radioBildirimTipleri);
		gsmNumberInput = (EditText) findViewById(R.id.editGsmNo);
		continueButton = (Button) findViewById(R.id.mobilImzaDevam);
		notificationTypeLabel = (TextView) findViewById(R.id.txtBildirimTipi);
		gsmNumberInput.setText(result.getMesaj());
		// With this flag the notification choice is hidden and fixed to EkapUzerinden, so the
		// check for 5 passes without user input.
		if(ilan2015SonrasiMi){
			notificationTypeGroup.setVisibility(View.INVISIBLE);notificationTypeLabel.setVisibility(View.INVISIBLE);
			notificationTypeGroup.check(R.id.ekapUzerinden);
			// The check() call above runs before the group's listener is registered, so it does
			// not set notificationType; this assignment is needed.
			notificationType=Types.BildirimTurleri.EkapUzerinden.value();
		}
		gsmOperatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// gsmType stores the chosen operator's Types value as a string; any other id
				// leaves it unchanged.
				if(checkedId == R.id.avea){
					gsmType = String.valueOf(Types.GsmEnum.Avea.value());
				}
				else if (checkedId == R.id.turkcell) {
					gsmType = String.valueOf(Types.GsmEnum.Turkcell.value());
				}
				else if(checkedId == R.id.vodafone) {
					gsmType = String.valueOf(Types.GsmEnum.Vodafone.value());
				}
			}
		});
		notificationTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == R.id.bildirimIstemiyorum) {
					notificationType = Types.BildirimTurleri.BildirimIstemiyorum.value();
				} else if (checkedId == R.id.faxNumarasinaBildirim) {
					notificationType = Types.BildirimTurleri.faxNumarasinaBildirim.value();
				} else if (checkedId == R.id.ePostaAdresine) {
					notificationType = Types.BildirimTurleri.ePostaAdresine.value();
				} else if (checkedId == R.id.ekapUzerinden) {
					notificationType = Types.BildirimTurleri.EkapUzerinden.value();
				}
			}
		});
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only length is checked, e.g. "5321234" (7 characters) is rejected; there is no
				// upper bound or digit check.
				if (gsmNumberInput.length() < 10) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(MobilImzaActivity.this);
					dialog.setTitle("Gsm no");
					dialog.setMessage("Telefon Numaranızı doğru ve eksiksiz giriniz");
					dialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					dialog.show();
				} else if (gsmType.equals("")) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(MobilImzaActivity.this);
					dialog.setTitle("Gsm Türü");
					dialog.setMessage("Lütfen GSM Türünü Seçiniz");
					dialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					dialog.show();
				} else if (notificationType == 5) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(MobilImzaActivity.this);
					dialog.setTitle("Bildirim Türü");
					dialog.setMessage("Lütfen Bildirim Türünü Seçiniz");
					dialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					dialog.show();
				} else {
					progressDialog = ProgressDialog.show(MobilImzaActivity.this, "", getString(R.string.msj_yukleniyor), true);
					gsmNumber = gsmNumberInput.getText().toString();
					// User and organization come from the session details map under the keys
					// "user" and "organizas".
					details = new Bilgiler(iknYili, iknSayi, session.getUserDetails().get("user"), session.getUserDetails().get("organizas"), "", "", gsmNumber, gsmType, notificationType, true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							GuvenliMobilCihazBilgiServisi _mobilService = new GuvenliMobilCihazBilgiServisi();
							try {
								ImzalanacakDosya dosya= _mobilService.GetImzalanacakDokuman(details,session);
								// A blank content or blank file id counts as no document, and only
								// a toast is shown.
								if(dosya.getContent().equals("") || dosya.getDosyaId().equals("")) {
									progressDialog.dismiss();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												Toast toast = Toast.makeText(MobilImzaActivity.this, "İndirilecek dosya bulunmamaktadır.", Toast.LENGTH_LONG);
												toast.setGravity(Gravity.CENTER, 0, 0);
												toast.show();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									});
								} else {
									// The next screen is started through an implicit action
									// string, so the activity declaring that intent filter
									// receives these extras.
									Intent intent = new Intent("com.zentanix.androidekap.TAAHUTNAME");
									intent.putExtra("dosya", dosya);
									intent.putExtra("bilgiler", details);
									intent.putExtra("result", result);
									intent.putExtra("YuzMBUstumu", yuzMBUstumu);
									progressDialog.dismiss();
									startActivity(intent);
								}
							}catch(Exception e){
								// Any failure, including service errors, closes the spinner and
								// goes to ExceptionHandler.
								progressDialog.dismiss();
								ExceptionHandler.handle(MobilImzaActivity.this, e);
							}
						}
					}).start();

				}
			}
		});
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

}
