/*
 * Robolectric tests for the main screen and its word-list tab, run as a free or pro user through
 * the TestSupport helpers startMain and showTab. Each test acts on list rows, the toolbar search
 * view, the details dialog or the options menu, then checks shared preferences, toasts, spoken
 * text and the next started activity. The row helpers look rows up by adapter position, so they
 * only work once the fragment's RecyclerView has bound those rows. Expected words are read from
 * the raw word_db resource through dataRow, so the assertions follow the data file. An @After hook
 * clears OwnedProducts so a product owned in one test cannot reach the next.
 */
package com.ixranix.gedesp;

import static com.ixranix.gedesp.TestSupport.checkPurchaseSettingsShareAndBookItems;
import static com.ixranix.gedesp.TestSupport.drawableOf;
import static com.ixranix.gedesp.TestSupport.idle;
import static com.ixranix.gedesp.TestSupport.nextStarted;
import static com.ixranix.gedesp.TestSupport.pick;
import static com.ixranix.gedesp.TestSupport.prefs;
import static com.ixranix.gedesp.TestSupport.showTab;
import static com.ixranix.gedesp.TestSupport.speech;
import static com.ixranix.gedesp.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.OwnedProducts;
import com.trendyol.bubblescrollbarlib.BubbleScrollBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.IntPredicate;

/** The main screen (TabActivity) and its word-list tab (Tab1Fragment). */
@RunWith(RobolectricTestRunner.class)
public class WordListTabTest {

    /**
     * OwnedProducts is reached only through static calls, so a product recorded by own() would
     * otherwise still count as owned in later tests' startMain.
     */
    @After
    public void forgetOwnedProducts() {
        OwnedProducts.clear();
    }

    private static RecyclerView list(Tab1Fragment tab) {
        return tab.requireView().findViewById(R.id.recyclerView1);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no bound holder, so this
     * throws for rows that are not laid out; the tests only touch the first few rows.
     */
    private static View row(Tab1Fragment tab, int position) {
        return list(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowWord(Tab1Fragment tab, int position) {
        return ((TextView) row(tab, position).findViewById(R.id.rv_word)).getText().toString();
    }

    /**
     * The click opens the details dialog synchronously, so the latest dialog is the one this row
     * opened, or whatever was shown before if the tap was ignored.
     */
    private static Dialog openDetails(Tab1Fragment tab, int position) {
        row(tab, position).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Row index of raw/word_db as id;word;ipa;synonym;partofspeech;example. */
    private static String[] dataRow(Context context, int index) throws Exception {
        // Skips index lines and splits the next one on ';', so index 0 gives the first entry's
        // fields [id, word, ipa, synonym, partofspeech, example]. Past the end readLine returns
        // null and the split throws. The reader closes the raw stream on exit.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.word_db), StandardCharsets.UTF_8))) {
            for (int i = 0; i < index; i++) {
                reader.readLine();
            }
            return reader.readLine().split(";");
        }
    }

    /** Types into the search view and waits for the list's filter to publish. */
    private static void search(TabActivity activity, String query, IntPredicate rowsReady) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search item, not a view in the
        // fragment layout.
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // showTab makes tab 0 current and yields the adapter whose count is polled below.
        RecyclerView.Adapter<?> adapter = list(showTab(activity, 0)).getAdapter();
        // submit is false, so only the text-change path that drives the filter runs.
        searchView.setQuery(query, false);
        // Filter results arrive asynchronously, so this polls up to 200 times at 10 ms (about 2
        // s), draining the main looper each time, until rowsReady accepts the count. If it never
        // does, the loop just ends and the caller's assertions report the failure.
        for (int i = 0; i < 200 && !rowsReady.test(adapter.getItemCount()); i++) {
            Thread.sleep(10);
            idle();
        }
        // Another 100 ms of main-looper time lets delayed work queued after the result runs before
        // the caller inspects views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void freeUserSeesTheFirst600WordsAndAPurchaseButton() {
        // A free user gets only the first 600 entries, and the floating button leads to the
        // purchase screen.
        TabActivity activity = startMain(false);
        Tab1Fragment tab = showTab(activity, 0);
        assertEquals(600, list(tab).getAdapter().getItemCount());
        View fab = tab.requireView().findViewById(R.id.float1);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(PurchaseActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void proUserSeesAll1200WordsAndNoPurchaseButton() {
        // The pro list holds all 1200 entries, and the purchase button is not visible, whether it
        // is GONE or INVISIBLE.
        Tab1Fragment tab = showTab(startMain(true), 0);
        assertEquals(1200, list(tab).getAdapter().getItemCount());
        assertNotEquals(View.VISIBLE, tab.requireView().findViewById(R.id.float1).getVisibility());
    }

    @Test
    public void searchFiltersByWordSynonymIdExampleAndIpaAndClearingShowsAll() throws Exception {
        TabActivity activity = startMain(false);
        Tab1Fragment tab = showTab(activity, 0);
        View bubble = tab.requireView().findViewById(R.id.bubble_scroll);
        String[] row = dataRow(activity, 0);
        // Queries the first entry's word, synonym, example and ipa in turn; count < 600 means the
        // filter has narrowed the list. Each match must put that entry first and hide the bubble
        // scrollbar.
        for (String query : new String[]{row[1], row[3], row[5], row[2]}) {
            search(activity, query, count -> count < 600);
            assertTrue(query, list(tab).getAdapter().getItemCount() >= 1);
            assertEquals(query, row[1], rowWord(tab, 0));
            assertEquals(View.GONE, bubble.getVisibility());
        }
        // "599" leaves exactly one row, the 599th line of the file (index 598), so ids start at 1
        // and no other searched field of the first 600 entries contains "599".
        search(activity, "599", count -> count < 600);
        assertEquals(1, list(tab).getAdapter().getItemCount());
        assertEquals(dataRow(activity, 598)[1], rowWord(tab, 0));
        // An empty query restores all 600 rows and shows the bubble again.
        search(activity, "", count -> count == 600);
        assertEquals(600, list(tab).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bubble.getVisibility());
    }

    @Test
    public void filteringLeavesTheShownRowsToItsResultAndATapOnAStaleRowIsIgnored() {
        Tab1Fragment tab = showTab(startMain(false), 0);
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) list(tab).getAdapter();
        View stale = row(tab, 0);
        Filter filter = adapter.getFilter();
        // performFiltering runs on a worker thread on a device, so it must not change the rows shown
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, "599"));
        assertEquals(600, adapter.getItemCount());
        // filter() also publishes, so the adapter drops to the single row with id 599.
        filter.filter("599");
        assertEquals(1, adapter.getItemCount());
        // the list has not laid out the new rows yet: a tap on an old one has no place in the list
        stale.performClick();
        // No dialog has been shown in this test, so null proves the stale tap opened none.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bubbleShowsTheFirstLetterOfTheDraggedRow() {
        Tab1Fragment tab = showTab(startMain(false), 0);
        BubbleScrollBar bar = tab.requireView().findViewById(R.id.bubble_scroll);
        long now = SystemClock.uptimeMillis();
        // A touch at y = 0 on the bar maps to the first row, an A word; the bubble text view is
        // the bar's first child.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 0, 0));
        TextView bubble = (TextView) bar.getChildAt(0);
        assertEquals("A", bubble.getText().toString());
        // Dragging to the bar's full height maps to the last row a free user has.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, bar.getHeight(), 0));
        // row 599, the last one a free user sees, is an I word
        assertEquals("I", bubble.getText().toString());
    }

    @Test
    public void longPressSpeaksTheWordWithoutItsGenderAndShowsIt() throws Exception {
        // Row 0 carries a gender tag, e.g. "Abend (m)". A long press toasts it unchanged and
        // speaks it with only "(m)" removed, leaving the trailing space ("Abend "). speech reads
        // the fragment's "tts" engine.
        Tab1Fragment tab = showTab(startMain(false), 0);
        String word = rowWord(tab, 0);
        assertTrue(word.endsWith(" (m)"));
        row(tab, 0).performLongClick();
        assertEquals(word, ShadowToast.getTextOfLatestToast());
        assertEquals(word.replace("(m)", ""), speech(tab, "tts").getLastSpokenText());
    }

    @Test
    public void detailsDialogShowsTheRowAndSpeaksCopiesSearchesSharesAndSizesIt() throws Exception {
        // The size choice is stored before the screen starts. With choice 2, the dialog word is 27
        // sp and the synonym 25 sp; sp is one sp in pixels for the test display, compared within
        // 0.01 px.
        prefs().edit().putInt("selectedtextsize", 2).commit();
        TabActivity activity = startMain(false);
        Tab1Fragment tab = showTab(activity, 0);
        Dialog dialog = openDetails(tab, 1);
        String[] row = dataRow(activity, 1);
        TextView word = dialog.findViewById(R.id.word1);
        TextView synonym = dialog.findViewById(R.id.synonym1);
        assertEquals(row[1], word.getText().toString());
        assertEquals(row[2], ((TextView) dialog.findViewById(R.id.ipa1)).getText().toString());
        assertEquals(row[3], synonym.getText().toString());
        assertEquals(row[4], ((TextView) dialog.findViewById(R.id.partofspeech1)).getText().toString());
        assertEquals(row[5], ((TextView) dialog.findViewById(R.id.example1)).getText().toString());
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());
        assertEquals(27 * sp, word.getTextSize(), 0.01);
        assertEquals(25 * sp, synonym.getTextSize(), 0.01);

        // A tap on the synonym speaks it and a long press copies it to the clipboard.
        synonym.performClick();
        assertEquals(row[3], speech(tab, "tts").getLastSpokenText());
        synonym.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(row[3], clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The search button opens WebViewActivity with "define " plus the word. Share wraps a text
        // of word, blank line, synonym, blank line and app link in a chooser. The book button
        // opens book_link as intent data.
        dialog.findViewById(R.id.gsearch1).performClick();
        Intent web = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("define " + row[1], web.getStringExtra("webviewkey"));
        dialog.findViewById(R.id.gshare1).performClick();
        Intent shared = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(row[1] + "\n\n" + row[3] + "\n\n" + activity.getString(R.string.app_link),
                shared.getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.gbook).performClick();
        assertEquals(activity.getString(R.string.book_link), nextStarted(activity).getDataString());
    }

    @Test
    public void freeUserTappingTheHeartIsSentToThePurchaseScreen() {
        TabActivity activity = startMain(false);
        Dialog dialog = openDetails(showTab(activity, 0), 0);
        // A free user's heart tap toasts only_pro, opens the purchase screen and leaves "favs"
        // empty.
        dialog.findViewById(R.id.gfav).performClick();
        assertEquals(activity.getString(R.string.only_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(PurchaseActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("", prefs().getString("favs", ""));
    }

    @Test
    public void proUserTogglesFavouritesByLongPressAndPicksListsByTap() {
        TabActivity activity = startMain(true);
        Tab1Fragment tab = showTab(activity, 0);
        String word = rowWord(tab, 0);
        // For a pro user, a long press on the heart toggles the entry's id (row 0 is id 1) in
        // "favs" and switches the icon and toast. A tap instead opens the list picker, where item
        // 1 is favourites; picking it toggles the id back out.
        ImageView heart = openDetails(tab, 0).findViewById(R.id.gfav);
        assertEquals(R.drawable.ic_fav_grey, drawableOf(heart));
        heart.performLongClick();
        assertEquals("1", prefs().getString("favs", ""));
        assertEquals(R.drawable.ic_favs_red, drawableOf(heart));
        assertEquals(word + " zu Favoriten hinzugefügt", ShadowToast.getTextOfLatestToast());

        heart.performClick();
        ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(activity.getString(R.string.favorites), picker.getAdapter().getItem(1));
        pick(1);
        assertEquals("", prefs().getString("favs", null));
        assertEquals(R.drawable.ic_fav_grey, drawableOf(heart));
        assertEquals(word + " aus Favoriten entfernt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newListNeedsANameThenIsAppendedAndAnExistingNameIsReused() {
        TabActivity activity = startMain(true);
        Tab1Fragment tab = showTab(activity, 0);
        openDetails(tab, 0).findViewById(R.id.gfav).performClick();
        // Item 0 of the list picker asks for a new list name. The positive button stays disabled
        // while the name is empty and follows every text change.
        pick(0);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = nameDialog.findViewById(R.id.userInputListname);
        assertFalse(nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Reise");
        assertTrue(nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("");
        assertFalse(nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Reise");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String standard = activity.getString(R.string.wordliststring_standard);
        // Confirming appends "wl_" plus the name to wordliststring and stores the row's id (row 0
        // is id 1) under that key.
        assertEquals(standard + ",wl_Reise", prefs().getString("wordliststring", ""));
        assertEquals("1", prefs().getString("wl_Reise", ""));

        // The same name a second time adds no duplicate entry to wordliststring, and row 1's id 2
        // is appended: "1,2".
        openDetails(tab, 1).findViewById(R.id.gfav).performClick();
        pick(0);
        nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.userInputListname)).setText("Reise");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(standard + ",wl_Reise", prefs().getString("wordliststring", ""));
        assertEquals("1,2", prefs().getString("wl_Reise", ""));
    }

    @Test
    public void menuOpensPurchaseSettingsShareBookAndProverbsBehindTheirChecks() {
        TabActivity activity = startMain(false);
        showTab(activity, 0);
        // The shared helper covers the common menu items. For a free user, favourites and the
        // proverbs dialog's activate area both lead to the purchase screen.
        checkPurchaseSettingsShareAndBookItems(activity);
        shadowOf(activity).clickMenuItem(R.id.favActivity);
        assertEquals(activity.getString(R.string.only_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(PurchaseActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.ProverbActivity);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_activate_proverbs).performClick();
        assertEquals(PurchaseActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void proMenuOpensProverbsOnceBoughtAndTheChosenWordList() {
        // donationpvpro = 1 marks proverbs as bought, so the proverbs item opens
        // ProverbsTabActivity without the dialog.
        prefs().edit().putInt("donationpvpro", 1).commit();
        TabActivity activity = startMain(true);
        showTab(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.ProverbActivity);
        assertEquals(ProverbsTabActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.favActivity);
        pick(1);
        Intent opened = nextStarted(activity);
        assertEquals(CustomWordListActivity.class.getName(), opened.getComponent().getClassName());
        // entry 1 is passed as the favourites text, which the list screen maps to "favs"
        assertEquals(activity.getString(R.string.favorites), opened.getStringExtra("customwordlistkey"));
    }

    @Test
    public void swipeDownRecreatesTheScreenWithTheCurrentFlags() {
        // Builds the activity directly rather than through startMain, so the controller can hand
        // back the instance made by the refresh.
        prefs().edit().putInt("firststart", 2).commit();
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        TabActivity before = controller.get();
        Tab1Fragment tab = showTab(before, 0);
        assertEquals(600, list(tab).getAdapter().getItemCount());
        // The pro flag changes only in preferences; onRefresh must recreate the screen for the
        // 1200-row list to appear in the new instance.
        prefs().edit().putInt("proversion", 1).commit();
        tab.onRefresh();
        idle();
        assertTrue(before.isDestroyed());
        assertEquals(1200, list(showTab(controller.get(), 0)).getAdapter().getItemCount());
    }

    @Test
    public void freeMainScreenShowsTheBannerAndRequestsAnAd() {
        TabActivity activity = startMain(false);
        // A free screen shows the banner, logs an ad request under "AdView" and never writes
        // "wsize".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView1).getVisibility());
        assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
        assertEquals(-1, prefs().getInt("wsize", -1));
    }

    @Test
    public void proMainScreenHidesTheBannerAndAddsTheProWordsToBoxOneOnce() {
        // Starting twice checks that the pro words go into box 1 only once. 1200 entries that are
        // all distinct mean the second start added no duplicates. stringupgrade 0 and wsize 1200
        // record that the upgrade has run.
        startMain(true);
        TabActivity activity = startMain(true);
        assertEquals(View.GONE, activity.findViewById(R.id.adView1).getVisibility());
        assertEquals(1200, prefs().getInt("wsize", 0));
        assertEquals(0, prefs().getInt("stringupgrade", 1));
        String[] box1 = prefs().getString("fach1string", "").split(",");
        assertEquals(1200, box1.length);
        assertEquals(1200, new HashSet<>(Arrays.asList(box1)).size());
    }

    @Test
    public void ownedProverbsAreStoredAsBought() {
        // A product owned at start is saved as donationpvpro = 1 even for a free user.
        OwnedProducts.own("donation_pv");
        startMain(false);
        assertEquals(1, prefs().getInt("donationpvpro", 0));
    }

    @Test
    public void backClosesTheMainScreen() {
        TabActivity activity = startMain(false);
        // The back key finishes the main screen instead of leaving it in place.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteToggleRemovesFirstMiddleLastAndOnlyEntryAndAppendsOthers() {
        TabActivity activity = startMain(true);
        Tab1Fragment tab = showTab(activity, 0);
        // Row p holds id p + 1. The cases remove an id at the start, middle, end and as the only
        // entry. "12" keeps its entry because ids are matched as whole entries, so id 1 is
        // appended ("12,1"). An empty list gets "1".
        String[][] cases = {
                // favs before, row whose heart is long-pressed, favs after
                {"1,2,3", "0", "2,3"},
                {"1,2,3", "1", "1,3"},
                {"1,2,3", "2", "1,2"},
                {"2", "1", ""},
                {"12", "0", "12,1"},
                {"", "0", "1"},
        };
        for (String[] c : cases) {
            prefs().edit().putString("favs", c[0]).commit();
            openDetails(tab, Integer.parseInt(c[1])).findViewById(R.id.gfav).performLongClick();
            // The message names the starting value and row, so a failing case is identified.
            assertEquals(c[0] + " / row " + c[1], c[2], prefs().getString("favs", null));
        }
    }
}
