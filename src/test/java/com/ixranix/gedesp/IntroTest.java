/*
 * Robolectric tests of IntroActivity: a three-page ViewPager with a TabLayout of dots and one
 * button. One test steps through the pages and checks each page's title, text, image, background
 * and selected dot. The other test drives the button, which moves to the next page and, on the
 * last page, starts TabActivity.
 */
package com.ixranix.gedesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intro pages and their button (jobs 1 and 2 of issue 8). */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * Reads back the drawable resource id a Drawable was inflated from, so images and backgrounds
     * compare with R.drawable ids.
     */
    private static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void threePagesShowTitleTextImageAndBackgroundAndTheDotsFollow() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pagerIntroSlider);
        TabLayout dots = intro.findViewById(R.id.tabs);
        int[] titles = {R.string.discover, R.string.shop, R.string.offers};
        int[] texts = {R.string.discover_text, R.string.shop_text, R.string.offers_text};
        int[] images = {R.drawable.ic_germany, R.drawable.ic_germany, R.drawable.welcome3};
        int[] backgrounds = {R.drawable.ic_bg_green, R.drawable.ic_bg_blue, R.drawable.ic_bg_red};

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getTabCount());
        for (int page = 0; page < 3; page++) {
            // Jumping without smooth scroll and then idling the main looper lets the page's
            // fragment be created and the dots update before the checks.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentPagerAdapter tags each page fragment with "android:switcher:" plus the pager
            // id and the page index, so page 2's fragment is found under index 2.
            View view = intro.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pagerIntroSlider + ":" + page).getView();
            assertEquals(intro.getString(titles[page]), ((TextView) view.findViewById(R.id.textView)).getText().toString());
            assertEquals(intro.getString(texts[page]), ((TextView) view.findViewById(R.id.textView2)).getText().toString());
            assertEquals(images[page], resourceOf(((ImageView) view.findViewById(R.id.imageView)).getDrawable()));
            assertEquals(backgrounds[page], resourceOf(view.getBackground()));
            assertEquals(page, dots.getSelectedTabPosition());
        }
    }

    @Test
    public void buttonMovesOnAndOnTheLastPageStartsTheMainScreen() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pagerIntroSlider);
        Button button = intro.findViewById(R.id.button);

        assertEquals(intro.getString(R.string.next), button.getText().toString());
        button.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(intro.getString(R.string.next), button.getText().toString());
        button.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(intro.getString(R.string.get_started), button.getText().toString());
        // Two clicks only page forward; nothing has been started yet.
        assertNull(shadowOf(intro).getNextStartedActivity());

        button.performClick();
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), started.getComponent().getClassName());
        // Starting TabActivity leaves the pager on the last page.
        assertEquals(2, pager.getCurrentItem());

        // Back from the last page, the button says "next" and moves on again instead of leaving.
        pager.setCurrentItem(1);
        // The label follows the current page, not the last button press, so setCurrentItem alone
        // turns it back to next.
        assertEquals(intro.getString(R.string.next), button.getText().toString());
        button.performClick();
        assertEquals(2, pager.getCurrentItem());
        // From page 1 the click pages forward and starts nothing.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
