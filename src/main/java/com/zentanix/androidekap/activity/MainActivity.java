/*
 * Hosts the app's navigation drawer and swaps the content area between feature screens as drawer
 * items are chosen. On creation it checks the stored login, builds a version string, and, on the
 * first pass while a shared global flag is unset, starts a background version check and may
 * register the device for notifications. refreshNavigationMenu sets which account items show for
 * the login state and picks a start screen, which it opens through onNavigationItemSelected.
 * Logout clears the user preferences, unregisters the device, then rebuilds the drawer and the
 * toolbar menu. Clearing the global flag on exit lets the startup checks run again on the next
 * creation.
 */
package com.zentanix.androidekap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.zentanix.androidekap.ExceptionHandler;
import com.zentanix.androidekap.GlobalVar;
import com.zentanix.androidekap.KeyValuePair;
import com.zentanix.androidekap.MobilCihazBilgiServisi;
import com.zentanix.androidekap.NotificationHandler;
import com.zentanix.androidekap.R;
import com.zentanix.androidekap.SessionManager;
import com.zentanix.androidekap.Util;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.DatabaseHelper;
import com.zentanix.androidekap.dto.TeklifAnahtari;
import com.zentanix.androidekap.fragment.AjandaFragment;
import com.zentanix.androidekap.fragment.AyarlarFragment;
import com.zentanix.androidekap.fragment.BildirimListesiFragment;
import com.zentanix.androidekap.fragment.DokumanIndirFragment;
import com.zentanix.androidekap.fragment.GunlukBultenlerFragment;
import com.zentanix.androidekap.fragment.HaberlerFragment;
import com.zentanix.androidekap.fragment.HakkindaFragment;
import com.zentanix.androidekap.fragment.IhaleAramaFragment;
import com.zentanix.androidekap.fragment.IndirilenDokumanlarFragment;
import com.zentanix.androidekap.fragment.ItirazenSikayetBasvurusuSorgulamaFragment;
import com.zentanix.androidekap.fragment.KullaniciBilgilerFragment;
import com.zentanix.androidekap.fragment.KullaniciGirisFragment;
import com.zentanix.androidekap.fragment.KurulKararTutanakSorgulamaFragment;
import com.zentanix.androidekap.fragment.MevzuatAramaFragment;
import com.zentanix.androidekap.fragment.TebligatlarFragment;
import com.zentanix.androidekap.fragment.TeklifAnahtarlariFragment;
import com.zentanix.androidekap.fragment.TutanakSorgulamaFragment;
import com.zentanix.androidekap.fragment.YaklasikMaliyetFragment;
import com.zentanix.androidekap.fragment.YasakliSorgulamaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Single activity whose drawer and toolbar menu change with the login state kept by
 * SessionManager; every screen is a fragment placed in the content frame.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public final static String EXTRA_MESSAGE = "message";
    /**
     * Preference key holding the user's notification opt-in, read from the user preference file;
     * its presence, not just its value, decides whether the device registers on startup.
     */
    private static final String notificationStatusKey = GlobalVar.getUserNotificationStatusKey();
    NavigationView navigationView;
    SessionManager sessionManager;
    SharedPreferences preferences;
    DatabaseHelper databaseHelper;
    /**
     * Filled by VersionCheckTask on a worker thread and sent to the version service; it is cleared
     * before each fill so repeated runs do not pile up entries.
     */
    List<KeyValuePair<String,String>> clientInfo = new ArrayList<KeyValuePair<String, String>>();

    /**
     * Recolors each top-level title to the primary color and checks only the submenu item that is
     * the same object as the selected one, so exactly that entry shows as checked and the others
     * are unchecked.
     */
    private void highlightMenuItem(MenuItem item) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem currentItem = menu.getItem(i);
            setTitleColor(currentItem, R.color.colorPrimary);
            SubMenu subMenu = currentItem.getSubMenu();
            for (int x = 0; x < subMenu.size(); x++) {
                MenuItem subItem = subMenu.getItem(x);
                subItem.setChecked(item == subItem);
            }
        }
    }

    private void setTitleColor(MenuItem item, @ColorRes int color) {
        // The title is copied into a spannable so one color span can cover its whole length; flags
        // of 0 are passed for the span.
        SpannableString title = new SpannableString(item.getTitle().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, color));
        title.setSpan(colorSpan, 0, title.length(), 0);
        item.setTitle(title);
    }

    /**
     * A login counts only if the name and user fields are non-empty and an organization entry
     * exists; otherwise the session is logged out, so later isLoggedIn checks in onCreate see a
     * consistent state.
     */
    private void validateSession()
    {
        if (sessionManager.isLoggedIn()) {
            if (sessionManager.getUserDetails().get("ad").equals("") ||
                    sessionManager.getUserDetails().get("user").equals("") ||
                    sessionManager.getUserDetails().get("organizas") == null) {
                sessionManager.logoutUser();
            }
        }
    }

    /**
     * Default start screen is the tender search item, used unchanged when logged out.
     */
    private void refreshNavigationMenu() {
        MenuItem navAccount = navigationView.getMenu().findItem(R.id.nav_account);
        MenuItem navCitizen = navigationView.getMenu().findItem(R.id.nav_citizen);
        MenuItem targetNav = navCitizen.getSubMenu().findItem(R.id.nav_ihale);
        // Logged in: the account header shows the user's name and the login item is hidden. The
        // start screen is then chosen by priority: a pending document flag, then upcoming offer
        // keys in the database, then the user info screen.
        if (sessionManager.isLoggedIn()) {
            navAccount.getSubMenu().findItem(R.id.nav_username)
                    .setTitle(sessionManager.getUserDetails().get("ad"));
            navAccount.getSubMenu().findItem(R.id.nav_giris).setVisible(false);
            if (GlobalVar.isIhaleDokuman()) {
                // The flag is reset here so the jump to downloaded documents happens once; the
                // next refresh falls back to the offer check.
                GlobalVar.setIhaleDokuman(false);
                targetNav = navAccount.getSubMenu().findItem(R.id.nav_indirilenDokumanalar);
            } else {
                databaseHelper = new DatabaseHelper(this);
                ArrayList<TeklifAnahtari> teklifler = new ArrayList<TeklifAnahtari>();
                teklifler = databaseHelper.getAllYaklasanTeklif();
                databaseHelper.closeDB();

                // For example, one upcoming offer opens the offer keys screen, while none opens
                // the user info screen.
                if (teklifler.size() > 0) {
                    targetNav = navAccount.getSubMenu().findItem(R.id.nav_teklifAnahtar);
                } else {
                    targetNav = navAccount.getSubMenu().findItem(R.id.nav_username);
                }

            }
        } else {
            // Logged out: every account submenu item but the login item is hidden.
            SubMenu subMenu = navAccount.getSubMenu();
            for (int i = 0; i < subMenu.size(); i++) {
                MenuItem menuItem = subMenu.getItem(i);
                menuItem.setVisible(R.id.nav_giris == menuItem.getItemId());
            }
        }
        // Opening the chosen item through the normal selection handler also highlights it, sets
        // the title and closes the drawer.
        onNavigationItemSelected(targetNav);
    }

    private void setVersionInfo() {
        // Builds a string such as "M-EKAP/2.1 (Android 9)" from the app's version name and the OS
        // release and stores it globally. If the package lookup fails the version part becomes the
        // text "null" by string concatenation.
        String versiyon = Build.VERSION.RELEASE;
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        String appVersion = null;
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            appVersion = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versiyon = "M-EKAP/" + appVersion + " (Android " + versiyon + ")";
        GlobalVar.setAndroidVersiyon(versiyon);
    }

    private void performLogout() {
        // Clears the user preferences, including the stored notification choice, and unregisters
        // the device. The menus are rebuilt only after that, so they reflect the logged-out state.
        sessionManager.HASTOBELOGOUT=true;
        preferences = getSharedPreferences(GlobalVar.getUserPrefName(), Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
        NotificationHandler notificationHandler = new NotificationHandler(this);
        notificationHandler.cihazSil();
        refreshNavigationMenu();
        invalidateOptionsMenu();
    }

    /**
     * Lets hosted fragments change the toolbar title.
     */
    public void SetActivityTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * True when there is an active network that is connected or connecting; with no active network
     * at all it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer shut does it ask whether to leave
        // the app.
        DrawerLayout drawer =
                (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.msj_uygulamakapatma))
                    .setNegativeButton(getString(R.string.btnHayir), null)
                    .setPositiveButton(getString(R.string.btnEvet), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Clearing the global flag before finishing makes the next creation
                            // repeat the version check and notification registration.
                            GlobalVar.setCheck(false);
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_navigation);

        sessionManager = new SessionManager(getApplicationContext());
        // Session validation runs before anything that reads the login state, such as the
        // notification decision below.
        validateSession();
        setVersionInfo();
        // The global flag keeps the version check and registration to one run until something
        // clears it, so recreating the activity does not repeat them.
        if (!GlobalVar.isCheck()) {
            GlobalVar.setCheck(true);
            new VersionCheckTask().execute();
            preferences = getSharedPreferences(GlobalVar.getUserPrefName(), Context.MODE_PRIVATE);
            // Registers when logged in with no stored choice, or when a stored choice is true.
            // Example: logged out with no key gives no registration; logged out with the key true
            // registers; logged in with the key false does not.
            if ((sessionManager.isLoggedIn() && !preferences.contains(notificationStatusKey)) ||
                    (preferences.contains(notificationStatusKey) && preferences.getBoolean(notificationStatusKey, true))) {
                NotificationHandler notificationHandler = new NotificationHandler(this);
                notificationHandler.cihazKaydet();
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            // Any drawer movement, opening or closing, hides the soft keyboard so it does not sit
            // over the drawer.
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                Util.keyboardCloose(MainActivity.this);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The navigation view must be assigned before refreshNavigationMenu, which reads its menu.
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        refreshNavigationMenu();
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar menu, which holds the logout action, is inflated only when logged in;
        // invalidateOptionsMenu after logout re-runs this so the action disappears.
        if (sessionManager.isLoggedIn()) {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        highlightMenuItem(item);

        Fragment fragment = null;
        // The title is read from the item before the switch, so the toolbar title follows the
        // tapped entry even when no fragment matches.
        String title = item.getTitle().toString();
        switch (id) {
            case R.id.nav_username:
                fragment = new KullaniciBilgilerFragment();
                break;
            case R.id.nav_giris:
                fragment = new KullaniciGirisFragment();
                break;
            case R.id.nav_ihale:
                fragment = new IhaleAramaFragment();
                break;
            case R.id.nav_kurulkarar:
                fragment = new KurulKararTutanakSorgulamaFragment();
                break;
            case R.id.nav_itirazen:
                fragment = new ItirazenSikayetBasvurusuSorgulamaFragment();
                break;
            case R.id.nav_ajandam:
                fragment = new AjandaFragment();
                break;
            case R.id.nav_ym_kural:
                fragment = new YaklasikMaliyetFragment();
                break;
            case R.id.nav_hakkinda:
                fragment = new HakkindaFragment();
                break;
            case R.id.nav_bildirimler:
                fragment = new BildirimListesiFragment();
                break;
            case R.id.nav_kikBulten:
                fragment = new GunlukBultenlerFragment();
                break;
            case R.id.nav_haberler:
                fragment = new HaberlerFragment();
                break;
            case R.id.nav_ayarlar:
                fragment = new AyarlarFragment();
                break;
            case R.id.nav_mevzuat:
                fragment = new MevzuatAramaFragment();
                break;
            case R.id.nav_tebligatlar:
                fragment = new TebligatlarFragment();
                break;
            case R.id.nav_yasakli:
                fragment = new YasakliSorgulamaFragment();
                break;
            case R.id.nav_teklifAnahtar:
                fragment = new TeklifAnahtarlariFragment();
                break;
            case R.id.nav_tutanakSorgulama:
                fragment = new TutanakSorgulamaFragment();
                break;
            case R.id.nav_indirilenDokumanalar:
                fragment = new IndirilenDokumanlarFragment();
                break;
            case R.id.nav_mImzaliDokumanIndir:
                fragment = new DokumanIndirFragment();
                break;
            // Unknown ids leave the current fragment in place, though the title is still set and
            // the drawer closed.
            default:
                break;
        }

        if (fragment != null) {
            // Replace removes the previous screen from the content frame; the commit is applied
            // asynchronously by the fragment manager.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as the selected one in the drawer.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Logout needs a yes/no confirmation; only the positive button calls performLogout.
        if (id == R.id.action_logout) {
            AlertDialog.Builder cikis = new AlertDialog.Builder(this);
            cikis.setMessage(getString(R.string.msj_guvenliCikis))
                    .setTitle(getString(R.string.nav_cikis_title))
                    .setNegativeButton(getString(R.string.btnHayir), null)
                    .setPositiveButton(getString(R.string.btnEvet), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            performLogout();
                        }
                    })
                    .show();
        }
        // Every item, the logout one included, is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Asks the version service whether this app version is still accepted; the network call runs
     * in doInBackground, and any UI work is posted back to the main thread.
     */
    private class VersionCheckTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean checkVersion(Void... params) {
            PackageManager manager = MainActivity.this.getPackageManager();
            PackageInfo info = null;
            try {
                // If the package lookup fails, the list is not cleared or refilled, so it keeps
                // its earlier contents, which are empty on a first run, and is sent like that.
                info = manager.getPackageInfo(
                        MainActivity.this.getPackageName(), 0);
                clientInfo.clear();
                clientInfo.add(new KeyValuePair<String, String>("Version", info.versionName));
                clientInfo.add(new KeyValuePair<String, String>("Platform", "AndroidApp"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            final MobilCihazBilgiServisi servisi = new MobilCihazBilgiServisi();
            if (isOnline()) {
                try {
                    final BoolResult result = servisi.CheckClientVersion(clientInfo);
                    // A null result or a true result leaves the user alone; only an explicit false
                    // forces the update prompt.
                    if (result != null && !result.isSonuc()) {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

                        // The prompt cannot be dismissed, so the only way out is to go to the
                        // store listing, which also clears the global flag and closes the
                        // activity.
                        alert.setCancelable(false);
                        alert.setMessage(getString(R.string.msj_AppGuncelle));
                        alert.setPositiveButton(getString(R.string.btnTamam), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final String appPackageName = "com.zentanix.androidekap";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                startActivity(intent);
                                GlobalVar.setCheck(false);
                                MainActivity.this.finish();
                            }
                        });

                        // The dialog is built on the worker thread but must be shown on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                alert.show();
                            }
                        });

                    }
                    // This true result is returned whether or not the prompt was shown; a thrown
                    // exception is handed to ExceptionHandler and the method still returns true
                    // below.
                    return true;
                } catch (Exception e) {
                    ExceptionHandler.handle(MainActivity.this, e);
                }
            } else {
                // Offline, a centered long toast is shown and the global flag is cleared, so the
                // next creation retries the version check and registration.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, getString(R.string.msj_InternetBaglanti), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        GlobalVar.setCheck(false);
                    }
                });
                return true;
            }
            return true;
        }

        protected void onCheckResult(Boolean result) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The background work is delegated to checkVersion; its Boolean is passed on to
            // onCheckResult on the main thread.
            return checkVersion(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCheckResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
