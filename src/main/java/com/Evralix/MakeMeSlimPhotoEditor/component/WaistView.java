package com.Evralix.MakeMeSlimPhotoEditor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Guide over the image that marks the region to edit. It is scaled about its centre; one finger
 * moves it and two fingers resize it, always within imageView. x, y, w and h hold the region in
 * bitmap pixels once MainFragment has measured it.
 */
public class WaistView extends ImageView implements OnGestureListener {

    private static final float MIN_SCALE = 0.1f;

    public int x, y, w, h;
    public ImageView imageView;
    private GestureDetector gestureDetector;

    public WaistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new ScaleDragDetector(context);
        gestureDetector.setOnGestureListener(this);
    }

    public void setScale(float scale, float offsetX) {
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(offsetX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events come in this view's own scaled and moved coordinates; the detector gets them in
        // the parent's, so a finger's step is the same however the guide has moved.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(getMatrix());
        gestureDetector.onTouchEvent(parentEvent);
        parentEvent.recycle();
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        moveWithinImage(getTranslationX() + dx, getTranslationY() + dy);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = Math.max(MIN_SCALE, Math.min(1f, getScaleX() * scaleFactor));
        setScaleX(scale);
        setScaleY(scale);
        moveWithinImage(getTranslationX(), getTranslationY());
    }

    /**
     * Clamps the translation so the visible (scaled) box stays inside imageView.
     */
    private void moveWithinImage(float translationX, float translationY) {
        if (imageView != null) {
            float halfWidth = getWidth() * getScaleX() / 2, halfHeight = getHeight() * getScaleY() / 2;
            float centreX = getLeft() + getWidth() / 2f, centreY = getTop() + getHeight() / 2f;
            translationX = Math.max(imageView.getLeft() + halfWidth - centreX,
                    Math.min(imageView.getRight() - halfWidth - centreX, translationX));
            translationY = Math.max(imageView.getTop() + halfHeight - centreY,
                    Math.min(imageView.getBottom() - halfHeight - centreY, translationY));
        }
        setTranslationX(translationX);
        setTranslationY(translationY);
    }
}
