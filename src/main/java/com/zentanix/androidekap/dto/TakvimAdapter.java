/*
 * Lays out a month as whole weeks for a grid and marks the days that have agenda entries.
 * refreshDays fills the static dayString list from the given calendar, and getView then draws each
 * cell from that list, the entry list and the selected date. The static list is shared by every
 * instance, so building a second adapter or calling refreshDays replaces the days that any other
 * instance shows.
 */
package com.zentanix.androidekap.dto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentanix.androidekap.R;
import com.zentanix.androidekap.Types;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Month grid of AjandaFragment: one cell per day of the weeks that cover the month held by the
 * fragment. A day with an agenda entry gets a marker in the colour of the entry's type.
 */
public class TakvimAdapter extends BaseAdapter {
    /** "yyyy-MM-dd" of each cell, including the neighbouring months' days in the first and last week. */
    public static List<String> dayString = new ArrayList<String>();

    /**
     * getView and setSelected both use this colour, so a selected cell keeps it when redrawn.
     */
    private static final int SECILI_RENK = Color.parseColor("#FFE0B2");
    private Context context;
    /**
     * Kept by reference, not copied, so refreshDays and getView see any later change the caller
     * makes to this calendar.
     */
    private GregorianCalendar month;
    private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    /**
     * Locale.US keeps the digits ASCII, so cell dates can be compared as text with the entries'
     * "tarih" values.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String bugun;
    private String selectedDate = "";
    private View selectedView;

    public TakvimAdapter(Context context, GregorianCalendar month) {
        this.context = context;
        this.month = month;
        bugun = df.format(new Date());
        refreshDays();
    }

    /** Entries with "tarih" (yyyy-MM-dd) and "ajandatipi" (Types.AjandaKayitTipleri). */
    public void setItems(List<HashMap<String, Object>> items) {
        // Only swaps the list; the cells show it the next time getView runs, for example after
        // notifyDataSetChanged.
        this.items = items;
    }

    /** Rebuilds dayString for the month the fragment's calendar now holds. */
    public void refreshDays() {
        dayString.clear();
        // Works on a clone, so moving to the first day and walking through the weeks leaves the
        // caller's calendar unchanged.
        GregorianCalendar gun = (GregorianCalendar) month.clone();
        gun.set(GregorianCalendar.DAY_OF_MONTH, 1);
        // Counts the days shown from the previous month: with Monday as the first day of the week
        // and the 1st on a Wednesday, (4 - 2 + 7) % 7 = 2.
        int oncekiGunler = (gun.get(GregorianCalendar.DAY_OF_WEEK) - gun.getFirstDayOfWeek() + 7) % 7;
        // Rounds up to whole weeks: 2 leading days and a 31-day month give (2 + 31 + 6) / 7 * 7 =
        // 35 cells, while a 1st on a Sunday gives 6 + 31 = 37 days, rounded up to 42.
        int hucreSayisi = (oncekiGunler + gun.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) + 6) / 7 * 7;
        gun.add(GregorianCalendar.DATE, -oncekiGunler);
        for (int i = 0; i < hucreSayisi; i++) {
            dayString.add(df.format(gun.getTime()));
            gun.add(GregorianCalendar.DATE, 1);
        }
    }

    /**
     * Turns the previously selected view white, then highlights and remembers the new one; the
     * stored date lets getView restore the highlight after views are recycled.
     */
    public View setSelected(View view, String date) {
        if (selectedView != null)
            selectedView.setBackgroundColor(Color.WHITE);
        selectedDate = date;
        selectedView = view;
        view.setBackgroundColor(SECILI_RENK);
        return view;
    }

    @Override
    public int getCount() {
        return dayString.size();
    }

    @Override
    public Object getItem(int position) {
        return dayString.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.takvim_gun, parent, false);
        String tarih = dayString.get(position);
        TextView gunView = (TextView) convertView.findViewById(R.id.takvimGun);
        // Takes the last two characters of the date and parses them, so "05" shows as 5.
        gunView.setText(String.valueOf(Integer.parseInt(tarih.substring(8))));
        // Compares the "yyyy-MM-" prefix with the calendar's month, so days from neighbouring
        // months are grey.
        gunView.setTextColor(tarih.startsWith(df.format(month.getTime()).substring(0, 8)) ? Color.BLACK : Color.LTGRAY);
        gunView.setTypeface(null, tarih.equals(bugun) ? Typeface.BOLD : Typeface.NORMAL);
        // Every cell's background is reset here, so a recycled view does not keep another day's
        // highlight.
        convertView.setBackgroundColor(tarih.equals(selectedDate) ? SECILI_RENK : Color.WHITE);

        View isaret = convertView.findViewById(R.id.takvimIsaret);
        // The marker is hidden first for the same recycling reason. Only the first matching entry
        // is used, so when one day has several entries, the earliest in the list sets the colour.
        isaret.setVisibility(View.INVISIBLE);
        for (HashMap<String, Object> item : items) {
            if (tarih.equals(item.get("tarih"))) {
                isaret.setBackgroundColor(tipRengi(item.get("ajandatipi")));
                isaret.setVisibility(View.VISIBLE);
                break;
            }
        }
        return convertView;
    }

    /** The same colours as the fragment's entry list. */
    private int tipRengi(Object ajandaTipi) {
        // The type is compared by reference, so the map must hold these exact constants; any other
        // value, a number included, gives grey.
        if (ajandaTipi == Types.AjandaKayitTipleri.GenelDuyurular)
            return Color.parseColor("#C6AEC7");
        if (ajandaTipi == Types.AjandaKayitTipleri.OzelDuyurular)
            return Color.parseColor("#C6DEFF");
        if (ajandaTipi == Types.AjandaKayitTipleri.IzlenenIhaleler)
            return Color.parseColor("#A9F5D0");
        return Color.GRAY;
    }
}
