/*
 * Robolectric tests of the quiz tab, the fragment TabActivity shows at tab index 2. Before each
 * test, every line of raw/word_db is split on ";" into rows, so expected values can be worked out
 * from the same data. Column 1 is the answer word, column 3 the question text and column 4 the
 * part of speech. openQuiz seeds "position1", the zero-based row of the current question, and
 * "punktestand", the score, before the main screen starts. A ShadowMediaPlayer create listener
 * collects every player, so soundsPlayed can report which raw sounds a click started.
 */
package com.ixranix.gedesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The quiz tab (Tab3Fragment) as TabActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class QuizTabTest {

    /**
     * These are the four answer buttons; answer() looks among them for the right or a wrong
     * choice.
     */
    private static final int[] ANSWERS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};

    /**
     * Players added by the create listener stay here until soundsPlayed drains the list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<String[]> rows = new ArrayList<>();
    private TabActivity activity;
    private Tab3Fragment quiz;
    private View screen;

    @Before
    public void readWordsAndListenForSounds() throws IOException {
        // Every data source gets an empty MediaInfo, so the shadow players can be set up without
        // real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.word_db), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty fields; the tests read columns up to index 4.
                rows.add(line.split(";"));
            }
        }
    }

    private ActivityController<TabActivity> openQuiz(boolean pro, int position, int points) {
        // The preferences are committed before the screen starts, so the quiz reads this position
        // and score when it opens.
        TestSupport.prefs().edit().putInt("position1", position).putInt("punktestand", points).commit();
        ActivityController<TabActivity> main = TestSupport.startMainScreen(pro);
        activity = main.get();
        quiz = TestSupport.showTab(activity, 2);
        screen = quiz.getView();
        return main;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int position() {
        return TestSupport.prefs().getInt("position1", -1);
    }

    private String rightWord() {
        return rows.get(position())[1];
    }

    /**
     * Returns the first button whose text does or does not equal the current row's word, as asked.
     * It throws an AssertionError if no such button is shown.
     */
    private Button answer(boolean right) {
        for (int id : ANSWERS) {
            Button button = screen.findViewById(id);
            if (button.getText().toString().equals(rightWord()) == right) {
                return button;
            }
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " answer shown");
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the dialog button posts before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int backgroundOf(View view) {
        // Gives the drawable resource id the background was inflated from, which the tests compare
        // against green, red and neutral.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Sounds started since the last call, by raw resource id. */
    private List<Integer> soundsPlayed() {
        List<Integer> sounds = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            // Every player collected since the last call must still be STARTED. For this reason,
            // the wrong-answer test keeps its player before draining and only checks it for END
            // later.
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            sounds.add(player.getSourceResId());
        }
        players.clear();
        return sounds;
    }

    private void idleOneSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Maps a part of speech to one of three group names; anything not listed maps to "Verb". Wrong
     * answers must carry exactly that group name as their own part of speech. For example, a right
     * word tagged "Ausdruck" needs wrong answers tagged "Substantiv".
     */
    private String group(String partOfSpeech) {
        switch (partOfSpeech) {
            case "Substantiv": case "Ausdruck": case "Konjunktion": return "Substantiv";
            case "Adjektiv": case "Adverb": case "Possessivpronomen": case "Präposition": return "Adjektiv";
            default: return "Verb";
        }
    }

    @Test
    public void questionShowsSynonymWithTheWordAndThreeOfALikePartOfSpeech() {
        openQuiz(false, 0, 0);
        // Thirty questions are checked, moving forth after each. Every shown answer other than the
        // right word must come from the first 600 rows and belong to the matching group.
        for (int question = 0; question < 30; question++) {
            String[] right = rows.get(position());
            assertEquals(right[3], text(R.id.quizzQuestion));
            int shownRight = 0;
            for (int id : ANSWERS) {
                String shown = text(id);
                if (shown.equals(right[1])) {
                    shownRight++;
                    continue;
                }
                String[] other = rows.stream().limit(600).filter(r -> r[1].equals(shown)).findFirst()
                        .orElseThrow(() -> new AssertionError(shown + " is no word of the first 600"));
                assertEquals(shown + " for " + right[1], group(right[4]), other[4]);
            }
            // The right word must appear at least once among the four buttons.
            assertTrue(shownRight >= 1);
            screen.findViewById(R.id.forth).performClick();
        }
    }

    @Test
    public void rightAnswerTurnsGreenScoresPlaysAndMovesOn() {
        // In pro mode, starting at row 5 with 80 points, a right answer turns green, adds 10
        // points and plays the correct sound. It also disables the button until the move one
        // second later.
        openQuiz(true, 5, 80);
        Button right = answer(true);
        right.performClick();
        assertEquals(R.drawable.colorgradientgreen, backgroundOf(right));
        assertEquals(90, TestSupport.prefs().getInt("punktestand", 0));
        assertEquals("90", text(R.id.points));
        assertEquals(Arrays.asList(R.raw.correct), soundsPlayed());
        assertFalse(right.isEnabled());
        idleOneSecond();
        // After the second, the question moves 67 rows, from 5 to 72, shown one-based as "73". The
        // button is enabled again with its neutral background.
        assertEquals(72, position());
        assertEquals("73", text(R.id.position));
        assertEquals(rows.get(72)[3], text(R.id.quizzQuestion));
        assertTrue(right.isEnabled());
        assertEquals(R.drawable.colorgradient, backgroundOf(right));

        answer(true).performClick();
        assertEquals("100", text(R.id.points));
        // Reaching 100 plays the fanfare after the correct sound.
        assertEquals(Arrays.asList(R.raw.correct, R.raw.fanfare), soundsPlayed());
    }

    @Test
    public void rightAnswerCountsByItsTextWhateverStringHoldsIt() {
        openQuiz(false, 5, 30);
        Button right = answer(true);
        // The text is set again from a new string, so the match must compare the text's content,
        // not the string object.
        right.setText(rightWord());
        right.performClick();
        assertEquals("40", text(R.id.points));
    }

    @Test
    public void leavingWithinTheSecondAfterARightAnswerKeepsThePointsAndDoesNotCrash() {
        ActivityController<TabActivity> main = openQuiz(false, 5, 0);
        answer(true).performClick();
        // The screen is destroyed before the one-second move runs. The score of 10 has already
        // been stored by then.
        main.pause().stop().destroy();
        idleOneSecond();
        assertEquals(10, TestSupport.prefs().getInt("punktestand", 0));
    }

    @Test
    public void wrongAnswerTurnsRedPlaysAndReopensAfterASecond() {
        openQuiz(false, 5, 30);
        Button wrong = answer(false);
        wrong.performClick();
        assertEquals(R.drawable.colorgradientred, backgroundOf(wrong));
        assertFalse(wrong.isEnabled());
        // The player is kept before soundsPlayed clears the list, so its state can be checked
        // after the sound ends.
        ShadowMediaPlayer sound = players.get(0);
        assertEquals(Arrays.asList(R.raw.wrong), soundsPlayed());
        idleOneSecond();
        // the sound has ended and released its player
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        assertTrue(wrong.isEnabled());
        assertEquals(R.drawable.colorgradient, backgroundOf(wrong));
        // A wrong answer leaves the position and the score as they were.
        assertEquals(5, position());
        assertEquals("30", text(R.id.points));
        assertEquals(30, TestSupport.prefs().getInt("punktestand", 0));
    }

    @Test
    public void soundsFollowTheAudioSwitch() {
        // With "audiostate" 0, no sound plays for a wrong or a right answer, but scoring still
        // works: 30 plus 10 gives 40.
        TestSupport.prefs().edit().putInt("audiostate", 0).commit();
        openQuiz(false, 5, 30);
        answer(false).performClick();
        answer(true).performClick();
        assertEquals("40", text(R.id.points));
        assertTrue(soundsPlayed().isEmpty());
        // Waiting one second lets the move after the right answer run before the next clicks.
        idleOneSecond();

        // The switch is read again at click time, so changing it takes effect without reopening
        // the quiz.
        TestSupport.prefs().edit().putInt("audiostate", 1).commit();
        answer(false).performClick();
        assertEquals(Arrays.asList(R.raw.wrong), soundsPlayed());
    }

    @Test
    public void forwardAndBackMove67WordsAndTheQuestionAndAnswersAreSpoken() {
        openQuiz(false, 5, 0);
        // Forth and back step 67 rows, so 5 goes to 72 and back to 5.
        screen.findViewById(R.id.forth).performClick();
        assertEquals(72, position());
        assertEquals("73", text(R.id.position));
        assertEquals(rows.get(72)[3], text(R.id.quizzQuestion));
        screen.findViewById(R.id.back).performClick();
        assertEquals(5, position());
        assertEquals(rows.get(5)[3], text(R.id.quizzQuestion));

        // Tapping the question speaks it through the fragment's tts and shows it as a toast.
        screen.findViewById(R.id.quizzQuestion).performClick();
        assertEquals(rows.get(5)[3], shadowOf(quiz.tts).getLastSpokenText());
        assertEquals(rows.get(5)[3], ShadowToast.getTextOfLatestToast());
        Button right = answer(true);
        right.performLongClick();
        // A long press speaks the answer with the markers "(n)", "(m)" and "(f)" removed, and does
        // not score.
        assertEquals(rightWord().replace("(n)", "").replace("(m)", "").replace("(f)", ""),
                shadowOf(quiz.tts).getLastSpokenText());
        assertEquals("0", text(R.id.points));
    }

    @Test
    public void stepsAndRightAnswersWrapWithinTheFreeWordCount() {
        openQuiz(false, 20, 0);
        // Free users wrap within 600 words. From 20, back gives 20 - 67 + 600 = 553, and forth
        // gives 553 + 67 - 600 = 20.
        screen.findViewById(R.id.back).performClick();
        assertEquals(553, position());
        assertEquals(rows.get(553)[3], text(R.id.quizzQuestion));
        screen.findViewById(R.id.forth).performClick();
        assertEquals(20, position());
        screen.findViewById(R.id.back).performClick();
        // A right answer at 553 wraps the same way, back to 20, shown as "21".
        answer(true).performClick();
        idleOneSecond();
        assertEquals(20, position());
        assertEquals("21", text(R.id.position));
    }

    @Test
    public void tappingThePointsAsksBeforeResettingThem() {
        openQuiz(false, 5, 70);
        screen.findViewById(R.id.points).performClick();
        // Tapping the score asks with the delete_score message. The negative button keeps 70
        // points, and the positive button sets 0 and shows score_deleted.
        AlertDialog ask = CardsTabTest.latestAlert();
        assertEquals(activity.getString(R.string.delete_score),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("70", text(R.id.points));
        assertEquals(70, TestSupport.prefs().getInt("punktestand", 0));

        screen.findViewById(R.id.points).performClick();
        press(CardsTabTest.latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", text(R.id.points));
        assertEquals(0, TestSupport.prefs().getInt("punktestand", -1));
        assertEquals(activity.getString(R.string.score_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookDialogAt110OpensBothBooks() {
        // In pro mode, 100 points plus a right answer makes 110, which shows the book dialog at
        // once. Its two rows start the two book links, and tapping its root dismisses it.
        openQuiz(true, 5, 100);
        answer(true).performClick();
        Dialog book = ShadowDialog.getLatestDialog();
        assertTrue(book.isShowing());
        book.findViewById(R.id.welcomell_1).performClick();
        assertEquals(activity.getString(R.string.book_link), shadowOf(activity).getNextStartedActivity().getDataString());
        book.findViewById(R.id.welcomell_2).performClick();
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, second.getAction());
        assertEquals(activity.getString(R.string.book2_link), second.getDataString());
        book.findViewById(R.id.welcomescreenll).performClick();
        assertFalse(book.isShowing());
    }

    /** Answers right from 0 to 620 and notes the question shown at each score. */
    private List<String> questionsUpTo620(boolean pro) {
        openQuiz(pro, 0, 0);
        List<String> asked = new ArrayList<>();
        // Gives 62 right answers, each followed by one second of idling. New dialogs are found by
        // comparing the shown-dialog list with its size before the answer.
        for (int points = 10; points <= 620; points += 10) {
            int before = ShadowDialog.getShownDialogs().size();
            answer(true).performClick();
            idleOneSecond();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (Dialog dialog : shown.subList(before, shown.size())) {
                TextView message = dialog.findViewById(android.R.id.message);
                // A dialog with no standard message view is taken to be the book dialog. Each one
                // is dismissed after it is noted.
                asked.add(points + (message == null ? " book" : " " + message.getText()));
                dialog.dismiss();
            }
        }
        return asked;
    }

    @Test
    public void pointThresholdsBringBookProAndShareQuestions() {
        String pro = RuntimeEnvironment.getApplication().getString(R.string.pro_question);
        String share = RuntimeEnvironment.getApplication().getString(R.string.show_friends);
        // Free users see the book dialog at 110, the pro question at 210 and 620, and the share
        // question at 380. Pro users see only the book dialog.
        assertEquals(Arrays.asList("110 book", "210 " + pro, "380 " + share, "620 " + pro), questionsUpTo620(false));
        assertEquals(Arrays.asList("110 book"), questionsUpTo620(true));

        // Seeding 200 points, or 370, makes one right answer reach 210, or 380. Confirming then
        // opens PurchaseActivity, or shares the app link.
        openQuiz(false, 0, 200);
        answer(true).performClick();
        press(CardsTabTest.latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(PurchaseActivity.class.getName(), CardsTabTest.startedActivity(activity));
        openQuiz(false, 0, 370);
        answer(true).performClick();
        press(CardsTabTest.latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.app_link), CardsTabTest.sharedText(activity));
    }

    @Test
    public void menuOpensItsScreensAndLocksListsAndProverbs() {
        // The shared menu check is run with the quiz tab, index 2, showing.
        CardsTabTest.checkTabMenu(2);
    }
}
