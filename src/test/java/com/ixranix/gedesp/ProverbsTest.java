/*
 * Robolectric tests that open the proverbs screen through the main screen's menu, with the
 * "donationpvpro" preference set to 1, and then drive its two tabs. On the list tab they check the
 * 3740-row list, search filtering, the scroll bubble's letter, long-press speech, the details
 * dialog's actions and the heart's lists. On the cards tab they check stepping, wrapping, 25-card
 * jumps, random mode and letter jumps. Results are read back from the app's shared preferences
 * through prefs(), using keys such as pv_favs, pv_position and pv_wordliststring, or from the
 * intents the screen starts. The small helpers look views up inside the tab that showTab has just
 * brought up.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.trendyol.bubblescrollbarlib.BubbleScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The proverbs screen (ProverbsTabActivity) with its list and cards tabs, and raw/proverb_db. */
@RunWith(RobolectricTestRunner.class)
public class ProverbsTest {

    /** Opens the proverbs screen the way the main screen's menu item does once they are bought. */
    private static ProverbsTabActivity openProverbs() {
        // The purchase flag is committed before the screen is built, so the menu item opens the
        // proverbs screen instead of asking for a purchase. The false argument is the same pro
        // switch that PurchaseTest's openPurchase passes on, here turned off.
        prefs().edit().putInt("donationpvpro", 1).commit();
        return TestSupport.openFromMenu(false, R.id.ProverbActivity, ProverbsTabActivity.class);
    }

    /**
     * requireView throws if the fragment has no view yet, so the tab must already be shown through
     * showTab.
     */
    private static RecyclerView list(ProverbsTab1Fragment tab) {
        return tab.requireView().findViewById(R.id.recyclerView1);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so only rows
     * near the top, such as positions 0 and 1, are looked up this way.
     */
    private static View row(ProverbsTab1Fragment tab, int position) {
        return list(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The cast fails if the id belongs to a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Expects the newest dialog to be the AlertDialog that asks for a list name, as opened by
     * picking the first entry of the heart's list chooser. It calls idle() after the positive
     * click, so callers check state only after that.
     */
    private static void nameNewList(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputListname)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void screenOpensOnItsTwoTabsAndListsAllProverbs() {
        ProverbsTabActivity activity = openProverbs();
        assertNotNull(activity.getSupportActionBar());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.list), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.cards), tabs.getTabAt(1).getText().toString());
        ProverbsTab1Fragment tab = showTab(activity, 0);
        // 3740 is the full proverb count with no filter. The search test also treats it as the
        // "not yet filtered" value.
        assertEquals(3740, list(tab).getAdapter().getItemCount());
    }

    @Test
    public void listSearchFiltersAndTheBubbleShowsTheFirstLetter() throws Exception {
        ProverbsTabActivity activity = openProverbs();
        ProverbsTab1Fragment tab = showTab(activity, 0);
        BubbleScrollBar bar = tab.requireView().findViewById(R.id.bubble_scroll);
        long now = SystemClock.uptimeMillis();
        // A press at the bar's bottom edge (y equal to its height) scrolls to the end of the list.
        // The bubble, which is the bar's first child, then shows "Z", the initial of the last
        // proverbs.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight(), 0));
        assertEquals("Z", ((TextView) bar.getChildAt(0)).getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The text of row 1 is used as the query, so a working filter must move it up to row 0.
        String proverb = text(row(tab, 1), R.id.rv_word);
        searchView.setQuery(proverb, false);
        // setQuery with false does not submit. The list is polled instead: the loop sleeps 10 ms
        // and idles, up to 200 times (about two seconds of real time), and stops as soon as the
        // count leaves 3740.
        for (int i = 0; i < 200 && list(tab).getAdapter().getItemCount() == 3740; i++) {
            Thread.sleep(10);
            idle();
        }
        // Gives delayed main-looper work 100 ms of virtual time to run, so the bubble's visibility
        // can be checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list(tab).getAdapter().getItemCount() < 3740);
        assertEquals(proverb, text(row(tab, 0), R.id.rv_word));
        // While a filter is active, the bubble scroll bar is hidden.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void longPressSpeaksTheProverb() throws Exception {
        ProverbsTab1Fragment tab = showTab(openProverbs(), 0);
        String proverb = text(row(tab, 1), R.id.rv_word);
        row(tab, 1).performLongClick();
        // speech looks up the fragment's text-to-speech under the field name "tts". The same text
        // must also appear as a toast.
        assertEquals(proverb, speech(tab, "tts").getLastSpokenText());
        assertEquals(proverb, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsDialogSpeaksCopiesSearchesSharesAndLinksTheProverbBook() throws Exception {
        // Favourites are stored as a string of one-based ids. "2" is the proverb at row position
        // 1, as the heart test below shows, so the dialog's heart must already be red.
        prefs().edit().putString("pv_favs", "2").commit();
        ProverbsTabActivity activity = openProverbs();
        ProverbsTab1Fragment tab = showTab(activity, 0);
        String proverb = text(row(tab, 1), R.id.rv_word);
        String meaning = text(row(tab, 1), R.id.rv_synonym);
        row(tab, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(proverb, text(dialog.getWindow().getDecorView(), R.id.word1));
        assertEquals(R.drawable.ic_favs_red, drawableOf(dialog.findViewById(R.id.gfav)));
        // Tapping the meaning speaks the meaning, not the proverb.
        dialog.findViewById(R.id.synonym1).performClick();
        assertEquals(meaning, speech(tab, "tts").getLastSpokenText());
        // A long press on the proverb copies it to the clipboard.
        dialog.findViewById(R.id.word1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(proverb, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.gsearch1).performClick();
        // The search button starts a web view that gets the query "define " followed by the
        // proverb under the key "webviewkey".
        assertEquals("define " + proverb, nextStarted(activity).getStringExtra("webviewkey"));
        dialog.findViewById(R.id.gshare1).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the text. Its layout is the proverb, a
        // blank line, the meaning, a blank line, then the app link.
        Intent shared = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(proverb + "\n\n" + meaning + "\n\n" + activity.getString(R.string.app_link),
                shared.getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.gbook).performClick();
        assertEquals(activity.getString(R.string.book2_link), nextStarted(activity).getDataString());
    }

    @Test
    public void heartPutsProverbsIntoNewAndFavouriteListsAndTheMenuOpensThem() {
        ProverbsTabActivity activity = openProverbs();
        ProverbsTab1Fragment tab = showTab(activity, 0);
        row(tab, 1).performClick();
        ImageView heart = ShadowDialog.getLatestDialog().findViewById(R.id.gfav);
        // A long press on the heart adds the proverb straight to the standard favourites, stored
        // as its one-based id "2", and turns the heart red.
        heart.performLongClick();
        assertEquals("2", prefs().getString("pv_favs", ""));
        assertEquals(R.drawable.ic_favs_red, drawableOf(heart));
        // A short press instead opens a list chooser. Entry 0 creates a new list, and nameNewList
        // names it "Reise".
        heart.performClick();
        pick(0);
        nameNewList("Reise");
        // The new list's key is "pvl_" plus its name, appended after the standard entry with a
        // comma. The proverb's id is stored under that key.
        assertEquals(activity.getString(R.string.wordliststring_standard) + ",pvl_Reise",
                prefs().getString("pv_wordliststring", ""));
        assertEquals("2", prefs().getString("pvl_Reise", ""));

        // In the favourites menu, entry 1 opens the standard "pv_favs" list and entry 2 opens the
        // new list. The list's preference key is passed as "customwordlistkey".
        shadowOf(activity).clickMenuItem(R.id.favActivity);
        pick(2);
        assertEquals("pvl_Reise", nextStarted(activity).getStringExtra("customwordlistkey"));
        shadowOf(activity).clickMenuItem(R.id.favActivity);
        pick(1);
        assertEquals("pv_favs", nextStarted(activity).getStringExtra("customwordlistkey"));
    }

    @Test
    public void cardsStepWrapJumpAndStoreTheirPosition() {
        ProverbsTabActivity activity = openProverbs();
        ProverbsTab2Fragment cards = showTab(activity, 1);
        View card = cards.requireView();
        // wordsize shows the total after a slash. wordid is one-based, while pv_position stores
        // the zero-based index.
        assertEquals("/3740", text(card, R.id.wordsize));
        assertEquals("1", text(card, R.id.wordid));
        // Back from the first card wraps to the last card: it shows 3740 and stores 3739.
        card.findViewById(R.id.back).performClick();
        assertEquals("3740", text(card, R.id.wordid));
        assertEquals(3739, prefs().getInt("pv_position", -1));
        card.findViewById(R.id.forth).performClick();
        assertEquals("1", text(card, R.id.wordid));
        // A long press jumps 25 cards with wrapping. From index 0, back gives 0 - 25 + 3740 =
        // 3715, shown as 3716. Forth then gives 3715 + 25 = 3740, which wraps to 0 and shows 1. A
        // second forth gives 25, shown as 26.
        card.findViewById(R.id.back).performLongClick();
        assertEquals("3716", text(card, R.id.wordid));
        card.findViewById(R.id.forth).performLongClick();
        assertEquals("1", text(card, R.id.wordid));
        card.findViewById(R.id.forth).performLongClick();
        assertEquals("26", text(card, R.id.wordid));
        assertEquals(25, prefs().getInt("pv_position", -1));
    }

    @Test
    public void cardsRandomModeSpeakCopyShareSearchAndHeart() throws Exception {
        ProverbsTabActivity activity = openProverbs();
        ProverbsTab2Fragment cards = showTab(activity, 1);
        View card = cards.requireView();
        ImageView dice = card.findViewById(R.id.random_word);
        // The dice toggles "pv_randombooleanword" between 1 and 0. Turning it on also shows a
        // green icon and the "randomon" toast, and a second press turns it off with the plain
        // icon.
        dice.performClick();
        assertEquals(1, prefs().getInt("pv_randombooleanword", 0));
        assertEquals(R.drawable.ic_random_green, drawableOf(dice));
        assertEquals(activity.getString(R.string.randomon), ShadowToast.getTextOfLatestToast());
        dice.performClick();
        assertEquals(0, prefs().getInt("pv_randombooleanword", 1));
        assertEquals(R.drawable.ic_random, drawableOf(dice));

        String proverb = text(card, R.id.rv_word);
        // On a card, a tap on the proverb speaks it and a long press on the meaning copies the
        // meaning.
        card.findViewById(R.id.rv_word).performClick();
        assertEquals(proverb, speech(cards, "tts").getLastSpokenText());
        card.findViewById(R.id.synonym).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(card, R.id.synonym), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        card.findViewById(R.id.gsearch).performClick();
        assertEquals("define " + proverb, nextStarted(activity).getStringExtra("webviewkey"));
        card.findViewById(R.id.gshare).performClick();
        Intent shared = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start of the shared text is checked: the proverb followed by a blank line.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(proverb + "\n\n"));
        ImageView heart = card.findViewById(R.id.gfav1);
        heart.performLongClick();
        // The first card is index 0, so its stored favourite id is "1".
        assertEquals("1", prefs().getString("pv_favs", ""));
        assertEquals(R.drawable.ic_favs_red, drawableOf(heart));
    }

    @Test
    public void cardsInRandomModeJumpToARandomProverb() {
        // Random mode is set before opening, so the cards read it from the start.
        prefs().edit().putInt("pv_randombooleanword", 1).commit();
        ProverbsTab2Fragment cards = showTab(openProverbs(), 1);
        View card = cards.requireView();
        boolean moved = false;
        // Stepping forth in order from index 0 would store 1. Any other stored value proves a
        // random jump. Up to five tries are made, so a random draw that happens to land on 1 does
        // not fail the test.
        for (int i = 0; i < 5 && !moved; i++) {
            card.findViewById(R.id.forth).performClick();
            moved = prefs().getInt("pv_position", 0) != 1;
        }
        assertTrue(moved);
    }

    @Test
    public void eachLetterJumpLandsOnAProverbWithThatLetter() {
        ProverbsTabActivity activity = openProverbs();
        View card = ((ProverbsTab2Fragment) showTab(activity, 1)).requireView();
        // Picker entry 0 is "#", for proverbs that do not start with a letter. Entries 1 to 26 are
        // A to Z, in the order of this string.
        String letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < letters.length(); i++) {
            card.findViewById(R.id.lettersc).performClick();
            pick(i);
            char first = Character.toUpperCase(text(card, R.id.rv_word).charAt(0));
            // Proverbs starting with Ä, Ö or Ü count under A, O and U.
            first = first == 'Ä' ? 'A' : first == 'Ö' ? 'O' : first == 'Ü' ? 'U' : first;
            char letter = letters.charAt(i);
            if (letter == '#') {
                assertTrue(!Character.isLetter(first));
            } else if (letter == 'X' || letter == 'Y') {
                assertTrue(first == 'X' || first == 'Y');
            } else {
                assertEquals(letter, first);
            }
        }
    }

    @Test
    public void bothTabsMenusOpenPurchaseSettingsShareAndBook() {
        ProverbsTabActivity activity = openProverbs();
        for (int tab = 0; tab < 2; tab++) {
            showTab(activity, tab);
            // The shared menu check is run once with each of the two tabs showing.
            checkPurchaseSettingsShareAndBookItems(activity);
        }
        // The "favs" item offers the same chooser, and entry 1 opens the standard favourites list.
        shadowOf(activity).clickMenuItem(R.id.favs);
        pick(1);
        assertEquals("pv_favs", nextStarted(activity).getStringExtra("customwordlistkey"));
    }
}
