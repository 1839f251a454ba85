/*
 * Lets the user search records by name, TCKN or VKN, checks the two number fields, queries a
 * remote service off the UI thread and opens a results screen. Each field gets a right-side clear
 * icon run by two inner helpers. The text watcher shows the icon only while the field has text and
 * re-checks the number fields. The touch listener empties the field when the icon is tapped. Each
 * search click shows a progress dialog first, and every exit from that click dismisses it.
 */
package com.zentanix.androidekap.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.dto.YasakliSorgulaC;
import com.zentanix.androidekap.dto.YasakliSorgulaG;

import java.util.ArrayList;
import java.util.HashMap;

public class YasakliSorgulamaFragment extends Fragment {

    /**
     * The three search inputs; their contents are read again on the worker thread when a search
     * runs.
     */
    EditText nameEditText, tcknEditText, vknEditText;
    Drawable clearIcon;
    TextInputLayout tcknInputLayout,vknInputLayout;
    /**
     * Filled on the worker thread just before the request object is built.
     */
    String tckn,vkn,bannedName;
    /**
     * Created on each search click and dismissed on every exit path of that click, including the
     * worker's success, no-result and failure branches.
     */
    ProgressDialog dialog;
    /**
     * Reused across searches: cleared and refilled only when the service returns a non-null array,
     * then passed to the results screen as an extra.
     */
    final ArrayList<HashMap<String, String>> results = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_yasakli_sorgulama, container, false);
        nameEditText = (EditText) myView.findViewById(R.id.editYasakliAdi);
        tcknEditText = (EditText) myView.findViewById(R.id.editTCKN);
        vknEditText=(EditText)myView.findViewById(R.id.editVKN);
        Button searchButton = (Button) myView.findViewById(R.id.buttonYasakliAra);
        TextView temizleButton = (TextView)  myView.findViewById(R.id.textTemizleYaskli);
        tcknInputLayout = (TextInputLayout) myView.findViewById(R.id.input_layout_editTCKN);
        vknInputLayout = (TextInputLayout) myView.findViewById(R.id.input_layout_editVKN);
        clearIcon = getResources().getDrawable(R.drawable.cloose);
        // setCompoundDrawables needs explicit bounds, so the icon gets its intrinsic size here;
        // the touch hit test later uses the same width.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        // The condition is always true, so each field starts with no clear icon; the text watcher
        // adds it once text appears.
        nameEditText.setCompoundDrawables(null, null, "".equals("")?null:clearIcon, null);
        nameEditText.setOnTouchListener(new DrawableClearTouchListener(nameEditText));
        nameEditText.addTextChangedListener(new DrawableTextWatcher(nameEditText));

        tcknEditText.setCompoundDrawables(null, null, "".equals("")?null:clearIcon, null);
        tcknEditText.setOnTouchListener(new DrawableClearTouchListener(tcknEditText));
        tcknEditText.addTextChangedListener(new DrawableTextWatcher(tcknEditText));

        vknEditText.setCompoundDrawables(null,null,"".equals("")?null:clearIcon,null);
        vknEditText.setOnTouchListener(new DrawableClearTouchListener(vknEditText));
        vknEditText.addTextChangedListener(new DrawableTextWatcher(vknEditText));

        // Each setText fires that field's watcher, which hides its icon and re-runs the number
        // check on empty input, clearing any error shown.
        temizleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameEditText.setText("");
                tcknEditText.setText("");
                vknEditText.setText("");
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears before validation, so each failing check below must dismiss
                // it before returning.
                dialog = ProgressDialog.show(getActivity(), "",getString(R.string.msj_yukleniyor), true);
                // TCKN is checked before VKN; if both are bad, only the TCKN error is shown and
                // focused.
                if (!validateTckn()) {
                    dialog.dismiss();
                    return;
                }

                if (!validateVkn()){
                    dialog.dismiss();
                    return;
                }

                // At least one of the three fields must be non-empty; a valid VKN alone, for
                // example, is enough to search.
                if (!(tcknEditText.getText().toString().length() == 0 && vknEditText.getText().toString().length()==0 && nameEditText.getText().length() == 0)) {

                    // The service call runs on its own thread so the click handler returns at
                    // once.
                    new Thread() {
                        @Override
                        public void run() {
                            MobilCihazBilgiServisi service = new MobilCihazBilgiServisi();

                            tckn = tcknEditText.getText().toString();
                            vkn = vknEditText.getText().toString();
                            bannedName = nameEditText.getText().toString();

                            YasakliSorgulaG yasakliSorgulaGCeva = new YasakliSorgulaG(bannedName, tckn,vkn);
                            try {
                                YasakliSorgulaC[] yasakliSorgulaCList = service.YasakliSorgula(yasakliSorgulaGCeva);

                                // A null array shows a no-result toast, while an empty non-null
                                // array still opens the results screen with an empty list.
                                if (yasakliSorgulaCList != null) {
                                    // Clearing here drops rows from any earlier search, so only
                                    // this response is passed on.
                                    results.clear();
                                    for (int i = 0; i < yasakliSorgulaCList.length; i++) {

                                        HashMap<String, String> row = new HashMap<>();

                                        row.put("YasaklananTckn",yasakliSorgulaCList[i].getYasakliBilgisi().getYasaklananTckn());
                                        row.put("YasaklananVergiNo",yasakliSorgulaCList[i].getYasakliBilgisi().getYasaklananVergiNo());
                                        row.put("IhaleKayitNo",yasakliSorgulaCList[i].getYasakliBilgisi().getIhaleKayitNo());
                                        row.put("IhaleyiYapanIdare",yasakliSorgulaCList[i].getYasakliBilgisi().getIhaleyiYapanIdare());
                                        row.put("YasaklananAdSoyadFirmaAdi",yasakliSorgulaCList[i].getYasakliBilgisi().getYasaklananAdSoyadFirmaAdi());
                                        row.put("KarariVerenKurum",yasakliSorgulaCList[i].getYasakliBilgisi().getKarariVerenKurum());
                                        row.put("YasaklamaSuresi", yasakliSorgulaCList[i].getYasakliBilgisi().getYasaklamaSuresi());
                                        row.put("YasaklananAdres", yasakliSorgulaCList[i].getYasakliBilgisi().getYasaklananAdres());
                                        row.put("YasaklananKayitliOda", yasakliSorgulaCList[i].getYasakliBilgisi().getYasaklananKayitliOldOda());
                                        row.put("YasaklananKayitliOdaSicil", yasakliSorgulaCList[i].getYasakliBilgisi().getYasaklananKayitliOldOdaSicilNo());
                                        // Start and end dates have slashes turned into dots and
                                        // are joined with a spaced dash into one display string.
                                        row.put("YasakliBasBitis", yasakliSorgulaCList[i].getYasakliBilgisi().getYasaklamaTarihiBaslangic().replace("/",".") + " - " + yasakliSorgulaCList[i].getYasakliBilgisi().getYasaklamaTarihiBitis().replace("/","."));
                                        results.add(row);
                                    }

                                    // The results screen is reached through this implicit action
                                    // string; the list travels as a serializable extra under the
                                    // key yasakliList.
                                    Intent intent = new Intent("com.zentanix.androidekap.YASAKLI_SORGULAMA_SONUC_SAYFA");
                                    intent.putExtra("yasakliList", results);
                                    dialog.dismiss();
                                    startActivity(intent);
                                } else {
                                    dialog.dismiss();
                                    showToast("Sonuç Bulunamadı");
                                }
                            } catch (Exception e) {
                                dialog.dismiss();
                                ExceptionHandler.handle(getActivity(), e);
                            }
                        }
                    }.start();

                } else {
                    dialog.dismiss();
                    showToast("Sorgulama kriterlerinden en az bir tanesi girilmelidir");
                }
            }
        });
        return myView;
    }

    /**
     * Asks the soft keyboard to stay visible only when the view actually took focus.
     */
    private void focusWithSoftInput(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Posts the toast to the UI thread so the worker thread can call it; the toast is long and
     * centered.
     */
    private void showToast(final String text) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try{
                    Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }catch (Exception ex) {
                }

            }
        });
    }

    /**
     * Empty input passes, but any length other than 10 sets the error, focuses the field and
     * fails. For example, 9 characters fails and 10 passes; only the length is checked, not the
     * characters.
     */
    private boolean validateVkn() {
        if (vknEditText.getText().toString().length() > 0 && vknEditText.getText().toString().length() != 10) {
            String msg = "Vergi No Alanı 10  Haneli Olmalıdır!";
            vknInputLayout.setError(msg);
            focusWithSoftInput(vknEditText);
            return false;
        }else {
            // Disabling the error also removes a message left by an earlier failed check.
            vknInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same rule as validateVkn with length 11: for example, 10 characters fails, while empty or 11
     * passes.
     */
    private boolean validateTckn() {
        if (tcknEditText.getText().toString().length() > 0 && tcknEditText.getText().toString().length() != 11) {
            String msg = "TC Kimlik No Alanı 11  Haneli Olmalıdır!";
            tcknInputLayout.setError(msg);
            focusWithSoftInput(tcknEditText);
            return false;
        }else {
            tcknInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Makes the right-side clear icon act as a button; it always returns false so the EditText
     * still handles the touch itself.
     */
    private class DrawableClearTouchListener implements View.OnTouchListener{

        private View target;

        private DrawableClearTouchListener(View target) {
            this.target = target;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Index 2 is the right drawable; with no icon shown there is nothing to tap.
            if (((EditText)target).getCompoundDrawables()[2] == null) {
                return false;
            }

            // Only finger-up clears. The hit zone starts the icon width plus right padding from
            // the right edge, so with width 300, padding 10 and a 40-pixel icon, any x above 250
            // clears.
            if (motionEvent.getAction() != MotionEvent.ACTION_UP){
                return false;
            }

            // A tap on the right-hand clear icon empties the field
            if (motionEvent.getX() > target.getWidth() - target.getPaddingRight() - clearIcon.getIntrinsicWidth()){
                ((EditText)target).setText("");;
                ((EditText)target).setCompoundDrawables(null,null,null,null);
            }
            return false;
        }
    }

    /**
     * Keeps the clear icon in step with the text and re-checks the number fields while typing.
     */
    private class DrawableTextWatcher implements TextWatcher{
        private View target;

        private DrawableTextWatcher(View target){
            this.target=target;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        /**
         * Shows the icon only while the field is non-empty.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            ((EditText)target).setCompoundDrawables(null,null,((EditText)target).getText().toString().equals("")?null:clearIcon,null);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the VKN and TCKN fields are checked live; the name field matches no case.
            switch (target.getId()){
                case R.id.editVKN:{
                    validateVkn();
                    break;
                }
                case R.id.editTCKN:{
                    validateTckn();
                }
            }
        }
    }
}
