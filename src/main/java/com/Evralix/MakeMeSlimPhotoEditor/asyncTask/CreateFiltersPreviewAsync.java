/*
 * Builds an edited preview bitmap off the main thread as a support-library loader. The constructor
 * used sets which inputs are filled: hip and ankle for stretching, one rectangle, or two
 * rectangles. loadInBackground calls applyPixelsChange, which picks an ImageUtility operation from
 * bottomBarSelectedPosition (0 to 3). Each branch releases the previous preview, unless it is the
 * same object as the source bitmap, and stores and returns the new result.
 */
package com.Evralix.MakeMeSlimPhotoEditor.asyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.AsyncTaskLoader;

import com.Evralix.MakeMeSlimPhotoEditor.utility.ImageUtility;

public class CreateFiltersPreviewAsync extends AsyncTaskLoader<Bitmap> {

    private Context context;
    private ImageUtility imageUtility;
    private int bottomBarSelectedPosition;
    private Bitmap bitmap, previewBitmap;
    private int progress, ankle, hip;
    private int x, y, w, h, x2, y2, w2, h2;


    public CreateFiltersPreviewAsync(Context context, int bottomBarSelectedPosition,
                                     Bitmap bitmap, Bitmap previewBitmap, int progress,
                                     int hip, int ankle) {
        super(context);
        this.context = context;
        imageUtility = ImageUtility.getInstance();

        this.bottomBarSelectedPosition = bottomBarSelectedPosition;
        this.bitmap = bitmap;
        this.previewBitmap = previewBitmap;
        this.progress = progress;
        this.hip = hip;
        this.ankle = ankle;

    }

    /**
     * Single-rectangle form: hip and ankle are passed as 0, and the second rectangle keeps its
     * default zeros.
     */
    public CreateFiltersPreviewAsync(Context context, int bottomBarSelectedPosition, Bitmap bitmap,
                                     Bitmap previewBitmap, int progress, int x, int y, int w, int h) {
        this(context, bottomBarSelectedPosition, bitmap, previewBitmap, progress, 0, 0);
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * Chains through the single-rectangle constructor, so hip and ankle are 0 and x1..h1 fill the
     * first rectangle before the second one is stored.
     */
    public CreateFiltersPreviewAsync(Context context, int bottomBarSelectedPosition, Bitmap bitmap,
                                     Bitmap previewBitmap, int progress, int x1, int y1, int w1, int h1,
                                     int x2, int y2, int w2, int h2) {
        this(context, bottomBarSelectedPosition, bitmap, previewBitmap, progress, x1, y1, w1, h1);
        this.x2 = x2;
        this.y2 = y2;
        this.w2 = w2;
        this.h2 = h2;
    }


    @Override
    public Bitmap loadInBackground() {
        return applyPixelsChange();
    }


    /*
    * Go for changing the pixels from here ...
    * */
    private Bitmap applyPixelsChange() {

        if (bottomBarSelectedPosition == 0) {
            // The identity check keeps the source bitmap alive, because it is the input to
            // stretchBitmap on the next line. In this branch the old preview is released before
            // the new bitmap is built.
            if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != bitmap)
                previewBitmap.recycle();
            previewBitmap = imageUtility.stretchBitmap(bitmap, progress, hip, ankle);
            return previewBitmap;
        }
        else if (bottomBarSelectedPosition == 1) {
            // Unlike position 0, the new bitmap is built first and the old preview is released
            // afterwards.
            Bitmap bmp = imageUtility.shrinkBitmapPixels(bitmap, progress, x, y, w, h);
            if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != bitmap)
                previewBitmap.recycle();
            previewBitmap = bmp;
            return previewBitmap;
        }
        else if(bottomBarSelectedPosition == 2) {
            Bitmap bmp = imageUtility.extendBitmapPixels(bitmap, progress, x, y, w, h);
            if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != bitmap)
                previewBitmap.recycle();
            previewBitmap = bmp;
            return previewBitmap;
        }
        else if(bottomBarSelectedPosition == 3) {
            Bitmap bmp = imageUtility.extendXYBitmapPixels(bitmap, progress, x, y, w, h);
            // The second pass takes the first pass's output as its input, so both rectangles are
            // applied to the returned bitmap.
            bmp = imageUtility.extendXYBitmapPixels(bmp, progress, x2, y2, w2, h2);

            if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != bitmap)
                previewBitmap.recycle();
            previewBitmap = bmp;
            return previewBitmap;
        }
        // Positions other than 0 to 3 return null and leave previewBitmap unchanged.
        return null;
    }


}
