/*
 * Sells in-app products through BillingProcessor, shows their prices once billing is ready, and
 * shows a banner ad unless the "proversion" preference is 1. The activity is its own billing
 * handler. Taps start purchases, the results come back through onActivityResult into the
 * processor, and from there into onProductPurchased or onBillingError. onProductPurchased stores
 * ownership flags in the shared preferences, logs Firebase purchase events and reopens
 * TabActivity. Two further rows only log an event and open a web link. The processor is created in
 * onCreate and released in onDestroy.
 */
package com.ixranix.gedesp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

public class PurchaseActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

  /**
   * Shared by every click handler and callback below; created and initialised in onCreate,
   * released in onDestroy.
   */
  BillingProcessor billingProcessor;
  TextView priceOneDisplay;
  TextView priceTwoDisplay;
  SharedPreferences preferences;
  /**
   * Read once from the "proversion" key. 1 hides the banner; any other value, including the
   * default 0, loads an ad.
   */
  int proversion;
  private FirebaseAnalytics mFirebaseAnalytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_purchase);

    // Passing the activity as the handler is what routes onBillingInitialized, onProductPurchased
    // and onBillingError back to it.
    billingProcessor =
        new BillingProcessor(this, getString(R.string.billing_license_key), this);
    billingProcessor.initialize();

      // Obtain the FirebaseAnalytics instance.
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

      // Logged as VIEW_PROMOTION each time the activity is created, including after a
      // configuration change.
      Bundle openfilter = new Bundle();

        openfilter.putString(FirebaseAnalytics.Param.ITEM_ID, "purchase_activity_open");
        openfilter.putString(FirebaseAnalytics.Param.ITEM_NAME, "purchase_activity_open");
        openfilter.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "open_activity");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_PROMOTION, openfilter);


      // The same preference file that the ownership checks at the end of onCreate and
      // onProductPurchased write their flags to.
      preferences = getSharedPreferences(getString(R.string.shared_preferences_name), MODE_PRIVATE);
    AdView mAdView = findViewById(R.id.adView);

    proversion = preferences.getInt("proversion", 0);

    // The flag is read only here, so a purchase made on this screen does not hide the banner until
    // the activity is created again.
    if (proversion == 1) {

      // Gone the bottom banner advertisement
      mAdView.setVisibility(View.GONE);
    } else {
      // The completion listener is empty; the ad request below is built and loaded without waiting
      // for initialisation to finish.
      MobileAds.initialize(
          this,
          new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
          });
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
    }
    Toolbar toolbar = findViewById(R.id.toolbar2);
    setSupportActionBar(toolbar);
    toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    // requireNonNull throws if there is no action bar; the toolbar set two lines above supplies
    // one. The up arrow leads to onSupportNavigateUp.
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getString(R.string.d_title));

    LinearLayout donationone = findViewById(R.id.donations2);
    LinearLayout donationthree = findViewById(R.id.donations3);
    LinearLayout donationfour = findViewById(R.id.donations4);
    LinearLayout donationfive = findViewById(R.id.donations5);
      ImageView itwo = findViewById(R.id.itwo);
      ImageView ithree = findViewById(R.id.ithree);

    // Refreshes owned purchases so the isPurchased checks at the end of onCreate reflect the
    // account's current state.
    billingProcessor.loadOwnedPurchasesFromGoogle();

    donationone.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final String productId = "donation_pv";

              // Opens the purchase flow; its outcome arrives through onActivityResult and then
              // onProductPurchased or onBillingError.
              billingProcessor.purchase(PurchaseActivity.this, productId);
              // Tap feedback only: the icon turns green, and a Runnable posted for 500 ms later
              // turns it white again, whatever the purchase outcome.
              itwo.setImageResource(R.drawable.ic_stat_name_green1);
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                itwo.setImageResource(R.drawable.ic_stat_name_white);
                            }
                        }, 500);



          }
        });

      donationthree.setOnClickListener(
              new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      final String productId = "donation_3";

                      billingProcessor.purchase(PurchaseActivity.this, productId);
                      ithree.setImageResource(R.drawable.ic_stat_name_green1);
                      new Handler().postDelayed(
                              new Runnable() {
                                  @Override
                                  public void run() {
                                      ithree.setImageResource(R.drawable.ic_stat_name_white);
                                  }
                              }, 500);



                  }
              });

    // The fourth and fifth rows buy nothing. Each logs a custom analytics event and opens a link
    // from string resources in whichever app handles ACTION_VIEW.
    donationfour.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              Bundle gedespbook = new Bundle();
              gedespbook.putString("name", "gedesp_book");
              mFirebaseAnalytics.logEvent("gedesp_book", gedespbook);
              Uri webpage = Uri.parse(getString(R.string.book_link));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(browserIntent);
          }
        });

    donationfive.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle proverbbook = new Bundle();
                    proverbbook.putString("name", "proverb_book");
                    mFirebaseAnalytics.logEvent("proverb_book", proverbbook);
                    Uri webpage = Uri.parse(getString(R.string.book2_link));
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(browserIntent);
                }
            });


    // The outer test admits any of three ids, and the inner chain reports only the first match in
    // the order donation_3, donation_2, donation_1. So owning donation_1 and donation_3 shows just
    // the pro3 message. Only donation_3 writes proversion = 1 here.
    if (billingProcessor.isPurchased("donation_1")
        || billingProcessor.isPurchased("donation_2")
        || billingProcessor.isPurchased("donation_3")) {
      if (billingProcessor.isPurchased("donation_3")) {
        Toast.makeText(this, getString(R.string.pro3_activated), Toast.LENGTH_SHORT).show();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("proversion", 1);
        editor.apply();

      } else if (billingProcessor.isPurchased("donation_2")) {
        Toast.makeText(this, getString(R.string.pro2_activated), Toast.LENGTH_SHORT).show();
      } else if (billingProcessor.isPurchased("donation_1")) {
        Toast.makeText(this, getString(R.string.pro1_activated), Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  @Override
  public void onBillingInitialized() {

    try {
      priceOneDisplay = findViewById(R.id.priceone);
      priceTwoDisplay = findViewById(R.id.pricetwo);
      // If either listing lookup or text update throws, the catch logs one line and the price
      // views keep whatever text they had.
      String priceone = billingProcessor.getPurchaseListingDetails("donation_pv").priceText;
      String pricetwo = billingProcessor.getPurchaseListingDetails("donation_3").priceText;
      priceOneDisplay.setText(priceone + " " + getString(R.string.priceone));
      priceTwoDisplay.setText(pricetwo + " " + getString(R.string.pricetwo));
    } catch (Exception ex) {
      Log.e("error_loading:price", "error_loading:price");
    }
  }

  @Override
  public void onProductPurchased(String s, TransactionDetails transactionDetails) {

      // Both blocks test ownership with isPurchased, not the just-bought id s, so each block runs
      // whenever its product is owned, whatever this purchase was. donation_1 and donation_3 both
      // set proversion = 1, and the event reports donation_3 as the item in either case.
      if (billingProcessor.isPurchased("donation_3")|| billingProcessor.isPurchased("donation_1")) {
          SharedPreferences.Editor editor = preferences.edit();
          editor.putInt("proversion", 1);
          editor.apply();
          Toast.makeText(this, getString(R.string.purchase_activated), Toast.LENGTH_SHORT).show();

          Bundle purchase = new Bundle();
          purchase.putString(FirebaseAnalytics.Param.ITEM_ID, "donation_3");
          purchase.putString(FirebaseAnalytics.Param.ITEM_NAME, "proversion_purchase");
          purchase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "proversion_purchase");

          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, purchase);
      }
    // donation_pv sets its own key, donationpvpro, and leaves proversion unchanged.
    if (billingProcessor.isPurchased("donation_pv")) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt("donationpvpro", 1);
      editor.apply();
      Toast.makeText(this, getString(R.string.purchase_activated), Toast.LENGTH_SHORT).show();

        Bundle purchase = new Bundle();
        purchase.putString(FirebaseAnalytics.Param.ITEM_ID, "donation_pv");
        purchase.putString(FirebaseAnalytics.Param.ITEM_NAME, "proverbs_purchase");
        purchase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "proverb_purchase");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, purchase);
    }

    // With FLAG_ACTIVITY_CLEAR_TOP, if TabActivity is already in the task, everything above it,
    // this screen included, is cleared and it comes to the front.
    Intent intent = new Intent(getApplicationContext(), TabActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    overridePendingTransition(0, 0);
  }
  @Override
  public void onBillingError(int i, Throwable throwable) {
    // Every error code, whether cancellation or failure, shows the same cancelled message; neither
    // argument is inspected.
    Toast.makeText(this, getString(R.string.billing_cancelled), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onPurchaseHistoryRestored() {}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The processor handles the purchase flow's result first; only results it does not claim reach
    // the superclass.
    if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onDestroy() {
    // The null check covers onCreate failing before the processor was assigned.
    if (billingProcessor != null) billingProcessor.release();
    super.onDestroy();
  }
}
