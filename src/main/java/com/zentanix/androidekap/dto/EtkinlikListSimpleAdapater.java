/*
 * Binds a list of string maps to rows of a layout. Each row has one view whose background color
 * comes from the first key, and two TextViews filled from the second and third keys.
 */
package com.zentanix.androidekap.dto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EtkinlikListSimpleAdapater extends SimpleAdapter {

        private Context context;
        List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        int [] viewIds;
        String [] keys;
        int layoutResource;

        public EtkinlikListSimpleAdapater(Context context, List<HashMap<String, String>> data, int resource, String[] from,
                                   int[] to) {
            super(context, data, resource, from, to);
            this.items=data;
            this.context=context;
            this.viewIds=to;
            this.keys=from;
            this.layoutResource=resource;


        }

/**
 * Inflates a fresh row on every call instead of reusing convertView. from and to need at least
 * three entries each, and to[1] and to[2] must be TextViews. keys[0] must hold a color string that
 * Color.parseColor accepts, such as "#FF0000", or it throws IllegalArgumentException.
 */
@SuppressLint("NewApi")
@Override
public View getView(final int position, View convertView, ViewGroup parent)
{
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(layoutResource, parent, false);
        View view0=row.findViewById(viewIds[0]);
final TextView txt1 = (TextView) row.findViewById(viewIds[1]);
final TextView txt2 = (TextView) row.findViewById(viewIds[2]);
txt1.setText( items.get(position).get(keys[1]) );
txt2.setText( items.get(position).get(keys[2]) );
view0.setBackgroundColor(Color.parseColor(items.get(position).get(keys[0])));;


return row;
        }

        }
