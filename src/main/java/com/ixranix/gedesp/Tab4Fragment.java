/*
 * Runs a four-choice vocabulary quiz over word indices kept in five level boxes plus a sixth box
 * for finished words, each persisted in SharedPreferences as a comma-separated string.
 * updateFachStrings turns those strings into the int arrays fach1 to fach6 and points currentfach
 * at the box of the stored level; many handlers call it again, so the preferences stay the source
 * of truth and the arrays are rebuilt copies. setQuizDisplay shows the word at an index into
 * wordSamples and spreads its synonym and three distractors of a matching part of speech over the
 * buttons. A correct answer goes through correctMethod, which a second later moves the id to the
 * next box with upgradeId and shows the next word. readWordDataBase and wortartArrays must run
 * before any display call, since every lookup indexes wordSamples and the distractor pools.
 */
package com.ixranix.gedesp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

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

public class Tab4Fragment extends Fragment{

    /**
     * The four answer buttons; setQuizDisplay writes the correct synonym into one of them at
     * random and distractors into the other three, and the click handlers judge an answer only by
     * comparing a button's text with the current word's synonym.
     */
    private Button tbtnone;
    private Button tbtntwo;
    private Button tbtnthree;
    private Button tbtnfour;
    /**
     * Shows the score; tapping it asks whether to reset the score to zero.
     */
    private TextView tpoints;
    /**
     * Ends up showing the size of the current box: savePosition, visibilityGone and the last step
     * of onCreateView all write currentfach.length into it.
     */
    private TextView tpositionTv;
    private String tpointsString;
    /**
     * Level label in the header; tapping it opens the level chooser built by
     * chooseKarteifachSimple.
     */
    private TextView karteifach;
    /**
     * Shows the word being asked; tapping it speaks the word and repeats it in a toast.
     */
    private Button tquizzQuestion;
    /**
     * Opens CustomWordListActivity for the preference key of the box on screen.
     */
    private ImageView karteilist;
    private SharedPreferences preferences;
    /**
     * Selected level 0 to 4, copied from the "tfach" preference; updateFachStrings maps 0 to fach1
     * up to 4 to fach5, and a value outside that range leaves currentfach as it was.
     */
    private int tfach;
    /**
     * Sound switch read from "audiostate" in playSoundFile; 1 plays sounds, any other value keeps
     * them silent.
     */
    private int audiostate;
    /**
     * The box being quizzed; it is only ever set to one of fach1 to fach5, so the list button can
     * find the box's key by comparing references instead of contents.
     */
    private int[] currentfach;
    /**
     * Word indices into wordSamples for each box, parsed from the matching preference string;
     * fach6 holds finished words and is never made the current box, only counted in the stats
     * dialog.
     */
    private int[] fach1;
    private int[] fach2;
    private int[] fach3;
    private int[] fach4;
    private int[] fach5;
    private int[] fach6;
    /**
     * Holds the answer buttons; hidden together with them whenever the current box is empty.
     */
    private RelativeLayout tbuttonlayout;
    /**
     * Shown when the current box is empty and the level is below 4; tapping it moves the stored
     * level up by one.
     */
    private RelativeLayout emptyButton;
    /**
     * Header row whose background colour follows the selected level.
     */
    private RelativeLayout rlfach;


    /**
     * Last player created by playSoundFile; kept only so onDestroy can release it.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Speech engine for the question and long-pressed answers; German is set once the engine has
     * started.
     */
    private TextToSpeech tts;

    /**
     * Pro flag from the "proversion" preference, read only in onCreateView: 0 sends favourites and
     * word lists to PurchaseActivity, 1 hides the upgrade rows in the info and stats dialogs.
     */
    private int proversion;
    /**
     * Read from the same "proversion" key; correctMethod uses it to decide whether the upgrade
     * prompt is shown.
     */
    private int tproversion;
    /**
     * Flag from "donationpvpro"; 0 makes the proverbs menu item show the buy dialog instead of
     * opening the proverbs screen.
     */
    private int tpvpurchased;

    /**
     * Raw box strings as last read by updateFachStrings; upgradeId edits copies of them, and
     * correctMethod checks the first five for emptiness to detect that every word is finished.
     */
    private String fach1string;
    private String fach2string;
    private String fach3string;
    private String fach4string;
    private String fach5string;
    private String fach6string;
    /**
     * Index into currentfach of the word on screen, persisted as "tposition1"; updateFachStrings
     * reloads it from preferences, so a changed value must be saved with savePosition before the
     * next reload or the stored value replaces it.
     */
    private int fachposition;
    /**
     * Score, raised by 10 per correct answer and persisted as "tpunktestand"; the pop-up
     * thresholds in correctMethod compare against it.
     */
    private int tpointsint;
    /**
     * Shared source for the correct-button slot and the distractor indices.
     */
    private Random random = new Random();
    /**
     * Distractor pools of synonyms grouped by part of speech, filled from wordSamples by
     * wortartArrays; setQuizDisplay draws three random entries from the pool that matches the
     * asked word.
     */
    private List<String> tsubstantivList = new ArrayList<>();
    private List<String> tadjektivList = new ArrayList<>();
    private List<String> tverbList = new ArrayList<>();

    // Favorites
    private ImageView favIcon;
    /**
     * Shares the current word, its synonym and the app link.
     */
    private ImageView shareIcon;
    /**
     * Cached copy of the "favs" list; checkIfFavorite reloads it before each use.
     */
    private String currentStringfav;
    /**
     * Receives the correct-answer and book-link events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Index of the last chosen row in the word-list dialogs, stored as "selectedwordlist"; it
     * preselects that row and decides what the positive button does.
     */
    private int selectedWordList;
    /**
     * Comma-separated keys of all word lists from "wordliststring"; the dialogs treat index 0 as
     * creating a new list, index 1 as the favourites list "favs" and later entries as "wl_" keys.
     */
    private String wordListString;
    /**
     * Name typed into the new-list dialog after '_' and ',' have been replaced.
     */
    private String userInputText;
    /**
     * List-key string with a newly added list appended, written back as "wordliststring".
     */
    private String newCurrentListString;

    /**
     * Every row of word_db in file order; box ids are used directly as indices into this list, so
     * the ids stored in the boxes only make sense against this row order.
     */
    private List<WordObject> wordSamples = new ArrayList<>();


    /**
     * The system recreates fragments through a public no-argument constructor, so none of the
     * setup happens here.
     */
    public Tab4Fragment() {
        // default constructor
    }

    /**
     * Inflates the layout, loads preferences, boxes and the word database, wires every listener
     * and shows a word of the current box, or the empty state when that box has no words.
     */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab4_fragment, container, false);

        // FIND BUTTONS
        tbtnone = rootView.findViewById(R.id.tbutton1);
        tbtntwo = rootView.findViewById(R.id.tbutton2);
        tbtnthree = rootView.findViewById(R.id.tbutton3);
        tbtnfour = rootView.findViewById(R.id.tbutton4);
        tpoints = rootView.findViewById(R.id.tpoints);
        ImageView back = rootView.findViewById(R.id.tback);
        ImageView forth = rootView.findViewById(R.id.tforth);
        tpositionTv = rootView.findViewById(R.id.tposition);
        ImageView tstats = rootView.findViewById(R.id.tstats);
        karteifach = rootView.findViewById(R.id.karteifach);
        rlfach = rootView.findViewById(R.id.rlfach);
        tquizzQuestion = rootView.findViewById(R.id.tquizzQuestion);
        karteilist = rootView.findViewById(R.id.karteilist);
        ImageView info = rootView.findViewById(R.id.info);
        favIcon = rootView.findViewById(R.id.tgfav1);
        shareIcon = rootView.findViewById(R.id.tgshare);
        tbuttonlayout = rootView.findViewById(R.id.tllayoutdrei);

        emptyButton = rootView.findViewById(R.id.emptybutton);

        // All keys this fragment reads and writes live in this one private preferences file, which
        // many methods reopen before use.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);

        // GET INSTANCE OF FIREBASE ANALYTICS
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Read only here, so the pro flag holds for the life of this view.
        proversion = preferences.getInt("proversion", 0);
        // Empty arrays keep the box fields non-null until updateFachStrings replaces them a few
        // lines below.
        fach1 = new int[0];
        fach2 = new int[0];
        fach3 = new int[0];
        fach4 = new int[0];
        fach5 = new int[0];
        fach6 = new int[0];

        // Read again inside updateFachStrings, which overwrites this value with the same stored
        // position.
        fachposition = preferences.getInt("tposition1", 0);
        tproversion = preferences.getInt("proversion", 0);
        tpvpurchased = preferences.getInt("donationpvpro", 0);

        // Must run before anything reads currentfach: it sets currentfach, the header colour and
        // the level label for the stored level.
        updateFachStrings();

        // SET LISTENERS
        karteifach.setOnClickListener(view -> chooseKarteifachSimple());

        // Opens the per-box counts dialog, whose rows also switch the level.
        tstats.setOnClickListener(view -> showStats());

        if (tts != null) { tts.shutdown(); } // the engine of an earlier view of this fragment
        // German is applied inside the init callback because the engine only accepts settings once
        // it reports a status other than ERROR.
        tts = new TextToSpeech(getActivity(), status -> {
            if(status != TextToSpeech.ERROR) {
                tts.setLanguage(Locale.GERMAN);
            }
        });

        // Maps the current box to its preference key by reference; fach1 is the fallback, so level
        // 0 needs no test, and fach6 never comes up because it is never the current box.
        karteilist.setOnClickListener(view -> {

            String listName = "fach1string";

            if(currentfach == fach2) {listName = "fach2string";}
            if(currentfach == fach3) {listName = "fach3string";}
            if(currentfach == fach4) {listName = "fach4string";}
            if(currentfach == fach5) {listName = "fach5string";}

            Intent customWordListActivity = new Intent(getContext(), CustomWordListActivity.class);
            customWordListActivity.putExtra("customwordlistkey", listName);
            Objects.requireNonNull(getContext()).startActivity(customWordListActivity);

        });


        // Steps back one word with wraparound; colours of all four buttons are reset first so a
        // green or red mark doesn't carry over to the new word.
        back.setOnClickListener(view -> {

            // UNCOLOR BUTTONS
            tbtnone.setBackgroundResource(R.drawable.colorgradient);
            tbtntwo.setBackgroundResource(R.drawable.colorgradient);
            tbtnthree.setBackgroundResource(R.drawable.colorgradient);
            tbtnfour.setBackgroundResource(R.drawable.colorgradient);

            // Only moves when the box holds more than one word. Example with 5 words: position 0
            // becomes -1, then -1 + 5 = 4, the last word.
            if(currentfach.length > 1) {
                fachposition = fachposition - 1;
                if(fachposition < 0) {fachposition = fachposition + currentfach.length;}
                // Saved before setQuizDisplay because that call reloads fachposition from
                // preferences through updateFachStrings.
                savePosition();
                tquizzQuestion.setText(wordSamples.get(currentfach[fachposition]).getWord());
                setQuizDisplay(currentfach[fachposition]);
            }
        });

        // Steps forward one word with the same wraparound and the same colour reset as the back
        // arrow.
        forth.setOnClickListener(view -> {

            // UNCOLOR BUTTONS
            tbtnone.setBackgroundResource(R.drawable.colorgradient);
            tbtntwo.setBackgroundResource(R.drawable.colorgradient);
            tbtnthree.setBackgroundResource(R.drawable.colorgradient);
            tbtnfour.setBackgroundResource(R.drawable.colorgradient);

            if(currentfach.length > 1) {
                fachposition = fachposition + 1;
                // Example with 5 words: position 4 becomes 5, which is not below 5, so 5 - 5 = 0,
                // the first word.
                if (fachposition >= currentfach.length) {
                    fachposition = fachposition - currentfach.length;
                }

                savePosition();
                tquizzQuestion.setText(wordSamples.get(currentfach[fachposition]).getWord());
                setQuizDisplay(currentfach[fachposition]);
            }
        });

        info.setOnClickListener(view -> {
            showinfo();
        });

        // Moves the stored level up by one, 0 to 1 up to 3 to 4. The branches test the field
        // tfach, which none of them changes, so only one branch runs per tap; at level 4 no branch
        // matches and the level stays.
        emptyButton.setOnClickListener(view -> {

            preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
            tfach = preferences.getInt("tfach", 0);
            if(tfach == 0) {
                rlfach.setBackgroundResource(R.color.fach2);
                karteifach.setText(getString(R.string.Level2));
                karteifach.setTextColor(getResources().getColor(R.color.lightgrey));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("tfach", 1);
                editor.apply();
                currentfach = fach2;
            }
            if(tfach == 1) {
                rlfach.setBackgroundResource(R.color.fach3);
                karteifach.setText(R.string.Level3);
                karteifach.setTextColor(getResources().getColor(R.color.lightgrey));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("tfach", 2);
                editor.apply();
                currentfach = fach3;
            }
            if(tfach == 2) {
                rlfach.setBackgroundResource(R.color.fach4);
                karteifach.setText(R.string.Level4);
                karteifach.setTextColor(getResources().getColor(R.color.lightgrey));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("tfach", 3);
                editor.apply();
                currentfach = fach4;
            }
            if(tfach == 3) {
                rlfach.setBackgroundResource(R.color.fach5);
                karteifach.setText(R.string.Level5);
                karteifach.setTextColor(getResources().getColor(R.color.lightgrey));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("tfach", 4);
                editor.apply();
                currentfach = fach5;
                // Level 4 is the last level, so there is no next level for the button to offer.
                emptyButton.setVisibility(View.GONE);
            }

            // Reloads the arrays and fachposition and sets currentfach again from the level
            // written above.
            updateFachStrings();

            // The new level can be empty as well; then the empty state is shown again instead of a
            // question.
            if(currentfach.length == 0) {
                visibilityGone();
            } else {
            // set everything
                tbtnone.setVisibility(View.VISIBLE);
                tbtntwo.setVisibility(View.VISIBLE);
                tbtnthree.setVisibility(View.VISIBLE);
                tbtnfour.setVisibility(View.VISIBLE);
                favIcon.setVisibility(View.VISIBLE);
                karteilist.setVisibility(View.VISIBLE);
                shareIcon.setVisibility(View.VISIBLE);
                tbuttonlayout.setVisibility(View.VISIBLE);

                emptyButton.setVisibility(View.GONE);
                fachposition = 0;
                setQuizDisplay(currentfach[fachposition]);
                savePosition();
            }



        });

        // Score defaults to 0 when nothing is stored yet.
        tpointsint = preferences.getInt("tpunktestand", 0);
        tpointsString = Integer.toString(tpointsint);
        tpoints.setText(tpointsString);
        fachposition = preferences.getInt("tposition1", 0);

        // Asks for confirmation before clearing the score.
        tpoints.setOnClickListener(view -> {
            // Call setPositive button listener

            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                // Both buttons share this listener; only the positive one resets the score,
                // display and stored value.
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    Toast.makeText(getActivity(), getString(R.string.score_deleted), Toast.LENGTH_SHORT).show();
                    tpoints.setText("0");
                    tpointsint = 0;
                    savePoints(tpointsint);
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
            builder.setMessage(getString(R.string.delete_score)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
        });

        // Order matters: wortartArrays reads the first 1200 entries of wordSamples that
        // readWordDataBase fills, so the database must be read first and hold at least 1200 rows.
        readWordDataBase();
        wortartArrays();

        currentStringfav = preferences.getString("favs", "");
        // Colours the heart icon for the word that is shown first.
        checkIfFavorite();

        // Non-pro users are sent to the purchase screen; pro users get the dialog for choosing a
        // word list.
        favIcon.setOnClickListener(view -> {
            if(proversion == 0) {
                Toast.makeText(getActivity(), getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(), PurchaseActivity.class));
            } else {
                openAddToWordList();
            }
        });

        // Long press toggles the current word in favourites directly; returning true consumes the
        // press so the normal click doesn't follow.
        favIcon.setOnLongClickListener(view -> {
            if(proversion == 0) {
                Toast.makeText(getActivity(), getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(), PurchaseActivity.class));
            } else {
                putWordToSpecificWordList(wordSamples.get(currentfach[fachposition]).getWordId(), "favs", wordSamples.get(currentfach[fachposition]).getWord());
            }
            return true;
        });


        // The shared text is the question, the word's synonym and the app link, separated by blank
        // lines.
        shareIcon.setOnClickListener(view -> {

            // CREATE THE SHARE LINK
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_long));
            sendIntent.putExtra(Intent.EXTRA_TEXT, tquizzQuestion.getText() + "\n\n" +
                    wordSamples.get(currentfach[fachposition]).getSynonym() + "\n\n"+
                    getString(R.string.app_link));
            startActivity(Intent.createChooser(sendIntent, getString(R.string.shareword)));
        });


        // With words in the box the first question is shown; otherwise the empty state replaces
        // the quiz controls.
        if (currentfach.length > 0) {

            // DEFINE THE INITIAL POSITION
            if(fachposition >= currentfach.length) {
                // A stored position past the end is reduced by the box length once: position 12 in
                // a box of 10 becomes 2.
                fachposition = fachposition - currentfach.length;
                savePosition();
            }

            // Shows the word index plus one; the last step of this method overwrites the text with
            // the box size.
            tpositionTv.setText(Integer.toString(currentfach[fachposition] + 1));

            // setQuizDisplay below writes all four buttons again, with the synonym on a random
            // one.
            tbtnone.setText(wordSamples.get(currentfach[fachposition]).getSynonym());


            setQuizDisplay(currentfach[fachposition]);

        } else {visibilityGone();}

        // Speaks the question with the "(n)", "(m)" and "(f)" markers removed. The four-argument
        // speak exists from API 21, so older devices only get the toast.
        tquizzQuestion.setOnClickListener(view -> {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(tquizzQuestion.getText().toString().replace("(n)","").replace("(m)","").replace("(f)",""), TextToSpeech.QUEUE_FLUSH, null, null);
            }
            Toast.makeText(getContext(), tquizzQuestion.getText(), Toast.LENGTH_SHORT).show();
        });

        // Disabled at once so a double tap can't score twice. A correct answer stays disabled
        // until correctMethod re-enables all four a second later; a wrong one is reset after its
        // own one-second delay. Any button whose text equals the synonym counts as correct,
        // including a distractor drawn with the same text.
        tbtnone.setOnClickListener(view -> {
            tbtnone.setEnabled(false);
            // No word is compared when the box is empty; the button then stays disabled.
            if (currentfach.length > 0) {
                if (tbtnone.getText().toString().equals(wordSamples.get(currentfach[fachposition]).getSynonym())) {
                    tbtnone.setBackgroundResource(R.drawable.colorgradientgreen);
                    correctMethod();
                } else {
                    tbtnone.setBackgroundResource(R.drawable.colorgradientred);
                    playSoundFile(R.raw.wrong);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        tbtnone.setBackgroundResource(R.drawable.colorgradient);
                        tbtnone.setEnabled(true);
                    }, 1000);
                }
            }
        });

        // Same flow as the first answer button.
        tbtntwo.setOnClickListener(view -> {
            tbtntwo.setEnabled(false);
            if (currentfach.length > 0) {
                if (tbtntwo.getText().toString().equals(wordSamples.get(currentfach[fachposition]).getSynonym())) {
                    tbtntwo.setBackgroundResource(R.drawable.colorgradientgreen);
                    correctMethod();
                } else {
                    tbtntwo.setBackgroundResource(R.drawable.colorgradientred);
                    playSoundFile(R.raw.wrong);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        tbtntwo.setBackgroundResource(R.drawable.colorgradient);
                        tbtntwo.setEnabled(true);
                    }, 1000);
                }
            }
        });

        // Same flow as the first answer button.
        tbtnthree.setOnClickListener(view -> {
            tbtnthree.setEnabled(false);
            if (currentfach.length > 0) {
                if (tbtnthree.getText().toString().equals(wordSamples.get(currentfach[fachposition]).getSynonym())) {
                    tbtnthree.setBackgroundResource(R.drawable.colorgradientgreen);
                    correctMethod();
                } else {
                    tbtnthree.setBackgroundResource(R.drawable.colorgradientred);
                    playSoundFile(R.raw.wrong);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        tbtnthree.setBackgroundResource(R.drawable.colorgradient);
                        tbtnthree.setEnabled(true);
                    }, 1000);
                }
            }
        });

        // Same flow as the first answer button.
        tbtnfour.setOnClickListener(view -> {
            tbtnfour.setEnabled(false);
            if (currentfach.length > 0) {
                if (tbtnfour.getText().toString().equals(wordSamples.get(currentfach[fachposition]).getSynonym())) {
                    tbtnfour.setBackgroundResource(R.drawable.colorgradientgreen);
                    correctMethod();
                } else {
                    tbtnfour.setBackgroundResource(R.drawable.colorgradientred);
                    playSoundFile(R.raw.wrong);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        tbtnfour.setBackgroundResource(R.drawable.colorgradient);
                        tbtnfour.setEnabled(true);
                    }, 1000);
                }
            }
        });

        // Long press speaks and toasts the answer's text; returning true keeps the press from also
        // counting as an answer.
        tbtnone.setOnLongClickListener(view -> {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(tbtnone.getText(), TextToSpeech.QUEUE_FLUSH, null, null);
            }
            Toast.makeText(getContext(), tbtnone.getText(), Toast.LENGTH_SHORT).show();
            return true;
        });
        // Same as the first button's long press.
        tbtntwo.setOnLongClickListener(view -> {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(tbtntwo.getText(), TextToSpeech.QUEUE_FLUSH, null, null);
            }
            Toast.makeText(getContext(), tbtntwo.getText(), Toast.LENGTH_SHORT).show();
            return true;
        });
        // Same as the first button's long press.
        tbtnthree.setOnLongClickListener(view -> {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(tbtnthree.getText(), TextToSpeech.QUEUE_FLUSH, null, null);
            }
            Toast.makeText(getContext(), tbtnthree.getText(), Toast.LENGTH_SHORT).show();
            return true;
        });
        // Same as the first button's long press.
        tbtnfour.setOnLongClickListener(view -> {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(tbtnfour.getText(), TextToSpeech.QUEUE_FLUSH, null, null);
            }
            Toast.makeText(getContext(), tbtnfour.getText(), Toast.LENGTH_SHORT).show();
            return true;
        });

        // Final text of the position label: the number of words in the current box.
        tpositionTv.setText(String.valueOf(currentfach.length));

        return rootView;
    }

// ------------------------------------- END OF ON CREATE VIEW ----------------------------------------

    private void updateFachStrings() {

        // Rebuilds all six box arrays from preferences and sets currentfach, header colour and
        // label from the stored level; it also reloads tfach and fachposition, replacing any
        // values not yet saved.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        tfach = preferences.getInt("tfach", 0);
        fachposition = preferences.getInt("tposition1", 0);
        // Without a stored "fach1string" this built-in list of ids is the level-1 box, so a fresh
        // install starts with these words at level 1; the stats reset reads the same default.
        fach1string = preferences.getString("fach1string", "75,533,442,914,794,825,1117,1010,59,687,1037,86,804,1178,657,927,881,480,221,195,1127,1167,111,980,774,247,5,220,467,864,170,943,728,808,129,645,354,461,603,1135,151,644,896,1169,568,678,779,565,514,939,189,956,564,81,624,1038,209,1044,222,126,491,412,225,614,1078,845,1158,756,345,413,295,175,1046,652,1162,460,446,740,197,424,910,631,199,828,381,137,693,109,357,135,855,469,36,768,174,251,1160,793,313,928,337,712,1093,538,771,385,643,227,166,759,615,436,333,468,893,371,904,630,299,782,50,743,1148,344,139,618,697,1015,848,483,474,1063,378,984,370,1009,1157,546,570,486,820,52,1145,201,1099,246,1142,405,1041,522,773,572,936,206,670,1062,1058,10,376,7,822,1020,35,895,1181,965,561,1146,553,727,501,306,441,336,717,616,300,953,0,1016,660,1163,63,147,922,204,859,805,31,599,517,1061,957,663,140,1184,897,512,507,1069");
        fach2string = preferences.getString("fach2string", "");
        fach3string = preferences.getString("fach3string", "");
        fach4string = preferences.getString("fach4string", "");
        fach5string = preferences.getString("fach5string", "");
        fach6string = preferences.getString("fach6string", "");

        // Parses "3,17,42" into {3, 17, 42}. An empty string is handled apart because
        // "".split(",") yields one empty token, which Integer.parseInt would reject with
        // NumberFormatException.
        if(!fach1string.equals("")) {
            String[] idTokens = fach1string.split(",");
            int[] ids = new int[idTokens.length];
            for(int i = 0; i < idTokens.length; i++) {
                ids[i] = Integer.parseInt(idTokens[i]);
            }
            fach1 = ids;
        } else {
            fach1 = new int[0];
        }

        // Same parsing for each further box.
        if(!fach2string.equals("")) {
            String[] idTokens = fach2string.split(",");
            int[] ids = new int[idTokens.length];
            for(int i = 0; i < idTokens.length; i++) {
                ids[i] = Integer.parseInt(idTokens[i]);
            }
            fach2 = ids;
        } else {
            fach2 = new int[0];
        }

        if(!fach3string.equals("")) {
            String[] idTokens = fach3string.split(",");
            int[] ids = new int[idTokens.length];
            for(int i = 0; i < idTokens.length; i++) {
                ids[i] = Integer.parseInt(idTokens[i]);
            }
            fach3 = ids;
        } else {
            fach3 = new int[0];
        }

        if(!fach4string.equals("")) {
            String[] idTokens = fach4string.split(",");
            int[] ids = new int[idTokens.length];
            for(int i = 0; i < idTokens.length; i++) {
                ids[i] = Integer.parseInt(idTokens[i]);
            }
            fach4 = ids;
        } else {
            fach4 = new int[0];
        }

        if(!fach5string.equals("")) {
            String[] idTokens = fach5string.split(",");
            int[] ids = new int[idTokens.length];
            for(int i = 0; i < idTokens.length; i++) {
                ids[i] = Integer.parseInt(idTokens[i]);
            }
            fach5 = ids;
        } else {
            fach5 = new int[0];
        }

        // fach6 is parsed only so the stats dialog can count finished words.
        if(!fach6string.equals("")) {
            String[] idTokens = fach6string.split(",");
            int[] ids = new int[idTokens.length];
            for(int i = 0; i < idTokens.length; i++) {
                ids[i] = Integer.parseInt(idTokens[i]);
            }
            fach6 = ids;
        } else {
            fach6 = new int[0];
        }

        // Level 0 to 4 picks box 1 to 5. The arrays were just replaced by new ones, so currentfach
        // must be reassigned here to point at the new array.
        if(tfach == 0) {
            rlfach.setBackgroundResource(R.color.fach1);
            karteifach.setText(getString(R.string.Level1));
            karteifach.setTextColor(getResources().getColor(R.color.lightgrey));
            currentfach = fach1;
        }

        if(tfach == 1) {
            rlfach.setBackgroundResource(R.color.fach2);
            karteifach.setText(getString(R.string.Level2));
            karteifach.setTextColor(getResources().getColor(R.color.lightgrey));
            currentfach = fach2;
        }

        if(tfach == 2) {
            rlfach.setBackgroundResource(R.color.fach3);
            karteifach.setText(getString(R.string.Level3));
            karteifach.setTextColor(getResources().getColor(R.color.lightgrey));
            currentfach = fach3;
        }
        if(tfach == 3) {
            rlfach.setBackgroundResource(R.color.fach4);
            karteifach.setText(getString(R.string.Level4));
            karteifach.setTextColor(getResources().getColor(R.color.lightgrey));
            currentfach = fach4;
        }
        if(tfach == 4) {
            rlfach.setBackgroundResource(R.color.fach5);
            karteifach.setText(getString(R.string.Level5));
            karteifach.setTextColor(getResources().getColor(R.color.lightgrey));
            currentfach = fach5;
        }
    }

    private void showinfo() {
        // Shows the manual dialog; tapping its text closes it, and the upgrade row opens the
        // purchase screen and is hidden for pro users.
        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.setContentView(R.layout.trainer_manual_dialog);
        TextView infoText = dialog.findViewById(R.id.infotext);
        RelativeLayout proupgradeinfo = dialog.findViewById(R.id.proupgradeinfo);

        proupgradeinfo.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), PurchaseActivity.class));
        });

        infoText.setOnClickListener(view -> dialog.dismiss());

        if(proversion == 1) {proupgradeinfo.setVisibility(View.GONE);}

        dialog.show();
    }

    private void showStats() {
        // Shows how many words each box holds, lets a row switch to that level and offers to send
        // finished words back to level 1.
        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.setContentView(R.layout.trainer_stats_dialog);
        TextView fach1display = dialog.findViewById(R.id.fach1display);
        TextView fach2display = dialog.findViewById(R.id.fach2display);
        TextView fach3display = dialog.findViewById(R.id.fach3display);
        TextView fach4display = dialog.findViewById(R.id.fach4display);
        TextView fach5display = dialog.findViewById(R.id.fach5display);
        TextView fach6display = dialog.findViewById(R.id.fach6display);
        RelativeLayout statsrl1 = dialog.findViewById(R.id.statsrl1);
        RelativeLayout statsrl2 = dialog.findViewById(R.id.statsrl2);
        RelativeLayout statsrl3 = dialog.findViewById(R.id.statsrl3);
        RelativeLayout statsrl4 = dialog.findViewById(R.id.statsrl4);
        RelativeLayout statsrl5 = dialog.findViewById(R.id.statsrl5);
        RelativeLayout abgeschlosseneVokabeln = dialog.findViewById(R.id.deleteabgeschlossen);
        RelativeLayout proupgrade = dialog.findViewById(R.id.proupgrade);

        // Asks before merging the finished words into level 1; only the positive button acts.
        abgeschlosseneVokabeln.setOnClickListener(view -> {
            DialogInterface.OnClickListener dialogClickListener = (dialog1, which) -> {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    fach1string = preferences.getString("fach1string", "75,533,442,914,794,825,1117,1010,59,687,1037,86,804,1178,657,927,881,480,221,195,1127,1167,111,980,774,247,5,220,467,864,170,943,728,808,129,645,354,461,603,1135,151,644,896,1169,568,678,779,565,514,939,189,956,564,81,624,1038,209,1044,222,126,491,412,225,614,1078,845,1158,756,345,413,295,175,1046,652,1162,460,446,740,197,424,910,631,199,828,381,137,693,109,357,135,855,469,36,768,174,251,1160,793,313,928,337,712,1093,538,771,385,643,227,166,759,615,436,333,468,893,371,904,630,299,782,50,743,1148,344,139,618,697,1015,848,483,474,1063,378,984,370,1009,1157,546,570,486,820,52,1145,201,1099,246,1142,405,1041,522,773,572,936,206,670,1062,1058,10,376,7,822,1020,35,895,1181,965,561,1146,553,727,501,306,441,336,717,616,300,953,0,1016,660,1163,63,147,922,204,859,805,31,599,517,1061,957,663,140,1184,897,512,507,1069");
                    fach6string = preferences.getString("fach6string", "");
                    // Joins the two lists without stray commas: "4,9" and "12" give "4,9,12", and
                    // when either is empty the other is stored alone.
                    editor.putString("fach1string", fach1string.equals("") ? fach6string
                            : fach6string.equals("") ? fach1string : fach1string + "," + fach6string);
                    editor.putString("fach6string", "");
                    editor.apply();
                    // At level 0 the merged words belong to the box on screen, so the activity is
                    // recreated to rebuild the quiz; at other levels only the counts in the open
                    // dialog are refreshed.
                    if(tfach == 0) {
                        getActivity().recreate();
                    } else {
                        updateFachStrings();
                        fach1display.setText(String.valueOf(fach1.length));
                        fach2display.setText(String.valueOf(fach2.length));
                        fach3display.setText(String.valueOf(fach3.length));
                        fach4display.setText(String.valueOf(fach4.length));
                        fach5display.setText(String.valueOf(fach5.length));
                        // Finished words over all words in the six boxes, for example 4 finished
                        // with 10, 5, 3, 2 and 1 in the others shows "4/25".
                        fach6display.setText(fach6.length + "/" + (fach1.length + fach2.length + fach3.length + fach4.length + fach5.length + fach6.length));
                    }
                    Toast.makeText(getActivity(), getString(R.string.resetvocabulary), Toast.LENGTH_SHORT).show();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
            builder.setMessage(getString(R.string.resetvocabularyquestion)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
        });


        // Each row selects its level (0 to 4) and closes the dialog.
        statsrl1.setOnClickListener(view -> {
            chooseKarteifachSoph(0);
            dialog.dismiss();
        });

        statsrl2.setOnClickListener(view -> {
            chooseKarteifachSoph(1);
            dialog.dismiss();
        });

        statsrl3.setOnClickListener(view -> {
            chooseKarteifachSoph(2);
            dialog.dismiss();
        });

        statsrl4.setOnClickListener(view -> {
            chooseKarteifachSoph(3);
            dialog.dismiss();
        });

        statsrl5.setOnClickListener(view -> {
            chooseKarteifachSoph(4);
            dialog.dismiss();
        });

        if(proversion == 1) {proupgrade.setVisibility(View.GONE);}

        proupgrade.setOnClickListener(view -> startActivity(new Intent(getActivity(), PurchaseActivity.class)));

        // Reloaded first so the counts reflect the stored strings, not arrays changed since the
        // last reload.
        updateFachStrings();
        fach1display.setText(String.valueOf(fach1.length));
        fach2display.setText(String.valueOf(fach2.length));
        fach3display.setText(String.valueOf(fach3.length));
        fach4display.setText(String.valueOf(fach4.length));
        fach5display.setText(String.valueOf(fach5.length));
        fach6display.setText(fach6.length + "/" + (fach1.length + fach2.length + fach3.length + fach4.length + fach5.length + fach6.length));

        dialog.show();
    }

    private void resetAbgeschlossen() {
        // Offered by correctMethod only when boxes 1 to 5 are all empty. On yes, the finished
        // words become the level-1 box, fach6string is cleared, level 1 is selected and its first
        // word is shown.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                fach6string = preferences.getString("fach6string", "");
                editor.putString("fach1string", fach6string);
                editor.putString("fach6string", "");
                editor.apply();
                Toast.makeText(getActivity(), getString(R.string.resetvocabulary), Toast.LENGTH_SHORT).show();
                chooseKarteifachSoph(0);

                updateFachStrings();
                setQuizDisplay(fach1[0]);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setMessage(getString(R.string.box5empty)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    private void savePosition() {
        // Persists fachposition as "tposition1"; the label gets the box size, not the position.
        SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tposition1", fachposition);
        editor.apply();
        tpositionTv.setText(String.valueOf(currentfach.length));
    }

    private void savePoints(int passedPoints) {
        // Persists the score under "tpunktestand"; callers update the field and display
        // themselves.
        SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tpunktestand", passedPoints);
        editor.apply();
    }

    private void wortartArrays() {
        // Adds the synonym of each of the first 1200 entries to the pool for its part of speech;
        // other tags go into no pool. The lists are appended to, not cleared, and wordSamples must
        // hold at least 1200 entries.
        for (int i = 0; i < 1200; i++) {
            if (wordSamples.get(i).getPartofspeech().equals("Substantiv")) {
                tsubstantivList.add(wordSamples.get(i).getSynonym());
            }
        }
        for (int i = 0; i < 1200; i++) {
            if (wordSamples.get(i).getPartofspeech().equals("Adjektiv")) {
                tadjektivList.add(wordSamples.get(i).getSynonym());
            }
        }
        for (int i = 0; i < 1200; i++) {
            if (wordSamples.get(i).getPartofspeech().equals("Verb")) {
                tverbList.add(wordSamples.get(i).getSynonym());
            }
        }
    }

    private void upgradeId(int passedId) {

        // Moves passedId from the current level's string to the next level's string and writes
        // both; a word at level 4 moves into fach6string, the finished box.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Refreshes the string fields so the edit starts from the stored state.
        updateFachStrings();

        tfach = preferences.getInt("tfach", 0);

        // Defaults cover level 0: from box 1 into box 2; the checks below shift both strings for
        // higher levels.
        String fachString1 = fach1string;
        String fachString2 = fach2string;

        String fachStringKey = "fach1string";

        if(tfach == 1) {
            fachString1 = fach2string;
            fachString2 = fach3string;
            fachStringKey = "fach2string";
        }
        if(tfach == 2) {
            fachString1 = fach3string;
            fachString2 = fach4string;
            fachStringKey = "fach3string";
        }
        if(tfach == 3) {
            fachString1 = fach4string;
            fachString2 = fach5string;
            fachStringKey = "fach4string";
        }
        if(tfach == 4) {
            fachString1 = fach5string;
            fachString2 = fach6string;
            fachStringKey = "fach5string";
        }

        String[] sourceTokens = fachString1.split(",");

        String firstString = "";

        // With source "4,9,12", removing 4 takes this branch and gives "9,12", removing 12 the
        // next one and gives "4,9", and removing 9 the replace and gives "4,12". A single-token
        // source "9" gives "" here, since the loop starts past the only token.
        if(Integer.toString(passedId).equals(sourceTokens[0])) {
            StringBuilder builder = new StringBuilder();
            for (int i=1; i<sourceTokens.length ;i++) {
                if(i == sourceTokens.length-1 ) {
                    builder.append(sourceTokens[i]);
                } else {
                    builder.append(sourceTokens[i]).append(",");
                }
            }
            firstString = builder.toString();
        } else {
            if (Integer.toString(passedId).equals(sourceTokens[(sourceTokens.length - 1)])) {
                StringBuilder builder = new StringBuilder();
                for (int i=0; i<sourceTokens.length-1; i++) {
                    if(i == sourceTokens.length-2 ) {
                        builder.append(sourceTokens[i]);
                    } else {
                        builder.append(sourceTokens[i]).append(",");
                    }
                }
                firstString = builder.toString();
            } else {
                // Matching ",id," with both commas keeps 9 from matching inside 19 or 90; first
                // and last ids lack one comma, which is why they are handled above.
                firstString = fachString1.replace("," + Integer.toString(passedId) +",", ",");
            }
        }

        // The shortened source box is written back under its own key.
        editor.putString(fachStringKey, firstString);

        editor.apply();

        // An empty target becomes just the id, "9"; otherwise it is appended, so "5" becomes
        // "5,9".
        if (fachString2.equals("")) {
            fachString2 = Integer.toString(passedId);
        } else {
            fachString2 = fachString2 + ",";
            fachString2 = fachString2 + Integer.toString(passedId);
        }

        // The target key is one level above the current one.
        fachStringKey = "fach2string";
        if (tfach == 1) {fachStringKey = "fach3string";}
        if (tfach == 2) {fachStringKey = "fach4string";}
        if (tfach == 3) {fachStringKey = "fach5string";}
        if (tfach == 4) {fachStringKey = "fach6string";}

        editor.putString(fachStringKey, fachString2);
        editor.apply();

    }

    private void correctMethod() {
        // CORRECT WORD COUNT FOR FIREBASE
        Bundle bundle = new Bundle();
        // Logs an analytics event for the correct answer, adds 10 points, plays sounds, and after
        // one second promotes the answered word and shows the next one.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "correct_4");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "correct_4");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "correct_method");
        mFirebaseAnalytics.logEvent("level_up", bundle);

        tpointsint = tpointsint + 10;
        savePoints(tpointsint);
        tpointsString = Integer.toString(tpointsint);
        tpoints.setText(tpointsString);
        playSoundFile(R.raw.correct);
        // Fanfare on every full hundred: a score of 90 rising to 100 plays the correct sound and
        // the fanfare.
        if (tpointsint % 100 == 0) {
            playSoundFile(R.raw.fanfare);
        }

        SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        // Reloads the stored level before the delayed step runs.
        tfach = preferences.getInt("tfach", 0);

        // The word answered is taken now, before back or forward can move fachposition.
        final int answeredId = currentfach[fachposition];
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // The screen was left within the second: nothing is left to update.
            if (getActivity() == null) { return; }

            // Prompts are only for non-pro users. Since the score grows in steps of 10, each exact
            // value is reached once on the way up: books at 110 and 410, sharing at 380.
            if(proversion != 1) {
                // BOOK & PRO-UPGRADE POPUPS
                if (tpointsint == 110) {
                    bookPopUp();
                }
                if (tpointsint == 410) {
                    bookPopUp();
                }
                // The upgrade prompt appears at 210 and then at multiples of 310 above 350, that
                // is 620, 930, 1240 and so on; 310 itself is excluded by the lower bound.
                if (tpointsint == 210 && tproversion == 0) {
                    proPopUp();
                }
                // PRO-UPGRADE POPUP
                if (tpointsint > 350 && (tpointsint % 310 == 0) && tproversion == 0) {
                    proPopUp();
                }
                // Tell a friend
                if (tpointsint == 380) {
                    sharePopUp();
                }
            }

            // Promotes the word as it was when the answer was given; it must run before
            // updateFachStrings, which reloads currentfach from the changed preferences.
            upgradeId(answeredId);

            // currentfach is rebuilt from preferences and no longer holds the promoted word.
            updateFachStrings();

            // The last word of this box was just promoted.
            if(currentfach.length == 0) {
                visibilityGone();

                // ANFANG Abgeschlossene Vokabeln

                if (fach1string.equals("") && fach2string.equals("") && fach3string.equals("") && fach4string.equals("") && fach5string.equals("")) {
                    // All five learning boxes are empty, so every word is finished; the user is
                    // offered a restart.
                    resetAbgeschlossen();
                }

                // ENDE Abgeschlossene Vokabeln

            } else {

                // WRAPAROUND IN CASE OF DELETE EVENT
                if(fachposition >= currentfach.length) {
                    // The promoted word left the box, so the same index now holds the next word.
                    // Box [4, 9, 12] at position 1 answering 9 becomes [4, 12] and shows 12;
                    // answering 12 at position 2 leaves [4, 9], and 2 wraps to 0.
                    fachposition = 0;
                }
                // Saved before setQuizDisplay because that call reloads fachposition from
                // preferences.
                savePosition();

                setQuizDisplay(currentfach[fachposition]);

            }

            // Resets colours and re-enables all four buttons, ending the lock set when the answer
            // was given.
            tbtnone.setBackgroundResource(R.drawable.colorgradient);
            tbtntwo.setBackgroundResource(R.drawable.colorgradient);
            tbtnthree.setBackgroundResource(R.drawable.colorgradient);
            tbtnfour.setBackgroundResource(R.drawable.colorgradient);
            tbtnone.setEnabled(true);
            tbtntwo.setEnabled(true);
            tbtnthree.setEnabled(true);
            tbtnfour.setEnabled(true);

            // Recolours the heart for the word now on screen.
            checkIfFavorite();

        }, 1000);
    }


    private void visibilityGone() {
        // Replaces the quiz with the no-words message and hides every control that needs a current
        // word.
        tquizzQuestion.setText(getString(R.string.novocabulary));
        tbtnone.setVisibility(View.GONE);
        tbtntwo.setVisibility(View.GONE);
        tbtnthree.setVisibility(View.GONE);
        tbtnfour.setVisibility(View.GONE);
        favIcon.setVisibility(View.GONE);
        karteilist.setVisibility(View.GONE);
        shareIcon.setVisibility(View.GONE);
        tbuttonlayout.setVisibility(View.GONE);

        // Reloads so the label below and the level check use stored values.
        updateFachStrings();
        tpositionTv.setText(String.valueOf(currentfach.length));
        // Level 4 has no next level, so the empty button only appears below it.
        if(tfach != 4) {emptyButton.setVisibility(View.VISIBLE);}
    }


    private void setQuizDisplay(int i) {

        // Shows word index i and fills the buttons; updateFachStrings inside reloads fachposition
        // from preferences, so callers must save a new position before this call.
        SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);

        updateFachStrings();

        tfach = preferences.getInt("tfach", 0);

        // correctButton is in 0..3 and decides which button holds the right answer; the final else
        // branch is reached only if correctButton is outside that range.
        int correctButton = random.nextInt(4);
        tquizzQuestion.setText(wordSamples.get(i).getWord());

        // Verb pool size is the default and is replaced below when the word's part of speech uses
        // another pool, so the random indices fit the pool the buttons read from.
        int size = tverbList.size();

        // Adjektiv, Adverb, Präposition and Possessivpronomen draw from the adjective pool;
        // Konjunktion, Ausdruck and Substantiv from the noun pool; Verb and any other tag from the
        // verb pool.
        switch (wordSamples.get(i).getPartofspeech()) {
            case "Adjektiv":
            case "Adverb":
            case "Präposition":
            case "Possessivpronomen":
                size = tadjektivList.size();
                break;
            case "Konjunktion":
            case "Ausdruck":
            case "Substantiv":
                size = tsubstantivList.size();
        }


        int rl, rk, rm;
        // nextInt(size) gives indices 0..size-1, so the pool must hold at least one entry or
        // nextInt throws.
        rl = random.nextInt(size);
        rk = random.nextInt(size);
        rm = random.nextInt(size);


        // Each branch puts the synonym on the chosen button and fills the other three from the
        // same pool used for size. The indices are drawn independently, so distractors can repeat
        // each other or match the correct synonym.
        if (correctButton == 0) {
            tbtnone.setText(wordSamples.get(i).getSynonym());
            // Tags not listed fall to default and use the verb pool, in line with the verb default
            // for size.
            switch (wordSamples.get(i).getPartofspeech()) {
                case "Adjektiv":
                case "Adverb":
                case "Präposition":
                case "Possessivpronomen":
                    tbtntwo.setText(tadjektivList.get(rl));
                    tbtnthree.setText(tadjektivList.get(rk));
                    tbtnfour.setText(tadjektivList.get(rm));
                    break;
                case "Verb":
                    tbtntwo.setText(tverbList.get(rl));
                    tbtnthree.setText(tverbList.get(rk));
                    tbtnfour.setText(tverbList.get(rm));
                    break;
                case "Konjunktion":
                case "Ausdruck":
                case "Substantiv":
                    tbtntwo.setText(tsubstantivList.get(rl));
                    tbtnthree.setText(tsubstantivList.get(rk));
                    tbtnfour.setText(tsubstantivList.get(rm));
                    break;
                default:
                    tbtntwo.setText(tverbList.get(rl));
                    tbtnthree.setText(tverbList.get(rk));
                    tbtnfour.setText(tverbList.get(rm));
            }
        }else if (correctButton == 1) {
            tbtntwo.setText(wordSamples.get(i).getSynonym());
            switch (wordSamples.get(i).getPartofspeech()) {
                case "Adjektiv":
                case "Adverb":
                case "Präposition":
                case "Possessivpronomen":
                    tbtnone.setText(tadjektivList.get(rl));
                    tbtnthree.setText(tadjektivList.get(rk));
                    tbtnfour.setText(tadjektivList.get(rm));
                    break;
                case "Verb":
                    tbtnone.setText(tverbList.get(rl));
                    tbtnthree.setText(tverbList.get(rk));
                    tbtnfour.setText(tverbList.get(rm));
                    break;
                case "Konjunktion":
                case "Ausdruck":
                case "Substantiv":
                    tbtnone.setText(tsubstantivList.get(rl));
                    tbtnthree.setText(tsubstantivList.get(rk));
                    tbtnfour.setText(tsubstantivList.get(rm));
                    break;
                default:
                    tbtnone.setText(tverbList.get(rl));
                    tbtnthree.setText(tverbList.get(rk));
                    tbtnfour.setText(tverbList.get(rm));
                    break;
            }
        }else if (correctButton == 2) {
            tbtnthree.setText(wordSamples.get(i).getSynonym());
            switch (wordSamples.get(i).getPartofspeech()) {
                case "Adjektiv":
                case "Adverb":
                case "Präposition":
                case "Possessivpronomen":
                    tbtntwo.setText(tadjektivList.get(rl));
                    tbtnone.setText(tadjektivList.get(rk));
                    tbtnfour.setText(tadjektivList.get(rm));
                    break;
                case "Verb":
                    tbtntwo.setText(tverbList.get(rl));
                    tbtnone.setText(tverbList.get(rk));
                    tbtnfour.setText(tverbList.get(rm));
                    break;
                case "Konjunktion":
                case "Ausdruck":
                case "Substantiv":
                    tbtntwo.setText(tsubstantivList.get(rl));
                    tbtnone.setText(tsubstantivList.get(rk));
                    tbtnfour.setText(tsubstantivList.get(rm));
                    break;
                default:
                    tbtntwo.setText(tverbList.get(rl));
                    tbtnone.setText(tverbList.get(rk));
                    tbtnfour.setText(tverbList.get(rm));
                    break;
            }
        }else if (correctButton == 3) {
            tbtnfour.setText(wordSamples.get(i).getSynonym());
            switch (wordSamples.get(i).getPartofspeech()) {
                case "Adjektiv":
                case "Adverb":
                case "Präposition":
                case "Possessivpronomen":
                    tbtntwo.setText(tadjektivList.get(rl));
                    tbtnthree.setText(tadjektivList.get(rk));
                    tbtnone.setText(tadjektivList.get(rm));
                    break;
                case "Verb":
                    tbtntwo.setText(tverbList.get(rl));
                    tbtnthree.setText(tverbList.get(rk));
                    tbtnone.setText(tverbList.get(rm));
                    break;
                case "Konjunktion":
                case "Ausdruck":
                case "Substantiv":
                    tbtntwo.setText(tsubstantivList.get(rl));
                    tbtnthree.setText(tsubstantivList.get(rk));
                    tbtnone.setText(tsubstantivList.get(rm));
                    break;
                default:
                    tbtntwo.setText(tverbList.get(rl));
                    tbtnthree.setText(tverbList.get(rk));
                    tbtnone.setText(tverbList.get(rm));
                    break;
            }
        }else{
            tbtnone.setText(wordSamples.get(i).getSynonym());
            tbtntwo.setText(tsubstantivList.get(1));
            tbtnthree.setText(tsubstantivList.get(2));
            tbtnfour.setText(tsubstantivList.get(3));
        }

        // The heart icon follows the word just shown.
        checkIfFavorite();
    }

    //----------------------------------------------------------------------------------------------

    // MENU & SHARE FUNCTIONS

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {

        // Without this flag the options-menu callbacks below are not delivered to this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds this tab's items before the base class handles the menu.
        inflater.inflate(R.menu.menu_tab, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    public void shareMethod() {
        // Shares the app link as plain text through the system chooser.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_link));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
    }

    public void sharePopUp() {

        // Only the positive button opens the share chooser; the negative one just closes the
        // dialog.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                shareMethod();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setMessage(getString(R.string.show_friends)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();

    }


    public void proPopUp() {

        // Only the positive button opens the purchase screen.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startActivity(new Intent(getActivity(), PurchaseActivity.class));
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setMessage(getString(R.string.pro_question)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item handled here; anything else goes to the base class.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Consumed here without any action.
            return true;
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.donate) {
            startActivity(new Intent(getActivity(), PurchaseActivity.class));
            return true;
        }

        if (id == R.id.impressum) {
            startActivity(new Intent(getActivity(), ImpressumActivity.class));
            return true;
        }

        // Favourites and word lists are for pro users; others are sent to the purchase screen.
        if (id == R.id.favs) {

            if(proversion == 0) {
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

        // Without the proverbs purchase a dialog offers it; with it the proverbs screen opens.
        if(id == R.id.ProverbActivity) {
            // START PROVERBS NAV

            if(tpvpurchased == 0){
                final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
                dialog.setContentView(R.layout.dialogbuyproverb);
                LinearLayout activate = dialog.findViewById(R.id.layout_activate_proverbs);

                activate.setOnClickListener(view -> startActivity(new Intent(getActivity(), PurchaseActivity.class)));

                dialog.show();

            } else {

                startActivity(new Intent(getActivity(), ProverbsTabActivity.class));

            }
            return true;

        }

        // Logs the book event before opening the book link in a viewer.
        if(id == R.id.booknav) {

            // BOOK NAVIGATION
            Bundle bundle = new Bundle();
            bundle.putString("name", "gedesp_book");
            mFirebaseAnalytics.logEvent("gedesp_book", bundle);
            Uri uri= Uri.parse(getString(R.string.book_link));
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void chooseKarteifachSimple() {
        // Lists the five levels with their word counts, the stored level preselected. The counts
        // come from the arrays as last loaded; this method does not reload them.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        tfach = preferences.getInt("tfach", 0);
        final CharSequence[] items = {getString(R.string.Level1) + " (" + fach1.length + ")", getString(R.string.Level2) + " (" + fach2.length + ")", getString(R.string.Level3) + " (" + fach3.length + ")", getString(R.string.Level4) + " (" + fach4.length + ")", getString(R.string.Level5) + " (" + fach5.length + ")"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Each branch resets the position to 0, updates the header, stores the level and points
        // currentfach at the already loaded array.
        builder.setSingleChoiceItems(items, tfach, (dialog, which) -> {

            if (which == 0) {

                fachposition = 0;
                savePosition();
                rlfach.setBackgroundResource(R.color.fach1);
                karteifach.setText(getString(R.string.Level1));
                karteifach.setTextColor(getResources().getColor(R.color.lightgrey));

                SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("tfach", 0);
                editor.apply();

                currentfach = fach1;

            }

            if (which == 1) {

                fachposition = 0;
                savePosition();
                rlfach.setBackgroundResource(R.color.fach2);
                karteifach.setText(getString(R.string.Level2));
                karteifach.setTextColor(getResources().getColor(R.color.lightgrey));

                SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("tfach", 1);
                editor.apply();

                currentfach = fach2;

            }

            if (which == 2) {

                fachposition = 0;
                savePosition();

                rlfach.setBackgroundResource(R.color.fach3);
                karteifach.setText(getString(R.string.Level3));
                karteifach.setTextColor(getResources().getColor(R.color.lightgrey));

                SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("tfach", 2);
                editor.apply();

                currentfach = fach3;
            }

            if (which == 3) {

                fachposition = 0;
                savePosition();
                rlfach.setBackgroundResource(R.color.fach4);
                karteifach.setText(getString(R.string.Level4));
                karteifach.setTextColor(getResources().getColor(R.color.lightgrey));

                SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("tfach", 3);
                editor.apply();

                currentfach = fach4;
            }

            if (which == 4) {

                fachposition = 0;
                savePosition();
                rlfach.setBackgroundResource(R.color.fach5);
                karteifach.setText(getString(R.string.Level5));
                karteifach.setTextColor(getResources().getColor(R.color.lightgrey));

                SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("tfach", 4);
                editor.apply();

                currentfach = fach5;

                // For an empty level 4 the empty button stays hidden: visibilityGone below
                // re-reads the stored level and shows the button only for lower levels.
                if(currentfach.length == 0) {
                    emptyButton.setVisibility(View.GONE);
                }

            }

            // Shows the empty state or brings all quiz controls back and displays the box's first
            // word.
            if(currentfach.length == 0) {
                visibilityGone();

            } else {
                // set everything
                tbtnone.setVisibility(View.VISIBLE);
                tbtntwo.setVisibility(View.VISIBLE);
                tbtnthree.setVisibility(View.VISIBLE);
                tbtnfour.setVisibility(View.VISIBLE);
                favIcon.setVisibility(View.VISIBLE);
                karteilist.setVisibility(View.VISIBLE);
                shareIcon.setVisibility(View.VISIBLE);
                tbuttonlayout.setVisibility(View.VISIBLE);

                emptyButton.setVisibility(View.GONE);
                fachposition = 0;
                setQuizDisplay(currentfach[fachposition]);
                savePosition();
            }
            // Closes the chooser right after a choice, so no confirm button is needed.
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void chooseKarteifachSoph(int which) {
        // Same level switch as the chooser dialog but driven by an index from the stats rows; it
        // reloads the arrays afterwards, so currentfach reflects the stored strings even after a
        // stats reset.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        tfach = preferences.getInt("tfach", 0);

        if (which == 0) {

            fachposition = 0;
            savePosition();
            rlfach.setBackgroundResource(R.color.fach1);
            karteifach.setText(getString(R.string.Level1));
            karteifach.setTextColor(getResources().getColor(R.color.lightgrey));

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("tfach", 0);
            editor.apply();

            currentfach = fach1;

        }

        if (which == 1) {

            fachposition = 0;
            savePosition();
            rlfach.setBackgroundResource(R.color.fach2);
            karteifach.setText(getString(R.string.Level2));
            karteifach.setTextColor(getResources().getColor(R.color.lightgrey));

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("tfach", 1);
            editor.apply();

            currentfach = fach2;

        }

        if (which == 2) {

            fachposition = 0;
            savePosition();
            rlfach.setBackgroundResource(R.color.fach3);
            karteifach.setText(getString(R.string.Level3));
            karteifach.setTextColor(getResources().getColor(R.color.lightgrey));

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("tfach", 2);
            editor.apply();

            currentfach = fach3;
        }

        if (which == 3) {

            fachposition = 0;
            savePosition();
            rlfach.setBackgroundResource(R.color.fach4);
            karteifach.setText(getString(R.string.Level4));
            karteifach.setTextColor(getResources().getColor(R.color.lightgrey));

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("tfach", 3);
            editor.apply();

            currentfach = fach4;
        }

        if (which == 4) {

            fachposition = 0;
            savePosition();
            rlfach.setBackgroundResource(R.color.fach5);
            karteifach.setText(getString(R.string.Level5));
            karteifach.setTextColor(getResources().getColor(R.color.lightgrey));

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("tfach", 4);
            editor.apply();

            currentfach = fach5;

        }

        // The level was stored above, so the reload sets currentfach to the new array of the
        // chosen level.
        updateFachStrings();

        if(currentfach.length == 0) {
            visibilityGone();

        } else {
            // set everything
            tbtnone.setVisibility(View.VISIBLE);
            tbtntwo.setVisibility(View.VISIBLE);
            tbtnthree.setVisibility(View.VISIBLE);
            tbtnfour.setVisibility(View.VISIBLE);
            favIcon.setVisibility(View.VISIBLE);
            karteilist.setVisibility(View.VISIBLE);
            shareIcon.setVisibility(View.VISIBLE);
            tbuttonlayout.setVisibility(View.VISIBLE);

            emptyButton.setVisibility(View.GONE);
            fachposition = 0;
            setQuizDisplay(currentfach[0]);
            savePosition();
        }

    }

    private void bookPopUp() {
        // Offers two book links, each logging its own analytics event before opening its link in a
        // viewer; tapping the surrounding layout closes the dialog.
        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.setContentView(R.layout.book_dialog);
        LinearLayout gedespBookButton = dialog.findViewById(R.id.welcomell_1);
        LinearLayout proverbBookButton = dialog.findViewById(R.id.welcomell_2);
        LinearLayout welcomell = dialog.findViewById(R.id.welcomescreenll);

        gedespBookButton.setOnClickListener(view -> {
            // BOOK NAVIGATION
            Bundle bundle = new Bundle();
            bundle.putString("name", "gedesp_book");
            mFirebaseAnalytics.logEvent("gedesp_book", bundle);
            Uri uri= Uri.parse(getString(R.string.book_link));
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        });

        proverbBookButton.setOnClickListener(view -> {
            // BOOK NAVIGATION
            Bundle bundle = new Bundle();
            bundle.putString("name", "proverb_book");
            mFirebaseAnalytics.logEvent("proverb_book", bundle);
            Uri uri= Uri.parse(getString(R.string.book2_link));
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        });


        welcomell.setOnClickListener(view -> dialog.dismiss());

        dialog.show();

    }


    public void playSoundFile(Integer file) {
        // audiostate defaults to 1, so sound is on until the preference is set to something else.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        audiostate = preferences.getInt("audiostate", 1);
        if (audiostate == 1) {
            // A new player is created per call and releases itself when it ends; the field keeps
            // the last one, which is the one released in onDestroy.
            mediaPlayer = MediaPlayer.create(getContext(), file);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    // read the txt file
    private void readWordDataBase() {

        // Reads word_db as UTF-8, one word per line, fields split on ';' in the order id, word,
        // IPA, synonym, part of speech, example. String.split drops trailing empty fields, so a
        // line with an empty last field yields five tokens and tokens[5] throws.
        InputStream inputStream = this.getResources().openRawResource(R.raw.word_db);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String[] tokens;
        String line;
        // try-with-resources closes the reader and the raw stream when reading ends or fails; an
        // IOException is printed and the rows read so far stay in wordSamples.
        try (reader) {
            while ((line = reader.readLine()) != null) {
                tokens = line.split(";");
                WordObject sampleDto = new WordObject();

                sampleDto.setWordId(tokens[0]);
                sampleDto.setWord(tokens[1]);
                sampleDto.setIpa(tokens[2]);
                sampleDto.setSynonym(tokens[3]);
                sampleDto.setPartofspeech(tokens[4]);
                sampleDto.setExample(tokens[5]);

                wordSamples.add(sampleDto);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openAddToWordList() {

        // READ WORD LIST STRING
        wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
        // Lets the user pick a list for the current word: row 0 opens the new-list dialog, row 1
        // toggles the word in favourites, later rows toggle it in the chosen "wl_" list; the pick
        // is stored as "selectedwordlist".
        selectedWordList = preferences.getInt("selectedwordlist", 1);

        // Both arrays keep the same order: the raw keys are used for storage and the stripped
        // names for display, so a row shown as "A" maps back to key "wl_A".
        String[] separatedWordliststring =  wordListString.split(",");

        String[] wordListArray = wordListString.replace("wl_","").split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));

        builder.setTitle(wordSamples.get(currentfach[fachposition]).getWord() + " " + getString(R.string.add_to_wordlist))

                .setSingleChoiceItems(wordListArray, selectedWordList, (dialogInterface, i) -> {

                    if(i == 0) {
                        createNewWordList(false);
                    }

                    if(i == 1) {
                        putWordToSpecificWordList(wordSamples.get(currentfach[fachposition]).getWordId(), "favs", wordSamples.get(currentfach[fachposition]).getWord());
                    }

                    if (i > 1) {
                        putWordToSpecificWordList(wordSamples.get(currentfach[fachposition]).getWordId(), separatedWordliststring[i], wordSamples.get(currentfach[fachposition]).getWord());
                    }

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("selectedwordlist", i);
                    editor.apply();

                    dialogInterface.dismiss();

                });

        // Closes without changes.
        builder.setNegativeButton("Abbrechen", null);

        // Uses the selection stored when the dialog opened; tapping a row already acts on it and
        // closes the dialog.
        builder.setPositiveButton(getString(R.string.add_remove), (dialogInterface, i) -> {

            if(selectedWordList == 0) {
                createNewWordList(false);
            }

            if(selectedWordList == 1) {
                putWordToSpecificWordList(wordSamples.get(currentfach[fachposition]).getWordId(), "favs", wordSamples.get(currentfach[fachposition]).getWord());
            }

            if (selectedWordList > 1) {
                putWordToSpecificWordList(wordSamples.get(currentfach[fachposition]).getWordId(), separatedWordliststring[selectedWordList], wordSamples.get(currentfach[fachposition]).getWord());

            }

        });
        builder.create().show();
    }

    private void createNewWordList(boolean dontaddtowordlist) {

        // Asks for a list name; with dontaddtowordlist the list is opened afterwards, otherwise
        // the current word is toggled in it. The dialog can't be dismissed by tapping outside.
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") View dialogView = layoutInflaterAndroid.inflate(R.layout.createnewwordlist, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(Objects.requireNonNull(getContext()));

        alertDialogBuilderUserInput.setView(dialogView);

        final EditText userInputDialogEditText = dialogView.findViewById(R.id.userInputListname);

        alertDialogBuilderUserInput
                // set positive button
                .setCancelable(false)
                .setPositiveButton(getString(R.string.save),
                        (dialogBox, id) -> {

                            SharedPreferences.Editor editor = preferences.edit();

                            wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));

                            String[] wordListArray = wordListString.split(",");

                            // '_' becomes '-' so a name can't contain "wl_", which the list
                            // dialogs strip, and ',' becomes ';' so the name can't split the
                            // comma-separated key list.
                            userInputText = userInputDialogEditText.getText().toString().replace("_", "-").replace(",",";");

                            // Either the internal key or the shown name of favourites maps to the
                            // "favs" list instead of creating a new list.
                            if(userInputText.equals("favs") || userInputText.equals(getString(R.string.favorites))) {

                                if(dontaddtowordlist) {
                                    Intent customWordListActivity = new Intent(getContext(), CustomWordListActivity.class);
                                    customWordListActivity.putExtra("customwordlistkey", "favs");
                                    Objects.requireNonNull(getActivity()).startActivity(customWordListActivity);

                                } else {
                                    putWordToSpecificWordList(wordSamples.get(currentfach[fachposition]).getWordId(), "favs", wordSamples.get(currentfach[fachposition]).getWord());
                                }

                            } else {

                                if(dontaddtowordlist) {

                                    // An existing list with this name is opened as it is.
                                    if (ArrayUtils.contains(wordListArray, "wl_" + userInputText)) {
                                        Intent customWordListActivity = new Intent(getContext(), CustomWordListActivity.class);
                                        customWordListActivity.putExtra("customwordlistkey", "wl_" + userInputText);
                                        Objects.requireNonNull(getActivity()).startActivity(customWordListActivity);

                                    } else {
                                        wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
                                        // The new key is appended, and the stored selection
                                        // becomes its index: with 3 keys before, the new list is
                                        // row 3.
                                        editor.putString("wordliststring", wordListString + "," + "wl_" + userInputText);

                                        editor.putInt("selectedwordlist", wordListArray.length);
                                        editor.apply();

                                        Intent customWordListActivity = new Intent(getContext(), CustomWordListActivity.class);
                                        customWordListActivity.putExtra("customwordlistkey", "wl_" + userInputText);
                                        Objects.requireNonNull(getActivity()).startActivity(customWordListActivity);
                                    }

                                } else {

                                    // A new name is registered first; then the word is toggled in
                                    // the list either way.
                                    if (!ArrayUtils.contains(wordListArray, "wl_" + userInputText)) {
                                        userInputText = userInputText.replace(",", ";");
                                        newCurrentListString = wordListString + "," + "wl_" + userInputText;
                                        editor.putString("wordliststring", newCurrentListString);
                                        editor.putInt("selectedwordlist", wordListArray.length);
                                        editor.apply();
                                    }

                                    putWordToSpecificWordList(wordSamples.get(currentfach[fachposition]).getWordId(), "wl_" + userInputText, wordSamples.get(currentfach[fachposition]).getWord());

                                }
                            }
                        })

                .setNegativeButton(getString(R.string.cancel),
                        (dialogBox, id) -> dialogBox.cancel());

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
        // Save starts disabled; getButton returns a button only once the dialog is shown, which is
        // why this follows show().
        Objects.requireNonNull(alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE)).setEnabled(false);


        userInputDialogEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Save is enabled only while the name field holds at least one character.
                if (TextUtils.isEmpty(editable)) {
                    Objects.requireNonNull(alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE)).setEnabled(false);
                } else {
                    Objects.requireNonNull(alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE)).setEnabled(true);
                }
            }
        });
    }


    private void putWordToSpecificWordList(String wordId, String listName, String word) {

        // Toggles wordId in the list stored under listName: an empty list becomes just the id, a
        // present id is removed, an absent one appended; a toast reports the change, the list is
        // saved and the heart icon refreshed.
        SharedPreferences.Editor editor = preferences.edit();

        String wordListString = preferences.getString(listName, "");

        // "wl_" is stripped and "favs" shown under its localised name for the toast.
        String displayText = listName.replace("wl_", "").replace("favs", getString(R.string.favorites));

        String[] wordListArray = wordListString.split(",");


        if(wordListString.equals("")){
            wordListString = wordId;
            Toast.makeText(getActivity(), word + " " + getString(R.string.to)  + " " + displayText + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();

        }else if (ArrayUtils.contains(wordListArray, wordId)){

            // Removing the only id leaves an empty list.
            if(wordListArray.length == 1) {
                wordListString = "";

            } else {

                // Removal works as in upgradeId: first id, last id, or ",id," in the middle, which
                // keeps 9 from matching inside 19.
                if (wordId.equals(wordListArray[0])) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 1; i < wordListArray.length; i++) {
                        if (i == wordListArray.length - 1) {
                            builder.append(wordListArray[i]);
                        } else {
                            builder.append(wordListArray[i]).append(",");
                        }
                    }
                    wordListString = builder.toString();

                } else {

                    if (wordId.equals(wordListArray[(wordListArray.length - 1)])) {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < wordListArray.length - 1; i++) {
                            if (i == wordListArray.length - 2) {
                                builder.append(wordListArray[i]);
                            } else {
                                builder.append(wordListArray[i]).append(",");
                            }
                        }
                        wordListString = builder.toString();
                    } else {
                        wordListString = wordListString.replace("," + wordId + ",", ",");
                    }
                }

            }
            Toast.makeText(getActivity(), word + " "  + getString(R.string.from) + " " + displayText + " " + getString(R.string.removed), Toast.LENGTH_SHORT).show();

        } else{
            wordListString = wordListString + "," + wordId;
            Toast.makeText(getActivity(), word + " "  + getString(R.string.to)  + " " + displayText + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
        }

        editor.putString(listName, wordListString);
        editor.apply();

        checkIfFavorite();

    }

    private void checkIfFavorite(){
        // Colours the heart red when the word on screen is in "favs", grey otherwise.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        currentStringfav = preferences.getString("favs", "");

        // An empty "favs" splits into one empty token, which matches no id.
        String[] favIds = currentStringfav.split(",");

        // With several words the word at fachposition is checked, with one word index 0; an empty
        // box leaves the icon as it is.
        if(currentfach.length > 1) {
            if (Arrays.asList(favIds).contains(wordSamples.get(currentfach[fachposition]).getWordId())) {
                favIcon.setImageResource(R.drawable.ic_favs_red);
            } else {
                favIcon.setImageResource(R.drawable.ic_fav_grey);
            }
        }

        if(currentfach.length == 1) {
            if (Arrays.asList(favIds).contains(wordSamples.get(currentfach[0]).getWordId())) {
                favIcon.setImageResource(R.drawable.ic_favs_red);
            } else {
                favIcon.setImageResource(R.drawable.ic_fav_grey);
            }
        }
    }

    private void openCustomWordList() {

        // READ WORD LIST STRING
        wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
        // Opens a chosen word list: row 0 creates a new list and opens it, any later row,
        // favourites included, opens CustomWordListActivity with that row's raw key.
        selectedWordList = preferences.getInt("selectedwordlist", 1);

        // Raw keys and display names share one order, so the row index picks the stored key.
        String[] separatedWordliststring =  wordListString.split(",");

        String[] wordListArray = wordListString.replace("wl_","").split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));

        builder.setTitle(getString(R.string.open_wordlist))

                .setSingleChoiceItems(wordListArray, selectedWordList, (dialogInterface, i) -> {

                    if(i == 0) {
                        createNewWordList(true);
                    }

                    if (i > 0) {
                        Intent customWordListActivity = new Intent(getContext(), CustomWordListActivity.class);
                        customWordListActivity.putExtra("customwordlistkey", separatedWordliststring[i]);
                        Objects.requireNonNull(getActivity()).startActivity(customWordListActivity);
                    }

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("selectedwordlist", i);
                    editor.apply();

                    dialogInterface.dismiss();

                });

        builder.setNegativeButton(getString(R.string.cancel), null);

        // Uses the selection stored when the dialog opened, with the same meaning as a row tap.
        builder.setPositiveButton(getString(R.string.open), (dialogInterface, i) -> {

            if(selectedWordList == 0) {
                createNewWordList(true);
            }

            if (selectedWordList > 0) {

                Intent customWordListActivity = new Intent(getContext(), CustomWordListActivity.class);
                customWordListActivity.putExtra("customwordlistkey", separatedWordliststring[selectedWordList]);
                Objects.requireNonNull(getActivity()).startActivity(customWordListActivity);

            }

        });
        builder.create().show();
    }


    @Override
    public void onDestroy() {

        // Stops speech and frees the engine when the fragment ends.
        if(tts !=null){
            tts.stop();
            tts.shutdown();
            Log.d("TTS", "TTS Destroyed");
        }

        // Releases the last player; earlier ones released themselves on completion.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Base cleanup runs after this fragment's own resources are freed.
        super.onDestroy();
    }
}
