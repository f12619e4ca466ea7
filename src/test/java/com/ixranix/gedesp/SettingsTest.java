/*
 * These Robolectric tests cover ImpressumActivity. Each test opens the screen as a free or pro
 * user through TestSupport.openFromMenu, acts on its views, then checks the shared "pref"
 * preferences, the latest toast or dialog, or the next intent the screen started. The private
 * helpers follow one pattern: perform a click, then idle the main looper so that dialogs and
 * posted work have run before anything is asserted. Within one test the preferences outlive each
 * activity, so a screen rebuilt later reads what the earlier steps stored.
 */
package com.ixranix.gedesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The settings and about screen, opened from the impressum menu item (jobs 3 to 9 of issue 8). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * This is the comma-separated value stored under "wordliststring". Its last entry names the
     * "wl_Reise" key that the deletion test also fills, so emptying can be checked on a per-list
     * key as well as on "favs".
     */
    private static final String WORD_LISTS = "Neue Liste erstellen,Favoriten,wl_Reise";

    /** Opens ImpressumActivity the way the app does: the impressum item of the list tab's menu. */
    private static ImpressumActivity openSettings(boolean pro) {
        // openFromMenu presets "firststart" 2 and the pro flag, then starts TabActivity and clicks
        // the menu item on the list tab. It asserts that the started intent targets
        // ImpressumActivity and builds the screen from that same intent.
        return TestSupport.openFromMenu(pro, R.id.impressum, ImpressumActivity.class);
    }

    /**
     * The cast assumes the latest dialog is an AlertDialog. If the click opens no dialog, an
     * earlier dialog may be returned instead.
     */
    private static AlertDialog click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets the button's handler and any work it posts finish before the
     * preferences are read.
     */
    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This pops the next started intent, so a second call sees a later one. Explicit intents yield
     * the class name and implicit ones yield the data URI, so one assert covers both kinds. If
     * nothing was started, the null intent throws a NullPointerException.
     */
    private static String startedTarget(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /**
     * The conversion uses the screen's own display metrics, so the expected size follows the
     * emulated font scale. For example, with a scaled density of 1.0, 18 sp is 18 px.
     */
    private static float spToPixels(Activity activity, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void quizSoundSwitchStartsOnAndStoresEachChangeWithAToast() {
        ImpressumActivity settings = openSettings(false);
        Switch audio = settings.findViewById(R.id.audioswitch);
        assertTrue(audio.isChecked());
        // No toast shows on opening the screen, so the toasts checked below can only come from the
        // clicks.
        assertNull(ShadowToast.getLatestToast());

        // Each click flips the switch and stores 0 (off) or 1 (on) under "audiostate". Reading
        // with a default of -1 proves that a value was actually written.
        audio.performClick();
        assertEquals(0, TestSupport.prefs().getInt("audiostate", -1));
        assertEquals(settings.getString(R.string.quizzaudiooff), ShadowToast.getTextOfLatestToast());
        audio.performClick();
        assertEquals(1, TestSupport.prefs().getInt("audiostate", -1));
        assertEquals(settings.getString(R.string.quizzaudioon), ShadowToast.getTextOfLatestToast());

        // The value is written directly and a fresh screen is built, to show that the switch reads
        // the stored state on creation instead of always starting on.
        TestSupport.prefs().edit().putInt("audiostate", 0).commit();
        ImpressumActivity reopened = Robolectric.buildActivity(ImpressumActivity.class).setup().get();
        assertFalse(((Switch) reopened.findViewById(R.id.audioswitch)).isChecked());
    }

    @Test
    public void textSizeChoiceIsStoredAndTheListAndCardsUseIt() {
        ImpressumActivity settings = openSettings(false);
        assertEquals(settings.getString(R.string.medium), ((TextView) settings.findViewById(R.id.textsizedsign)).getText().toString());

        ListView choices = click(settings, R.id.textsizedialog).getListView();
        // The three choices sit at positions 0 to 2 in the order small, medium, big. With nothing
        // stored, position 1 is checked, which matches the "medium" label above.
        assertEquals(3, choices.getAdapter().getCount());
        assertEquals(settings.getString(R.string.small), choices.getAdapter().getItem(0).toString());
        assertEquals(settings.getString(R.string.medium), choices.getAdapter().getItem(1).toString());
        assertEquals(settings.getString(R.string.big), choices.getAdapter().getItem(2).toString());
        assertEquals(1, choices.getCheckedItemPosition());

        // Tapping position 2 (id 2) picks "big". The screen stores the index 2 under
        // "selectedtextsize" and restarts TabActivity so the new size takes effect.
        choices.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TestSupport.prefs().getInt("selectedtextsize", -1));
        assertEquals(TabActivity.class.getName(), startedTarget(settings));

        TabActivity main = TestSupport.startMain(false);
        Tab1Fragment list = TestSupport.showTab(main, 0);
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerView1);
        // Measuring and laying out the RecyclerView makes it create its rows; before layout,
        // getChildAt(0) would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 2000);
        TextView firstWord = recycler.getChildAt(0).findViewById(R.id.rv_word);
        // With choice 2, list words are 18 sp and the card word is 35 sp. The 0.01 tolerance
        // absorbs float rounding in the conversion.
        assertEquals(spToPixels(main, 18), firstWord.getTextSize(), 0.01);
        Tab2Fragment cards = TestSupport.showTab(main, 1);
        TextView cardWord = cards.getView().findViewById(R.id.rv_word);
        assertEquals(spToPixels(main, 35), cardWord.getTextSize(), 0.01);

        // The reopened screen must show the "big" label and check position 2 in its dialog, both
        // read back from the stored index.
        ImpressumActivity reopened = Robolectric.buildActivity(ImpressumActivity.class).setup().get();
        assertEquals(settings.getString(R.string.big), ((TextView) reopened.findViewById(R.id.textsizedsign)).getText().toString());
        assertEquals(2, click(reopened, R.id.textsizedialog).getListView().getCheckedItemPosition());
    }

    @Test
    public void deletingAllWordListsAsksAndOnYesEmptiesEveryList() {
        SharedPreferences prefs = TestSupport.prefs();
        // The preset holds three lists, ids in "wl_Reise" and "favs", and a selected list index of
        // 2. Declining must leave all four values untouched.
        prefs.edit().putString("wordliststring", WORD_LISTS).putString("wl_Reise", "4,5")
                .putString("favs", "1,2").putInt("selectedwordlist", 2).commit();
        ImpressumActivity settings = openSettings(false);

        AlertDialog question = click(settings, R.id.deleteall);
        assertTrue(question.isShowing());
        answer(question, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(WORD_LISTS, prefs.getString("wordliststring", ""));
        assertEquals("4,5", prefs.getString("wl_Reise", ""));
        assertEquals("1,2", prefs.getString("favs", ""));
        assertEquals(2, prefs.getInt("selectedwordlist", -1));

        // Accepting empties "wl_Reise" and "favs". Reading them with a null default proves the
        // keys now hold "" rather than being removed. The list string falls back to the standard
        // resource value and the selected list becomes 1.
        answer(click(settings, R.id.deleteall), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", prefs.getString("wl_Reise", null));
        assertEquals("", prefs.getString("favs", null));
        assertEquals(settings.getString(R.string.wordliststring_standard), prefs.getString("wordliststring", ""));
        assertEquals(1, prefs.getInt("selectedwordlist", -1));
        assertEquals(settings.getString(R.string.all_word_lists_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resettingTheBoxesAsksAndOnYesPutsTheFreeOrAllWordsIntoBoxOne() {
        SharedPreferences prefs = TestSupport.prefs();
        // Free and pro run in one test, so each pass first rewrites the box values it checks.
        for (boolean pro : new boolean[] {false, true}) {
            // Only boxes 1, 2 and 6 are filled. After the reset, boxes 2 to 6 must all read ""
            // with a null default, which shows the reset writes every box and does not just clear
            // the filled ones.
            prefs.edit().putInt("tfach", 3).putString("fach1string", "1").putString("fach2string", "2")
                    .putString("fach6string", "6").commit();
            ImpressumActivity settings = openSettings(pro);

            answer(click(settings, R.id.deleteallkartei), AlertDialog.BUTTON_NEGATIVE);
            assertEquals(3, prefs.getInt("tfach", -1));
            assertEquals("2", prefs.getString("fach2string", ""));
            // Answering No must start nothing. This also guarantees that the intent read after Yes
            // comes from that answer.
            assertNull(shadowOf(settings).getNextStartedActivity());

            answer(click(settings, R.id.deleteallkartei), AlertDialog.BUTTON_POSITIVE);
            assertEquals(0, prefs.getInt("tfach", -1));
            // Box one holds comma-separated ids. A split length of 200 for free users (1200 for
            // pro), together with an equal distinct count, shows every id appears exactly once.
            String[] boxOne = prefs.getString("fach1string", "").split(",");
            assertEquals(pro ? 1200 : 200, boxOne.length);
            assertEquals(pro ? 1200 : 200, Arrays.stream(boxOne).distinct().count());
            for (int box = 2; box <= 6; box++) {
                assertEquals("", prefs.getString("fach" + box + "string", null));
            }
            assertEquals(settings.getString(R.string.kartei_reset_done), ShadowToast.getTextOfLatestToast());
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(TabActivity.class.getName(), started.getComponent().getClassName());
            // The reset restarts TabActivity with FLAG_ACTIVITY_CLEAR_TOP set, checked by masking
            // the intent's flags.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void eachSectionHeaderOpensAndClosesItsSectionWithTheArrow() {
        ImpressumActivity settings = openSettings(false);
        // The three arrays are parallel: index i of each belongs to the same section. Every
        // section starts hidden.
        int[] headers = {R.id.im_rl1, R.id.im_rl2, R.id.im_rl3, R.id.im_rl4, R.id.im_rl5, R.id.im_rl6, R.id.im_rl7, R.id.im_rl8, R.id.im_rl9};
        int[] arrows = {R.id.im_iv1, R.id.im_iv2, R.id.im_iv3, R.id.im_iv4, R.id.im_iv5, R.id.im_iv6, R.id.im_iv7, R.id.im_iv8, R.id.im_iv9};
        int[] sections = {R.id.im_ll1, R.id.im_ll2, R.id.im_ll3, R.id.im_ll4, R.id.im_ll5, R.id.im_ll6, R.id.im_ll7, R.id.im_ll8, R.id.im_ll9};
        for (int i = 0; i < 9; i++) {
            View section = settings.findViewById(sections[i]);
            ImageView arrow = settings.findViewById(arrows[i]);
            assertEquals(View.GONE, section.getVisibility());
            // The clicks are not followed by idling, so each header's toggle must take effect at
            // once. Opening shows the section with the down arrow, and closing hides it with the
            // right arrow.
            settings.findViewById(headers[i]).performClick();
            assertEquals(View.VISIBLE, section.getVisibility());
            assertEquals(R.drawable.ic_arrowdown, shadowOf(arrow.getDrawable()).getCreatedFromResId());
            settings.findViewById(headers[i]).performClick();
            assertEquals(View.GONE, section.getVisibility());
            assertEquals(R.drawable.ic_arrowright, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void linksOpenTheirAddressesAndTheWebsiteAndProScreens() {
        ImpressumActivity settings = openSettings(false);
        // The views and links arrays are parallel. Both "vl" and "logo" lead to link_to_author,
        // and each click must start ACTION_VIEW with that string as its data.
        int[] views = {R.id.interesting_1, R.id.interesting_2, R.id.interesting_3, R.id.interesting_4,
                R.id.interesting_5, R.id.interesting_6, R.id.vl, R.id.logo, R.id.rateus, R.id.moreapps};
        int[] links = {R.string.interesting_1_link, R.string.interesting_2_link, R.string.interesting_3_link,
                R.string.interesting_4_link, R.string.interesting_5_link, R.string.interesting_6_link,
                R.string.link_to_author, R.string.link_to_author, R.string.app_link, R.string.more_apps_link};
        for (int i = 0; i < views.length; i++) {
            settings.findViewById(views[i]).performClick();
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(settings.getString(links[i]), started.getDataString());
        }

        settings.findViewById(R.id.website).performClick();
        Intent website = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), website.getComponent().getClassName());
        // The website entry opens the in-app WebViewActivity with the "gotowebsite" key that
        // WebViewTest also uses, instead of a plain view intent.
        assertEquals("gotowebsite", website.getStringExtra("webviewkey"));

        settings.findViewById(R.id.proversion).performClick();
        // startedTarget accepts either an explicit PurchaseActivity intent or one that names it as
        // data.
        assertEquals(PurchaseActivity.class.getName(), startedTarget(settings));
    }

    @Test
    public void contactOpensAMailToTheAuthorOnlyWhenAMailAppExists() {
        ImpressumActivity settings = openSettings(false);
        settings.findViewById(R.id.contact).performClick();
        // With no activity able to handle mailto, the click starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // A compose activity is registered with a SENDTO filter for the DEFAULT category and the
        // mailto scheme, so the package manager can now resolve the mail intent.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailFilter = new IntentFilter(Intent.ACTION_SENDTO);
        mailFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mailFilter.addDataScheme("mailto");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(mailApp, mailFilter);

        settings.findViewById(R.id.contact).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is only "mailto:". The recipient travels as the first entry of the EXTRA_EMAIL
        // array and the subject as EXTRA_SUBJECT.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(settings.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(settings.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void adBannerShowsForFreeUsersOnly() {
        // Each call builds a separate screen, one free and one pro, so the two banner states do
        // not affect each other.
        assertEquals(View.VISIBLE, openSettings(false).findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, openSettings(true).findViewById(R.id.adView).getVisibility());
    }
}
