/*
 * Lets the user enter an approximate cost in one orientation and see its thresholds in the other.
 * When the display is rotated away from ROTATION_0, onCreate shows a text box and three seekbars
 * for the millions, thousands and units groups. The seekbar listener and the text watcher keep the
 * box and the bars in step through the static group strings and amount. At ROTATION_0, onCreate
 * reads the static amount: if it is non-zero, it picks a complaint fee, a step and an announcement
 * text from the limits in the intent, and otherwise it plays an animation. Static fields carry the
 * amount and the segment choice from one onCreate to the next, and the back key clears the amount.
 */
package com.zentanix.androidekap.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentanix.androidekap.R;
import com.zentanix.androidekap.Types;
import com.zentanix.androidekap.dto.MobilYaklasikMaliyetSinirDegerler;
import com.makeramen.segmented.SegmentedRadioGroup;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class YaklasikMaliyetActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Static, so the segment choice outlives this instance. onCheckedChanged writes it, the
     * seekbar layout restores the checked button from it, and the Mal result uses it to choose the
     * step 4 announcement text. The back key does not reset it.
     */
    private static boolean isSegmentTwoChecked = false;
    /**
     * The amount. It is static so the result layout in onCreate can read what the seekbar layout
     * set. Zero selects the animation instead of the result.
     */
    private static long yaklasikMaliyet = 0;
    /**
     * The units, thousands and millions groups as decimal strings. The listener pads units and
     * thousands to three digits when a higher group is non-zero, so joining milyonlar + binler +
     * yuzler gives the amount. Both "0" and "000" read as zero.
     */
    private static String yuzler = "000";
    private static String binler = "000";
    private static String milyonlar = "000";
    /**
     * The amount parsed from the joined groups. Each listener call copies it into yaklasikMaliyet.
     */
    private static long toplam = 0;

    /**
     * Read from the intent in every onCreate. Only the result layout reads it.
     */
    MobilYaklasikMaliyetSinirDegerler sinirDegerler;
    /**
     * Read from the intent extra "ihaleturu", with -2 passed to fromValue when the extra is
     * absent. Only Yapim and Mal get a titled result, step texts and group updates from the bars.
     */
    private Types.IhaleTipi ihaleTuru;
    // Orientation
    Display ekran;

    // seekbar
    SeekBar milyonSeekBar;
    SeekBar binSeekBar;
    SeekBar yuzSeekBar;

    //textview
    TextView yaklasikMaliyetText;
    TextView sikayetBedeliText;
    TextView sartnameAdimText;
    TextView ilanAdimText;
    /**
     * Star notes. Each result branch shows at most one of them.
     */
    TextView ikiTextStar;
    TextView ucTextStar;

    // edittext
    EditText yaklasikMaliyetEditText;

    // segmentradio button group
    SegmentedRadioGroup segmentedRadioGroup;

    /**
     * The Turkish locale groups digits with ".", so 1234567 formats as "1.234.567". The code
     * splits on "." to recover the groups and strips "." to parse typed text. The cast below
     * assumes getNumberInstance returns a DecimalFormat here.
     */
    NumberFormat formatter = NumberFormat.getNumberInstance(new Locale("tr", "TR"));
    DecimalFormat formatter1 = (DecimalFormat) formatter;

    private boolean fromCode = false;

    /**
     * Each seekbar holds one three-digit group of the amount: millions, thousands or units. This
     * listener rebuilds the total from the three group strings. When fromCode is true, a progress
     * change made by code does not overwrite the stored group, so a group above the seekbar's
     * range set from the text box is kept. fromCode is cleared at the end of every call, and by
     * the text box once its seekbars are set.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The tag set in onCreate ("mil", "bin" or "yuz") tells which group this bar edits.
            String seekbarTag = seekBar.getTag().toString();

            // The Yapim and Mal branches are identical. For any other type the groups are not
            // taken from progress and are only joined again.
            if (ihaleTuru == Types.IhaleTipi.Yapim) {
                if (seekbarTag.equals("mil") && fromCode == false) {
                    milyonlar = String.valueOf(progress);
                }
                if (seekbarTag.equals("bin") && fromCode == false) {
                    // Moving the thousands or units bar caps a millions group above 100, which can
                    // only come from the text box, at the bar maximum of 100. From then on the
                    // bars again describe the whole amount.
                    if (Integer.parseInt(milyonlar) > 100) {
                        milyonlar = "100";
                    }
                    binler = String.valueOf(progress);
                }
                if (seekbarTag.equals("yuz")) {
                    // Progress 0 resets units to "000" even when fromCode is set, so a zero units
                    // group keeps its width. The padding below skips a units value of "0", and "1"
                    // + "000" + "0" would read as 10000 instead of 1000000.
                    if (progress == 0) {
                        yuzler = "000";
                    } else if (fromCode == false) {
                        if (Integer.parseInt(milyonlar) > 100) {
                            milyonlar = "100";
                        }
                        yuzler = String.valueOf(progress);
                    }
                }

                // For example, take millions "0", thousands "5" and units "7". Units becomes "007"
                // here, and thousands stays "5" because millions is zero, so the join "05007"
                // parses to 5007. With millions "2", thousands also becomes "005", giving 2005007.
                if (!yuzler.equals("0")) {
                    if (binler.equals("0") && milyonlar.equals("0")) {
                        toplam = 0;
                    } else if (!(binler.equals("0") && milyonlar.equals("0"))) {
                        if (yuzler.length() == 2) {
                            yuzler = "0" + yuzler;
                        } else if (yuzler.length() == 1) {
                            yuzler = "00" + yuzler;
                        }
                    }
                }
                if (!(binler.equals("0")) && !(milyonlar.equals("0"))) {
                    if (binler.length() == 2) {
                        binler = "0" + binler;
                    } else if (binler.length() == 1) {
                        binler = "00" + binler;
                    }
                }

                // A zero thousands group under a non-zero millions group must still fill three
                // places. For example, "1" + "000" + "005" is 1000005, whereas "1" + "0" + "005"
                // would read as 10005.
                if (binler.equals("0") && !(milyonlar.equals("0"))) {
                    binler = "000";
                }
                if (milyonlar.equals("0")) {
                    milyonlar = "0";
                }
            }


            if (ihaleTuru == Types.IhaleTipi.Mal) {


                if (seekbarTag.equals("mil") && fromCode == false) {
                    milyonlar = String.valueOf(progress);
                }
                if (seekbarTag.equals("bin") && fromCode == false) {
                    if (Integer.parseInt(milyonlar) > 100) {
                        milyonlar = "100";
                    }
                    binler = String.valueOf(progress);
                }
                if (seekbarTag.equals("yuz")) {
                    if (progress == 0) {
                        yuzler = "000";
                    } else if (fromCode == false) {
                        if (Integer.parseInt(milyonlar) > 100) {
                            milyonlar = "100";
                        }
                        yuzler = String.valueOf(progress);
                    }

                }

                if (!yuzler.equals("0")) {
                    if (binler.equals("0") && milyonlar.equals("0")) {
                        toplam = 0;
                    } else if (!(binler.equals("0") && milyonlar.equals("0"))) {
                        if (yuzler.length() == 2) {
                            yuzler = "0" + yuzler;
                        } else if (yuzler.length() == 1) {
                            yuzler = "00" + yuzler;
                        }
                    }
                }
                if (!(binler.equals("0")) && !(milyonlar.equals("0"))) {
                    if (binler.length() == 2) {
                        binler = "0" + binler;
                    } else if (binler.length() == 1) {
                        binler = "00" + binler;
                    }
                }
                if (binler.equals("0") && !(milyonlar.equals("0"))) {
                    binler = "000";
                }
                if (milyonlar.equals("0")) {
                    milyonlar = "0";
                }
            }


            // The concatenation may carry leading zeros, such as "000" + "005" + "000", and
            // parseLong still reads that as 5000. A typed millions group above the seekbar maximum
            // can make the amount too large for an int.
            toplam = Long.parseLong((milyonlar + binler + yuzler).trim());

            yaklasikMaliyet = Long.parseLong(String.valueOf(toplam));

            // setText runs the text watcher, which reads this text back into the groups and bars,
            // so both sides show one amount.
            yaklasikMaliyetEditText.setText(formatter1.format(yaklasikMaliyet));
            fromCode = false;


            // Puts the cursor after the last digit, so typing continues at the end of the
            // formatted amount.
            yaklasikMaliyetEditText.setSelection(yaklasikMaliyetEditText.getText().toString().length());

        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the segmented group in the seekbar layout is registered. An id other than the two
        // buttons leaves the choice unchanged.
        if (group == segmentedRadioGroup) {
            if (checkedId == R.id.button_one) {
                isSegmentTwoChecked = false;
            } else if (checkedId == R.id.button_two) {
                isSegmentTwoChecked = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ekran degiskeni atamasi
        ekran = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        // ihale turunu alıyos
        ihaleTuru = Types.IhaleTipi.fromValue(getIntent().getIntExtra("ihaleturu", -2));

        // sınır değerler..
        sinirDegerler = getIntent().getParcelableExtra("SinirDegerler");

        // The rotation chooses the layout: the result or the animation at ROTATION_0, and the
        // entry seekbars at any other rotation. It is read again on each onCreate.
        if (ekran.getOrientation() == Surface.ROTATION_0) {

            // The Up button is enabled in both layouts, and onOptionsItemSelected closes the
            // activity for it.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // A zero amount has nothing to show, so the animation layout is used instead. The
            // amount becomes non-zero only through the entry layout.
            if (yaklasikMaliyet != 0) {

                setContentView(R.layout.yaklasikmaliyetsonuc);

                if (ihaleTuru == Types.IhaleTipi.Mal) {
                    setTitle("Mal, Hizmet ve Danışmanlık ihaleleri");
                } else if (ihaleTuru == Types.IhaleTipi.Yapim) {
                    setTitle("Yapım ihaleleri");
                } else setTitle("Yaklaşık Maliyet");

                // sonuc datas
                yaklasikMaliyetText = (TextView) findViewById(R.id.yaklasikMaliyet);
                sikayetBedeliText = (TextView) findViewById(R.id.ymSikayetBedeli);
                sartnameAdimText = (TextView) findViewById(R.id.ymSartnameKurulAdim);
                ilanAdimText = (TextView) findViewById(R.id.ymIlanAdimlari);
                ikiTextStar = (TextView) findViewById(R.id.ymikiyildiz);
                ucTextStar = (TextView) findViewById(R.id.ymUcyildiz);

                // The fee brackets are half-open. Below Sikayet_1 takes Sikayet_1_Bedel,
                // [Sikayet_1, Sikayet_2) the second fee, [Sikayet_2, Sikayet_3) the third, and
                // Sikayet_3 or more the fourth. For example, with Sikayet_1 = 100 and Sikayet_2 =
                // 200, an amount of 100 takes the second fee and 99 the first. The Yapim branch
                // uses the same brackets.
                if (ihaleTuru == Types.IhaleTipi.Mal) {

                    //şikayet bedeleri
                    if (yaklasikMaliyet > 0 && yaklasikMaliyet < sinirDegerler.getSikayet_1()) {
                        sikayetBedeliText.setText(formatter1.format(sinirDegerler.getSikayet_1_Bedel()) + " TRY");

                    } else if (yaklasikMaliyet >= sinirDegerler.getSikayet_1() && yaklasikMaliyet < sinirDegerler.getSikayet_2()) {
                        sikayetBedeliText.setText(formatter1.format(sinirDegerler.getSikayet_2_Bedel()) + " TRY");
                    } else if (yaklasikMaliyet >= sinirDegerler.getSikayet_2() && yaklasikMaliyet < sinirDegerler.getSikayet_3()) {
                        sikayetBedeliText.setText(formatter1.format(sinirDegerler.getSikayet_3_Bedel()) + " TRY");
                    } else if (yaklasikMaliyet >= sinirDegerler.getSikayet_3()) {
                        sikayetBedeliText.setText(formatter1.format(sinirDegerler.getSikayet_4_Bedel()) + " TRY");
                    }

                    // The first two Mal steps end inclusively at Madde13Alt and Madde13Orta. The
                    // next steps are half-open ranges up to Madde8GenelButceMalHizmet and
                    // Madde8KITMalHizmet. The double-star note shows only at step 1, and the
                    // triple-star note with the 28 to 40 day texts.
                    if (yaklasikMaliyet > 0 && yaklasikMaliyet <= sinirDegerler.getEsikDeger_Madde13Alt()) {
                        sartnameAdimText.setText("1.Adım");
                        ilanAdimText.setText("13 b/1 (7 Gün)**");
                        ikiTextStar.setVisibility(View.VISIBLE);
                        ucTextStar.setVisibility(View.GONE);
                    } else if (yaklasikMaliyet > sinirDegerler.getEsikDeger_Madde13Alt() && yaklasikMaliyet <= sinirDegerler.getEsikDeger_Madde13Orta()) {
                        sartnameAdimText.setText("2.Adım");
                        ilanAdimText.setText("13 b/2 (14 Gün)");
                        ikiTextStar.setVisibility(View.GONE);
                        ucTextStar.setVisibility(View.GONE);
                    } else if (yaklasikMaliyet > sinirDegerler.getEsikDeger_Madde13Orta() && yaklasikMaliyet < sinirDegerler.getEsikDeger_Madde8GenelButceMalHizmet()) {
                        sartnameAdimText.setText("3.Adım");
                        ilanAdimText.setText("13 b/3 (21 Gün)");
                        ikiTextStar.setVisibility(View.GONE);
                        ucTextStar.setVisibility(View.GONE);
                    } else if (yaklasikMaliyet >= sinirDegerler.getEsikDeger_Madde8GenelButceMalHizmet() && yaklasikMaliyet < sinirDegerler.getEsikDeger_Madde8KITMalHizmet()) {
                        sartnameAdimText.setText("4.Adım");
                        // Step 4 is the one case where the segment choice matters. The second
                        // button selects the 13 a text and its note, and the first selects the 21
                        // day 13 b/3 text.
                        if (isSegmentTwoChecked) {
                            ilanAdimText.setText("13 a (28*** -40 Gün)");
                            ikiTextStar.setVisibility(View.GONE);
                            ucTextStar.setVisibility(View.VISIBLE);
                        } else {
                            ilanAdimText.setText("13 b/3 (21 Gün)");
                            ikiTextStar.setVisibility(View.GONE);
                            ucTextStar.setVisibility(View.GONE);
                        }
                    } else if (yaklasikMaliyet >= sinirDegerler.getEsikDeger_Madde8KITMalHizmet()) {
                        sartnameAdimText.setText("5.Adım");
                        ilanAdimText.setText("13 a (28*** - 40 Gün)");
                        ikiTextStar.setVisibility(View.GONE);
                        ucTextStar.setVisibility(View.VISIBLE);
                    }

                } else if (ihaleTuru == Types.IhaleTipi.Yapim) {

                    //şikayet bedeleri
                    if (yaklasikMaliyet > 0 && yaklasikMaliyet < sinirDegerler.getSikayet_1()) {
                        sikayetBedeliText.setText(formatter1.format(sinirDegerler.getSikayet_1_Bedel()) + " TRY");

                    } else if (yaklasikMaliyet >= sinirDegerler.getSikayet_1() && yaklasikMaliyet < sinirDegerler.getSikayet_2()) {
                        sikayetBedeliText.setText(formatter1.format(sinirDegerler.getSikayet_2_Bedel()) + " TRY");
                    } else if (yaklasikMaliyet >= sinirDegerler.getSikayet_2() && yaklasikMaliyet < sinirDegerler.getSikayet_3()) {
                        sikayetBedeliText.setText(formatter1.format(sinirDegerler.getSikayet_3_Bedel()) + " TRY");
                    } else if (yaklasikMaliyet >= sinirDegerler.getSikayet_3()) {
                        sikayetBedeliText.setText(formatter1.format(sinirDegerler.getSikayet_4_Bedel()) + " TRY");
                    }

                    // Yapim steps end at Madde13Orta, then at a tenth and a half of Madde8Yapim,
                    // each truncated by the int cast. For example, with Madde8Yapim = 1000 the
                    // bounds are 100 and 500: an amount of 100 is step 2, 101 is step 3, 500 is
                    // step 4 and 1000 is step 5.
                    if (yaklasikMaliyet > 0 && yaklasikMaliyet <= sinirDegerler.getEsikDeger_Madde13Orta()) {
                        sartnameAdimText.setText("1.Adım");
                        ilanAdimText.setText("13 b/1 (7 Gün)**");
                        ikiTextStar.setVisibility(View.VISIBLE);
                        ucTextStar.setVisibility(View.GONE);
                    } else if (yaklasikMaliyet > sinirDegerler.getEsikDeger_Madde13Orta() && yaklasikMaliyet <= (int) (sinirDegerler.getEsikDeger_Madde8Yapim() / 10.0)) {
                        sartnameAdimText.setText("2.Adım");
                        // Inside step 2, the Madde13Ust limit, inclusive, chooses between the 14
                        // day and 21 day texts.
                        if (yaklasikMaliyet <= sinirDegerler.getEsikDeger_Madde13Ust()) {
                            ilanAdimText.setText("13 b/2 (14 Gün)");
                            ikiTextStar.setVisibility(View.GONE);
                            ucTextStar.setVisibility(View.GONE);
                        } else {
                            ilanAdimText.setText("13 b/3 (21 Gün)");
                            ikiTextStar.setVisibility(View.GONE);
                            ucTextStar.setVisibility(View.GONE);
                        }
                    } else if (yaklasikMaliyet > (int) (sinirDegerler.getEsikDeger_Madde8Yapim() / 10.0) && yaklasikMaliyet < (int) (sinirDegerler.getEsikDeger_Madde8Yapim() / 2.0)) {
                        sartnameAdimText.setText("3.Adım");
                        ilanAdimText.setText("13 b/3 (21 Gün)");
                        ikiTextStar.setVisibility(View.GONE);
                        ucTextStar.setVisibility(View.GONE);
                    } else if (yaklasikMaliyet >= (int) (sinirDegerler.getEsikDeger_Madde8Yapim() / 2.0) && yaklasikMaliyet < sinirDegerler.getEsikDeger_Madde8Yapim()) {
                        sartnameAdimText.setText("4.Adım");
                        ilanAdimText.setText("13 b/3 (21 Gün)");
                        ikiTextStar.setVisibility(View.GONE);
                        ucTextStar.setVisibility(View.GONE);
                    } else if (yaklasikMaliyet >= sinirDegerler.getEsikDeger_Madde8Yapim()) {
                        sartnameAdimText.setText("5.Adım");
                        ilanAdimText.setText("13 a-1 (28*** - 40 Gün) ");
                        ikiTextStar.setVisibility(View.GONE);
                        ucTextStar.setVisibility(View.VISIBLE);
                    }
                }

                // The amount text is set for any tender type, even when no step branch matched.
                yaklasikMaliyetText.setText(formatter1.format(yaklasikMaliyet) + " TRY");
            } else {
                setContentView(R.layout.yaklasikmaliyetgif);

                final ImageView gif = (ImageView) findViewById(R.id.yk_gif);
                // The cast requires the layout's image drawable to be an AnimationDrawable.
                final AnimationDrawable gifAnime = (AnimationDrawable) gif.getDrawable();

                // The animation is started from a Runnable posted to the view, so start runs once
                // the view has been laid out rather than during onCreate.
                gif.post(new Runnable() {
                    @Override
                    public void run() {
                        gifAnime.start();
                    }
                });
            }

        } else {

            // In the entry layout, the title asks the user to turn the phone flat to see the
            // results.
            setContentView(R.layout.yaklasikmaliyetseekbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setTitle("İlişkileri görmek için telefonunuzu düz konumuna getiriniz.");

            yaklasikMaliyetEditText = (EditText) findViewById(R.id.editTextYaklasikMaliyet);
            milyonSeekBar = (SeekBar) findViewById(R.id.seekBar1);
            binSeekBar = (SeekBar) findViewById(R.id.seekBar2);
            yuzSeekBar = (SeekBar) findViewById(R.id.seekBar3);
            segmentedRadioGroup = (SegmentedRadioGroup) findViewById(R.id.segment_text);

            segmentedRadioGroup.setOnCheckedChangeListener(this);

            // Only the second button is checked here. A false choice leaves whichever button the
            // layout checks.
            if (isSegmentTwoChecked) {
                segmentedRadioGroup.check(R.id.button_two);
            }
            // The Yapim result never reads the segment choice, so its buttons are hidden.
            if(ihaleTuru == Types.IhaleTipi.Yapim){
                LinearLayout llayout = (LinearLayout) findViewById(R.id.segmentButtons);
                llayout.setVisibility(View.GONE);
            }
            // These maxima bound what the bars alone can express: 100 millions and 999 in each
            // lower group.
            milyonSeekBar.setMax(100);
            binSeekBar.setMax(999);
            yuzSeekBar.setMax(999);

            // Tags must be in place before the first setProgress below, since the listener calls
            // toString on the tag.
            milyonSeekBar.setOnSeekBarChangeListener(seekBarListener);
            milyonSeekBar.setTag("mil");
            binSeekBar.setOnSeekBarChangeListener(seekBarListener);
            binSeekBar.setTag("bin");
            yuzSeekBar.setOnSeekBarChangeListener(seekBarListener);
            yuzSeekBar.setTag("yuz");


            // 100999999 is the largest amount the three seekbars can show (100 / 999 / 999). A
            // larger amount keeps its groups from the formatted text: the last two are the
            // thousands and units, everything before them the millions. The seekbars are pinned
            // at their maximum. fromCode is set again before each setProgress because every
            // listener call clears it.
            if (yaklasikMaliyet > 100999999) {
                yaklasikMaliyetEditText.setText(formatter1.format(yaklasikMaliyet));
                String itemYaklasikMaliyet = formatter1.format(yaklasikMaliyet);
                String[] itemMaliyetViews = itemYaklasikMaliyet.split("\\.");
                milyonlar = String.valueOf(yaklasikMaliyet / 1000000);
                binler = itemMaliyetViews[itemMaliyetViews.length - 2];
                yuzler = itemMaliyetViews[itemMaliyetViews.length - 1];

                fromCode = true;
                milyonSeekBar.setProgress(100);
                fromCode = true;
                binSeekBar.setProgress(999);
                fromCode = true;
                yuzSeekBar.setProgress(999);

            } else {
                // Restores the bars from the saved groups, with "000" parsing to 0. Each call that
                // changes a bar runs the listener, which joins the groups and writes the text.
                milyonSeekBar.setProgress(Integer.parseInt(milyonlar));
                binSeekBar.setProgress(Integer.parseInt(binler));
                yuzSeekBar.setProgress(Integer.parseInt(yuzler));

                // Written here as well, because a setProgress that leaves a bar's value unchanged
                // calls no listener and would leave the text unset.
                yaklasikMaliyetEditText.setText(formatter1.format(yaklasikMaliyet));
            }

            final Drawable clearIcon = getResources().getDrawable(R.drawable.cloose);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size. That width is also the tap area checked in onTouch.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

            // The clear icon shows only while the text is non-empty, and onTextChanged keeps it
            // that way.
            yaklasikMaliyetEditText.setCompoundDrawables(null, null, yaklasikMaliyetEditText.getText().toString().equals("") ? null : clearIcon, null);

            yaklasikMaliyetEditText.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Index 2 is the right-hand drawable. With no icon shown, a touch is never
                    // treated as a clear tap.
                    if (yaklasikMaliyetEditText.getCompoundDrawables()[2] != null) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // A touch that ends within the icon's width of the right padding edge
                            // counts as a tap on the clear icon. It resets the amount and all
                            // three groups to zero; the units group is "000", as the listener
                            // sets it, so a later thousands or millions group keeps its zeros.
                            if (event.getX() > yaklasikMaliyetEditText.getWidth() - yaklasikMaliyetEditText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                                // setText("0") runs the text watcher, which moves the bars to
                                // zero, and then the groups are set again. The icon is removed
                                // last because onTextChanged shows it again for the non-empty "0".
                                yaklasikMaliyetEditText.setText("0");
                                milyonlar = "0";
                                binler = "0";
                                yuzler = "000";
                                milyonSeekBar.setProgress(0);
                                binSeekBar.setProgress(0);
                                yuzSeekBar.setProgress(0);
                                yaklasikMaliyetEditText.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    }
                    // Returning false lets the EditText go on handling the touch itself.
                    return false;
                }
            });

            yaklasikMaliyetEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every change, including changes made by code, so the icon follows
                    // the text.
                    yaklasikMaliyetEditText.setCompoundDrawables(null, null, yaklasikMaliyetEditText.getText().toString().equals("") ? null : clearIcon, null);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty box means an amount of zero. The groups and bars are left as they
                    // were.
                    if (s.toString().equals("")) {
                        yaklasikMaliyet = 0;
                    } else {
                        // The text must be digits with optional "." separators and must fit in a
                        // long. Otherwise parseLong throws.
                        yaklasikMaliyet = Long.parseLong(s.toString().replace(".", ""));
                        String[] itemMaliyetViews;
                        // For amounts the bars can show, the formatted text is split into groups
                        // and each bar is moved, and the listener stores each group that changes.
                        // For example, 1500 formats as "1.500", which has two parts, so the bars
                        // become 0, 1 and 500.
                        if (yaklasikMaliyet <= 100999999) {
                            String itemYaklasikMaliyet = formatter1.format(yaklasikMaliyet);
                            itemMaliyetViews = itemYaklasikMaliyet.split("\\.");
                            if (itemMaliyetViews.length == 3) {
                                // Millions is set directly, because a bar already at this progress
                                // calls no listener, such as after it was pinned at 100 for a
                                // larger amount.
                                milyonlar = itemMaliyetViews[0];
                                milyonSeekBar.setProgress(Integer.parseInt(itemMaliyetViews[0]));
                                binSeekBar.setProgress(Integer.parseInt(itemMaliyetViews[1]));
                                yuzSeekBar.setProgress(Integer.parseInt(itemMaliyetViews[2]));
                            }
                            if (itemMaliyetViews.length == 2) {
                                milyonSeekBar.setProgress(0);
                                binSeekBar.setProgress(Integer.parseInt(itemMaliyetViews[0]));
                                yuzSeekBar.setProgress(Integer.parseInt(itemMaliyetViews[1]));
                            }
                            if (itemMaliyetViews.length == 1) {
                                milyonSeekBar.setProgress(0);
                                binSeekBar.setProgress(0);
                                yuzSeekBar.setProgress(Integer.parseInt(itemMaliyetViews[0]));
                            }

                        } else if (yaklasikMaliyet > 100999999) {
                            String itemYaklasikMaliyet = formatter1.format(yaklasikMaliyet);
                            String[] itemMaliyetViews1 = itemYaklasikMaliyet.split("\\.");
                            // For example, 250000000 gives millions 250 with thousands and units
                            // "000". These are the groups the listener joins while fromCode keeps
                            // the bars' progress out.
                            milyonlar = String.valueOf(yaklasikMaliyet / 1000000);
                            binler = itemMaliyetViews1[itemMaliyetViews1.length - 2];
                            yuzler = itemMaliyetViews1[itemMaliyetViews1.length - 1];

                            fromCode = true;
                            milyonSeekBar.setProgress(100);
                            binSeekBar.setProgress(999);
                            yuzSeekBar.setProgress(999);
                            // Seekbars already at their maxima call no listener to clear it.
                            fromCode = false;

                        }

                    }
                }
            });

            // Returning false leaves every key to the EditText's normal handling.
            yaklasikMaliyetEditText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {


                    return false;
                }
            });

        }
    }

    /**
     * Back clears the amount and the groups before the usual back handling, so the next creation
     * starts at zero and shows the animation. The segment choice is kept.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //geri tuşuna basınca resetleme olayi
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            yuzler = "000";
            binler = "000";
            milyonlar = "000";
            toplam = 0;
            yaklasikMaliyet = 0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity without the reset done for the back key, so the static amount and
        // groups remain for the next creation in the same process. With no break, control then
        // reaches the super call.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
