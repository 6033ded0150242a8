/*
 * Contract for a touch detector: it is fed MotionEvents, reports to an OnGestureListener, and can
 * be asked whether it is scaling or dragging.
 */
package com.Evralix.MakeMeSlimPhotoEditor.component;

import android.view.MotionEvent;

public interface GestureDetector {

    void setOnGestureListener(OnGestureListener listener);

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    boolean isDragging();
}
