/*
 * Robolectric tests for CustomWordListActivity, opened as the tabs open it, with a list key under
 * "customwordlistkey". store seeds shared preferences and always sets proversion to 1, so a test
 * is pro unless it resets that flag. open builds the activity and drains the main looper. The row
 * helpers force a fixed measure and layout so the RecyclerView has children to read. Tests drive
 * rows, the details dialog, toolbar items and AlertDialogs through pick and confirm, and check
 * preferences, toasts, spoken text and started intents. Each open replaces the controller field,
 * so controller.get() always refers to the most recent screen.
 */
package com.ixranix.gedesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.trendyol.bubblescrollbarlib.BubbleScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Word lists, proverb lists and Leitner boxes as CustomWordListActivity shows them (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class WordListTest {

    /**
     * Fixed head of a list-of-lists preference: item 0 starts a new list and item 1 is favourites.
     * Further list keys are appended after commas, so the picker index of a user list is 2 or
     * more.
     */
    private static final String STANDARD = "Neue Liste erstellen,Favoriten";

    /**
     * Kept so a test can reach the instance that replaced the screen after a redraw.
     */
    private ActivityController<CustomWordListActivity> controller;

    /** Opens the screen the way the tabs do: an intent with the list key under "customwordlistkey". */
    private CustomWordListActivity open(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWordListActivity.class)
                .putExtra("customwordlistkey", key);
        controller = Robolectric.buildActivity(CustomWordListActivity.class, intent).setup();
        // Drains posted work so the list is loaded before the screen is returned.
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Arguments alternate key, value; an odd count throws on the last key. proversion is written
     * first, so tests that need a free user must overwrite it afterwards.
     */
    private static void store(String... keysAndValues) {
        SharedPreferences.Editor editor = TestSupport.prefs().edit().putInt("proversion", 1);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    private static RecyclerView list(CustomWordListActivity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerViewcustomdisplay);
        // A forced 1080 × 4000 px measure and layout makes the RecyclerView create child views for
        // the handful of rows these tests use. Rows below 4000 px would get no child and be
        // missed.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView;
    }

    /**
     * Returns the laid-out children in screen order, which is the displayed order of the list.
     */
    private static List<String> rows(CustomWordListActivity activity) {
        RecyclerView recyclerView = list(activity);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            words.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.rv_word)).getText().toString());
        }
        return words;
    }

    /**
     * index counts laid-out children, not adapter positions.
     */
    private static View row(CustomWordListActivity activity, int index) {
        return list(activity).getChildAt(index);
    }

    private static String title(CustomWordListActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static Intent nextStarted(CustomWordListActivity activity) {
        // Each call removes the intent it returns, so repeated calls walk the started intents and
        // null means none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String sharedText(Intent chooser) {
        // Sharing goes through a chooser; the text sits in the wrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(AlertDialog dialog, int item) {
        // The click goes through the dialog's ListView with no view; the idle runs the handler's
        // posted follow-up work.
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    private static void confirm() {
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String spoken() {
        // Reads the most recently created TextToSpeech, so after several opens it is the latest
        // screen's engine.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    // ---- Jobs ----

    @Test
    public void openingAWordListShowsItsWordsSortedUnderItsName() {
        // Ids 12, 3 and 7 are "abschließen", "aber" and "abholen", so the rows come out sorted by
        // word, not in stored order. The title is the key without "wl_".
        store("wordliststring", STANDARD + ",wl_Reisen", "wl_Reisen", "12,3,7");
        CustomWordListActivity activity = open("wl_Reisen");
        assertEquals(Arrays.asList("aber", "abholen", "abschließen"), rows(activity));
        assertEquals("Reisen", title(activity));
    }

    @Test
    public void searchFiltersTheRowsAndTheBubbleShowsTheFirstLetter() throws Exception {
        store("wl_Reisen", "1187,3,152");
        CustomWordListActivity activity = open("wl_Reisen");
        BubbleScrollBar scrollbar = activity.findViewById(R.id.bubble_scroll);
        long now = SystemClock.uptimeMillis();
        // A touch at y = 0 shows the first row's letter. A move far below the bar lands on the
        // last row, id 1187, a Z word.
        scrollbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("A", ((TextView) scrollbar.getChildAt(0)).getText().toString());
        scrollbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 100000, 0));
        assertEquals("Z", ((TextView) scrollbar.getChildAt(0)).getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search2).getActionView();
        searchView.setQuery("bäck", false);
        // Filtering publishes asynchronously, so this polls up to 100 × 10 ms until one row is
        // left. While filtered, the bubble scrollbar is hidden.
        for (int i = 0; i < 100 && rows(activity).size() != 1; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Arrays.asList("Bäcker (m)"), rows(activity));
        assertEquals(View.GONE, scrollbar.getVisibility());
    }

    @Test
    public void tapOnARowOpensTheDetailsWithSpeakCopySearchShareAndBook() {
        store("wl_Reisen", "1");
        CustomWordListActivity activity = open("wl_Reisen");
        row(activity, 0).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView word = dialog.findViewById(R.id.word1);
        // Id 1 is "Abend (m)".
        assertEquals("Abend (m)", word.getText().toString());
        assertEquals("später Teil des Tages", ((TextView) dialog.findViewById(R.id.synonym1)).getText().toString());

        // A tap speaks the word without "(m)", keeping the space ("Abend "). A long press copies
        // the full word. The web search also keeps the gender tag.
        word.performClick();
        assertEquals("Abend ", spoken());
        word.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Abend (m)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.findViewById(R.id.gsearch1).performClick();
        Intent search = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("define Abend (m)", search.getStringExtra("webviewkey"));
        dialog.findViewById(R.id.gshare1).performClick();
        assertEquals("Abend (m)\n\nspäter Teil des Tages\n\n" + activity.getString(R.string.app_link), sharedText(nextStarted(activity)));
        dialog.findViewById(R.id.gbook).performClick();
        Intent book = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, book.getAction());
        assertEquals(activity.getString(R.string.book_link), book.getDataString());
    }

    @Test
    public void theHeartAddsTheWordToTheChosenListForProUsers() {
        // Id 3, "aber", is not yet a favourite, so the heart starts grey. A tap opens the list
        // picker; item 1 adds the id to "favs", turns the heart red and stores 1 as
        // selectedwordlist.
        store("wordliststring", STANDARD + ",wl_Reisen", "wl_Reisen", "3");
        CustomWordListActivity activity = open("wl_Reisen");
        row(activity, 0).performClick();
        idle();
        ImageView heart = ShadowDialog.getLatestDialog().findViewById(R.id.gfav);
        assertEquals(R.drawable.ic_fav_grey, TestSupport.drawableOf(heart));
        heart.performClick();
        idle();
        pick(latestAlert(), 1);
        assertEquals("3", TestSupport.prefs().getString("favs", ""));
        assertEquals("aber zu Favoriten hinzugefügt", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favs_red, TestSupport.drawableOf(heart));
        assertEquals(1, TestSupport.prefs().getInt("selectedwordlist", 0));
    }

    @Test
    public void theHeartSendsFreeUsersToThePurchaseScreenExceptInProverbLists() {
        store("wl_Reisen", "3", "pv_favs", "1", "pv_wordliststring", STANDARD);
        // Resets to a free user after store has set pro.
        TestSupport.prefs().edit().putInt("proversion", 0).commit();
        CustomWordListActivity words = open("wl_Reisen");
        row(words, 0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.gfav).performClick();
        assertEquals(words.getString(R.string.only_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(PurchaseActivity.class.getName(), nextStarted(words).getComponent().getClassName());
        assertEquals("", TestSupport.prefs().getString("favs", ""));

        // In a proverb list, a free user's heart opens the picker instead of the purchase screen
        // (no intent started), and the book button uses book2_link. Id 1 is already in pv_favs, so
        // picking favourites removes it and the reloaded list is empty.
        CustomWordListActivity proverbs = open("pv_favs");
        row(proverbs, 0).performClick();
        idle();
        Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.gbook).performClick();
        assertEquals(proverbs.getString(R.string.book2_link), nextStarted(proverbs).getDataString());
        details.findViewById(R.id.gfav).performClick();
        idle();
        assertNull(nextStarted(proverbs));
        pick(latestAlert(), 1);
        assertEquals("", TestSupport.prefs().getString("pv_favs", null));
        assertEquals(Arrays.asList(), rows(proverbs));
    }

    @Test
    public void longPressRemovesTheWordFromTheShownListAndReloads() {
        // A long press on row 1 removes id 7 ("abholen") from the shown list, reloads the rows and
        // names the list without its prefix in the toast.
        store("wl_Reisen", "3,7,12");
        CustomWordListActivity activity = open("wl_Reisen");
        row(activity, 1).performLongClick();
        idle();
        assertEquals("3,12", TestSupport.prefs().getString("wl_Reisen", ""));
        assertEquals(Arrays.asList("aber", "abschließen"), rows(activity));
        assertEquals("abholen aus Reisen entfernt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textSizeMenuStoresTheSizeAndRedrawsTheRows() {
        store("wl_Reisen", "3");
        CustomWordListActivity activity = open("wl_Reisen");
        // Picking size 2 stores it and redraws the rows at 18 sp; the row is read from
        // controller.get(), the instance now showing.
        shadowOf(activity).clickMenuItem(R.id.changetextsize);
        idle();
        pick(latestAlert(), 2);
        assertEquals(2, TestSupport.prefs().getInt("selectedtextsize", 1));
        CustomWordListActivity redrawn = controller.get();
        TextView word = row(redrawn, 0).findViewById(R.id.rv_word);
        float eighteenSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, redrawn.getResources().getDisplayMetrics());
        assertEquals(eighteenSp, word.getTextSize(), 0.01f);
    }

    @Test
    public void shareMenuSharesTheAppLink() {
        store("wl_Reisen", "3");
        CustomWordListActivity activity = open("wl_Reisen");
        // The share item sends only the app link.
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals(activity.getString(R.string.app_link), sharedText(nextStarted(activity)));
    }

    @Test
    public void clearMenuAsksThenEmptiesTheList() {
        store("wl_Reisen", "3,7");
        CustomWordListActivity activity = open("wl_Reisen");
        // Clearing waits for confirmation and stores an empty string rather than removing the key;
        // the null default would show a removal.
        shadowOf(activity).clickMenuItem(R.id.clearwordlist);
        idle();
        confirm();
        assertEquals("", TestSupport.prefs().getString("wl_Reisen", null));
        assertEquals(Arrays.asList(), rows(activity));
        assertEquals(activity.getString(R.string.wordlistcleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteMenuRemovesTheLastListOnlyAndCloses() {
        // "wl_Reise" is the start of the earlier "wl_Reisen": only the last entry may go.
        store("wordliststring", STANDARD + ",wl_Reisen,wl_Reise", "wl_Reise", "3", "wl_Reisen", "7");
        // Index 3 is wl_Reise in the stored list. Deleting the selected list must reset the
        // selection to 1, favourites. The list's own key is emptied, wl_Reisen's data is untouched
        // and the screen finishes.
        TestSupport.prefs().edit().putInt("selectedwordlist", 3).commit();
        CustomWordListActivity activity = open("wl_Reise");
        shadowOf(activity).clickMenuItem(R.id.deletewordlist);
        idle();
        confirm();
        assertEquals(STANDARD + ",wl_Reisen", TestSupport.prefs().getString("wordliststring", null));
        assertEquals("", TestSupport.prefs().getString("wl_Reise", null));
        assertEquals("7", TestSupport.prefs().getString("wl_Reisen", null));
        assertEquals(1, TestSupport.prefs().getInt("selectedwordlist", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteKeepsAListMadeOnTheSameScreen() {
        store("wordliststring", STANDARD + ",wl_Reisen", "wl_Reisen", "3");
        CustomWordListActivity activity = open("wl_Reisen");
        // The heart's new-list path adds wl_Markt holding id 3 while this screen is open. The
        // later delete of wl_Reisen must keep that entry, so the delete works on wordliststring as
        // stored at that moment.
        row(activity, 0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.gfav).performClick();
        idle();
        pick(latestAlert(), 0);
        ((EditText) latestAlert().findViewById(R.id.userInputListname)).setText("Markt");
        confirm();
        shadowOf(activity).clickMenuItem(R.id.deletewordlist);
        idle();
        confirm();
        assertEquals(STANDARD + ",wl_Markt", TestSupport.prefs().getString("wordliststring", null));
        assertEquals("3", TestSupport.prefs().getString("wl_Markt", null));
    }

    @Test
    public void chooseMenuOpensTheListPickedInThePicker() {
        store("wordliststring", STANDARD + ",wl_Reisen", "favs", "3");
        CustomWordListActivity activity = open("favs");
        shadowOf(activity).clickMenuItem(R.id.choosewordlist);
        idle();
        // Picker items show list names without "wl_"; item 2 is the first user list. Picking it
        // starts a new screen with the full key and stores 2 as selectedwordlist.
        AlertDialog picker = latestAlert();
        assertEquals("Reisen", picker.getListView().getAdapter().getItem(2).toString());
        pick(picker, 2);
        Intent next = nextStarted(activity);
        assertEquals(CustomWordListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wl_Reisen", next.getStringExtra("customwordlistkey"));
        assertEquals(2, TestSupport.prefs().getInt("selectedwordlist", 0));
    }

    @Test
    public void adsShowForFreeUsersOutsideProverbListsOnly() {
        store("wl_Reisen", "3", "pv_favs", "1");
        // Pro screens hide the banner. After switching to free, only the word list shows it,
        // because each open reads the flag at creation.
        assertEquals(View.GONE, open("wl_Reisen").findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, open("pv_favs").findViewById(R.id.adView).getVisibility());
        TestSupport.prefs().edit().putInt("proversion", 0).commit();
        assertEquals(View.GONE, open("pv_favs").findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, open("wl_Reisen").findViewById(R.id.adView).getVisibility());
    }

    // ---- Rules ----

    @Test
    public void favouritesAndProverbKeysChooseTheirDataAndTitles() {
        // The display name "Favoriten" opens the "favs" data (id 7, "abholen"). pv_favs id 1 is
        // the first proverb, also titled "Favoriten". A pvl_ key is titled without its prefix.
        store("favs", "7", "pv_favs", "1", "pvl_Alt", "1", "wl_Leer", "");
        CustomWordListActivity favourites = open("Favoriten");
        assertEquals(Arrays.asList("abholen"), rows(favourites));
        assertEquals("Favoriten", title(favourites));

        CustomWordListActivity proverbFavourites = open("pv_favs");
        assertEquals(Arrays.asList("08/15 sein"), rows(proverbFavourites));
        assertEquals("Favoriten", title(proverbFavourites));
        assertEquals("Alt", title(open("pvl_Alt")));

        // Clears earlier toasts, so the check sees the one this empty list raised.
        ShadowToast.reset();
        assertEquals(Arrays.asList(), rows(open("wl_Leer")));
        assertEquals(favourites.getString(R.string.no_vocabulary_in_wordlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boxKeysShowTheBoxOfTfachByRowIndexAndHideTheListItems() {
        // tfach = 1 picks the second box whatever box number the key names, so "fach3string" shows
        // fach2string's content with the Level2 title and fach2 colour. Box values are 0-based row
        // indexes: "4,0" gives index 0 "Abend (m)" (id 1) and index 4 "Abfall (m)", listed sorted.
        store("fach2string", "4,0", "fach3string", "9");
        TestSupport.prefs().edit().putInt("tfach", 1).commit();
        CustomWordListActivity box = open("fach3string");
        assertEquals(Arrays.asList("Abend (m)", "Abfall (m)"), rows(box));
        assertEquals(box.getString(R.string.Level2), title(box));
        Toolbar toolbar = box.findViewById(R.id.toolbar);
        assertEquals(box.getResources().getColor(R.color.fach2), ((ColorDrawable) toolbar.getBackground()).getColor());
        // List-management items are hidden in a box; only the text size stays.
        assertFalse(toolbar.getMenu().findItem(R.id.deletewordlist).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.clearwordlist).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.choosewordlist).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.changetextsize).isVisible());

        // A long press in a box speaks the word and keeps the box as it is.
        row(box, 0).performLongClick();
        assertEquals("Abend ", spoken());
        assertEquals("4,0", TestSupport.prefs().getString("fach2string", null));
    }

    @Test
    public void deleteEmptiesFavouritesOnlyAndCutsMiddleAndProverbEntries() {
        store("wordliststring", STANDARD + ",wl_A,wl_B,wl_C", "favs", "3", "wl_B", "7",
                "pv_wordliststring", STANDARD + ",pvl_Alt,pvl_Al", "pvl_Al", "1");
        // Deleting "favs" only empties its data and keeps the favourites entry from STANDARD.
        // Deleting wl_B cuts a middle entry. Deleting pvl_Al removes that entry while pvl_Alt,
        // which begins with the same text, stays.
        for (String key : new String[] {"favs", "wl_B", "pvl_Al"}) {
            shadowOf(open(key)).clickMenuItem(R.id.deletewordlist);
            idle();
            confirm();
            assertEquals("", TestSupport.prefs().getString(key, null));
        }
        assertEquals(STANDARD + ",wl_A,wl_C", TestSupport.prefs().getString("wordliststring", null));
        assertEquals(STANDARD + ",pvl_Alt", TestSupport.prefs().getString("pv_wordliststring", null));
    }

    @Test
    public void pickerPassesTheFavouritesNameForWordsAndPvFavsForProverbs() {
        store("favs", "3", "pv_favs", "1", "pv_wordliststring", STANDARD);
        // For word lists, picker item 1 passes the display name "Favoriten". For proverb lists it
        // passes the key "pv_favs" and stores the index as pv_selectedwordlist.
        CustomWordListActivity words = open("favs");
        shadowOf(words).clickMenuItem(R.id.choosewordlist);
        idle();
        pick(latestAlert(), 1);
        assertEquals("Favoriten", nextStarted(words).getStringExtra("customwordlistkey"));

        CustomWordListActivity proverbs = open("pv_favs");
        shadowOf(proverbs).clickMenuItem(R.id.choosewordlist);
        idle();
        pick(latestAlert(), 1);
        assertEquals("pv_favs", nextStarted(proverbs).getStringExtra("customwordlistkey"));
        assertEquals(1, TestSupport.prefs().getInt("pv_selectedwordlist", 0));
    }
}
