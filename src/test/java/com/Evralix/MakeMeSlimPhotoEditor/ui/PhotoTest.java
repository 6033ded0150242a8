/*
 * Checks how an image reaches the editor and what the Done screen does with it. The gallery and
 * camera buttons first ask for permission. The matching onRequestPermissionsResult then starts the
 * picker (request 201) or the capture (request 202). Each test feeds the result back through
 * Robolectric's shadow and finds MainFragment by its class-name tag. The save helper takes a
 * striped image through the editor's done item to DoneFragment, whose arguments and tabs the last
 * two tests check.
 */
package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.Evralix.MakeMeSlimPhotoEditor.utility.ImageUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.OutputStream;

import static com.Evralix.MakeMeSlimPhotoEditor.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * A one-entry results array for a single granted permission.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    @Test
    public void galleryPickOpensTheEditor() {
        MainActivity activity = start();
        click(activity, R.id.bGallery);
        // Robolectric records a permission request as an activity started for result. With storage
        // not yet granted, the button starts that request and nothing else.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode); // the permission request, and nothing else
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        MainFragment fragment = openImage(activity, Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888));
        // The 30 by 60 image must reach the editor at its full height of 60.
        assertEquals(60, shown(fragment.imageView).getHeight());
    }

    @Test
    public void permissionResultResumesOnlyWhenGranted() {
        MainActivity activity = start();
        click(activity, R.id.bGallery);
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Neither a denial nor an empty results array, which Android delivers when the request is
        // cancelled, may start the picker.
        activity.onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(101, storage, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Once the permission is granted and a granted result arrives, the gallery picker starts
        // under request code 201.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(101, storage, GRANTED);
        assertEquals(201, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        MainActivity activity = start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.bCamera);
        // Storage is already granted, so only the camera permission is requested, under code 102.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, GRANTED);

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(202, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a 40 by 20 PNG to the EXTRA_OUTPUT uri, as a camera app would. It then
        // returns RESULT_OK with no data, so the editor must get the photo from the output
        // location rather than from the result.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(png(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();

        MainFragment fragment = (MainFragment) activity.getFragmentManager().findFragmentByTag(MainFragment.class.getName());
        assertEquals(40, shown(fragment.imageView).getWidth());
    }

    @Test
    public void cameraSurvivesRecreationAtThePermissionDialogAndInTheCamera() throws Exception {
        MainActivity activity = start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.bCamera);
        // The activity is recreated while the permission dialog is up and again while the camera
        // is open. The capture must still lead to the editor after both; the result goes to the
        // newest activity.
        activity = controller.recreate().get();
        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, GRANTED);

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        activity = controller.recreate().get();
        try (OutputStream out = activity.getContentResolver().openOutputStream(capture.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(png(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(MainFragment.class.getName()));
    }

    /**
     * Opens a 60 by 90 striped image, taps the done item and returns the DoneFragment found by its
     * tag.
     */
    private static DoneFragment save(MainActivity activity) {
        openImage(activity, stripes(60, 90));
        shadowOf(activity).clickMenuItem(R.id.action_done);
        idle();
        return (DoneFragment) activity.getFragmentManager().findFragmentByTag(DoneFragment.class.getName());
    }

    @Test
    public void doneSavesTheImageAndOpensTheDoneScreen() {
        MainActivity activity = start();
        DoneFragment done = save(activity);

        // new_url must be a file in ImageUtility's folder that keeps the full 90-pixel height and
        // was handed to the media scanner. real_url must lie in the cache folder.
        String saved = done.getArguments().getString("new_url");
        assertEquals(ImageUtility.getInstance().getFileDirectory(), new File(saved).getParentFile());
        assertEquals(90, BitmapFactory.decodeFile(saved).getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));
        assertTrue(done.getArguments().getString("real_url").startsWith(activity.getCacheDir().getPath()));
    }

    /**
     * Idles first so that a snackbar just posted is on screen, then reads its text view.
     */
    private static String snackbar(Activity activity) {
        idle();
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void doneScreenSavesThePairOnceAndShares() {
        MainActivity activity = start();
        DoneFragment done = save(activity);
        File folder = ImageUtility.getInstance().getFileDirectory();
        int files = folder.listFiles().length;

        click(activity, R.id.viewSwitcher);
        // Tapping the switcher must bring up the view that holds imgBefore.
        assertEquals(done.imgBefore.getParent(), done.viewSwitcher.getCurrentView());
        click(activity, R.id.tab_save);
        // The first save adds exactly one file to the folder. A second tap adds none and reports
        // that the image is already saved.
        assertEquals(files + 1, folder.listFiles().length);
        assertEquals(activity.getString(R.string.savedSuccessfully), snackbar(activity));
        click(activity, R.id.tab_save);
        assertEquals(files + 1, folder.listFiles().length);
        assertEquals(activity.getString(R.string.alreadySaved), snackbar(activity));

        click(activity, R.id.tab_whatsapp);
        // With no package installed for tab_whatsapp, only a snackbar appears. After the test
        // installs the package that tab_instagram targets, that tab sends ACTION_SEND to it with
        // an EXTRA_STREAM.
        assertEquals(activity.getString(R.string.whatsapp_not_installed), snackbar(activity));
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        click(activity, R.id.tab_instagram);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        click(activity, R.id.tab_share);
        // The general share tab wraps its intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
