/*
 * Holds standalone static helpers for storage and UI. They check whether a file name already
 * exists in a download folder, test the SDK level, build and color tab indicators, hide the soft
 * keyboard, size a ListView to fit its rows, and check that external storage is mounted for
 * writing. getTabIndicator and tabhostTextColor rely on the same layout ids (textView, imageView,
 * tab_view), so they must stay in step with the tab layout.
 */
package com.zentanix.androidekap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;

public class Util
{
    /**
     * Returns true only when an entry in dir has exactly this name, compared case-sensitively.
     */
    public static boolean IndirilecekDosyaOncedenIndirilmisMi(File dir, String dosyaAdi)
    {
        boolean val = false;
        // Creates a missing folder as a side effect, so a folder that did not exist always yields
        // false.
        if(!dir.exists())
            dir.mkdirs();
        File[] dosyalar = dir.listFiles();
        // listFiles returns null when dir is not a readable directory; the method then returns
        // false.
        if (dosyalar != null) {
            for (File dosya : dosyalar)
            {
                // The loop keeps scanning after a match; the result is the same either way.
                if (dosya.getName().equals(dosyaAdi))
                {
                    val = true;
                }
            }
        }
        return val;
    }

    public static boolean androidVersiyonLolipopAltiMi()
    {
        // Returns true for any SDK level below 23 (VERSION_CODES.M); for example, 22 gives true
        // and 23 gives false.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else
            return false;
    }

    public static View getTabIndicator(Context context, String title, int icon) {
        // The view is inflated with no parent, so its root layout params take effect only once
        // TabHost attaches the indicator.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        ImageView iv = (ImageView) view.findViewById(R.id.imageView);
        iv.setImageResource(icon);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        if (androidVersiyonLolipopAltiMi()) {
            // On those older levels the label shrinks to 10 sp, the default unit of setTextSize.
            tv.setTextSize(10);
        }
        return view;
    }

    public static void keyboardCloose(Activity activity)
    {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
        inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**** Method for Setting the Height of the ListView dynamically
     **** from the measured heights of all its items ****/
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            // A spec of 0 means UNSPECIFIED, so each row reports the height it wants with no width
            // limit.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows; three 100-pixel rows with 2-pixel dividers give 300 + 2
        // × 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    //seçili tabhostun renk özelliği için
    public  static void  tabhostTextColor(TabHost tabhost,Context context)
    {
        // First paints every tab gray, then the lines after the loop repaint the current tab in
        // colorPrimary; running them in the other order would leave every tab gray.
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
        {
            TextView tv = (TextView)tabhost.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(Color.GRAY);
            ImageView iv = (ImageView)tabhost.getTabWidget().getChildAt(i).findViewById(R.id.imageView);
            iv.setColorFilter(Color.GRAY);
            View children = tabhost.getTabWidget().getChildAt(i).findViewById(R.id.tab_view);
            children.setBackgroundColor(Color.GRAY);
        }
        //songa çıkan textin boyamak için
        ((TextView)tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(R.id.textView)).setTextColor((context.getResources().getColor(R.color.colorPrimary)));
        ((ImageView)tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(R.id.imageView)).setColorFilter((context.getResources().getColor(R.color.colorPrimary)));
        View children = tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(R.id.tab_view);
        children.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
    }

    //sdcard varmı mı yok mu yazılabiliyor mı yazılamıyor mu gibi kontroller
    public static boolean yazilaBilirAlanVarmi(Activity act)
    {
        // act is used only to anchor the Snackbar.
        boolean gerekenMekanVarMi = true;

        String durum = Environment.getExternalStorageState();
        boolean mbSdKartOkunuyor = false;
        boolean mbSdKartYaziliyor = false;
        // Only MEDIA_MOUNTED sets both flags. A read-only mount or any other state leaves writing
        // false, so the check fails.
        if (Environment.MEDIA_MOUNTED.equals(durum)) {
            mbSdKartOkunuyor = true;
            mbSdKartYaziliyor = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(durum)) {
            mbSdKartOkunuyor = true;
            mbSdKartYaziliyor = false;
        } else {
            mbSdKartOkunuyor = false;
            mbSdKartYaziliyor = false;
        }
        if (!mbSdKartOkunuyor || !mbSdKartYaziliyor){
            // Passing a null listener to setAction keeps the action button hidden, so the Snackbar
            // shows only the message.
            Snackbar.make(act.getWindow().getDecorView(), "Telefonunuzda SD kart bulunduğundan ve yazılabilir olduğundan emin olun!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            gerekenMekanVarMi = false;
        }
        return  gerekenMekanVarMi;
    }
}
