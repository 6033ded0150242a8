package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.Evralix.MakeMeSlimPhotoEditor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: start, open an image, touch views, wait for the main looper.
 */
class Screens {

    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        // Robolectric keeps library statics between tests but gives each test new storage folders,
        // so FileProvider's cached roots from an earlier test are dropped.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Lets posted work and a layout pass run (ButterKnife also takes only one click per frame).
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void click(Activity activity, int id) {
        idle();
        activity.findViewById(id).performClick();
        idle();
    }

    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Home -> Gallery -> a picked content uri holding the image -> MainFragment.
     */
    static MainFragment openImage(MainActivity activity, Bitmap image) {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.bGallery);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(image)));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new android.content.Intent().setData(uri));
        idle();
        return (MainFragment) activity.getFragmentManager().findFragmentByTag(MainFragment.class.getName());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(View view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy);
        touch(view, MotionEvent.ACTION_UP, 10 + dx, 10 + dy);
    }

    static Bitmap shown(ImageView imageView) {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /**
     * Stripes 2 px wide, alternating black and white.
     */
    static Bitmap stripes(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                bitmap.setPixel(x, y, x / 2 % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
        return bitmap;
    }

    /**
     * Colour changes along row y between columns from and to.
     */
    static int edges(Bitmap bitmap, int y, int from, int to) {
        int count = 0;
        for (int x = from + 1; x < to; x++)
            if (bitmap.getPixel(x, y) != bitmap.getPixel(x - 1, y))
                count++;
        return count;
    }
}
