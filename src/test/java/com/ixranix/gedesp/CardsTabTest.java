/*
 * Robolectric tests of the flash-card tab, page index 1 of TabActivity, for free and pro users.
 * Each test seeds the shared preferences, opens the tab through TestSupport, clicks views in the
 * card and checks the shown texts, drawables, stored keys, toasts, dialogs and started intents.
 * The stored "position" is zero-based and the shown word id is one higher. The free list counts
 * 600 words and the pro list 1200. The static helpers take the activity or dialog as an argument,
 * so they use no instance state.
 */
package com.ixranix.gedesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The flash-card tab (Tab2Fragment) as TabActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class CardsTabTest {

    private TabActivity activity;
    private Tab2Fragment cards;
    private View card;

    private void openCards(boolean pro) {
        activity = TestSupport.startMain(pro);
        cards = TestSupport.showTab(activity, 1);
        // The fragment's root view; every lookup below searches in it.
        card = cards.getView();
    }

    private String text(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        card.findViewById(id).performClick();
        // Idling the main looper runs anything the click posted to the main thread before the test
        // checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longClick(int id) {
        card.findViewById(id).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int imageOf(int id) {
        // Robolectric records the resource id each drawable was created from, so icon states
        // compare directly with R.drawable ids.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int storedPosition() {
        return TestSupport.prefs().getInt("position", -1);
    }

    static String startedActivity(Activity activity) {
        // Consumes the next started intent, so each call checks a newer start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A share goes through a chooser intent that wraps the actual send intent under
        // EXTRA_INTENT, so the text is read from the wrapped intent.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pick(AlertDialog dialog, int row) {
        ListView list = dialog.getListView();
        // Clicks the row as if tapped, with the row index as both position and id, then idles so
        // the dialog's handling of the choice completes.
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu_tab items of the shown tab: free user with proverbs locked, then pro with proverbs bought. */
    static void checkTabMenu(int tabIndex) {
        // First pass as a free user: favourites and proverbs are both locked. Favourites shows an
        // only_pro toast and leads to PurchaseActivity; proverbs shows a buy dialog whose activate
        // row leads there too.
        TabActivity free = TestSupport.startMain(false);
        TestSupport.showTab(free, tabIndex);
        TestSupport.checkPurchaseSettingsShareAndBookItems(free);
        shadowOf(free).clickMenuItem(R.id.favs);
        assertEquals(free.getString(R.string.only_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(PurchaseActivity.class.getName(), startedActivity(free));
        shadowOf(free).clickMenuItem(R.id.ProverbActivity);
        Dialog buyProverbs = ShadowDialog.getLatestDialog();
        assertTrue(buyProverbs.isShowing());
        buyProverbs.findViewById(R.id.layout_activate_proverbs).performClick();
        assertEquals(PurchaseActivity.class.getName(), startedActivity(free));

        // With "donationpvpro" stored as 1 before the pro activity starts, the proverbs item opens
        // ProverbsTabActivity instead of the buy dialog.
        TestSupport.prefs().edit().putInt("donationpvpro", 1).commit();
        TabActivity pro = TestSupport.startMain(true);
        TestSupport.showTab(pro, tabIndex);
        shadowOf(pro).clickMenuItem(R.id.ProverbActivity);
        assertEquals(ProverbsTabActivity.class.getName(), startedActivity(pro));
        shadowOf(pro).clickMenuItem(R.id.favs);
        AlertDialog lists = latestAlert();
        // Row 1 of the list chooser is the favourites list. Picking it starts
        // CustomWordListActivity with that list name as "customwordlistkey".
        assertEquals(pro.getString(R.string.favorites), lists.getListView().getAdapter().getItem(1).toString());
        pick(lists, 1);
        Intent favourites = shadowOf(pro).getNextStartedActivity();
        assertEquals(CustomWordListActivity.class.getName(), favourites.getComponent().getClassName());
        assertEquals(pro.getString(R.string.favorites), favourites.getStringExtra("customwordlistkey"));
    }

    @Test
    public void cardShowsTheStoredWordAndTheWordCountOfFreeAndPro() {
        // Position 2 is the third word, so the shown id is 3.
        TestSupport.prefs().edit().putInt("position", 2).commit();
        openCards(false);
        assertEquals("3", text(R.id.wordid));
        assertEquals("aber", text(R.id.rv_word));
        assertEquals("ˈaːbɐ", text(R.id.ipa));
        assertEquals("Konjunktion", text(R.id.partofspeech));
        assertEquals("jedoch", text(R.id.synonym));
        assertEquals("Ich bin müde, aber glücklich.", text(R.id.example));
        // Free users see a count of 600 and the float2 button, which leads to PurchaseActivity.
        // Pro users see 1200 and no float2.
        assertEquals("/600", text(R.id.wordsize));
        assertEquals(View.VISIBLE, card.findViewById(R.id.float2).getVisibility());
        click(R.id.float2);
        assertEquals(PurchaseActivity.class.getName(), startedActivity(activity));

        openCards(true);
        assertEquals("/1200", text(R.id.wordsize));
        assertNotEquals(View.VISIBLE, card.findViewById(R.id.float2).getVisibility());
    }

    @Test
    public void forwardAndBackStepByOneAndLongPressBy25() {
        // Worked steps from position 100: forth stores 101 and shows id 102. Two backs give 99. A
        // long forth adds 25 to reach 124 (id 125), and a long back subtracts 25 to return to 99.
        TestSupport.prefs().edit().putInt("position", 100).commit();
        openCards(false);
        click(R.id.forth);
        assertEquals("102", text(R.id.wordid));
        assertEquals(101, storedPosition());
        click(R.id.back);
        click(R.id.back);
        assertEquals(99, storedPosition());
        longClick(R.id.forth);
        assertEquals(124, storedPosition());
        assertEquals("125", text(R.id.wordid));
        longClick(R.id.back);
        assertEquals(99, storedPosition());
        assertEquals("100", text(R.id.wordid));
    }

    @Test
    public void stepsWrapAtBothEndsOfTheProWordCount() {
        // Wrap on the 1200 pro words: 1199 plus one becomes 0, and 0 minus one becomes 1199. A
        // long forth from 1199 gives 1224 minus 1200 = 24, and a long back from 24 gives -1, which
        // wraps to 1199.
        TestSupport.prefs().edit().putInt("position", 1199).commit();
        openCards(true);
        click(R.id.forth);
        assertEquals(0, storedPosition());
        assertEquals("1", text(R.id.wordid));
        click(R.id.back);
        assertEquals(1199, storedPosition());
        assertEquals("1200", text(R.id.wordid));
        longClick(R.id.forth);
        assertEquals(24, storedPosition());
        longClick(R.id.back);
        assertEquals(1199, storedPosition());
    }

    @Test
    public void diceTogglesRandomModeWithIconToastAndRandomJumps() {
        TestSupport.prefs().edit().putInt("position", 5).commit();
        openCards(false);
        assertEquals(R.drawable.ic_random, imageOf(R.id.random_word));
        click(R.id.random_word);
        // Random mode is stored as the int "randombooleanword", 1 for on and 0 for off, and the
        // dice icon turns green while it is on.
        assertEquals(1, TestSupport.prefs().getInt("randombooleanword", 0));
        assertEquals(R.drawable.ic_random_green, imageOf(R.id.random_word));
        assertEquals(activity.getString(R.string.randomon), ShadowToast.getTextOfLatestToast());
        List<Integer> positions = new ArrayList<>();
        boolean jumped = false;
        // Six clicks alternate forth and back, and at least one of them must move the position by
        // more than one. Each time, the shown id must still be the stored position plus one.
        for (int i = 0; i < 6; i++) {
            int before = storedPosition();
            click(i % 2 == 0 ? R.id.forth : R.id.back);
            positions.add(storedPosition());
            jumped |= Math.abs(storedPosition() - before) > 1;
            assertEquals(String.valueOf(storedPosition() + 1), text(R.id.wordid));
        }
        assertTrue("random steps " + positions, jumped);

        click(R.id.random_word);
        assertEquals(0, TestSupport.prefs().getInt("randombooleanword", 1));
        assertEquals(R.drawable.ic_random, imageOf(R.id.random_word));
        assertEquals(activity.getString(R.string.randomoff), ShadowToast.getTextOfLatestToast());
        int before = storedPosition();
        click(R.id.forth);
        assertEquals(before + 1, storedPosition());
    }

    @Test
    public void letterPickerStartsOnTheCurrentLetterAndJumpsToIt() {
        TestSupport.prefs().edit().putInt("position", 372).commit();
        openCards(false);
        // Position 372 holds "Fabrik (f)", so the picker opens with row 5, F, checked. Picking row
        // 2, C, moves to position 198, whose word starts with C.
        assertEquals("Fabrik (f)", text(R.id.rv_word));
        click(R.id.lettersc);
        AlertDialog picker = latestAlert();
        assertEquals(5, picker.getListView().getCheckedItemPosition());
        pick(picker, 2);
        assertTrue(text(R.id.rv_word).startsWith("C"));
        assertEquals(198, storedPosition());
    }

    @Test
    public void freeUsersPickLettersAToIAndProUsersAToZ() {
        openCards(false);
        click(R.id.lettersc);
        ListView free = latestAlert().getListView();
        assertEquals(9, free.getCount());
        assertEquals("I", free.getAdapter().getItem(8).toString());
        pick(latestAlert(), 8);
        assertTrue(text(R.id.rv_word).startsWith("i"));

        openCards(true);
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int row = 0; row < 26; row++) {
            click(R.id.lettersc);
            ListView pro = latestAlert().getListView();
            assertEquals(26, pro.getCount());
            assertEquals(String.valueOf(letters.charAt(row)), pro.getAdapter().getItem(row).toString());
            pick(latestAlert(), row);
            // The word is upper-cased and its umlauts folded to the plain vowels, so a word
            // starting with Ä counts under A.
            char first = text(R.id.rv_word).toUpperCase().replace('Ä', 'A').replace('Ö', 'O').replace('Ü', 'U').charAt(0);
            // No word begins with X or Y: those rows show the first Z word.
            assertEquals(row == 23 || row == 24 ? 'Z' : letters.charAt(row), first);
        }
    }

    @Test
    public void tappingSpeaksAndLongPressCopiesWordSynonymAndExample() {
        TestSupport.prefs().edit().putInt("position", 0).commit();
        openCards(false);
        // The fragment's TextToSpeech is read from its private field "tts" so its shadow can
        // report what was spoken.
        TextToSpeech speech = ReflectionHelpers.getField(cards, "tts");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        int[] fields = {R.id.rv_word, R.id.synonym, R.id.example};
        // The word is spoken as "Abend " with a trailing space, while the card shows "Abend (m)".
        String[] spoken = {"Abend ", "später Teil des Tages", "Am Abend lese ich gern."};
        for (int i = 0; i < fields.length; i++) {
            click(fields[i]);
            assertEquals(spoken[i], shadowOf(speech).getLastSpokenText());
            longClick(fields[i]);
            // A long press puts the field's shown text on the clipboard and toasts that text
            // followed by the copied string.
            assertEquals(text(fields[i]), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(text(fields[i]) + " " + activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void searchOpensDefineQueryAndShareSendsWordSynonymAndLink() {
        TestSupport.prefs().edit().putInt("position", 0).commit();
        openCards(false);
        click(R.id.gsearch);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), search.getComponent().getClassName());
        // The search query is "define " plus the word as shown, gender mark included, and it goes
        // to WebViewActivity under "webviewkey".
        assertEquals("define Abend (m)", search.getStringExtra("webviewkey"));
        click(R.id.gshare);
        // The share text is the word, the synonym and the app link, separated by blank lines.
        assertEquals("Abend (m)\n\nspäter Teil des Tages\n\n" + activity.getString(R.string.app_link), sharedText(activity));
    }

    @Test
    public void freeUsersGetOnlyProForFavourites() {
        openCards(false);
        // Both a tap and a long press on the favourite icon send a free user to PurchaseActivity,
        // and "favs" stays empty.
        click(R.id.gfav1);
        assertEquals(activity.getString(R.string.only_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(PurchaseActivity.class.getName(), startedActivity(activity));
        longClick(R.id.gfav1);
        assertEquals(PurchaseActivity.class.getName(), startedActivity(activity));
        assertEquals("", TestSupport.prefs().getString("favs", ""));
    }

    @Test
    public void proUsersToggleFavouritesByLongPressAndListPicker() {
        // "favs" holds word ids, not positions. With "2" stored, position 0 (id 1) shows the grey
        // icon and position 1 (id 2) shows the red one.
        TestSupport.prefs().edit().putInt("position", 0).putString("favs", "2").commit();
        openCards(true);
        assertEquals(R.drawable.ic_fav_grey, imageOf(R.id.gfav1));
        click(R.id.forth);
        assertEquals(R.drawable.ic_favs_red, imageOf(R.id.gfav1));
        longClick(R.id.gfav1);
        // A long press toggles the shown word; removing the only id leaves "favs" empty.
        assertEquals("", TestSupport.prefs().getString("favs", null));
        assertEquals(R.drawable.ic_fav_grey, imageOf(R.id.gfav1));
        assertEquals("Abenteuer (n) aus Favoriten entfernt", ShadowToast.getTextOfLatestToast());

        // A tap opens the list picker instead. Row 1 is checked, and picking it adds the word back
        // as "2".
        click(R.id.gfav1);
        AlertDialog lists = latestAlert();
        assertEquals(1, lists.getListView().getCheckedItemPosition());
        pick(lists, 1);
        assertEquals("2", TestSupport.prefs().getString("favs", null));
        assertEquals(R.drawable.ic_favs_red, imageOf(R.id.gfav1));
        assertEquals("Abenteuer (n) zu Favoriten hinzugefügt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textSizeFollowsTheChosenSetting() {
        // Text size setting 2 gives 35 sp for the word and 25 sp for the synonym and example.
        // Sizes are compared in pixels, so sp is converted with the test display's metrics.
        TestSupport.prefs().edit().putInt("selectedtextsize", 2).commit();
        openCards(false);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());
        assertEquals(35 * sp, ((TextView) card.findViewById(R.id.rv_word)).getTextSize(), 0.01);
        assertEquals(25 * sp, ((TextView) card.findViewById(R.id.synonym)).getTextSize(), 0.01);
        assertEquals(25 * sp, ((TextView) card.findViewById(R.id.example)).getTextSize(), 0.01);
    }

    @Test
    public void menuOpensItsScreensAndLocksListsAndProverbs() {
        checkTabMenu(1);
    }
}
