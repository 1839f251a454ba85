/*
 * Fetches the approximate-cost threshold values once when the view is created, then lets the user
 * open the threshold slider screen for construction or for goods and services tenders. A worker
 * thread fills sinirDegerler. A null or failed result disables and dims both buttons and shows a
 * toast. Both buttons share one listener, which reads the tender type from the clicked view's tag
 * and sends it along with the thresholds. Until the fetch returns, clicks are ignored.
 */
package com.zentanix.androidekap.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.dto.MobilYaklasikMaliyetSinirDegerler;

public class YaklasikMaliyetFragment extends Fragment {

	Button yapimButton;
	Button malHizmetButton;
	
	/**
	 * Null until the fetch returns; the click listener uses that to ignore clicks before data
	 * arrives.
	 */
	MobilYaklasikMaliyetSinirDegerler sinirDegerler;
	private int ihaleTuru;
	ProgressDialog progressDialog;
	
	public YaklasikMaliyetFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.yaklasikmaliyet, container,
				false);

		yapimButton = (Button)rootView.findViewById(R.id.btnYapimIhaleleri);
		malHizmetButton = (Button)rootView.findViewById(R.id.btnMalHizmetDanIhaleleri);
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_bekleyiniz), true);
		// Taken here, as the fetch may end after the fragment has left its activity.
		final Activity activity = getActivity();
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				MobilCihazBilgiServisi service = new MobilCihazBilgiServisi();
				try {
					sinirDegerler = service.GetitrYaklasikMaliyetSinirDegerleri();
					// The null test comes first, so getSonuc is never called on a null result.
					if(sinirDegerler==null||sinirDegerler.getSonuc().isSonuc()==false) {
						// views and toasts may only be touched on the UI thread
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								yapimButton.setEnabled(false);
								// An alpha of 100 out of 255 dims the background to show the
								// buttons are unusable.
								yapimButton.getBackground().setAlpha(100);
								malHizmetButton.setEnabled(false);
								malHizmetButton.getBackground().setAlpha(100);
								if (sinirDegerler != null)
									Toast.makeText(activity, sinirDegerler.getSonuc().getMesaj(), Toast.LENGTH_LONG).show();
								else
									Toast.makeText(activity, "Uygulamada Hata oluştu.", Toast.LENGTH_LONG).show();

								progressDialog.dismiss();
							}
						});
					}
					else
						progressDialog.dismiss();
				}catch (Exception e) {
					progressDialog.dismiss();
					ExceptionHandler.handle(activity, e);
				}
			}
		});
		t.start();
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also non-null after a failed result, but in that case both buttons have already
				// been disabled.
				if(sinirDegerler != null)
				{
					// The tag is the tender-type value set below; its string form is parsed back,
					// so the yapim button sends Yapim's value and the other sends Mal's.
					ihaleTuru = Integer.parseInt(v.getTag().toString());
					Intent intent = new Intent("com.zentanix.androidekap.YAKLASIKMALIYETSEEKBAR");
					intent.putExtra("ihaleturu", ihaleTuru);
					intent.putExtra("SinirDegerler", sinirDegerler);
					startActivity(intent);
				}
			}
		};

		yapimButton.setOnClickListener(listener);
		// Tags are set after the listener, which is fine because the listener reads the tag only
		// when a click happens.
		yapimButton.setTag(Types.IhaleTipi.Yapim.value());
		malHizmetButton.setOnClickListener(listener);
		malHizmetButton.setTag(Types.IhaleTipi.Mal.value());
		return rootView;
	}
}
