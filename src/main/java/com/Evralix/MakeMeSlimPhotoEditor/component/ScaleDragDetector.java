/*
 * Passes every touch event to a ScaleGestureDetector first, which reports a pinch through onScale
 * with its factor and focus point. A move with one pointer and no pinch in progress counts as a
 * drag, whose step is measured from the last recorded position. lastX and lastY are refreshed
 * after each event, so drag steps chain from event to event. setOnGestureListener must be called
 * before any event arrives, since the listener is used without a null check.
 */
package com.Evralix.MakeMeSlimPhotoEditor.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Reports a one-finger move as onDrag and a two-finger pinch as onScale.
 */
public class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleGestureDetector scaleGestureDetector;
    private OnGestureListener listener;
    private float lastX, lastY;
    private boolean dragging;

    public ScaleDragDetector(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves during a pinch or with two fingers give no drag, but still refresh lastX
                // and lastY below, so the next drag step starts without a jump.
                if (!isScaling() && event.getPointerCount() == 1) {
                    dragging = true;
                    // Example: last recorded at (100, 40), this move at (103, 38) gives onDrag(3,
                    // -2).
                    listener.onDrag(event.getX() - lastX, event.getY() - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on the drag from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                // Returns early so the getX() and getY() below, which read pointer 0, cannot
                // overwrite the surviving finger's position.
                return true;
        }
        // Reached for down, move, up and cancel alike; on ACTION_DOWN it records the point that
        // the first drag step is measured from.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    public boolean isScaling() {
        return scaleGestureDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous onScale call, not to the start of the pinch, so
        // the listener multiplies it into its current scale.
        listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the pinch; false would make the detector ignore the rest of it.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
