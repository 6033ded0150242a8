/*
 * Shows an edited photo after it is saved, and lets the user share it or save a side-by-side
 * before/after composite. getBundle supplies the original and edited paths that onCreate reads.
 * onViewCreated sizes the container from the edited image's aspect ratio, loads the images with
 * Glide, and wires the bottom bar to selectedTab. Tapping the ViewSwitcher toggles between the
 * single edited image and the composite, and tvPath shows the matching path. beforeAfterUrl is
 * filled lazily by saveBeforeAfterImage, from the save tab or when sharing while the composite is
 * shown. Once set, it is reused.
 */
package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.Evralix.MakeMeSlimPhotoEditor.baseclass.BaseActivity;
import com.Evralix.MakeMeSlimPhotoEditor.utility.AppUtilityMethods;
import com.Evralix.MakeMeSlimPhotoEditor.utility.ImageUtility;
import com.bumptech.glide.Glide;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

public class DoneFragment extends Fragment {

    @BindView(R.id.bottomBar)
    BottomBar bottomBar;
    @BindView(R.id.tvPath)
    TextView tvPath;
    @BindView(R.id.contFrame)
    FrameLayout contFrame;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.imgBefore)
    ImageView imgBefore;
    @BindView(R.id.imgAfter)
    ImageView imgAfter;
    @BindView(R.id.viewSwitcher)
    ViewSwitcher viewSwitcher;

    /**
     * Path of the unedited image, shown as the "before" half.
     */
    private String realUrl;
    /**
     * Path of the edited image. It is shared while the single view is shown, and delete removes
     * it.
     */
    private String newUrl;
    /**
     * Null until the composite has been written. Non-null also means the composite is already
     * saved.
     */
    private String beforeAfterUrl;
    private AppUtilityMethods appUtilityMethods;
    /**
     * Makes the first onTabSelected call after onViewCreated a no-op, while reselecting a tab
     * always acts.
     */
    private boolean isInitialSelection;

    /**
     * These keys must match the ones onCreate reads.
     */
    public static Bundle getBundle(String path, String newPath) {
        Bundle bundle = new Bundle();
        bundle.putString("real_url", path);
        bundle.putString("new_url", newPath);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been created with arguments, as getBundle provides.
        newUrl = getArguments().getString("new_url");
        realUrl = getArguments().getString("real_url");
        appUtilityMethods = AppUtilityMethods.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseActivity)getActivity()).updateActionBarText(getString(R.string.save_and_share));
        ((MainActivity) getActivity()).showMenuDone(false);

        View view = inflater.inflate(R.layout.frag_done, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Get the width and height depending on the ratio of images
     */
    public Point getWidthHeight(Context context) {
        DisplayMetrics displayMetrics = appUtilityMethods.getDisplayMatrics(context);
        int actionBarHeight = appUtilityMethods.getActionBarHeight(context);

        // A small decode of the edited file, used only for its aspect ratio and then recycled.
        Bitmap bmp = ImageUtility.getInstance().getExactSizeBitmap(newUrl, 100, 100, false);
        float height = bmp.getHeight();
        // Width is doubled because the composite shows the before and after images side by side.
        float width = bmp.getWidth() * 2.0f; // background will have double width
        bmp.recycle();

        // Fits the container to the screen width, then caps its height at screen height minus four
        // action bars and the ad. Example: for 1080x1920, action bar 168 and ad 150, the cap is
        // 1098. A 40x100 image gives a ratio of 0.8 and a height of 1350, so it becomes 1098 high
        // and 878 wide.
        float ratio = width / height;
        float resHeight = displayMetrics.widthPixels / ratio;
        float resWidth = displayMetrics.widthPixels;
        if (resHeight > (displayMetrics.heightPixels - actionBarHeight * 4 - BaseActivity.adViewHeight)) {
            resHeight = displayMetrics.heightPixels - actionBarHeight * 4 - BaseActivity.adViewHeight;
            resWidth = resHeight * ratio;
        }
        return new Point((int) resWidth, (int) resHeight);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isInitialSelection = true;
        Point size = getWidthHeight(getActivity());
        // set the container width/height according to image's width-height ratio
        ViewGroup.LayoutParams layoutParams = contFrame.getLayoutParams();
        layoutParams.width = size.x;
        layoutParams.height = size.y;
        contFrame.setLayoutParams(layoutParams);

        tvPath.setText(newUrl);

        // imageView holds the single edited view, while imgBefore and imgAfter form the composite.
        Glide.with(getActivity()).load(newUrl).placeholder(R.color.black_alpha).into(imageView);
        Glide.with(getActivity()).load(realUrl).placeholder(R.color.black_alpha).into(imgBefore);
        Glide.with(getActivity()).load(newUrl).placeholder(R.color.black_alpha).into(imgAfter);

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                if (isInitialSelection) isInitialSelection = false;
                else selectedTab(tabId);
            }
        });
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                selectedTab(tabId);
            }
        });
    }

    /**
     * Instagram, Facebook and the generic share show the interstitial first if it has loaded;
     * WhatsApp does not. A false return from a share helper shows a snackbar. Save writes the
     * composite only when the composite is shown and has not been written yet.
     */
    private void selectedTab(int tabId) {
        if (tabId == R.id.tab_instagram) {
            if (MainActivity.interstitial.isLoaded())
                MainActivity.interstitial.show(); // Show ad...
            if (!appUtilityMethods.shareImageOnInstagram(getActivity(), getSelectedUrlToShare()))
                appUtilityMethods.showSnakeBar(imageView, getString(R.string.instagram_not_installed));
        } else if (tabId == R.id.tab_whatsapp) {

            if (!appUtilityMethods.shareImageOnWhatsApp(getActivity(), getSelectedUrlToShare()))
                appUtilityMethods.showSnakeBar(imageView, getString(R.string.whatsapp_not_installed));
        } else if (tabId == R.id.tab_fb) {
            if (MainActivity.interstitial.isLoaded())
                MainActivity.interstitial.show(); // Show ad...
            if (!appUtilityMethods.shareImageOnFacebook(getActivity(), getSelectedUrlToShare()))
                appUtilityMethods.showSnakeBar(imageView, getString(R.string.facebook_not_installed));
        } else if (tabId == R.id.tab_share) {
            if (MainActivity.interstitial.isLoaded())
                MainActivity.interstitial.show(); // Show ad...
            appUtilityMethods.shareImage(getActivity(), getSelectedUrlToShare(), null);

        } else if (tabId == R.id.tab_save) {
            // In the single view the edited file already exists on disk, so there is nothing to
            // save.
            if (viewSwitcher.getCurrentView() == imageView) {
                appUtilityMethods.showSnakeBar(imageView, getString(R.string.alreadySaved));
            } else if (beforeAfterUrl == null) {
                saveBeforeAfterImage();
            } else
                appUtilityMethods.showSnakeBar(imageView, getString(R.string.alreadySaved));
        }
    }

    /**
     * Save the before-after image...
     */
    private void saveBeforeAfterImage() {
        // 1. save the bitmap from the view
        Bitmap bmp = ImageUtility.getInstance().loadBitmapFromView(contFrame);
        // saveBitmap's result may be null. The captured bitmap is recycled once it has been
        // written.
        beforeAfterUrl = ImageUtility.getInstance().saveBitmap(bmp, null);
        bmp.recycle();
        viewSwitcher.setVisibility(View.GONE);
        viewSwitcher.setVisibility(View.VISIBLE);

        // 2. Update the text bar
        if (beforeAfterUrl != null) {
            tvPath.setText(beforeAfterUrl);
            appUtilityMethods.showSnakeBar(imageView, getString(R.string.savedSuccessfully));
        }
    }

    @OnClick(R.id.viewSwitcher)
    void onClick(View view) {

        switch (view.getId()) {
            case R.id.viewSwitcher:
                // The text is set for the view that showNext is about to bring in. Leaving the
                // single view shows the composite's path, or a prompt to save it.
                if (viewSwitcher.getCurrentView() == imageView) {
                    if (beforeAfterUrl != null)
                        tvPath.setText(beforeAfterUrl);
                    else
                        tvPath.setText(R.string.pushToSave);
                } else
                    tvPath.setText(newUrl);
                viewSwitcher.showNext();
                break;
        }
    }

    /**
     * Based on which is visible, the selected url to be shared will change...
     */
    private String getSelectedUrlToShare() {
        // Has a side effect: sharing the composite saves it first if needed. It can return null if
        // that save fails.
        if (viewSwitcher.getCurrentView() == imageView)
            return newUrl;
        else {
            if (beforeAfterUrl == null)
                saveBeforeAfterImage();
            return beforeAfterUrl;
        }
    }

    /**
     * Removes the edited file, then leaves this screen through the activity's back handling.
     */
    public void delete() {
        ImageUtility.getInstance().deleteFile(newUrl);
        getActivity().onBackPressed();
    }
}
