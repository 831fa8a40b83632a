// Stands in for the card-stack library's SwipeFrameLayout: here it is only a plain FrameLayout
// that holds the SwipeDeck.
package com.daprlabs.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeFrameLayout extends FrameLayout {
    public SwipeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
