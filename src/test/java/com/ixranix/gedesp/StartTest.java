/*
 * These tests start the app the way the launcher does: they ask the package manager for the
 * package's launch intent, load the class its component names, and build that activity with the
 * intent. On the first launch the app must show four tabs titled in order, start IntroActivity and
 * set "firststart" to 2. A second launch in the same test reads that stored value and starts
 * nothing.
 */
package com.ixranix.gedesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the host resolves the manifest's launcher intent and starts that activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The cast is unchecked because Class.forName returns a Class<?>. If the package declared no
     * launcher activity, the launch intent would be null and this would throw.
     */
    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void appStartsOnFourTabsAndShowsTheIntroOnlyOnce() throws Exception {
        Activity first = launch();
        TabLayout tabs = first.findViewById(R.id.tabs);
        int[] titles = {R.string.list, R.string.cards, R.string.quiz, R.string.kartei};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(first.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The first launch leaves "firststart" at 2, the same value TestSupport presets to skip
        // the intro.
        assertEquals(2, first.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("firststart", 0));

        Activity second = launch();
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
