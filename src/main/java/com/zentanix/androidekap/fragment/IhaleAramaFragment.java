/*
 * Runs the tender search screen: three tabs (basic, detailed and IKN), each gathering filters from
 * spinners and text fields, then querying the service on a worker thread and opening a result
 * list. The selection listeners copy each chosen spinner value into a field. Changing a kapsam
 * rebuilds that tab's usul and tür lists. The date spinners either fill the date texts at once or
 * open a range picker, which reports back through updateDate or vazgecTarihSecme. A search button
 * click reads those fields into requestParams, calls GetirIhaleArama and turns each hit into a map
 * passed by Intent to the list screen.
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
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.NDSpinner;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.IhaleBilgisi;
import com.zentanix.androidekap.dto.IlBilgisi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Tab index 0 is the basic search, 1 the detailed search and 2 the IKN search, following the order
 * the tabs are added in onCreateView; populateIhaleTuruSpinners, buildIhaleUsulOptions and
 * setDateLabel all depend on that numbering.
 */
public class IhaleAramaFragment extends Fragment {

    /**
     * Each String here holds the value half of the KeyValuePair last picked in a spinner, not its
     * label; fields prefixed with detay belong to the detailed tab and the rest to the basic one.
     */
    String bilgiSecim,  ihaleDurum, ihaleUsul, siralama;
    String detayDurum,  detayUsul, detaySiralama;
    String ihaleTuru, detayIhaleTuru, yil;
    /**
     * Today's bounds or the picker's range are written here by applyDateOption and applyDateRange;
     * null means that kind of date is not being filtered.
     */
    Date ihaleStartDate, ihaleEndDate, ilanStartDate, ilanEndDate;
    String kapsam, detayKapsam;
    String bilgiOpsiyon;
    /**
     * Replaced on every button click from the clicked button's tag, so the worker thread's switch
     * sees the search that was requested.
     */
    private Types.IhaleAramaTuru searchType;
    /**
     * Holds "normalArama" or "detayArama", written by the date spinner listener that last fired;
     * applyDateRange and vazgecTarihSecme read it to know which tab's date spinner the picker
     * result belongs to.
     */
    private String searchMode;

    TabHost searchTabs;
    ProgressDialog progressDialog;

    /**
     * Each tab has its own list of four date options so that the label at index 3 can be swapped
     * for a chosen range in one tab without changing the other.
     */
    final List<KeyValuePair<String, String>> basicDateOptions = new ArrayList<KeyValuePair<String, String>>();
    final List<KeyValuePair<String, String>> detailDateOptions = new ArrayList<KeyValuePair<String, String>>();
    /**
     * Reused across searches and cleared before each fill, so results from an earlier search never
     * carry into the next Intent.
     */
    ArrayList<HashMap<String, Object>> ihaleResults = new ArrayList<HashMap<String, Object>>();
    /**
     * Produces the text sent to the service, for example midnight at the start of a day becomes
     * the day followed by 00:00:00.
     */
    DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Used only for the range label shown in the date spinner, with a two-digit year.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
    /**
     * Shared scratch slot reassigned by nearly every spinner setup; applyDateRange binds whatever
     * setDateLabel last stored here, so that call order must be kept.
     */
    ArrayAdapter<KeyValuePair<String, String>> adapter = null;

    /**
     * Filled fresh on the worker thread for each search; the service receives the same list
     * object.
     */
    List<KeyValuePair<String,String>> requestParams = new ArrayList<KeyValuePair<String,String>>();

    /**
     * "0" is sent as the province code until the user picks one in the province spinner.
     */
    String ilKod = "0";
    String detayIlKod = "0";
    /**
     * Date texts are shared by the basic and detailed tabs, so whichever date spinner acted last
     * decides what either search sends.
     */
    String ihaleStartText = "";
    String ihaleEndText="";
    String ilanStartText="";
    String ilanEndText="";

    Spinner usulSpinner, detailUsulSpinner, ihaleTuruSpinner, detailIhaleTuruSpinner;
    NDSpinner dateSpinner, detailDateSpinner;
    TextView ihaleTuruLabel, detailIhaleTuruLabel;
    TextView clearNormalSearchText, clearDetailSearchText;
    Calendar startCalendar, endCalendar;

    /**
     * While true, date spinner callbacks are handled; applyDateRange sets it to false so the
     * single callback caused by re-binding the spinner is swallowed, and that callback sets it
     * back to true.
     */
    Boolean ignoreSelection = true;


    /**
     * Fills the tür spinner of the given tab (0 basic, 1 detailed) from that tab's kapsam.
     * Tasarım Yarışması gets the design-contest types and any other kapsam gets the four tender
     * types, with "Tümü" always first. Requires kapsam, detayKapsam and both labels to be set.
     */
    private void populateIhaleTuruSpinners(int selectedTab) {

        // Both tabs reuse this method, with the index choosing which label and spinner to update.
        TextView turLabel = selectedTab == 0 ? ihaleTuruLabel : detailIhaleTuruLabel;
        Spinner turSpinner = selectedTab == 0 ? ihaleTuruSpinner : detailIhaleTuruSpinner;
        List<KeyValuePair<String, String>> ihaleTurList = new ArrayList<KeyValuePair<String, String>>();
        ihaleTurList.add(new KeyValuePair<String, String>("Tümü", String.valueOf(Types.IhaleTipi.TumIhaleTipleri.value())));

        // Only the kapsam of the requested tab is compared, so a design-contest choice in one tab
        // leaves the other tab's list alone.
        if((selectedTab == 0 && kapsam.equals(String.valueOf(Types.IhaleKapsamVatandasArama.Tasarim_Yarismasi.value())))||
                (selectedTab == 1 && detayKapsam.equals(String.valueOf(Types.IhaleKapsamVatandasArama.Tasarim_Yarismasi.value())))){

            turLabel.setText("Tasarım Türü");

            ihaleTurList.add(new KeyValuePair<String, String>("Mimari Proje", String.valueOf(Types.IhaleTipi.MIMARI.value())));
            ihaleTurList.add(new KeyValuePair<String, String>("Mühendislik Projesi", String.valueOf(Types.IhaleTipi.MUHENDISLIK.value())));
            ihaleTurList.add(new KeyValuePair<String, String>("Şehir ve Bölge Planlama", String.valueOf(Types.IhaleTipi.SEHIR_BOLGE_PLANLAMA.value())));
            ihaleTurList.add(new KeyValuePair<String, String>("Peyzaj Mimarlığı", String.valueOf(Types.IhaleTipi.PEYZAJ.value())));
            ihaleTurList.add(new KeyValuePair<String, String>("Kentsel Tasarım", String.valueOf(Types.IhaleTipi.KENTSEL_TASARIM.value())));
            ihaleTurList.add(new KeyValuePair<String, String>("Güzel Sanat Eserleri", String.valueOf(Types.IhaleTipi.GUZEL_SANAT.value())));
            ihaleTurList.add(new KeyValuePair<String, String>("Fikir Yarışması", String.valueOf(Types.IhaleTipi.FIKIR_YARISMASI.value())));

        }
        else{
            turLabel.setText("İhale Türü");

            ihaleTurList.add(new KeyValuePair<String, String>("Mal", String.valueOf(Types.IhaleTipi.Mal.value())));
            ihaleTurList.add(new KeyValuePair<String, String>("Yapım", String.valueOf(Types.IhaleTipi.Yapim.value())));
            ihaleTurList.add(new KeyValuePair<String, String>("Hizmet", String.valueOf(Types.IhaleTipi.Hizmet.value())));
            ihaleTurList.add(new KeyValuePair<String, String>("Danışmanlık", String.valueOf(Types.IhaleTipi.Danismanlik.value())));
        }

        // Only this tab's spinner gets the new list and moves back to "Tümü"; the other tab keeps
        // its own.
        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, ihaleTurList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        turSpinner.setAdapter(adapter);
        turSpinner.setSelection(0);
    }

    /**
     * Opens the range picker seeded with startCalendar and endCalendar, which setDate keeps
     * current, so the picker reopens on the last chosen range.
     */
    private void showDatePicker(){

        MultipleDatePickerDialogFragment dialog = MultipleDatePickerDialogFragment.newInstance(getActivity(), R.layout.date_time_picker, startCalendar, endCalendar);
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Turns one of the four date choices into request text: the two "today" options cover 00:00:00
     * to 23:59:59 of the current day, from-today sets only a start, and a range defers to the
     * picker.
     */
    private void applyDateOption(Types.IhaleTarihiOpsiyon option){

        switch(option){

            // Filters on the tender date for today only and drops any announcement date left over
            // from another option.
            case BugunIhalesiYapilacak:
                ihaleStartDate = new Date();
                // Date's hour, minute and second setters work in the default time zone, which
                // matches the zone the formatter uses.
                ihaleStartDate.setHours(0);
                ihaleStartDate.setMinutes(0);
                ihaleStartDate.setSeconds(0);

                ihaleEndDate = new Date();
                ihaleEndDate.setHours(23);
                ihaleEndDate.setMinutes(59);
                ihaleEndDate.setSeconds(59);

                ihaleStartText = dateTimeFormat.format(ihaleStartDate);
                ihaleEndText = dateTimeFormat.format(ihaleEndDate);
                // The two date kinds never combine; choosing one clears the other so the request
                // carries only this option's range.
                ilanStartDate = null;
                ilanEndDate = null;
                ilanStartText = "";
                ilanEndText = "";

                // Resets index 3 of the current tab's list to its plain label, removing any range
                // text a picker left there earlier.
                setDateLabel("Tarih Aralığı");
                break;
            // Same as the tender-today case but on the announcement date, and with the tender date
            // range dropped instead.
            case BugunIlanaCikan:
                ilanStartDate = new Date();
                ilanStartDate.setHours(0);
                ilanStartDate.setMinutes(0);
                ilanStartDate.setSeconds(0);

                ilanEndDate = new Date();
                ilanEndDate.setHours(23);
                ilanEndDate.setMinutes(59);
                ilanEndDate.setSeconds(59);

                ilanStartText = dateTimeFormat.format(ilanStartDate);
                ilanEndText = dateTimeFormat.format(ilanEndDate);
                ihaleStartDate = null;
                ihaleEndDate = null;
                ihaleStartText = null;
                ihaleEndText = null;

                setDateLabel("Tarih Aralığı");
                break;
            // Clears only the announcement texts; the tender texts keep their old values until the
            // picker calls back through updateDate, or vazgecTarihSecme moves the spinner to
            // another option.
            case TarihAraligi:
                ilanStartText="";
                ilanEndText = "";
                showDatePicker();
                break;
            // Open-ended: the start is today's midnight and an empty end text leaves the upper
            // bound unset in the request.
            case BugundenItibaren:
                ihaleStartDate = new Date();
                ihaleStartDate.setHours(0);
                ihaleStartDate.setMinutes(0);
                ihaleStartDate.setSeconds(0);

                ihaleStartText = dateTimeFormat.format(ihaleStartDate);
                ihaleEndText = "";
                ilanStartDate = null;
                ilanEndDate = null;
                ilanStartText = "";
                ilanEndText = "";

                setDateLabel("Tarih Aralığı");
                break;
            default:
                break;
        }
    }

    /**
     * Called after the picker returns a range: stores both ends as tender dates, writes the
     * request texts and shows the range as the label of option 3. For instance a range from a
     * month's 5th to its 10th shows as "Tarih: 05.MM.yy - 10.MM.yy".
     */
    private void applyDateRange(Calendar startCal, Calendar endCal){

        ihaleStartDate = startCal.getTime();
        ihaleEndDate = endCal.getTime();
        ihaleStartText = dateTimeFormat.format(ihaleStartDate);
        ihaleEndText = dateTimeFormat.format(ihaleEndDate);

        String label = "Tarih: " + dateFormat.format(ihaleStartDate) + " - " + dateFormat.format(ihaleEndDate);

        // Re-binding is needed because setDateLabel built a fresh adapter; setSelection(3) keeps
        // the range option shown with its new label.
        if(searchMode.equals("normalArama")) {
            setDateLabel(label);
            dateSpinner.setAdapter(adapter);
            dateSpinner.setSelection(3);

        }
        if(searchMode.equals("detayArama")) {
            setDateLabel(label);
            detailDateSpinner.setAdapter(adapter);
            detailDateSpinner.setSelection(3);
        }

        // Without this, the callback raised by setAdapter and setSelection would reach
        // applyDateOption with the range option, which clears the announcement texts and opens the
        // picker again.
        ignoreSelection = false;
    }

    /**
     * Replaces the label of option 3 in the current tab's list and stores a new adapter over that
     * list in the adapter field; the spinner itself is only re-bound by applyDateRange.
     */
    private void setDateLabel(String value){

        if(searchTabs.getCurrentTab() == 0) {
            // Index 3 is the range option in both lists, matching the order they are filled in
            // onCreateView; its value stays the range code so later selections still map to that
            // option.
            basicDateOptions.set(3, new KeyValuePair<String, String>(value, String.valueOf(Types.IhaleTarihiOpsiyon.TarihAraligi.value())));
            adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, basicDateOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        else if(searchTabs.getCurrentTab() == 1) {
            detailDateOptions.set(3, new KeyValuePair<String, String>(value, String.valueOf(Types.IhaleTarihiOpsiyon.TarihAraligi.value())));
            adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, detailDateOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }

    /**
     * Builds the usul choices for the given tab's kapsam. That tab's usul spinner is re-enabled
     * first and disabled again only for Tasarım Yarışması, which gets "Tümü" alone. An unmatched
     * kapsam also yields only "Tümü".
     */
    private List<KeyValuePair<String, String>> buildIhaleUsulOptions(int selectedTab){

        Spinner usul = selectedTab == 0 ? usulSpinner : detailUsulSpinner;

        List<KeyValuePair<String, String>> usulList = new ArrayList<KeyValuePair<String, String>>();

        // Enabling first undoes a disable left by an earlier design-contest choice, so each
        // rebuild starts from an enabled spinner.
        usul.setEnabled(true);
        usulList.add(new KeyValuePair<String, String>("Tümü", String.valueOf(Types.IhaleDurum.TUMU.value())));

        // The 4734 kapsam offers nine usul choices after "Tümü".
        if((selectedTab == 0 && kapsam.equals(String.valueOf(Types.IhaleKapsamVatandasArama.Normal.value())))||
                (selectedTab == 1 && detayKapsam.equals(String.valueOf(Types.IhaleKapsamVatandasArama.Normal.value())))){

            usulList.add(new KeyValuePair<String, String>("Açık İhale (Md 19)", String.valueOf(Types.VatandasIhaleAramaIhaleUsul.Acik.value())));
            usulList.add(new KeyValuePair<String, String>("Belli İstekliler Arasında (Md 20)", String.valueOf(Types.VatandasIhaleAramaIhaleUsul.Belli.value())));
            usulList.add(new KeyValuePair<String, String>("Pazarlık Usulü (Hepsi)", String.valueOf(Types.VatandasIhaleAramaIhaleUsul.Pazarlik.value())));
            usulList.add(new KeyValuePair<String, String>("Pazarlık Usulü (Md 21 A)", String.valueOf(Types.VatandasIhaleAramaIhaleUsul.Pazarlik21A.value())));
            usulList.add(new KeyValuePair<String, String>("Pazarlık Usulü (Md 21 B)", String.valueOf(Types.VatandasIhaleAramaIhaleUsul.Pazarlik21B.value())));
            usulList.add(new KeyValuePair<String, String>("Pazarlık Usulü (Md 21 C)", String.valueOf(Types.VatandasIhaleAramaIhaleUsul.Pazarlik21C.value())));
            usulList.add(new KeyValuePair<String, String>("Pazarlık Usulü (Md 21 D)", String.valueOf(Types.VatandasIhaleAramaIhaleUsul.Pazarlik21D.value())));
            usulList.add(new KeyValuePair<String, String>("Pazarlık Usulü (Md 21 E)", String.valueOf(Types.VatandasIhaleAramaIhaleUsul.Pazarlik21E.value())));
            usulList.add(new KeyValuePair<String, String>("Pazarlık Usulü (Md 21 F)", String.valueOf(Types.VatandasIhaleAramaIhaleUsul.Pazarlik21F.value())));
        }
        else if ((selectedTab == 0 && kapsam.equals(String.valueOf(Types.IhaleKapsamVatandasArama.Istisna.value())))||
                (selectedTab == 1 && detayKapsam.equals(String.valueOf(Types.IhaleKapsamVatandasArama.Istisna.value())))){

            usulList.add(new KeyValuePair<String, String>("4734 / 3-a", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3A.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-b", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3B.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-c", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3C.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-d", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3D.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-e", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3E.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-f", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3F.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-g", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3G.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-h", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3H.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-i", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3I.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-j", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3J.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-k (5737/79 md.)", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3K79.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-k (5583/9 md.)", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3K9.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-l", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3L.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-m", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3M.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-n", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3N.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-g / 4964 Geçici Md. 1", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3G4964M1.value())));
            usulList.add(new KeyValuePair<String, String>("4734 KİK Geçici Md. 1", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNAKIKGM.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-o", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3O.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-p", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3P.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-r", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3R.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-s", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3S.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-t", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3T.value())));
            usulList.add(new KeyValuePair<String, String>("4734 KİK Geçici Md. 16", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNAKIKGM16.value())));
            usulList.add(new KeyValuePair<String, String>("4734 / 3-u", String.valueOf(Types.VatandasIhaleAramaIhaleUsulIstisna.ISTISNA3U.value())));

        }
        else if((selectedTab == 0 && kapsam.equals(String.valueOf(Types.IhaleKapsamVatandasArama.KapsamDisi.value())))||
                (selectedTab == 1 && detayKapsam.equals(String.valueOf(Types.IhaleKapsamVatandasArama.KapsamDisi.value())))){

            usulList.add(new KeyValuePair<String, String>("Açık", String.valueOf(Types.IhaleUsulKapsamDisi.ACIK.value())));
            usulList.add(new KeyValuePair<String, String>("Belli İstekliler Arasında", String.valueOf(Types.IhaleUsulKapsamDisi.BELLI.value())));
            usulList.add(new KeyValuePair<String, String>("Pazarlık", String.valueOf(Types.IhaleUsulKapsamDisi.PAZARLIK.value())));
            usulList.add(new KeyValuePair<String, String>("Tasarım Yarışması", String.valueOf(Types.IhaleUsulKapsamDisi.TASARIM_YAR.value())));
            usulList.add(new KeyValuePair<String, String>("Diğer", String.valueOf(Types.IhaleUsulKapsamDisi.DIGER.value())));

        }else if((selectedTab == 0 && kapsam.equals(String.valueOf(Types.IhaleKapsamVatandasArama.Tasarim_Yarismasi.value())))||
                (selectedTab == 1 && detayKapsam.equals(String.valueOf(Types.IhaleKapsamVatandasArama.Tasarim_Yarismasi.value())))){

            // A design contest has no usul to choose, so the spinner is locked on the lone "Tümü"
            // entry.
            usul.setEnabled(false);
        }

        return usulList;
    }

    /**
     * Rebuilds the given tab's usul spinner and then its tür spinner, because the Tasarım
     * Yarışması kapsam changes both lists. Together the two calls reset both to index 0.
     */
    private void refreshUsulSpinners(int selectedTab){
        // The usul spinners get an adapter only here, so they stay empty until the first kapsam
        // selection callback runs.
        List<KeyValuePair<String, String>> usulList = buildIhaleUsulOptions(selectedTab);
        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, usulList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner usul = selectedTab == 0 ? usulSpinner : detailUsulSpinner;
        usul.setAdapter(adapter);
        usul.setSelection(0);

        populateIhaleTuruSpinners(selectedTab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must hold the tab host plus the three tab content containers and every view
        // looked up below.
        View v = inflater.inflate(R.layout.fragment_ihale_arama, container, false);

        searchTabs = (TabHost)v.findViewById(R.id.tabHost);
        // setup() must run before addTab on a TabHost found by id.
        searchTabs.setup();

        TabHost.TabSpec spec = searchTabs.newTabSpec("İhale bilgileri");
        spec.setIndicator(Util.getTabIndicator(getActivity(), "Basit Arama", R.drawable.basit_arama));
        spec.setContent(R.id.aramaBolum);

        TabHost.TabSpec spec2 = searchTabs.newTabSpec("Detaylı Aramam");
        spec2.setIndicator(Util.getTabIndicator(getActivity(), "Detaylı Arama", R.drawable.detayli_arama));
        spec2.setContent(R.id.detayliAramaBolum);

        TabHost.TabSpec spec3 = searchTabs.newTabSpec("İKN ile Arama");
        spec3.setIndicator(Util.getTabIndicator(getActivity(), "İKN ile Arama", R.drawable.ikn_arama));
        spec3.setContent(R.id.iknAramaBolum);

        // The order of adding fixes the tab indices 0, 1 and 2 that the rest of the class tests.
        searchTabs.addTab(spec);
        searchTabs.addTab(spec2);
        searchTabs.addTab(spec3);

        Util.tabhostTextColor(searchTabs,getActivity());

        // The same Util calls run at setup and on every switch, so a newly shown tab gets the same
        // treatment.
        searchTabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {

                Util.tabhostTextColor(searchTabs,getActivity());
                Util.keyboardCloose(getActivity());
            }
        });

        // Both tabs start on the 4734 kapsam, which populateIhaleTuruSpinners reads just below; a
        // null kapsam there would fail on equals.
        kapsam = detayKapsam = String.valueOf(Types.IhaleKapsamVatandasArama.Normal.value());
        // Only a starting value; each button click overwrites it from the button's tag.
        searchType = Types.IhaleAramaTuru.IKNIleArama;

        Button basicSearchButton = (Button)v.findViewById(R.id.buttonAra);
        Button detailSearchButton = (Button)v.findViewById(R.id.buttonAraDetay);
        Button iknSearchButton = (Button)v.findViewById(R.id.buttonIknAra);
        final EditText iknField = (EditText)v.findViewById(R.id.editTextIKN);
        final EditText bilgiIcerikField = (EditText)v.findViewById(R.id.editTextIhaleBilgiIcerik);

        clearNormalSearchText = (TextView)v.findViewById(R.id.textTemizleIhaleAramaNormal);
        clearDetailSearchText = (TextView)v.findViewById(R.id.textTemizleIhaleAramaDetay);

        ihaleTuruLabel = (TextView)v.findViewById(R.id.txtIhaleTuru);
        detailIhaleTuruLabel = (TextView)v.findViewById(R.id.txtIhaleTuruDetay);

        // Seeds the picker calendars with the current moment, so the first range picker opens on
        // today.
        ihaleStartDate = new Date();
        ihaleEndDate = new Date();

        setDate(ihaleStartDate, ihaleEndDate);

        // setCompoundDrawables uses the drawable's bounds, so they are set once to the icon's own
        // size and reused for both text fields.
        final Drawable x = getResources().getDrawable(R.drawable.cloose);
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        // The field starts without the clear icon; the text watcher shows it as soon as the field
        // holds text.
        iknField.setCompoundDrawables(null, null, "".equals("") ? null : x, null);
        iknField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Index 2 is the right-hand drawable; with no icon there is nothing to tap, so the
                // touch passes through untouched.
                if (iknField.getCompoundDrawables()[2] == null) {
                    return false;
                }

                // Acting only on finger lift makes one tap clear the field once, not on every move
                // event.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // Tap on the clear icon at the right edge empties the field
                if (event.getX() > iknField.getWidth() - iknField.getPaddingRight() - x.getIntrinsicWidth()) {
                    iknField.setText("");
                    iknField.setCompoundDrawables(null, null, null, null);
                }
                // Returning false lets the EditText handle the touch as well, so focus and cursor
                // placement still work.
                return false;
            }
        });

        // Keeps the icon in step with the content: shown while text exists, hidden when empty,
        // including after the clear tap empties it.
        iknField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                iknField.setCompoundDrawables(null, null, iknField.getText().toString().equals("") ? null : x, null);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Same clear-icon behaviour as the IKN field, applied to the keyword field of the detailed
        // tab.
        bilgiIcerikField.setCompoundDrawables(null, null, "".equals("") ? null : x, null);
        bilgiIcerikField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (bilgiIcerikField.getCompoundDrawables()[2] == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                if (event.getX() > bilgiIcerikField.getWidth() - bilgiIcerikField.getPaddingRight() - x.getIntrinsicWidth()) {
                    bilgiIcerikField.setText("");
                    bilgiIcerikField.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });

        bilgiIcerikField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                bilgiIcerikField.setCompoundDrawables(null, null, bilgiIcerikField.getText().toString().equals("") ? null : x, null);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Word-matching mode for the keyword search; only the detailed search reads bilgiSecim.
        final Spinner bilgiSecimSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleBilgiSecim);
        List<KeyValuePair<String, String>> bilgiSecimList = new ArrayList<KeyValuePair<String, String>>();
        bilgiSecimList.add(new KeyValuePair<String, String>("Girdiğim gibi", String.valueOf(Types.IhaleBilgiSecim.GirdigimGibi.value())));
        bilgiSecimList.add(new KeyValuePair<String, String>("Kelimelerin hepsi", String.valueOf(Types.IhaleBilgiSecim.KelimelerinHepsi.value())));
        bilgiSecimList.add(new KeyValuePair<String, String>("Kelimelerden herhangi biri", String.valueOf(Types.IhaleBilgiSecim.KelimelerinHerhangiBiri.value())));

        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, bilgiSecimList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bilgiSecimSpinner.setAdapter(adapter);

        // The spinner reports its initial selection after layout, so bilgiSecim is filled with the
        // first option's value before any button can be pressed.
        bilgiSecimSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                bilgiSecim = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Chooses where the keywords are looked for; like bilgiSecim it is read only by the
        // detailed search.
        final Spinner bilgiOpsiyonSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleBilgiOpsiyon);
        List<KeyValuePair<String, String>> bilgiOpsiyonList = new ArrayList<KeyValuePair<String, String>>();
        bilgiOpsiyonList.add(new KeyValuePair<String, String>("İhale Adında", String.valueOf(Types.IhaleBilgiOpsiyon.IhaleAdinda.value())));
        bilgiOpsiyonList.add(new KeyValuePair<String, String>("İhale Açıklamasında", String.valueOf(Types.IhaleBilgiOpsiyon.IhaleAciklamasinda.value())));
        bilgiOpsiyonList.add(new KeyValuePair<String, String>("Birim Fiyat Teklif Cetvelinde", String.valueOf(Types.IhaleBilgiOpsiyon.IhtiyacKalemlerinde.value())));

        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, bilgiOpsiyonList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bilgiOpsiyonSpinner.setAdapter(adapter);
        bilgiOpsiyonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                bilgiOpsiyon = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The tür spinners and both labels must exist before populateIhaleTuruSpinners runs below.
        ihaleTuruSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleTuru);
        detailIhaleTuruSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleTuruDetay);

        // Fills both tabs once with the lists for the default 4734 kapsam; later kapsam changes
        // refill them through refreshUsulSpinners.
        populateIhaleTuruSpinners(0);
        populateIhaleTuruSpinners(1);

        ihaleTuruSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                ihaleTuru = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        detailIhaleTuruSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                detayIhaleTuru = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both date spinners are NDSpinner; their listeners below hold the date logic.
        dateSpinner = (NDSpinner)v.findViewById(R.id.spinnerIhaleTarihi);
        detailDateSpinner = (NDSpinner)v.findViewById(R.id.spinnerIhaleTarihiDetay);

        // Order matters: index 3 must be the range option, because setDateLabel and applyDateRange
        // address it by position, and vazgecTarihSecme selects index 1.
        basicDateOptions.add(new KeyValuePair<String, String>("Bugünden İtibaren", String.valueOf(Types.IhaleTarihiOpsiyon.BugundenItibaren.value())));
        basicDateOptions.add(new KeyValuePair<String, String>("Bugün Yapılacak", String.valueOf(Types.IhaleTarihiOpsiyon.BugunIhalesiYapilacak.value())));
        basicDateOptions.add(new KeyValuePair<String, String>("Bugün İlana Çıkan", String.valueOf(Types.IhaleTarihiOpsiyon.BugunIlanaCikan.value())));
        basicDateOptions.add(new KeyValuePair<String, String>("Tarih Aralığı", String.valueOf(Types.IhaleTarihiOpsiyon.TarihAraligi.value())));

        detailDateOptions.add(new KeyValuePair<String, String>("Bugünden İtibaren", String.valueOf(Types.IhaleTarihiOpsiyon.BugundenItibaren.value())));
        detailDateOptions.add(new KeyValuePair<String, String>("Bugün Yapılacak", String.valueOf(Types.IhaleTarihiOpsiyon.BugunIhalesiYapilacak.value())));
        detailDateOptions.add(new KeyValuePair<String, String>("Bugün İlana Çıkan", String.valueOf(Types.IhaleTarihiOpsiyon.BugunIlanaCikan.value())));
        detailDateOptions.add(new KeyValuePair<String, String>("Tarih Aralığı", String.valueOf(Types.IhaleTarihiOpsiyon.TarihAraligi.value())));

        // Each date spinner gets an adapter over its own list, so changing one tab's label at
        // index 3 leaves the other untouched.
        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, basicDateOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(adapter);

        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, detailDateOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        detailDateSpinner.setAdapter(adapter);

        // The initial callback after layout selects index 0 and so applies the from-today option,
        // giving the date texts a starting value.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The stored value is the option's numeric code, parsed back to find the matching
                // enum constant.
                if(ignoreSelection) {
                    Types.IhaleTarihiOpsiyon option = Types.IhaleTarihiOpsiyon.GetEnumByValue(Integer.parseInt(((KeyValuePair<String, String>) parent.getItemAtPosition(position)).getValue()));
                    // searchMode is set before applyDateOption so that, if the option opens the
                    // picker, its result returns to this tab's spinner.
                    searchMode = "normalArama";
                    applyDateOption(option);
                }
                else{
                    // This callback came from applyDateRange re-binding the spinner, so it is
                    // skipped and normal handling resumes for the next one.
                    ignoreSelection = true;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Mirrors the basic date listener, marking the detailed tab as the owner of any picker
        // result.
        detailDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if(ignoreSelection) {
                    Types.IhaleTarihiOpsiyon option = Types.IhaleTarihiOpsiyon.GetEnumByValue(Integer.parseInt(((KeyValuePair<String, String>) parent.getItemAtPosition(position)).getValue()));
                    searchMode = "detayArama";
                    applyDateOption(option);
                }
                else{
                    ignoreSelection = true;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Years run from the current one down to 2010, newest first; with a current year N the
        // list has N − 2009 entries and index 0, the current year, is the default IKN year.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        final Spinner yilSpinner = (Spinner)v.findViewById(R.id.spinnerYil);
        List<KeyValuePair<String, String>> yilList = new ArrayList<KeyValuePair<String, String>>();
        while(year>=2010){
            yilList.add(new KeyValuePair<String, String>(String.valueOf(year),String.valueOf(year)));
            year = year - 1;
        }
        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, yilList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yilSpinner.setAdapter(adapter);

        yilSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                yil = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();

            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner illerSpinner = (Spinner)v.findViewById(R.id.spinnerIller);
        Spinner detailIllerSpinner = (Spinner)v.findViewById(R.id.spinnerIllerDetay);
        // Province list from the service's static getIller; both province spinners share this one
        // adapter but write separate fields.
        final IlBilgisi[] iller = MobilCihazBilgiServisi.getIller();
        final ArrayAdapter<IlBilgisi> sehirAdapter = new ArrayAdapter<IlBilgisi>(getActivity(), R.layout.spinner_item, iller);
        sehirAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        illerSpinner.setAdapter(sehirAdapter);
        detailIllerSpinner.setAdapter(sehirAdapter);

        illerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The province's value, not its display text, becomes ilKod.
                ilKod = ((IlBilgisi)parent.getItemAtPosition(position)).getValue();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        detailIllerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                detayIlKod = ((IlBilgisi)parent.getItemAtPosition(position)).getValue();;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Eight status choices with "Tümü" first; both status spinners share this adapter.
        Spinner ihaleDurumuSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleDurumu);
        Spinner detailIhaleDurumuSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleDurumuDetay);

        List<KeyValuePair<String, String>> ihaleDurumList = new ArrayList<KeyValuePair<String, String>>();
        ihaleDurumList.add(new KeyValuePair<String, String>("Tümü", String.valueOf(Types.IhaleDurum.TUMU.value())));

        ihaleDurumList.add(new KeyValuePair<String, String>("İhale İlanı Yayımlanmış/İlansız, Katılıma Açık", String.valueOf(Types.IhaleDurum.ILANDA_ISTEKLI_KATILIMINA_ACIK.value())));
        ihaleDurumList.add(new KeyValuePair<String, String>("İhale Tekliflere Kapalı,\n Teklifler Değerlendiriliyor", String.valueOf(Types.IhaleDurum.TEKLIF_DEGERLENDIRME_DURUMUNDA.value())));
        ihaleDurumList.add(new KeyValuePair<String, String>("Teklif Değerlendirme Tamamlanmış", String.valueOf(Types.IhaleDurum.TEKLIF_DEGERLENDIRME_TAMAMLANMIS.value())));
        ihaleDurumList.add(new KeyValuePair<String, String>("Sözleşme İmzalanmış", String.valueOf(Types.IhaleDurum.SOZLESME_IMZALANMIS.value())));
        ihaleDurumList.add(new KeyValuePair<String, String>("İhale İptal Edilmiş", String.valueOf(Types.IhaleDurum.IPTAL_EDILMIS.value())));
        ihaleDurumList.add(new KeyValuePair<String, String>("Sonuç İlanı Yayımlanmış", String.valueOf(Types.IhaleDurum.SONUC_ILAN_YAYIN.value())));

        ihaleDurumList.add(new KeyValuePair<String, String>("Ön İlan Yayımlanmış", String.valueOf(Types.IhaleDurum.ON_ILAN_YAYINLANMIS.value())));

        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, ihaleDurumList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ihaleDurumuSpinner.setAdapter(adapter);
        detailIhaleDurumuSpinner.setAdapter(adapter);

        ihaleDurumuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                ihaleDurum = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        detailIhaleDurumuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                detayDurum = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Four kapsam choices; the value of each is the code compared in buildIhaleUsulOptions and
        // populateIhaleTuruSpinners.
        Spinner kapsamSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleKapsam);
        Spinner detailKapsamSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleKapsamDetay);

        List<KeyValuePair<String, String>> ihaleKapsam = new ArrayList<KeyValuePair<String, String>>();
        ihaleKapsam.add(new KeyValuePair<String, String>("4734 Kapsamında", String.valueOf(Types.IhaleKapsamVatandasArama.Normal.value())));
        ihaleKapsam.add(new KeyValuePair<String, String>("İstisna", String.valueOf(Types.IhaleKapsamVatandasArama.Istisna.value())));
        ihaleKapsam.add(new KeyValuePair<String, String>("Kapsam Dışı", String.valueOf(Types.IhaleKapsamVatandasArama.KapsamDisi.value())));
        ihaleKapsam.add(new KeyValuePair<String, String>("Tasarım Yarışması", String.valueOf(Types.IhaleKapsamVatandasArama.Tasarim_Yarismasi.value())));

        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, ihaleKapsam);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        kapsamSpinner.setAdapter(adapter);
        detailKapsamSpinner.setAdapter(adapter);

        // Every kapsam change rebuilds the usul and tür lists of its own tab. Both kapsam spinners
        // share one adapter, but each listener writes its own field.
        kapsamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                kapsam = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();;
                refreshUsulSpinners(0);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        detailKapsamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                detayKapsam = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();;
                refreshUsulSpinners(1);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // These are assigned after the kapsam listeners are attached, but those listeners first
        // run after layout, by which time both usul spinners are set.
        usulSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleUsul);
        detailUsulSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleUsulDetay);

        usulSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                ihaleUsul = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        detailUsulSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                detayUsul = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Sort keys are sent as the orderBy value; the first entry, "Seçiniz", sends "IKN Desc" as
        // the default order.
        final Spinner siralamaSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleSiralama);
        final Spinner detailSiralamaSpinner = (Spinner)v.findViewById(R.id.spinnerIhaleSiralamaDetay);

        List<KeyValuePair<String, String>> siralamaList = new ArrayList<KeyValuePair<String, String>>();
        siralamaList.add(new KeyValuePair<String, String>("Seçiniz", "IKN Desc"));
        siralamaList.add(new KeyValuePair<String, String>("İdare Adına Göre", "idareAdi"));
        siralamaList.add(new KeyValuePair<String, String>("İhale Türüne Göre", "ihaleTipi"));
        siralamaList.add(new KeyValuePair<String, String>("İhale Usulüne Göre", "ihaleUsul"));
        siralamaList.add(new KeyValuePair<String, String>("İhale Tarih Saatine Göre", "ihaleTarih"));
        adapter = new ArrayAdapter<KeyValuePair<String, String>>(getActivity(), R.layout.spinner_item, siralamaList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        siralamaSpinner.setAdapter(adapter);
        detailSiralamaSpinner.setAdapter(adapter);

        siralamaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                siralama = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        detailSiralamaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                detaySiralama = ((KeyValuePair<String, String>)parent.getItemAtPosition(position)).getValue();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Moves every basic-tab spinner back to its first entry; resetting the kapsam spinner also
        // rebuilds the usul and tür lists through its listener.
        clearNormalSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSpinner.setSelection(0);
                ihaleTuruSpinner.setSelection(0);
                ihaleDurumuSpinner.setSelection(0);
                siralamaSpinner.setSelection(0);
                usulSpinner.setSelection(0);
                illerSpinner.setSelection(0);
                kapsamSpinner.setSelection(0);

            }
        });

        // Resets the detailed tab, including the keyword field and its two keyword option
        // spinners, which exist only there.
        clearDetailSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDateSpinner.setSelection(0);
                detailIhaleTuruSpinner.setSelection(0);
                detailIhaleDurumuSpinner.setSelection(0);
                detailSiralamaSpinner.setSelection(0);
                detailUsulSpinner.setSelection(0);
                detailIllerSpinner.setSelection(0);
                bilgiOpsiyonSpinner.setSelection(0);
                bilgiSecimSpinner.setSelection(0);
                bilgiIcerikField.setText("");
                detailKapsamSpinner.setSelection(0);
            }
        });

        // One listener serves all three search buttons; the button's tag decides which request is
        // built.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag is set on each button right after this listener is assigned, so it is
                // present by the time any click happens.
                searchType = (Types.IhaleAramaTuru)v.getTag();

                // Shown on the UI thread before the worker starts; every path out of the worker
                // dismisses it, including the validation, no-result and error paths.
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.msj_yukleniyor), true);

                // GlobalVar is given a flag before each search; the thread below does not read it.
                GlobalVar.setToastCheck(true);

                // The service call runs off the UI thread; every toast is posted back with
                // runOnUiThread.
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // Fixed keyword settings used by the IKN and basic searches, which have no
                        // keyword fields; the detailed search sends its own choices.
                        int secim = Types.IhaleBilgiSecim.GirdigimGibi.value();
                        int bilgiOpsiyonVal = Types.IhaleBilgiOpsiyon.IhtiyacKalemlerinde.value();
                        int searchTypeInt = searchType.value();

                        switch (searchType) {

                            case IKNIleArama:

                                // The IKN year comes from the year spinner; the IKN number comes
                                // from the text field.
                                String iknYili = yil;

                                // An empty IKN field ends the search with a toast and no request.
                                if (iknField.getText().toString().length() == 0) {
                                    progressDialog.dismiss();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Toast t = Toast.makeText(getActivity(), getString(R.string.msj_gecerliIKNgiriniz), Toast.LENGTH_LONG);
                                                t.setGravity(Gravity.CENTER, 0, 0);
                                                t.show();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    return;
                                    } else {
                                    String iknSayi = iknField.getText().toString();

                                    // Every search sends the same fifteen keys in the same order;
                                    // the IKN search pins all filters other than the IKN to
                                    // neutral values.
                                    requestParams.clear();

                                    requestParams.add(new KeyValuePair<String, String>("iknYili", iknYili));
                                    requestParams.add(new KeyValuePair<String, String>("iknSayi", iknSayi));
                                    requestParams.add(new KeyValuePair<String, String>("ihaleTuru", "-1"));
                                    requestParams.add(new KeyValuePair<String, String>("ihaleTarihiBaslangic", ""));
                                    requestParams.add(new KeyValuePair<String, String>("ihaleTarihiBitis", ""));
                                    requestParams.add(new KeyValuePair<String, String>("ilanTarihiBaslangic", ""));
                                    requestParams.add(new KeyValuePair<String, String>("ilanTarihiBitis", ""));
                                    requestParams.add(new KeyValuePair<String, String>("ilKod", "0"));
                                    requestParams.add(new KeyValuePair<String, String>("icerik", ""));
                                    requestParams.add(new KeyValuePair<String, String>("ihaleBilgiSecim", String.valueOf(secim)));
                                    requestParams.add(new KeyValuePair<String, String>("ihaleBilgiOpsiyon", String.valueOf(bilgiOpsiyonVal)));
                                    requestParams.add(new KeyValuePair<String, String>("aramaTuru", String.valueOf(searchTypeInt)));
                                    requestParams.add(new KeyValuePair<String, String>("ihaleUsulu", "0"));
                                    requestParams.add(new KeyValuePair<String, String>("ihaleDurumu", "0"));
                                    requestParams.add(new KeyValuePair<String, String>("orderBy", ""));
                                }
                                break;
                            case IhaleBilgileriIleArama:

                                // Copies the basic tab's fields into locals and sends them,
                                // together with the shared date texts.
                                String ihaleTur = ihaleTuru;
                                String start = ihaleStartText;
                                String end = ihaleEndText;
                                String ilanStart = ilanStartText;
                                String ilanEnd = ilanEndText;
                                String il = ilKod;
                                String usul = ihaleUsul;
                                String durum = ihaleDurum;
                                String sira = siralama;

                                requestParams.clear();

                                requestParams.add(new KeyValuePair<String, String>("iknYili", "0"));
                                requestParams.add(new KeyValuePair<String, String>("iknSayi", "0"));
                                requestParams.add(new KeyValuePair<String, String>("ihaleTuru", ihaleTur));
                                requestParams.add(new KeyValuePair<String, String>("ihaleTarihiBaslangic", start));
                                requestParams.add(new KeyValuePair<String, String>("ihaleTarihiBitis", end));
                                requestParams.add(new KeyValuePair<String, String>("ilanTarihiBaslangic", ilanStart));
                                requestParams.add(new KeyValuePair<String, String>("ilanTarihiBitis", ilanEnd));
                                requestParams.add(new KeyValuePair<String, String>("ilKod", il));
                                requestParams.add(new KeyValuePair<String, String>("icerik", ""));
                                requestParams.add(new KeyValuePair<String, String>("ihaleBilgiSecim", String.valueOf(secim)));
                                requestParams.add(new KeyValuePair<String, String>("ihaleBilgiOpsiyon", String.valueOf(bilgiOpsiyonVal)));
                                requestParams.add(new KeyValuePair<String, String>("aramaTuru", String.valueOf(searchTypeInt)));
                                requestParams.add(new KeyValuePair<String, String>("ihaleUsulu", usul));
                                requestParams.add(new KeyValuePair<String, String>("ihaleDurumu", durum));
                                requestParams.add(new KeyValuePair<String, String>("orderBy", sira));
                                // yasaKapsam is added only when a kapsam is set, so it is absent
                                // rather than empty otherwise.
                                if (kapsam != null && !kapsam.equals("")) {
                                    requestParams.add(new KeyValuePair<String, String>("yasaKapsam", kapsam));
                                }

                                break;
                            case KelimeIleArama:

                                // Fewer than three characters ends the search with a toast and no
                                // request.
                                if (bilgiIcerikField.getText().length() < 3) {
                                    progressDialog.dismiss();
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                Toast t2 = Toast.makeText(getActivity(),
                                                        "Lütfen aranacak kelimelerin en az 3 karakter olmasına dikkat ediniz.", Toast.LENGTH_LONG);
                                                t2.setGravity(
                                                        Gravity.CENTER, 0, 0);
                                                t2.show();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    return;
                                }

                                // The detailed search uses the detay fields of its own tab, while
                                // the date texts are the same ones the basic search reads.
                                String aranacak = detayIhaleTuru;
                                String kelime = bilgiIcerikField.getText().toString();
                                // bilgiSecim and bilgiOpsiyon hold numeric codes from their
                                // spinners; they are parsed to int here and written back as
                                // strings below.
                                int selectedBilgiSecim = Integer.parseInt(bilgiSecim);
                                int selectedBilgiOpsiyon = Integer.parseInt(bilgiOpsiyon);
                                String startDate = ihaleStartText;
                                String endDate = ihaleEndText;
                                String ilanStartDate = ilanStartText;
                                String ilanEndDate = ilanEndText;

                                String selectedIl = detayIlKod;
                                String selectedUsul = detayUsul;
                                String selectedDurum = detayDurum;
                                String sonSiralama = detaySiralama;

                                requestParams.clear();

                                requestParams.add(new KeyValuePair<String, String>("iknYili", "0"));
                                requestParams.add(new KeyValuePair<String, String>("iknSayi", "0"));
                                requestParams.add(new KeyValuePair<String, String>("ihaleTuru", aranacak));
                                requestParams.add(new KeyValuePair<String, String>("ihaleTarihiBaslangic", startDate));
                                requestParams.add(new KeyValuePair<String, String>("ihaleTarihiBitis", endDate));
                                requestParams.add(new KeyValuePair<String, String>("ilanTarihiBaslangic", ilanStartDate));
                                requestParams.add(new KeyValuePair<String, String>("ilanTarihiBitis", ilanEndDate));
                                requestParams.add(new KeyValuePair<String, String>("ilKod", selectedIl));
                                requestParams.add(new KeyValuePair<String, String>("icerik", kelime));
                                requestParams.add(new KeyValuePair<String, String>("ihaleBilgiSecim", String.valueOf(selectedBilgiSecim)));
                                requestParams.add(new KeyValuePair<String, String>("ihaleBilgiOpsiyon", String.valueOf(selectedBilgiOpsiyon)));
                                requestParams.add(new KeyValuePair<String, String>("aramaTuru", String.valueOf(searchTypeInt)));
                                requestParams.add(new KeyValuePair<String, String>("ihaleUsulu", selectedUsul));
                                requestParams.add(new KeyValuePair<String, String>("ihaleDurumu", selectedDurum));
                                requestParams.add(new KeyValuePair<String, String>("orderBy", sonSiralama));
                                if (detayKapsam != null && !detayKapsam.equals("")) {
                                    requestParams.add(new KeyValuePair<String, String>("yasaKapsam", detayKapsam));
                                }

                                break;
                            default:
                                break;
                        }

                        // A new service object is made for each search; requestParams holds
                        // whatever the switch above built.
                        MobilCihazBilgiServisi servis = new MobilCihazBilgiServisi();

                        try {

                            // All failures from the call or the result handling end in the catch
                            // below, which dismisses the dialog and passes the exception to
                            // ExceptionHandler.
                            IhaleBilgisi[] result = servis.GetirIhaleArama(requestParams);

                            // An empty result shows a "no records" toast and keeps the user on
                            // this screen.
                            if (result.length == 0) {
                                progressDialog.dismiss();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast t = Toast.makeText(getActivity(), getString(R.string.msj_kayitBulunamadi), Toast.LENGTH_LONG);
                                        t.setGravity(Gravity.CENTER, 0, 0);
                                        t.show();
                                    }
                                });
                                return;
                            } else {
                                // The list screen is opened by this action string rather than by
                                // naming its class.
                                Intent intent = new Intent("com.zentanix.androidekap.IHALE_LIST_VIEW");
                                IhaleBilgisi info = null;
                                HashMap<String, Object> map = null;
                                // Each hit becomes a map with the keys ikn, adi, idare, tarih,
                                // sehir and ihaleTipi, which the list screen receives in order.
                                ihaleResults.clear();

                                for (int i = 0; i < result.length; i++) {
                                    info = result[i];
                                    map = new HashMap<String, Object>();
                                    map.put("ikn", info.getIKN());
                                    map.put("adi", info.getIhaleAdi());
                                    map.put("idare", info.getIdareAdi());
                                    map.put("tarih", info.getIhaleTarihi());
                                    map.put("sehir", info.getIdareIlAdi());
                                    map.put("ihaleTipi", info.getIhaleTipi());
                                    ihaleResults.add(map);
                                }

                                // The whole list is passed as the "ihaleList" extra; the dialog is
                                // dismissed before the new screen starts.
                                intent.putExtra("ihaleList", ihaleResults);
                                progressDialog.dismiss();
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            progressDialog.dismiss();
                            ExceptionHandler.handle(getActivity(), ex);
                        }
                    }
                });

                t.start();

            }
        };

        // Basic button runs the tender-details search, the IKN button the IKN search and the
        // detailed button the keyword search.
        basicSearchButton.setOnClickListener(listener);
        basicSearchButton.setTag(Types.IhaleAramaTuru.IhaleBilgileriIleArama);

        iknSearchButton.setOnClickListener(listener);
        iknSearchButton.setTag(Types.IhaleAramaTuru.IKNIleArama);

        detailSearchButton.setOnClickListener(listener);
        detailSearchButton.setTag(Types.IhaleAramaTuru.KelimeIleArama);

        return v;
    }

    /**
     * Keeps the picker's calendars so the next showDatePicker opens on them.
     */
    public void setDate(Calendar startCal, Calendar endCal) {

        startCalendar = startCal;
        endCalendar = endCal;

    }

    /**
     * Wraps two Dates in fresh Calendars in the default zone, as used when the view is first
     * built.
     */
    public void setDate(Date startDate, Date endDate){
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        startCalendar.setTime(startDate);
        endCalendar.setTime(endDate);

    }

    /**
     * Entry point for the picker's chosen range: stores the calendars for the next opening, then
     * applies the range to the request texts and the spinner label.
     */
    public void updateDate(Calendar startCal, Calendar endCal) {

        setDate(startCal, endCal);
        applyDateRange(startCal, endCal);

    }

    /**
     * Used when the range pick is abandoned: moves the owning tab's date spinner to index 1,
     * today's tenders, so a complete date option is in force instead of the half-cleared range.
     */
    public void vazgecTarihSecme(){

        // searchMode is set by the date listener before the picker opens, so it names the tab that
        // opened it.
        if(searchMode.equals("normalArama")) {
            dateSpinner.setSelection(1);
        }
        else if(searchMode.equals("detayArama")){
            detailDateSpinner.setSelection(1);
        }
    }
}
