/*
 * Login screen that checks an identity number and a password, signs the user in on a background
 * thread and opens the organization list on success. Both fields are validated live through a text
 * watcher and again when the button is pressed. Each field shows a clear icon while it has text,
 * and tapping that icon empties the field. onCreateView sets the views, the icon and
 * sessionManager, which the listeners and the worker thread then share. After Login accepts the
 * user, their organizations are fetched, packed as string maps and passed to the next activity,
 * and the host activity is finished.
 */
package com.zentanix.androidekap.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GuvenliMobilCihazBilgiServisi;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.dto.KullaniciBilgi;
import com.zentanix.androidekap.dto.MobilKullaniciOrganizasyon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class KullaniciGirisFragment extends Fragment {
    public KullaniciGirisFragment() {
    }

    /**
     * Created on each button press, and dismissed on every exit path: failed validation, success,
     * no organizations, rejected credentials or an exception.
     */
    ProgressDialog progressDialog;
    /**
     * One drawable is shared by both fields and both listener classes, so its bounds only need to
     * be set once in onCreateView.
     */
    Drawable clearIcon;
    EditText tcEditText;
    EditText sifreEditText;
    TextInputLayout sifreInputLayout;
    TextInputLayout tcInputLayout;
    SessionManager sessionManager;
    /**
     * Reused across attempts: it is cleared before each refill and then sent whole as an intent
     * extra.
     */
    ArrayList<HashMap<String, String>> organizasyonList = new ArrayList<HashMap<String, String>>();
    private String tcKimlikNo = null;
    private String ekapSifre = null;

    /**
     * The soft keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Empty means empty after trimming. The length check counts the untrimmed characters and does
     * not test for digits, so any 11 characters pass, while 10 or 12 set the error.
     */
    private boolean validateTcKimlikNo() {
        if (tcEditText.getText().toString().trim().isEmpty()) {
            tcInputLayout.setError("TC Kimlik No Alanı Boş Olamaz!");
            requestFocusAndShowKeyboard(tcEditText);
            return false;
        } else if (tcEditText.getText().toString().length() != 11) {
            tcInputLayout.setError("TC Kimlik No 11 Haneli olmalıdır!");
            requestFocusAndShowKeyboard(tcEditText);
            return false;
        } else
            tcInputLayout.setErrorEnabled(false);

        return true;
    }
    /**
     * Only emptiness is checked; a password made only of spaces trims to empty and is rejected.
     */
    private boolean validateSifre() {
        if (sifreEditText.getText().toString().trim().isEmpty()) {
            sifreInputLayout.setError("EKAP Şifre Alanı Boş Olamaz!");
            requestFocusAndShowKeyboard(sifreEditText);
            return false;
        } else {
            sifreInputLayout.setErrorEnabled(false);
        }
        return true;
    }
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        final View view = layoutInflater.inflate(R.layout.fragment_kullanici_giris, container, false);
        tcEditText = (EditText) view.findViewById(R.id.edtTextKullaniciAdi);
        sifreEditText = (EditText) view.findViewById(R.id.edtTextSifre);
        Button button = (Button) view.findViewById(R.id.buttonGiris);
        tcInputLayout = (TextInputLayout) view.findViewById(R.id.input_layout_kullaniciname);
        sifreInputLayout = (TextInputLayout) view.findViewById(R.id.input_layout_password);
        clearIcon = getResources().getDrawable(R.drawable.cloose);
        // setCompoundDrawables draws by the drawable's own bounds, so without this line the icon
        // would have zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        // Disables image
        tcEditText.setCompoundDrawables(null, null, "".equals("") ? null : clearIcon, null);
        // The watcher toggles the icon and re-runs validation on every edit; the touch listener
        // handles taps on the icon.
        tcEditText.addTextChangedListener(new ValidationTextWatcher(tcEditText));
        tcEditText.setOnTouchListener(new ClearIconTouchListener(tcEditText));
        // Disables image
        sifreEditText.setCompoundDrawables(null, null, "".equals("") ? null : clearIcon, null);
        sifreEditText.addTextChangedListener(new ValidationTextWatcher(sifreEditText));
        sifreEditText.setOnTouchListener(new ClearIconTouchListener(sifreEditText));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before validation and dismissed at once if it fails. Because
                // of the else-if chain, only the first failing field gets its error and focus.
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msj_yukleniyor), true);
                if (!validateTcKimlikNo())
                    progressDialog.dismiss();
                else if (!validateSifre())
                    progressDialog.dismiss();
                else {
                    // The service calls run off the main thread, so dialogs and toasts are routed
                    // back to it with runOnUiThread.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            GuvenliMobilCihazBilgiServisi guvenliMobilCihazBilgiServisi = new GuvenliMobilCihazBilgiServisi();
                            tcKimlikNo = tcEditText.getText().toString();
                            ekapSifre = sifreEditText.getText().toString();
                            try {
                                // The credentials are saved with an empty display name before
                                // Login, which receives sessionManager. The name is filled in only
                                // after a successful login.
                                sessionManager.createLoginSession(tcKimlikNo, ekapSifre, "");
                                KullaniciBilgi kullaniciBilgi = guvenliMobilCihazBilgiServisi.Login(tcKimlikNo, sessionManager);
                                // The returned first name is compared with the marker
                                // "Unautorized". A null result or null name throws here and ends
                                // in the catch block below.
                                if (!kullaniciBilgi.getAd().equals("Unautorized")) {

                                    // Uppercasing uses the Turkish locale, so for example "ali"
                                    // becomes "ALİ" with a dotted capital I, not "ALI".
                                    sessionManager.createLoginSession(tcKimlikNo, ekapSifre,
                                            kullaniciBilgi.getAd().toUpperCase(new Locale("tr", "TR"))
                                                    + " " + kullaniciBilgi.getSoyad().toUpperCase(new Locale("tr", "TR")));
                                    MobilKullaniciOrganizasyon[] mobilKullaniciOrganizasyonlar = guvenliMobilCihazBilgiServisi.KullaniciOrganizasyonlariGetir(tcKimlikNo, sessionManager);
                                    // An empty organization array logs the user out and shows a
                                    // non-cancelable alert instead of moving on.
                                    if (mobilKullaniciOrganizasyonlar.length != 0) {
                                        organizasyonList.clear();
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        for (int i = 0; i < mobilKullaniciOrganizasyonlar.length; i++) {
                                            MobilKullaniciOrganizasyon organizasyon = mobilKullaniciOrganizasyonlar[i];
                                            // Each organization gets its own map with keys adi,
                                            // id, unvan and organizasyon; the map created before
                                            // the loop is never added.
                                            map = new HashMap<String, String>();
                                            map.put("adi", organizasyon.getOrganizasyonAdi());
                                            map.put("id", organizasyon.getOrganizasyonID());
                                            map.put("unvan", organizasyon.getUnvan());
                                            map.put("organizasyon", organizasyon.getOrganizasyonIDMD5());
                                            organizasyonList.add(map);
                                        }
                                        // The target activity is found by action string. CLEAR_TOP
                                        // removes activities above it if it is already on the
                                        // stack.
                                        Intent intent = new Intent("com.zentanix.androidekap.ORGANIZASYONLAR");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("organizasyon", organizasyonList);
                                        progressDialog.dismiss();
                                        startActivity(intent);
                                        // Finishing the host means Back does not return to this
                                        // login screen.
                                        getActivity().finish();
                                    } else {
                                        sessionManager.logoutUser();
                                        progressDialog.dismiss();
                                        // The builder is prepared on the worker thread but shown
                                        // on the UI thread. Its button only closes the dialog.
                                        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                        dialog.setCancelable(false);
                                        dialog.setMessage("M-EKAP uygulamasına gerçek/tüzel kişiler girebilir!");
                                        dialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.show();
                                            }
                                        });
                                    }
                                } else {
                                    // Rejected credentials clear the session, and the centered
                                    // toast is shown from the UI thread.
                                    sessionManager.SesionClear();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            try {
                                                Toast toast = Toast.makeText(getActivity(), "TC Kimlik No/EKAP Şifre Hatalı. Lütfen Kontrol Ediniz.", Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Any exception from the session or service calls logs the user
                                // out before ExceptionHandler reports it.
                                sessionManager.logoutUser();
                                progressDialog.dismiss();
                                ExceptionHandler.handle(getActivity(), e);
                            }
                        }
                    });
                    thread.start();
                }
            }
        });
        return view;
    }

    /**
     * One instance is bound to each field. Text changes show or hide the clear icon depending on
     * whether the field is empty, and after each change the matching validator runs, so errors
     * appear while typing.
     */
    private class ValidationTextWatcher implements TextWatcher {

        private View view;

        private ValidationTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ((EditText) view).setCompoundDrawables(null, null, ((EditText) view).getText().toString().equals("") ? null : clearIcon, null);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The validator is chosen by view id; any other id is ignored.
            switch (view.getId()) {
                case R.id.edtTextKullaniciAdi:
                    validateTcKimlikNo();
                    break;
                case R.id.edtTextSifre:
                    validateSifre();
                    break;
            }
        }
    }

    /**
     * onTouch always returns false, so the EditText still handles the touch itself for cursor
     * placement and focus.
     */
    private class ClearIconTouchListener implements View.OnTouchListener {

        private View view;

        private ClearIconTouchListener(View view) {
            this.view = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 is the right-hand drawable; when no icon is shown, nothing can be hit.
            if (((EditText) view).getCompoundDrawables()[2] == null) {
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // A touch counts as a hit when x lies within the icon's width left of the right
            // padding. For example, with width 600, padding 20 and icon 48, any x above 532 clears
            // the field. setText("") fires the watcher, which runs the validator and shows the
            // empty-field error.
            if (event.getX() > view.getWidth() - view.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                ((EditText) view).setText("");
                ((EditText) view).setCompoundDrawables(null, null, null, null);
            }
            return false;
        }
    }
}
