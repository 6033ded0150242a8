package com.Evralix.MakeMeSlimPhotoEditor.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pixel edits of the preview, image sizing, and the files of saved and picked images.
 */
public class ImageUtility {

    /**
     * Name of the app's folder under the public Pictures directory.
     */
    private static final String FOLDER_NAME = "BodyShapePhotoEditor";

    private static ImageUtility instance;

    public static ImageUtility getInstance() {
        if (instance == null)
            instance = new ImageUtility();
        return instance;
    }

    /**
     * Rows above hip and the last ankle rows stay as they are; the band between them is scaled
     * vertically so the result is progress rows taller.
     */
    public Bitmap stretchBitmap(Bitmap src, int progress, int hip, int ankle) {
        int width = src.getWidth(), height = src.getHeight();
        hip = clamp(hip, 0, height);
        ankle = clamp(ankle, 0, height - hip);
        int band = height - hip - ankle, newHeight = height + progress;
        int[] in = pixelsOf(src);
        int[] out = new int[width * newHeight];
        for (int row = 0; row < newHeight; row++) {
            int srcRow;
            if (row < hip)
                srcRow = row;
            else if (row >= newHeight - ankle)
                srcRow = row - progress;
            else
                srcRow = Math.min(height - 1, hip + (row - hip) * band / (band + progress));
            System.arraycopy(in, srcRow * width, out, row * width, width);
        }
        return createBitmap(out, width, newHeight);
    }

    /**
     * Pinches each row of the region toward its vertical centre line, most in the middle row.
     */
    public Bitmap shrinkBitmapPixels(Bitmap src, int progress, int x, int y, int w, int h) {
        return warpRows(src, progress / 30f, x, y, w, h);
    }

    /**
     * Widens each row of the region away from its vertical centre line, most in the middle row.
     */
    public Bitmap extendBitmapPixels(Bitmap src, int progress, int x, int y, int w, int h) {
        return warpRows(src, -progress / 30f, x, y, w, h);
    }

    /**
     * Each destination pixel at distance t (-1 to 1) from the centre line takes the source pixel at
     * t * (1 + a * (1 - |t|)): a > 0 narrows, a < 0 widens, and |t| = 1 is unmoved, so the region's
     * edges show no seam. a fades with sin() from the middle row to none at the top and bottom.
     */
    private Bitmap warpRows(Bitmap src, float amount, int x, int y, int w, int h) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = pixelsOf(src);
        int[] out = pixels.clone();
        float centre = x + w / 2f, half = w / 2f;
        for (int row = Math.max(0, y); row < Math.min(height, y + h); row++) {
            float a = amount * (float) Math.sin(Math.PI * (row + .5f - y) / h);
            for (int col = Math.max(0, x); col < Math.min(width, x + w); col++) {
                float t = (col + .5f - centre) / half;
                float srcX = centre + half * t * (1 + a * (1 - Math.abs(t)));
                out[row * width + col] = pixels[row * width + clamp((int) Math.floor(srcX), 0, width - 1)];
            }
        }
        return createBitmap(out, width, height);
    }

    /**
     * Bulges the ellipse inside the region about its centre: a destination pixel at radius r (0 to
     * 1) takes the source pixel at r * (1 - a * (1 - r)), which magnifies the centre most and
     * leaves the ellipse's edge unmoved.
     */
    public Bitmap extendXYBitmapPixels(Bitmap src, int progress, int x, int y, int w, int h) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = pixelsOf(src);
        int[] out = pixels.clone();
        float a = progress / 16f;
        float cx = x + w / 2f, cy = y + h / 2f, rx = w / 2f, ry = h / 2f;
        for (int row = Math.max(0, y); row < Math.min(height, y + h); row++) {
            for (int col = Math.max(0, x); col < Math.min(width, x + w); col++) {
                float nx = (col + .5f - cx) / rx, ny = (row + .5f - cy) / ry;
                float r = (float) Math.sqrt(nx * nx + ny * ny);
                if (r >= 1)
                    continue;
                float f = 1 - a * (1 - r);
                int srcX = clamp((int) Math.floor(cx + nx * f * rx), 0, width - 1);
                int srcY = clamp((int) Math.floor(cy + ny * f * ry), 0, height - 1);
                out[row * width + col] = pixels[srcY * width + srcX];
            }
        }
        return createBitmap(out, width, height);
    }

    private static int[] pixelsOf(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static Bitmap createBitmap(int[] pixels, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Decodes the file, sampled down while it stays at least twice the bounds, then fits it into
     * them. Null when the file cannot be decoded.
     */
    public Bitmap getExactSizeBitmap(String path, int maxWidth, int maxHeight, boolean filter) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null)
            return null;
        Bitmap bitmap = getExactSizeBitmap(decoded, maxWidth, maxHeight, filter);
        if (bitmap != decoded)
            decoded.recycle();
        return bitmap;
    }

    /**
     * Scales the bitmap down to fit maxWidth x maxHeight, keeping its aspect. A bitmap that already
     * fits is returned itself.
     */
    public Bitmap getExactSizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean filter) {
        if (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)
            return bitmap;
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), filter);
    }

    /**
     * The app's folder under the public Pictures directory, made when missing. It is named from the
     * storage root, the root that the FileProvider's external-path shares.
     */
    public File getFileDirectory() {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), FOLDER_NAME);
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the bitmap as a JPEG into getFileDirectory(); a null name gets a new unique one.
     * Returns the file's path, or null when it cannot be written.
     */
    public String saveBitmap(Bitmap bitmap, String name) {
        try {
            File file = name == null ? File.createTempFile("IMG_", ".jpg", getFileDirectory())
                    : new File(getFileDirectory(), name);
            try (OutputStream out = new FileOutputStream(file)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? file.getAbsolutePath() : null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    public void updateGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }

    public void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Deletes the media-store rows of the file, found by its path; a file without rows is left.
     */
    public void deleteFileFromMediaStore(ContentResolver resolver, File file) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = resolver.query(images, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            while (cursor != null && cursor.moveToNext())
                resolver.delete(ContentUris.withAppendedId(images, cursor.getLong(0)), null, null);
        }
    }

    public String selectedImage(Context context, Intent data) {
        return selectedImage(context, data.getData(), ".jpg");
    }

    /**
     * Copies the image that uri names into the cache folder and returns the copy's path, or null
     * when it cannot be read.
     */
    public String selectedImage(Context context, Uri uri, String extension) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null)
                return null;
            File file = File.createTempFile("picked_", extension, context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public Bitmap loadBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
