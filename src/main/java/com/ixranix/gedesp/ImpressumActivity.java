/*
 * Builds an about and settings screen. onCreate binds its views, restores the audio, text size and
 * pro flags from one private SharedPreferences file, and wires the click handlers. Those handlers
 * open links, start in-app screens, expand or collapse nine sections, or call private helpers that
 * show a confirmation or choice dialog and then write back to the same preferences file. The
 * proversion value read once in onCreate decides both whether the ad banner loads and which
 * starting list resetKarteiList writes. Text size changes and Kartei resets both end by starting
 * TabActivity.
 */
package com.ixranix.gedesp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Objects;

public class ImpressumActivity extends AppCompatActivity {

    /**
     * Six link rows. Each one, when tapped, opens the URL held in its matching interesting_N_link
     * string resource.
     */
    TextView interesting1, interesting2, interesting3, interesting4, interesting5, interesting6;
    /**
     * im_rlN, im_ivN and im_llN form nine triples sharing the same N: tapping header im_rlN shows
     * or hides body im_llN and swaps the arrow drawn in im_ivN.
     */
    RelativeLayout im_rl1, im_rl2, im_rl3, im_rl4, im_rl5, im_rl6, im_rl7, im_rl8, im_rl9;
    ImageView im_iv1, im_iv2, im_iv3, im_iv4, im_iv5, im_iv6, im_iv7, im_iv8, im_iv9;
    LinearLayout im_ll1, im_ll2, im_ll3, im_ll4, im_ll5, im_ll6, im_ll7, im_ll8, im_ll9;
    /**
     * The logo opens the same link_to_author resource as the vl text view.
     */
    LinearLayout logo;
    /**
     * Opened on the private file named by shared_preferences_name; every read and write in this
     * class goes through that one file.
     */
    SharedPreferences preferences;
    /**
     * Comma-separated list of word list keys, filled only when the delete-all dialog is confirmed.
     */
    String wordListString;
    /**
     * Ints read from preferences. Ads are hidden only when proversion is exactly 1, while the
     * reset writes the short list only when it is exactly 0. selectedTextSize is 0, 1 or 2 for
     * small, medium or big. audiostate 1 means on and any other value means off.
     */
    int proversion, selectedTextSize, audiostate;
    /**
     * Action rows. resetKartei is bound with the first group of views; the others are bound just
     * before their listeners are set.
     */
    TextView website, textSizeDisplay, deleteAllWordLists, resetKartei,
             rate, moreApps, contact, pro;
    /**
     * Mirrors the stored audiostate and writes it back on every change.
     */
    Switch audioswitch;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_impressum);

        logo = findViewById(R.id.logo);

        // Headers of the nine collapsible sections; their listeners are attached further down in
        // onCreate.
        im_rl1 = findViewById(R.id.im_rl1);
        im_rl2 = findViewById(R.id.im_rl2);
        im_rl3 = findViewById(R.id.im_rl3);
        im_rl4 = findViewById(R.id.im_rl4);
        im_rl5 = findViewById(R.id.im_rl5);
        im_rl6 = findViewById(R.id.im_rl6);
        im_rl7 = findViewById(R.id.im_rl7);
        im_rl8 = findViewById(R.id.im_rl8);
        im_rl9 = findViewById(R.id.im_rl9);

        // Section bodies that are shown or hidden.
        im_ll1 = findViewById(R.id.im_ll1);
        im_ll2 = findViewById(R.id.im_ll2);
        im_ll3 = findViewById(R.id.im_ll3);
        im_ll4 = findViewById(R.id.im_ll4);
        im_ll5 = findViewById(R.id.im_ll5);
        im_ll6 = findViewById(R.id.im_ll6);
        im_ll7 = findViewById(R.id.im_ll7);
        im_ll8 = findViewById(R.id.im_ll8);
        im_ll9 = findViewById(R.id.im_ll9);

        // Arrow icons that show whether each section is open.
        im_iv1 = findViewById(R.id.im_iv1);
        im_iv2 = findViewById(R.id.im_iv2);
        im_iv3 = findViewById(R.id.im_iv3);
        im_iv4 = findViewById(R.id.im_iv4);
        im_iv5 = findViewById(R.id.im_iv5);
        im_iv6 = findViewById(R.id.im_iv6);
        im_iv7 = findViewById(R.id.im_iv7);
        im_iv8 = findViewById(R.id.im_iv8);
        im_iv9 = findViewById(R.id.im_iv9);

        interesting1 = findViewById(R.id.interesting_1);
        interesting2 = findViewById(R.id.interesting_2);
        interesting3 = findViewById(R.id.interesting_3);
        interesting4 = findViewById(R.id.interesting_4);
        interesting5 = findViewById(R.id.interesting_5);
        interesting6 = findViewById(R.id.interesting_6);
        resetKartei = findViewById(R.id.deleteallkartei);
        audioswitch = findViewById(R.id.audioswitch);


        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar as the support action bar makes getSupportActionBar non-null on
        // the next lines, so requireNonNull does not throw here.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        ActionBar ab = getSupportActionBar();
        // The up arrow routes to onSupportNavigateUp, which finishes this activity.
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.impressum_title));



        AdView adView = findViewById(R.id.adView);
        // Reads the pro and audio flags. A missing key counts as the free version (0) and audio on
        // (1).
        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), MODE_PRIVATE);
        proversion = preferences.getInt("proversion", 0);
        audiostate = preferences.getInt("audiostate", 1);

        // The switch is set before its listener is attached in the next step. Restoring the stored
        // state therefore shows no toast and writes nothing.
        if(audiostate == 1){
            audioswitch.setChecked(true);
        }
        else{
            audioswitch.setChecked(false);
        }

        // Each change stores 1 or 0 under audiostate and confirms it with a long toast. apply
        // returns at once and writes to disk in the background.
        audioswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(getApplicationContext(), getString(R.string.quizzaudioon), Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor myeditor = preferences.edit();
                    myeditor.putInt("audiostate", 1);
                    myeditor.apply();

                }
                else{
                    Toast.makeText(getApplicationContext(), getString(R.string.quizzaudiooff), Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor myeditor = preferences.edit();
                    myeditor.putInt("audiostate", 0);
                    myeditor.apply();

                }
            }
        });

        // Only the exact value 1 hides the banner. With 0, the default, the Mobile Ads SDK is
        // started and a banner request is made.
        if(proversion == 1){
            adView.setVisibility(View.GONE);
        }
        else {

            // The completion callback is empty, and the load below is issued right after this call
            // without waiting for initialization to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // A default request with no extras added.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

       }

        website = findViewById(R.id.website);
        // Opens the in-app WebViewActivity rather than a browser intent, tagging the request with
        // the webviewkey extra.
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webViewIntent = new Intent(ImpressumActivity.this, WebViewActivity.class);
                webViewIntent.putExtra("webviewkey", "gotowebsite");
                startActivity(webViewIntent);

            }
        });



        // All six interesting rows follow one pattern: parse the link string resource into a Uri
        // and hand it to ACTION_VIEW, so the system picks the app that handles it.
        interesting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse(getString(R.string.interesting_1_link));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });

        interesting2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse(getString(R.string.interesting_2_link));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });

        interesting3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse(getString(R.string.interesting_3_link));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });

        interesting4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse(getString(R.string.interesting_4_link));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });

        interesting5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse(getString(R.string.interesting_5_link));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });

        interesting6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse(getString(R.string.interesting_6_link));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });


        // The text size row opens the single-choice dialog built in changeTextSize.
        LinearLayout textsizedialog = findViewById(R.id.textsizedialog);
        textsizedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize();
            }
        });


        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), MODE_PRIVATE);
        // Default 1 means medium is assumed when the key has never been written.
        selectedTextSize = preferences.getInt("selectedtextsize", 1);


        textSizeDisplay = findViewById(R.id.textsizedsign);
        // Maps 0, 1 and 2 to the small, medium and big labels. Any other stored value leaves the
        // label text from the layout as it is.
        if (selectedTextSize == 0){
            textSizeDisplay.setText(getString(R.string.small));
        }
        else if (selectedTextSize == 1){
            textSizeDisplay.setText(getString(R.string.medium));
        }
        else if (selectedTextSize == 2){
            textSizeDisplay.setText(getString(R.string.big));
        }

        // Kept as a local because only its own listener below uses it. That listener opens the
        // author link, the same one the logo opens.
        final TextView vl = findViewById(R.id.vl);

        deleteAllWordLists = findViewById(R.id.deleteall);
        // Both destructive actions, deleting word lists and resetting the Kartei, go through a
        // yes/no dialog before touching preferences.
        deleteAllWordLists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllWordList();
            }
        });

        resetKartei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetKarteiList();
            }
        });

        // Each of the nine toggles treats GONE as collapsed. From GONE the body becomes VISIBLE
        // with a down arrow; from any other state it goes back to GONE with a right arrow. The
        // state on first display therefore comes from the layout.
        im_rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(im_ll1.getVisibility() == View.GONE){
                    im_ll1.setVisibility(View.VISIBLE);
                    im_iv1.setImageResource(R.drawable.ic_arrowdown);
                }
                else {
                    im_ll1.setVisibility(View.GONE);
                    im_iv1.setImageResource(R.drawable.ic_arrowright);
                }
            }
        });

        // Same toggle as the first section, for the second triple; sections three to nine repeat
        // it with their own N.
        im_rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(im_ll2.getVisibility() == View.GONE){
                    im_ll2.setVisibility(View.VISIBLE);
                    im_iv2.setImageResource(R.drawable.ic_arrowdown);
                }
                else {
                    im_ll2.setVisibility(View.GONE);
                    im_iv2.setImageResource(R.drawable.ic_arrowright);
                }
            }
        });

        im_rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(im_ll3.getVisibility() == View.GONE){
                    im_ll3.setVisibility(View.VISIBLE);
                    im_iv3.setImageResource(R.drawable.ic_arrowdown);
                }
                else {
                    im_ll3.setVisibility(View.GONE);
                    im_iv3.setImageResource(R.drawable.ic_arrowright);
                }
            }
        });

        im_rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(im_ll4.getVisibility() == View.GONE){
                    im_ll4.setVisibility(View.VISIBLE);
                    im_iv4.setImageResource(R.drawable.ic_arrowdown);
                }
                else {
                    im_ll4.setVisibility(View.GONE);
                    im_iv4.setImageResource(R.drawable.ic_arrowright);
                }
            }
        });

        im_rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(im_ll5.getVisibility() == View.GONE){
                    im_ll5.setVisibility(View.VISIBLE);
                    im_iv5.setImageResource(R.drawable.ic_arrowdown);
                }
                else {
                    im_ll5.setVisibility(View.GONE);
                    im_iv5.setImageResource(R.drawable.ic_arrowright);
                }
            }
        });

        im_rl6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(im_ll6.getVisibility() == View.GONE){
                    im_ll6.setVisibility(View.VISIBLE);
                    im_iv6.setImageResource(R.drawable.ic_arrowdown);
                }
                else {
                    im_ll6.setVisibility(View.GONE);
                    im_iv6.setImageResource(R.drawable.ic_arrowright);
                }
            }
        });

        im_rl7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(im_ll7.getVisibility() == View.GONE){
                    im_ll7.setVisibility(View.VISIBLE);
                    im_iv7.setImageResource(R.drawable.ic_arrowdown);
                }
                else {
                    im_ll7.setVisibility(View.GONE);
                    im_iv7.setImageResource(R.drawable.ic_arrowright);
                }
            }
        });

        im_rl8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(im_ll8.getVisibility() == View.GONE){
                    im_ll8.setVisibility(View.VISIBLE);
                    im_iv8.setImageResource(R.drawable.ic_arrowdown);
                }
                else {
                    im_ll8.setVisibility(View.GONE);
                    im_iv8.setImageResource(R.drawable.ic_arrowright);
                }
            }
        });

        im_rl9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(im_ll9.getVisibility() == View.GONE){
                    im_ll9.setVisibility(View.VISIBLE);
                    im_iv9.setImageResource(R.drawable.ic_arrowdown);
                }
                else {
                    im_ll9.setVisibility(View.GONE);
                    im_iv9.setImageResource(R.drawable.ic_arrowright);
                }
            }
        });

        // Uses the same link_to_author resource as the logo listener at the end of onCreate.
        vl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.link_to_author));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });

        contact = findViewById(R.id.contact);
        // Hands off to sendFeedback, which does nothing if no mail app can take the intent.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        pro = findViewById(R.id.proversion);
        // Starts PurchaseActivity. The proversion field is only read in onCreate, so a change to
        // the stored value is seen only when this activity is created again.
        pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent proIntent = new Intent(ImpressumActivity.this, PurchaseActivity.class);
                startActivity(proIntent);
            }
        });

        rate = findViewById(R.id.rateus);
        // rateApp and moreApps are public methods; each opens a fixed link from string resources.
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        moreApps = findViewById(R.id.moreapps);
        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreApps();
            }
        });


        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.link_to_author));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });
    }


    /**
     * Asks for confirmation, then on yes clears every word list named in the wordliststring
     * preference, plus the favourites and the selection. Example: with wordliststring "a,b,c",
     * keys a, b and c are each set to an empty string. wordliststring is then put back to the
     * standard list resource and selectedwordlist to 1.
     */
    private void deleteAllWordList(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same listener is registered for both buttons below, so which is
                // BUTTON_POSITIVE or BUTTON_NEGATIVE; the negative case does nothing.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), MODE_PRIVATE);
                        SharedPreferences.Editor myeditor = preferences.edit();
                        // If no list string was ever saved, the standard one from resources is
                        // split, so its keys are cleared too.
                        wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
                        String[] listKeys = wordListString.split(",");
                        for(String listKey:listKeys){
                            // Keys are blanked, not removed, so later reads get an empty string
                            // rather than their caller's default value.
                            myeditor.putString(listKey, "");
                            myeditor.apply();
                        }
                        // favs is emptied and the list registry is set back to its standard value,
                        // leaving list 1 selected.
                        myeditor.putString("favs", "");
                        myeditor.putString("wordliststring", getString(R.string.wordliststring_standard));
                        myeditor.putInt("selectedwordlist", 1);
                        myeditor.apply();

                        // The toast uses the activity context and appears once the changes are
                        // queued; apply reports no failure back here.
                        Toast.makeText(ImpressumActivity.this, getString(R.string.all_word_lists_deleted), Toast.LENGTH_SHORT).show();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        // show() builds and displays the dialog in one call; the listener runs later on the UI
        // thread when a button is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_all_word_lists_confirmation)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    /**
     * Opens app_link with ACTION_VIEW, letting the system choose the handling app.
     */
    public void rateApp() {

        Uri rate = Uri.parse(getString(R.string.app_link));
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, rate);
        startActivity(rateIntent);
    }

    /**
     * Same pattern as rateApp, using more_apps_link.
     */
    public void moreApps() {

        Uri moreApps = Uri.parse(getString(R.string.more_apps_link));
        Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, moreApps);
        startActivity(moreAppsIntent);
    }


    /**
     * Shows the three sizes as a single-choice list with the stored choice pre-checked, saves the
     * tapped index and starts TabActivity. Example: stored value 1 pre-checks medium. Tapping big
     * gives which 2, which is written to selectedtextsize before TabActivity starts and the dialog
     * closes.
     */
    private void changeTextSize(){

        // Order matters: positions 0, 1 and 2 in this array are the values written to
        // selectedtextsize and mapped to labels in onCreate.
        String[] textsizearray = new String[]{getString(R.string.small), getString(R.string.medium), getString(R.string.big)};

        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), MODE_PRIVATE);
        // Reading again here makes the pre-checked item match the stored value even if it changed
        // after onCreate.
        selectedTextSize = preferences.getInt("selectedtextsize", 1);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setSingleChoiceItems(textsizearray, selectedTextSize, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // These are three separate ifs, but which holds a single index from 0 to 2, so
                // exactly one branch runs per tap.
                if (which == 0) {

                    selectedTextSize = 0;

                    SharedPreferences.Editor myeditor = preferences.edit();
                    myeditor.putInt("selectedtextsize", selectedTextSize);
                    myeditor.apply();

                    // Started from the application context with no flags, on top of this activity.
                    Intent settingsIntent = new Intent(getApplicationContext(), TabActivity.class);
                    startActivity(settingsIntent);
                }
                if (which == 1) {

                    selectedTextSize = 1;

                    SharedPreferences.Editor myeditor = preferences.edit();
                    myeditor.putInt("selectedtextsize", selectedTextSize);
                    myeditor.apply();

                    Intent settingsIntent = new Intent(getApplicationContext(), TabActivity.class);
                    startActivity(settingsIntent);
                }

                if (which == 2) {

                    selectedTextSize = 2;

                    SharedPreferences.Editor myeditor = preferences.edit();
                    myeditor.putInt("selectedtextsize", selectedTextSize);
                    myeditor.apply();

                    Intent settingsIntent = new Intent(getApplicationContext(), TabActivity.class);
                    startActivity(settingsIntent);
                }
                // Dismissing after the write closes the dialog; a single-choice tap alone would
                // leave it open.
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * ACTION_SENDTO with a bare mailto: Uri limits matching apps to mail clients. The address goes
     * into EXTRA_EMAIL as a one-element array, and the subject comes from resources.
     */
    public void sendFeedback(){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));

        // resolveActivity returns null when no app can take the intent. In that case the tap has
        // no effect instead of startActivity throwing ActivityNotFoundException.
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }


    /**
     * After a yes, puts the Kartei back to its start: tfach becomes 0, fach1string gets a fixed
     * comma-separated list, fach2string to fach6string are emptied, and TabActivity is brought
     * forward.
     */
    private void resetKarteiList(){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:


                            preferences = getSharedPreferences(getString(R.string.shared_preferences_name), MODE_PRIVATE);
                            SharedPreferences.Editor myeditor = preferences.edit();

                            myeditor.putInt("tfach", 0);

                            // Chooses by the proversion read in onCreate. 0 writes the shorter
                            // list; any other value writes the longer one, whose entries begin
                            // with the same sequence as the shorter list.
                            if(proversion == 0) {
                                myeditor.putString("fach1string", "75,533,442,914,794,825,1117,1010,59,687,1037,86,804,1178,657,927,881,480,221,195,1127,1167,111,980,774,247,5,220,467,864,170,943,728,808,129,645,354,461,603,1135,151,644,896,1169,568,678,779,565,514,939,189,956,564,81,624,1038,209,1044,222,126,491,412,225,614,1078,845,1158,756,345,413,295,175,1046,652,1162,460,446,740,197,424,910,631,199,828,381,137,693,109,357,135,855,469,36,768,174,251,1160,793,313,928,337,712,1093,538,771,385,643,227,166,759,615,436,333,468,893,371,904,630,299,782,50,743,1148,344,139,618,697,1015,848,483,474,1063,378,984,370,1009,1157,546,570,486,820,52,1145,201,1099,246,1142,405,1041,522,773,572,936,206,670,1062,1058,10,376,7,822,1020,35,895,1181,965,561,1146,553,727,501,306,441,336,717,616,300,953,0,1016,660,1163,63,147,922,204,859,805,31,599,517,1061,957,663,140,1184,897,512,507,1069");
                            }
                            else{
                                myeditor.putString("fach1string", "75,533,442,914,794,825,1117,1010,59,687,1037,86,804,1178,657,927,881,480,221,195,1127,1167,111,980,774,247,5,220,467,864,170,943,728,808,129,645,354,461,603,1135,151,644,896,1169,568,678,779,565,514,939,189,956,564,81,624,1038,209,1044,222,126,491,412,225,614,1078,845,1158,756,345,413,295,175,1046,652,1162,460,446,740,197,424,910,631,199,828,381,137,693,109,357,135,855,469,36,768,174,251,1160,793,313,928,337,712,1093,538,771,385,643,227,166,759,615,436,333,468,893,371,904,630,299,782,50,743,1148,344,139,618,697,1015,848,483,474,1063,378,984,370,1009,1157,546,570,486,820,52,1145,201,1099,246,1142,405,1041,522,773,572,936,206,670,1062,1058,10,376,7,822,1020,35,895,1181,965,561,1146,553,727,501,306,441,336,717,616,300,953,0,1016,660,1163,63,147,922,204,859,805,31,599,517,1061,957,663,140,1184,897,512,507,1069,613,388,829,152,1089,1112,191,12,635,738,539,133,21,530,992,543,319,24,1194,155,850,882,1039,751,847,360,397,974,511,610,294,508,905,792,270,786,343,392,685,124,1085,361,787,722,703,806,854,375,689,297,310,1102,611,443,123,291,143,638,731,260,791,1017,103,817,810,498,1013,869,889,520,976,1043,502,911,676,959,832,1118,1123,386,298,665,732,88,826,710,753,463,1151,719,801,414,948,407,921,682,971,762,816,182,912,394,315,780,432,279,529,1134,989,48,540,841,383,891,28,990,778,874,720,489,1159,581,741,390,680,11,349,203,356,122,409,1083,633,214,127,49,146,241,427,541,1012,763,1119,902,193,65,420,662,506,187,993,818,497,288,1125,62,228,966,1,767,562,44,3,812,916,237,1104,933,494,172,1154,1022,1149,1042,82,935,1152,846,576,819,1186,577,1023,4,894,121,1128,1126,906,706,1165,634,888,439,589,440,781,648,302,715,709,280,275,1131,107,309,979,219,1150,983,185,973,281,69,173,351,952,353,236,477,987,813,837,734,459,560,284,783,1033,844,51,587,714,496,737,871,1155,797,1177,544,1029,907,730,601,481,108,348,622,866,482,694,224,419,900,1180,293,274,8,879,262,56,836,545,1053,790,249,1001,64,254,154,1035,1164,77,426,873,726,584,1098,19,244,350,324,194,188,282,210,596,925,1045,434,758,472,384,211,926,60,769,868,892,168,91,242,232,704,478,462,216,106,118,352,404,684,659,1113,686,1096,271,97,1019,788,815,41,627,681,328,695,323,215,263,240,79,597,1144,830,997,967,862,629,760,655,1190,998,58,742,639,761,259,531,752,526,547,824,476,13,150,765,649,1191,1168,852,331,55,38,934,94,932,104,559,54,708,716,447,1060,164,642,887,994,176,429,366,877,532,1014,523,267,1032,1195,1021,1008,954,245,835,736,696,651,30,223,1066,619,473,1027,913,217,410,641,1116,342,234,555,9,156,27,1136,252,136,144,470,18,318,158,418,1196,23,747,138,1025,320,1133,132,340,840,329,811,312,1170,586,602,330,701,235,200,359,858,977,105,607,1057,1187,733,661,438,1079,574,276,690,901,73,867,691,775,1049,15,308,857,518,163,591,1115,1108,374,1030,363,677,621,505,365,1081,938,322,744,563,265,995,311,707,395,1161,623,1143,485,700,398,29,213,332,766,668,880,605,575,218,573,233,653,1059,226,435,1091,537,257,25,2,458,970,372,1137,380,982,285,92,764,510,886,87,789,1072,451,620,57,749,612,1100,675,253,519,171,1080,1006,937,177,212,43,326,1192,1094,667,488,207,1048,528,628,1101,509,903,1197,853,266,865,1103,784,955,184,503,534,999,450,1193,141,843,239,449,875,45,382,961,1076,898,229,39,698,931,1003,379,78,61,346,711,492,231,772,1064,160,609,305,428,721,1034,588,115,389,377,1171,549,968,515,131,1056,1036,986,425,949,746,658,521,145,1183,950,1018,963,1122,339,863,20,606,341,870,594,550,796,110,1185,290,1106,264,646,46,580,1007,347,1065,162,42,1141,248,729,842,945,321,116,513,872,807,785,585,22,153,944,548,355,664,1024,923,909,1092,113,128,500,159,433,1004,827,431,735,800,102,423,908,268,475,1105,885,1140,448,120,884,198,1130,996,1026,1084,338,583,34,692,66,604,17,142,316,1086,14,1040,190,831,1156,524,100,625,600,856,1176,566,554,1110,165,1132,595,393,679,755,258,90,1173,1107,590,304,941,1182,89,287,490,558,95,814,1129,283,292,125,593,327,1174,1179,334,452,6,417,702,411,777,991,1189,208,402,205,699,592,795,640,947,833,202,890,552,99,1147,1153,1070,757,167,1068,1087,314,317,40,114,278,876,93,169,981,33,180,688,26,851,456,754,1111,951,493,535,1052,666,272,466,770,579,1088,408,179,471,713,148,718,70,705,985,1199,256,53,1120,637,1028,387,71,1074,672,286,422,161,454,101,1109,838,557,776,899,296,130,325,988,821,47,809,958,157,823,76,748,250,962,516,803,724,683,301,80,940,358,1073,915,1054,1138,1005,85,457,367,802,415,860,861,849,930,920,373,975,479,673,37,455,98,1031,608,1175,400,401,1000,495,261,1124,798,1188,149,1051,134,598,178,403,972,421,1090,117,739,960,273,964,369,834,578,396,750,192,289,307,183,83,650,1172,919,74,1095,569,186,924,551,303,16,674,196,391,445,119,1055,942,571,504,1002,839,243,567,582,32,464,68,671,1047,430,238,626,181,969,1011,654,269,883,978,917,437,636,556,444,84,67,406,647,1114,1067,542,364,799,525,1075,1071,656,1139,335,1077,725,1050,72,1082,484,878,453,1097,255,416,1166,399,465,669,277,96,929,617,499,112,527,723,368,487,632,536,1121,1198,946,362,230,745,918");
                            }
                            // The later strings are set to empty rather than removed, so after the
                            // reset only fach1string holds entries.
                            myeditor.putString("fach2string", "");
                            myeditor.putString("fach3string", "");
                            myeditor.putString("fach4string", "");
                            myeditor.putString("fach5string", "");
                            myeditor.putString("fach6string", "");
                            // One apply commits tfach and all six strings together.
                            myeditor.apply();

                            // The toast uses the activity context and is shown before the activity
                            // switch.
                            Toast.makeText(ImpressumActivity.this, getString(R.string.kartei_reset_done), Toast.LENGTH_SHORT).show();
                            Intent kartenIntent = new Intent(getApplicationContext(), TabActivity.class);
                            // With CLEAR_TOP, if TabActivity is already in the task, the
                            // activities above it, including this one, are finished; otherwise a
                            // new instance starts.
                            kartenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(kartenIntent);
                            // Passing 0, 0 turns off the enter and exit animations for this
                            // switch.
                            overridePendingTransition(0, 0);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Same yes/no pattern as deleteAllWordList, using the reset_kartei message.
        builder.setMessage(getString(R.string.reset_kartei)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library the up press was handled. Finishing returns to
        // whatever activity lies below this one.
        finish();
        return true;
    }

}
