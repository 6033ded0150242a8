/*
 * Hosts the fragments on one toolbar screen, loads a banner and an interstitial ad, and routes
 * each home action through permission checks. checkPermission stores the requested action so that,
 * when a permission result arrives, it can run again with the same action. A gallery or camera
 * result becomes a file path that opens MainFragment. action and the capture uri are saved with
 * the instance state and restored in onCreate, so a result that arrives after recreation can still
 * be handled. Back presses go first to an open MainFragment, then to a visible GalleryFragment.
 */
package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.Evralix.MakeMeSlimPhotoEditor.baseclass.BaseActivity;
import com.Evralix.MakeMeSlimPhotoEditor.utility.AppUtilityMethods;
import com.Evralix.MakeMeSlimPhotoEditor.utility.ImageUtility;
import com.Evralix.MakeMeSlimPhotoEditor.utility.PermissionsUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends BaseActivity {

    AdView adView;
    /**
     * Values passed to checkPermission to choose which flow to start.
     */
    public static final String ACTION_CAMERA = "CAMERA", ACTION_GALLERY = "GALLERY", ACTION_GALLERY_CREATIONS = "ACTION_GALLERY_CREATIONS";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Static so HomeFragment can show it without a reference to this activity; onCreate replaces
     * it each time the activity is created.
     */
    public static InterstitialAd interstitial;

    /**
     * Holds the capture target returned by openCamera until onActivityResult reads it; it is
     * cleared after use.
     */
    private Uri uri;
    private ImageUtility imageUtility;
    private AppUtilityMethods appUtilityMethods;
    private PermissionsUtility permissionsUtility;

    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        appUtilityMethods = AppUtilityMethods.getInstance();
        permissionsUtility = PermissionsUtility.getInstance();
        imageUtility = ImageUtility.getInstance();
        // A pending permission request or camera capture survives the activity being recreated.
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            uri = savedInstanceState.getParcelable("uri");
        }

        //ad is available here

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("INSERT YOUR DEVICE ID HERE").build();// for test ads use this
        adView.loadAd(adRequest);
        // The banner's height is not known until layout, so it is read from a layout callback
        // rather than here.
        readAdViewHeightAfterLayout(adView);

        //interstial is available here

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        interstitial.loadAd(new AdRequest.Builder().build());

        // The home screen is added on every creation, including recreation.
        replaceFragment(HomeFragment.class.getName(), null, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action", action);
        outState.putParcelable("uri", uri);
    }

    private void readAdViewHeightAfterLayout(final View view) {
        if (view != null) {
            ViewTreeObserver vto = view.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener removes itself on its first call, so the height is read
                            // once; the older method name is used below API level 16, where the
                            // newer one does not exist.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        adViewHeight = view.getHeight();
                    }
                });
            }
        }
    }

    public void checkPermission(String action) {
        this.action = action;

        // If storage permission is not yet granted, nothing starts here; the stored action lets
        // onRequestPermissionsResult try again after a grant.
        if (permissionsUtility.checkStoragePermission(this)) {
            // Camera needs camera permission as well as storage permission; the returned uri is
            // kept so the capture result can be read later.
            if (action.equals(ACTION_CAMERA)) {
                if (permissionsUtility.checkCameraPermission(this)) {
                    uri = appUtilityMethods.openCamera(this);
                }
            } else if (action.equals(ACTION_GALLERY)) {
                appUtilityMethods.openGallery(this);
            } else if (action.equals(ACTION_GALLERY_CREATIONS)) {
                replaceFragment(GalleryFragment.class.getName(), HomeFragment.class.getName(), null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 101:
            // Both request codes retry the saved action, but only when the first requested
            // permission was granted; a denial leaves the user on the current screen.
            case 102: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission(action);
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 201 reads the chosen image from the returned intent. Result 202 reads the image
        // from the uri that checkPermission stored, so it needs no intent data.
        if (requestCode == 201 && resultCode == RESULT_OK && data != null) {
            String path = imageUtility.selectedImage(this, data);
            gotoPhotoFragment(path, false);
        } else if (requestCode == 202 && resultCode == RESULT_OK && uri != null) {
            String path = imageUtility.selectedImage(this, uri, ".jpg");
            // Cleared so a later result cannot read the same capture again.
            uri = null;
            gotoPhotoFragment(path, true);
        }
    }

    private void gotoPhotoFragment(String path, boolean fromCamera) {
        replaceFragment(MainFragment.class.getName(), HomeFragment.class.getName(), MainFragment.getBundle(path));
    }

    @Override
    public void onBackPressed() {
        // Fragments are looked up by their class-name tags, the same names passed to
        // replaceFragment.
        MainFragment fragment = (MainFragment) getFragmentManager().findFragmentByTag(MainFragment.class.getName());
        GalleryFragment galleryFragment = (GalleryFragment) getFragmentManager().findFragmentByTag(GalleryFragment.class.getName());

        if (fragment != null) {
            fragment.onBackPressed();
        } else if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

}
