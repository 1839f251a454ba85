/*
 * Shows the app's version name and a call-center icon that, if the phone-call permission check
 * passes, asks for confirmation and then places a call to a fixed support number.
 */
package com.zentanix.androidekap.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;

public class HakkindaFragment extends Fragment {
	/**
	 * Stays empty if the package lookup fails, and the label then reads just "M-EKAP v".
	 */
	String appVersion="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view=inflater.inflate(R.layout.fragment_hakkinda, container, false); 
	 
		final TextView surum=(TextView)view.findViewById(R.id.surumTextview);
	    PackageManager manager = getActivity().getPackageManager();
      
        try {
            // Flags 0 ask only for basic package info, which includes versionName.
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            appVersion = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        
        surum.setText("M-EKAP v"+appVersion);
        
        ImageView callCenter=(ImageView)view.findViewById(R.id.callCenter);
		
		callCenter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// When checkPermissions returns false, this click shows no dialog and places no
				// call.
				if(Permissions.checkPermissions(getActivity(), Manifest.permission.CALL_PHONE, GlobalVar.CALL_REQUEST) )
				{
					// btn_vazgec has no listener and just closes the dialog; only btn_ara places
					// the call.
					new AlertDialog.Builder(getActivity()).setMessage("\t\t\t\t\t\t555 0 123").
				    setPositiveButton(HakkindaFragment.this.getString(R.string.btn_vazgec), null).
				    setNegativeButton(HakkindaFragment.this.getString(R.string.btn_ara), new AlertDialog.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	// ACTION_CALL dials at once without the dialer's own confirmation, so it
				    	// needs CALL_PHONE, and the dialog above is the only confirmation step.
				    	Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel: 555 0 123"));
				        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(callIntent);
				    }
				    }).show();
				}
				
			}
		});
		return view;
		

	}
}
