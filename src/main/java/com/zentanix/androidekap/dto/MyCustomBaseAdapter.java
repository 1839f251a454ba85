/*
 * Feeds a ListView with one row per review stage and reuses the row views the list hands back. The
 * list is kept by reference, so changes to it appear once the adapter is notified.
 */
package com.zentanix.androidekap.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentanix.androidekap.R;

import java.util.List;

/** Review-stage rows of a complaint: the stage and whether it has a board decision. */
public class MyCustomBaseAdapter extends BaseAdapter {
    private List<KararSurec> kararSurecleri;
    private LayoutInflater inflater;

    public MyCustomBaseAdapter(Context context, List<KararSurec> kararSurecleri) {
        this.kararSurecleri = kararSurecleri;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return kararSurecleri.size();
    }

    @Override
    public Object getItem(int position) {
        return kararSurecleri.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; both texts are set every time
        // so a reused row never shows old values.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.karar_surec_row, parent, false);
        // The decision id is compared with the text "null", which is what org.json's getString
        // gives for a JSON null; the id itself must not be a Java null.
        KararSurec surec = kararSurecleri.get(position);
        ((TextView) convertView.findViewById(R.id.kararSurecIncelemeTuru)).setText(surec.getIncelemeTuru());
        ((TextView) convertView.findViewById(R.id.kararSurecKarar)).setText(
                surec.getKurulKararId().equals("null") ? "Kurul kararı yok" : "Kurul kararı var");
        return convertView;
    }
}
