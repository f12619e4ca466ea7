/*
 * Hosts the main screen: a toolbar, a four-page ViewPager with tabs and a banner ad view, with
 * state kept in one private SharedPreferences file. onCreate starts the billing client and asks it
 * for owned purchases before loadPro tests which products are purchased. loadPro then either shows
 * and loads a banner, or hides it and, once, appends a fixed comma-separated list to the stored
 * "fach1string" and sets the pro flag. On a first start it logs an analytics event, records that
 * start and opens IntroActivity over the tabs.
 */
package com.ixranix.gedesp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

/**
 * Implements BillingProcessor.IBillingHandler so it can pass itself as the billing callback; the
 * callbacks do nothing, so purchase state is read only through the isPurchased calls in loadPro.
 */
public class TabActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private static final String TAG = "TabActivity";

    SectionsPageAdapter mSectionsPageAdapter;

    ViewPager mViewPager;

    AdView mAdView;

    FirebaseAnalytics mFirebaseAnalytics;

    SharedPreferences preferences;
    /**
     * Values read from preferences: proversion 1 turns ads off, stringupgrade 1 means the list
     * append is still pending, and firststart 0 or 1 means the intro has not been shown.
     */
    int proversion, stringupgrade, firststart;
    /**
     * fach1string holds the stored comma-separated list; prostring is the list that loadPro
     * appends to it.
     */
    String fach1string, prostring;

    /**
     * Billing client created in onCreate; loadPro queries it, so it must exist before loadPro
     * runs.
     */
    BillingProcessor bp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A missing key reads as 1, so a fresh install counts as a first start; the check at the
        // end of onCreate also accepts 0.
        firststart = preferences.getInt("firststart", 1);       // 1 means first start


        // Defaults to 1, so the one-time append in loadPro stays pending until loadPro writes 0.
        stringupgrade = preferences.getInt("stringupgrade", 1); //1 means update


        // The activity passes itself as the handler, and initialize() is called right after
        // construction.
        bp = new BillingProcessor(this, getString(R.string.billing_license_key), this);
        bp.initialize();

        setContentView(R.layout.activity_tab);
        // The hardware volume keys adjust media volume while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if the theme supplies no action bar; the next line relies on
        // it being present.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        // Runs before loadPro, so loadPro's isPurchased checks come after this request for owned
        // purchases.
        bp.loadOwnedPurchasesFromGoogle();


        // Load ads
        mAdView = findViewById(R.id.adView1);
        // mAdView must be assigned first, because both branches of loadPro change its visibility.
        loadPro();

        Log.d(TAG, "onCreate: Starting.");


        // Set up the ViewPager with the sections adapter.
        mSectionsPageAdapter = new SectionsPageAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        // Attaches the four pages before the TabLayout is linked below, so the TabLayout can build
        // its tabs from the attached adapter.
        setupViewPager(mViewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // Any stored value other than 0 or 1 skips this block. The flag is written as 2 before the
        // intro opens, so the intro is shown once even if the user leaves it early.
        if (firststart == 1 || firststart == 0) {

            Bundle bundle4FA = new Bundle();
            bundle4FA.putString("name", "firststart");
            mFirebaseAnalytics.logEvent("firststart", bundle4FA);


            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("firststart", 2);
            editor.apply();

            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
            // Zero animation ids make the intro appear with no transition.
            overridePendingTransition(0, 0);
        }


    }


    private void setupViewPager(ViewPager viewPager) {

        // Pages are added in display order (list, cards, quiz, kartei); each page needs its own
        // fragment and title string.
        SectionsPageAdapter adapter = new SectionsPageAdapter(getSupportFragmentManager());
        adapter.addFragment(new Tab1Fragment(), getString(R.string.list));
        adapter.addFragment(new Tab2Fragment(), getString(R.string.cards));
        adapter.addFragment(new Tab3Fragment(), getString(R.string.quiz));
        adapter.addFragment(new Tab4Fragment(), getString(R.string.kartei));
        viewPager.setAdapter(adapter);

    }

    private void loadPro() {


        // Re-reads the same preferences file, so loadPro has a valid handle even when called on
        // its own.
        preferences = getSharedPreferences(getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);

        proversion = preferences.getInt("proversion", 0);


        // Ads run only when proversion is not 1 and none of the three donation products is
        // purchased; failing any one of these four tests sends control to the else branch.
        if (proversion != 1 && !bp.isPurchased("donation_1") && !bp.isPurchased("donation_2") && !bp.isPurchased("donation_3")) {  // load ads

            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                }
            });

            // The banner is made visible before the request is built.
            mAdView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        } else {

            // For pro users and donors the banner is set to GONE rather than INVISIBLE, so it also
            // takes no layout space.
            mAdView.setVisibility(View.GONE);

            SharedPreferences.Editor editor = preferences.edit();
            // Stores 1200 under "wsize" on every pass through this branch, overwriting any earlier
            // value.
            editor.putInt("wsize", 1200);
            editor.apply();

            // FACH 1

            fach1string = preferences.getString("fach1string", "75,533,442,914,794,825,1117,1010,59,687,1037,86,804,1178,657,927,881,480,221,195,1127,1167,111,980,774,247,5,220,467,864,170,943,728,808,129,645,354,461,603,1135,151,644,896,1169,568,678,779,565,514,939,189,956,564,81,624,1038,209,1044,222,126,491,412,225,614,1078,845,1158,756,345,413,295,175,1046,652,1162,460,446,740,197,424,910,631,199,828,381,137,693,109,357,135,855,469,36,768,174,251,1160,793,313,928,337,712,1093,538,771,385,643,227,166,759,615,436,333,468,893,371,904,630,299,782,50,743,1148,344,139,618,697,1015,848,483,474,1063,378,984,370,1009,1157,546,570,486,820,52,1145,201,1099,246,1142,405,1041,522,773,572,936,206,670,1062,1058,10,376,7,822,1020,35,895,1181,965,561,1146,553,727,501,306,441,336,717,616,300,953,0,1016,660,1163,63,147,922,204,859,805,31,599,517,1061,957,663,140,1184,897,512,507,1069");
            // appended to fach1string on stringupgrade
            prostring = "613,388,829,152,1089,1112,191,12,635,738,539,133,21,530,992,543,319,24,1194,155,850,882,1039,751,847,360,397,974,511,610,294,508,905,792,270,786,343,392,685,124,1085,361,787,722,703,806,854,375,689,297,310,1102,611,443,123,291,143,638,731,260,791,1017,103,817,810,498,1013,869,889,520,976,1043,502,911,676,959,832,1118,1123,386,298,665,732,88,826,710,753,463,1151,719,801,414,948,407,921,682,971,762,816,182,912,394,315,780,432,279,529,1134,989,48,540,841,383,891,28,990,778,874,720,489,1159,581,741,390,680,11,349,203,356,122,409,1083,633,214,127,49,146,241,427,541,1012,763,1119,902,193,65,420,662,506,187,993,818,497,288,1125,62,228,966,1,767,562,44,3,812,916,237,1104,933,494,172,1154,1022,1149,1042,82,935,1152,846,576,819,1186,577,1023,4,894,121,1128,1126,906,706,1165,634,888,439,589,440,781,648,302,715,709,280,275,1131,107,309,979,219,1150,983,185,973,281,69,173,351,952,353,236,477,987,813,837,734,459,560,284,783,1033,844,51,587,714,496,737,871,1155,797,1177,544,1029,907,730,601,481,108,348,622,866,482,694,224,419,900,1180,293,274,8,879,262,56,836,545,1053,790,249,1001,64,254,154,1035,1164,77,426,873,726,584,1098,19,244,350,324,194,188,282,210,596,925,1045,434,758,472,384,211,926,60,769,868,892,168,91,242,232,704,478,462,216,106,118,352,404,684,659,1113,686,1096,271,97,1019,788,815,41,627,681,328,695,323,215,263,240,79,597,1144,830,997,967,862,629,760,655,1190,998,58,742,639,761,259,531,752,526,547,824,476,13,150,765,649,1191,1168,852,331,55,38,934,94,932,104,559,54,708,716,447,1060,164,642,887,994,176,429,366,877,532,1014,523,267,1032,1195,1021,1008,954,245,835,736,696,651,30,223,1066,619,473,1027,913,217,410,641,1116,342,234,555,9,156,27,1136,252,136,144,470,18,318,158,418,1196,23,747,138,1025,320,1133,132,340,840,329,811,312,1170,586,602,330,701,235,200,359,858,977,105,607,1057,1187,733,661,438,1079,574,276,690,901,73,867,691,775,1049,15,308,857,518,163,591,1115,1108,374,1030,363,677,621,505,365,1081,938,322,744,563,265,995,311,707,395,1161,623,1143,485,700,398,29,213,332,766,668,880,605,575,218,573,233,653,1059,226,435,1091,537,257,25,2,458,970,372,1137,380,982,285,92,764,510,886,87,789,1072,451,620,57,749,612,1100,675,253,519,171,1080,1006,937,177,212,43,326,1192,1094,667,488,207,1048,528,628,1101,509,903,1197,853,266,865,1103,784,955,184,503,534,999,450,1193,141,843,239,449,875,45,382,961,1076,898,229,39,698,931,1003,379,78,61,346,711,492,231,772,1064,160,609,305,428,721,1034,588,115,389,377,1171,549,968,515,131,1056,1036,986,425,949,746,658,521,145,1183,950,1018,963,1122,339,863,20,606,341,870,594,550,796,110,1185,290,1106,264,646,46,580,1007,347,1065,162,42,1141,248,729,842,945,321,116,513,872,807,785,585,22,153,944,548,355,664,1024,923,909,1092,113,128,500,159,433,1004,827,431,735,800,102,423,908,268,475,1105,885,1140,448,120,884,198,1130,996,1026,1084,338,583,34,692,66,604,17,142,316,1086,14,1040,190,831,1156,524,100,625,600,856,1176,566,554,1110,165,1132,595,393,679,755,258,90,1173,1107,590,304,941,1182,89,287,490,558,95,814,1129,283,292,125,593,327,1174,1179,334,452,6,417,702,411,777,991,1189,208,402,205,699,592,795,640,947,833,202,890,552,99,1147,1153,1070,757,167,1068,1087,314,317,40,114,278,876,93,169,981,33,180,688,26,851,456,754,1111,951,493,535,1052,666,272,466,770,579,1088,408,179,471,713,148,718,70,705,985,1199,256,53,1120,637,1028,387,71,1074,672,286,422,161,454,101,1109,838,557,776,899,296,130,325,988,821,47,809,958,157,823,76,748,250,962,516,803,724,683,301,80,940,358,1073,915,1054,1138,1005,85,457,367,802,415,860,861,849,930,920,373,975,479,673,37,455,98,1031,608,1175,400,401,1000,495,261,1124,798,1188,149,1051,134,598,178,403,972,421,1090,117,739,960,273,964,369,834,578,396,750,192,289,307,183,83,650,1172,919,74,1095,569,186,924,551,303,16,674,196,391,445,119,1055,942,571,504,1002,839,243,567,582,32,464,68,671,1047,430,238,626,181,969,1011,654,269,883,978,917,437,636,556,444,84,67,406,647,1114,1067,542,364,799,525,1075,1071,656,1139,335,1077,725,1050,72,1082,484,878,453,1097,255,416,1166,399,465,669,277,96,929,617,499,112,527,723,368,487,632,536,1121,1198,946,362,230,745,918";

            // Runs once, because it writes stringupgrade 0 below and later launches skip it. For
            // example, a stored "5,7" becomes "5,7," followed by prostring, while an empty stored
            // value becomes prostring alone.
            if (stringupgrade == 1) {

                Bundle bundle4FA = new Bundle();
                bundle4FA.putString("name", "stringupgrade");
                mFirebaseAnalytics.logEvent("stringupgrade", bundle4FA);

                // The empty check keeps the joined list from starting with a comma.
                if (fach1string.equals("")) {
                    fach1string = prostring;
                } else {
                    fach1string = fach1string + "," + prostring;
                }

                // Reuses the editor created for "wsize"; each apply() writes the edits made up to
                // that point.
                editor.putInt("stringupgrade", 0);
                editor.apply();

                // Once proversion is 1, later launches reach this branch through the proversion
                // test alone, whatever the purchase checks return.
                editor.putInt("proversion", 1);
                editor.putString("fach1string", fach1string);
                editor.apply();
            }
        }

        // Checked whichever way the ad branch went; it only ever writes 1 and never clears
        // "donationpvpro".
        if (bp.isPurchased("donation_pv")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("donationpvpro", 1);
            editor.apply();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the toolbar shows no options menu.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this activity directly and consumes the key instead of passing it to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            this.finish();
            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Required by IBillingHandler; nothing happens when billing finishes initializing.
     */
    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }
}
