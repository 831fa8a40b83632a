// Stands in for the card-stack library's SwipeDeck: a FrameLayout that stacks a few of the
// adapter's cards from the selected position (top card in front) and takes the top card off to
// the left or right, by method call or by a horizontal drag, reporting each swipe to a callback.
package com.daprlabs.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeDeck extends FrameLayout {
    private static final int MAX_VISIBLE = 3;

    public interface SwipeEventCallback {
        void cardSwipedLeft(int position);
        void cardSwipedRight(int position);
        void cardsDepleted();
        void cardActionDown();
        void cardActionUp();
    }

    private final int touchSlop;
    private Adapter adapter;
    private SwipeEventCallback callback;
    private int position;
    private int layerType = View.LAYER_TYPE_SOFTWARE;
    private View top;
    private boolean animating;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public void setEventCallback(SwipeEventCallback eventCallback) {
        callback = eventCallback;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        layerType = enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayerType(layerType, null);
        }
    }

    public void setSelection(int newPosition) {
        position = newPosition;
        rebuild();
    }

    public void swipeTopCardLeft(int duration) {
        swipe(false, duration);
    }

    public void swipeTopCardRight(int duration) {
        swipe(true, duration);
    }

    private void rebuild() {
        if (top != null) {
            top.animate().cancel();
            top.setOnTouchListener(null);
        }
        top = null;
        animating = false;
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int end = Math.min(position + MAX_VISIBLE, adapter.getCount());
        for (int i = end - 1; i >= position; i--) {
            View card = adapter.getView(i, null, this);
            card.setLayerType(layerType, null);
            addView(card);
            top = card;
        }
        if (top != null) {
            top.setOnTouchListener(new DragListener());
        }
    }

    private void swipe(final boolean right, int duration) {
        final View card = top;
        if (card == null || card.getParent() != this || animating) {
            return;
        }
        animating = true;
        final int swiped = position;
        float distance = getWidth() + card.getWidth();
        card.animate().translationX(right ? distance : -distance).setDuration(duration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (card != top) {
                            return;
                        }
                        top = null; // its animation has just ended; nothing to cancel
                        position = swiped + 1;
                        rebuild();
                        if (callback == null) {
                            return;
                        }
                        if (right) {
                            callback.cardSwipedRight(swiped);
                        } else {
                            callback.cardSwipedLeft(swiped);
                        }
                        if (adapter != null && swiped + 1 >= adapter.getCount()) {
                            callback.cardsDepleted();
                        }
                    }
                });
    }

    private class DragListener implements View.OnTouchListener {
        private float downX;
        private boolean moved;

        @Override
        public boolean onTouch(View card, MotionEvent event) {
            if (animating) {
                return true;
            }
            float dx = event.getRawX() - downX;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    moved = false;
                    if (callback != null) {
                        callback.cardActionDown();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moved |= Math.abs(dx) > touchSlop;
                    card.setTranslationX(dx);
                    card.setRotation(dx / 40f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (callback != null) {
                        callback.cardActionUp();
                    }
                    float tx = card.getTranslationX();
                    boolean tap = event.getActionMasked() == MotionEvent.ACTION_UP
                            && !moved && Math.abs(dx) <= touchSlop;
                    if (!tap && Math.abs(tx) > getWidth() / 3f) {
                        swipe(tx > 0, 200);
                        break;
                    }
                    card.animate().translationX(0).rotation(0).setDuration(200);
                    if (tap) {
                        card.performClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
