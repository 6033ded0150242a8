/*
 * Checks the My Work gallery screen end to end. openMyWork must run first in each test: it seeds
 * the media store and storage with PNGs whose modification times rise with their index, then
 * starts MainActivity, opens the gallery and waits for its list. It also sets the activity and
 * gallery fields that cell and deleteShown read. The tests then tap and long-press cells, use the
 * toolbar delete item and its dialog, and check the adapter, the files on disk and the media-store
 * rows.
 */
package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.Evralix.MakeMeSlimPhotoEditor.utility.ImageUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.Evralix.MakeMeSlimPhotoEditor.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private MainActivity activity;
    private GalleryFragment gallery;

    /**
     * Writes the images (the first one oldest), then opens My Work and waits for its listing.
     */
    private File[] openMyWork(int images) throws Exception {
        File[] files = new File[images];
        for (int i = 0; i < images; i++) {
            // the image is added as apps do on newer Android: a media-store row first, then its file
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, "image" + i + ".png");
            // RELATIVE_PATH makes the store place the file in a subfolder of Pictures with the
            // same name as ImageUtility's save folder.
            row.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/"
                    + ImageUtility.getInstance().getFileDirectory().getName());
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            // The DATA column of the row just inserted gives the path the store chose, and the PNG
            // is then written to that path.
            try (Cursor cursor = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                files[i] = new File(cursor.getString(0));
            }
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                // Each image gets its own width (10, 11, 12, ...), so no two files hold the same
                // picture.
                out.write(png(Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888)));
            }
            // Times step by 3,000,000,000 ms. With three images, files[2] is newest at
            // 1,006,000,000,000 and should be listed first. i is widened to long before the
            // multiply, so the product does not overflow.
            files[i].setLastModified(1_000_000_000_000L + i * 3_000_000_000L);
        }
        activity = start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.bCreations);
        gallery = (GalleryFragment) activity.getFragmentManager().findFragmentByTag(GalleryFragment.class.getName());
        // Polls up to 2000 times, about 10 s of real sleeps, for the list to become visible. With
        // no images the list stays hidden, so the wait is skipped.
        for (int i = 0; i < 2000 && gallery.recyclerView.getVisibility() != View.VISIBLE && images > 0; i++) {
            Thread.sleep(5);
            idle();
        }
        idle();
        return files;
    }

    private View cell(int position) {
        idle(); // a change of the data is shown at the next layout
        return gallery.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean deleteShown() {
        return activity.toolbar.getMenu().findItem(R.id.action_delete).isVisible();
    }

    @Test
    public void myWorkListsNewestFirstOrSaysEmpty() throws Exception {
        // The empty case skips the polling, so the test sleeps and idles itself before it expects
        // the empty text.
        openMyWork(0);
        Thread.sleep(50);
        idle();
        assertEquals(View.VISIBLE, gallery.txtEmpty.getVisibility());

        // A second call starts a fresh activity. Newest first, the cell at position 0 must open
        // the viewer on files[2].
        File[] files = openMyWork(3);
        assertEquals(View.GONE, gallery.txtEmpty.getVisibility());
        assertEquals(3, gallery.recyclerView.getAdapter().getItemCount());
        cell(0).performClick();
        idle();
        PhotoViewFragment viewer = (PhotoViewFragment) activity.getFragmentManager().findFragmentByTag(PhotoViewFragment.class.getName());
        assertEquals(files[2].getPath(), ((com.Evralix.MakeMeSlimPhotoEditor.model.Gallery)
                viewer.getArguments().getParcelableArrayList("list").get(0)).getImgPath());
    }

    @Test
    public void tapOpensTheViewerAtThatImageAndSwipesOn() throws Exception {
        openMyWork(3);
        cell(1).performClick();
        idle();
        PhotoViewFragment viewer = (PhotoViewFragment) activity.getFragmentManager().findFragmentByTag(PhotoViewFragment.class.getName());
        assertEquals(1, viewer.viewPager.getCurrentItem());
        viewer.viewPager.arrowScroll(View.FOCUS_RIGHT);
        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertEquals(3, viewer.viewPager.getAdapter().getCount());
    }

    /**
     * Counts media-store rows whose DATA path equals this file, so deletion is checked in the
     * store as well as on disk.
     */
    private int mediaRows(File file) {
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void selectionAndDelete() throws Exception {
        File[] files = openMyWork(3);
        assertEquals(1, mediaRows(files[1]));
        // A long press starts a selection and shows the delete item. A plain tap on the only
        // selected cell clears the selection and hides the item.
        cell(0).performLongClick();
        assertTrue(deleteShown());
        cell(0).performClick();
        assertFalse(deleteShown());

        cell(0).performLongClick();
        cell(1).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Cancelling removes nothing and leaves cells 0 and 1 selected, so the next delete needs
        // no new selection.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(3, gallery.recyclerView.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Newest first, cells 0 and 1 hold files[2] and files[1]. Only files[0] and its media row
        // survive, and the emptied selection hides delete.
        assertEquals(1, gallery.recyclerView.getAdapter().getItemCount());
        assertEquals(1, gallery.recyclerView.getChildCount());
        assertFalse(files[2].exists() || files[1].exists());
        assertTrue(files[0].exists());
        assertFalse(deleteShown());
        for (int i = 0; i < 3; i++)
            assertEquals(i == 0 ? 1 : 0, mediaRows(files[i]));
    }

    @Test
    public void backClearsASelectionFirst() throws Exception {
        openMyWork(2);
        cell(0).performLongClick();
        // The first back press only clears the selection and stays on the gallery; the second
        // returns to HomeFragment.
        activity.onBackPressed();
        idle();
        assertFalse(deleteShown());
        assertTrue(gallery.isVisible());
        activity.onBackPressed();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
    }
}
