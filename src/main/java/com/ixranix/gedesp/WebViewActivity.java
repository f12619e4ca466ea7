/*
 * Opens either the app's website or a Google search for the text in the "webviewkey" extra inside
 * a WebView, under a toolbar with an up arrow. Before loading, it checks whether a mobile or wifi
 * network is connected; if neither is, it shows a toast and loads nothing. The banner ad is hidden
 * when the stored proversion flag is 1 and loaded otherwise.
 */
package com.ixranix.gedesp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Objects;

public class WebViewActivity extends AppCompatActivity {

    SharedPreferences preferences;
    int proversion;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        Toolbar myToolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Get the intent
        Intent intent = getIntent();
        // Callers send "gotowebsite" or a search text; any other value is treated as a search.
        String message = intent.getStringExtra("webviewkey");
        WebView myWebView = findViewById(R.id.webview);



        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A lookup is null where the device has no network of that type (a wifi-only tablet).
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // && binds tighter than ||, so this is true when either network type exists and is
        // CONNECTED.
        boolean internetConnected =
                mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED ||
                        wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;

        if (!internetConnected) {

            Toast.makeText(getApplicationContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();

        } else {

        // Only the exact, case-sensitive text "gotowebsite" opens the website link.
        if (message.equals("gotowebsite")) {
            myWebView.loadUrl(getString(R.string.link_website));
                getSupportActionBar().setTitle(getString(R.string.app_name));

            } else {
                // The message is URL-encoded into the search link; the title drops "define " so
                // only the term is shown.
                myWebView.loadUrl(getString(R.string.link_google_search) + Uri.encode(message));
                // For example, "define Haus" gives the title "Haus"; every occurrence of "define "
                // is removed, not only a leading one.
                String mymessage = message.replace("define ", "");
                getSupportActionBar().setTitle(mymessage);

        }
    }


        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
        AdView mAdView = findViewById(R.id.adView);
        proversion = preferences.getInt("proversion", 0);

        // Only the stored flag is checked here, while TabActivity also checks donation purchases.
        if (proversion == 1) {   // hide ads, PRO version purchased

            mAdView.setVisibility(View.GONE);

        } else { // load ads

            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }


        WebSettings webSettings = myWebView.getSettings();
        // Lets the loaded pages run their scripts.
        webSettings.setJavaScriptEnabled(true);
        // Together with the wide viewport below, a scale of 1 starts the page zoomed out to fit
        // the screen.
        myWebView.setInitialScale(1);

        webSettings.setUseWideViewPort(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        myWebView.setWebViewClient(new WebViewClient());

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow enabled in onCreate finishes this activity and returns to whichever screen
        // started it.
        finish();

        return true;
    }
}
