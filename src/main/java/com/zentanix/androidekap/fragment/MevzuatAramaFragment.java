/*
 * Runs a keyword search over legislation documents from a text field with a tap-to-clear icon and
 * a search button. The click handler stores the typed word in aramaKelimesi, shows a progress
 * dialog and starts a worker thread. The worker rejects an empty word, calls GetirMevzuatArama,
 * and then either shows a no-records toast or turns each result into a map. In the second case it
 * opens a list activity through an implicit intent that carries the maps, the total count and the
 * search word.
 */
package com.zentanix.androidekap.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.dto.MevzuatAramaC;
import com.zentanix.androidekap.dto.MevzuatAramaG;
import com.zentanix.androidekap.dto.MevzuatSonuc;

import java.util.ArrayList;
import java.util.HashMap;

public class MevzuatAramaFragment extends Fragment {

    /**
     * UI işlemlerini yapmak için kullanılır
     */
    ProgressDialog progressDialog;

    /**
     *Arama sonucu dönen liste
     */
     final ArrayList<HashMap<String, Object>> sonucListesi = new ArrayList<HashMap<String, Object>>();
     HashMap<String, Object> ekBilgiler = new HashMap<String, Object>();

     /**
      * Arama için kullanılır.
      */
    String aramaKelimesi;

    SessionManager sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mevzuat_arama, container, false);



        final EditText editTextArama = (EditText) rootView.findViewById(R.id.mevzuatAramaEdittext);

        final Button btnArama = (Button) rootView.findViewById(R.id.mevzuatBtnArama);

        sessionManager = new SessionManager(getActivity());

        final Drawable x = getResources().getDrawable(R.drawable.cloose);

        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        // The condition is always true, so the field starts without the clear icon; the text
        // watcher adds it once text is typed.
        editTextArama.setCompoundDrawables(null, null, "".equals("") ? null : x, null);

        editTextArama.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Index 2 is the right-hand drawable; with no icon shown there is nothing to
                // clear.
                if (editTextArama.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Hit test on the icon: with width 600, right padding 20 and icon width 48, a lift
                // at x greater than 532 clears the field.
                if (event.getX() > editTextArama.getWidth() - editTextArama.getPaddingRight() - x.getIntrinsicWidth()) {
                    editTextArama.setText("");
                    editTextArama.setCompoundDrawables(null, null, null, null);
                }
                // Returning false leaves normal EditText touch handling, such as focus and cursor
                // placement, in place.
                return false;
            }
        });


        editTextArama.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Shows the clear icon only while the field has text; clearing at 525 also reaches
                // here and hides it.
                editTextArama.setCompoundDrawables(null, null, editTextArama.getText().toString().equals("") ? null : x, null);


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });


        btnArama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The word is read on the UI thread before the worker starts, and the worker uses
                // that copy; it is not trimmed, so a single space passes the empty check.
                aramaKelimesi = editTextArama.getText().toString();

                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Denetlemeleri yapalım önce
                        if (aramaKelimesi.equals(""))
                        {
                            // An empty word stops the search before any service call and shows an
                            // alert asking for a word.
                            progressDialog.dismiss();
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle("Aranacak Kelime");
                                    alertDialog.setMessage("Lütfen aramak İstediginiz kelimeyi giriniz..");
                                    alertDialog.setButton("Tamam", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                            return;
                        }

                        MobilCihazBilgiServisi mService = new MobilCihazBilgiServisi();


                        // The request is built from the search word together with the fixed
                        // arguments 10 and 1.
                        final MevzuatAramaG istek =  new MevzuatAramaG(aramaKelimesi,10,1);

                        try {

                            // Servis çağırılıyor
                            final MevzuatAramaC sonuc = mService.GetirMevzuatArama(istek);

                            // This result code leads to the no-records toast; any other code is
                            // treated as a result list.
                            if (sonuc.getIslemSonucKodu().equals("EDV09.002")) // Kayıt bulunamadı
                            {
                                progressDialog.dismiss();
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast toast = Toast.makeText(getActivity(), getString(R.string.msj_kayitBulunamadi), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });
                            }  else
                            {

                                final Intent intent = new Intent("com.zentanix.androidekap.MEVZUAT_ARAMA_LIST_VIEW");

                                // sonucListesi is a field, so it is cleared to keep rows from an
                                // earlier search out of this one.
                                sonucListesi.clear();

                                HashMap<String, Object> map = new HashMap<String, Object>();

                                MevzuatSonuc obj;

                                // Dönen kayıtları bir listeye yüklüyoruz
                                for (int i = 0; i < sonuc.getMevzuatSonucListesi().size(); i++) {

                                    // The list is walked by index.
                                    obj = sonuc.getMevzuatSonucListesi().get(i);

                                    // A fresh map per row keeps the rows independent; the map made
                                    // at 609 is replaced on the first pass.
                                    map = new HashMap<String, Object>();
                                    map.put("dokuman", obj.getDokumanBaslik());
                                    map.put("resmigazete", obj.getResmiGazeteTarih());

                                    // 0 olduğunda '-' karakteri gelsin, ensure kanun numarası yok ise
                                    if (obj.getKanunNo() == 0)
                                        map.put("kanunno", "-");
                                    else
                                        map.put("kanunno", obj.getKanunNo() + "");

                                    // Belgenin tipi word ise word iconunu bulmak burası için kullanılıyor
                                    map.put("dokumanType", obj.getDocumentType());

                                    // The match is exact and case-sensitive: only ".doc" and
                                    // ".docx" get the Word icon, so ".DOC" or ".pdf" get the other
                                    // icon.
                                    if (obj.getDocumentType().equals(".doc") || obj.getDocumentType().equals(".docx"))
                                        map.put("icon", R.drawable.page_word);
                                    else
                                        map.put("icon", R.drawable.compress);

                                    // The document id travels with each row together with its
                                    // title, date, law number, type and icon.
                                    map.put("dokumanId", obj.getDokumanID());
                                    sonucListesi.add(map);
                                }


                                // Carrying data to another ListView using ArrayList
                                intent.putExtra("MevzuatArama", sonucListesi);
                                // The total is passed as text, so 57 becomes "57", next to the
                                // search word sent as kriter.
                                intent.putExtra("kayitSayisi",sonuc.getToplamKayitSayisi() + "");
                                intent.putExtra("kriter",aramaKelimesi );

                                progressDialog.dismiss();

                                // Opens the activity registered for the action string given to the
                                // Intent.
                                startActivity(intent);

                            }

                        } catch (Exception ex) {
                            // Any exception from the call or from building the maps closes the
                            // dialog before the error is handled.
                            progressDialog.dismiss();
                            // Hata yakalanıp handled ediliyor.
                            ExceptionHandler.handle(getActivity(), ex);
                        }


                    }
                }).start();// // Thread End
            }
        });

        return rootView;
    }
}
