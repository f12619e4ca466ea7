/*
 * Loads proverbs from a semicolon-separated raw resource into a searchable list, and offers German
 * speech, a details dialog, copying and sharing for each entry. Each entry can also be added to
 * favorites or to word lists the user names. Every list is kept in SharedPreferences:
 * "pv_wordliststring" holds the comma-separated list keys, where index 0 is the create-new entry
 * and index 1 maps to "pv_favs", and each list key holds a comma-separated string of word ids.
 * onCreateView must run first, because it builds the speech engine, the adapter and both entry
 * lists. The details dialog stores its heart icon in favIcon, which later toggles repaint through
 * checkIfFavorite.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
 * Receives the adapter's tap and long-press callbacks for list rows and the swipe-to-refresh
 * callback, which reloads the data by recreating the host activity.
 */
public class ProverbsTab1Fragment extends Fragment implements RecyclerViewAdapter.WordsAdapterListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Built once in onCreateView; loadWords attaches the adapter to it only after all rows are
     * read.
     */
    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    /**
     * Rows handed to the adapter; the bubble scrollbar reads the adapter's own expressionsList so
     * that its letters follow the filtered rows.
     */
    private List<Words> expressionsList;
    /**
     * Same rows as expressionsList and in the same order, but indexed by word id minus one in the
     * word-list methods; this only matches when the row at position n (counting from 1) has id n.
     */
    private List<WordObject> wordSamples = new ArrayList<>();
    private TextToSpeech tts;
    private BubbleScrollBar scrollbar;
    /**
     * Points at the heart icon of the most recently opened details dialog; checkIfFavorite
     * repaints it after every toggle.
     */
    ImageView favIcon;
    /**
     * Assigned in openCustomWordList, openAddToWordList and putWordToSpecificWordList;
     * createNewWordList and checkIfFavorite read it without assigning it, so one of those methods
     * must have run first.
     */
    SharedPreferences preferences;
    private String userInputText;
    private String newCurrentListString;
    String currentString;
    String wordListString;
    /**
     * Cached copy of "pv_selectedwordlist" (default 1, the favorites entry), read when a list
     * dialog opens and used by that dialog's positive button.
     */
    private int selectedWordList;



    public ProverbsTab1Fragment() {
        // Required empty public constructor

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tab1_fragment, container, false);


        //text to speech
        if (tts != null) { tts.shutdown(); } // the engine of an earlier view of this fragment
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                // onInit arrives asynchronously, after the constructor has returned and tts has
                // been assigned; the German locale is set only when the engine did not report an
                // error.
                if (i != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.GERMAN);

                }
            }

        });



        //swipe to refresh in order to reload all the elements of recyclerview
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.sr1);
        // A swipe calls onRefresh, which recreates the activity so that onCreateView runs again
        // and rereads the resource.
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.recyclerView1);
        // Row changes do not resize the RecyclerView itself, which lets it skip a relayout when
        // the adapter content changes.
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration decoration = new DividerItemDecoration(Objects.requireNonNull(getActivity()), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Must exist before the adapter is built and before loadWords adds rows to it.
        expressionsList = new ArrayList<>();

        FloatingActionButton upfab = view.findViewById(R.id.float1);
        // The scroll-to-top button is hidden here, and this fragment has no code that shows it
        // again.
        upfab.hide();


        adapter = new RecyclerViewAdapter(getActivity(), expressionsList, this);
        // Reads the whole resource synchronously on the main thread, then attaches the adapter.
        loadWords();


        //fast scroll with alphabet
        scrollbar = view.findViewById(R.id.bubble_scroll);
        scrollbar.attachToRecyclerView(recyclerView);
        scrollbar.setBubbleTextProvider(new BubbleTextProvider() {
            @Override
            public String provideBubbleText(int i) {
                // The position comes from the scrollbar and indexes the adapter's list, so the
                // bubble shows the first letter of the visible row, e.g. a word "aller Anfang"
                // gives "A".
                return adapter.expressionsList.get(i).getWord().substring(0,1).toUpperCase();

            }
        });



        //Touch Listener
        recyclerView.addOnItemTouchListener(new WordsTouchListener(getActivity(),
                new WordsTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {


                    }
                }));

        return view;

    }


    /**
     * Each line of the resource is "id;word;synonym". Fields after the third are ignored, and a
     * line with fewer than three fields throws ArrayIndexOutOfBoundsException, which the
     * IOException catch below does not handle. For example, "12;Wort;Bedeutung" produces id "12",
     * word "Wort" and synonym "Bedeutung", with IPA, part of speech and example left empty.
     */
    private void loadWords() {

        InputStream is = getResources().openRawResource(R.raw.proverb_db);

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is, StandardCharsets.UTF_8));

        String line;


        try (reader) {

            while ((line = reader.readLine()) != null) {

                // A semicolon inside the proverb text would shift the fields, because split cuts
                // at every ";".
                String[] tokens = line.split(";");
                WordObject word = new WordObject();
                word.setWordId(tokens[0]);
                word.setWord(tokens[1]);
                word.setIpa("");
                word.setSynonym(tokens[2]);
                word.setPartofspeech("");
                word.setExample("");
                // Both lists receive the same row in the same order, which keeps wordSamples
                // indexes aligned with the adapter's unfiltered positions.
                wordSamples.add(word);

                expressionsList.add(new Words(tokens[0], tokens[1], tokens[2], "", "", ""));

            }

        } catch (IOException e) {

            // A read error stops the loop, but the rows read before it stay in both lists and are
            // still shown.
            Log.wtf("LinearPro", "Error reading", e);

            e.printStackTrace();

        }

        // The adapter is attached only after reading, so the first layout already sees every row.
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);



    }


    /**
     * Long-pressing a row shows the word, reads it aloud, and then shows it again in a longer
     * toast.
     */
    @Override
    public void onListItemSelectedLongClick(Words expressions) {

        String word = expressions.getWord();
        Toast.makeText(getActivity(), word, Toast.LENGTH_SHORT).show();

        //text to speech read aloud word
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The gender markers "(n)", "(m)" and "(f)" are removed so the engine does not read
            // them; for example, "Haus (n)" is spoken as "Haus ". The four-argument speak overload
            // needs API 21, so older devices get only the toasts.
            tts.speak(word.replace("(n)", "")
                    .replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
        }
        Toast.makeText(getActivity(), word, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onListItemSelectedClick(Words expressions) {

        String synonym = expressions.getSynonym();
        Dialog myDialog = new Dialog(Objects.requireNonNull(getActivity()));
        myDialog.setContentView(R.layout.details_dialog);

        final TextView synonym2 = myDialog.findViewById(R.id.synonym1);
        synonym2.setText(synonym);

        TextView ipa2 = myDialog.findViewById(R.id.ipa1);
        ipa2.setText(expressions.getIpa());

        TextView partofspeech2 = myDialog.findViewById(R.id.partofspeech1);
        partofspeech2.setText(expressions.getPartofspeech());

        final TextView example2 = myDialog.findViewById(R.id.example1);
        example2.setText(expressions.getExample());

        ImageView googleSearch = myDialog.findViewById(R.id.gsearch1);
        ImageView googleShare = myDialog.findViewById(R.id.gshare1);
        favIcon = myDialog.findViewById(R.id.gfav);

        final TextView word1 = myDialog.findViewById(R.id.word1);
        word1.setText(expressions.getWord());

        //text size
        SharedPreferences sharedPre = Objects.requireNonNull(getActivity()).getSharedPreferences("pref", Context.MODE_PRIVATE);
        // 0, 1 and 2 pick small, medium or large text, with 1 as the default. For example, 2 sets
        // the word to 27sp and the other fields to 25sp, and any other stored value keeps the
        // sizes from the layout.
        int selectedtextsize = sharedPre.getInt("selectedtextsize", 1);

        if (selectedtextsize == 0) {
            word1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            synonym2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            example2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ipa2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            partofspeech2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        if (selectedtextsize == 1) {
            word1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            synonym2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            example2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            ipa2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            partofspeech2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }

        if (selectedtextsize == 2) {
            word1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
            synonym2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            example2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            ipa2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            partofspeech2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        }



        ImageView book = myDialog.findViewById(R.id.gbook);

        book.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the link in whatever app handles ACTION_VIEW for that URI.
                Uri bookUri = Uri.parse(getString(R.string.book2_link));

                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        bookUri);
                startActivity(webIntent);

            }
        });


        word1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // QUEUE_FLUSH drops any utterance still playing, so a new tap interrupts the
                // previous one; the same marker stripping as the long-press handler applies.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(word1.getText().toString().replace("(n)", "")
                            .replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
                }

            }
        });

        synonym2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(synonym2.getText().toString().replace("(n)", "")
                            .replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
                }

            }
        });

        example2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(example2.getText().toString().replace("(n)", "")
                            .replace("(m)", "").replace("(f)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
                }

            }
        });



        word1.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the tap listener on the same view
                // does not also fire.
                clipData(word1.getText());
                return true;
            }
        });

        synonym2.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                clipData(synonym2.getText());
                return true;
            }
        });


        example2.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                clipData(example2.getText());
                return true;
            }
        });



        //look up the word in the web view


        googleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // WebViewActivity receives the query text under "webviewkey", e.g. "define "
                // followed by the shown word.
                intent.putExtra("webviewkey", "define " + word1.getText());
                Objects.requireNonNull(getActivity()).startActivity(intent);

            }
        });

        googleShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_long));
                // The shared text is the word, a blank line, the synonym, a blank line, then the
                // app link.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, word1.getText() + "\n" + "\n" + synonym2.getText() + "\n" + "\n" + getString(R.string.app_link));
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareword)));

            }
        });


        // Favorites are kept under "pv_favs" as comma-separated word ids; an absent key yields "",
        // which splits to a single empty element that matches no id.
        String favList = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE).getString("pv_favs", "");
        String[] favIds = Objects.requireNonNull(favList).split(",");

        if (Arrays.asList(favIds).contains(expressions.getWordid())) {
            favIcon.setImageResource(R.drawable.ic_favs_red);
        } else {
            favIcon.setImageResource(R.drawable.ic_fav_grey);
        }

        favIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The id is parsed as an int, so a non-numeric id throws NumberFormatException.
                // Subtracting one turns it into the wordSamples index that openAddToWordList
                // expects.
                int wordIdNumber = Integer.parseInt(expressions.getWordid());
                openAddToWordList(wordIdNumber - 1);


            }
        });

        favIcon.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Long-pressing the heart toggles the word in favorites directly, without opening
                // the list chooser.
                putWordToSpecificWordList(expressions.getWordid(), "pv_favs", expressions.getWord());
                return true;
            }
        });

        myDialog.show();

    }

    /**
     * Shares only the app link from the options menu, unlike the dialog's share icon, which
     * includes the word and synonym.
     */
    private void shareMethod() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_long));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_link));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_with)));
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tells the host that this fragment contributes items to the options menu, so
        // onCreateOptionsMenu is called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_proverb, menu);
        super.onCreateOptionsMenu(menu, inflater);


        SearchManager searchManager = (SearchManager) Objects.requireNonNull(getActivity()).getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // The action view exists only after menu_proverb has been inflated into the menu above.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Lets the expanded search field use the whole toolbar width instead of the default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs on both submit and every keystroke, and the letter scrollbar is
                // hidden while the query is non-empty and shown again when it is cleared.
                adapter.getFilter().filter(query);
                if(query.length() > 0){
                    scrollbar.setVisibility(View.GONE);

                } else{
                    scrollbar.setVisibility(View.VISIBLE);
                }
                // Returning false leaves SearchView free to run its default submit handling as
                // well.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                if(newText.length() > 0){
                    scrollbar.setVisibility(View.GONE);

                } else{
                    scrollbar.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_search:
                // The SearchView expands on its own, so the item only needs to be reported as
                // handled.
                return true;

            case R.id.donate:
                Intent intentpurchase = new Intent(getActivity(), PurchaseActivity.class);
                startActivity(intentpurchase);

                return true;


            case R.id.impressum:
                Intent intent = new Intent(getActivity(), ImpressumActivity.class);
                startActivity(intent);
                return true;


            case R.id.share:
                shareMethod();
                return true;

            case R.id.favActivity:
                openCustomWordList();
                return true;

            case R.id.booknav:


                Uri bookUri = Uri.parse(getString(R.string.book_link));

                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        bookUri);
                startActivity(webIntent);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Lists the stored word lists and opens the chosen one in CustomWordListActivity. The labels
     * are the keys with "pvl_" stripped, so "new,favs,pvl_Reise" is shown as "new", "favs",
     * "Reise", and picking index 2 opens key "pvl_Reise". Index 0 starts the create-new dialog
     * instead.
     */
    private void openCustomWordList() {
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        wordListString = preferences.getString("pv_wordliststring", getString(R.string.wordliststring_standard));
        selectedWordList = preferences.getInt("pv_selectedwordlist", 1);
        final String[] arrSeparated = wordListString.split(",");
        String word2 = wordListString.replace("pvl_", "");
        String[] items = word2.split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A tap on a row acts at once and dismisses the dialog. The row index is saved as
        // "pv_selectedwordlist", so the next dialog opens with it preselected.
        builder.setTitle(getString(R.string.open_wordlist)).setSingleChoiceItems(items, selectedWordList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    createNewWordList(true, 0);
                }

                if (which == 1) {

                    Intent intent = new Intent(getContext(), CustomWordListActivity.class);
                    intent.putExtra("customwordlistkey", "pv_favs");
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                }
                if (which > 1) {


                    Intent intent = new Intent(getContext(), CustomWordListActivity.class);
                    // The unstripped key is used here, because the activity receives the stored
                    // key and not the label.
                    intent.putExtra("customwordlistkey", arrSeparated[which]);
                    Objects.requireNonNull(getContext()).startActivity(intent);

                }


                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("pv_selectedwordlist", which);
                editor.apply();


                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), null);

        // Acts on the row that was preselected when the dialog opened, since tapping a row already
        // acts and dismisses the dialog before this button can be pressed.
        builder.setPositiveButton(getString(R.string.open), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (selectedWordList == 0) {
                    createNewWordList(true, 0);
                }

                if (selectedWordList == 1) {

                    Intent intent = new Intent(getContext(), CustomWordListActivity.class);
                    intent.putExtra("customwordlistkey", "pv_favs");
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                }
                if (selectedWordList > 1) {


                    Intent intent = new Intent(getContext(), CustomWordListActivity.class);
                    intent.putExtra("customwordlistkey", arrSeparated[selectedWordList]);
                    Objects.requireNonNull(getContext()).startActivity(intent);

                }

            }
        });


        AlertDialog alert = builder.create();
        alert.show();


    }



    /**
     * Asks for a list name. When dontaddtowordlist is true, it opens the named list; otherwise it
     * adds the word at wordSamples index position to that list. Both callers assign preferences
     * before reaching here, and the save handler relies on that.
     */
    private void createNewWordList(final boolean dontaddtowordlist, final int position) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
        View mView = layoutInflaterAndroid.inflate(R.layout.createnewwordlist, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        alertDialogBuilderUserInput.setView(mView);

        final EditText userInputDialogEditText = mView.findViewById(R.id.userInputListname);
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialogBox, int id) {

                        SharedPreferences.Editor editor = preferences.edit();
                        wordListString = preferences.getString("pv_wordliststring", getString(R.string.wordliststring_standard));
                        final String[] arrSeparated = wordListString.split(",");

                        // Underscores become hyphens and commas become semicolons, so a name
                        // cannot split the comma-separated key string. For example, "Reise,
                        // Alltag" is stored as "pvl_Reise; Alltag".
                        userInputText = userInputDialogEditText.getText().toString().replace("_", "-").replace(",", ";");

                        // Entering the favorites key or its translated name targets the favorites
                        // list instead of creating a new list.
                        if (userInputText.equals("pv_favs") || userInputText.equals(getString(R.string.favorites))) {

                            if (dontaddtowordlist) {

                                Intent intent = new Intent(getContext(), CustomWordListActivity.class);
                                intent.putExtra("customwordlistkey", "pv_favs");
                                Objects.requireNonNull(getActivity()).startActivity(intent);
                            } else {
                                putWordToSpecificWordList(wordSamples.get(position).getWordId(), "pv_favs", wordSamples.get(position).getWord());
                            }


                        } else {


                            if (dontaddtowordlist) {

                                // An existing name reopens that list, so no duplicate key is
                                // appended.
                                if (ArrayUtils.contains(arrSeparated, "pvl_" + userInputText)) {

                                    Intent intent = new Intent(getContext(), CustomWordListActivity.class);
                                    intent.putExtra("customwordlistkey", "pvl_" + userInputText);
                                    Objects.requireNonNull(getActivity()).startActivity(intent);

                                } else {
                                    wordListString = preferences.getString("pv_wordliststring", getString(R.string.wordliststring_standard));
                                    editor.putString("pv_wordliststring", wordListString + ",pvl_" + userInputText);
                                    // The new key is appended at the end, so its index equals the
                                    // old key count; with three keys, the new list becomes index 3
                                    // and is preselected next time.
                                    editor.putInt("pv_selectedwordlist", arrSeparated.length);
                                    editor.apply();

                                    Intent intent = new Intent(getContext(), CustomWordListActivity.class);
                                    intent.putExtra("customwordlistkey", "pvl_" + userInputText);
                                    Objects.requireNonNull(getActivity()).startActivity(intent);

                                }

                            } else {


                                if (ArrayUtils.contains(arrSeparated, "pvl_" + userInputText)) {

                                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), "pvl_" + userInputText, wordSamples.get(position).getWord());

                                } else {
                                    userInputText = userInputText.replace(",", ";");

                                    // Appends to the key string read at the start of this handler,
                                    // not to a fresh read.
                                    newCurrentListString = wordListString + ",pvl_" + userInputText;
                                    editor.putString("pv_wordliststring", newCurrentListString);
                                    editor.putInt("pv_selectedwordlist", arrSeparated.length);
                                    editor.apply();

                                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), "pvl_" + userInputText, wordSamples.get(position).getWord());
                                }

                            }
                        }
                    }
                })

                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        // The dialog must be shown before getButton returns the positive button, so the button can
        // only be disabled after show().
        alertDialogAndroid.show();

        //keep positive button disabled while edittext is empty
        alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        userInputDialogEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The save button stays disabled while the field is empty; a name made only of
                // spaces still enables it.
                if (TextUtils.isEmpty(s)){
                    //set the positive button to false


                    alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
                else{
                    alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });


    }


    /**
     * Toggles wordId in the comma-separated list stored under listToAdd and shows a toast with
     * wordText. An empty list becomes just the id, a present id is removed, and a missing id is
     * appended.
     */
    private void putWordToSpecificWordList(String wordId, String listToAdd, String wordText) {
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String newListString;
        currentString = preferences.getString(listToAdd, "");
        // Builds the display name for the toast: "pvl_" is stripped, and "pv_favs" is shown as the
        // translated favorites name.
        String listDisplayName = listToAdd.replace("pvl_", "").replace("pv_favs", getString(R.string.favorites));

        String[] arrSeparated = currentString.split(",");


        // An empty list has no separators, so the id is stored alone, e.g. "" becomes "7".
        if ((currentString.equals(""))) {
            newListString = wordId;
            Toast.makeText(getActivity(), wordText + " " + getString(R.string.to) + " " + listDisplayName + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
        } else if (ArrayUtils.contains(arrSeparated, wordId)) {

            // Removal keeps the separators consistent. For example, with "3,7,9", removing 3 gives
            // "7,9", removing 9 gives "3,7", and removing 7 replaces ",7," with "," to give "3,9";
            // a list holding only "7" becomes "".
            if (arrSeparated.length == 1) {
                newListString = "";
            } else if (wordId.equals(arrSeparated[0])) {
                StringBuilder builder = new StringBuilder();

                for (int i = 1; i < arrSeparated.length; i++) {

                    if (i == (arrSeparated.length - 1)) {

                        builder.append(arrSeparated[i]);
                    } else {
                        builder.append(arrSeparated[i]);
                        builder.append(",");
                    }

                }
                newListString = builder.toString();

            } else if (wordId.equals(arrSeparated[arrSeparated.length - 1])) {
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < arrSeparated.length - 1; i++) {

                    if (i == (arrSeparated.length - 2)) {

                        builder.append(arrSeparated[i]);
                    } else {
                        builder.append(arrSeparated[i]);
                        builder.append(",");
                    }

                }
                newListString = builder.toString();

            } else {
                // Because this replacement matches the id only between two commas, a value like 7
                // cannot match inside 17.
                newListString = currentString.replace("," + wordId + ",", ",");
            }

            Toast.makeText(getActivity(), wordText + " " + getString(R.string.from) + " " + listDisplayName + " " + getString(R.string.removed), Toast.LENGTH_SHORT).show();
        } else {
            // Appending after a comma keeps the format id,id,id, e.g. "3,7" plus 9 gives "3,7,9".
            newListString = currentString + "," + wordId;
            Toast.makeText(getActivity(), wordText + " " + getString(R.string.to) + " " +  listDisplayName + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
        }
        editor.putString(listToAdd, newListString);
        editor.apply();
        int wordIdNumber = Integer.parseInt(wordId);
        // Repaints the current dialog's heart, using the id minus one as the wordSamples index,
        // the same mapping openAddToWordList uses.
        checkIfFavorite(wordIdNumber - 1);

    }

    /**
     * The heart reflects favorites membership only, so adding a word to a named list leaves it
     * unchanged. It reads the preferences field set by the caller.
     */
    private void checkIfFavorite(int position) {
        currentString = preferences.getString("pv_favs", "");
        String[] arrSeparated = currentString.split(",");

        if (Arrays.asList(arrSeparated).contains(wordSamples.get(position).getWordId())) {
            favIcon.setImageResource(R.drawable.ic_favs_red);
        } else {
            favIcon.setImageResource(R.drawable.ic_fav_grey);
        }
    }



    /**
     * Same chooser as openCustomWordList, but each choice toggles the word at wordSamples index
     * position in that list instead of opening it. The title shows the word followed by the
     * add-to-list text.
     */
    private void openAddToWordList(final int position) {
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        wordListString = preferences.getString("pv_wordliststring", getString(R.string.wordliststring_standard));
        selectedWordList = preferences.getInt("pv_selectedwordlist", 1);
        final String[] arrSeparated = wordListString.split(",");
        String word2 = wordListString.replace("pvl_", "");
        String[] items = word2.split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setTitle(wordSamples.get(position).getWord() + " " + getString(R.string.add_to_wordlist)).setSingleChoiceItems(items, selectedWordList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Index 0 opens the naming dialog in add mode, so the new list receives this word
                // right after it is created.
                if (which == 0) {
                    createNewWordList(false, position);
                }

                if (which == 1) {
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), "pv_favs", wordSamples.get(position).getWord());
                }
                if (which > 1) {

                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), arrSeparated[which], wordSamples.get(position).getWord());

                }


                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("pv_selectedwordlist", which);
                // Remembers the chosen index, so the next add dialog preselects the same list for
                // a one-tap add or remove.
                editor.apply();


                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), null);

        builder.setPositiveButton(getString(R.string.add_remove), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Toggles the word in the list that was preselected when the dialog opened.
                if (selectedWordList == 0) {
                    createNewWordList(false, position);
                }

                if (selectedWordList == 1) {
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), "pv_favs", wordSamples.get(position).getWord());

                }
                if (selectedWordList > 1) {
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), arrSeparated[selectedWordList], wordSamples.get(position).getWord());



                }

            }
        });


        AlertDialog alert = builder.create();
        alert.show();


    }




    @Override
    public void onRefresh() {
        // Recreating the activity rebuilds this fragment, which reloads the resource and clears
        // any active search filter.
        Objects.requireNonNull(getActivity()).recreate();
    }

    @Override
    public void onDestroy() {
        // Shutdown releases the speech engine; tts can still be null if the view was never
        // created.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            Log.d("TTS", "TTS Destroyed");
        }
        super.onDestroy();
    }

    /**
     * Shows the copied text in a toast, then places it on the clipboard as plain text under the
     * label "label", replacing the current clip.
     */
    private void clipData(CharSequence text) {
        Toast.makeText(getContext(), text + " " + getString(R.string.copied), Toast.LENGTH_SHORT).show();

        ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);

        clipboard.setPrimaryClip(clip);
    }



}
