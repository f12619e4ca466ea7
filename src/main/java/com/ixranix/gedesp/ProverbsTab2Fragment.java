/*
 * Shows one proverb at a time from a raw UTF-8 resource, lets the user step through it, jump to a
 * letter or pick at random, and manages favorites and named lists kept in SharedPreferences.
 * onCreateView loads the resource into wordSamples, restores the saved index and wires the
 * buttons. Each navigation path changes position and then calls setPosition, which fills the
 * views, refreshes the favorite icon and stores the index. Lists are comma-separated id strings
 * under their own preference keys, and pv_wordliststring holds the comma-separated list keys, with
 * index 0 meaning "create a list" and index 1 meaning pv_favs. Tapping a text speaks it in German,
 * and a long tap copies it to the clipboard.
 */
package com.ixranix.gedesp;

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

public class ProverbsTab2Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * wordId shows the record id, and word shows the proverb itself; word's text is also the basis
     * for speech, sharing, the letter picker and the lookup query.
     */
    private TextView word, wordId;
    private TextView partofspeech, ipa, synonym, example;
    private SharedPreferences preferences;
    private TextToSpeech tts;
    /**
     * currentString is scratch state that several methods overwrite with whatever comma-separated
     * id list they last read. Do not expect it to hold a value between calls.
     */
    private String userInputText,currentString,newCurrentListString,wordListString;
    /**
     * wsize is the bound that navigation wraps within (valid indexes 0..wsize-1). randomMode
     * mirrors the pv_randombooleanword preference (1 on, 0 off). selectedWordList is the list
     * index read when a list dialog opens.
     */
    private int wsize, randomMode, selectedWordList;

    private Random ra = new Random();

    /**
     * Index into wordSamples of the entry on screen. It is persisted as pv_position by
     * setPosition, so a new view resumes at the same entry.
     */
    private int position;
    private ImageView randomWord,favIcon;
    /**
     * Filled once per view creation by readWordDataBase, in file order, so position equals the
     * line number counted from 0.
     */
    private List<WordObject> wordSamples = new ArrayList<>();
    SwipeRefreshLayout sr;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab2_fragment, container, false);
        wordId = view.findViewById(R.id.wordid);
        word = view.findViewById(R.id.rv_word);
        ipa = view.findViewById(R.id.ipa);
        partofspeech = view.findViewById(R.id.partofspeech);
        synonym = view.findViewById(R.id.synonym);
        example = view.findViewById(R.id.example);
        favIcon = view.findViewById(R.id.gfav1);
        ImageView letterPicker = view.findViewById(R.id.lettersc);
        TextView keyWordsize = view.findViewById(R.id.wordsize);
        randomWord = view.findViewById(R.id.random_word);
        ImageView back = view.findViewById(R.id.back);
        ImageView forth = view.findViewById(R.id.forth);
        ImageView googleSearch = view.findViewById(R.id.gsearch);
        ImageView share = view.findViewById(R.id.gshare);


        sr = view.findViewById(R.id.sr2);
        sr.setOnRefreshListener(this);

        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        // Every wrap-around and random pick below is bounded by this value rather than by
        // wordSamples.size().
        wsize = 3740;
        keyWordsize.setText(("/" + wsize));

        if (tts != null) { tts.shutdown(); } // the engine of an earlier view of this fragment
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.GERMAN);
                }
            }
        });
        // Must run before setPosition and the favorite check below, because both index into
        // wordSamples.
        readWordDataBase();

        preferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences_name),Context.MODE_PRIVATE);
        // Stored size choice: 0 small, 1 default, 2 large. Any other value leaves the sizes from
        // the layout.
        int textsize = preferences.getInt("selectedtextsize",1);
        if (textsize == 0) {
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        if (textsize == 1) {
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        if (textsize == 2) {
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        }

        word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The four-argument speak overload exists only from API 21, so on older devices a
                // tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The "(n)", "(m)" and "(f)" markers are removed so the engine does not read
                    // them aloud. For example, "Haus (n)" is spoken as "Haus ".
                    tts.speak(word.getText().toString().replace("(n)","").replace("(m)","").replace("(f)",""), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });

        example.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(example.getText().toString().replace("(n)","").replace("(m)","").replace("(f)",""), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });
        synonym.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(synonym.getText().toString().replace("(n)","").replace("(m)","").replace("(f)",""), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });

        word.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clipData(word.getText());
                return true;
            }
        });
        // IPA is hidden because readWordDataBase always stores an empty IPA string.
        word.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        ipa.setVisibility(View.GONE);
        synonym.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clipData(synonym.getText());
                return true;
            }
        });
        example.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clipData(example.getText());
                return true;
            }
        });

        FloatingActionButton deleteSearch = view.findViewById(R.id.float2);
        // This view hides the floating button, and nothing in this class shows it again.
        deleteSearch.hide();

        preferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        // Restores the last index, defaulting to the first entry. setPosition immediately writes
        // it back and fills the views.
        position = preferences.getInt("pv_position", 0);
        setPosition();
        randomMode = preferences.getInt("pv_randombooleanword", 0);
        // Only the icon is set here. The handlers below read the preference itself on every tap.
        if(randomMode == 1){
            randomWord.setImageResource(R.drawable.ic_random_green);
        }

        // Flips the random preference between 0 and 1 and updates the icon and toast to match. The
        // back and forth buttons read the new value on their next tap.
        randomWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomMode = preferences.getInt("pv_randombooleanword", 0);
                // randomMode is not reassigned inside this branch, so the following check stays
                // false and only one toggle happens per tap.
                if(randomMode == 1){
                    randomWord.setImageResource(R.drawable.ic_random);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("pv_randombooleanword",0);
                    editor.apply();
                    Toast.makeText(getActivity(),getString(R.string.randomoff), Toast.LENGTH_SHORT).show();
                }
                if (randomMode == 0) {
                    randomWord.setImageResource(R.drawable.ic_random_green);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("pv_randombooleanword", 1);
                    editor.apply();
                    Toast.makeText(getActivity(), getString(R.string.randomon), Toast.LENGTH_SHORT).show();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomMode = preferences.getInt("pv_randombooleanword", 0);
                if (randomMode == 1) {
                    // In random mode the pick comes from nextInt(wsize - 1), which yields
                    // 0..wsize-2, so it never goes below zero.
                    position = ra.nextInt(wsize - 1);
                } else
                    position = position - 1;
                if (position < 0) {
                    position = wsize-1;
                    setPosition();
                } else {
                    setPosition();
                }
            }
        });
        back.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Jumps back by 25 with wrap-around. From index 10 the value -15 becomes 3740 - 15
                // = 3725.
                position = position - 25;
                if (position < 0) {
                    position = wsize + position;
                    setPosition();
                } else {
                    setPosition();
                }
                return true;
            }
        });
        forth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomMode = preferences.getInt("pv_randombooleanword",0);
                if (randomMode == 1) {
                    position = ra.nextInt(wsize - 1);
                } else position = position + 1;
                // Stepping past the last index (3739 + 1 = 3740) wraps to 0.
                if(position < wsize){
                    setPosition();
                }
                else {
                    position = 0;
                    setPosition();
                }
            }
        });
        forth.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Jumps forward by 25 with wrap-around. From 3730 the value 3755 becomes 3755 -
                // 3740 = 15.
                position = position + 25;
                if (position < wsize) {
                    setPosition();
                } else {
                    position = position - wsize;
                    setPosition();
                }
                return true;
            }
        });


        googleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defineGoogle();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_long));
                // The shared text is the proverb, a blank line, the meaning held in the synonym
                // field, another blank line, and the app link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, (word.getText() + ("\n\n") + (synonym.getText()) + ("\n\n") + getString(R.string.app_link)));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.shareword)));
            }
        });

        currentString = preferences.getString("pv_favs","");
        // Membership is checked against whole comma-separated elements, so id "7" does not match
        // inside "17".
        List<String> itemList = Arrays.asList(currentString.split(","));
        if (itemList.contains(wordSamples.get(position).getWordId())) {
            favIcon.setImageResource(R.drawable.ic_favs_red);
        } else {
            favIcon.setImageResource(R.drawable.ic_fav_grey);
        }

        favIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A short tap opens the list-choice dialog, while a long tap toggles the entry in
                // favorites directly.
                openAddToWordList();
            }
        });
        favIcon.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                putWordToSpecificWordList(wordSamples.get(position).getWordId(), "pv_favs", wordSamples.get(position).getWord());
                return true;
            }
        });
        letterPicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goToCertainLetter();
            }
        });

        return view;
    }

    /**
     * Opens a letter picker, preselects the first letter of the shown proverb, and jumps to the
     * stored start index of the letter the user picks. The shown word is expected to be non-empty,
     * since only its first character is examined.
     */
    private void goToCertainLetter() {
        int checkedItem = 0;
        // Lower-casing lets one case serve both capitals and small letters. For example, "Übung"
        // becomes "übung", its first character "ü" falls under the U case, and checkedItem becomes
        // 21.
        String lowerCaseWord = String.valueOf(word.getText()).toLowerCase();
        // Lower-cased first character. Umlauts share the slot of their base vowel. Any character
        // with no case below leaves checkedItem at 0, which preselects "#".
        switch (lowerCaseWord.substring(0, 1)) {
            case "0":
                checkedItem = 0;
                break;
            case "a":
            case "\u00e4":
                checkedItem = 1;
                break;
            case "b":
                checkedItem = 2;
                break;
            case "c":
                checkedItem = 3;
                break;
            case "d":
                checkedItem = 4;
                break;
            case "e":
                checkedItem = 5;
                break;
            case "f":
                checkedItem = 6;
                break;
            case "g":
                checkedItem = 7;
                break;
            case "h":
                checkedItem = 8;
                break;
            case "i":
                checkedItem = 9;
                break;
            case "j":
                checkedItem = 10;
                break;
            case "k":
                checkedItem = 11;
                break;
            case "l":
                checkedItem = 12;
                break;
            case "m":
                checkedItem = 13;
                break;
            case "n":
                checkedItem = 14;
                break;
            case "o":
            case "\u00f6":
                checkedItem = 15;
                break;
            case "p":
                checkedItem = 16;
                break;
            case "q":
                checkedItem = 17;
                break;
            case "r":
                checkedItem = 18;
                break;
            case "s":
                checkedItem = 19;
                break;
            case "t":
                checkedItem = 20;
                break;
            case "u":
            case "\u00fc":
                checkedItem = 21;
                break;
            case "v":
                checkedItem = 22;
                break;
            case "w":
                checkedItem = 23;
                break;
            case "x":
                checkedItem = 24;
                break;
            case "y":
                checkedItem = 25;
                break;
            case "z":
                checkedItem = 26;
                break;
        }
        // Array positions match the checkedItem values above, so 21 preselects "U".
        String[] keyWordsAlphabet = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M",
                "N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

        AlertDialog.Builder builderSelectOne = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        // jump to the first proverb of the chosen letter
        builderSelectOne.setSingleChoiceItems(keyWordsAlphabet, checkedItem, new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Each choice only sets position. setPosition then shows the entry and
                        // persists it, so the jump survives a restart.
                        if (which == 0) position = 0;
                        if (which == 1) position = 1;
                        if (which == 2) position = 312;
                        if (which == 3) position = 394;
                        if (which == 4) position = 397;
                        if (which == 5) position = 999;
                        if (which == 6) position = 1670;
                        if (which == 7) position = 1729;
                        if (which == 8) position = 1824;
                        if (which == 9) position = 1894;
                        if (which == 10) position = 2039;
                        if (which == 11) position = 2424;
                        if (which == 12) position = 2515;
                        if (which == 13) position = 2557;
                        if (which == 14) position = 2716;
                        if (which == 15) position = 2829;
                        if (which == 16) position = 2852;
                        if (which == 17) position = 2892;
                        if (which == 18) position = 2894;
                        if (which == 19) position = 2925;
                        if (which == 20) position = 3284;
                        if (which == 21) position = 3312;
                        if (which == 22) position = 3391;
                        if (which == 23) position = 3499;
                        if (which == 24) position = 3672;
                        if (which == 25) position = 3672;
                        if (which == 26) position = 3673;
                        setPosition();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builderSelectOne.create();
        dialog.show();
    }


    /**
     * Shows wordSamples[position] and records it. position must lie within
     * 0..wordSamples.size()-1, otherwise the list lookups throw IndexOutOfBoundsException.
     */
    private void setPosition() {
        // Preferences are fetched again here because this runs from dialog callbacks as well as
        // from onCreateView.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        currentString = preferences.getString("pv_favs", "");
        // The heart icon is updated before the texts are filled; it depends only on position and
        // pv_favs.
        checkIfFavorite();
        word.setText(wordSamples.get(position).getWord());
        ipa.setText(wordSamples.get(position).getIpa());
        partofspeech.setText(wordSamples.get(position).getPartofspeech());
        synonym.setText(wordSamples.get(position).getSynonym());
        example.setText(wordSamples.get(position).getExample());
        wordId.setText(wordSamples.get(position).getWordId());

        SharedPreferences.Editor editor = preferences.edit();
        // apply writes asynchronously, so rapid taps simply leave the latest index stored.
        editor.putInt("pv_position", position);
        editor.apply();
    }

    /**
     * Shares only the app link with a chooser; the menu's share item calls this.
     */
    public void shareMethod() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_long));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_link));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
    }

    /**
     * Parses each line of the raw resource as "id;proverb;meaning" and appends one WordObject per
     * line. Fields after the third are ignored. A line with fewer than three fields throws
     * ArrayIndexOutOfBoundsException, which the IOException handler does not catch. For example,
     * "12;Ende gut, alles gut;It ends well" gives id "12", proverb "Ende gut, alles gut" and
     * meaning "It ends well".
     */
    private void readWordDataBase() {
        InputStream is = getResources().openRawResource(R.raw.proverb_db);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        // Try-with-resources on an existing effectively-final variable closes the reader, and with
        // it the stream, even when reading fails.
        try (reader) {
            while ((line = reader.readLine()) != null) {
                Log.d("StartActivity", "Line: " + line);
                String[] tokens = line.split(";");
                WordObject sample = new WordObject();
                sample.setWordId((tokens[0]));
                sample.setWord((tokens[1]));
                // IPA, part of speech and example are always empty, which is why the IPA view is
                // hidden and tapping the example has nothing to speak.
                sample.setIpa((""));
                // The meaning is stored as the synonym, so the synonym view shows it and share and
                // speech use it.
                sample.setSynonym((tokens[2]));
                sample.setPartofspeech("");
                sample.setExample((""));
                wordSamples.add(sample);
            }
        } catch (IOException e) {
            Log.wtf("LinearPro", "Error reading", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_proverb_karten, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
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
        if (id == R.id.favs) {
            openCustomWordList();
            return true;
        }
        if (id == R.id.share) {
            shareMethod();
            return true;
        }
        if (id == R.id.booknav) {
            // Opens the book link from resources in whatever app handles ACTION_VIEW for that URI.
            Uri uri = Uri.parse(getString(R.string.book_link));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh(){
        Objects.requireNonNull(getActivity()).recreate();
    }

    /**
     * Dialog for filing the current entry into a list. Index 0 creates a new list, index 1 toggles
     * it in pv_favs, and a higher index toggles it in the list whose key sits at that index of
     * pv_wordliststring. A tap acts immediately and remembers the index, and the positive button
     * acts on the index that was preselected when the dialog opened.
     */
    private void openAddToWordList() {

        wordListString = preferences.getString("pv_wordliststring", getString(R.string.wordliststring_standard));
        selectedWordList = preferences.getInt("pv_selectedwordlist", 1);
        String[] separatedWordliststring = wordListString.split(",");
        // Display names drop the "pvl_" prefix while the keys array keeps it, and both arrays
        // share indexes. For example, "X,Y,pvl_Tiere" shows "X,Y,Tiere", and choosing index 2
        // targets "pvl_Tiere".
        String wordListStringPVl = wordListString.replace("pvl_", "");
        String[] separated1WordliststringPVl = wordListStringPVl.split(",");

        AlertDialog.Builder builderSelectOne = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builderSelectOne
                .setTitle(wordSamples.get(position).getWord() + " " + getString(R.string.add_to_wordlist))
                .setSingleChoiceItems(separated1WordliststringPVl, selectedWordList, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) createNewWordList(false);
                                if (which == 1)
                                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), "pv_favs", wordSamples.get(position).getWord());
                                if (which > 1)
                                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), separatedWordliststring[which], wordSamples.get(position).getWord());
                                SharedPreferences.Editor editor = preferences.edit();
                                // The chosen index becomes the preselected item of this dialog and
                                // of openCustomWordList, which share the pv_selectedwordlist key.
                                editor.putInt("pv_selectedwordlist", which);
                                editor.apply();
                                dialog.dismiss();
                            }
                        });
        builderSelectOne.setNegativeButton(getString(R.string.cancel), null);
        builderSelectOne.setPositiveButton(getString(R.string.add_remove), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Uses the value read when the dialog opened; a tap on an item dismisses the
                // dialog before this button can be pressed.
                if (selectedWordList == 0) createNewWordList(false);
                if (selectedWordList == 1)
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), "pv_favs", wordSamples.get(position).getWord());
                if (selectedWordList > 1)
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), separatedWordliststring[selectedWordList], wordSamples.get(position).getWord());
            }
        });
        AlertDialog dialog = builderSelectOne.create();
        dialog.show();
    }

    /**
     * Prompts for a list name. With dontaddtowordlist true it opens the named list, creating the
     * key first if needed. With false it creates the list if needed and toggles the current entry
     * in it. The names "favs" and the localized favorites name both map to pv_favs.
     */
    private void createNewWordList(final boolean dontaddtowordlist) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.createnewwordlist, null);

        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        alertDialogBuilderUserInput.setView(promptsView);

        final EditText userInput = promptsView.findViewById(R.id.userInputListname);
        // Not cancelable, so only the two buttons close the prompt.
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(getString(R.string.save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences.Editor editor = preferences.edit();
                                wordListString = preferences.getString("pv_wordliststring", getString(R.string.wordliststring_standard));
                                String[] separatedWordliststring = wordListString.split(",");
                                userInputText = userInput.getText().toString();
                                // Commas would split the name into separate entries when
                                // pv_wordliststring is split. Replacing underscores keeps the
                                // "pvl_" sequence out of names, because display code strips that
                                // sequence.
                                userInputText = userInputText.replace("_", "-");
                                userInputText = userInputText.replace(",", ";");

                                if (!userInputText.equals("favs") && !userInputText.equals(getString(R.string.favorites))) {
                                    if (dontaddtowordlist) {
                                        // An existing list is opened as is, without appending its
                                        // key a second time.
                                        if (ArrayUtils.contains(separatedWordliststring, ("pvl_" + userInputText))) {
                                            Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                                            myIntent.putExtra("customwordlistkey", "pvl_" + userInputText);
                                            Objects.requireNonNull(getActivity()).startActivity(myIntent);
                                        } else {
                                            wordListString = preferences.getString("pv_wordliststring", getString(R.string.wordliststring_standard));
                                            editor.putString("pv_wordliststring", wordListString + ",pvl_" + userInputText);
                                            // The old entry count is the index of the key just
                                            // appended. For example, with three entries the new
                                            // list gets index 3 and is preselected next time.
                                            editor.putInt("pv_selectedwordlist", separatedWordliststring.length);
                                            editor.apply();
                                            Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                                            myIntent.putExtra("customwordlistkey", "pvl_" + userInputText);
                                            Objects.requireNonNull(getActivity()).startActivity(myIntent);
                                        }
                                    } else {
                                        // The key is appended only if missing, but the entry is
                                        // toggled either way, so naming an existing list that
                                        // already holds the entry removes it.
                                        if (!ArrayUtils.contains(separatedWordliststring, ("pvl_" + userInputText))) {
                                            userInputText = userInputText.replace(",", ";");
                                            newCurrentListString = wordListString + ",pvl_" + userInputText;
                                            editor.putString("pv_wordliststring", newCurrentListString);
                                            editor.putInt("pv_selectedwordlist", separatedWordliststring.length);
                                            editor.apply();
                                        }
                                        putWordToSpecificWordList(wordSamples.get(position).getWordId(), "pvl_" + userInputText, wordSamples.get(position).getWord());
                                    }
                                } else { // open the favorites list or add the word to it
                                    if (dontaddtowordlist) {
                                        Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                                        myIntent.putExtra("customwordlistkey", "pv_favs");
                                        Objects.requireNonNull(getActivity()).startActivity(myIntent);
                                    } else putWordToSpecificWordList(wordSamples.get(position).getWordId(), "pv_favs", wordSamples.get(position).getWord());
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
        // getButton returns the button only after show(). Saving stays disabled until the name
        // field has text, so an empty name is never stored.
        alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so clearing the field disables Save again.
                if (TextUtils.isEmpty(s)) {
                    alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }


    /**
     * Toggles wordId in the comma-separated id list stored under listKey: it is added when absent
     * and removed when present. Example: "3,7" plus 9 gives "3,7,9"; "3,7,9" minus 9 gives "3,7".
     */
    private void putWordToSpecificWordList(String wordId, String listKey, String wordText) {
        SharedPreferences.Editor editor = preferences.edit();

        currentString = preferences.getString(listKey, "");
        // Turns the key into a toast label. For example, "pvl_Tiere" becomes "Tiere", and
        // "pv_favs" becomes the localized favorites name.
        String listDisplayName = listKey.replace("pvl_", "");
        listDisplayName = listDisplayName.replace("pv_favs", getString(R.string.favorites));

        List<String> itemList = Arrays.asList(currentString.split(","));
        // The empty case is handled first because splitting "" yields one empty element, not an
        // empty list.
        if (currentString.equals("")) {
            currentString = wordId;
            Toast.makeText(getActivity(), (wordText + " " + getString(R.string.to) + " " + listDisplayName + " " + getString(R.string.added)), Toast.LENGTH_SHORT).show();
        } else if (ArrayUtils.contains(itemList.toArray(), wordId)) {
            // Removing the only element leaves an empty string, which the empty case above handles
            // on the next add.
            if (itemList.size() == 1)
                currentString = "";
            else if (wordId.equals(itemList.get(0))) {
                // Rebuilds the list without its first element. For example, "9,3,7" becomes "3,7".
                StringBuilder builder = new StringBuilder();
                for (int i = 1; i < itemList.size(); i++) {
                    if (i == (itemList.size() - 1)) {
                        builder.append(itemList.get(i));
                    } else {
                        builder.append(itemList.get(i));
                        builder.append(",");
                    }
                }
                currentString = builder.toString();
            } else if (wordId.equals(itemList.get(itemList.size() - 1))) {
                // Rebuilds the list without its last element. For example, "3,7,9" becomes "3,7".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < (itemList.size() - 1); i++) {
                    if (i == (itemList.size() - 2)) {
                        builder.append(itemList.get(i));
                    } else {
                        builder.append(itemList.get(i));
                        builder.append(",");
                    }
                }
                currentString = builder.toString();
            } else {
                // A middle element always has commas on both sides, so "3,7,9" minus 7 becomes
                // "3,9". Matching with both commas avoids hitting a longer id that contains this
                // one.
                currentString = currentString.replace("," + wordId + ",", ",");
            }
            Toast.makeText(getActivity(), wordText + " " + getString(R.string.from) + " " + listDisplayName + " " + getString(R.string.removed), Toast.LENGTH_SHORT).show();
        } else {
            // Appends at the end. Ids are never sorted, so list order is insertion order.
            currentString = currentString + "," + wordId;
            Toast.makeText(getActivity(), wordText + " " + getString(R.string.to) + " " + listDisplayName + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
        }
        editor.putString(listKey, currentString);
        editor.apply();
        // Refreshes the heart icon; its state changes only when listKey is pv_favs.
        checkIfFavorite();
    }

    /**
     * Shows the red heart when the current entry's id is a whole element of pv_favs and the grey
     * one otherwise. It depends on position being a valid index.
     */
    private void checkIfFavorite() {
        currentString = preferences.getString("pv_favs", "");
        List<String> itemList = Arrays.asList(currentString.split(","));
        if (itemList.contains(wordSamples.get(position).getWordId())) {
            favIcon.setImageResource(R.drawable.ic_favs_red);
        } else {
            favIcon.setImageResource(R.drawable.ic_fav_grey);
        }
    }

    /**
     * Same index scheme as openAddToWordList, but choices open CustomWordListActivity with the
     * list key as the customwordlistkey extra, and index 0 calls createNewWordList(true).
     */
    private void openCustomWordList() {
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        wordListString = preferences.getString("pv_wordliststring", getString(R.string.wordliststring_standard));
        selectedWordList = preferences.getInt("pv_selectedwordlist", 1);

        String[] separatedWordliststring = wordListString.split(",");
        String wordListStringPVl = wordListString.replace("pvl_", "");
        String[] separated1WordliststringPVl = wordListStringPVl.split(",");

        AlertDialog.Builder builderSelectOne = new AlertDialog.Builder(getActivity());
        builderSelectOne
                .setTitle(getString(R.string.open_wordlist))
                .setSingleChoiceItems(separated1WordliststringPVl, selectedWordList, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0)
                                    createNewWordList(true);
                                if (which == 1) {
                                    Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                                    myIntent.putExtra("customwordlistkey", "pv_favs");//customwordlistkey is a key for extra
                                    Objects.requireNonNull(getActivity()).startActivity(myIntent);
                                }
                                if (which > 1) {
                                    Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                                    myIntent.putExtra("customwordlistkey", separatedWordliststring[which]);
                                    Objects.requireNonNull(getContext()).startActivity(myIntent);
                                }
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("pv_selectedwordlist", which);
                                editor.apply();
                                dialog.dismiss();
                            }
                        });
        builderSelectOne.setNegativeButton(getString(R.string.cancel), null);
        builderSelectOne.setPositiveButton(getString(R.string.open), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Acts on the index read when the dialog opened, as in openAddToWordList.
                if (selectedWordList == 0)
                    createNewWordList(true);
                if (selectedWordList == 1) {
                    Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                    myIntent.putExtra("customwordlistkey", "pv_favs");//customwordlistkey is a key for extra
                    Objects.requireNonNull(getActivity()).startActivity(myIntent);
                }
                if (selectedWordList > 1) {
                    Intent myIntent = new Intent(getContext(), CustomWordListActivity.class);
                    myIntent.putExtra("customwordlistkey", separatedWordliststring[selectedWordList]);
                    Objects.requireNonNull(getContext()).startActivity(myIntent);
                }
            }
        });
        AlertDialog dialog = builderSelectOne.create();
        dialog.show();
    }

    private void defineGoogle(){
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        // WebViewActivity receives "define " followed by the shown proverb under webviewkey.
        intent.putExtra("webviewkey","define " + word.getText());
        Objects.requireNonNull(getActivity()).startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Dont forget to shutdown!
        if (tts != null) {
            // stop ends any utterance in progress before shutdown releases the engine.
            tts.stop();
            tts.shutdown();
            Log.d("TTS", "TTS Destroyed");
        }
        super.onDestroy();
    }

    /**
     * Shows a toast with the copied text first, then places it on the clipboard as a plain-text
     * clip labelled "label".
     */
    private void clipData(CharSequence item){
        Toast.makeText(getContext(), item + " " + getString(R.string.copied), Toast.LENGTH_SHORT).show();
        ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", item);
        clipboard.setPrimaryClip(clip);
    }
}
