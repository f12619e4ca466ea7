// Stand-in for the bubble scroll bar library (not served by any registry here): dragging along
// the bar scrolls the attached list to that share of its rows and shows the provider's text for
// that row in a bubble beside the finger.
package com.trendyol.bubblescrollbarlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BubbleScrollBar extends FrameLayout {

    private final TextView bubble;
    private RecyclerView recyclerView;
    private BubbleTextProvider bubbleTextProvider;

    public BubbleScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x22000000);
        bubble = new TextView(context);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(0xFF1565C0);
        bubble.setGravity(Gravity.CENTER);
        bubble.setVisibility(GONE);
        addView(bubble, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setBubbleTextProvider(BubbleTextProvider bubbleTextProvider) {
        this.bubbleTextProvider = bubbleTextProvider;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView.Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            bubble.setVisibility(GONE);
            return true;
        }
        float share = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
        int position = Math.round(share * (adapter.getItemCount() - 1));
        recyclerView.scrollToPosition(position);
        if (bubbleTextProvider != null) {
            bubble.setText(bubbleTextProvider.provideBubbleText(position));
        }
        bubble.setTranslationY(share * (getHeight() - bubble.getHeight()));
        bubble.setVisibility(VISIBLE);
        return true;
    }
}
