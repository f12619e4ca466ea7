/*
 * Supplies the intro slides. Each page index becomes a SliderItemFragment from newInstance, and
 * getCount fixes the total that IntroActivity checks.
 */
package com.ixranix.gedesp;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SliderPagerAdapter extends FragmentPagerAdapter {

  public SliderPagerAdapter(FragmentManager fm, int behavior) {
    super(fm, behavior);
  }

  @NonNull
  @Override
  public Fragment getItem(int position) {
    return SliderItemFragment.newInstance(position);
  }

  @Override
  public int getCount() {
    // This count must not exceed the three entries in each SliderItemFragment array.
    return 3;
  }

}
