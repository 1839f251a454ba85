/*
 * Shows offer keys stored in a local database as a list, and opens a barcode scan screen from a
 * button. onCreateView wires the button and list and raises a progress dialog. onResume then calls
 * updateListView, which reads every record on a worker thread, dismisses the dialog and posts a
 * new adapter to the UI thread. The teklifler field is replaced by each load, and the item click
 * listener reads it by position. An empty result also shows a centered toast, but the empty
 * adapter is still set.
 */
package com.zentanix.androidekap.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.activity.BarcodeTaraActivity;
import com.zentanix.androidekap.dto.DatabaseHelper;
import com.zentanix.androidekap.dto.TeklifAnahtari;
import com.zentanix.androidekap.dto.TekliflerCustomAdapter;

import java.util.ArrayList;

public class TeklifAnahtarlariFragment extends Fragment implements View.OnClickListener{

    Button barcodeButton;
    ListView teklifListView;
    TekliflerCustomAdapter teklifAdapter;
    /**
     * Replaced by each load in updateListView rather than filled in place, so list positions
     * always refer to the latest loaded list.
     */
    ArrayList<TeklifAnahtari> teklifler = new ArrayList<>();
    /**
     * Shared by onCreateView, which shows it, and the loading thread, which dismisses it on each
     * of its exit paths.
     */
    ProgressDialog progressDialog;
    DatabaseHelper databaseHelper;
    SessionManager sessionManager;

    public TeklifAnahtarlariFragment() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonBarcodeTara:
                // The scan screen opens only when the camera permission check returns true;
                // otherwise the click does nothing here.
                if(Permissions.checkPermissions(getActivity(), Manifest.permission.CAMERA, GlobalVar.CAMERA_REQUEST)){
                    Intent intent = new Intent(getActivity(), BarcodeTaraActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_barcode_okuma, container, false);

        barcodeButton = (Button)rootView.findViewById(R.id.buttonBarcodeTara);
        barcodeButton.setOnClickListener(this);

        teklifListView = (ListView)rootView.findViewById(R.id.listTumTeklifler);
        teklifListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                TeklifAnahtari teklif = teklifler.get(position);
            }
        });
        sessionManager = new SessionManager(getActivity());

        // Shown before the first load; onResume runs after onCreateView, and its load is what
        // dismisses this dialog.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so records written while another activity was in front show up
        // on return.
        updateListView();

        super.onResume();
    }


    public void updateListView(){

        // The database read runs off the UI thread; only the toast and the adapter assignment are
        // posted back to it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try
                {
                    // A fresh helper is opened for each load and closed as soon as the records are
                    // read.
                    databaseHelper = new DatabaseHelper(getActivity());
                    teklifler = databaseHelper.getAllTeklif();
                    databaseHelper.closeDB();
                }
                catch(Exception e)
                {
                    // On a read failure the dialog is closed and the error handed to
                    // ExceptionHandler; the early return means no adapter is set.
                    progressDialog.dismiss();
                    ExceptionHandler.handle(getActivity(), e);
                    return;
                }
                // An empty list does not return here: execution falls through, and the empty
                // adapter replaces any old rows.
                if(teklifler.size() == 0)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                progressDialog.dismiss();
                                Toast toast = Toast.makeText(getActivity(), "Teklif anahtarı bulunmamaktadır.", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            catch(Exception e)
                            {
                                progressDialog.dismiss();
                            }
                        }
                    });
                // The adapter is built on the worker thread around the list just loaded, and only
                // attached on the UI thread.
                teklifAdapter = new TekliflerCustomAdapter(getActivity(),R.layout.teklif_list_view_row, teklifler);
                progressDialog.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        teklifListView.setAdapter(teklifAdapter);
                    }
                });
            }
        });
        thread.start();
    }

}
