/*
 * Shows one intro slide. newInstance stores the page index in the fragment's arguments, onCreate
 * reads it back, and onViewCreated uses it to pick the background, title, text and image from four
 * parallel arrays. Each array has three entries, so the index must be 0, 1 or 2.
 */
package com.ixranix.gedesp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SliderItemFragment extends Fragment {

  /**
   * Argument key; keeping the index in arguments lets it survive the fragment being recreated.
   */
  private static final String ARG_POSITION = "slider-position";

  private int position;

  private static final int[] PAGE_TITLES = {
    R.string.discover, R.string.shop, R.string.offers,
  };

    /**
     * SliderPagerAdapter builds slides with this factory. onCreate reads the position only from
     * the arguments it sets.
     */
    public static SliderItemFragment newInstance(int position) {
        SliderItemFragment fragment = new SliderItemFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    private static final int[] PAGE_TEXT = {
            R.string.discover_text, R.string.shop_text, R.string.offers_text,
    };

    private static final int[] PAGE_IMAGE = {
           R.drawable.ic_germany, R.drawable.ic_germany, R.drawable.welcome3
    };

    private static final int[] BG_IMAGE = {
        R.drawable.ic_bg_green, R.drawable.ic_bg_blue, R.drawable.ic_bg_red
    };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments, position stays 0 and the first slide is shown.
    if (getArguments() != null) {
      position = getArguments().getInt(ARG_POSITION);
    }
  }



  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_slider_item, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
      // One index drives all four arrays; position 2, for example, gives the red background, the
      // offers strings and the welcome3 image.
      view.setBackground(requireActivity().getDrawable(BG_IMAGE[position]));
    final TextView title = view.findViewById(R.id.textView);
    final TextView text = view.findViewById(R.id.textView2);
    final ImageView imageView = view.findViewById(R.id.imageView);

    title.setText(PAGE_TITLES[position]);
    text.setText(PAGE_TEXT[position]);
    imageView.setImageResource(PAGE_IMAGE[position]);
  }
}
