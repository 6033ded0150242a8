/*
 * Robolectric tests of the editor. Each test opens a synthetic image through the Screens helpers,
 * picks a tool tab, moves the slider, waits for the preview bitmap and checks its pixels against
 * the source. rows gives every row its own colour, so row shifts can be traced. The region tests
 * count colour changes along the middle row of a stripes image to tell whether the region narrowed
 * or widened. Each test calls open itself, so activity and fragment are fresh per test, and
 * preview must follow open and a tab click.
 */
package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.Evralix.MakeMeSlimPhotoEditor.component.WaistView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.Evralix.MakeMeSlimPhotoEditor.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    private MainActivity activity;
    private MainFragment fragment;

    private void open(Bitmap image) {
        activity = start();
        fragment = openImage(activity, image);
    }

    /**
     * Start, then move the slider and release it, and wait for the preview.
     */
    private Bitmap preview(int progress) throws InterruptedException {
        // btnStart must be showing after the tab click.
        click(activity, R.id.btnStart);
        SeekBar seekBar = fragment.seekBar;
        // Kept so the loop below can recognise a new preview by object identity.
        Bitmap before = shown(fragment.imageView);
        seekBar.setProgress(progress);
        // setProgress alone does not fire onStopTrackingTouch, so the release goes through the
        // listener Robolectric recorded on the seek bar.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Checks up to 2000 times, sleeping 5 ms and calling idle between checks, about 10 seconds
        // in all. If no new bitmap appears, the old one is returned and the assertions then fail.
        for (int i = 0; i < 2000 && shown(fragment.imageView) == before; i++) {
            Thread.sleep(5);
            idle();
        }
        return shown(fragment.imageView);
    }

    private static Bitmap rows(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                bitmap.setPixel(x, y, 0xFF000000 | y * 0x010203);
        return bitmap;
    }

    @Test
    public void heightStretchesTheBandBetweenTheHandles() throws Exception {
        Bitmap image = rows(100, 300);
        open(image);
        click(activity, R.id.tab_height);
        // Moves the hip handle 30 pixels down, and the first 30 rows are expected to stay as they
        // are.
        drag(fragment.viewHip, 0, 30);
        Bitmap result = preview(20);

        // Only the height may change; the width stays at 100.
        assertEquals(100, result.getWidth());
        assertEquals(320, result.getHeight()); // 300 / 15 / max 20 = 1 row per step
        for (int y = 0; y < 30; y++)
            assertEquals(image.getPixel(50, y), result.getPixel(50, y));
        // The bottom 20 rows are expected shifted down by the 20 added rows, so source row 299
        // lands at 319.
        for (int y = 0; y < 20; y++)
            assertEquals(image.getPixel(50, 299 - y), result.getPixel(50, 319 - y));
    }

    /**
     * Colour changes across the middle half of the guide's region, on its middle row: before, after.
     */
    private static int[] middleEdges(Bitmap result, WaistView guide) {
        // Example: a region at x 40 with width 80 samples columns 60 to 100 of its middle row.
        int row = guide.y + guide.h / 2, from = guide.x + guide.w / 4, to = guide.x + guide.w * 3 / 4;
        // The "before" count comes from a fresh stripes(160, 160), the same image that open was
        // given.
        return new int[]{edges(stripes(160, 160), row, from, to), edges(result, row, from, to)};
    }

    private int[] regionEdges(int tab, int progress) throws Exception {
        open(stripes(160, 160));
        click(activity, tab);
        Bitmap result = preview(progress);
        assertEquals(160, result.getWidth());
        assertEquals(160, result.getHeight());
        for (int x = 0; x < 160; x++) // the row above the region is unchanged
            assertEquals(stripes(160, 160).getPixel(x, 0), result.getPixel(x, fragment.waistView.y - 1));
        return middleEdges(result, fragment.waistView);
    }

    @Test
    public void waistNarrowsTheStripesInsideTheRegion() throws Exception {
        int[] edges = regionEdges(R.id.tab_waist, 15);
        // More colour changes in the same span mean the stripes got narrower.
        assertTrue(edges[1] > edges[0]);
    }

    @Test
    public void hipWidensTheStripesInsideTheRegion() throws Exception {
        int[] edges = regionEdges(R.id.tab_hip, 15);
        // Fewer changes in the same span mean the stripes got wider.
        assertTrue(edges[1] < edges[0]);
    }

    @Test
    public void breastBulgesBothOvals() throws Exception {
        open(stripes(160, 160));
        click(activity, R.id.tab_breast);
        Bitmap result = preview(8);
        for (WaistView oval : new WaistView[]{fragment.breastView1, fragment.breastView2}) {
            int[] edges = middleEdges(result, oval);
            // Both ovals are checked against the one result, so a single preview must bulge both
            // regions.
            assertTrue(edges[1] < edges[0]);
        }
    }

    @Test
    public void compareShowsTheBaseWhileHeld() throws Exception {
        open(stripes(160, 160));
        click(activity, R.id.tab_waist);
        Bitmap result = preview(10);
        // Holding compare must swap in another bitmap whose middle row has the source's change
        // count, meaning the base is shown.
        touch(fragment.imgCompare, MotionEvent.ACTION_DOWN, 5, 5);
        assertNotSame(result, shown(fragment.imageView));
        assertEquals(edges(stripes(160, 160), 80, 0, 160), edges(shown(fragment.imageView), 80, 0, 160));
        touch(fragment.imgCompare, MotionEvent.ACTION_UP, 5, 5);
        // Releasing must restore the very same preview object, not a recomputed copy.
        assertSame(result, shown(fragment.imageView));
    }

    @Test
    public void doneAppliesThePreview() throws Exception {
        open(stripes(160, 160));
        click(activity, R.id.tab_hip);
        // Copied so the check after done does not depend on the shown bitmap object staying
        // unchanged.
        Bitmap result = preview(10).copy(Bitmap.Config.ARGB_8888, false);
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertEquals(View.VISIBLE, fragment.bottomBar.getVisibility());
        click(activity, R.id.tab_hip); // the new base is shown again from here
        // sameAs compares size and pixels, so the new base must equal the preview exactly.
        assertTrue(shown(fragment.imageView).sameAs(result));
    }

    @Test
    public void doneWaitsForThePreviewBeingMade() throws Exception {
        open(stripes(160, 160));
        click(activity, R.id.tab_waist);
        preview(5);
        fragment.seekBar.setProgress(10);
        shadowOf(fragment.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(fragment.seekBar);
        // Done comes before any idle, while the progress-10 preview may still be in the works. A
        // visible seek bar shows that the editor stayed in edit mode.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(View.VISIBLE, fragment.seekBar.getVisibility());
    }

    @Test
    public void backStepsOutOneScreenAtATime() throws Exception {
        open(stripes(160, 160));
        click(activity, R.id.tab_waist);
        preview(5);
        // Each back press leaves one level: from the slider to the start button, then to the tool
        // tabs, then to home. idle is called before that last fragment check.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, fragment.btnStart.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, fragment.bottomBar.getVisibility());
        activity.onBackPressed();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
    }

    @Test
    public void handlesAndGuidesCannotLeaveTheImage() throws Exception {
        open(stripes(160, 160));
        click(activity, R.id.tab_height);
        // Dragging the hip handle up from the top must leave its translation at 0.
        drag(fragment.viewHip, 0, -30);
        assertEquals(0, fragment.viewHip.getTranslationY(), 0);
        float ankle = fragment.viewAnkle.getTranslationY();
        // The ankle handle starts at its lower limit, so a further drag down must not move it.
        drag(fragment.viewAnkle, 0, 30);
        assertEquals(ankle, fragment.viewAnkle.getTranslationY(), 0);

        activity.onBackPressed();
        click(activity, R.id.tab_waist);
        WaistView guide = fragment.waistView;
        // A drag far past the corner must stop the guide with its scaled box against the image's
        // right and bottom edges.
        drag(guide, 1000, 1000);
        float size = guide.getWidth() * guide.getScaleX();
        // getX() is the unscaled left plus translation, and the box is scaled about its centre.
        // Example: width 100, scale 0.5, getX() 30 gives a right edge of 30 + (100 + 50) / 2 =
        // 105.
        float right = guide.getX() + (guide.getWidth() + size) / 2, bottom = guide.getY() + (guide.getHeight() + size) / 2;
        // Half a pixel of slack covers float rounding in the clamp.
        assertEquals(fragment.imageView.getRight(), right, 0.5);
        assertEquals(fragment.imageView.getBottom(), bottom, 0.5);
    }
}
