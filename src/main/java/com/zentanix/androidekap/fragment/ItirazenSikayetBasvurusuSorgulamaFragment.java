/*
 * Searches complaint applications by IKN and year, then opens a result list screen. The IKN box
 * shows a clear icon while it has text, and tapping that icon empties the box. The year spinner
 * stores the chosen year in selectedYear. The search button shows a progress dialog and runs the
 * service call on a new thread with that year and IKN. Each result is turned into a string map in
 * resultRows and sent to the list activity, or a toast reports missing input or no records.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.dto.BasvuruKarar;
import com.zentanix.androidekap.dto.SikayetBasvurusuSorgulaG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ItirazenSikayetBasvurusuSorgulamaFragment extends Fragment {

    /**
     * Written by the year spinner's listener and read when a search request is built.
     */
    String selectedYear;
    ProgressDialog progressDialog;
    String ikNumber;
    Spinner yearSpinner;
    /**
     * Reused across searches; it is cleared before each refill, so the extra sent carries only the
     * latest results.
     */
    final ArrayList<HashMap<String, String>> resultRows = new ArrayList<HashMap<String, String>>();
    ArrayAdapter<KeyValuePair<String, String>> yearAdapter = null;
    HashMap<String, String> filters = new HashMap<String, String>();

    public ItirazenSikayetBasvurusuSorgulamaFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_itirazen_sikayet_sorgulama, container, false);

        final EditText ikNumberEdit = (EditText) rootView.findViewById(R.id.editTextSikayetIKN);
        // The clear icon for the IKN box. Its bounds must be set, because setCompoundDrawables
        // draws only within explicit bounds.
        final Drawable x = getResources().getDrawable(R.drawable.cloose);
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        final String n = "", d = "";
        ikNumberEdit.setCompoundDrawables(null, null, n.equals(d) ? null : x, null);

        ikNumberEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables() is the right-hand drawable; with no icon shown
                // there is nothing to hit.
                if (ikNumberEdit.getCompoundDrawables()[2] == null) {
                    return false;
                }
                // Only finger-up counts as a tap on the icon, so a drag that starts on it does not
                // clear the text.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // A tap counts as on the icon when it falls in the rightmost icon-wide strip
                // inside the padding; e.g. width 600, right padding 20, icon 48 means x > 532.
                if (event.getX() > ikNumberEdit.getWidth() - ikNumberEdit.getPaddingRight() - x.getIntrinsicWidth()) {
                    ikNumberEdit.setText("");
                    ikNumberEdit.setCompoundDrawables(null, null, null, null);
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });

        ikNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon is shown only while the box holds text, and hidden again once it is
                // emptied.
                ikNumberEdit.setCompoundDrawables(null, null, ikNumberEdit.getText().toString().equals("") ? null : x, null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button searchButton = (Button) rootView.findViewById(R.id.buttonSikayetAra);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indeterminate progress dialog; each branch below dismisses it before showing a
                // toast or the next screen.
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.msj_yukleniyor), true);

                // The service call runs on a worker thread so the network request does not block
                // the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        final MobilCihazBilgiServisi servis = new MobilCihazBilgiServisi();
                        ikNumber = ikNumberEdit.getText().toString();
                        List<BasvuruKarar> result = new ArrayList<BasvuruKarar>();

                        // An empty IKN skips the service call and only shows a warning toast.
                        if (ikNumberEdit.getText().toString().length() == 0) {
                            progressDialog.dismiss();
                            (getActivity()).runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        Toast toast = Toast.makeText(getActivity(), "Lütfen geçerli bir IKN numarası giriniz.", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } catch (Exception e) {
                                    }
                                }
                            });

                        } else {
                            // The request carries the year from the spinner and the typed IKN.
                            SikayetBasvurusuSorgulaG ar = new SikayetBasvurusuSorgulaG(selectedYear, ikNumber);
                            try {
                                result = servis.GetirItirazenSikayetArama(ar).getSikayetBasvuruListesi();

                                if (result.size() == 0) {
                                    progressDialog.dismiss();
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast toast = Toast.makeText(getActivity(), getString(R.string.msj_kayitBulunamadi), Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    });
                                } else {
                                    // The list screen is started by this implicit action string,
                                    // not by class name.
                                    Intent listScreen = new Intent("com.zentanix.androidekap.ITIRAZEN_SIKAYET_SORGULAMA_LIST_VIEW");
                                    BasvuruKarar resultItem;

                                    resultRows.clear();
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    for (int i = 0; i < result.size(); i++) {
                                        resultItem = result.get(i);
                                        // Each result gets its own map; reusing one map would make
                                        // every row show the last result.
                                        map = new HashMap<String, String>();
                                        map.put("ikn", resultItem.getIhaleKayitNo());
                                        map.put("idare", resultItem.getIdare());
                                        map.put("sikayetci", resultItem.getSikayetciBasvuran());
                                        map.put("ihale", resultItem.getIhale());
                                        // Slashes in the registration date become dots, e.g.
                                        // "12/03/2020" becomes "12.03.2020".
                                        map.put("kurumKayit", resultItem.getKurumKayitTarihi().replace("/", "."));
                                        map.put("kararId", resultItem.getKararId());
                                        map.put("kararNo",resultItem.getKararNo());
                                        map.put("SikayetBasvuruId",resultItem.getSikayetBasvuruId());
                                        resultRows.add(map);
                                    }


                                    // resultRows is an ArrayList of HashMaps, both Serializable,
                                    // so it can go into the intent as one extra.
                                    listScreen.putExtra("SikayetSorgulama", resultRows);
                                    progressDialog.dismiss();
                                    startActivity(listScreen);
                                }
                            } catch (Exception ex) {
                                progressDialog.dismiss();
                                ExceptionHandler.handle(getActivity(), ex);
                            }
                        }
                    }
                }).start();
            }
        });

        // Year choices run from the current year down to 2003; e.g. in 2024 the loop adds 22
        // years.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        yearSpinner = (Spinner) rootView.findViewById(R.id.spinnerYilItiraz);

        List<KeyValuePair<String, String>> years = new ArrayList<KeyValuePair<String, String>>();
        List<KeyValuePair<String, String>> yearsAll = new ArrayList<KeyValuePair<String, String>>();

        // "Tümü" with an empty value is added only to yearsAll, so the spinner's years list never
        // offers it.
        yearsAll.add(new KeyValuePair<String, String>("Tümü", ""));

        while (year >= 2003) {
            yearsAll.add(new KeyValuePair<String, String>(String.valueOf(year), String.valueOf(year)));
            years.add(new KeyValuePair<String, String>(String.valueOf(year), String.valueOf(year)));
            year--;
        }


        // The spinner is bound to years, whose entries have the same key and value, e.g.
        // "2020"/"2020".
        yearAdapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected pair's value, not its label, is what the search request sends.
                selectedYear = (String) ((KeyValuePair) (parent.getItemAtPosition(position))).getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        yearAdapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, yearsAll);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        return rootView;
    }
}
