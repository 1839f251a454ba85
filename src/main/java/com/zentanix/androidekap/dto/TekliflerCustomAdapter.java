/*
 * Binds TeklifAnahtari records to rows that show IKN, deadline and organisation texts, with send
 * and delete buttons. getView reuses rows through ViewHolder tags and attaches listeners that act
 * on the record at the row's position at click time. Sending first asks for confirmation, then
 * calls the remote service on a background thread and, on success, updates the record in the
 * database. Deleting removes the database row and any linked calendar event. Both paths end by
 * asking the TeklifAnahtarlariFragment in the main content frame to reload its list.
 */
package com.zentanix.androidekap.dto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanix.androidekap.EventsAndRemindersAdd;
import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.Permissions;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.activity.MainActivity;
import com.zentanix.androidekap.fragment.TeklifAnahtarlariFragment;

import java.util.ArrayList;

public class TekliflerCustomAdapter extends ArrayAdapter<TeklifAnahtari> {

    int layoutResId;
    Context context;
    ArrayList<TeklifAnahtari> teklifler;
    /**
     * Recreated on each getView call; the click listeners read user details from whichever
     * instance is current when they run.
     */
    SessionManager sessionManager;
    /**
     * One field shared by all rows, holding the dialog shown during the latest send.
     */
    ProgressDialog progressDialog;
    public TekliflerCustomAdapter(Context context, int layoutResourceId, ArrayList<TeklifAnahtari> data) {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
        this.context = context;
        this.teklifler = data;
    }

    /**
     * Requires context to be a MainActivity and the fragment in R.id.content_frame to be a
     * TeklifAnahtarlariFragment, or the casts fail. The reload is posted to the UI thread, so this
     * can be called from the send worker thread as well as from a click handler.
     */
    private void refreshFragment()
    {
        TeklifAnahtarlariFragment fragment = (TeklifAnahtarlariFragment) ((MainActivity)context).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        ((MainActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.updateListView();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        sessionManager = new SessionManager(context);
        ViewHolder holder = null;

        // Only a newly inflated row looks up its views; a recycled row gets them back from its
        // tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.ikn = (TextView) convertView.findViewById(R.id.txtTeklifIKN);
            holder.sonGondermeTarihi = (TextView) convertView.findViewById(R.id.txtTeklifSonGonderme);
            holder.organizasyonAdi =(TextView) convertView.findViewById(R.id.txtTeklifOrganizasyonAdi);
            holder.sendButton = (Button)convertView.findViewById(R.id.btnTeklifSend);
            holder.deleteButton = (Button)convertView.findViewById(R.id.btnTeklifDelete);
            holder.messageText = (TextView)convertView.findViewById(R.id.txtTeklifAnahatariMesaj);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listeners capture the index, not the record, so they act on whatever item sits at
        // that index when the button is pressed.
        final int p = position;
        TeklifAnahtari teklifAnahtari = teklifler.get(position);

        holder.ikn.setText(teklifAnahtari.getIKN());
        holder.sonGondermeTarihi.setText(teklifAnahtari.getSonGondermeTarihi());
        holder.organizasyonAdi.setText(teklifAnahtari.getOrganisazyonAdi());

        // Shown only for records whose sent flag is set; the else branch hides it again on a
        // recycled row.
        if(teklifAnahtari.isTeklifGonderildiMi())
        {
            holder.messageText.setVisibility(View.VISIBLE);
        }
        else
            holder.messageText.setVisibility(View.GONE);
        // Rows for which GonderilmesiGerekenTeklifVarmi returns true get a highlighted background;
        // a recycled row loses the label and highlight of the key it showed before.
        if(new EventsAndRemindersAdd().GonderilmesiGerekenTeklifVarmi(teklifAnahtari))
        {
            convertView.setBackgroundColor(Color.parseColor("#b8d8ac"));
        }
        else
            convertView.setBackground(null);

        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Teklif Anahtarını Göndermek istiyor musunuz?").setPositiveButton("Gönder", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        final GuvenliMobilCihazBilgiServisi guvenliMobilCihazBilgiServisi = new GuvenliMobilCihazBilgiServisi();
                       // The IKN text must contain a '/', since parts[1] is read: "A/B" gives vno
                       // "A" and ikn "B", and any text after a second slash is dropped.
                       final String[] parts = teklifler.get(p).getIKN().split("/");
                        final String vno = parts[0];
                        final String ikn = parts[1];
                        final Bilgiler DeviceInforms = new Bilgiler(vno, ikn, sessionManager.getUserDetails().get("user"), sessionManager.getUserDetails().get("organizas"), teklifler.get(p).getTeklifAnahtari(), "", "", "",0,false);

                        progressDialog = ProgressDialog.show(context, "",
                                "Yükleniyor...", true);
                        // The service call runs off the main thread, so UI work from here has to
                        // be posted back, as the toast and refreshFragment do.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BoolResult result = null;
                                try {

                                    result = guvenliMobilCihazBilgiServisi.TeklifAnahatarGonder(DeviceInforms, String.valueOf(teklifler.get(p).getOrganizasyonId()), String.valueOf(teklifler.get(p).getIstekliTip()), sessionManager);
                                    // Only a successful result updates the database and reloads
                                    // the list; a failed result still shows its message in the
                                    // toast below.
                                    if(result.isSonuc())
                                    {
                                        new DatabaseHelper(context).updateTeklifGonderme(1,String.valueOf(teklifler.get(p).getId()));
                                        refreshFragment();
                                    }

                                    progressDialog.dismiss();
                                    final  BoolResult finalResult = result;
                                    ((MainActivity)context).runOnUiThread(new Runnable(){

                                        @Override
                                        public void run() {

                                            Toast.makeText(context,finalResult.getMesaj(), Toast.LENGTH_LONG).show();
                                        }

                                    });
                                }
                                catch (Exception ex) {
                                    progressDialog.dismiss();
                                    ExceptionHandler.handle(context,ex);
                                }
                            }
                        }).start();
                    }
                }).setNegativeButton(R.string.iptal, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                builder.create().show();
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage(R.string.diyalog_teklif_sil_title).setPositiveButton(R.string.devamet, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The database row is removed before the calendar step, so it is removed
                        // even when the calendar permission check fails.
                        new DatabaseHelper(context).deleteTeklif(teklifler.get(p).getId());
                        // A takvimId of 0 means no linked calendar event; a nonzero id is removed
                        // only when the WRITE_CALENDAR check returns true.
                        if(teklifler.get(p).getTakvimId()!=0)
                        {
                            if (Permissions.checkPermissions((Activity) context, Manifest.permission.WRITE_CALENDAR, GlobalVar.CALENDAR_REQUEST)) {
                                new EventsAndRemindersAdd().DeleteFromCalendarEvents(context, teklifler.get(p).getTakvimId());
                            }
                        }
                        // Runs in every case, so the list reloads whether or not a calendar event
                        // was removed.
                        refreshFragment();
                    }
                }).setNegativeButton(R.string.iptal, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                builder.create().show();
            }
        });


        return convertView;
    }

    /**
     * Caches one row's views in that row's tag.
     */
    static class ViewHolder {
        TextView ikn;
        TextView sonGondermeTarihi;
        TextView organizasyonAdi;
        Button sendButton;
        Button deleteButton;
        TextView messageText;
    }


}
