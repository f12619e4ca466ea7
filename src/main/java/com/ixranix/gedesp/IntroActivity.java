/*
 * Runs a swipeable intro of slides from SliderPagerAdapter, with a tab indicator that tracks the
 * pager and a button that advances one page per tap. The page-change listener rewrites the button
 * on every page switch. On the last page, the button's text and click listener change so that the
 * next tap opens TabActivity and closes the intro. Any other page puts back the text and the
 * listener that advance the pager. The window draws under a transparent status bar so the slides
 * fill the screen.
 */
package com.ixranix.gedesp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class IntroActivity extends AppCompatActivity {

  private ViewPager viewPager;
  private SliderPagerAdapter adapter;
  private Button button;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // These flags let the layout extend under the status bar. Together with changeStatusBarColor
    // making the bar transparent, the slides show behind it. Both steps are skipped below API 21.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow()
          .getDecorView()
          .setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    setContentView(R.layout.activity_intro);
    viewPager = findViewById(R.id.pagerIntroSlider);
    TabLayout indicator = findViewById(R.id.tabs);

    button = findViewById(R.id.button);

    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT puts only the visible slide in the resumed state;
    // neighbouring slides stay merely started.
    adapter =
        new SliderPagerAdapter(
            getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    viewPager.setAdapter(adapter);
    // setupWithViewPager builds one tab per adapter page, so the indicator always has getCount
    // entries.
    indicator.setupWithViewPager(viewPager);
    changeStatusBarColor();

    // Starting listener, used until the first page change replaces it: from position 0 a tap moves
    // to 1.
    button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            int currentstep = viewPager.getCurrentItem() + 1;
            if (viewPager.getCurrentItem() < adapter.getCount()) {
              viewPager.setCurrentItem(currentstep);
            }
          }
        });

    viewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

          @Override
          public void onPageSelected(int position) {
            // With three pages the last index is 2. Reaching it swaps the listener so the next tap
            // leaves the intro instead of paging. Swiping back to any earlier page restores the
            // advancing listener and the "next" text.
            if (position == adapter.getCount() - 1) {
              button.setText(R.string.get_started);
              button.setOnClickListener(
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      startActivity(new Intent(IntroActivity.this, TabActivity.class));
                      // Zero resource ids turn off the enter and exit animations for this switch.
                      overridePendingTransition(0, 0);
                      // Finishing takes the intro off the back stack, so Back from TabActivity
                      // does not return here.
                      finish();
                    }
                  });
            } else {
              button.setOnClickListener(
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      int currentstep = viewPager.getCurrentItem() + 1;
                      if (viewPager.getCurrentItem() < adapter.getCount()) {
                        viewPager.setCurrentItem(currentstep);
                      }
                    }
                  });
              button.setText(R.string.next);
            }
          }

          @Override
          public void onPageScrollStateChanged(int state) {}
        });
  }

  /**
   * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect; the
   * transparent color then exposes the content laid out underneath.
   */
  private void changeStatusBarColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    }
  }
}
