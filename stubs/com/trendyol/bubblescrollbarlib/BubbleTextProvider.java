// Stand-in for the bubble scroll bar library (not served by any registry here).
package com.trendyol.bubblescrollbarlib;

public interface BubbleTextProvider {
    String provideBubbleText(int position);
}
