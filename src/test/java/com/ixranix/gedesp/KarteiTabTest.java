/*
 * Robolectric tests of the Leitner-box quiz, page index 3 of TabActivity. Words move through five
 * boxes stored as comma-separated id lists under "fach1string" to "fach5string", and finished
 * words go to "fach6string". "tfach" is the zero-based box shown and "tposition1" the position
 * within it. Each test seeds these with boxes(), opens the tab, taps answers and controls, and
 * checks the question, answer buttons, stored strings, points, played sounds and dialogs. Expected
 * words and synonyms come from raw/word_db, looked up with a box id as the row index.
 */
package com.ixranix.gedesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Leitner-box tab ("Kartei"), reached as TabActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class KarteiTabTest {

    /**
     * The four answer buttons; the right synonym appears on one of them.
     */
    private static final int[] ANSWERS = {R.id.tbutton1, R.id.tbutton2, R.id.tbutton3, R.id.tbutton4};
    /**
     * Parsed once and kept for every test of the class.
     */
    private static List<String[]> rows;

    /**
     * Data sources given to media players, in the order they were set, recorded anew for each
     * test.
     */
    private final List<DataSource> played = new ArrayList<>();
    private TabActivity activity;
    private Tab4Fragment tab;

    @Before
    public void recordSounds() {
        // Robolectric asks this provider for media info when a player's data source is set, so
        // recording here captures the sounds the tab plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void showsWordAtStoredPlaceWithItsAnswersBoxNameColourAndBoxSize() {
        // The third box (index 2) is "40,5,13,21", and position 1 holds id 5. The shown size is 4,
        // the box's word count.
        boxes("", "", "40,5,13,21");
        TestSupport.prefs().edit().putInt("tfach", 2).putInt("tposition1", 1).commit();
        open(true);

        assertEquals(word(5), text(R.id.tquizzQuestion));
        // Every answer must be the synonym of some word whose part-of-speech column reads
        // "Adjektiv", and one of them is the right one.
        assertTrue(answerTexts().contains(synonym(5)));
        for (String answer : answerTexts()) {
            assertTrue(answer, adjectiveSynonyms().contains(answer));
        }
        assertEquals(level(3), text(R.id.karteifach));
        assertEquals(activity.getColor(R.color.fach3),
                ((ColorDrawable) view(R.id.rlfach).getBackground()).getColor());
        assertEquals("4", text(R.id.tposition));
    }

    @Test
    public void boxOneStartsWithTheTwoHundredWordsOfTheCodeAndTheProListOnceProIsFound() {
        // With no boxes seeded, box one holds 200 words for a free user and starts at id 75.
        // Reopened as pro, it holds 1200 with the same first word.
        open(false);
        assertEquals(level(1), text(R.id.karteifach));
        assertEquals(activity.getColor(R.color.fach1),
                ((ColorDrawable) view(R.id.rlfach).getBackground()).getColor());
        assertEquals(word(75), text(R.id.tquizzQuestion));
        assertEquals("200", text(R.id.tposition));

        activity.finish();
        open(true);
        assertEquals(word(75), text(R.id.tquizzQuestion));
        assertEquals("1200", text(R.id.tposition));
    }

    @Test
    public void rightAnswerScoresMovesTheWordToTheNextBoxAndShowsTheNextWord() {
        boxes("0,1,3", "7");
        // Worked numbers: position 1 of "0,1,3" is id 1, and a right answer adds 10 to the 20
        // points. After the one-second delay, id 1 leaves box one ("0,3") and is appended to box
        // two ("7,1"). Position 1 then shows id 3 in a box of 2.
        TestSupport.prefs().edit().putInt("tposition1", 1).putInt("tpunktestand", 20).commit();
        open(true);

        Button right = answerButton(synonym(1));
        right.performClick();
        assertEquals(R.drawable.colorgradientgreen, shadowOf(right.getBackground()).getCreatedFromResId());
        assertEquals("30", text(R.id.tpoints));
        assertEquals(30, TestSupport.prefs().getInt("tpunktestand", 0));
        assertEquals(List.of(sound(R.raw.correct)), played);

        idle(1000);
        assertEquals("0,3", TestSupport.prefs().getString("fach1string", null));
        assertEquals("7,1", TestSupport.prefs().getString("fach2string", null));
        assertEquals(word(3), text(R.id.tquizzQuestion));
        assertEquals("2", text(R.id.tposition));
        // The answer button is enabled again for the next word.
        assertTrue(right.isEnabled());
    }

    @Test
    public void wrongAnswerTurnsRedPlaysTheWrongSoundAndKeepsTheWord() {
        boxes("0,1");
        open(true);

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Captures each player's shadow as it is created so the test can check its state after the
        // sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Button wrong = wrongButton();
        wrong.performClick();
        assertEquals(R.drawable.colorgradientred, shadowOf(wrong.getBackground()).getCreatedFromResId());
        assertEquals(List.of(sound(R.raw.wrong)), played);
        // A wrong button turns red and is disabled for a second; nothing moves and no points are
        // given.
        assertFalse(wrong.isEnabled());
        idle(1000);
        // the sound has ended and released its player
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue(wrong.isEnabled());
        assertEquals(R.drawable.colorgradient, shadowOf(wrong.getBackground()).getCreatedFromResId());
        assertEquals("0,1", TestSupport.prefs().getString("fach1string", null));
        assertEquals("", TestSupport.prefs().getString("fach2string", ""));
        assertEquals(0, TestSupport.prefs().getInt("tpunktestand", 0));
        assertEquals(word(0), text(R.id.tquizzQuestion));
    }

    @Test
    public void forwardRightAfterARightAnswerStillPromotesTheAnsweredWord() {
        // Tapping forward within the second after a right answer still moves the answered id 700,
        // not the word shown after forward.
        boxes("3,700,13");
        TestSupport.prefs().edit().putInt("tposition1", 1).commit();
        open(true);
        answerButton(synonym(700)).performClick();
        view(R.id.tforth).performClick();
        idle(1000);
        assertEquals("3,13", TestSupport.prefs().getString("fach1string", null));
        assertEquals("700", TestSupport.prefs().getString("fach2string", null));
    }

    @Test
    public void leavingWithinTheSecondAfterARightAnswerKeepsThePointsAndDoesNotCrash() {
        boxes("0,1");
        ActivityController<TabActivity> main = open(true);
        answerButton(synonym(0)).performClick();
        // The activity is destroyed before the one-second delay runs, and the idle then runs what
        // remains. The 10 points were already stored on the tap.
        main.pause().stop().destroy();
        idle(1000);
        assertEquals(10, TestSupport.prefs().getInt("tpunktestand", 0));
    }

    @Test
    public void forwardAndBackMoveThroughTheBoxAndWrap() {
        // Wrap in a three-word box: forward from position 2 goes to 0 (id 0), back from 0 goes to
        // 2 (id 3), and back again goes to 1 (id 1).
        boxes("0,1,3");
        TestSupport.prefs().edit().putInt("tposition1", 2).commit();
        open(true);

        view(R.id.tforth).performClick();
        assertEquals(word(0), text(R.id.tquizzQuestion));
        assertEquals(0, TestSupport.prefs().getInt("tposition1", -1));
        assertTrue(answerTexts().contains(synonym(0)));
        view(R.id.tback).performClick();
        assertEquals(word(3), text(R.id.tquizzQuestion));
        assertEquals(2, TestSupport.prefs().getInt("tposition1", -1));
        view(R.id.tback).performClick();
        assertEquals(word(1), text(R.id.tquizzQuestion));
    }

    @Test
    public void boxNameListsTheFiveBoxesWithCountsAndPickingOneShowsItFromItsFirstWord() {
        boxes("0,1,3", "", "", "7,12", "");
        TestSupport.prefs().edit().putInt("tposition1", 2).commit();
        open(true);

        view(R.id.karteifach).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < chooser.getListView().getCount(); i++) {
            items.add(chooser.getListView().getItemAtPosition(i).toString());
        }
        // Each row is a box name with its word count in parentheses, here 3, 0, 0, 2 and 0.
        assertEquals(List.of(level(1) + " (3)", level(2) + " (0)", level(3) + " (0)", level(4) + " (2)",
                level(5) + " (0)"), items);

        // Picking row 3 closes the chooser, stores "tfach" 3 and starts the box at position 0, id
        // 7.
        shadowOf(chooser.getListView()).performItemClick(3);
        assertFalse(chooser.isShowing());
        assertEquals(3, TestSupport.prefs().getInt("tfach", -1));
        assertEquals(0, TestSupport.prefs().getInt("tposition1", -1));
        assertEquals(level(4), text(R.id.karteifach));
        assertEquals(word(7), text(R.id.tquizzQuestion));
        assertTrue(answerTexts().contains(synonym(7)));
    }

    @Test
    public void statisticsCountTheBoxesOpenOneAndMoveFinishedWordsBackToBoxOne() {
        // Statistics as a free user: five box counts, then the finished words over the total. Here
        // 2 words are finished, out of 3+1+0+0+1+2 = 7.
        boxes("0,1,3", "7", "", "", "12", "20,21");
        TestSupport.prefs().edit().putInt("tfach", 1).commit();
        open(false);

        view(R.id.tstats).performClick();
        Dialog stats = ShadowDialog.getLatestDialog();
        assertEquals("3", dialogText(stats, R.id.fach1display));
        assertEquals("1", dialogText(stats, R.id.fach2display));
        assertEquals("0", dialogText(stats, R.id.fach3display));
        assertEquals("1", dialogText(stats, R.id.fach5display));
        assertEquals("2/7", dialogText(stats, R.id.fach6display));

        stats.findViewById(R.id.deleteabgeschlossen).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.resetvocabularyquestion), dialogText(question, android.R.id.message));
        // Confirming appends the finished ids 20 and 21 to box one, which then counts 5, and
        // finished drops to 0/7.
        press(question, AlertDialog.BUTTON_POSITIVE);
        assertEquals("0,1,3,20,21", TestSupport.prefs().getString("fach1string", null));
        assertEquals("", TestSupport.prefs().getString("fach6string", null));
        assertEquals("5", dialogText(stats, R.id.fach1display));
        assertEquals("0/7", dialogText(stats, R.id.fach6display));
        assertEquals(activity.getString(R.string.resetvocabulary), ShadowToast.getTextOfLatestToast());

        View proRow = stats.findViewById(R.id.proupgrade);
        assertEquals(View.VISIBLE, proRow.getVisibility());
        proRow.performClick();
        assertStarted(PurchaseActivity.class);

        // Tapping the fifth box row closes the dialog and shows box index 4, starting at id 12.
        stats.findViewById(R.id.statsrl5).performClick();
        assertFalse(stats.isShowing());
        assertEquals(4, TestSupport.prefs().getInt("tfach", -1));
        assertEquals(level(5), text(R.id.karteifach));
        assertEquals(word(12), text(R.id.tquizzQuestion));
    }

    @Test
    public void statisticsHideTheProRowForProUsers() {
        boxes("0,1");
        open(true);
        view(R.id.tstats).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.proupgrade).getVisibility());
    }

    @Test
    public void emptyBoxSaysSoAndItsButtonMovesToTheNextBox() {
        boxes("0", "", "7,12");
        TestSupport.prefs().edit().putInt("tfach", 1).commit();
        open(true);

        // Box index 1 is empty: the question says novocabulary and the answer, favourite, list and
        // share views are hidden. emptybutton moves to the next box, index 2, whose first id is 7.
        assertEquals(activity.getString(R.string.novocabulary), text(R.id.tquizzQuestion));
        for (int id : new int[] {R.id.tbutton1, R.id.tbutton4, R.id.tgfav1, R.id.karteilist, R.id.tgshare}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        assertEquals(View.VISIBLE, view(R.id.emptybutton).getVisibility());

        view(R.id.emptybutton).performClick();
        assertEquals(2, TestSupport.prefs().getInt("tfach", -1));
        assertEquals(level(3), text(R.id.karteifach));
        assertEquals(word(7), text(R.id.tquizzQuestion));
        assertEquals(View.VISIBLE, view(R.id.tbutton1).getVisibility());
        assertEquals(View.GONE, view(R.id.emptybutton).getVisibility());
    }

    @Test
    public void anEmptyBoxCountsZeroWhetherPickedOrEmptiedByARightAnswer() {
        boxes("0,1,3", "", "7");
        open(true);
        view(R.id.karteifach).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals(activity.getString(R.string.novocabulary), text(R.id.tquizzQuestion));
        // Picking the empty second box shows size 0. The third box "7" shows 1 and drops to 0 once
        // id 7 is answered right.
        assertEquals("0", text(R.id.tposition));

        view(R.id.karteifach).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        assertEquals("1", text(R.id.tposition));
        answerRight(7);
        assertEquals("0", text(R.id.tposition));
    }

    @Test
    public void infoOpensTheManualWithAProRowForFreeUsersOnly() {
        boxes("0,1");
        open(false);
        view(R.id.info).performClick();
        Dialog manual = ShadowDialog.getLatestDialog();
        assertTrue(manual.isShowing());
        View proRow = manual.findViewById(R.id.proupgradeinfo);
        assertEquals(View.VISIBLE, proRow.getVisibility());
        proRow.performClick();
        // The manual's pro row leads to PurchaseActivity, and tapping the manual text closes it.
        assertStarted(PurchaseActivity.class);
        manual.findViewById(R.id.infotext).performClick();
        assertFalse(manual.isShowing());

        activity.finish();
        open(true);
        view(R.id.info).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.proupgradeinfo).getVisibility());
    }

    @Test
    public void listButtonOpensTheWordListOfTheShownBox() {
        boxes("0,1", "", "", "7,12");
        TestSupport.prefs().edit().putInt("tfach", 3).commit();
        open(true);
        view(R.id.karteilist).performClick();
        // The list button passes the shown box's preference key; box index 3 gives "fach4string".
        assertEquals("fach4string", assertStarted(CustomWordListActivity.class).getStringExtra("customwordlistkey"));
    }

    @Test
    public void tappingThePointsAsksAndResetsThem() {
        boxes("0,1");
        TestSupport.prefs().edit().putInt("tpunktestand", 70).commit();
        open(true);
        assertEquals("70", text(R.id.tpoints));

        view(R.id.tpoints).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_score), dialogText(question, android.R.id.message));
        // The negative button keeps the points; the positive one resets them to 0 and shows a
        // toast.
        press(question, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(70, TestSupport.prefs().getInt("tpunktestand", 0));

        view(R.id.tpoints).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", text(R.id.tpoints));
        assertEquals(0, TestSupport.prefs().getInt("tpunktestand", -1));
        assertEquals(activity.getString(R.string.score_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesShareAndMenuWorkAsOnTheCardsTab() {
        boxes("0,1,3");
        TestSupport.prefs().edit().putInt("tposition1", 2).commit();
        open(true);

        view(R.id.tgfav1).performLongClick();
        // A pro long press stores the shown word's id column (row[0]) in "favs", here for id 3 at
        // position 2.
        assertEquals(rows().get(3)[0], TestSupport.prefs().getString("favs", null));
        assertEquals(R.drawable.ic_favs_red, shadowOf(((ImageView) view(R.id.tgfav1)).getDrawable()).getCreatedFromResId());
        assertEquals(word(3) + " " + activity.getString(R.string.to) + " " + activity.getString(R.string.favorites)
                + " " + activity.getString(R.string.added), ShadowToast.getTextOfLatestToast());

        view(R.id.tgshare).performClick();
        Intent shared = assertStarted(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(word(3) + "\n\n" + synonym(3) + "\n\n" + activity.getString(R.string.app_link),
                shared.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.impressum);
        assertStarted(ImpressumActivity.class);
        shadowOf(activity).clickMenuItem(R.id.donate);
        assertStarted(PurchaseActivity.class);
    }

    @Test
    public void favouritesSendFreeUsersToThePurchaseScreen() {
        boxes("0,1");
        open(false);
        view(R.id.tgfav1).performClick();
        assertEquals(activity.getString(R.string.only_pro), ShadowToast.getTextOfLatestToast());
        assertStarted(PurchaseActivity.class);
        assertEquals("", TestSupport.prefs().getString("favs", ""));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void rightAnswersTakeTheFirstMiddleLastAndOnlyIdOutOfTheBoxString() {
        // Removal from every place in the list: id 20 from the middle, id 2 from the end, id 120
        // from the front and id 200 as the only id. Box two collects them after its own 5, in the
        // order they were answered.
        boxes("120,20,200,2", "5");
        TestSupport.prefs().edit().putInt("tposition1", 1).commit();
        open(true);

        answerRight(20);
        assertEquals("120,200,2", TestSupport.prefs().getString("fach1string", null));
        view(R.id.tforth).performClick();
        answerRight(2);
        assertEquals("120,200", TestSupport.prefs().getString("fach1string", null));
        // After the last id is removed, the position wraps to 0 and shows id 120.
        assertEquals(word(120), text(R.id.tquizzQuestion));
        answerRight(120);
        assertEquals("200", TestSupport.prefs().getString("fach1string", null));
        answerRight(200);
        assertEquals("", TestSupport.prefs().getString("fach1string", null));
        assertEquals("5,20,2,120,200", TestSupport.prefs().getString("fach2string", null));

        assertEquals(activity.getString(R.string.novocabulary), text(R.id.tquizzQuestion));
        assertEquals(View.VISIBLE, view(R.id.emptybutton).getVisibility());
        // Emptying box one while other boxes still hold words opens no dialog, only the empty
        // state.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void boxFiveFeedsTheFinishedWordsAndAllEmptyBoxesOfferToRefillBoxOne() {
        boxes("", "", "", "", "7", "3");
        TestSupport.prefs().edit().putInt("tfach", 4).commit();
        open(true);

        // A right answer in box five moves the id to the finished list, appended after 3.
        answerRight(7);
        assertEquals("", TestSupport.prefs().getString("fach5string", null));
        assertEquals("3,7", TestSupport.prefs().getString("fach6string", null));
        assertEquals(View.GONE, view(R.id.emptybutton).getVisibility());

        // With boxes one to five all empty, a dialog offers a refill. Confirming moves the
        // finished ids to box one and shows it from id 3.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.box5empty), dialogText(offer, android.R.id.message));
        press(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals("3,7", TestSupport.prefs().getString("fach1string", null));
        assertEquals("", TestSupport.prefs().getString("fach6string", null));
        assertEquals(0, TestSupport.prefs().getInt("tfach", -1));
        assertEquals(level(1), text(R.id.karteifach));
        assertEquals(word(3), text(R.id.tquizzQuestion));
        assertEquals(View.VISIBLE, view(R.id.tbutton1).getVisibility());
    }

    @Test
    public void soundsFollowAudiostateWithAFanfareOnEveryHundred() {
        boxes("0,1,3");
        TestSupport.prefs().edit().putInt("tpunktestand", 90).commit();
        open(true);
        // 90 plus 10 reaches 100, so the correct sound is followed by the fanfare.
        answerButton(synonym(0)).performClick();
        assertEquals(List.of(sound(R.raw.correct), sound(R.raw.fanfare)), played);

        idle(1000);
        played.clear();
        // "audiostate" 0 silences both the right and wrong sounds while scoring goes on: 100 + 10
        // = 110.
        TestSupport.prefs().edit().putInt("audiostate", 0).commit();
        answerButton(synonym(1)).performClick();
        wrongButton().performClick();
        assertEquals(List.of(), played);
        assertEquals(110, TestSupport.prefs().getInt("tpunktestand", 0));
    }

    // ------------------------------------------------------------------ steps

    /** Stores fach1string, fach2string, ... in order; boxes not given are empty. */
    private static void boxes(String... strings) {
        SharedPreferences.Editor editor = TestSupport.prefs().edit().putInt("stringupgrade", 0);
        // Boxes one to six are always written, so boxes not given become empty strings rather than
        // keeping earlier values.
        for (int box = 1; box <= 6; box++) {
            editor.putString("fach" + box + "string", box <= strings.length ? strings[box - 1] : "");
        }
        editor.commit();
    }

    private ActivityController<TabActivity> open(boolean pro) {
        // Returns the controller so a test can drive the activity's lifecycle.
        ActivityController<TabActivity> main = TestSupport.startMainScreen(pro);
        activity = main.get();
        tab = TestSupport.showTab(activity, 3);
        return main;
    }

    private <T extends View> T view(int id) {
        return tab.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private List<String> answerTexts() {
        List<String> texts = new ArrayList<>();
        for (int id : ANSWERS) {
            texts.add(text(id));
        }
        return texts;
    }

    private Button answerButton(String answer) {
        for (int id : ANSWERS) {
            if (text(id).equals(answer)) {
                return view(id);
            }
        }
        throw new AssertionError("no button shows " + answer);
    }

    private Button wrongButton() {
        for (int id : ANSWERS) {
            // The first button whose text differs from the synonym of the shown question.
            if (!text(id).equals(synonymOfQuestion())) {
                return view(id);
            }
        }
        throw new AssertionError("all buttons show the right answer");
    }

    /**
     * Finds the question's row by matching column 1 against the shown text and returns its synonym
     * column.
     */
    private String synonymOfQuestion() {
        for (String[] row : rows()) {
            if (row[1].equals(text(R.id.tquizzQuestion))) {
                return row[3];
            }
        }
        throw new AssertionError("question is no word");
    }

    private void answerRight(int index) {
        assertEquals(word(index), text(R.id.tquizzQuestion));
        answerButton(synonym(index)).performClick();
        // Waits out the one-second delay so the word has moved before the next step.
        idle(1000);
    }

    private Intent assertStarted(Class<?> target) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A null target checks for a share chooser instead of a class.
        if (target != null) {
            assertEquals(target.getName(), intent.getComponent().getClassName());
        } else {
            assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        }
        return intent;
    }

    /** Dialog buttons answer through a Handler message, so the looper runs after the tap. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        // Advances the looper's clock so delayed tasks due within the span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static DataSource sound(int raw) {
        // Builds the android.resource URI from the package name and the raw resource id, so
        // List.equals can compare it with the recorded sources.
        return DataSource.toDataSource("android.resource://com.ixranix.gedesp/" + raw);
    }

    private String level(int box) {
        // box is 1-based, from 1 to 5.
        return activity.getString(new int[] {R.string.Level1, R.string.Level2, R.string.Level3, R.string.Level4,
                R.string.Level5}[box - 1]);
    }

    private static String word(int index) {
        return rows().get(index)[1];
    }

    private static String synonym(int index) {
        return rows().get(index)[3];
    }

    private static List<String> adjectiveSynonyms() {
        List<String> synonyms = new ArrayList<>();
        for (String[] row : rows()) {
            if (row[4].equals("Adjektiv")) {
                synonyms.add(row[3]);
            }
        }
        return synonyms;
    }

    /** The rows of raw/word_db, split on ';' (id, word, ipa, synonym, part of speech, example). */
    private static List<String[]> rows() {
        if (rows == null) {
            rows = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.word_db),
                    StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // String.split drops trailing empty fields, so a row whose last columns are
                    // empty has fewer than six entries.
                    rows.add(line.split(";"));
                }
            } catch (IOException e) {
                // Turns a read failure into a test failure.
                throw new AssertionError(e);
            }
        }
        return rows;
    }
}
