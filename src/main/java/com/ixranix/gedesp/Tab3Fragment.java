/*
 * Runs a four-choice vocabulary quiz: the synonym of the current entry is shown as the question,
 * and the user taps the button holding the matching word. onCreateView loads the entries from the
 * raw word_db resource, splits the words into noun, adjective and verb pools, and restores the
 * saved position and score. setRandomAnswers then puts the correct word on a random button and
 * fills the other three from the pool that matches its part of speech. A correct tap goes through
 * correctMethod, which adds 10 points, may open dialogs at certain scores and, after one second,
 * moves ahead by stepsize and redraws. Position and score are kept in the shared preferences file
 * under "position1" and "punktestand", and custom word lists are stored as one comma-separated
 * preference string that the menu dialogs read and extend.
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class Tab3Fragment extends Fragment {
    /**
     * Every entry parsed from word_db, in file order. position indexes into this list, so it must
     * hold at least wsize entries before wortartArrays and the first question run.
     */
    private List<WordObject> wordSamples = new ArrayList<>();
    private SharedPreferences preferences;
    /**
     * Score held in memory. Each change to it, whether a correct answer or a reset, is also
     * written to the "punktestand" preference through savePunktestand, so the label, this field
     * and the stored value agree.
     */
    private int pointsint;
    private String pointsString;
    private TextView points;
    /**
     * position is the index of the current entry in wordSamples and is kept in [0, wsize) by the
     * wrap steps after every move. selectedwordlist is the dialog index of the last chosen custom
     * list.
     */
    private int selectedwordlist, position;
    private TextView positionTv;
    private String userInputText, wordliststring;
    private Button quizzQuestion, btnone, btntwo, btnthree, btnfour;
    MediaPlayer mediaPlayer;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextToSpeech tts;
    /**
     * wsize is the number of entries the quiz cycles through, stepsize is how far each move jumps,
     * and listsize is the size of the pool that setRandomAnswers draws from.
     */
    int pvpurchased, audiostate, wsize, stepsize, proversion, listsize;
    Random r = new Random();
    ImageView back, forth;
    /**
     * Distractor pools built by wortartArrays. wortList only points at one of the other three
     * lists once setRandomAnswers has run.
     */
    List<String> substantivList = new ArrayList<>(),adjektivList = new ArrayList<>(),verbList = new ArrayList<>(),wortList = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View myFragmentView = inflater.inflate(R.layout.tab3_fragment, container, false);
        btnone = myFragmentView.findViewById(R.id.button1);
        btntwo = myFragmentView.findViewById(R.id.button2);
        btnthree = myFragmentView.findViewById(R.id.button3);
        btnfour = myFragmentView.findViewById(R.id.button4);
        points = myFragmentView.findViewById(R.id.points);
        back = myFragmentView.findViewById(R.id.back);
        forth = myFragmentView.findViewById(R.id.forth);
        positionTv = myFragmentView.findViewById(R.id.position);
        // A local variable that shadows the preferences field. The field is set later by
        // playSoundFile and by the word-list dialogs.
        SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // All the wrap arithmetic below uses this stored size, with 600 as the default, rather
        // than wordSamples.size().
        wsize = preferences.getInt("wsize", 600);
        proversion = preferences.getInt("proversion", 0); // 0 - free / 1 - pro
        pvpurchased = preferences.getInt("donationpvpro",0);
        // Because 67 and 600 share no factor, stepping by 67 modulo 600 reaches all 600 entries
        // before any index repeats. The quiz therefore spreads across the list instead of
        // following file order.
        stepsize=67;

        if (tts != null) { tts.shutdown(); } // the engine of an earlier view of this fragment
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // German is set only after a successful init reports back. A failed init leaves
                // the language unset.
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.GERMAN);
                } } });

        back.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // The feedback colors from the last answer are cleared before the new question
                // shows.
                btnone.setBackgroundResource(R.drawable.colorgradient);
                btntwo.setBackgroundResource(R.drawable.colorgradient);
                btnthree.setBackgroundResource(R.drawable.colorgradient);
                btnfour.setBackgroundResource(R.drawable.colorgradient);
                // Steps back with wrap-around. For example, position 30 gives 30 - 67 = -37, and
                // adding 600 gives 563. One addition is enough because stepsize is smaller than
                // wsize.
                position -= stepsize;
                if (position < 0) {
                    position += wsize;
                }
                // Persists the new index and refreshes the 1-based counter before the question
                // text changes.
                savePosition();
                quizzQuestion.setText(wordSamples.get(position).getSynonym());
                setRandomAnswers();
            } });

        forth.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                btnone.setBackgroundResource(R.drawable.colorgradient);
                btntwo.setBackgroundResource(R.drawable.colorgradient);
                btnthree.setBackgroundResource(R.drawable.colorgradient);
                btnfour.setBackgroundResource(R.drawable.colorgradient);
                // Steps forward with wrap-around. For example, 580 + 67 = 647, and subtracting 600
                // gives 47.
                position += stepsize;
                if (position >= wsize) {
                    position -= wsize;
                }
                savePosition();
                quizzQuestion.setText(wordSamples.get(position).getSynonym());
                setRandomAnswers();
            } });

        // Restores the saved score, or 0 when none has been stored yet.
        pointsint = preferences.getInt("punktestand", 0);
        pointsString = Integer.toString(pointsint);
        points.setText(pointsString);
        // Tapping the score asks for confirmation. The negative button shares the same listener
        // but fails the BUTTON_POSITIVE check, so only "yes" resets the score.
        points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //Yes button clicked
                            Toast.makeText(getActivity(), getString(R.string.score_deleted), Toast.LENGTH_SHORT).show();
                            points.setText("0");
                            pointsint = 0;
                            // Stores the reset, so a restart also begins at 0.
                            savePunktestand(pointsint);
                        } }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
                builder.setMessage(getString(R.string.delete_score)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
            } });

        // quizzQuestion must be looked up before the loading below, because the first question is
        // written into it.
        quizzQuestion = myFragmentView.findViewById(R.id.quizzQuestion);
        // The order matters here. wordSamples must be filled before wortartArrays splits it by
        // part of speech, and both must be done before setRandomAnswers runs.
        readWordDataBase();
        wortartArrays();
        // The last index written by savePosition, or 0 on the first run.
        position = preferences.getInt("position1", 0);

        // A stored index at or above wsize is pulled back once and written back at once. For
        // example, with wsize 600 a stored 650 becomes 50.
        if(position >= wsize){
            position -= wsize;
            savePosition();
        }

        // The counter shows position + 1, so index 0 reads as 1.
        positionTv.setText(String.valueOf(position + 1));
        quizzQuestion.setText(wordSamples.get(position).getSynonym());
        // setRandomAnswers below writes all four buttons again, so this text only lasts until that
        // call.
        btnone.setText(wordSamples.get(position).getWord());
        setRandomAnswers();

        // Tapping the question reads it aloud and also shows it as a toast.
        quizzQuestion.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The four-argument speak that takes a Bundle and an utterance id exists from API
                // 21, so older devices only get the toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // The gender tags (n), (m) and (f) are removed so the engine does not read
                    // them out. QUEUE_FLUSH cuts off any speech still playing.
                    tts.speak(quizzQuestion.getText().toString()
                            .replace("(n)", "")
                            .replace("(m)", "")
                            .replace("(f)", ""), TextToSpeech.QUEUE_FLUSH,
                            null, null);
                }
                Toast.makeText(getContext(), quizzQuestion.getText(), Toast.LENGTH_SHORT).show();
            } });

        btnone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first means a quick second tap cannot score twice or stack
                // another delayed reset.
                btnone.setEnabled(false);
                // Correctness is decided by comparing the label text with the current entry's
                // word, not by which button setRandomAnswers chose. A distractor with the same
                // text as that word therefore also counts as correct.
                if (btnone.getText().toString().equals(wordSamples.get(position).getWord())) {
                    btnone.setBackgroundResource(R.drawable.colorgradientgreen);
                    // correctMethod re-enables all four buttons and resets their colors after one
                    // second.
                    correctMethod();

                } else {
                    // A wrong tap shows red and plays the wrong sound. After 1000 ms only this
                    // button is restored, so the user can try again on the same question.
                    btnone.setBackgroundResource(R.drawable.colorgradientred);
                    playSoundFile(R.raw.wrong);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnone.setEnabled(true);
                            btnone.setBackgroundResource(R.drawable.colorgradient);
                        } }, 1000);
                } } });

        btntwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btntwo.setEnabled(false);
                // Same text check as the first button, against the word of the entry at position.
                if (btntwo.getText().toString().equals(wordSamples.get(position).getWord())) {
                    btntwo.setBackgroundResource(R.drawable.colorgradientgreen);
                    correctMethod();

                } else {
                    btntwo.setBackgroundResource(R.drawable.colorgradientred);
                    playSoundFile(R.raw.wrong);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btntwo.setBackgroundResource(R.drawable.colorgradient);
                            btntwo.setEnabled(true);
                        } }, 1000);
                } } });

        btnthree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnthree.setEnabled(false);
                // Same check again. Only this button is disabled during its own one-second
                // feedback.
                if (btnthree.getText().toString().equals(wordSamples.get(position).getWord())) {
                    btnthree.setBackgroundResource(R.drawable.colorgradientgreen);
                    correctMethod();

                } else {
                    btnthree.setBackgroundResource(R.drawable.colorgradientred);
                    playSoundFile(R.raw.wrong);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnthree.setBackgroundResource(R.drawable.colorgradient);
                            btnthree.setEnabled(true);
                        } }, 1000);
                } } });

        btnfour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnfour.setEnabled(false);
                // Same check for the fourth button. A correct tap here leaves re-enabling to
                // correctMethod.
                if (btnfour.getText().toString().equals(wordSamples.get(position).getWord())) {
                    btnfour.setBackgroundResource(R.drawable.colorgradientgreen);
                    correctMethod();
                } else {
                    btnfour.setBackgroundResource(R.drawable.colorgradientred);
                    playSoundFile(R.raw.wrong);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnfour.setBackgroundResource(R.drawable.colorgradient);
                            btnfour.setEnabled(true);
                        } }, 1000);
                } } });

        // A long press speaks and toasts the button's word without answering. It returns true to
        // consume the event, so the click listener does not also fire.
        btnone.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onLongClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    tts.speak(btnone.getText().toString()
                            .replace("(n)", "")
                            .replace("(m)", "")
                            .replace("(f)", ""), TextToSpeech.QUEUE_FLUSH,
                            null, null);
                }
                Toast.makeText(getContext(), btnone.getText(), Toast.LENGTH_SHORT).show();
                return true;
            } });

        btntwo.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onLongClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    tts.speak(btntwo.getText().toString()
                            .replace("(n)", "")
                            .replace("(m)", "")
                            .replace("(f)", ""), TextToSpeech.QUEUE_FLUSH,
                            null, null);
                }
                Toast.makeText(getContext(), btntwo.getText(), Toast.LENGTH_SHORT).show();
                return true;
            } });

        btnthree.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onLongClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    tts.speak(btnthree.getText().toString()
                            .replace("(n)", "")
                            .replace("(m)", "")
                            .replace("(f)", ""), TextToSpeech.QUEUE_FLUSH,
                            null, null);
                }
                Toast.makeText(getContext(), btnthree.getText(), Toast.LENGTH_SHORT).show();
                return true;
            } });

        btnfour.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onLongClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    tts.speak(btnfour.getText().toString()
                            .replace("(n)", "")
                            .replace("(m)", "")
                            .replace("(f)", ""), TextToSpeech.QUEUE_FLUSH,
                            null, null);
                }
                Toast.makeText(getContext(), btnfour.getText(), Toast.LENGTH_SHORT).show();
                return true;
        } });

        return myFragmentView;
    }

    @SuppressLint("SetTextI18n")
    private void savePosition(){
        // Writes to the same preference file that onCreateView reads, so the index survives
        // leaving the screen and restarting the app. apply writes in the background.
        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("position1", position);
        editor.apply();
        // Keeps the visible counter 1-based and in step with every stored move.
        positionTv.setText(String.valueOf(position + 1));
    }

    /**
     * Stores the score under "punktestand", the key that onCreateView reads at start.
     */
    private void savePunktestand(int punktestand) {
        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("punktestand", punktestand);
        editor.apply();
    }

    /**
     * Fills the distractor pools that setRandomAnswers picks from. Only Substantiv, Adjektiv and
     * Verb entries are collected, so other parts of speech are drawn from these pools as well.
     */
    private void wortartArrays(){
            // Reads indexes 0 to wsize - 1, so wordSamples must already hold at least that many
            // entries. Words keep their file order within each pool.
            for (int s = 0; s < wsize; s++) {
                if(wordSamples.get(s).getPartofspeech().equals("Substantiv")){
                    substantivList.add(wordSamples.get(s).getWord());
                }}
            for (int a = 0; a < wsize; a++) {
                if(wordSamples.get(a).getPartofspeech().equals("Adjektiv")){
                    adjektivList.add(wordSamples.get(a).getWord());
                }}
            for (int v = 0; v < wsize; v++) {
                if(wordSamples.get(v).getPartofspeech().equals("Verb")){
                    verbList.add(wordSamples.get(v).getWord());
                }}
    }

    /**
     * Handles a correct answer: it logs the event, adds 10 points, runs the score milestones,
     * plays sounds and schedules the next question.
     */
    private void correctMethod(){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "correct_3");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "correct_3");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "correct_method");
        // Every correct answer is logged as a LEVEL_UP event with the fixed id correct_3.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
        // The score rises by 10 each time. Starting from 0 it stays a multiple of 10, which the
        // exact-value milestone checks below depend on.
        pointsint=pointsint+10;
        savePunktestand(pointsint);
        pointsString = Integer.toString(pointsint);
        points.setText(pointsString);

        // The book dialog appears only when the score is exactly 110. A reset to 0 lets it appear
        // again on the next climb.
        if(pointsint==110) {bookDialog(); }
        // Free users see proPopUp at 210 and at every multiple of 310 above 350 (620, 930, 1240
        // and so on), and sharePopUp at 380. Because of the inner proversion == 0 checks, a value
        // other than 0 or 1 still gets the share prompt but not the pro prompts.
        if (proversion != 1) {
            if(pointsint==210 && proversion == 0){proPopUp();}
            if(pointsint>350){
                if(pointsint%310==0 && proversion == 0){ proPopUp();}
                if(pointsint==380){ sharePopUp();}
            }}

        // Every full hundred (100, 200 and so on) plays the fanfare together with the correct
        // sound. Both players start at once, and the field ends up holding the fanfare player.
        if (pointsint % 100 == 0) {
            playSoundFile(R.raw.correct);
            playSoundFile(R.raw.fanfare);
        } else {
            playSoundFile(R.raw.correct);
        }

        // The one-second delay keeps the green button visible before the next question replaces
        // it.
        new Handler().postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // The screen was left within the second: nothing is left to update.
                if (getActivity() == null) { return; }
                // Same forward wrap as the forth arrow. For example, 590 + 67 = 657, which becomes
                // 57.
                position += stepsize;
                if (position >= wsize) {
                    position -= wsize;
                }
                savePosition();
                quizzQuestion.setText(wordSamples.get(position).getSynonym());
                setRandomAnswers();
                // Resets the colors and re-enables all four buttons, including the one that the
                // tap disabled.
                btnone.setBackgroundResource(R.drawable.colorgradient);
                btntwo.setBackgroundResource(R.drawable.colorgradient);
                btnthree.setBackgroundResource(R.drawable.colorgradient);
                btnfour.setBackgroundResource(R.drawable.colorgradient);
                btnone.setEnabled(true);
                btntwo.setEnabled(true);
                btnthree.setEnabled(true);
                btnfour.setEnabled(true);
            } }, 1000);
    }

    /**
     * Audio is controlled by the "audiostate" preference, where 1 means on and 0 means off, and it
     * defaults to on. A new MediaPlayer is created for each sound and releases itself when it
     * ends; the field keeps the latest one for release in onDestroy.
     */
    public void playSoundFile(Integer soundFile) {
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        audiostate = preferences.getInt("audiostate", 1); //0->off 1->on
        if(audiostate==1){
        mediaPlayer = MediaPlayer.create(getContext(), soundFile);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);}
    }

    /**
     * Lays out the four answers for the entry at position: a random button gets the correct word
     * and the other three get random words from the pool for its part of speech. For example, an
     * Adverb entry draws its distractors from the adjective pool.
     */
    private void setRandomAnswers() {
        int n = r.nextInt(4); //the button that shows the correct answer
        int group;
        String partofspeech = wordSamples.get(position).getPartofspeech();//always the type of the correct answer

        // The part of speech is mapped to a group number that matters only through the next
        // switch. That switch merges groups 0 to 2 into nouns, 3 to 6 into adjectives, and 7 plus
        // any unknown label into verbs.
        switch (partofspeech){
            case "Substantiv": group = 0;
                break;
            case "Ausdruck": group = 1; //call it noun
                break;
            case "Konjunktion": group = 2; //call it noun
                break;
            case "Adjektiv": group = 3;
                break;
            case "Adverb": group = 6;
                break;
            case "Possessivpronomen": group = 4;
                break;
            case "Präposition": group = 5; //call it adjective
                break;
            case "Verb": group = 7;
                break;
            default:
                group = -1;
        }

        switch (group) {
            case 0:
            case 1:
            case 2:
                listsize = substantivList.size()  ;
                wortList = substantivList;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                listsize = adjektivList.size()  ;
                wortList = adjektivList;
                break;
            case 7:
                listsize = verbList.size()  ;
                wortList = verbList;
                break;
            default:
                listsize = verbList.size();
                wortList = verbList;
        }

        // nextInt needs a positive bound, so the chosen list must hold at least one word, or this
        // throws IllegalArgumentException.
        int rn1 = r.nextInt(listsize);
        // The three indexes are drawn independently, so two distractors can show the same word,
        // and one can match the correct word.
        int rn2 = r.nextInt(listsize);
        int rn3 = r.nextInt(listsize);

        // Each branch writes all four buttons, so no text from the previous question survives.
        if(n == 0){
            btnone.setText(wordSamples.get(position).getWord());
            btntwo.setText(wortList.get(rn1));
            btnthree.setText(wortList.get(rn2));
            btnfour.setText(wortList.get(rn3));
        }else if(n == 1){
            btntwo.setText(wordSamples.get(position).getWord());
            btnone.setText(wortList.get(rn1));
            btnthree.setText(wortList.get(rn2));
            btnfour.setText(wortList.get(rn3));
        }else if(n == 2){
            btnthree.setText(wordSamples.get(position).getWord());
            btntwo.setText(wortList.get(rn1));
            btnone.setText(wortList.get(rn2));
            btnfour.setText(wortList.get(rn3));
        }else if(n == 3){
            btnfour.setText(wordSamples.get(position).getWord());
            btntwo.setText(wortList.get(rn1));
            btnthree.setText(wortList.get(rn2));
            btnone.setText(wortList.get(rn3));
        }else {
            btnone.setText(wordSamples.get(position).getWord());
            btntwo.setText(wortList.get(1));
            btnthree.setText(wortList.get(2));
            btnfour.setText(wortList.get(3));
        }
    }

    /**
     * setHasOptionsMenu makes the host call onCreateOptionsMenu and onOptionsItemSelected for this
     * fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tab, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sends the app link as plain text through the system chooser, with the share text as the
     * subject.
     */
    public void shareMethod(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share_text));
        sendIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.app_link));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
    }

    /**
     * Asks first and calls shareMethod only on the positive button. correctMethod shows this
     * prompt at 380 points.
     */
    public void sharePopUp(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    //Yes button clicked
                    shareMethod();
                } } };
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setMessage(getString(R.string.show_friends))
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener)
                .show();
    }

    /**
     * Asks whether to open PurchaseActivity. correctMethod shows this prompt at its score
     * milestones for free users.
     */
    public void proPopUp(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    //Yes button clicked
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                } } };
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setMessage(getString(R.string.pro_question))
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to mark the event consumed. Any other item goes to the
        // superclass.
        int id = item.getItemId();
        // The search item is consumed here with no action.
        if (id == R.id.action_search) {
            return true;
        }
        if (id == R.id.donate) {
            startActivity(new Intent(getActivity(), PurchaseActivity.class));
            return true;
        }
        if (id == R.id.impressum) {
            startActivity(new Intent(getActivity(), ImpressumActivity.class));
            return true;
        }
        // Custom word lists need proversion to be non-zero. Free users get a notice and are sent
        // to PurchaseActivity instead.
        if (id == R.id.favs) {
            if(proversion == 0){
                Toast.makeText(getActivity(), getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(), PurchaseActivity.class));
            }else{openCustomWordList();}

            return true;
        }
        if (id == R.id.share) {
            shareMethod();
            return true;
        }
        // pvpurchased was read from "donationpvpro" when the view was created. If it is 0, a
        // dialog is shown whose row leads to PurchaseActivity; otherwise the proverbs screen opens
        // directly.
        if (id == R.id.ProverbActivity) {
            if(pvpurchased == 0){
                final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
                dialog.setContentView(R.layout.dialogbuyproverb);
                LinearLayout pvpro = dialog.findViewById(R.id.layout_activate_proverbs);
                pvpro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), PurchaseActivity.class));
                    }
                });
                dialog.show();
            }else{
                startActivity(new Intent(getActivity(), ProverbsTabActivity.class));
            }
            return true;
        }
        // Logs a gedesp_book event before opening the book link in a browser. The first row of
        // bookDialog uses the same event and link.
        if (id == R.id.booknav) {
            Bundle params = new Bundle();
            params.putString("name", "gedesp_book");
            mFirebaseAnalytics.logEvent("gedesp_book", params);
            String url = getString(R.string.book_link);
            Uri uri = Uri.parse(url);
            Intent startWebBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(startWebBrowserIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds wordSamples from the raw word_db resource, read as UTF-8, with one entry per line.
     */
    private void readWordDataBase(){
        InputStream is = getResources().openRawResource(R.raw.word_db);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        // The try-with-resources on the existing reader closes it, along with the stream beneath
        // it, when the loop ends or throws.
        try (reader) {
            while((line = reader.readLine()) != null) {
                // Fields are separated by ";" in the order id, word, IPA, synonym, part of speech,
                // example. A line with fewer than six fields throws
                // ArrayIndexOutOfBoundsException, which the IOException catch does not handle.
                String[] tokens = line.split(";");
                WordObject sample = new WordObject();
                sample.setWordId(tokens[0]);// line of the text file -> id
                sample.setWord(tokens[1]);
                sample.setIpa(tokens[2]);
                sample.setSynonym(tokens[3]);
                sample.setPartofspeech(tokens[4]);
                sample.setExample(tokens[5]);
                wordSamples.add(sample);
                // Logs every parsed entry, once per line of the file.
                Log.d("StartActivity", "Just created: " + sample);
            } }catch (IOException e) {
            e.printStackTrace(); } }

    /**
     * Shows the dialog reached at 110 points. Two rows each log an event and open a book link, and
     * the third row closes the dialog.
     */
    private void bookDialog(){
        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.setContentView(R.layout.book_dialog);
        LinearLayout gedesp = dialog.findViewById(R.id.welcomell_1);
        LinearLayout proverb= dialog.findViewById(R.id.welcomell_2);
        LinearLayout welcomeScreen = dialog.findViewById(R.id.welcomescreenll);
        gedesp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("name", "gedesp_book");
                mFirebaseAnalytics.logEvent("gedesp_book", params);

                String url = getString(R.string.book_link);
                Uri uri = Uri.parse(url);
                Intent startWebBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(startWebBrowserIntent);
            }
        });

        proverb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("name", "proverb_book");
                mFirebaseAnalytics.logEvent("proverb_book", params);

                String url = getString(R.string.book2_link);
                Uri uri = Uri.parse(url);
                Intent startWebBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(startWebBrowserIntent);
            }
        });

        welcomeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }});

        dialog.show();
    }

    /**
     * Lists the stored word lists in a single-choice dialog. Index 0 creates a new list, and any
     * higher index opens that list in CustomWordListActivity.
     */
    private void openCustomWordList(){
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        wordliststring = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
        selectedwordlist = preferences.getInt("selectedwordlist", 1);

        // Builds two parallel arrays, split on the same commas, so index i names the same list in
        // both: the raw keys used for the intent, and display names with every "wl_" removed. With
        // a stored string such as "x,wl_food", index 1 shows "food" and opens the key "wl_food".
        final String[] separatedWordliststring = wordliststring.split(",");
        String replaceWStext = wordliststring.replace("wl_", "");
        final String[] wordlistStringarray = replaceWStext.split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setTitle(getString(R.string.open_wordlist))
                .setSingleChoiceItems(wordlistStringarray, selectedwordlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an item acts at once, stores its index as the new selection and
                        // dismisses the dialog.
                        if(which == 0){createNewWordList();}
                        if(which > 0) {
                            Intent intent2 = new Intent(getContext(), CustomWordListActivity.class);
                            intent2.putExtra("customwordlistkey", separatedWordliststring[which]);
                            Objects.requireNonNull(getActivity()).startActivity(intent2);
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("selectedwordlist",which);
                        editor.apply();
                        dialog.dismiss();
                    }});

        builder.setNegativeButton(getString(R.string.cancel), null);
        // An item tap already dismisses the dialog, so this button is only reached without one. It
        // acts on selectedwordlist as it was read when the dialog opened.
        builder.setPositiveButton(getString(R.string.open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(selectedwordlist == 0){createNewWordList();}
                if(selectedwordlist > 0) {
                    Intent intent2 = new Intent(getContext(), CustomWordListActivity.class);
                    intent2.putExtra("customwordlistkey", separatedWordliststring[selectedwordlist]);
                    Objects.requireNonNull(getActivity()).startActivity(intent2);
                }
            }});

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void createNewWordList(){
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.createnewwordlist, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        alertDialogBuilder.setView(promptsView);
        final EditText userInputDialogEditText = promptsView.findViewById(R.id.userInputListname);
        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
               @Override
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // The string is read again at save time, so a list added after this dialog
                    // opened is still included in the duplicate check.
                    wordliststring = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));//wordliststring,wl_test
                    final String[] separatedWordliststring = wordliststring.split(",");
                    // Underscores become hyphens and commas become semicolons. This stops a name
                    // from splitting the comma-separated store or forming another "wl_" that the
                    // display strip would cut out.
                    userInputText = userInputDialogEditText.getText().toString().replace("_", "-").replace(",", ";");

                    // Both the literal "favs" and the localized favorites name open the favorites
                    // list instead of creating a new one.
                    if(userInputText.equals("favs") || userInputText.equals(getString(R.string.favorites))){
                        Intent intent2 = new Intent(getContext(), CustomWordListActivity.class);
                        intent2.putExtra("customwordlistkey", "favs");
                        Objects.requireNonNull(getActivity()).startActivity(intent2);
                    }else if (ArrayUtils.contains(separatedWordliststring, ("wl_" + userInputText))){
                        Intent intent2 = new Intent(getContext(), CustomWordListActivity.class);
                        intent2.putExtra("customwordlistkey", "wl_" + userInputText);
                        Objects.requireNonNull(getActivity()).startActivity(intent2);
                    }else{
                        wordliststring = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
                        // The new key is appended at the end, so its index equals the old entry
                        // count. For example, "x,wl_a" has 2 entries, so the new list gets index
                        // 2, which becomes the selection.
                        editor.putString("wordliststring", wordliststring + ",wl_" + userInputText);
                        editor.putInt("selectedwordlist",separatedWordliststring.length);
                        editor.apply();
                        Intent intent2 = new Intent(getContext(), CustomWordListActivity.class);
                        intent2.putExtra("customwordlistkey", "wl_" + userInputText);
                        Objects.requireNonNull(getActivity()).startActivity(intent2);
                    }

                } }).setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() { @Override //cancel
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            } });

        final androidx.appcompat.app.AlertDialog alertDialogAndroid = alertDialogBuilder.create();
        alertDialogAndroid.show();
        // Dialog buttons exist only after show(), so the save button is disabled here and stays
        // off until the field holds text.
        alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        userInputDialogEditText.addTextChangedListener(
                new TextWatcher() {
                    // Runs after every edit: empty text disables save and anything else enables
                    // it, so whitespace alone counts as text.
                    public void afterTextChanged(Editable s) {
                        if (TextUtils.isEmpty(s)) {
                            alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setEnabled(false); // Disable ok button
                        } else {
                            // Something into edit text. Enable the button.
                            alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setEnabled(true);
                        } }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    } });
    }

    /**
     * Stops and shuts down the speech engine and releases the MediaPlayer last kept in the field
     * before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (tts !=null){
            tts.stop();
            tts.shutdown();
            Log.d("TTS", "TTS Destroyed");
        }
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
