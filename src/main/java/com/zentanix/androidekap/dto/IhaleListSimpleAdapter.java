package com.zentanix.androidekap.dto;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/** Tender list rows: the "icon" entry is the drawable id of the tender type; a row without one shows no icon. */
public class IhaleListSimpleAdapter extends SimpleAdapter {

    public IhaleListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        if (value.equals(""))
            v.setImageDrawable(null);
        else
            super.setViewImage(v, value);
    }
}
