/*
 * Shows one German word entry at a time from a semicolon-separated raw resource, with its IPA,
 * part of speech, synonym and example, and lets the user step, jump or pick random entries while
 * the index is kept in shared preferences. Every display change goes through setPosition, which
 * reads the entry at the shared position field, refreshes the favourite icon and saves the index
 * so the next view resumes there. Word lists are stored as comma-separated id strings under
 * preference keys: "favs" for favourites and keys prefixed "wl_" for user lists, whose names are
 * held in the "wordliststring" preference. Adding or removing an entry toggles its id in one of
 * those strings, and several actions check the stored "proversion" flag and open PurchaseActivity
 * while it is 0.
 */
package com.ixranix.gedesp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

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
import java.util.Random;

/**
 * Fragment for the word tab; it also handles swipe-to-refresh, which rebuilds the whole activity.
 */
public class Tab2Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Text views filled from the current entry by setPosition; the tap, long-press and share
     * handlers read their text back.
     */
    private TextView word, ipa, partofspeech, synonym, example, wordId;
    /**
     * Entries parsed from the raw word database, in file order; position indexes into this list.
     */
    private List<WordObject> wordSamples = new ArrayList<>();
    /**
     * German text-to-speech engine, created in onCreateView and shut down in onDestroy.
     */
    private TextToSpeech tts;
    private SharedPreferences preferences;
    private ImageView randomWord, favIcon;
    /**
     * position is the index of the shown entry; randomMode mirrors the "randombooleanword"
     * preference, where 1 means the arrow buttons pick a random entry.
     */
    private int position, randomMode;
    /**
     * wsize is the bound used when wrapping or randomising the position, read from the "wsize"
     * preference with a default of 600; proversion and pvPurchased are 0 while the matching
     * purchase has not been recorded.
     */
    private int selectedWordList, proversion, wsize, pvPurchased;
    /**
     * Scratch strings shared by the word-list methods; currentString is overwritten by each method
     * that reads a list, so its value only holds within one call.
     */
    private String wordListString, currentString, newCurrentListString, userInputText;
    /**
     * Random source for random-mode navigation.
     */
    private Random ra = new Random();
    SwipeRefreshLayout sr;


    /**
     * Binds the views, loads settings and the word database, restores the last position and wires
     * up every click handler, in that order, because setPosition needs both the views and the
     * parsed entries to exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") final View v = inflater.inflate(R.layout.tab2_fragment, container, false);
        //noinspection ConstantConditions
        wordId = v.findViewById(R.id.wordid);
        word = v.findViewById(R.id.rv_word);
        ipa = v.findViewById(R.id.ipa);
        partofspeech = v.findViewById(R.id.partofspeech);
        synonym = v.findViewById(R.id.synonym);
        example = v.findViewById(R.id.example);
        favIcon = v.findViewById(R.id.gfav1);
        ImageView lettersC = v.findViewById(R.id.lettersc);
        TextView wordsize = v.findViewById(R.id.wordsize);
        randomWord = v.findViewById(R.id.random_word);
        ImageView back = v.findViewById(R.id.back);
        ImageView forth = v.findViewById(R.id.forth);
        ImageView gsearch = v.findViewById(R.id.gsearch);
        ImageView gshare = v.findViewById(R.id.gshare);
        sr = v.findViewById(R.id.sr2);
        sr.setOnRefreshListener(this);
        //word size
        //noinspection ConstantConditions
        preferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        // These three values are read once per view, so a purchase made elsewhere only takes
        // effect after the view is created again, for example through swipe-to-refresh.
        wsize = preferences.getInt("wsize", 600);
        proversion = preferences.getInt("proversion", 0);
        pvPurchased = preferences.getInt("donationpvpro", 0);
        //set wordsize
        wordsize.setText("/" + wsize);
        //TextToSpeech
        if (tts != null) { tts.shutdown(); } // the engine of an earlier view of this fragment
        // The locale is set in the init callback, because the engine cannot accept a language
        // until initialisation has reported success.
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    //reading in German
                    tts.setLanguage(Locale.GERMAN);
                }
            }
        });
        //read in word Database
        readWordDataBase();
        //noinspection ConstantConditions
        preferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        // Text size preference: 0, 1 and 2 pick small, medium and large sizes in sp, with 1 as the
        // default; any other value keeps the sizes from the layout.
        int sts = preferences.getInt("selectedtextsize", 1);
        if (sts == 0) {
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        if (sts == 1) {
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        if (sts == 2) {
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        }
        //ListenerClicks
        word.setOnClickListener(new View.OnClickListener() {
            @Override
            /*Speak when word clicked*/
            public void onClick(View v) {
                // The four-argument speak call exists from API 21, so on older devices a tap does
                // not speak.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The "(n)", "(m)" and "(f)" markers are removed so the engine reads only the
                    // word, e.g. "Haus (n)" is spoken as "Haus ".
                    tts.speak(word.getText().toString().replace("(n)", "").replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });
        example.setOnClickListener(new View.OnClickListener() {
            @Override
            /*Speak when example clicked*/
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(example.getText().toString().replace("(n)", "").replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });
        synonym.setOnClickListener(new View.OnClickListener() {
            @Override
            /*Speak when synonym clicked*/
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(synonym.getText().toString().replace("(n)", "").replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });
        //Copy the word to clipboard on longclick
        word.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the normal tap, which speaks the word,
            // does not fire as well.
            public boolean onLongClick(View v) {
                clipData(word.getText());
                return true;
            }
        });
        synonym.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                clipData(synonym.getText());
                return true;
            }
        });
        example.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                clipData(example.getText());
                return true;
            }
        });
        //FLOATING ACTION BUTTON
        FloatingActionButton fab2 = v.findViewById(R.id.float2);
        //if app is not purchased
        if (proversion == 0) {
            // The floating button is a purchase shortcut that exists only in the free version.
            fab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                }
            });//if app is purchased
        } else {
            // Once the pro flag is set, the button is hidden rather than given a handler.
            fab2.hide();
        }
        //get last word position
        //noinspection ConstantConditions
        preferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        // Restores the index saved by the last setPosition call, 0 on first start.
        position = preferences.getInt("position", 0);
        // Fills the text views with the restored entry before any handler runs.
        setPosition();
        //setimages for random
        randomMode = preferences.getInt("randombooleanword", 0);
        // Shows the green icon at startup when random mode was left on.
        if (randomMode == 1) {
            randomWord.setImageResource(R.drawable.ic_random_green);
        }
        // Toggles random mode and saves it at once, so the arrow handlers, which read the
        // preference on each click, follow the new setting.
        randomWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rereads the stored value, because the field may be stale if the mode changed
                // elsewhere.
                randomMode = preferences.getInt("randombooleanword", 0);
                if (randomMode == 1) {
                    randomWord.setImageResource(R.drawable.ic_random);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("randombooleanword", 0);
                    editor.apply();
                    Toast.makeText(getActivity(), getString(R.string.randomoff), Toast.LENGTH_SHORT).show();
                }
                // randomMode itself is not changed in the block above, so only one of the two
                // branches runs per click even though the second is a separate if.
                if (randomMode == 0) {
                    randomWord.setImageResource(R.drawable.ic_random_green);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("randombooleanword", 1);
                    editor.apply();
                    Toast.makeText(getActivity(), getString(R.string.randomon), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //back
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In random mode the previous-arrow also jumps to a random entry instead of
                // stepping back.
                randomMode = preferences.getInt("randombooleanword", 0);
                if (randomMode == 1) {
                    // nextInt(wsize - 1) returns 0 to wsize - 2, e.g. 0 to 598 for the default
                    // 600.
                    position = ra.nextInt(wsize - 1);
                } else {
                    position--;
                }
                // Going back from the first entry wraps to the last one, index wsize - 1.
                if (position < 0) {
                    position = wsize - 1;
                    setPosition();
                } else {
                    setPosition();
                }
            }
        });
        // A long press moves back 25 entries with wrap-around.
        back.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                position = position - 25;
                if (position < 0) {
                    // Adds the negative overshoot to wsize, e.g. position 10 with wsize 600 gives
                    // -15 and then 585.
                    position = wsize + position;
                    setPosition();
                } else {
                    setPosition();
                }
                return true;
            }
        });
        //forth
        forth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same random rule as the back arrow, reading the preference on each click.
                randomMode = preferences.getInt("randombooleanword", 0);
                if (randomMode == 1) {
                    position = ra.nextInt(wsize - 1);
                } else {
                    position++;
                }
                // Stepping past the last valid index, wsize - 1, wraps back to 0.
                if (position < wsize) {
                    setPosition();
                } else {
                    position = 0;
                    setPosition();
                }
            }
        });
        forth.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press moves forward 25 entries with wrap-around.
                position = position + 25;
                if (position < wsize) {
                    setPosition();
                } else {
                    // Subtracts wsize to wrap, e.g. position 590 with wsize 600 gives 615 and then
                    // 15.
                    position = position - wsize;
                    setPosition();
                }
                return true;
            }
        });
        // Passes the shown word to the web view screen via defineGoogle.
        gsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defineGoogle();
            }
        });

        //SHAREMETHOD
        gshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the shown word, its synonym and the app link as plain text through the
                // system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_long));
                // word.getText() returns a CharSequence, and the string concatenation turns it
                // into text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, word.getText() + "\n\n" + synonym.getText() +
                        "\n\n" + getString(R.string.app_link));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.shareword)));
            }
        });
        //favs
        currentString = preferences.getString("favs", "");
        // "favs" holds a comma-separated list of word ids; an empty preference splits into a
        // single empty string, so no id matches.
        String[] favIds = currentString.split(",");
        //listcontains
        boolean wordIdIsPresent = Arrays.asList(favIds).contains(wordSamples.get(position).getWordId());
        //currentTutorialIsFav
        if (wordIdIsPresent) {
            // Red heart when the shown entry's id is in favourites, grey otherwise, matching
            // checkIfFavorite.
            favIcon.setImageResource(R.drawable.ic_favs_red);
        } else {
            favIcon.setImageResource(R.drawable.ic_fav_grey);
        }
        // A tap opens the list picker; in the free version it shows a notice and opens the
        // purchase screen.
        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // proversion was read when the view was created, so it does not pick up a purchase
                // made in the meantime.
                if (proversion == 0) {
                    Toast.makeText(getActivity(), getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                } else {
                    openAddToWordList();
                }
            }
        });

        // A long press toggles the entry in favourites directly, skipping the list picker.
        favIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (proversion == 0) {
                    Toast.makeText(getActivity(), getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                } else {
                    // putWordToSpecificWordList adds the id if absent or removes it if present,
                    // then refreshes the heart icon.
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), "favs", wordSamples.get(position).getWord());
                }
                return true;
            }
        });
        //imageclickgo to letter
        lettersC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCertainLetter();
            }
        });
        // The root view is returned to the fragment manager, which attaches it.
        return v;
    }

    /**
     * Opens a letter picker with the current word's first letter preselected; choosing a letter
     * jumps to a fixed index for that choice and shows it through setPosition.
     */
    private void goToCertainLetter() {
        // Lower-casing lets capitalised German nouns match the lower-case cases below.
        String lowerCaseWord = String.valueOf(word.getText()).toLowerCase();
        // Takes the first character as a one-character string so it can be switched on.
        String firstLetter = lowerCaseWord.substring(0, 1);
        // Stays 0, the "A" row, when the first character matches none of the cases below, such as
        // a digit or "ß".
        int checkedItem = 0;
        // Umlauts share the row of their base letter, e.g. "ä" selects A, "ö" O and "ü" U.
        switch (firstLetter) {
            case "a":
            case "ä":
                checkedItem = 0;
                break;
            case "b":
                checkedItem = 1;
                break;
            case "c":
                checkedItem = 2;
                break;
            case "d":
                checkedItem = 3;
                break;
            case "e":
                checkedItem = 4;
                break;
            case "f":
                checkedItem = 5;
                break;
            case "g":
                checkedItem = 6;
                break;
            case "h":
                checkedItem = 7;
                break;
            case "i":
                checkedItem = 8;
                break;
            case "j":
                checkedItem = 9;
                break;
            case "k":
                checkedItem = 10;
                break;
            case "l":
                checkedItem = 11;
                break;
            case "m":
                checkedItem = 12;
                break;
            case "n":
                checkedItem = 13;
                break;
            case "o":
            case "ö":
                checkedItem = 14;
                break;
            case "p":
                checkedItem = 15;
                break;
            case "q":
                checkedItem = 16;
                break;
            case "r":
                checkedItem = 17;
                break;
            case "s":
                checkedItem = 18;
                break;
            case "t":
                checkedItem = 19;
                break;
            case "u":
            case "ü":
                checkedItem = 20;
                break;
            case "v":
                checkedItem = 21;
                break;
            case "w":
                checkedItem = 22;
                break;
            case "x":
                checkedItem = 23;
                break;
            case "y":
                checkedItem = 24;
                break;
            case "z":
                checkedItem = 25;
                break;
        }
        // The free version lists only A to I, nine rows; the pro version lists the full alphabet.
        String[] langarray = proversion == 0 ? new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I"}
                : new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
                "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        // Uses the activity as the dialog context; requireNonNull makes a detached fragment fail
        // here with a NullPointerException.
        AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        // Single-choice list: which is the row index of the clicked letter, from 0 to 25.
        alert.setSingleChoiceItems(langarray, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each row index selects a fixed starting index in wordSamples, e.g. row 1, "B",
                // sets position to 150.
                if (which == 0) {
                    position = 0;
                }
                if (which == 1) {
                    position = 150;
                }
                if (which == 2) {
                    position = 198;
                }
                if (which == 3) {
                    position = 205;
                }
                if (which == 4) {
                    position = 289;
                }
                if (which == 5) {
                    position = 372;
                }
                if (which == 6) {
                    position = 435;
                }
                if (which == 7) {
                    position = 490;
                }
                if (which == 8) {
                    position = 540;
                }
                if (which == 9) {
                    position = 645;
                }
                if (which == 10) {
                    position = 654;
                }
                if (which == 11) {
                    position = 733;
                }
                if (which == 12) {
                    position = 772;
                }
                if (which == 13) {
                    position = 815;
                }
                if (which == 14) {
                    position = 837;
                }
                if (which == 15) {
                    position = 868;
                }
                if (which == 16) {
                    position = 947;
                }
                if (which == 17) {
                    position = 953;
                }
                if (which == 18) {
                    position = 995;
                }
                if (which == 19) {
                    position = 1080;
                }
                if (which == 20) {
                    position = 1105;
                }
                if (which == 21) {
                    position = 1138;
                }
                if (which == 22) {
                    position = 1167;
                }
                // Rows 23, 24 and 25, the letters X, Y and Z, all set the same index, 1186.
                if (which == 23) {
                    position = 1186;
                }
                if (which == 24) {
                    position = 1186;
                }
                if (which == 25) {
                    position = 1186;
                }
                // Shows and saves the new position before closing the dialog.
                setPosition();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Shows the entry at position, refreshes the heart icon and saves position under "position".
     */
    private void setPosition() {
        //noinspection ConstantConditions
        preferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        // Rereads favourites so checkIfFavorite compares against the stored value.
        currentString = preferences.getString("favs", "");
        // Runs before the text views are filled; it only uses the id of the entry at position, so
        // the order does not matter for the result.
        checkIfFavorite();
        // wordSamples.get throws IndexOutOfBoundsException when position is not below the number
        // of parsed entries.
        word.setText(wordSamples.get(position).getWord());
        ipa.setText(wordSamples.get(position).getIpa());
        partofspeech.setText(wordSamples.get(position).getPartofspeech());
        synonym.setText(wordSamples.get(position).getSynonym());
        example.setText(wordSamples.get(position).getExample());
        wordId.setText(wordSamples.get(position).getWordId());
        // apply writes asynchronously, so quick repeated navigation costs no blocking disk writes.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("position", position);
        editor.apply();
    }

    /**
     * Shares only the app link, with the long title as subject; used by the share menu item.
     */
    public void shareMethod() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_long));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_link));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
    }

    //WordDataBase Input
    private void readWordDataBase() {
        // Opens the bundled raw resource word_db and decodes it as UTF-8, so umlauts and IPA
        // symbols read correctly.
        InputStream is = getResources().openRawResource(R.raw.word_db);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        // Try-with-resources on an existing variable closes the reader, and with it the stream,
        // when reading ends or fails.
        try (reader) {
            // Each line becomes one entry; each line needs at least six fields, or indexing the
            // tokens throws an ArrayIndexOutOfBoundsException that the IOException handler does
            // not catch.
            while ((line = reader.readLine()) != null) {
                Log.d("StartActivity", "Line: " + line);
                // Split by ';'
                String[] tokens = line.split(";");
                // Read the data
                WordObject sample = new WordObject();
                // Field order in the file is id, word, IPA, synonym, part of speech, example, so
                // the fourth field is the synonym and the fifth the part of speech.
                sample.setWordId(tokens[0]);
                sample.setWord(tokens[1]);
                sample.setIpa(tokens[2]);
                sample.setSynonym(tokens[3]);
                sample.setPartofspeech(tokens[4]);
                sample.setExample(tokens[5]);
                // Entries are appended in file order, so list index and file line number match.
                wordSamples.add(sample);
                Log.d("StartActivity", "Just created: " + sample);
            }
        } catch (IOException e) {
            // A read failure is only logged, so the list keeps the entries parsed before the
            // failure.
            Log.wtf("LinearPro", "Error reading", e);
            e.printStackTrace();
        }
    }

    /**
     * Registers the options menu during creation so onCreateOptionsMenu is called for this
     * fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; the fragment takes the flag into account when the menu is
        // built later.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds the tab menu items to the host activity's options menu.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tab, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each handled item returns true to consume the selection; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The search item is consumed with no action here.
            return true;
        }
        // Opens the purchase screen.
        if (id == R.id.donate) {
            startActivity(new Intent(getActivity(), PurchaseActivity.class));
            return true;
        }
        if (id == R.id.impressum) {
            startActivity(new Intent(getActivity(), ImpressumActivity.class));
            return true;
        }
        // Opening a word list is a pro feature; free users see a notice and the purchase screen.
        if (id == R.id.favs) {
            // Uses proversion from view creation, not a fresh preference read.
            if (proversion == 0) {
                Toast.makeText(getActivity(), getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(), PurchaseActivity.class));
            } else {
                openCustomWordList();
            }
            return true;
        }
        if (id == R.id.share) {
            shareMethod();
            return true;
        }
        // Proverbs are gated by a separate purchase flag, pvPurchased, read from "donationpvpro".
        if (id == R.id.ProverbActivity) {
            if (pvPurchased == 0) {
                // Shows a purchase prompt dialog whose button opens the purchase screen; the
                // dialog itself stays open.
                final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
                dialog.setContentView(R.layout.dialogbuyproverb);
                final LinearLayout buyBtn = dialog.findViewById(R.id.layout_activate_proverbs);
                buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), PurchaseActivity.class));
                    }
                });
                dialog.show();
            } else {
                startActivity(new Intent(getActivity(), ProverbsTabActivity.class));
            }
            return true;
        }

        // Opens the link stored in the book_link string resource in a browser.
        if (id == R.id.booknav) {
            Uri uri = Uri.parse(getString(R.string.book_link));
            Intent browser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(browser);
            return true;
        }

        // Lets the activity or other fragments handle items not matched above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recreating the activity rebuilds this fragment, so settings and purchase flags are read
     * again; the refresh spinner is not stopped here, because the fragment is replaced.
     */
    @Override
    public void onRefresh() {
        //noinspection ConstantConditions
        getActivity().recreate();
    }

    //FOR ALERTDIALOG REMOVE ADDTOWORDLIST
    private void openAddToWordList() {
        //put string
        wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
        // Index of the last used row, default 1; it preselects the row and also drives the
        // positive button.
        selectedWordList = preferences.getInt("selectedwordlist", 1);
        // Raw preference keys, indexed the same way as the rows, used to look up the list key for
        // rows above 1.
        final String[] separatedWordliststring = wordListString.split(",");
        // Display labels: the same entries with "wl_" removed, so row order matches the raw keys.
        final String[] langarray = wordListString.replace("wl_", "").split(",");
        // Rows: 0 creates a new list, 1 is the favourites list, higher rows are user lists.
        AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        // The title names the current word so the user sees which entry will be toggled.
        alert.setTitle(wordSamples.get(position).getWord() + " " + getString(R.string.add_to_wordlist))
                .setSingleChoiceItems(langarray, selectedWordList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //first entry creates a new wordlist
                        if (which == 0) {
                            // Opens the name prompt in add mode, so the word is added to the new
                            // list once it is saved.
                            createNewWordList(false);
                        }
                        // Row 1 always uses the "favs" key, whatever label the stored string has
                        // there.
                        if (which == 1) {
                            putWordToSpecificWordList(wordSamples.get(position).getWordId(), "favs", wordSamples.get(position).getWord());
                        }
                        // For user lists, the key comes from the unstripped string, e.g. "wl_Work"
                        // instead of the label "Work".
                        if (which > 1) {
                            putWordToSpecificWordList(wordSamples.get(position).getWordId(), separatedWordliststring[which], wordSamples.get(position).getWord());
                        }
                        //save last selected entry
                        SharedPreferences.Editor editor = preferences.edit();
                        // Remembers the clicked row as the default for the next time either list
                        // dialog opens.
                        editor.putInt("selectedwordlist", which);
                        editor.apply();
                        dialog.dismiss();
                    }
                });
        // Cancel has no listener; the dialog just closes with nothing changed.
        alert.setNegativeButton(getString(R.string.cancel), null);
        // The positive button toggles the entry in the row that was selected when the dialog
        // opened.
        alert.setPositiveButton(getString(R.string.add_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button acts on the index read when the dialog opened, not
                        // on a row clicked afterwards, because the click handler writes only the
                        // preference.
                        if (selectedWordList == 0) {
                            createNewWordList(false);
                        }
                        if (selectedWordList == 1) {
                            putWordToSpecificWordList(wordSamples.get(position).getWordId(), "favs", wordSamples.get(position).getWord());
                        }
                        if (selectedWordList > 1) {
                            putWordToSpecificWordList(wordSamples.get(position).getWordId(), separatedWordliststring[selectedWordList], wordSamples.get(position).getWord());
                        }
                    }
                }
        );
        alert.create().show();
    }

    /**
     * Prompts for a list name; with dontaddtowordlist true it opens that list in
     * CustomWordListActivity, creating it first if needed, otherwise it adds the current entry to
     * it.
     */
    private void createNewWordList(final boolean dontaddtowordlist) {
        LayoutInflater li = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.createnewwordlist, null);
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(Objects.requireNonNull(getContext()));
        alert.setView(promptsView);
        final EditText userInputDialogEditText = promptsView.findViewById(R.id.userInputListname);
        //Input dialog createNewList
        alert.setCancelable(false).setPositiveButton(getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The editor is created up front and shared by the branches that register
                        // a new list name.
                        SharedPreferences.Editor editor = preferences.edit();
                        // Reread when saved, so a list created since the dialog opened is counted.
                        wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
                        final String[] separatedWordliststring = wordListString.split(",");
                        // Underscores become hyphens and commas become semicolons, so the name
                        // cannot contain the comma that separates stored list names.
                        userInputText = userInputDialogEditText.getText().toString().replace("_", "-").replace(",", ";");
                        // Typing "favs" or the localised favourites label targets the built-in
                        // list instead of creating a "wl_" list.
                        if (userInputText.equals("favs") || userInputText.equals(getString(R.string.favorites))) {
                            // In open mode this shows the favourites list; in add mode it toggles
                            // the current entry there.
                            if (dontaddtowordlist) {
                                Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                                myIntent.putExtra("customwordlistkey", "favs");
                                Objects.requireNonNull(getActivity()).startActivity(myIntent);
                            } else {
                                putWordToSpecificWordList(wordSamples.get(position).getWordId(), "favs", wordSamples.get(position).getWord());
                            }
                        } else {
                            //openCustomWordList
                            if (dontaddtowordlist) {
                                // A name that already exists opens that list without changing the
                                // stored names.
                                if (ArrayUtils.contains(separatedWordliststring, "wl_" + userInputText)) {
                                    Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                                    myIntent.putExtra("customwordlistkey", "wl_" + userInputText);
                                    Objects.requireNonNull(getActivity()).startActivity(myIntent);
                                } else {
                                    // A new name is appended as "wl_" plus the name, and then the
                                    // new list is opened.
                                    wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
                                    String newCurrentListString = wordListString + "," + "wl_" + userInputText;
                                    editor.putString("wordliststring", newCurrentListString);
                                    // The old entry count is the index of the appended name, e.g.
                                    // three stored entries make the new list row 3, so it is
                                    // preselected next time.
                                    editor.putInt("selectedwordlist", separatedWordliststring.length);
                                    editor.apply();
                                    Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                                    myIntent.putExtra("customwordlistkey", "wl_" + userInputText);
                                    Objects.requireNonNull(getActivity()).startActivity(myIntent);
                                }
                            } else {
                                // In add mode the name is registered only if absent; either way
                                // the entry is then toggled in that list.
                                if (!ArrayUtils.contains(separatedWordliststring, "wl_" + userInputText)) {
                                    userInputText = userInputText.replace(",", ";");
                                    // Assigns the field newCurrentListString, unlike the open
                                    // branch, which uses a local of the same name.
                                    newCurrentListString = wordListString + "," + "wl_" + userInputText;
                                    editor.putString("wordliststring", newCurrentListString);
                                    // Same index rule as above: the appended list becomes the
                                    // preselected row.
                                    editor.putInt("selectedwordlist", separatedWordliststring.length);
                                    editor.apply();
                                }
                                // Toggles the entry in the named list; for a new list the stored
                                // id string starts out empty, so the id is added.
                                putWordToSpecificWordList(wordSamples.get(position).getWordId(), "wl_" + userInputText, wordSamples.get(position).getWord());
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The dialog is not cancelable by back or outside touch, so the
                                // cancel button is the way to close it without saving.
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final androidx.appcompat.app.AlertDialog alertDialogAndroid = alert.create();
        // show it
        alertDialogAndroid.show();
        // Buttons exist only after show(), so the positive button is disabled here until a name is
        // typed.
        alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        // Only afterTextChanged does work; the other two callbacks are required by the interface.
        userInputDialogEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables saving for any non-empty text, including names made only of spaces.
                if (TextUtils.isEmpty(s)) {
                    alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }

    //REGISTER WORDITEM TO DIFFERENT WORDLISTS AND REMOVE
    private void putWordToSpecificWordList(String wordId, String wordListName, String word) {
        // Toggles wordId in the comma-separated id string stored under wordListName: adds it if
        // absent, removes it if present, shows a toast naming the word and list, then refreshes
        // the heart icon.
        SharedPreferences.Editor editor = preferences.edit();
        // A list that was never written reads as an empty string.
        currentString = preferences.getString(wordListName, "");
        String newCurrentListString;
        // Display name for the toast: "wl_" is removed and "favs" becomes the localised favourites
        // label.
        final String listDisplayName = wordListName.replace("wl_", "").replace("favs", getString(R.string.favorites));
        // An exact-match array is used so id "1" does not match inside "12".
        String[] separatedWordliststring = currentString.split(",");
        boolean wordIdIsPresent = ArrayUtils.contains(separatedWordliststring, wordId);

        // First entry of an empty list is stored alone, with no leading comma.
        if (currentString.equals("")) {
            newCurrentListString = wordId;
            Toast.makeText(getActivity(), word + " " + getString(R.string.to) + " " + listDisplayName + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
        } else {
            if (wordIdIsPresent) {
                // Removing the only id leaves an empty string, so the list returns to its empty
                // state.
                if (separatedWordliststring.length == 1) {
                    newCurrentListString = "";
                } else {
                    // Removing the first id rebuilds the string from the rest, e.g. "3,7,9"
                    // without 3 gives "7,9".
                    if (wordId.equals(separatedWordliststring[0])) {
                        StringBuilder tstring = new StringBuilder();
                        for (int i = 1; i < separatedWordliststring.length; i++) {
                            if (i == separatedWordliststring.length - 1) {
                                tstring.append(separatedWordliststring[i]);
                            } else {
                                tstring.append(separatedWordliststring[i]).append(",");
                            }
                        }
                        newCurrentListString = tstring.toString();
                    } else if (wordId.equals(separatedWordliststring[separatedWordliststring.length - 1])) {
                        // Removing the last id rebuilds from all but the last token, e.g. "3,7,9"
                        // without 9 gives "3,7".
                        StringBuilder tstring = new StringBuilder();
                        for (int i = 0; i < separatedWordliststring.length - 1; i++) {
                            if (i == separatedWordliststring.length - 2) {
                                tstring.append(separatedWordliststring[i]);
                            } else {
                                tstring.append(separatedWordliststring[i]).append(",");
                            }
                        }
                        newCurrentListString = tstring.toString();
                    } else {
                        // A middle id is removed with its surrounding commas, e.g. "3,7,9" without
                        // 7 gives "3,9"; an id at neither end is matched between commas.
                        newCurrentListString = currentString.replace("," + wordId + ",", ",");
                    }
                }
                Toast.makeText(getActivity(), word + " " + getString(R.string.from) + " " + listDisplayName + " " + getString(R.string.removed), Toast.LENGTH_SHORT).show();
            } else {
                // A new id is appended at the end, e.g. "3,7" plus 9 gives "3,7,9".
                newCurrentListString = currentString + "," + wordId;
                Toast.makeText(getActivity(), word + " " + getString(R.string.to) + " " + listDisplayName + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
            }
        }
        // The whole list is written back under its own key.
        editor.putString(wordListName, newCurrentListString);
        editor.apply();
        // Updates the heart icon in case the changed list is favourites; for other lists the icon
        // stays the same.
        checkIfFavorite();
    }

    /**
     * Sets the heart icon red or grey depending on whether the shown entry's id is in "favs".
     */
    private void checkIfFavorite() {
        // Rereads the stored favourites so a change just applied is taken into account.
        currentString = preferences.getString("favs", "");
        String[] favIds = currentString.split(",");
        //listcontains
        boolean wordIdIsPresent = Arrays.asList(favIds).contains(wordSamples.get(position).getWordId());
        //currentTutorialIsFav
        if (wordIdIsPresent) {
            favIcon.setImageResource(R.drawable.ic_favs_red);
        } else {
            favIcon.setImageResource(R.drawable.ic_fav_grey);
        }
    }

    /**
     * Lists the stored word lists and opens the chosen one in CustomWordListActivity, or, for row
     * 0, prompts for a list to create and open.
     */
    private void openCustomWordList() {
        //put string
        wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
        // Shares the "selectedwordlist" index with the add dialog, so both preselect the same row.
        selectedWordList = preferences.getInt("selectedwordlist", 1);
        // Keys used for the intent extra, while the labels below have "wl_" removed.
        final String[] separatedWordliststring = wordListString.split(",");
        final String[] langarray = wordListString.replace("wl_", "").split(",");
        AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        alert.setTitle(getString(R.string.open_wordlist))
                .setSingleChoiceItems(langarray, selectedWordList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //first entry creates a new wordlist
                        if (which == 0) {
                            //opencustomwordlistway
                            createNewWordList(true);
                        }
                        // Unlike the add dialog, row 1 is opened by its stored key, not mapped to
                        // "favs".
                        if (which > 0) {
                            Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                            // The list screen receives the raw preference key under
                            // "customwordlistkey".
                            myIntent.putExtra("customwordlistkey", separatedWordliststring[which]);
                            Objects.requireNonNull(getActivity()).startActivity(myIntent);
                        }
                        //save last selected entry
                        SharedPreferences.Editor editor = preferences.edit();
                        // Saves the clicked row as the new default for both list dialogs.
                        editor.putInt("selectedwordlist", which);
                        editor.apply();
                        dialog.dismiss();
                    }
                });
        alert.setNegativeButton(getString(R.string.cancel), null);
        alert.setPositiveButton(getString(R.string.open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As in the add dialog, the positive button uses the row preselected when
                        // the dialog opened.
                        if (selectedWordList == 0) {
                            createNewWordList(true);//opencustomwordlistway
                        }
                        // Opens the preselected list by its raw key.
                        if (selectedWordList > 0) {
                            Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                            myIntent.putExtra("customwordlistkey", separatedWordliststring[selectedWordList]);
                            Objects.requireNonNull(getActivity()).startActivity(myIntent);
                        }
                    }
                }
        );
        alert.create().show();
    }

    /**
     * Opens the in-app web view with the text "define " followed by the shown word.
     */
    private void defineGoogle() {
        Intent myIntent = new Intent(getContext(), WebViewActivity.class);
        // WebViewActivity receives the query text under "webviewkey".
        myIntent.putExtra("webviewkey", "define " + word.getText());
        Objects.requireNonNull(getActivity()).startActivity(myIntent);
    }

    /**
     * Releases the speech engine when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // stop ends any speech in progress before shutdown frees the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            Log.d("TTS", "TTS Destroyed");
        }
        super.onDestroy();
    }

    /**
     * Copies the given text to the system clipboard as plain text and confirms it with a toast.
     */
    private void clipData(CharSequence word) {
        // The toast appears before the copy, so it is shown even if getting the clipboard service
        // fails.
        Toast.makeText(getContext(), word + " " + getString(R.string.copied), Toast.LENGTH_SHORT).show();
        ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
        // The fixed label "label" names the clip; the copied text is the argument as passed.
        ClipData clip = ClipData.newPlainText("label", word);
        clipboard.setPrimaryClip(clip);
    }
}
