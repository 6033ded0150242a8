/*
 * Stateless helpers behind one lazily made instance. They cover intents that pick an image from
 * the media store or capture one with the camera, the pixel height of the theme's action bar,
 * sharing a file to one app or a chooser, and a long Snackbar. Both the camera and share paths
 * turn files into content uris with FILE_PROVIDER_AUTHORITY, so the files they name must lie under
 * a path the provider declares. Picker and camera results come back in the activity's
 * onActivityResult under request codes 201 and 202.
 */
package com.Evralix.MakeMeSlimPhotoEditor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.IOException;

/**
 * Screen sizes, the gallery and camera intents, sharing and messages.
 */
public class AppUtilityMethods {

    /**
     * Must match the provider's authority in AndroidManifest.xml.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.Evralix.MakeMeSlimPhotoEditor.fileprovider";

    /**
     * The class holds no other state, so one shared instance serves every caller.
     */
    private static AppUtilityMethods instance;

    public static AppUtilityMethods getInstance() {
        if (instance == null)
            instance = new AppUtilityMethods();
        return instance;
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The picked image's uri arrives in the activity's onActivityResult with request code 201.
        activity.startActivityForResult(intent, 201);
    }

    /**
     * Starts the camera on a new file in the cache folder and returns that file's uri, or null
     * when the file cannot be made.
     */
    public Uri openCamera(Activity activity) {
        try {
            // A new, uniquely named file on each call, so a second shot does not overwrite the
            // first.
            File file = File.createTempFile("camera_", ".jpg", activity.getCacheDir());
            // The cache folder must be among the provider's declared paths, or getUriForFile
            // throws IllegalArgumentException, which this catch does not cover.
            Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write the full-size photo into the uri; the image ends up in
            // that file rather than in the result intent.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, 202);
            // The caller keeps this uri to read the photo when request code 202 returns.
            return uri;
        } catch (IOException e) {
            return null;
        }
    }

    public DisplayMetrics getDisplayMatrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Example: an action bar size of 56dp at density 3 resolves to 168 pixels; a theme without
        // the attribute gives 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
            return TypedValue.complexToDimensionPixelSize(value.data, getDisplayMatrics(context));
        return 0;
    }

    public boolean shareImageOnInstagram(Activity activity, String path) {
        return shareImageOnApp(activity, path, "com.instagram.android");
    }

    public boolean shareImageOnWhatsApp(Activity activity, String path) {
        return shareImageOnApp(activity, path, "com.whatsapp");
    }

    public boolean shareImageOnFacebook(Activity activity, String path) {
        return shareImageOnApp(activity, path, "com.facebook.katana");
    }

    private boolean shareImageOnApp(Activity activity, String path, String packageName) {
        try {
            // Only checks that the package is installed. A missing package returns false before
            // anything starts, so the caller can tell that case from a share that started.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        shareImage(activity, path, packageName);
        return true;
    }

    /**
     * Sends the image to packageName, or through the system chooser when it is null.
     */
    public void shareImage(Activity activity, String path, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The path must lie under a path the provider declares, or getUriForFile throws
        // IllegalArgumentException.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, new File(path)));
        // Grants the receiving app temporary read access to this uri; without it the target cannot
        // open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            intent.setPackage(packageName);
            // startActivity throws ActivityNotFoundException if the installed package has no
            // activity that accepts an image send.
            activity.startActivity(intent);
        } else {
            // A null title leaves the chooser with the system's default heading.
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    public void showSnakeBar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }
}
