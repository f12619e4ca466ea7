package com.ixranix.gedesp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

/** Shared steps of the tests: the preferences file and the main screen as the app joins it. */
final class TestSupport {

    private TestSupport() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /** Starts the main screen for a user past the intro, free or pro. */
    static TabActivity startMain(boolean pro) {
        return startMainScreen(pro).get();
    }

    /** The same start, with the controller that takes the screen on through its lifecycle. */
    static ActivityController<TabActivity> startMainScreen(boolean pro) {
        prefs().edit().putInt("firststart", 2).putInt("proversion", pro ? 1 : 0).commit();
        return Robolectric.buildActivity(TabActivity.class).setup();
    }

    /** Opens a screen the way the list tab's menu item does, and checks that it is that screen. */
    static <T extends AppCompatActivity> T openFromMenu(boolean pro, int itemId, Class<T> screen) {
        TabActivity main = startMain(pro);
        showTab(main, 0);
        shadowOf(main).clickMenuItem(itemId);
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Shows tab index (main screen: 0 list, 1 cards, 2 quiz, 3 kartei) and returns its fragment. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T showTab(AppCompatActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(index, false);
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + index);
    }

    /** The speech engine that a screen keeps in the named field, as Robolectric records it. */
    static ShadowTextToSpeech speech(Object screen, String field) throws Exception {
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return shadowOf((TextToSpeech) f.get(screen));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Taps entry index of the latest list dialog. */
    static void pick(int index) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, index, index);
        idle();
    }

    /** The menu items that every tab has: donate, impressum, share (the app link) and booknav. */
    static void checkPurchaseSettingsShareAndBookItems(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.donate);
        assertEquals(PurchaseActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.impressum);
        assertEquals(ImpressumActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent shared = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.app_link), shared.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.booknav);
        assertEquals(activity.getString(R.string.book_link), nextStarted(activity).getDataString());
    }
}
