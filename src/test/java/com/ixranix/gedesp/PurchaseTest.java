/*
 * Robolectric tests of PurchaseActivity, opened through the donate item of the list tab's menu in
 * free or pro state. OwnedProducts records which product ids count as owned. The tests set it
 * before a screen starts, or before calling onProductPurchased directly, and the @After hook
 * clears it so ownership does not carry into the next test. The checks cover the analytics log on
 * opening, banner visibility, a refused purchase with a blinking icon, the two book links,
 * activation of an owned pro product on start-up, and which preference flag each purchased product
 * sets.
 */
package com.ixranix.gedesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.anjlab.android.iab.v3.OwnedProducts;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The purchase screen (jobs 10 to 13 of issue 8). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * OwnedProducts holds static state, so it is reset after every test.
     */
    @After
    public void forgetOwnedProducts() {
        OwnedProducts.clear();
    }

    /** Opens PurchaseActivity the way the app does: the donate item of the list tab's menu. */
    private static PurchaseActivity openPurchase(boolean pro) {
        return TestSupport.openFromMenu(pro, R.id.donate, PurchaseActivity.class);
    }

    @Test
    public void screenLogsItsOpeningShowsItsTitleAndTheBannerForFreeUsersOnly() {
        // Older log entries are cleared, so only this opening's analytics events are matched.
        ShadowLog.clear();
        PurchaseActivity purchase = openPurchase(false);
        // The opening must log a "view_promotion" event that names "purchase_activity_open".
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("view_promotion") && log.msg.contains("purchase_activity_open")));
        assertEquals(purchase.getString(R.string.d_title), ((Toolbar) purchase.findViewById(R.id.toolbar2)).getTitle().toString());
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.adView).getVisibility());

        // Opening in pro state hides the banner.
        assertEquals(View.GONE, openPurchase(true).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void buyingAsksTheBillingServiceWhichRefusesAndTheIconBlinksGreen() {
        PurchaseActivity purchase = openPurchase(false);
        // Each pair is a product row and the icon that blinks when that row is tapped.
        int[][] rowsAndIcons = {{R.id.donations2, R.id.itwo}, {R.id.donations3, R.id.ithree}};
        for (int[] rowAndIcon : rowsAndIcons) {
            // The toast is reset so the previous iteration's toast cannot satisfy the check.
            ShadowToast.reset();
            ImageView icon = purchase.findViewById(rowAndIcon[1]);
            purchase.findViewById(rowAndIcon[0]).performClick();
            assertEquals(purchase.getString(R.string.billing_cancelled), ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.ic_stat_name_green1, TestSupport.drawableOf(icon));
            // The icon is still green after 499 ms of virtual time and white at 500 ms, so the
            // colour goes back 500 ms after the click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
            assertEquals(R.drawable.ic_stat_name_green1, TestSupport.drawableOf(icon));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(R.drawable.ic_stat_name_white, TestSupport.drawableOf(icon));
        }
        // A refused purchase neither sets "proversion" nor starts another screen.
        assertEquals(0, TestSupport.prefs().getInt("proversion", -1));
        assertNull(shadowOf(purchase).getNextStartedActivity());
    }

    @Test
    public void bookRowsOpenTheTwoBookLinks() {
        PurchaseActivity purchase = openPurchase(false);
        // The two book rows start ACTION_VIEW intents for book_link and book2_link.
        purchase.findViewById(R.id.donations4).performClick();
        Intent first = shadowOf(purchase).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        assertEquals(purchase.getString(R.string.book_link), first.getDataString());
        purchase.findViewById(R.id.donations5).performClick();
        assertEquals(purchase.getString(R.string.book2_link), shadowOf(purchase).getNextStartedActivity().getDataString());
    }

    @Test
    public void ownedProVersionIsActivatedWhenTheScreenOpens() {
        PurchaseActivity unpaid = openPurchase(false);
        // With nothing owned, opening shows no toast and leaves proversion at 0.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, TestSupport.prefs().getInt("proversion", -1));

        OwnedProducts.own("donation_3");
        // A fresh activity is built after "donation_3" is owned, so its start-up finds the
        // product, sets proversion to 1 and shows the pro3_activated toast.
        Robolectric.buildActivity(PurchaseActivity.class).setup();
        assertEquals(unpaid.getString(R.string.pro3_activated), ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestSupport.prefs().getInt("proversion", -1));
    }

    @Test
    public void completedPurchaseStoresItsFlagAndReturnsToTheMainScreen() {
        // Each product id is paired with the preference flag it must set: both donation_3 and
        // donation_1 set "proversion", and donation_pv sets "donationpvpro".
        String[][] productAndFlag = {{"donation_3", "proversion"}, {"donation_1", "proversion"}, {"donation_pv", "donationpvpro"}};
        for (String[] purchased : productAndFlag) {
            OwnedProducts.clear();
            PurchaseActivity purchase = openPurchase(false);
            // Both flags are reset after the screen opens, so only the purchase callback below can
            // set them.
            TestSupport.prefs().edit().putInt("proversion", 0).putInt("donationpvpro", 0).commit();
            ShadowToast.reset();

            OwnedProducts.own(purchased[0]);
            // The callback is called directly with an empty TransactionDetails, without going
            // through the billing flow.
            purchase.onProductPurchased(purchased[0], new TransactionDetails());

            assertEquals(1, TestSupport.prefs().getInt(purchased[1], -1));
            String otherFlag = purchased[1].equals("proversion") ? "donationpvpro" : "proversion";
            // The flag of the other product kind must stay 0.
            assertEquals(0, TestSupport.prefs().getInt(otherFlag, -1));
            assertEquals(purchase.getString(R.string.purchase_activated), ShadowToast.getTextOfLatestToast());
            Intent main = shadowOf(purchase).getNextStartedActivity();
            assertEquals(TabActivity.class.getName(), main.getComponent().getClassName());
            // After activation, the main TabActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
            assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
