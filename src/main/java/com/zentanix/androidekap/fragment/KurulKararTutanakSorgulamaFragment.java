/*
 * Builds a two-tab screen for looking up board decision records, either by a meeting date picked
 * from a list the service returns or by a year from a spinner plus a typed number. onCreateView
 * wires every view, then starts a worker thread that fetches the date list and posts it to the
 * list view on the UI thread. Taps on the date list and spinner selections write into fields that
 * the search threads later read. Both buttons share one listener that reads the button's tag to
 * pick the search type. That listener checks the input, fills aramaParametreleri, runs the
 * matching service query off the UI thread, and on results converts them to maps and opens a list
 * activity through an implicit intent.
 */
package com.zentanix.androidekap.fragment;

import android.app.AlertDialog;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.KurulGundemBilgi;
import com.zentanix.androidekap.dto.TarihBilgi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Kamu İhale Kurulu Karar Tutanak Sorgulama Fragment
 * Tarih ve İKN ile arama yapılır.
 */
public class KurulKararTutanakSorgulamaFragment extends Fragment {

    /**
     * Arama türü: Kurul Karar Tarih ile Arama, KurulKararIknIleArama
     */
    private Types.KurulKararAramaTuru aramaTuru;

    /**
     * UI işlemlerini yapmak için kullanılır
     */
    ProgressDialog progressDialog;

    /**
     * Yıl Seçimi
     */
    String selectedYil;


    /**
     *Arama sonucu dönen kurul gündem listesini tutar.
     */
    final ArrayList<HashMap<String, String>> sonucListesi = new ArrayList<HashMap<String, String>>();

    /**
     * Tutanak listesi.
     */
    final ArrayList<HashMap<String, String>> tutanakListesi = new ArrayList<HashMap<String, String>>();

    /**
     * Yıl seçimlerini giriş verilerini tutar.
     */
    ArrayAdapter<KeyValuePair<String, String>> yilAdapter = null;

    /**
     * Tarih listesinden seçilen tarihin değeri
     */
    String secilenTarih = "";

    /**
     * Seçilen tarihin key alanı (formatlı tarih)
     */
    String secilenTarihAnahtar = "";

    /**
     * Web servisine tarih vs parametreleri göndermek için kullanılır
     */
    List<KeyValuePair<String, String>> aramaParametreleri = new ArrayList<KeyValuePair<String, String>>();

    /**
     *Tarih listesini tutar.
     */
    TarihBilgi[] tarihBilgiler = null;


    /**
     * Runs each time the view is created: it inflates the layout, wires all listeners and starts
     * the date download, so a recreated view fetches the dates again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_kurul_karar_tutanak_sorgulama, container, false);



        // View elemanları buluyoruz
        // Sorgu ve İkn arama butonları
        Button btnDevam = (Button) rootView.findViewById(R.id.buttonDevam);
        final Button btnIkn = (Button) rootView.findViewById(R.id.kurulKararIknAra);

        // XML den ListView getiriyoruz
        final ListView tItem = (ListView) rootView.findViewById(R.id.tarihListview);

        // İKN giriş alanı
        final EditText editTextIkn = (EditText) rootView.findViewById(R.id.editTextKurulKararIKN);

        // Yıl Combox doldurmak için
        ArrayAdapter<KeyValuePair<String, String>> adapter = null;

        // The current year is the upper bound of the year list built below.
        int yearVal = Calendar.getInstance().get(Calendar.YEAR);

        Spinner spinner = (Spinner) rootView.findViewById(R.id.kurulKararspinnerYil);

        final List<KeyValuePair<String, String>> yil_list = new ArrayList<KeyValuePair<String, String>>();

        // Counts down to 2010 inclusive so the newest year comes first; in 2024 this gives 15
        // entries, 2024 down to 2010, each with the same text as key and value.
        for (int i = yearVal; i >= 2010; i--) {
            yil_list.add(new KeyValuePair<String, String>(String.valueOf(i), String.valueOf(i)));
        }

        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, yil_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is also kept in the yilAdapter field.
        yilAdapter = adapter;
        spinner.setAdapter(adapter);


        // Listener on Selection of the Yıl, save in selectedYil
        ///////////////////////////////////////////////////////////////
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // selectedYil stays null until this fires, and that value is what the number search
            // sends under the key IKN.
            public void onItemSelected(  AdapterView<?> parent, View view, int pos, long id) {
                // On selecting a spinner item
                selectedYil = ((KeyValuePair<String, String>) parent.getItemAtPosition(pos)).getValue();
            }

            // Nothing to do here; selectedYil keeps its last value.
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


        // Tabhost oluşturup yapılandırıyoruz
        final TabHost host = (TabHost) rootView.findViewById(R.id.tabHostKurulKarar);
        // setup() must run before addTab for a TabHost found with findViewById, or addTab fails.
        host.setup();
        // The tag string becomes the tab id passed to onTabChanged; setContent points at a child
        // view already in the layout.
        TabHost.TabSpec spec1 = host.newTabSpec("Tarih ile");

        spec1.setIndicator(Util.getTabIndicator(getActivity(), "Kurul Karar Tarihleri", R.drawable.basit_arama));
        spec1.setContent(R.id.kurulKararTarihIle);

        TabHost.TabSpec spec3 = host.newTabSpec("İKN ile");
        spec3.setIndicator(Util.getTabIndicator(getActivity(),  "İKN ile Arama", R.drawable.ikn_arama));
        spec3.setContent(R.id.kurulKararIkn);


        // The date tab is added first, so it is the one shown when the screen opens.
        host.addTab(spec1);
        host.addTab(spec3);

        // Tab colors are applied once here and again on every tab change.
        Util.tabhostTextColor(host, getActivity());

        // One drawable is shared by the touch listener and the text watcher; setBounds is needed
        // because setCompoundDrawables draws with the drawable's own bounds.
        final Drawable x = getResources().getDrawable(R.drawable.cloose);

        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        // The condition is always true, so the field starts with no clear icon; the icon appears
        // only after the text watcher sees text.
        editTextIkn.setCompoundDrawables(null, null, "".equals("") ? null : x, null);

        editTextIkn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Index 2 is the right-hand drawable; with no icon there is nothing to tap, so the
                // touch is left alone.
                if (editTextIkn.getCompoundDrawables()[2] == null) {
                    return false;
                }
                // Clearing happens only when the finger lifts, not on press or move.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Hit test on the icon area: with width 600, right padding 20 and icon width 48, a
                // lift at x greater than 532 clears the text.
                if (event.getX() > editTextIkn.getWidth() - editTextIkn.getPaddingRight() - x.getIntrinsicWidth()) {
                    editTextIkn.setText("");
                    editTextIkn.setCompoundDrawables(null, null, null, null);
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement keep working.
                return false;
            }
        });


        editTextIkn.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Shows the icon only while there is text; the setText("") at 187 also reaches
                // here and hides it.
                editTextIkn.setCompoundDrawables(null, null, editTextIkn.getText().toString().equals("") ? null : x, null);


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });


        // Sekmeler de herhangi birine tıklandıgında yada geçildiğinde tetiklenir, sekme rengini değiştirmek için
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                Util.tabhostTextColor(host, getActivity());
                // Hides the soft keyboard so it does not stay open over the other tab.
                Util.keyboardCloose(getActivity());   // sekmeler degisterken klavyeyi gizlemek icin
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //            Tarih ListView işlemleri burada yapılıyor.
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);

        // The date list is fetched on a worker thread because the service call uses the network.
        // Adapter and Toast work is posted back with runOnUiThread, on the activity taken here, as
        // the fragment may have left it by the time the list arrives.
        final Activity activity = getActivity();
        // The thread writes tarihBilgiler, a field, and shares progressDialog with the click
        // handler below.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                MobilCihazBilgiServisi mService = new MobilCihazBilgiServisi();


                try {
                    // Kurul tutanak tarihlerinin listesini servisten getiriyoruz.
                    tarihBilgiler = mService.GetirKurulTutanakTarihleri();
                } catch (Exception e) {
                    // On a failed fetch the dialog is closed and the exception goes to
                    // ExceptionHandler with the captured activity; return skips setting any
                    // adapter.
                    progressDialog.dismiss();
                    ExceptionHandler.handle(activity, e);
                    return;
                }

                // Each pair holds the formatted date as key and the raw date as value; the item
                // click listener reads both back.
                ArrayList<KeyValuePair<String, String>> objects = new ArrayList<KeyValuePair<String, String>>();

                // An empty array shows a connection-failure toast, but the code still reaches 267
                // and sets an adapter over the empty list.
                if (tarihBilgiler.length == 0) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(activity, "Servis ile bağlantı kurulamadı. İnternet bağlantınızı kontrol ediniz.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        }
                    });

                } else {
                    // Tarih listesi servisten alınıyor
                    for (int i = 0; i < tarihBilgiler.length; i++)
                        objects.add(new KeyValuePair<String, String>(tarihBilgiler[i].getFormatliTarih(), tarihBilgiler[i].getTarih()));


                }

                // A final reference is needed so the anonymous Runnable below can capture the
                // list.
                final ArrayList<KeyValuePair<String, String>> list = objects;

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ArrayAdapter<KeyValuePair<String, String>> adapter2 = new ArrayAdapter<KeyValuePair<String, String>>((activity), android.R.layout.simple_list_item_single_choice, list);
                        // Tarih listesi
                        tItem.setAdapter(adapter2);


                    }
                });
                // Dismissed on the worker right after posting, so the dialog may close before the
                // adapter is actually set.
                progressDialog.dismiss();
            }
        });

        // Tarih listesini görüntülemek için ......
        thread.start();

        // Tarih list view listener

        tItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each tap overwrites the stored date; there is no way to clear the choice once made.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Seçilen tarihi global secilenTarih degiskenine yazıyoruz
                secilenTarih = ((KeyValuePair<String, String>) parent.getItemAtPosition(position)).getValue();
                // The value, the raw date, is sent as gundemTarihi; the key, the formatted date,
                // is copied into every result map's tarih entry.
                secilenTarihAnahtar = ((KeyValuePair<String, String>) parent.getItemAtPosition(position)).getKey();
            }
        });

        // Sorgu ve IKN ile arama buttonları için listener oluşturulması
        View.OnClickListener yeniIhaleListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag set at 434 or 437 tells which button was pressed; a view without a tag
                // would give null, and switching on a null enum throws NullPointerException.
                aramaTuru = (Types.KurulKararAramaTuru) v.getTag();

                // Each click opens a new dialog and replaces the field, and the worker dismisses
                // whichever dialog the field holds when it finishes.
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
                Thread saveThread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // The first switch only validates input and fills the parameters; the
                        // second switch at 365 makes the service call.
                        switch (aramaTuru) {
                            // Tarih ile arama
                            case KurulKararTarihIleArama:
                                // Tarih seçili mi seçili değil mi kontrol ediliyor
                                if (secilenTarih.equals("")) {
                                    // With no date tapped the search stops before any service
                                    // call, and an alert asks for a meeting date.
                                    progressDialog.dismiss();
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.dismiss();
                                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                            alertDialog.setTitle("Toplantı Tarihi");
                                            alertDialog.setMessage("Lütfen Toplantı Tarihi Seçiniz..");
                                            alertDialog.setButton("Tamam", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    });
                                    return;
                                } else {
                                    // aramaParametreleri is a field reused across clicks, so it is
                                    // cleared to keep earlier parameters from being sent again.
                                    aramaParametreleri.clear();
                                    aramaParametreleri.add(new KeyValuePair<String, String>("gundemTarihi", secilenTarih));
                                }
                                break;
                            // IKN ile arama
                            case KurulKararIknIleArama:
                                // Only emptiness is checked; any non-empty text is sent as typed.
                                if (editTextIkn.getText().toString().length() == 0) {
                                    progressDialog.dismiss();
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            try {
                                                Toast toast = Toast.makeText(getActivity(), getString(R.string.msj_gecerliIKNgiriniz), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    return;  // Geçerli İKN giriniz
                                } else {

                                    aramaParametreleri.clear();
                                    // The spinner year goes under key IKN and the typed text under
                                    // Sayi; year 2023 with text 12345 gives [IKN=2023,
                                    // Sayi=12345].
                                    aramaParametreleri.add(new KeyValuePair<String, String>("IKN", selectedYil));
                                    aramaParametreleri.add(new KeyValuePair<String, String>("Sayi", editTextIkn.getText().toString()));
                                }
                                break;
                        }
                        // A new service object is created for each search.
                        MobilCihazBilgiServisi mService = new MobilCihazBilgiServisi();
                        KurulGundemBilgi[] sonuList = null;

                        try {
                            switch (aramaTuru) {
                                // Tarih ile arama
                                case KurulKararTarihIleArama:
                                    sonuList = mService.SorgulaKurulGundemTarihIle(aramaParametreleri);
                                    break;
                                case KurulKararIknIleArama:
                                    sonuList = mService.SorgulaKurulGundemIKNIle(aramaParametreleri);
                                    break;
                            } //> switch

                            // An empty result shows the no-records toast and opens nothing.
                            if (sonuList.length == 0) {
                                progressDialog.dismiss();
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast toast = Toast.makeText(getActivity(), getString(R.string.msj_kayitBulunamadi), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                    }
                                });

                            } else {
                            /*  Servisten dönen KurulGundemBilgi listesi
                            *   map listesine aktarılıyor
                            */

                                final Intent intent = new Intent("com.zentanix.androidekap.KURUL_KARAR_TUTANAK_LIST_VIEW");

                                // sonucListesi is a field, so it is cleared first; without this a
                                // second search would append to the first one's rows.
                                sonucListesi.clear();

                                HashMap<String, String> map = new HashMap<String, String>();

                                for (int i = 0; i < sonuList.length; i++) {

                                    KurulGundemBilgi obj = sonuList[i];

                                    // A fresh map per row keeps rows from sharing one map; the map
                                    // made at 395 is replaced on the first pass.
                                    map = new HashMap<String, String>();
                                    map.put("ihaleAdi", obj.getIhaleAdi());
                                    map.put("gundemID", obj.getGundemId());
                                    map.put("idare", obj.getIdare());
                                    map.put("basvuran", obj.getBasvuran());
                                    map.put("ihaleNo", obj.getIhaleNo());
                                    // The same tarih goes into every row: the key of the last
                                    // tapped date, or an empty string if no date was tapped, as
                                    // can happen for a number search.
                                    map.put("tarih", secilenTarihAnahtar );


                                    sonucListesi.add(map);
                                }


                                // Carrying data to another ListView using ArrayList
                                intent.putExtra("kurulGumdemList", sonucListesi);
                                // The dialog is closed just before navigation; the list travels in
                                // the intent under kurulGumdemList.
                                progressDialog.dismiss();

                                // Opens the activity registered for the action string given to the
                                // Intent.
                                startActivity(intent);

                            }
                        } catch (Exception ex) {
                            // Any exception from the query or from building the maps closes the
                            // dialog and is passed to ExceptionHandler.
                            progressDialog.dismiss();
                            ExceptionHandler.handle(getActivity(), ex);
                        }
                    }
                });// // Thread End

                saveThread.start();
            }
        };


        // One listener serves both buttons, and the tag set next to each decides which search it
        // runs.
        btnDevam.setOnClickListener(yeniIhaleListener);
        btnDevam.setTag(Types.KurulKararAramaTuru.KurulKararTarihIleArama);

        btnIkn.setOnClickListener(yeniIhaleListener);
        btnIkn.setTag(Types.KurulKararAramaTuru.KurulKararIknIleArama);


        return rootView;
    }
}
