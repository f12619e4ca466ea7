/*
 * These tests start WebViewActivity with a "webviewkey" extra, then read the URL the shadow
 * WebView loaded last and the toolbar title. Each test first sets the mobile and Wi-Fi state
 * through the ConnectivityManager shadow, because the screen loads a page only when a network is
 * connected and otherwise shows the no_connection toast. The key "define <word>" loads the search
 * link with the encoded word and uses the word as the title. The key "gotowebsite" loads
 * link_website titled with the app name.
 */
package com.ixranix.gedesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The web view (job 14 of issue 8), started with the "webviewkey" extras the app passes. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /** Robolectric starts with mobile data connected: the tests set both networks themselves. */
    private static void setNetworks(boolean mobileConnected, boolean wifiConnected) {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network entries are replaced, so each test decides exactly which network is
        // connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobileConnected));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifiConnected));
    }

    private static NetworkInfo network(int type, boolean connected) {
        // The arguments are detailed state, type, subtype 0, available true, and state. One flag
        // drives both state values, so they always agree.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static WebViewActivity open(String key) {
        // This explicit intent carries only the key extra, like the one the settings screen sends
        // for the website.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webviewkey", key);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String loadedUrl(WebViewActivity activity) {
        // getLastLoadedUrl stays null when loadUrl was never called, which is what the no-network
        // test relies on.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String title(WebViewActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar2)).getTitle().toString();
    }

    @Test
    public void defineWordLoadsTheSearchAndShowsTheWordAsTitle() {
        setNetworks(false, true);
        WebViewActivity web = open("define Haus");
        // The space in "define Haus" is encoded as %20 and appended to the search link. The title
        // is the word after "define ", and no toast appears.
        assertEquals(web.getString(R.string.link_google_search) + "define%20Haus", loadedUrl(web));
        assertEquals("Haus", title(web));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aWifiOnlyDeviceWithNoMobileNetworkLoadsThePage() {
        setNetworks(false, true);
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile entry models a device with no mobile network. The page must still
        // load over Wi-Fi.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        WebViewActivity web = open("gotowebsite");
        assertEquals(web.getString(R.string.link_website), loadedUrl(web));
    }

    @Test
    public void websiteLoadsTheAppsSiteTitledWithTheAppName() {
        // A connected mobile network alone is enough to load the site.
        setNetworks(true, false);
        WebViewActivity web = open("gotowebsite");
        assertEquals(web.getString(R.string.link_website), loadedUrl(web));
        assertEquals(web.getString(R.string.app_name), title(web));
    }

    @Test
    public void withoutNetworkItShowsTheToastAndLoadsNothing() {
        setNetworks(false, false);
        WebViewActivity web = open("define Haus");
        assertEquals(web.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        // With both networks disconnected, the toast appears and no URL is loaded at all.
        assertNull(loadedUrl(web));
    }
}
