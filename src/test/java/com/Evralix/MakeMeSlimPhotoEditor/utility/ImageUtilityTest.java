/*
 * Checks ImageUtility's pixel transforms, the filter-preview loader and saveBitmap on small
 * generated images.
 */
package com.Evralix.MakeMeSlimPhotoEditor.utility;

import android.graphics.Bitmap;

import com.Evralix.MakeMeSlimPhotoEditor.asyncTask.CreateFiltersPreviewAsync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilityTest {

    private final ImageUtility imageUtility = ImageUtility.getInstance();

    /**
     * Fills each pixel with an opaque colour computed from x and y. The modulus keeps the value
     * within the 24 colour bits before full alpha is OR-ed in.
     */
    private static Bitmap noise(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                bitmap.setPixel(x, y, 0xFF000000 | (x * 7919 + y * 104729) % 0xFFFFFF);
        return bitmap;
    }

    @Test
    public void loaderGivesNullOutsideTheFourTools() {
        Bitmap image = noise(40, 40);
        // Tool arguments on either side of the accepted ones, 4 and -1, must make loadInBackground
        // return null rather than a preview.
        assertNull(new CreateFiltersPreviewAsync(RuntimeEnvironment.getApplication(), 4, image, null, 5, 0, 0).loadInBackground());
        assertNull(new CreateFiltersPreviewAsync(RuntimeEnvironment.getApplication(), -1, image, null, 5, 0, 0).loadInBackground());
    }

    @Test
    public void progressZeroKeepsEveryPixel() {
        Bitmap image = noise(40, 40);
        // With progress 0, every transform must return a bitmap equal to the input in size and in
        // every pixel, since sameAs compares both.
        assertTrue(imageUtility.stretchBitmap(image, 0, 10, 10).sameAs(image));
        assertTrue(imageUtility.shrinkBitmapPixels(image, 0, 5, 5, 30, 30).sameAs(image));
        assertTrue(imageUtility.extendBitmapPixels(image, 0, 5, 5, 30, 30).sameAs(image));
        assertTrue(imageUtility.extendXYBitmapPixels(image, 0, 5, 5, 30, 30).sameAs(image));
    }

    @Test
    public void regionPartlyOutsideTheBitmapIsClipped() {
        Bitmap image = noise(40, 40);
        // The checks treat each region as starting at column 20 and row -10 and ending before row
        // 30. Each result must differ somewhere, yet every pixel left of column 20, or at row 30
        // and below, must equal the input.
        for (Bitmap result : new Bitmap[]{imageUtility.shrinkBitmapPixels(image, 15, 20, -10, 40, 40),
                imageUtility.extendBitmapPixels(image, 15, 20, -10, 40, 40),
                imageUtility.extendXYBitmapPixels(image, 8, 20, -10, 40, 40)}) {
            assertFalse(result.sameAs(image));
            for (int x = 0; x < 40; x++)
                for (int y = 0; y < 40; y++)
                    if (x < 20 || y >= 30)
                        assertEquals(image.getPixel(x, y), result.getPixel(x, y));
        }
    }

    @Test
    public void saveBitmapGivesNullWhenTheFolderCannotBeWritten() throws Exception {
        File dir = imageUtility.getFileDirectory();
        // The first save creates the folder and a file in it. The folder is then emptied, deleted
        // and replaced by a plain file of the same name, after which saveBitmap must return null.
        assertTrue(new File(imageUtility.saveBitmap(noise(8, 8), null)).isFile());
        for (File file : dir.listFiles())
            file.delete();
        dir.delete();
        assertTrue(dir.createNewFile()); // a plain file where the folder should be
        assertNull(imageUtility.saveBitmap(noise(8, 8), null));
        dir.delete();
    }
}
