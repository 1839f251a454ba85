/*
 * Shows a month calendar grid with the user's agenda entries of up to three selected kinds, lists
 * a tapped day's entries, and lets the user copy one entry into the phone calendar. onCreateView
 * builds the views, the Handler and the SessionManager, then calls loadEvents. loadEvents fills
 * eventGroups on a worker thread and posts calendarUpdater to the Handler, which marks the grid
 * days through the adapter. A day tap runs listOfEvents over the same eventGroups, and an entry
 * tap opens the dialog from showEventDialog, whose add button reads the selectedEvent fields set
 * by that tap.
 */
package com.zentanix.androidekap.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.EtkinlikListSimpleAdapater;
import com.zentanix.androidekap.dto.MobilAjandaIcerik;
import com.zentanix.androidekap.dto.TakvimAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AjandaFragment extends Fragment {
    /**
     * Holds the tapped day's date header and entry list; it is emptied on every day tap and on
     * every type checkbox change.
     */
    public LinearLayout rLayout;
    /**
     * month is the calendar month shown and is moved by setNextMonth and setPreviousMonth;
     * itemmonth starts as a copy of it.
     */
    public GregorianCalendar month, itemmonth;
    public TakvimAdapter adapter;
    /**
     * Created in onCreateView on the UI thread, so runnables posted to it from the loader thread
     * run on the UI thread.
     */
    public Handler handler;
    public Runnable calendarUpdater;
    View rootView;
    SessionManager sessionManager;
    ProgressDialog progressDialog;
    Dialog eventDialog;
    TextView titleView, dateView, nameView;
    /**
     * Rebuilt from the three checkboxes, always in the order watched tenders, general, custom, so
     * eventGroups follows that order.
     */
    List<Types.AjandaKayitTipleri> selectedTypes;
    CheckBox watchedTendersBox, generalAnnouncementsBox, customAnnouncementsBox;
    Button closeButton, addToCalendarButton;
    GridView calendarGrid;
    /**
     * Set by an entry tap in listOfEvents and read by the add button; the description is plain
     * text with the HTML stripped.
     */
    String selectedEventDescription, selectedEventDate, selectedEventTitle;
    /**
     * Scratch lists filled by listOfEvents, index-aligned so position i in each describes the same
     * entry.
     */
    ArrayList<String> eventContents, eventStartTimes, eventTitles;
    ArrayList<Integer> eventTypes;
    WebView descriptionView;
    /**
     * Each instance has its own, so the load of an instance left behind (e.g. on rotation) does
     * not touch this one's. loadEvents refills it on a worker thread, and calendarUpdater and
     * listOfEvents read it on the UI thread. Each element is one non-empty array of entries of a
     * single type.
     */
    List<MobilAjandaIcerik[]> eventGroups = new ArrayList<>();

    /**
     * Only sets up state here; the views, adapter, handler and progressDialog that calendarUpdater
     * uses are created later in onCreateView and loadEvents.
     */
    public AjandaFragment() {
        selectedTypes = new ArrayList<>();

        // Runs on the UI thread and turns every loaded entry into a grid marker, so the adapter
        // learns which days carry which kinds of entry.
        calendarUpdater = new Runnable() {

            @Override
            public void run() {
                List<HashMap<String, Object>> items;
                items = new ArrayList<>();
                for (int j = 0; j < eventGroups.size(); j++) {
                    MobilAjandaIcerik[] icerikler = eventGroups.get(j);
                    for (int i = 0; i < icerikler.length; i++) {
                        itemmonth.add(GregorianCalendar.DATE, 1);
                        HashMap<String, Object> item = new HashMap<>();
                        // Keeps only the text before the first space, the day part that
                        // listOfEvents also compares with the grid's day strings.
                        String tarih = icerikler[i].getBaslangicTarihi().split(" ")[0];
                        // A one-character day part is padded with a leading zero.
                        if (tarih.length() == 1)
                            tarih = "0" + tarih;
                        item.put("tarih", tarih);
                        // Agenda type codes 1, 2 and 3 map to general, custom and watched-tender
                        // entries; any other code leaves the item without an "ajandatipi" key.
                        switch (icerikler[i].getAjandaTipi()) {
                            case 1:
                                item.put("ajandatipi", Types.AjandaKayitTipleri.GenelDuyurular);
                                break;
                            case 2:
                                item.put("ajandatipi", Types.AjandaKayitTipleri.OzelDuyurular);
                                break;
                            case 3:
                                item.put("ajandatipi", Types.AjandaKayitTipleri.IzlenenIhaleler);
                                break;
                        }
                        items.add(item);
                    }

                }
                // Replaces the adapter's items wholesale, so days whose entries were removed lose
                // their markers.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // Closes the dialog opened by loadEvents; refreshCalendar also posts this
                // runnable, so it dismisses whatever dialog is current.
                progressDialog.dismiss();
            }
        };

    }

    /**
     * Reloads all entries of the given kinds from the service and then redraws the grid markers.
     * Preconditions: sessionManager and handler are set, as onCreateView does before its first
     * call. With an empty type list eventGroups ends up empty and the grid loses all markers.
     */
    private void loadEvents(final List<Types.AjandaKayitTipleri> eventTypes) {
        // Indeterminate and shown on the UI thread before the worker starts; both the success and
        // the failure path dismiss it.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the user and organization values from the session are filled in; the other
                // fields are empty strings, zero and false.
                Bilgiler bilgiler = new Bilgiler("", "", sessionManager.getUserDetails().get("user"),
                        sessionManager.getUserDetails().get("organizas"), "", "", "", "", 0, false);
                GuvenliMobilCihazBilgiServisi icerikServisi = new GuvenliMobilCihazBilgiServisi();
                try {
                    // Cleared first so a reload never mixes entries of types that are no longer
                    // selected.
                    eventGroups.clear();
                    for (Types.AjandaKayitTipleri etkinlik : eventTypes) {

                        // One service call per selected type; an empty array is skipped, keeping
                        // each group non-empty.
                        switch (etkinlik) {
                            case GenelDuyurular: {
                                MobilAjandaIcerik[] annGenel = icerikServisi.GetirTumDuyurular(bilgiler, sessionManager);
                                if (annGenel.length != 0)
                                    eventGroups.add(annGenel);
                                break;
                            }
                            case OzelDuyurular: {
                                MobilAjandaIcerik[] annCustom = icerikServisi.GetirOzelDuyurular(bilgiler, sessionManager);
                                if (annCustom.length != 0)
                                    eventGroups.add(annCustom);
                                break;


                            }
                            case IzlenenIhaleler: {
                                MobilAjandaIcerik[] bidWatch = icerikServisi.GetirIzlenenIhaleler(bilgiler, sessionManager);
                                if (bidWatch.length != 0)
                                    eventGroups.add(bidWatch);
                                break;

                            }
                        }
                    }
                    // Posted rather than run here because calendarUpdater touches the adapter and
                    // dialog, which belong to the UI thread.
                    handler.post(calendarUpdater);
                } catch (Exception e) {
                    // Any exception from a service call ends the load: eventGroups keeps what was
                    // added before the failure and no grid update is posted.
                    progressDialog.dismiss();
                    ExceptionHandler.handle(getActivity(), e);
                }
            }
        }).start();
    }

    /**
     * Builds a new dialog on each call and stores its views in fields, so the caller must fill
     * dateView, nameView and descriptionView after this call and before showing it.
     */
    private void showEventDialog(String title) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.ajanda_etkinlik_dialog, null);
        eventDialog = new Dialog(getActivity(), R.style.AppTheme_Dialog);
        eventDialog.setContentView(popupView);
        eventDialog.setTitle(title);
        descriptionView = (WebView) eventDialog.findViewById(R.id.webviewDescription);
        dateView = (TextView) eventDialog.findViewById(R.id.textDateEvent);
        nameView = (TextView) eventDialog.findViewById(R.id.textNameofEvent);
        closeButton = (Button) eventDialog.findViewById(R.id.takvimDialogKapat);
        addToCalendarButton = (Button) eventDialog.findViewById(R.id.telefonTakvimeEkle);
        // Adds the selected entry to the phone calendar unless an event with the same start time
        // and description already exists there.
        addToCalendarButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                {
                    // Nothing happens on this tap unless the write-calendar permission check
                    // passes.
                    if (Permissions.checkPermissions(getActivity(), Manifest.permission.WRITE_CALENDAR, GlobalVar.CALENDAR_REQUEST)) {


                        // The column order fixes the cursor indexes used below: 1 is the title, 2
                        // the description, 3 the start time.
                        String[] event_PROJECTION = new String[]{CalendarContract.Events.CALENDAR_ID,
                                CalendarContract.Events.TITLE,
                                CalendarContract.Events.DESCRIPTION,
                                CalendarContract.Events.DTSTART,
                                CalendarContract.Events.DTEND,
                                CalendarContract.Events.EVENT_LOCATION};
                        // Run query
                        Cursor cur = null;
                        ContentResolver cr = getActivity().getContentResolver();
                        Uri uri = Uri.parse("content://com.android.calendar/" + "events");
                        cur = cr.query(uri, event_PROJECTION, null, null, null);
                        // Walks exactly getCount rows, so an empty calendar gives empty lists and
                        // the duplicate check fails.
                        cur.moveToFirst();
                        // Use the cursor to step through the returned records
                        String[] calNames = new String[cur.getCount()];

                        ArrayList<String> dates = new ArrayList<>();
                        ArrayList<String> descrip = new ArrayList<>();
                        for (int i = 0; i < calNames.length; i++) {

                            // The start time is read as text, the decimal form of its
                            // milliseconds, so it can be compared with String.valueOf of a long.
                            dates.add(cur.getString(3));
                            descrip.add(cur.getString(2));
                            calNames[i] = cur.getString(1);
                            cur.moveToNext();
                        }
                        cur.close();

                        // dateView holds the same "eventdate" string as selectedEventDate, so this
                        // is the start time the entry would get when added.
                        if (dates.contains(String.valueOf(convertDate(dateView.getText().toString()) + 3600000L)) &&
                                descrip.contains(selectedEventDescription))
                            showToast(getString(R.string.msj_takvimeEklenmis));
                        else {

                            // Newer systems open the calendar app's editor prefilled; older ones
                            // insert the event directly without user review.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setType("vnd.android.cursor.item/event");
                                // Adding 3600000 restores the parsed time, so begin and end are the
                                // agenda time, as in the direct insert below and the check above. The
                                // user sees these values in the calendar app's editor before saving.
                                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, (convertDate(selectedEventDate) + 3600000L));
                                intent.putExtra(CalendarContract.Events.ALL_DAY, false);
                                intent.putExtra(CalendarContract.Events.HAS_ALARM, true);
                                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (convertDate(selectedEventDate) + 3600000L));
                                intent.putExtra(CalendarContract.Events.TITLE, selectedEventTitle);
                                intent.putExtra(CalendarContract.Events.DESCRIPTION, selectedEventDescription);
                                startActivity(intent);

                            } else {

                                Uri ur = Uri.parse("content://com.android.calendar/" + "events");
                                ContentResolver c = getActivity().getContentResolver();
                                ContentValues values = new ContentValues();
                                // The direct insert always targets calendar id 1.
                                values.put(CalendarContract.Events.CALENDAR_ID, 1);
                                values.put(CalendarContract.Events.TITLE, nameView.getText().toString());
                                values.put(CalendarContract.Events.ALL_DAY, 0);
                                values.put(CalendarContract.Events.DTSTART, convertDate(selectedEventDate) + 3600000L);
                                values.put(CalendarContract.Events.DTEND, convertDate(selectedEventDate) + 3600000L);
                                values.put(CalendarContract.Events.DESCRIPTION, selectedEventDescription);
                                values.put(CalendarContract.Events.HAS_ALARM, 1);
                                values.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone());

                                // The returned URI ends with the new event's id, which both
                                // reminder rows below take as their event id.
                                Uri newEvent = c.insert(ur, values);


                                Uri REMINDERS_URI = Uri.parse("content://com.android.calendar/" + "reminders");

                                values = new ContentValues();
                                // First reminder fires a day before the start: 24 × 60 = 1440
                                // minutes.
                                values.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(newEvent.getLastPathSegment()));
                                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                values.put(CalendarContract.Reminders.MINUTES, 24 * 60);
                                c.insert(REMINDERS_URI, values);


                                Uri urix = Uri.parse("content://com.android.calendar/" + "reminders");
                                ContentResolver cx = getActivity().getApplicationContext().getContentResolver();

                                ContentValues valuesx = new ContentValues();
                                valuesx.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(newEvent.getLastPathSegment()));
                                valuesx.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                // Second reminder fires 60 minutes before the start.
                                valuesx.put(CalendarContract.Reminders.MINUTES, 60);
                                cx.insert(urix, valuesx);

                                showToast(getString(R.string.msj_takvimeEklendi));
                            }

                        }
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                eventDialog.dismiss();
            }
        });
    }

    /**
     * Parses "HH:mm dd MMMM yyyy" with Turkish month names in the default time zone and returns
     * that instant in milliseconds minus one hour. On a parse failure it returns 0, so a caller
     * that adds 3600000 gets 3600000.
     */
    public long convertDate(String date) {

        long unixTime = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd MMMM yyyy", new Locale("tr", "TR"));
        try {

            unixTime = dateFormat.parse(date).getTime() - 3600000L;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return unixTime;

    }

    /**
     * Lists the entries whose day part equals selectedDate, in eventGroups order, under a date
     * header in rLayout. If no entry matches, rLayout is left as it is; the grid tap clears it
     * beforehand.
     */
    public void listOfEvents(String selectedDate) {
        eventContents = new ArrayList<>();
        eventStartTimes = new ArrayList<>();
        eventTitles = new ArrayList<>();
        eventTypes = new ArrayList<>();

        for (int i = 0; i < eventGroups.size(); i++) {
            MobilAjandaIcerik[] icerikler = eventGroups.get(i);
            for (int j = 0; j < icerikler.length; j++) {
                if (icerikler[j].getBaslangicTarihi().split(" ")[0].equals(selectedDate)) {
                    eventContents.add(icerikler[j].getUzunIcerik());
                    eventStartTimes.add(icerikler[j].getBaslangicTarihi());
                    eventTitles.add(icerikler[j].getBaslik());
                    eventTypes.add(icerikler[j].getAjandaTipi());
                }
            }
        }
        // With at least one match the old header and list are removed first, so repeated taps do
        // not stack lists.
        if (eventContents.size() > 0) {
            if (rLayout.getChildCount() > 0) {
                rLayout.removeAllViews();
            }

            final ListView listView = new ListView(getActivity());
            TextView dateTitle = new TextView(getActivity());
            dateTitle.setTextColor(Color.WHITE);
            dateTitle.setPadding(5, 15, 5, 15);
            dateTitle.setTextSize(20);
            // selectedDate is in yyyy-MM-dd form, the same form newDateFormat parses.
            dateTitle.setText(newDateFormat(selectedDate));
            rLayout.addView(dateTitle);
            // Only color, title and time are bound to row views; the other map keys carry data for
            // the tap handler.
            String[] from = {"color", "eventname", "saat"};
            int[] to = {R.id.viewEtkinlik, R.id.takvimDesc, R.id.takvimSaat};
            final List<HashMap<String, String>> list = new ArrayList<>();

            for (int i = 0; i < eventContents.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("eventname", eventTitles.get(i));
                map.put("eventdesc", eventContents.get(i));
                // Builds "HH:mm dd MMMM yyyy", the exact pattern convertDate parses, so the add
                // button can turn it back into milliseconds.
                map.put("eventdate", eventStartTimes.get(i).split(" ")[1] + " " + newDateFormat(eventStartTimes.get(i)));
                map.put("saat", eventStartTimes.get(i).split(" ")[1]);
                map.put("ajandaTipi", eventTypes.get(i).toString());
                // Row colors follow the type codes 1, 2 and 3; any other code leaves "color"
                // unset.
                switch (eventTypes.get(i)) {
                    case 1:
                        map.put("color", "#C6AEC7");
                        break;
                    case 2:
                        map.put("color", "#C6DEFF");
                        break;
                    case 3:
                        map.put("color", "#A9F5D0");
                        break;

                }

                list.add(map);
            }

            final EtkinlikListSimpleAdapater sadapter = new EtkinlikListSimpleAdapater(getActivity().getApplicationContext(), list, R.layout.ajanda_etkinlik_aciklama, from, to);
            listView.setCacheColorHint(0x00000000);
            listView.setDividerHeight(4);


            // The list is attached in a later UI message, so it lands after the date header added
            // above.
            rLayout.post(new Runnable() {
                public void run() {
                    listView.setAdapter(sadapter);
                    sadapter.notifyDataSetChanged();
                    rLayout.addView(listView);
                }
            });


            // The tap reads its data from list, captured when this day was listed, not from the
            // scratch fields.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    String eventTitle = "";
                    // The "ajandaTipi" string was stored with toString above and is parsed back
                    // here.
                    switch (Integer.parseInt(list.get(position).get("ajandaTipi"))) {
                        case 1:
                            eventTitle = getString(R.string.dyr_genel);
                            break;
                        case 2:
                            eventTitle = getString(R.string.dyr_ozel);
                            break;
                        case 3:
                            eventTitle = getString(R.string.dyr_izlenen);
                            break;

                    }
                    // The dialog is created before the fields below are set, because
                    // showEventDialog replaces dateView, nameView and descriptionView with the new
                    // dialog's views.
                    showEventDialog(eventTitle);
                    selectedEventDate = list.get(position).get("eventdate");
                    selectedEventTitle = list.get(position).get("eventname");
                    // HTML is stripped so the stored and compared description is plain text, while
                    // descriptionView still renders the raw HTML.
                    selectedEventDescription = Html.fromHtml(list.get(position).get("eventdesc")).toString();
                    dateView.setText(list.get(position).get("eventdate"));
                    nameView.setText(list.get(position).get("eventname"));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            descriptionView.loadDataWithBaseURL("", list.get(position).get("eventdesc"), "text/html", "UTF-8", "");
                        }
                    });
                    eventDialog.show();
                }
            });
        }
        // Only eventContents is reset; the other scratch lists keep this call's values until the
        // next call.
        eventContents = null;
    }

    /**
     * monthIndex is a 0-based month, matching Calendar.JANUARY to Calendar.DECEMBER and the value
     * Date.getMonth returns. Any other value leaves the title unchanged.
     */
    public void monthName(int monthIndex, int year) {

        switch (monthIndex) {
            case Calendar.JANUARY:
                titleView.setText("Ocak " + year);
                break;
            case Calendar.FEBRUARY:
                titleView.setText("Şubat " + year);
                break;
            case Calendar.MARCH:
                titleView.setText("Mart " + year);
                break;
            case Calendar.APRIL:
                titleView.setText("Nisan " + year);
                break;
            case Calendar.MAY:
                titleView.setText("Mayıs " + year);
                break;
            case Calendar.JUNE:
                titleView.setText("Haziran " + year);
                break;
            case Calendar.JULY:
                titleView.setText("Temmuz " + year);
                break;
            case Calendar.AUGUST:
                titleView.setText("Ağustos " + year);
                break;
            case Calendar.SEPTEMBER:
                titleView.setText("Eylül " + year);
                break;
            case Calendar.OCTOBER:
                titleView.setText("Ekim " + year);
                break;
            case Calendar.NOVEMBER:
                titleView.setText("Kasım " + year);
                break;
            case Calendar.DECEMBER:
                titleView.setText("Aralık " + year);
                break;
        }
    }

    /**
     * Turns a string beginning with yyyy-MM-dd into "dd MMMM yyyy" with Turkish month names, or
     * returns null when it cannot be parsed.
     */
    public String newDateFormat(String sourceDate) {

        String convertedDate = null;
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("tr", "TR"));
        try {
            // parse reads from the start and may ignore trailing text, so a full "day time" start
            // string also gives just the day.
            Date date = originalFormat.parse(sourceDate);
            convertedDate = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedDate;
    }

    /**
     * Setup order matters: adapter before grid, handler and sessionManager before loadEvents, and
     * titleView before monthName.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ajanda_fragment,
                container, false);

        rLayout = (LinearLayout) rootView.findViewById(R.id.etkinlikList);
        // Sets the process-wide default locale to Turkish, which any default-locale formatting
        // afterwards follows.
        Locale.setDefault(new Locale("TR", "tr"));
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        // month holds today's date, and the adapter is built from it.
        itemmonth = (GregorianCalendar) month.clone();
        adapter = new TakvimAdapter(getActivity(), month);

        calendarGrid = (GridView) rootView.findViewById(R.id.gridview);
        calendarGrid.setAdapter(adapter);


        calendarGrid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming only move events stops the grid from scrolling while taps still reach
                // the item click listener.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        // The initial selection comes from each checkbox's state in the layout.
        selectedTypes.clear();
        watchedTendersBox = (CheckBox) rootView.findViewById(R.id.AjandaizlenenIhaleler);
        generalAnnouncementsBox = (CheckBox) rootView.findViewById(R.id.AjandagenelDuyurular);
        customAnnouncementsBox = (CheckBox) rootView.findViewById(R.id.AjandaOzelDuyurular);
        if (watchedTendersBox.isChecked())
            selectedTypes.add(Types.AjandaKayitTipleri.IzlenenIhaleler);

        if (generalAnnouncementsBox.isChecked())
            selectedTypes.add(Types.AjandaKayitTipleri.GenelDuyurular);
        if (customAnnouncementsBox.isChecked())
            selectedTypes.add(Types.AjandaKayitTipleri.OzelDuyurular);

        handler = new Handler();
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        loadEvents(selectedTypes);

        titleView = (TextView) rootView.findViewById(R.id.title);
        // getMonth gives the 0-based month monthName expects.
        monthName(month.getTime().getMonth(), month.get(GregorianCalendar.YEAR));

        RelativeLayout previous = (RelativeLayout) rootView.findViewById(R.id.previous);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreviousMonth();
                refreshCalendar();

            }
        });

        RelativeLayout next = (RelativeLayout) rootView.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setNextMonth();
                refreshCalendar();

            }
        });


        // A tap on a day clears the old list, selects the cell, turns to the neighbouring month
        // when the cell belongs to it, and lists that day's entries.
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (rLayout.getChildCount() > 0) rLayout.removeAllViews();
                rLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                eventContents = new ArrayList<>();
                eventStartTimes = new ArrayList<>();
                eventTitles = new ArrayList<>();
                // dayString is a static list on TakvimAdapter indexed by grid position, with day
                // strings whose third dash-separated part is the day of month.
                String selectedGridDate = TakvimAdapter.dayString
                        .get(position);
                ((TakvimAdapter) parent.getAdapter()).setSelected(v, selectedGridDate);
                // Leading zeros are dropped before parsing, so "07" gives 7.
                int gridDate = Integer.parseInt(selectedGridDate.split("-")[2].replaceFirst("^0*", ""));
                // A day above 10 in the first eight cells must be a trailing day of the previous
                // month, e.g. day 29 at position 2; a day below 7 after position 28 must be a
                // leading day of the next month.
                if ((gridDate > 10) && (position < 8)) {
                    setPreviousMonth();
                    refreshCalendar();
                } else if ((gridDate < 7) && (position > 28)) {
                    setNextMonth();
                    refreshCalendar();
                }
                ((TakvimAdapter) parent.getAdapter()).setSelected(v, selectedGridDate);

                listOfEvents(selectedGridDate);
            }
        });

        // All three checkbox listeners do the same: rebuild selectedTypes from every box, clear
        // the day list and reload from the service.
        watchedTendersBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectedTypes.clear();
                if (rLayout.getChildCount() > 0) rLayout.removeAllViews();
                if (watchedTendersBox.isChecked())
                    selectedTypes.add(Types.AjandaKayitTipleri.IzlenenIhaleler);
                if (generalAnnouncementsBox.isChecked())
                    selectedTypes.add(Types.AjandaKayitTipleri.GenelDuyurular);
                if (customAnnouncementsBox.isChecked())
                    selectedTypes.add(Types.AjandaKayitTipleri.OzelDuyurular);
                loadEvents(selectedTypes);
            }
        });
        generalAnnouncementsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectedTypes.clear();
                if (rLayout.getChildCount() > 0) rLayout.removeAllViews();
                if (watchedTendersBox.isChecked())
                    selectedTypes.add(Types.AjandaKayitTipleri.IzlenenIhaleler);
                if (generalAnnouncementsBox.isChecked())
                    selectedTypes.add(Types.AjandaKayitTipleri.GenelDuyurular);
                if (customAnnouncementsBox.isChecked())
                    selectedTypes.add(Types.AjandaKayitTipleri.OzelDuyurular);
                loadEvents(selectedTypes);

            }
        });
        customAnnouncementsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectedTypes.clear();
                if (rLayout.getChildCount() > 0) rLayout.removeAllViews();
                if (watchedTendersBox.isChecked())
                    selectedTypes.add(Types.AjandaKayitTipleri.IzlenenIhaleler);
                if (generalAnnouncementsBox.isChecked())
                    selectedTypes.add(Types.AjandaKayitTipleri.GenelDuyurular);
                if (customAnnouncementsBox.isChecked())
                    selectedTypes.add(Types.AjandaKayitTipleri.OzelDuyurular);
                loadEvents(selectedTypes);
            }
        });
        return rootView;

    }

    /**
     * Rebuilds the day cells for month, reapplies markers from the current eventGroups without
     * reloading, and updates the title.
     */
    public void refreshCalendar() {
        titleView = (TextView) rootView.findViewById(R.id.title);
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        // Posted rather than run so the markers are set through the same UI-thread path as after a
        // load.
        handler.post(calendarUpdater);
        monthName(month.getTime().getMonth(), month.get(GregorianCalendar.YEAR));

    }

    /**
     * From the last month it moves to the first month of the next year, on day 1; otherwise the
     * month is moved with add, which keeps the day within the new month (31 January becomes
     * 28 February, not 3 March).
     */
    protected void setNextMonth() {
        if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) + 1), month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, 1);
        }

    }

    /**
     * From the first month it moves to the last month of the previous year, on day 1; otherwise
     * add keeps the day within the new month, so day 31 becomes the last day of a shorter month.
     */
    protected void setPreviousMonth() {
        if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, -1);
        }

    }

    /**
     * Shows a short toast using the host activity as its context.
     */
    protected void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();

    }

}
