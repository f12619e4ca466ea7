/*
 * Shows a word list loaded from a raw semicolon-separated resource in a RecyclerView, with a
 * bubble scrollbar index, search filtering and a details dialog for each word. Tapping a row opens
 * the dialog, where each field can be spoken through a German TextToSpeech voice, copied,
 * searched, shared or added to word lists; long-pressing a row speaks the word. Word lists live in
 * SharedPreferences as comma-separated strings: "wordliststring" holds the list keys, with custom
 * ones prefixed "wl_", and each list key, including "favs", holds word ids. The "proversion" flag,
 * read in onCreateView, decides whether the full list and the list features are available;
 * otherwise the user is sent to PurchaseActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
 * Serves as both the adapter's click listener and the swipe-refresh listener. The loaded word
 * data, the current dialog's favorite icon and the word-list strings are kept in fields shared by
 * dialogs and callbacks.
 */
public class Tab1Fragment extends Fragment implements RecyclerViewAdapter.WordsAdapterListener, SwipeRefreshLayout.OnRefreshListener{

    // Load words
    private List<Words> expressionsList;
    /**
     * Holds the icon of the most recently opened details dialog; checkIfFavorite repaints this
     * icon after any list change.
     */
    ImageView favIcon;

    /**
     * Holds every parsed row in file order and is never trimmed for the free version; the list
     * code looks words up here by word id minus one.
     */
    private List<WordObject> wordSamples = new ArrayList<>();

    /**
     * Zero means the free version: the shown list is cut, the purchase button is shown, and list
     * features redirect to PurchaseActivity.
     */
    private int proversion;
    /**
     * While zero, the proverbs menu item shows a buy dialog instead of opening
     * ProverbsTabActivity.
     */
    private int pvPurchased;

/**
 * Holds the last list-keys string written when a new list is created while adding a word.
 */
private String newCurrentListString;

    // Recyclerview obj
    private RecyclerView recyclerView;

    //scroll obj
    private BubbleScrollBar scrollbar;

    // adapter obj
    private RecyclerViewAdapter adapter;

    /**
     * Assigned by the list methods before use; checkIfFavorite reads it, so one of them must have
     * run first.
     */
    SharedPreferences preferences;

    /**
     * Holds the list name typed into the new-list dialog, after sanitizing.
     */
    private String userInputText;

    /**
     * Comma-separated list keys; both pickers treat index 0 as "create new list".
     */
    String wordListString;
    /**
     * Raw comma-separated id string of the list last read by putWordToSpecificWordList or
     * checkIfFavorite.
     */
    String currentString;
    /**
     * Holds the picker index read when a picker opens; the pickers' positive buttons act on it.
     */
    private int selectedWordList;


    //  Text to Speach
    private TextToSpeech tts;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.tab1_fragment, container, false);

        // The flags are read once per view creation; onRefresh recreates the activity, so a
        // changed flag takes effect after a swipe refresh.
        SharedPreferences shared = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        proversion = shared.getInt("proversion", 0);
        pvPurchased = shared.getInt("donationpvpro", 0);

        //Text to Speach
        if (tts != null) { tts.shutdown(); } // the engine of an earlier view of this fragment
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                // Any status other than ERROR counts as success, and only then is the language
                // set.
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.GERMAN);
                }
            }
        });


        // Recyclerview
        recyclerView = view.findViewById(R.id.recyclerView1);

        // Tells RecyclerView that changes to its items don't change its own size, so it can skip
        // relayouts.
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecorator);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Passed by reference to the adapter below, so rows added by loadWords appear once the
        // adapter is notified.
        expressionsList = new ArrayList<>();


        FloatingActionButton fab = view.findViewById(R.id.float1);

        // Free users get a button leading to the purchase screen; pro users don't see it.
        if (proversion == 0){
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                }
            });
        }else {
            //hide fab
            fab.hide();
        }

        // The adapter must exist before loadWords, which notifies it and attaches it to the
        // RecyclerView.
        adapter = new RecyclerViewAdapter(getActivity(), expressionsList, this);

        loadWords();

        // bubble scrollbar
        scrollbar = view.findViewById(R.id.bubble_scroll);
        // Connect ScrollBar and RecyclerView
        scrollbar.attachToRecyclerView(recyclerView);

        // implement @BubbleTextProvider#provideBubbleText to set text.
        scrollbar.setBubbleTextProvider(new BubbleTextProvider() {
            // The bubble shows the uppercased first character of the word at that adapter
            // position, so "apfel" gives "A"; an empty word would make substring throw.
            @NonNull
            @Override
            public String provideBubbleText(int position) {
                final String allText = adapter.expressionsList.get(position).getWord();
                return allText.substring(0, 1).toUpperCase();
            }
        });

        //Swipe refresh
        SwipeRefreshLayout refreshLayout1 = view.findViewById(R.id.sr1);
        // Swiping down calls onRefresh, which recreates the whole activity.
        refreshLayout1.setOnRefreshListener(this);


        // item touch listener (no action on click)
        recyclerView.addOnItemTouchListener(new WordsTouchListener(getActivity(), new WordsTouchListener.OnItemClickListener() {
            // Row taps reach the adapter callbacks below, so this listener does nothing.
            @Override public void onItemClick(View view, int position) {
                //empty
            }

        }));


        return view;
    }

    // read list of words and fill them in the list
    private void loadWords() {

        // Reads word_db line by line as UTF-8 and fills both wordSamples, which keeps every row,
        // and expressionsList, which the adapter shows. It then trims the shown list for free
        // users and attaches the adapter.
        InputStream inputStream = getResources().openRawResource(R.raw.word_db);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

        String line;

        try (reader) {
            while ((line = reader.readLine()) != null) {

                // Each line needs at least six ";"-separated fields (id, word, ipa, synonym, part
                // of speech, example); a shorter line makes the index access throw, and extra
                // fields are ignored.
                String[] RowData=line.split(";");

                //  Train Object
                WordObject sample = new WordObject();

                sample.setWordId(RowData[0]);
                sample.setWord(RowData[1]);
                sample.setIpa(RowData[2]);
                sample.setSynonym(RowData[3]);
                sample.setPartofspeech(RowData[4]);
                sample.setExample(RowData[5]);

                // Both lists grow in step, so before the trim the same index refers to the same
                // row in each.
                wordSamples.add(sample);

                expressionsList.add(new Words(RowData[0], RowData[1], RowData[3], RowData[2], RowData[4], RowData[5]));

            }
        } catch (IOException e) {
            //log the exception
            Log.wtf("LinearPro", "Error reading", e);
            // After a read error the rows read so far stay loaded, and the trim and adapter setup
            // still run.
            e.printStackTrace();
        }


        // delete words for free version
        if (proversion == 0){

            // Removing index 600 six hundred times drops the entries at indexes 600 to 1199 while
            // the later ones shift down. The list must hold at least 1200 rows, or remove throws
            // IndexOutOfBoundsException. wordSamples is left whole.
            for (int i = 0; i < 600; i++) {
                expressionsList.remove(600);
            }
        }


        //  Notify adapter for data change
        adapter.notifyDataSetChanged();
        // Attaching after the list is filled gives the RecyclerView the complete data on its first
        // layout.
        recyclerView.setAdapter(adapter);


    }


    // Speak the word on long click
    @Override
    public void onListItemSelectedLongClick(Words expressions) {

        // Shows the word, speaks it, then shows it again as a longer toast.
        String t = expressions.getWord();
        Toast.makeText(getActivity(), t, Toast.LENGTH_SHORT).show();

        //Text to speech
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The four-argument speak overload exists only from Lollipop on, so older devices get
            // the toasts but no speech.
            String ttsString = t;
            // The markers "(n)", "(m)" and "(f)" are stripped so they aren't read aloud; "Haus
            // (n)" is spoken as "Haus ".
            ttsString = ttsString.replace("(n)", "");
            ttsString = ttsString.replace("(m)", "");
            ttsString = ttsString.replace("(f)", "");
            // QUEUE_FLUSH drops any utterance still playing, so only the latest word is heard.
            tts.speak(ttsString, TextToSpeech.QUEUE_FLUSH, null, null);
        }

        Toast.makeText(getActivity(), t, Toast.LENGTH_LONG).show();

    }



    /**
     * Builds a details dialog for the tapped word. Each text field is spoken on tap and copied on
     * long press, and the dialog also has search, share, book-link and word-list buttons. The
     * favorite icon is kept in a field so later list changes can repaint it.
     */
    @Override
    public void onListItemSelectedClick(final Words expressions) {



        // Create a Custom Dialog

        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.setContentView(R.layout.details_dialog); //look the details

        final TextView synonym = dialog.findViewById(R.id.synonym1);
        synonym.setText(expressions.getSynonym());

        TextView ipa = dialog.findViewById(R.id.ipa1);
        ipa.setText(expressions.getIpa());

        TextView partofspeech = dialog.findViewById(R.id.partofspeech1);
        partofspeech.setText(expressions.getPartofspeech());

        final TextView example = dialog.findViewById(R.id.example1);
        example.setText(expressions.getExample());

        ImageView searchBtn = dialog.findViewById(R.id.gsearch1);
        ImageView shareBtn = dialog.findViewById(R.id.gshare1);
        // Assigning the field here means checkIfFavorite updates this dialog's icon, even if an
        // older dialog is still open.
        favIcon = dialog.findViewById(R.id.gfav);


        final TextView word = dialog.findViewById(R.id.word1);
        word.setText(expressions.getWord());




        // Get selected text size
        final int seekBarInt = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("selectedtextsize", 1);

        // Checking the selected Item and assign accordingly
        if(seekBarInt == 0){
            // The size setting is read from the "pref" file, not the main preferences file, and
            // defaults to 1. Values 0, 1 and 2 pick small, medium and large, with the word 2 or 3
            // sp larger than the other fields; any other value keeps the layout's sizes.
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }
        if(seekBarInt == 1){
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        }
        if(seekBarInt == 2){
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP,27);
            synonym.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
            example.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
            ipa.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
            partofspeech.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
        }


        ImageView mybook = dialog.findViewById(R.id.gbook);

        mybook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the book_link URL in whatever app handles ACTION_VIEW; the booknav menu
                // item opens the same target.
                Uri webpage = Uri.parse(getString(R.string.book_link));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(browserIntent);
            }
        });


        //Text to speech

        word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is read from the view at tap time, then stripped of the markers and
                // spoken as on a long press of a row.
                String ttsString = word.getText().toString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ttsString = ttsString.replace("(n)", "");
                    ttsString = ttsString.replace("(m)", "");
                    ttsString = ttsString.replace("(f)", "");
                    tts.speak(ttsString, TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });

        synonym.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ttsString = synonym.getText().toString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ttsString = ttsString.replace("(n)", "");
                    ttsString = ttsString.replace("(m)", "");
                    ttsString = ttsString.replace("(f)", "");
                    tts.speak(ttsString, TextToSpeech.QUEUE_FLUSH, null, null);
                }

            }
        });

        example.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ttsString = example.getText().toString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ttsString = ttsString.replace("(n)", "");
                    ttsString = ttsString.replace("(m)", "");
                    ttsString = ttsString.replace("(f)", "");
                    tts.speak(ttsString, TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }


        });


        //long click to clipboard

        word.setOnLongClickListener(new View.OnLongClickListener(){

            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener that would speak
                // the text doesn't also fire.
                clipData(word.getText());
                return true;
            }
        });



        synonym.setOnLongClickListener(new View.OnLongClickListener(){

            public boolean onLongClick(View v) {
                clipData(synonym.getText());
                return true;
            }
        });

        example.setOnLongClickListener(new View.OnLongClickListener(){

            public boolean onLongClick(View v) {
                clipData(example.getText());
                return true;
            }
        });


        //Search

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mywebviewActivityIntent = new Intent(getContext(), WebViewActivity.class);
                // The query is "define " followed by the word, so "Haus" gives "define Haus",
                // passed under "webviewkey".
                mywebviewActivityIntent.putExtra("webviewkey", "define " + word.getText());

                Objects.requireNonNull(getActivity()).startActivity(mywebviewActivityIntent);

            }
        });


        //Share

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_long));
                // The shared text is the word, a blank line, the synonym, another blank line and
                // the app link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, word.getText() + "\n\n" + synonym.getText() + "\n\n" + getString(R.string.app_link));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.shareword)));

            }
        });

        // Icon Favorite

        String favList = getActivity().getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE).getString("favs", "");

        // "favs" holds word ids, and matching whole entries means id 1 is not found in "12".
        String[] favListS = favList.split(",");
        if(Arrays.asList(favListS).contains(expressions.getWordid())){
            favIcon.setImageResource(R.drawable.ic_favs_red);
        }else {
            favIcon.setImageResource(R.drawable.ic_fav_grey);
        }

        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Free users go to the purchase screen. Pro users get the list picker with the
                // word's index in wordSamples, id minus one, so ids must start at 1 and follow
                // file order.
                if (proversion == 0){
                    Toast.makeText(getActivity(), getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                }else {
                    openAddToWordList(Integer.parseInt(expressions.getWordid()) - 1);
                }

            }
        });

        // A long press toggles the word in "favs" directly, without the picker;
        // putWordToSpecificWordList decides whether to add or remove it.
        favIcon.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {

                if (proversion == 0){
                    Toast.makeText(getActivity(), getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                }else {
                    putWordToSpecificWordList(expressions.getWordid(), "favs", expressions.getWord());
                }

                return true;

            }
        });


        // No code here dismisses the dialog, so it stays open until the user closes it.
        dialog.show();
    }



    /**
     * Shares only the app link; the share menu item uses it.
     */
    private void shareMethod() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_long));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_link));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is needed for the fragment's onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

        menuInflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        // search bar

        final SearchManager searchManager =
                (SearchManager) Objects.requireNonNull(getActivity()).getSystemService(Context.SEARCH_SERVICE);

        // The search item's action view is an AppCompat SearchView; the searchable info ties it to
        // the host activity's search setup, and MAX_VALUE lets it expand across the toolbar.
        androidx.appcompat.widget.SearchView searchView =
                (androidx.appcompat.widget.SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);


        // listening to search query text change
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            // Both callbacks filter the adapter and hide the bubble scrollbar while the query is
            // non-empty, restoring it once the query is cleared; returning false leaves
            // SearchView's default handling in place.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                adapter.getFilter().filter(query);

                if(query.length() > 0){
                    scrollbar.setVisibility(View.GONE);
                }else {
                    scrollbar.setVisibility(View.VISIBLE);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                adapter.getFilter().filter(query);

                if(query.length() > 0){
                    scrollbar.setVisibility(View.GONE);
                }else {
                    scrollbar.setVisibility(View.VISIBLE);
                }

                return false;

            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {



        int id = item.getItemId();
        // The search item is consumed with no action because its SearchView handles the input.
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

        // Proverbs depend on the separate pvPurchased flag; without it a dialog with a buy button
        // appears, and the dialog stays open after PurchaseActivity starts.
        if (id == R.id.ProverbActivity) {

            if (pvPurchased == 0){

                final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
                dialog.setContentView(R.layout.dialogbuyproverb);

                LinearLayout buyBtn = dialog.findViewById(R.id.layout_activate_proverbs);
                buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), PurchaseActivity.class));
                    }
                });

                dialog.show();

            }else {
                startActivity(new Intent(getActivity(), ProverbsTabActivity.class));
            }
            return true;
        }

        // Shares the app link rather than a word.
        if (id == R.id.share) {
            shareMethod();
            return true;
        }

        // Opening word lists is pro-only, like the favorite icon in the details dialog.
        if (id == R.id.favActivity) {

            if (proversion == 0){
                Toast.makeText(getActivity(), getString(R.string.only_pro), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(), PurchaseActivity.class));
            }else {
                openCustomWordList();
            }
            return true;
        }

        if (id == R.id.booknav) {
            Uri webpage = Uri.parse(getString(R.string.book_link));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(browserIntent);
            return true;
        }



        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }



    // Open a custom Wordlist
    private void openCustomWordList() {

        // Shows a single-choice picker of all word lists, with the "wl_" prefixes stripped for
        // display. Entry 0 creates a new list, and any other entry opens CustomWordListActivity
        // with the stored key. The chosen index is saved as the default for the next picker.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
        // Defaults to 1 when nothing is stored yet.
        selectedWordList = preferences.getInt("selectedwordlist", 1);
        final String[] separatedWordliststring;
        // These keys keep their prefix, so an index maps back to the stored key even though the
        // shown names are stripped; "wl_verbs" is shown as "verbs" but passed as "wl_verbs".
        separatedWordliststring = wordListString.split(",");
        String[] separatedWordliststringNoBefore;
        // remove wl_ prefix from wordliststring
        separatedWordliststringNoBefore = wordListString.replace("wl_", "").split(",");


        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.open_wordlist));
        // Tapping an entry acts at once and then dismisses the dialog; selectedWordList decides
        // which entry starts checked.
        alert.setSingleChoiceItems(separatedWordliststringNoBefore, selectedWordList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int pos) {

                        // Passing true makes createNewWordList open the named list rather than add
                        // a word to it.
                        if (pos == 0){
                            // Create New Wordlist

                            createNewWordList(true, 0);
                        }

                        if (pos > 0){
                            // Open Wordlist

                            Intent myCustomListActivityIntent = new Intent(getContext(), CustomWordListActivity.class);
                            // pos indexes the unstripped key array, which has the same length and
                            // order as the shown names.
                            myCustomListActivityIntent.putExtra("customwordlistkey", separatedWordliststring[pos]);
                            Objects.requireNonNull(getContext()).startActivity(myCustomListActivityIntent);
                        }

                        //Store integer value for dropdownlist selected item
                        SharedPreferences.Editor editor = preferences.edit();
                        // Saved so the next picker starts on this entry; the selectedWordList
                        // field itself is not changed.
                        editor.putInt("selectedwordlist", pos);
                        editor.apply();
                        // slide down the dialog
                        dialog.dismiss();

                    }
                });

        alert.setNegativeButton(getString(R.string.cancel), null);

        //Go to wordlist
        alert.setPositiveButton(getString(R.string.open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The positive button acts on the index read when the dialog was built, not on a
                // tapped entry, because tapping already acts and closes the dialog.
                if (selectedWordList == 0){
                    // Create New Wordlist
                    createNewWordList(true, 0);
                }

                if (selectedWordList > 0){
                    // Open Wordlist
                    Intent myCustomListActivityIntent = new Intent(getContext(), CustomWordListActivity.class);
                    myCustomListActivityIntent.putExtra("customwordlistkey", separatedWordliststring[selectedWordList]);
                    Objects.requireNonNull(getContext()).startActivity(myCustomListActivityIntent);
                }

            }
        });

        AlertDialog alertDialogAndroid = alert.create();
        alertDialogAndroid.show();
    }


    //Create New Wordlist
    //if true go to Activity if false add to selected wordlist
    private void createNewWordList(final boolean dontaddtowordlist, final int position) {

        // Asks for a list name. With dontaddtowordlist true it opens that list; otherwise it adds
        // the word at position in wordSamples to it. An existing name is reused, while a new name
        // is appended to "wordliststring" and becomes the selected entry. The save handler uses
        // the preferences field, which the caller must have set.
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.createnewwordlist, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        alert.setView(promptsView);

        final EditText userInputDialogEditText = promptsView.findViewById(R.id.userInputListname);

        // Not cancelable, so the dialog closes only through its buttons.
        alert.setCancelable(false)
                .setPositiveButton(getString(R.string.save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                //create list-if-exists variables
                                final SharedPreferences.Editor editor = preferences.edit();

                                // Re-read at save time so the keys reflect changes made while the
                                // dialog was open.
                                wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
                                final String[] separatedWordliststring;
                                separatedWordliststring = wordListString.split(",");


                                // "_" becomes "-" and "," becomes ";", so typing "a,b" gives the
                                // key "wl_a;b" and the name can't split the comma-separated key
                                // list.
                                userInputText = userInputDialogEditText.getText().toString().replace("_", "-").replace(",", ";");


                                //Favs: Open Wordlist/Add To Wordlist

                                if (userInputText.equals("favs") || userInputText.equals(getString(R.string.favorites))){
                                    // Typing "favs" or the localized favorites name targets the
                                    // built-in favorites list instead of creating a custom one.
                                    if (dontaddtowordlist){
                                        Intent myCustomListActivityIntent = new Intent(getContext(), CustomWordListActivity.class);
                                        myCustomListActivityIntent.putExtra("customwordlistkey", "favs");
                                        Objects.requireNonNull(getActivity()).startActivity(myCustomListActivityIntent);
                                    }else {
                                        putWordToSpecificWordList(wordSamples.get(position).getWordId(), "favs", wordSamples.get(position).getWord());
                                    }
                                }else {

                                    if (dontaddtowordlist){
                                        // The typed name is compared with the prefixed keys, so
                                        // "verbs" finds "wl_verbs".
                                        if(ArrayUtils.contains(separatedWordliststring, "wl_" + userInputText)){
                                            Intent myCustomListActivityIntent = new Intent(getContext(), CustomWordListActivity.class);
                                            myCustomListActivityIntent.putExtra("customwordlistkey", "wl_"+userInputText);
                                            Objects.requireNonNull(getActivity()).startActivity(myCustomListActivityIntent);
                                        }else {

                                            wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));

                                            editor.putString("wordliststring", wordListString+","+"wl_"+userInputText);
                                            // The old entry count is the index of the appended
                                            // key; with "a,b,c" the new list lands at index 3.
                                            editor.putInt("selectedwordlist", separatedWordliststring.length);
                                            editor.apply();

                                            Intent myCustomListActivityIntent2 = new Intent(getContext(), CustomWordListActivity.class);
                                            myCustomListActivityIntent2.putExtra("customwordlistkey", "wl_"+userInputText);
                                            Objects.requireNonNull(getActivity()).startActivity(myCustomListActivityIntent2);
                                        }

                                    }else {

                                        // An existing list just receives the word, with no new key
                                        // written.
                                        if(ArrayUtils.contains(separatedWordliststring, "wl_" + userInputText)){
                                            //add word to the list
                                            putWordToSpecificWordList(wordSamples.get(position).getWordId(), "wl_" + userInputText, wordSamples.get(position).getWord());
                                        } else {

                                            userInputText = userInputText.replace(",", ";");

                                            newCurrentListString = wordListString+","+"wl_"+userInputText;
                                            editor.putString("wordliststring", newCurrentListString);
                                            editor.putInt("selectedwordlist", separatedWordliststring.length);
                                            editor.apply();

                                            // Once the key is stored, the word is added to the new
                                            // list; the toast uses the word from wordSamples.
                                            putWordToSpecificWordList(wordSamples.get(position).getWordId(), "wl_"+userInputText, wordSamples.get(position).getWord());

                                        }
                                    }
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alertDialogAndroid = alert.create();
        // AlertDialog creates its buttons when shown, so the positive button can only be disabled
        // after show.
        alertDialogAndroid.show();

        //disable positive button on default
        alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        //watcher for empty edittext
        userInputDialogEditText.addTextChangedListener(new TextWatcher() {

            // Save stays disabled while the name is empty, so an empty name never reaches the save
            // handler.
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

    }

    // put or remove word string to specific shared preference list and return toast
    private void putWordToSpecificWordList(String addWordToSpecificList, String whichList, String toastString) {

        // Toggles one word id in the comma-separated list stored under whichList: adds it when
        // absent, removes it when present, and shows a matching toast. It then repaints the
        // favorite icon, parsing the id as an integer, so ids must be numeric. Removal handles the
        // first, last and only entry separately because only inner entries have commas on both
        // sides: from "3,7,12", removing 7 gives "3,12", removing 3 gives "7,12" and removing 12
        // gives "3,7".
        String newListString;
        // Access the app's SharedPreferences
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // A list key never written yet reads as empty, so the first add takes the branch below.
        currentString = preferences.getString(whichList, "");
        final String wordReturned = currentString;

        //strip prefix for display
        String listName = whichList.replace("wl_", "").replace("favs", getString(R.string.favorites));

        // split the stored list into its entries
        String[] wrdReturnedArray = wordReturned.split(",");


        //Check if the list contains the word
        if (wordReturned.equals("")){
            // if wordReturned empty than add the word

            newListString = addWordToSpecificList;
            // An empty stored list becomes the single id, such as "12".
            Toast.makeText(getActivity(), toastString + " " + getString(R.string.to) + " " + listName + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();

        }else {

            // Whole entries are matched, so id 1 isn't found in "12,13".
            if (ArrayUtils.contains(wrdReturnedArray, addWordToSpecificList)) {

                // Removing the only entry leaves the stored list empty.
                if (wrdReturnedArray.length == 1){
                    newListString = "";
                }else {

                    // special case first entry
                    if (addWordToSpecificList.equals(wrdReturnedArray[0])) {
                        // if arr has ,word instead word
                        StringBuilder sb = new StringBuilder();
                        // Rebuilds the list from index 1 with commas between entries, which drops
                        // the first entry.
                        for (int i = 1; i < wrdReturnedArray.length; i++) {
                            if (i == wrdReturnedArray.length - 1) {
                                sb.append(wrdReturnedArray[i]);
                            } else {
                                // if it is not last add , after word
                                sb.append(wrdReturnedArray[i]);
                                sb.append(",");
                            }
                        }
                        // Holds the list without its first entry, for example "7,12" from
                        // "3,7,12".
                        newListString = sb.toString();

                    } else {
                        // special case last entry
                        if (addWordToSpecificList.equals(wrdReturnedArray[wrdReturnedArray.length - 1])) {
                            // if arr has word, instead word,
                            StringBuilder sb = new StringBuilder();
                            // Rebuilds every entry except the last, with commas between them.
                            for (int i = 0; i < wrdReturnedArray.length - 1; i++) {
                                if (i == wrdReturnedArray.length - 2) {
                                    sb.append(wrdReturnedArray[i]);
                                } else {
                                    // if it is not last add , after word
                                    sb.append(wrdReturnedArray[i]);
                                    sb.append(",");
                                }
                            }
                            // Holds the list without its last entry, for example "3,7" from
                            // "3,7,12".
                            newListString = sb.toString();

                        } else {

                            //delete word which is inside the arr and remove , before and after
                            newListString = wordReturned.replace("," + addWordToSpecificList + ",", ",");
                        }

                    }
                }
                // Every removal path ends with the same "removed" toast naming the word and the
                // list.
                Toast.makeText(getActivity(),toastString + " " + getString(R.string.from) + " " + listName + " " + getString(R.string.removed), Toast.LENGTH_SHORT).show();

            }else {

                // Appends with a leading comma, so "3,7" plus 12 gives "3,7,12".
                newListString = wordReturned + "," + addWordToSpecificList;
                Toast.makeText(getActivity(), toastString + " " + getString(R.string.to) + " " + listName + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();

            }
        }


        //Store the updated list
        editor.putString(whichList, newListString);
        // apply editor
        editor.apply();

        //Update fav icon
        checkIfFavorite(Integer.parseInt(addWordToSpecificList) - 1);

    }



    /**
     * Paints favIcon red when the word at position in wordSamples is in "favs" and grey otherwise.
     * It runs after every list change, custom lists included, and expects favIcon and preferences
     * to be set already.
     */
    private void checkIfFavorite(int position) {
        // Reads "favs" afresh, so an add or remove just applied is reflected.
        currentString = preferences.getString("favs", "");

        String[] currentStringArx = currentString.split(",");
        if(Arrays.asList(currentStringArx).contains(wordSamples.get(position).getWordId())){
            favIcon.setImageResource(R.drawable.ic_favs_red);
        }else {
            favIcon.setImageResource(R.drawable.ic_fav_grey);
        }

    }

    //// Add words to Custom Words list
    private void openAddToWordList(final int position) {

        // Picker for adding the word at position in wordSamples to a list. Entry 0 creates a new
        // list, entry 1 is the favorites list stored under "favs", and later entries use their
        // stored "wl_" key. Each choice toggles the word through putWordToSpecificWordList and is
        // saved as the default.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        wordListString = preferences.getString("wordliststring", getString(R.string.wordliststring_standard));
        selectedWordList = preferences.getInt("selectedwordlist", 1);
        final String[] separatedWordliststring;
        separatedWordliststring = wordListString.split(",");
        String[] separatedWordliststringNoBefore;
        // The stripped names are only for display; the unstripped array supplies the keys.
        separatedWordliststringNoBefore = wordListString.replace("wl_", "").split(",");

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        // The title is the word followed by the add_to_wordlist text.
        mBuilder.setTitle(wordSamples.get(position).getWord() + " " + getString(R.string.add_to_wordlist));
        mBuilder.setSingleChoiceItems(separatedWordliststringNoBefore, selectedWordList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int pos) {

                if (pos == 0){
                    // Create New Wordlist
                    createNewWordList(false, position);
                }

                // Index 1 always goes to "favs", whatever name sits at that position in
                // "wordliststring".
                if (pos == 1){
                    // Favorites
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), "favs", wordSamples.get(position).getWord());
                }

                if (pos > 1){
                    // Add to wordlist

                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), separatedWordliststring[pos], wordSamples.get(position).getWord());

                }

                //Store integer value for dropdownlist selected item
                SharedPreferences.Editor editor = preferences.edit();
                // Saved so the next picker starts on this entry.
                editor.putInt("selectedwordlist", pos);
                editor.apply();

                dialog.dismiss();


            }
        });

        mBuilder.setNegativeButton(getString(R.string.cancel), null);

        //add to wordlist
        mBuilder.setPositiveButton(getString(R.string.add_remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The positive button repeats the action for the index read when the picker
                // opened.
                if (selectedWordList == 0){
                    // Create New Wordlist
                    createNewWordList(false, position);
                }

                if (selectedWordList == 1){
                    // Favorites
                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), "favs", wordSamples.get(position).getWord());
                }

                if (selectedWordList > 1){
                    // Add to wordlist

                    putWordToSpecificWordList(wordSamples.get(position).getWordId(), separatedWordliststring[selectedWordList], wordSamples.get(position).getWord());

                }

            }
        });

        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }


    // Refresh
    public void onRefresh() {
        // Recreating the activity rebuilds this fragment, so the flags and the word file are read
        // again.
        Objects.requireNonNull(getActivity()).recreate();

    }


    // Text to speech destroy
    @Override
    public void onDestroy() {
        // Stopping and shutting down releases the speech engine; tts stays null when onCreateView
        // never ran.
        if(tts != null){

            tts.stop();
            tts.shutdown();
            Log.d("TTS", "TTS Destroyed");
        }
        super.onDestroy();
    }


    //Clipboard
    private void clipData(CharSequence t) {
        // Shows the copied text in a toast, then puts it on the clipboard as plain text labelled
        // "label".
        Toast.makeText(this.getContext(), t + " " + getString(R.string.copied), Toast.LENGTH_SHORT).show();
        ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(this.getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", t);
        clipboard.setPrimaryClip(clip);
    }



}
