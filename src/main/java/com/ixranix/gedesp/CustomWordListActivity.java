/*
 * Shows one stored vocabulary or proverb list as a searchable RecyclerView, with a detail dialog
 * per entry and commands to add, remove, empty, delete, create and open lists. Each list is kept
 * in SharedPreferences as a comma-separated string of entry ids under its own key, and a registry
 * string under wlliststring holds the list keys in the order the selection dialogs show them.
 * onCreate picks the key set from the "customwordlistkey" extra, readWordDataBase fills
 * wordSamples from a raw resource, and loadWords maps the ids of the chosen list onto rows of
 * wordSamples. Later edits go through putWordToSpecificWordList and updateRecyclerView, which
 * clears the rows and runs loadWords again. Opening another list starts a new instance of this
 * activity with that list's key as the extra.
 */
package com.ixranix.gedesp;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.util.ArrayUtils;
import com.trendyol.bubblescrollbarlib.BubbleScrollBar;
import com.trendyol.bubblescrollbarlib.BubbleTextProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Passed to RecyclerViewAdapter as its WordsAdapterListener, so the adapter's callbacks arrive in
 * onListItemSelectedClick and onListItemSelectedLongClick below.
 */
public class CustomWordListActivity extends AppCompatActivity implements RecyclerViewAdapter.WordsAdapterListener  {

    /**
     * Preference key for the index last chosen in the list-selection dialogs:
     * "pv_selectedwordlist" in proverb mode, "selectedwordlist" otherwise.
     */
    String slwl;
    /**
     * Preference key of the list on screen, read from the intent extra; loadWords may replace the
     * localized favorites label with "favs".
     */
    String intentReceived;
    RecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Rows currently shown; updateRecyclerView clears it before loadWords appends again, because
     * loadWords only appends.
     */
    List<Words> expressionsList;
    /**
     * One entry per line of the raw database, in file order, so a row's index is its line index;
     * normal lists store index + 1 as the id, level lists store the index itself.
     */
    private List<WordObject> wordSamples = new ArrayList<>();
    SearchView searchView;
    ImageView searchIcon, favIcon, shareIcon;
    /**
     * German text-to-speech engine shared by the list and the detail dialog; it is released in
     * onDestroy.
     */
    TextToSpeech tts;
    //Preferences
    SharedPreferences preferences;
    /**
     * Text size choice: 0 small, 1 medium (the default), 2 big.
     */
    int selectedTextSize;
    /**
     * Preference key of the registry string that lists all list keys for the current mode.
     */
    String wlliststring;
    /**
     * favsstring is the favorites list key ("favs" or "pv_favs"); currentString is scratch space
     * that loadWords, checkIfFavorite and putWordToSpecificWordList each overwrite before use.
     */
    String favsstring, wordListString, currentString;
    private String newCurrentListString;
    int[] favs;
    /**
     * Index read from slwl when a selection dialog opens; the dialogs' positive buttons act on
     * this value, not on a later tap.
     */
    private int selectedWordList;
    /**
     * 1 when the extra is exactly one of fach1string to fach5string; this changes the id base, the
     * title and which menu items are shown.
     */
    int karteiFach;
    /**
     * Level index 0 to 4 read from "tfach", choosing which of the five level strings is loaded.
     */
    int kfach;
    /**
     * 1 unlocks the favorites heart in the detail dialog and hides the ad banner.
     */
    int proversion;
    private BubbleScrollBar scrollbar;
    /**
     * Key prefix, "wl_" or "pvl_", that is stripped from list keys whenever a name is shown.
     */
    String wlorpvl;
    private String userInputText;
    /**
     * 1 in proverb mode; it selects the raw resource, the book link and the favorites key.
     */
    int proverbs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_word_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // requireNonNull makes a missing action bar fail at once instead of at a later title call.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        proversion = preferences.getInt("proversion", 0);

        //To ensure that the volume buttons control the media (tts) volume only
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Initialize TTS
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                // The German locale is applied only when initialization did not report ERROR.
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.GERMAN);
                }
            }
        });

        // Callers must supply this extra; without it getStringExtra returns null and the
        // contains() call below throws.
        intentReceived = getIntent().getStringExtra("customwordlistkey");
        // Picks the key set by the extra, e.g. "pvl_Sayings" or "pv_favs" selects proverb keys,
        // while "wl_Animals" or "favs" selects word keys.
        if (intentReceived.contains("pvl_") || intentReceived.equals("pv_favs")) {
            wlorpvl = "pvl_";
            proverbs = 1;
            favsstring = "pv_favs";
            wlliststring = "pv_wordliststring";
            slwl = "pv_selectedwordlist";
        } else {
            wlorpvl = "wl_";
            proverbs = 0;
            favsstring = "favs";
            wlliststring = "wordliststring";
            slwl = "selectedwordlist";
        }

        //ADVERTISEMENT
        AdView mAdView = findViewById(R.id.adView);
        // Ads are skipped for pro users and in proverb mode; the initialization callback is empty,
        // so loadAd does not wait for it.
        if (proversion == 1 || proverbs == 1) {
            mAdView.setVisibility(View.GONE);
        }
        else {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        // Must run after proverbs is set, because it picks the raw resource by that flag, and
        // before loadWords, which indexes into wordSamples.
        readWordDataBase();

        recyclerView = findViewById(R.id.recyclerViewcustomdisplay);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL)); //for vertical recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        expressionsList = new ArrayList<>();
        adapter = new RecyclerViewAdapter(this, expressionsList, this);
        expressionsList.clear();

        // Level lists are recognised only by these five exact keys; every other key is treated as
        // an ordinary list.
        if (intentReceived.equals("fach1string") || intentReceived.equals("fach2string") || intentReceived.equals("fach3string") || intentReceived.equals("fach4string") || intentReceived.equals("fach5string")) {
            karteiFach = 1;
        }
        else karteiFach = 0;

        // Any exception from the first load, such as a non-numeric token or an id beyond
        // wordSamples, is logged and reported by a toast; rows appended before the failure stay in
        // the list.
        try {
            loadWords();
        }catch (Exception e) {
            Log.e("error_loading:wordlist", "error_loading:wordlist");
            Toast.makeText(this, getString(R.string.error_loading_list), Toast.LENGTH_SHORT).show();
        }

        scrollbar = findViewById(R.id.bubble_scroll);
        scrollbar.attachToRecyclerView(recyclerView);
        scrollbar.setBubbleTextProvider(new BubbleTextProvider() {
            @Override
            public String provideBubbleText(int value) {
                // The bubble shows the upper-cased first letter of the entry at the scrolled
                // position in the adapter's list; an empty word would make substring throw.
                return adapter.expressionsList.get(value).getWord().substring(0, 1).toUpperCase();
            }
        });
    }

    /**
     * Offers the three sizes, stores the choice under "selectedtextsize" and rebuilds the
     * activity; the detail dialog reads the stored size each time it opens.
     */
    private void changeTextSize() {
        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        selectedTextSize = preferences.getInt("selectedtextsize", 1);

        String[] seekBarValues = {getString(R.string.small), getString(R.string.medium), getString(R.string.big)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The stored index, default 1, preselects the matching entry.
        builder.setSingleChoiceItems(seekBarValues, selectedTextSize, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int item) {
                if (item == 0) {
                    selectedTextSize = 0;
                    SharedPreferences.Editor editor = preferences.edit(); // to open the shared preference
                    editor.putInt("selectedtextsize", selectedTextSize); // editor to put the new value to be shared to the preference
                    // apply() writes to disk later but updates the in-memory preferences at once,
                    // so the activity recreated on the next line already reads the new value.
                    editor.apply();
                    recreate();
                }
                if (item == 1) {
                    selectedTextSize = 1;
                    SharedPreferences.Editor editor = preferences.edit(); // to open the shared preference
                    editor.putInt("selectedtextsize", selectedTextSize); // editor to put the new value to be shared to the preference
                    editor.apply();
                    recreate();
                }
                if (item == 2) {
                    selectedTextSize = 2;
                    SharedPreferences.Editor editor = preferences.edit(); // to open the shared preference
                    editor.putInt("selectedtextsize", selectedTextSize); // editor to put the new value to be shared to the preference
                    editor.apply();
                    recreate();
                }
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Resolves the key of the list to show, sets the toolbar title, then turns the stored id
     * string into Words rows appended to expressionsList.
     */
    private void loadWords() {
        favs = new int[0];

        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        // Maps the localized favorites label to the key "favs" before the key is used to read the
        // list.
        if (intentReceived.equals(getString(R.string.favorites))) {
            intentReceived = "favs";
        }
        wordListString = preferences.getString(wlliststring, getString(R.string.wordliststring_standard));

        // Level lists ignore the extra's number and pick their string from the stored level
        // "tfach", also giving the bar a title and colour per level.
        if(karteiFach == 1) {
            kfach = preferences.getInt("tfach", 0);
            if (kfach == 0) {
                // Level 1 has a built-in id list used until "fach1string" has been written; the
                // other levels default to empty.
                currentString = preferences.getString("fach1string", "75,533,442,914,794,825,1117,1010,59,687,1037,86,804,1178,657,927,881,480,221,195,1127,1167,111,980,774,247,5,220,467,864,170,943,728,808,129,645,354,461,603,1135,151,644,896,1169,568,678,779,565,514,939,189,956,564,81,624,1038,209,1044,222,126,491,412,225,614,1078,845,1158,756,345,413,295,175,1046,652,1162,460,446,740,197,424,910,631,199,828,381,137,693,109,357,135,855,469,36,768,174,251,1160,793,313,928,337,712,1093,538,771,385,643,227,166,759,615,436,333,468,893,371,904,630,299,782,50,743,1148,344,139,618,697,1015,848,483,474,1063,378,984,370,1009,1157,546,570,486,820,52,1145,201,1099,246,1142,405,1041,522,773,572,936,206,670,1062,1058,10,376,7,822,1020,35,895,1181,965,561,1146,553,727,501,306,441,336,717,616,300,953,0,1016,660,1163,63,147,922,204,859,805,31,599,517,1061,957,663,140,1184,897,512,507,1069");
                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.Level1));
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fach1)));
            }
            if (kfach == 1) {
                currentString = preferences.getString("fach2string", "");
                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.Level2));
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fach2)));
            }
            if (kfach == 2) {
                currentString = preferences.getString("fach3string", "");
                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.Level3));
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fach3)));
            }
            if (kfach == 3) {
                currentString = preferences.getString("fach4string", "");
                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.Level4));
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fach4)));
            }
            if (kfach == 4) {
                currentString = preferences.getString("fach5string", "");
                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.Level5));
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fach5)));
            }
        }
        else {
            currentString = preferences.getString(intentReceived, "");
        }
        //To show the wordlist name in toolbar title
        if (karteiFach == 0) {
            // Title is the key without its prefix, e.g. "wl_Animals" becomes "Animals" and the
            // favorites key becomes the localized favorites label.
            Objects.requireNonNull(getSupportActionBar()).setTitle(intentReceived.replace(wlorpvl, "").replace(favsstring, getString(R.string.favorites)));
        }
        // An empty list only shows a toast and appends no rows; updateRecyclerView still notifies
        // the adapter afterwards, so an emptied list shows no rows.
        if (currentString.equals("")) {
            Toast.makeText(this, getString(R.string.no_vocabulary_in_wordlist), Toast.LENGTH_SHORT).show();
        } else {
            // Every comma-separated token must parse as an integer, otherwise
            // NumberFormatException ends the load.
            String[] sParts = currentString.split(",");
            int[] iParts = new int[sParts.length];
            for (int i = 0; i < sParts.length; i++)
                iParts[i] = Integer.parseInt(sParts[i]);
            // Sorting shows entries in id order rather than the order they were added, e.g.
            // "12,3,7" becomes 3, 7, 12.
            Arrays.sort(iParts);
            for (int i1 = 0; i1 < iParts.length; i1++) {
                //extra for karteifach
                if(karteiFach == 1) {
                    // Level strings hold zero-based indices into wordSamples.
                    expressionsList.add(new Words(wordSamples.get(iParts[i1]).getWordId(), wordSamples.get(iParts[i1]).getWord(), wordSamples.get(iParts[i1]).getSynonym(), wordSamples.get(iParts[i1]).getIpa(), wordSamples.get(iParts[i1]).getPartofspeech(), wordSamples.get(iParts[i1]).getExample()));
                }
                else {
                    // Other lists hold one-based ids, so id 3 reads wordSamples index 2.
                    expressionsList.add(new Words(wordSamples.get(iParts[i1] - 1).getWordId(), wordSamples.get(iParts[i1] - 1).getWord(), wordSamples.get(iParts[i1] - 1).getSynonym(), wordSamples.get(iParts[i1] - 1).getIpa(), wordSamples.get(iParts[i1] - 1).getPartofspeech(), wordSamples.get(iParts[i1] - 1).getExample()));
                }
            }
            adapter.notifyDataSetChanged();
            // The adapter is attached only once rows exist; updateRecyclerView attaches it after
            // an empty load as well.
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Reads the raw database line by line, splits each line on ";" and appends one WordObject per
     * line to wordSamples.
     */
    private void readWordDataBase() {
        InputStream is;
        if(proverbs == 0) {
            is = getResources().openRawResource(R.raw.word_db);
        }
        else {
            is = getResources().openRawResource(R.raw.proverb_db);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        // try-with-resources closes the reader and with it the resource stream, even on error.
        try (reader) {
            while ((line = reader.readLine()) != null) {
                // A line with fewer fields than indexed below throws
                // ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
                String[] tokens = line.split(";");
                //Read the data
                WordObject sample = new WordObject();
                if(proverbs == 0) {
                    // Word lines are ordered id, word, IPA, synonym, part of speech, example; note
                    // that the Words constructor in loadWords takes synonym before IPA.
                    sample.setWordId(tokens[0]);
                    sample.setWord(tokens[1]);
                    sample.setIpa(tokens[2]);
                    sample.setSynonym(tokens[3]);
                    sample.setPartofspeech(tokens[4]);
                    sample.setExample(tokens[5]);
                }
                else {
                    // Proverb lines have three fields, and the third is stored as the synonym; the
                    // other fields are blank so the detail dialog shows them empty.
                    sample.setWordId(tokens[0]);
                    sample.setWord(tokens[1]);
                    sample.setIpa("");
                    sample.setSynonym(tokens[2]);
                    sample.setPartofspeech("");
                    sample.setExample("");
                }
                // Appending in file order is what lets loadWords treat an id as a position in this
                // list.
                wordSamples.add(sample);
            }
        } catch (IOException e1) {
            // On a read error the list keeps the lines read so far.
            Log.wtf("LinearPro", "Error reading", e1);
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever activity opened this one instead of navigating to a
        // declared parent.
        finish();
        return true;
    }

    @Override
    public void onListItemSelectedLongClick(Words words) {
        // In ordinary lists a long press toggles the word in the list on screen; since the word is
        // shown, it is there already and is removed.
        if (karteiFach != 1) {//extra for kartei
            putWordToSpecificWordList(words.getWordid(), intentReceived, words.getWord());//last is the current list you looking into
            updateRecyclerView();
        }
        else {
            // Level lists cannot be edited here, so a long press shows and speaks the word
            // instead.
            String texttospeech = words.getWord();
            Toast.makeText(this, texttospeech, Toast.LENGTH_SHORT).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The "(n)", "(m)" and "(f)" markers are stripped before speaking; the
                // four-argument speak exists from API 21, so older devices speak nothing.
                tts.speak(texttospeech.replace("(n)", "").replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
            }
            Toast.makeText(this, texttospeech, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onListItemSelectedClick(Words expressions) {

        // A new dialog is built for every tap, wired with speak, copy, search, share and list
        // actions for this entry.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.details_dialog);
        final TextView synonym = dialog.findViewById(R.id.synonym1);
        synonym.setText(expressions.getSynonym());
        final TextView ipa = dialog.findViewById(R.id.ipa1);
        ipa.setText(expressions.getIpa());
        final TextView partofspeech = dialog.findViewById(R.id.partofspeech1);
        partofspeech.setText(expressions.getPartofspeech());
        final TextView example = dialog.findViewById(R.id.example1);
        final ImageView gbook = dialog.findViewById(R.id.gbook);
        example.setText(expressions.getExample());
        // The icons go into fields so that checkIfFavorite and putWordToSpecificWordList can
        // update the heart of the dialog opened last.
        searchIcon = dialog.findViewById(R.id.gsearch1);
        favIcon = dialog.findViewById(R.id.gfav);
        shareIcon = dialog.findViewById(R.id.gshare1);

        //To set the heading and text size for definition page
        final TextView word = dialog.findViewById((R.id.word1));
        word.setText(expressions.getWord());
        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        // This local value shadows the field and is read fresh each time the dialog opens.
        int selectedTextSize = preferences.getInt("selectedtextsize", 1);
        // To set the texts to different size, depending on user preference
        if (selectedTextSize == 0) {
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        if (selectedTextSize == 1) {
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        if (selectedTextSize == 2) {
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        }

        //ONCLICK to Speak the Title word onClick in alertdialog to listen the word in German
        word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // QUEUE_FLUSH drops any speech still queued, so repeated taps do not pile up.
                    tts.speak(word.getText().toString().replace("(n)", "").replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });

        //ONCLICK to Speak the Synonym onClick in alertdialog to listen the word in German
        synonym.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(synonym.getText().toString().replace("(n)", "").replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });

        //ONCLICK to Speak the Example sentence onClick in alertdialog to listen the word in German
        example.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(example.getText().toString().replace("(n)", "").replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });

        //ONCLICK to copy the Title word to clipboard onLONG click in alertdialog
        word.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press so it does not also count as a click.
                clipData(word.getText());
                return true;
            }
        });

        //ONCLICK to open the book link in alertdialog
        gbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proverb mode and word mode each open their own book link.
                if (proverbs == 1) {
                    Uri gdlink = Uri.parse(getString(R.string.book2_link));
                    Intent gd = new Intent(Intent.ACTION_VIEW, gdlink);
                    startActivity(gd);
                } else {
                    Uri gdlink = Uri.parse(getString(R.string.book_link));
                    Intent gd = new Intent(Intent.ACTION_VIEW, gdlink);
                    startActivity(gd);
                }
            }
        });

        //ONCLICK to copy the Synonym to clipboard onLONG click in alertdialog
        synonym.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clipData(synonym.getText());
                return true;
            }
        });

        //ONCLICK to copy the Example sentence to clipboard onLONG click in alertdialog
        example.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clipData(example.getText());
                return true;
            }
        });

        //ONCLICK to search the word onClick in alertdialog
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomWordListActivity.this, WebViewActivity.class);
                // WebViewActivity receives the query "define " followed by the shown word.
                intent.putExtra("webviewkey", ("define " + word.getText()));
                startActivity(intent);
            }
        });

        //ONCLICK to share the word onClick in alertdialog
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_long));
                // Shared text is the word, a blank line, the synonym, a blank line and the app
                // link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, (word.getText() + "\n\n" + (synonym.getText()) + "\n\n" + getString(R.string.app_link)));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_word_via)));
            }
        });

        //ICON CHANGE IF FAVOURITE - AS FIRST INDICATION
        checkIfFavorite(Integer.parseInt(expressions.getWordid()) - 1);

        //ONCLICK to add word to favoriteListString in alertdialog
        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without pro, the heart works only in proverb mode; otherwise the user is sent to
                // PurchaseActivity.
                if (proversion == 1 || proverbs == 1) {
                    // Word ids are one-based, so subtracting 1 gives the wordSamples index that
                    // openAddToWordList expects.
                    openAddToWordList(Integer.parseInt(expressions.getWordid()) - 1);
                } else {
                    Toast.makeText(CustomWordListActivity.this, getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(CustomWordListActivity.this, PurchaseActivity.class));
                }
            }
        });

        //ONLONGCLICK TO ADD TO WORDLIST QUICKLY
        favIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (proversion == 1 || proverbs == 1) {
                    // A long press on the heart toggles favorites directly, skipping the
                    // list-selection dialog.
                    putWordToSpecificWordList(expressions.getWordid(), favsstring, expressions.getWord());
                } else {
                    Toast.makeText(CustomWordListActivity.this, getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(CustomWordListActivity.this, PurchaseActivity.class));
                }
                return true;
            }
        });
        dialog.show();
    }

    //FOR CHECKING IF WORD ALREADY FAVORITE TO CHANGE THE ICON
    private void checkIfFavorite(int position) {
        // Ids are compared as strings, so tokens must be stored exactly as getWordId returns them;
        // an empty list splits to a single "" and so matches nothing.
        currentString = preferences.getString(favsstring, "");
        String[] favCheckArray = currentString.split(",");
        // position must be a valid wordSamples index, or get() throws.
        if (Arrays.asList(favCheckArray).contains(wordSamples.get(position).getWordId())) {
            favIcon.setImageResource(R.drawable.ic_favs_red);
        } else favIcon.setImageResource(R.drawable.ic_fav_grey);//default

    }

    //Methode to copy content to clipBoard
    private void clipData(final CharSequence words) {
        Toast.makeText(getApplicationContext(), words + " " + getString(R.string.copied), Toast.LENGTH_SHORT).show();
        ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text under the fixed label "label".
        ClipData clipData = ClipData.newPlainText("label", words);
        clipboard.setPrimaryClip(clipData);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_word_list, menu);

        //show search button in ToolBar
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.action_search2);
        searchView = (SearchView) menuItem.getActionView();
        // Ties the search view to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        //listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                adapter.getFilter().filter(query);
                // The bubble scrollbar is hidden while a filter is active and shown again once the
                // query is empty.
                if (query.length() > 0) {
                    scrollbar.setVisibility(View.GONE);
                } else {
                    scrollbar.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the SearchView's own handling of the event in place.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                adapter.getFilter().filter(query);
                if (query.length() > 0) {
                    scrollbar.setVisibility(View.GONE);
                } else {
                    scrollbar.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // Level lists cannot be cleared, deleted or switched from here, so only these three items
        // are hidden.
        if (karteiFach == 1) { //extra for kartei
            menu.findItem(R.id.deletewordlist).setVisible(false);
            menu.findItem(R.id.clearwordlist).setVisible(false);
            menu.findItem(R.id.choosewordlist).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; anything else goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.changetextsize) {
            changeTextSize();
            return true;
        }

        if (id == R.id.share) {
            shareMethod();
            return true;
        }

        if (id == R.id.clearwordlist) {
            emptyCurrentWordList();
            return true;
        }

        if (id == R.id.deletewordlist) {
            deleteCurrentWordList();
            return true;
        }

        if (id == R.id.choosewordlist) {
            openCustomWordList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void shareMethod() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Shares the app link rather than any list content.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
        sendIntent.putExtra(Intent.EXTRA_TEXT, (getString(R.string.app_link)));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
    }

    public void emptyCurrentWordList() {
        // After confirmation only the content under the current key is emptied; the key stays in
        // the registry, so the list still appears in the dialogs.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        SharedPreferences.Editor editor = preferences.edit();
                        //Empty only the list content and keep the list name
                        editor.putString(intentReceived,"");
                        editor.apply();
                        // Reloading with the empty string shows the "no vocabulary" toast and
                        // leaves no rows.
                        updateRecyclerView();
                        Toast.makeText(CustomWordListActivity.this, getString(R.string.wordlistcleared), Toast.LENGTH_SHORT).show();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.clear_current_word_list_confirmation)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    private void updateRecyclerView(){
        expressionsList.clear();
        loadWords();
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    public void deleteCurrentWordList() {
        // After confirmation the current list is removed from the registry and its content
        // emptied, then the activity closes.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The registry is read again at click time, not when the dialog was built.
                        wordListString = preferences.getString(wlliststring, getString(R.string.wordliststring_standard));
                        String[] wordlist = wordListString.split(",");
                        SharedPreferences.Editor editor = preferences.edit();
                        //If favorite default List Name is selected then empty only listcontent and not remove listname from favoritelist
                        if (intentReceived.equals(favsstring)) {
                            editor.putString(intentReceived,"");
                            editor.apply();
                        }
                        //check if last item
                        else if(intentReceived.equals(wordlist[wordlist.length - 1])) {
                            // When the key is the last entry, everything from its preceding comma
                            // is cut, e.g. "A,B,wl_X" deleting "wl_X" becomes "A,B".
                            editor.putString(wlliststring, wordListString.substring(0, wordListString.lastIndexOf("," + intentReceived)));
                            editor.putString(intentReceived,"");
                        }
                        else {
                            // Matching with commas on both sides removes only a whole name, e.g.
                            // "A,B,wl_X,wl_Y" deleting "wl_X" becomes "A,B,wl_Y".
                            editor.putString(wlliststring, wordListString.replace("," + intentReceived + ",", ","));
                            editor.putString(intentReceived,"");
                        }
                        // The stored selection is reset to 1, the favorites slot, so it no longer
                        // points at the removed position.
                        editor.putInt(slwl, 1);
                        editor.apply();
                        Toast.makeText(CustomWordListActivity.this, getString(R.string.wordlistdeleted), Toast.LENGTH_SHORT).show();
                        // The list no longer exists, so this screen closes.
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_current_word_list_confirmation)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    /**
     * position is a wordSamples index; the dialog shows all list names and adds or removes that
     * entry in the chosen list.
     */
    private void openAddToWordList(final int position) {
        wordListString = preferences.getString(wlliststring, getString(R.string.wordliststring_standard));
        selectedWordList = preferences.getInt(slwl, 1);
        // grouplist holds the real keys, while the prefix-stripped copy is for display; both split
        // the same string, so their indices match.
        final String[] grouplist = wordListString.split(",");
        final String[] grouplistwithoutwlorpvl = wordListString.replace(wlorpvl, "").split(",");
        //Dialog box for grouplist selection
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomWordListActivity.this);
        // Entry 0 creates a new list, entry 1 is favorites and entries from 2 are custom lists;
        // the stored index preselects an entry.
        builder.setTitle(wordSamples.get(position).getWord() + " "+ getString(R.string.add_to_wordlist)).setSingleChoiceItems(grouplistwithoutwlorpvl, selectedWordList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // A tap acts at once on the tapped entry, then stores its index and closes the
                // dialog.
                if (item == 0) {
                    createNewWordList(false, position);
                }
                //Favorite is chosen
                if (item == 1){
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), favsstring, wordSamples.get(position).getWord());
                }
                if (item > 1) { //to not include the "Add new list name" and "favorite" for indexing
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), grouplist[item], wordSamples.get(position).getWord());
                }
                // Storing the index makes the next dialog preselect the same list.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(slwl, item);
                editor.apply();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), null);
        // The positive button acts on the index stored when the dialog opened; that index must
        // still be below the number of registry entries for grouplist to be read.
        builder.setPositiveButton(getString(R.string.add_remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (selectedWordList == 0) {
                    createNewWordList(false, position);
                }
                if (selectedWordList == 1) {
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), favsstring, wordSamples.get(position).getWord());
                }
                if (selectedWordList > 1) { //to not include the "Add new list name" and "favorite" for indexing
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), grouplist[selectedWordList], wordSamples.get(position).getWord());
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks for a list name; with dontaddtowordlist true it opens or creates that list, otherwise
     * it adds the entry at position to it, creating the list if needed.
     */
    private void createNewWordList(final boolean dontaddtowordlist, final int position) {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.createnewwordlist, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);
        final EditText userInputDialogEditText = promptsView.findViewById(R.id.userInputListname);
        // set dialog message
        builder.setCancelable(false).setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = preferences.edit();
                // to initialize the string
                wordListString = preferences.getString(wlliststring, getString(R.string.wordliststring_standard));
                String[] listKeys = wordListString.split(",");
                // Underscores become hyphens, so a name can never contain the "wl_" or "pvl_"
                // prefix that the dialogs strip from the whole registry, and commas become ";"
                // since commas separate entries, e.g. "my_list, A" becomes "my-list; A".
                userInputText = userInputDialogEditText.getText().toString().replace("_", "-").replace(",", ";");
                // Typing the favorites key or its localized label targets favorites and never
                // creates a duplicate registry entry.
                if (userInputText.equals(favsstring) || userInputText.equals(getString(R.string.favorites))) {
                    if (dontaddtowordlist) {
                        // In open mode the matching list is shown in a new activity on top of this
                        // one.
                        Intent intent = new Intent(CustomWordListActivity.this, CustomWordListActivity.class);
                        intent.putExtra("customwordlistkey", favsstring);
                        startActivity(intent);
                    } else {
                        //add word
                        putWordToSpecificWordList(wordSamples.get(position).getWordId(), favsstring, wordSamples.get(position).getWord());
                    }
                } else {
                    if (dontaddtowordlist) {
                        //Check if list name exists and when opening list with exisiting list name while choosing custom list from list
                        if (ArrayUtils.contains(listKeys, wlorpvl + userInputText)) {
                            // An existing name opens that list without touching the registry.
                            Intent intent = new Intent(CustomWordListActivity.this, CustomWordListActivity.class);
                            intent.putExtra("customwordlistkey", wlorpvl + userInputText);
                            startActivity(intent);
                        }
                        // To add a new list name
                        else {
                            // to initialize the string
                            wordListString = preferences.getString(wlliststring, getString(R.string.wordliststring_standard));
                            // A new name is appended at the end, so its index equals the old entry
                            // count. That is why slwl is set to listKeys.length, which selects
                            // the new list next time.
                            editor.putString(wlliststring, wordListString + "," + wlorpvl + userInputText);
                            editor.putInt(slwl, listKeys.length);
                            editor.apply();
                            // The new list is empty, so the opened screen shows the "no
                            // vocabulary" toast.
                            Intent intent = new Intent(CustomWordListActivity.this, CustomWordListActivity.class);
                            intent.putExtra("customwordlistkey", wlorpvl + userInputText);
                            startActivity(intent);
                        }
                    } else {
                        //Add the list name only if it does not exist yet, when pressing "add new list name" while selecting the list in "add word to list" in wordlist
                        if (!ArrayUtils.contains(listKeys, wlorpvl + userInputText)) {
                            //Replace , in list name with ; as , is used as seperator in sharedpreferences
                            userInputText = userInputText.replace(",", ";");
                            // E.g. a registry with three entries gains ",wl_Food" at the end and
                            // slwl becomes 3, the new entry's index.
                            newCurrentListString = wordListString + "," + wlorpvl + userInputText;
                            editor.putString(wlliststring, newCurrentListString);
                            editor.putInt(slwl, listKeys.length);
                            editor.apply();
                        }
                        // The key is built the same way for new and existing names, and the entry
                        // is then toggled in that list, so an entry already present is removed.
                        String listtoadd = wlorpvl + userInputText;
                        putWordToSpecificWordList(wordSamples.get(position).getWordId(), listtoadd, wordSamples.get(position).getWord());
                    }
                }
            }
        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        final AlertDialog alertDialogAndroid = builder.create();
        // show it
        alertDialogAndroid.show();
        //This is to enable OK button only when text is typed in EditText
        alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        // Any text, even spaces only, enables saving; the disable call just above comes after
        // show() because AlertDialog creates its buttons only when it is shown.
        userInputDialogEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }

    //Method to add a word to the relevant wordlist that was selected
    private void putWordToSpecificWordList(final String wordid, String listtoadd, String word) {
        // Toggles wordid in the list stored under listtoadd: it is added when absent and removed
        // when present, then the result is written back.
        SharedPreferences.Editor editor = preferences.edit();
        currentString = preferences.getString(listtoadd, "");
        String listtoaddFinal;
        String listnameToast;
        String[] favIds = currentString.split(",");

        // Toast name without prefix, with the favorites key shown as the localized label.
        listnameToast = listtoadd.replace(wlorpvl, "").replace(favsstring, getString(R.string.favorites));

        // An empty list becomes just the id, with no leading comma.
        if (currentString.equals("")) {
            listtoaddFinal = wordid;
            Toast.makeText(this, word + " " + getString(R.string.to) + " " + listnameToast + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
        }
        //To Remove the Item if already exists
        else if (ArrayUtils.contains(favIds, wordid)) {
            // Removal keeps the comma layout: the only id leaves "", and an id in the middle is
            // cut with both commas, e.g. removing 7 from "3,7,9" gives "3,9".
            if (favIds.length == 1) {
                listtoaddFinal = "";
            } else if (wordid.equals(favIds[0])) {
                // Removing the first id rebuilds from index 1, e.g. "3,7,9" without 3 becomes
                // "7,9".
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < favIds.length; i++) {
                    if (i == favIds.length - 1) sb.append(favIds[i]);
                    else sb.append(favIds[i]).append(",");
                }
                listtoaddFinal = sb.toString();
            } else if (wordid.equals(favIds[favIds.length - 1])) {
                // Removing the last id rebuilds up to the second to last, e.g. "3,7,9" without 9
                // becomes "3,7".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < favIds.length - 1; i++) {
                    if (i == favIds.length - 2) sb.append(favIds[i]);
                    else sb.append(favIds[i]).append(",");
                }
                listtoaddFinal = sb.toString();
            } else listtoaddFinal = currentString.replace("," + wordid + ",", ",");
            Toast.makeText(this, word + " " + getString(R.string.from) + " " + listnameToast + " " + getString(R.string.removed), Toast.LENGTH_SHORT).show();
        } else {
            // New ids are appended unsorted, e.g. "3,7" plus 9 gives "3,7,9"; loadWords sorts them
            // when displaying.
            listtoaddFinal = currentString + "," + wordid;
            Toast.makeText(this, word + " " + getString(R.string.to) + " " + listnameToast + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
        }

        editor.putString(listtoadd, listtoaddFinal);
        editor.apply();

        // The rows are reloaded only when the changed list is the one on screen.
        if(listtoadd.equals(intentReceived)) {
            updateRecyclerView();
        }
        // favIcon stays null until a detail dialog has opened, for example after a long press in
        // the favorites list, so the refresh is wrapped and a failure is only logged.
        if(listtoadd.equals(favsstring)) {
            try {
                //ICON CHANGE IF FAVORITE
                checkIfFavorite(Integer.parseInt(wordid)-1);
            }
            catch(Exception e) {
                Log.e("error_setting_favs", "error_setting_favs");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Shutdown TTS
        if (tts != null) {
            // stop() ends any speech in progress before shutdown() releases the engine, and both
            // run before the superclass call.
            tts.stop();
            tts.shutdown();
            Log.d("TTS", "TTS Destroyed");
        }
        super.onDestroy();
    }

    /*STARTING THE WORDLIST SELECTION TO OPEN THE WORDLIST*/
    private void openCustomWordList() {
        // Shows the registry with the same layout as openAddToWordList and opens the chosen list
        // in a new activity, leaving this one in the back stack.
        wordListString = preferences.getString(wlliststring, getString(R.string.wordliststring_standard));
        selectedWordList = preferences.getInt(slwl, 1);
        final String[] grouplist = wordListString.split(",");
        final String[] grouplistwithoutwlorpvl = wordListString.replace(wlorpvl, "").split(",");
        //Dialogbox for grouplist selection
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomWordListActivity.this);
        builder.setTitle(getString(R.string.open_wordlist)).setSingleChoiceItems(grouplistwithoutwlorpvl, selectedWordList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Entry 0 asks for a name in open mode; the position argument is not read there.
                if (item == 0) {
                    createNewWordList(true, 0);
                }
                if (item == 1) {
                    Intent intent = new Intent(CustomWordListActivity.this, CustomWordListActivity.class);
                    // In proverb mode favorites is opened with the fixed key "pv_favs"; otherwise
                    // the registry's entry 1 is used.
                    if(proverbs == 1) intent.putExtra("customwordlistkey", "pv_favs");
                    else intent.putExtra("customwordlistkey", grouplist[item]);
                    startActivity(intent);
                }
                if (item > 1) {
                    Intent intent = new Intent(CustomWordListActivity.this, CustomWordListActivity.class);
                    intent.putExtra("customwordlistkey", grouplist[item]);
                    startActivity(intent);
                }

                // The tapped index is stored so the next selection dialog preselects it.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(slwl, item);
                editor.apply();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), null);
        // As in openAddToWordList, this acts on the index stored when the dialog opened.
        builder.setPositiveButton(getString(R.string.open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedWordList == 0) {
                    createNewWordList(true, 0);
                }
                if (selectedWordList == 1) {
                    Intent intent = new Intent(CustomWordListActivity.this, CustomWordListActivity.class);
                    if(proverbs == 1) intent.putExtra("customwordlistkey", "pv_favs");
                    else intent.putExtra("customwordlistkey", grouplist[selectedWordList]);
                    startActivity(intent);
                }
                if (selectedWordList > 1) {
                    Intent intent = new Intent(CustomWordListActivity.this, CustomWordListActivity.class);
                    intent.putExtra("customwordlistkey", grouplist[selectedWordList]);
                    startActivity(intent);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
