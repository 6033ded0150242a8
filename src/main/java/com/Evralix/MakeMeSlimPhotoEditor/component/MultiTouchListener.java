/*
 * Drags a view vertically inside the bounds of a given ImageView, following one active pointer
 * through multi-touch events. mPrevX and mPrevY are set only on down and when the active pointer
 * changes. Each move is therefore measured from that point, not from the last move. Horizontal
 * movement is computed but never applied.
 */
package com.Evralix.MakeMeSlimPhotoEditor.component;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MultiTouchListener implements View.OnTouchListener {

    private static final int INVALID_POINTER_ID = -1;
    /**
     * When false, touches are still consumed but the view does not move.
     */
    public boolean isTranslateEnabled = true;
    public ImageView imageView;
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mPrevX;
    private float mPrevY;

    public MultiTouchListener(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * The delta is mapped through the view's own matrix, and only the Y part is used. A move is
     * applied only if the new translationY lies in [-paddingTop, imageView height - view height +
     * paddingBottom); otherwise it is dropped, not clamped. Example: an ImageView 1000 high, a
     * view 200 high and zero padding allow 0 <= translationY < 800.
     */
    private void adjustTranslation(View view, float deltaX, float deltaY) {
        float[] deltaVector = {deltaX, deltaY};
        view.getMatrix().mapVectors(deltaVector);
        if (view.getTranslationY() + deltaVector[1] >= -view.getPaddingTop()
                && view.getTranslationY() + deltaVector[1]
                < imageView.getHeight() - view.getHeight() + view.getPaddingBottom())
            view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (isTranslateEnabled) {

            int action = event.getAction();
            switch (action & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    mPrevX = event.getX();
                    mPrevY = event.getY();

                    // Save the ID of this pointer
                    mActivePointerId = event.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Find the index of the active pointer and fetch its position
                    int pointerIndex = event.findPointerIndex(mActivePointerId);
                    // The index is -1 when the tracked pointer is not in this event, for example
                    // after UP or CANCEL reset the id.
                    if (pointerIndex != -1) {
                        float currX = event.getX(pointerIndex);
                        float currY = event.getY(pointerIndex);
                        adjustTranslation(view, currX - mPrevX, currY - mPrevY);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Extracts the index of the pointer that is lifting from the packed action
                    // value.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == mActivePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mPrevX = event.getX(newPointerIndex);
                        mPrevY = event.getY(newPointerIndex);
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
        }
        // Every event is consumed, including when translation is disabled.
        return true;
    }
}
