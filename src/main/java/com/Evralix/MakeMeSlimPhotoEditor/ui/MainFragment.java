/*
 * Loads one image, sizes a frame to fit it on screen, and lets the user reshape it with four tools
 * chosen from the bottom bar: height, waist, hip and breast. The screen has three modes, told
 * apart by which views are visible: main (bottom bar), guide (btnStart with a draggable guide) and
 * slider (seekBar with the compare button). selectedTab enters guide mode. onClick converts the
 * guide's on-screen position into bitmap pixels and enters slider mode. Releasing the slider
 * restarts loader 0, which builds a CreateFiltersPreviewAsync from bitmap and the stored region.
 * applyChanges either makes the preview the new base image or saves it, and onBackPressed steps
 * back one mode.
 */
package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.Evralix.MakeMeSlimPhotoEditor.asyncTask.CreateFiltersPreviewAsync;
import com.Evralix.MakeMeSlimPhotoEditor.baseclass.BaseActivity;
import com.Evralix.MakeMeSlimPhotoEditor.component.MultiTouchListener;
import com.Evralix.MakeMeSlimPhotoEditor.component.OvalView;
import com.Evralix.MakeMeSlimPhotoEditor.component.WaistView;
import com.Evralix.MakeMeSlimPhotoEditor.utility.AppUtilityMethods;
import com.Evralix.MakeMeSlimPhotoEditor.utility.ImageUtility;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

/**
 * Editing screen for one image. bitmap is the current base image and previewBitmap the latest
 * preview made from it. Tabs choose a tool, guides mark the region, and the slider drives the
 * preview.
 */
public class MainFragment extends Fragment
{

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.waistView)
    WaistView waistView;
    @BindView(R.id.ovalView1)
    OvalView breastView1;
    @BindView(R.id.ovalView2)
    OvalView breastView2;
    @BindView(R.id.viewHip)
    View viewHip;
    @BindView(R.id.viewAnkle)
    View viewAnkle;
    @BindView(R.id.bottomBar)
    BottomBar bottomBar;

    @BindView(R.id.btnStart)
    Button btnStart;
    @BindView(R.id.imgCompare)
    View imgCompare;
    /**
     * bitmap is the base every preview is computed from, and previewBitmap holds the latest loader
     * result. showGuideView recycles the preview and applyChanges recycles the old base, so both
     * references can point at recycled bitmaps; readers check isRecycled first.
     */
    private Bitmap bitmap, previewBitmap;
    private String url;
    private AppUtilityMethods appUtilityMethods;
    private ImageUtility imageUtility;
    /**
     * Starts at 20 and is raised in onViewCreated to height / 15 for tall bitmaps. It is the
     * slider maximum for the height tab and the divisor in the pixels-per-step calculation, so
     * both must see the same value.
     */
    private int seekbarMaxValue = 20;
    /**
     * Set by onClick for the height tab in bitmap pixels: hip counts from the top of the bitmap
     * and ankle from the bottom. They are passed as ints to the height preview.
     */
    float ankle, hip;

    /**
     * isInitialSelection drops the first tab-select callback after the view is created.
     * secondInitial is set by applyChanges when a tab other than the first was in use, so one more
     * select callback is dropped after returning to this fragment.
     */
    private boolean isInitialSelection, secondInitial;
    /**
     * Index of the active tool: 0 height, 1 waist, 2 hip, 3 breast. It is set only by selectedTab
     * and read by the loader, onClick, showGuideView and the slider listener.
     */
    private int bottomBarSelectedPosition;

    /**
     * Builds the arguments that onCreate reads back under the key "url", so the fragment has to be
     * created with this bundle.
     */
    public static Bundle getBundle(String url)
    {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        appUtilityMethods = AppUtilityMethods.getInstance();
        imageUtility = ImageUtility.getInstance();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        ((MainActivity) getActivity()).getSupportActionBar().show();
        View view = inflater.inflate(R.layout.frag_main, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Clears the done menu item from the host before the view goes away, because showMainView and
     * showSeekBarView may have turned it on.
     */
    @Override
    public void onDestroyView()
    {
        ((BaseActivity) getActivity()).showMenuDone(false);
        super.onDestroyView();
    }

    /**
     * Order matters here. bitmap must be loaded before setWidthHeightOfImageAndFrame and the
     * slider maximum, since both read its size. The guide views get the imageView reference before
     * their layout callbacks run.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        isInitialSelection = true;
        // Decoded from url with 1500 by 1500 as the size arguments. Everything later measures
        // against this bitmap's height.
        bitmap = imageUtility.getExactSizeBitmap(url, 1500, 1500, false);
        setWidthHeightOfImageAndFrame();

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);

        waistView.imageView = imageView;
        breastView1.imageView = imageView;
        breastView2.imageView = imageView;

        placeAnkleAfterLayout(imageView);
        scaleGuideAfterLayout(waistView);
        scaleGuideAfterLayout(breastView1);
        scaleGuideAfterLayout(breastView2);

        // Example: a bitmap 1500 px high gives 1500 / 15 = 100, so the maximum becomes 100. A
        // bitmap 240 px high gives 16, so it stays at 20.
        if (seekbarMaxValue < bitmap.getHeight() / 15.0F)
        {
            seekbarMaxValue = (int) (bitmap.getHeight() / 15.0F);
        }
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // Each hip and ankle line gets its own MultiTouchListener bound to imageView. onClick
        // later reads their translationY as the chosen positions.
        viewHip.setOnTouchListener(new MultiTouchListener(imageView));
        viewAnkle.setOnTouchListener(new MultiTouchListener(imageView));

        // Tab selection is ignored while one of the two skip flags is set. After that, every
        // select runs selectedTab. Reselecting the current tab always runs it, so tapping the
        // active tab reopens its guide.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener()
        {
            @Override
            public void onTabSelected(@IdRes int tabId)
            {
                if (isInitialSelection)
                {
                    isInitialSelection = false;
                } else if (secondInitial)
                {
                    secondInitial = false;
                } else
                {
                    selectedTab(tabId);
                }
            }
        });
        bottomBar.setOnTabReselectListener(new OnTabReselectListener()
        {
            @Override
            public void onTabReSelected(@IdRes int tabId)
            {
                selectedTab(tabId);
            }
        });

        showMainView();
        //Keep viewAnkle laid out (but invisible) so its height is known when placeAnkleAfterLayout
        //translates it
        viewAnkle.setVisibility(View.INVISIBLE);

        // Holding the compare button shows the base bitmap, and releasing it restores the preview.
        // Returning true for every event keeps the ACTION_UP coming to this listener after
        // ACTION_DOWN.
        imgCompare.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (bitmap != null && !bitmap.isRecycled())
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (previewBitmap != null && !previewBitmap.isRecycled())
                    {
                        imageView.setImageBitmap(previewBitmap);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Gives the frame and the imageView the same fitted size, so view coordinates in either one
     * scale to bitmap pixels by the same factor. applyChanges calls it again after the base bitmap
     * is replaced.
     */
    private void setWidthHeightOfImageAndFrame()
    {
        //Get the WidthHeight for Imageview
        Point point = getWidthHeight(getActivity());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        params.width = point.x;
        params.height = point.y;
        frameLayout.setLayoutParams(params);

        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        para.width = point.x;
        para.height = point.y;
        imageView.setLayoutParams(para);
    }

    /**
     * Sets the tool index, the slider range (seekbarMaxValue for height, 15 for waist and hip, 8
     * for breast) and the thumb icon, then enters guide mode. An unknown tab id changes nothing.
     */
    private void selectedTab(int tabId)
    {
        if (tabId == R.id.tab_height)
        {
            bottomBarSelectedPosition = 0;
            seekBar.setMax(seekbarMaxValue);
            seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.mipmap.height_thumb));
            showGuideView();
        } else if (tabId == R.id.tab_waist)
        {
            bottomBarSelectedPosition = 1;
            seekBar.setMax(15);
            seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.mipmap.waist_thumb));
            showGuideView();
        } else if (tabId == R.id.tab_hip)
        {
            bottomBarSelectedPosition = 2;
            seekBar.setMax(15);
            seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.mipmap.hip_thumb));
            showGuideView();
        } else if (tabId == R.id.tab_breast)
        {
            bottomBarSelectedPosition = 3;
            seekBar.setMax(8);
            seekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.mipmap.breast_thumb));
            showGuideView();
        }
    }

    /**
     * Fits the bitmap to the screen width first, then caps the height at screen height minus three
     * action bar heights and the ad height, shrinking the width to keep the aspect ratio. Example:
     * a 1000x2000 bitmap on a 1080x1920 screen with a 168 px action bar and adViewHeight 150. per
     * = 0.5, so height = 2160. The cap is 1920 - 504 - 150 = 1266, so the result is 633x1266.
     */
    public Point getWidthHeight(Context context)
    {
        DisplayMetrics displaymetrics = appUtilityMethods.getDisplayMatrics(context);
        int actionBarHeight = appUtilityMethods.getActionBarHeight(context);
        float bitHeight = bitmap.getHeight();
        float bitWidth = bitmap.getWidth();
        float per = bitWidth / bitHeight;

        float height = displaymetrics.widthPixels / per;
        float width = displaymetrics.widthPixels;
        if (height > displaymetrics.heightPixels - actionBarHeight * 3 - BaseActivity.adViewHeight)
        {
            height = displaymetrics.heightPixels - actionBarHeight * 3 - BaseActivity.adViewHeight;
            width = height * per;
        }
        return new Point((int) width, (int) height);
    }

    /**
     * Waits for the first layout pass of view so its height is known. The listener removes itself
     * at once, so the translation runs only once. removeOnGlobalLayoutListener exists from API 16,
     * and older versions use the deprecated name.
     */
    @SuppressWarnings("deprecation")
    private void placeAnkleAfterLayout(final View view)
    {
        if (view != null)
        {
            ViewTreeObserver treeObserver = view.getViewTreeObserver();
            if (treeObserver.isAlive())
            {
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else
                        {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // Puts the ankle line's top so the line ends at the bottom of view.
                        // Example: view height 1200 and ankle line height 80 give a translationY
                        // of 1120.
                        viewAnkle.setTranslationY(view.getHeight() - viewAnkle.getHeight());
                    }
                });
            }
        }
    }

    /**
     * Once view has been laid out, it applies the starting scale for its guide, removing the
     * listener as in placeAnkleAfterLayout. The waist guide gets 0.5 with 0. The two breast guides
     * get 0.2 with minus and plus a quarter of the imageView width, for example -250 and 250 for a
     * width of 1000.
     */
    @SuppressWarnings("deprecation")
    private void scaleGuideAfterLayout(final View view)
    {
        if (view != null)
        {
            ViewTreeObserver treeObserver = view.getViewTreeObserver();
            if (treeObserver.isAlive())
            {
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else
                        {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        if (view == waistView)
                        {
                            waistView.setScale(.5f, 0);
                        } else if (view == breastView1)
                        {
                            breastView1.setScale(.2f, -(float) imageView.getWidth() / 4);
                        } else if (view == breastView2)
                        {
                            breastView2.setScale(.2f, (float) imageView.getWidth() / 4);
                        }
                    }
                });
            }
        }
    }

    // Image filter effect code
    private void createFiltersBitmapsPreview(final int progress)
    {
        Loader<Bitmap> loader = ((BaseActivity) getActivity()).getSupportLoaderManager().restartLoader(0, new Bundle(), new LoaderManager.LoaderCallbacks<Bitmap>()
        {
            @Override
            public Loader<Bitmap> onCreateLoader(int id, Bundle args)
            {
                progressBar.setVisibility(View.VISIBLE);
                seekBar.setEnabled(false);
                CreateFiltersPreviewAsync createFiltersPreviewAsync;
                // Each tool passes its own region, which onClick has already converted to bitmap
                // pixels. Height uses hip and ankle, waist and hip use the waistView rectangle,
                // and breast uses both ovals.
                if (bottomBarSelectedPosition == 0)
                {
                    // This scales slider steps to pixels, so the largest amount is about height /
                    // 15. For example, a 150 px high bitmap keeps the max at 20, so pixelsPerStep =
                    // 0.5 and progress 20 gives 10. A 1500 px bitmap raises the max to 100, so
                    // pixelsPerStep = 1.
                    float pixelsPerStep = bitmap.getHeight() / 15.0F / seekbarMaxValue;
                    createFiltersPreviewAsync = new CreateFiltersPreviewAsync(getActivity(), bottomBarSelectedPosition, bitmap, previewBitmap, (int) (progress * pixelsPerStep),
                            (int) hip, (int) ankle);

                } else if (bottomBarSelectedPosition == 1)
                {
                    // Waist and hip share waistView. Only the drawable shown in guide mode differs
                    // between them.
                    createFiltersPreviewAsync = new CreateFiltersPreviewAsync(getActivity(), bottomBarSelectedPosition, bitmap, previewBitmap, progress, waistView.x,
                            waistView.y, waistView.w, waistView.h);

                } else if (bottomBarSelectedPosition == 2)
                {
                    createFiltersPreviewAsync = new CreateFiltersPreviewAsync(getActivity(), bottomBarSelectedPosition, bitmap, previewBitmap, progress, waistView.x,
                            waistView.y, waistView.w, waistView.h);

                } else
                {
                    createFiltersPreviewAsync = new CreateFiltersPreviewAsync(getActivity(), bottomBarSelectedPosition, bitmap, previewBitmap, progress,
                            breastView1.x, breastView1.y, breastView1.w, breastView1.h, breastView2.x, breastView2.y, breastView2.w, breastView2.h);
                }
                return createFiltersPreviewAsync;
            }

            // getActivity() is null once the fragment is detached, so the UI is only touched while
            // attached. Destroying loader 0 afterwards means the next restartLoader starts fresh
            // and this result is not delivered again.
            @Override
            public void onLoadFinished(Loader<Bitmap> loader, Bitmap data)
            {
                if (getActivity() != null)
                {
                    progressBar.setVisibility(View.GONE);
                    seekBar.setEnabled(true);
                    // Only a usable result replaces the preview. Otherwise the previous
                    // previewBitmap stays.
                    if (data != null && !data.isRecycled())
                    {
                        previewBitmap = data;
                        imageView.setImageBitmap(previewBitmap);
                    }
                    ((BaseActivity) getActivity()).getSupportLoaderManager().destroyLoader(0);
                }
            }

            // Restores the progress bar and slider state the same way as onLoadFinished, so the
            // slider is not left disabled if the loader is reset.
            @Override
            public void onLoaderReset(Loader<Bitmap> loader)
            {
                if (getActivity() != null)
                {
                    progressBar.setVisibility(View.GONE);
                    seekBar.setEnabled(true);
                    ((BaseActivity) getActivity()).getSupportLoaderManager().destroyLoader(0);
                }
            }
        });
        loader.forceLoad();

    }

    /**
     * Only onStopTrackingTouch does any work, so a drag produces one preview when the finger lifts
     * rather than one per progress step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser)
        {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if (bottomBarSelectedPosition == 0 || bottomBarSelectedPosition == 1 || bottomBarSelectedPosition == 2 || bottomBarSelectedPosition == 3)
            {
                createFiltersBitmapsPreview(seekBar.getProgress());
            }
        }
    };

    /**
     * Converts the visible guide from view coordinates into bitmap pixels for the active tool,
     * then switches to slider mode.
     */
    @OnClick(R.id.btnStart)
    void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnStart:
                if (bottomBarSelectedPosition == 0)
                {
                    // min and max let the two lines be dragged past each other. Example:
                    // translations 300 and 900, padding 20, imageView height 1000 and bitmap
                    // height 1500 give per = 1.5. So hip = 320 * 1.5 = 480, and ankle = 920 * 1.5
                    // = 1380, stored as 1500 - 1380 = 120 from the bottom.
                    float padding = viewHip.getPaddingBottom();
                    hip = Math.min(viewHip.getTranslationY(), viewAnkle.getTranslationY()) + padding;
                    ankle = Math.max(viewHip.getTranslationY(), viewAnkle.getTranslationY()) + padding;

                    float imgHeight = imageView.getHeight();
                    float orgHeight = bitmap.getHeight();
                    float per = orgHeight / imgHeight;
                    hip *= per;
                    ankle *= per;
                    ankle = orgHeight - ankle;
                } else if (bottomBarSelectedPosition == 1 || bottomBarSelectedPosition == 2)
                {
                    // The visible size is the view size times its scale, and the offset to the
                    // visible corner is half the size difference, which assumes scaling about the
                    // view's centre. Example: width 400, scaleX 0.5 and getX 50 give a visible
                    // width of 200 and picX = 50 + 100 = 150. With frame height 1000 and bitmap
                    // height 1500, that stores x = 225 and w = 300.
                    float image_width = waistView.getWidth() * waistView.getScaleX();
                    float image_height = waistView.getHeight() * waistView.getScaleY();

                    float position_picX = (waistView.getWidth() - image_width) / 2;
                    float position_picY = (waistView.getHeight() - image_height) / 2;
                    float picX = waistView.getX() + position_picX;
                    float picY = waistView.getY() + position_picY;

                    // A single factor from the frame height also serves x and w, because
                    // setWidthHeightOfImageAndFrame keeps the frame at the bitmap's aspect ratio.
                    float imgHeight = frameLayout.getHeight();
                    float orgHeight = bitmap.getHeight();
                    float per = orgHeight / imgHeight;
                    waistView.w = (int) (image_width * per);
                    waistView.h = (int) (image_height * per);
                    waistView.x = (int) (picX * per);
                    waistView.y = (int) (picY * per);
                } else if (bottomBarSelectedPosition == 3)
                {
                    // Same conversion as the waist case, done for each oval in turn. Both end up
                    // in bitmap pixels for the breast preview.
                    float image_width = breastView1.getWidth() * breastView1.getScaleX();
                    float image_height = breastView1.getHeight() * breastView1.getScaleY();

                    float position_picX = (breastView1.getWidth() - image_width) / 2;
                    float position_picY = (breastView1.getHeight() - image_height) / 2;
                    float picX = breastView1.getX() + position_picX;
                    float picY = breastView1.getY() + position_picY;

                    float imgHeight = frameLayout.getHeight();
                    float orgHeight = bitmap.getHeight();
                    float per = orgHeight / imgHeight;
                    breastView1.w = (int) (image_width * per);
                    breastView1.h = (int) (image_height * per);
                    breastView1.x = (int) (picX * per);
                    breastView1.y = (int) (picY * per);

                    image_width = breastView2.getWidth() * breastView2.getScaleX();
                    image_height = breastView2.getHeight() * breastView2.getScaleY();

                    position_picX = (breastView2.getWidth() - image_width) / 2;
                    position_picY = (breastView2.getHeight() - image_height) / 2;
                    picX = breastView2.getX() + position_picX;
                    picY = breastView2.getY() + position_picY;

                    imgHeight = frameLayout.getHeight();
                    orgHeight = bitmap.getHeight();
                    per = orgHeight / imgHeight;
                    breastView2.w = (int) (image_width * per);
                    breastView2.h = (int) (image_height * per);
                    breastView2.x = (int) (picX * per);
                    breastView2.y = (int) (picY * per);
                }
                showSeekBarView();
                break;
        }
    }

    /**
     * Steps back one mode, judged by which views are visible. From slider mode it returns to the
     * guide, where showGuideView drops the preview. From guide mode it returns to the main view.
     * From the main view it pops the fragment back stack.
     */
    public void onBackPressed()
    {
        if (seekBar.getVisibility() == View.VISIBLE)
        {
            showGuideView();
        } else if (btnStart.getVisibility() == View.VISIBLE)
        {
            showMainView();
        } else
        {
            getActivity().getFragmentManager().popBackStack();
        }
    }

    /**
     * Main mode shows only the bottom bar and the image, and turns on the done action, which
     * applyChanges treats as "save".
     */
    private void showMainView()
    {
        //Show MenuAction & DisabledHome Button
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((BaseActivity) getActivity()).showMenuDone(true);
        updateActionBarText(getString(R.string.app_name));

        //Show & Hide View
        bottomBar.setVisibility(View.VISIBLE);
        btnStart.setVisibility(View.GONE);
        viewHip.setVisibility(View.GONE);
        viewAnkle.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        waistView.setVisibility(View.GONE);
        breastView1.setVisibility(View.GONE);
        breastView2.setVisibility(View.GONE);
        imgCompare.setVisibility(View.GONE);
    }

    /**
     * Entering guide mode cancels loader 0 so a late result cannot replace the image. It then
     * restores the base image, discards the preview and resets the slider to 0 before showing the
     * guide for the active tool.
     */
    private void showGuideView()
    {
        //Show HomeButton & Hide MenuAction
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseActivity) getActivity()).showMenuDone(false);

        //Show & Hide View
        bottomBar.setVisibility(View.GONE);
        ((BaseActivity) getActivity()).getSupportLoaderManager().destroyLoader(0);
        progressBar.setVisibility(View.GONE);
        seekBar.setEnabled(true);

        // The base image is put back before the preview is recycled, so the ImageView never draws
        // a recycled bitmap. The previewBitmap != bitmap check keeps the base image from being
        // recycled.
        imageView.setImageBitmap(bitmap);
        if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != bitmap)
        {
            previewBitmap.recycle();
        }
        seekBar.setProgress(0);
        btnStart.setVisibility(View.VISIBLE);

        if (bottomBarSelectedPosition == 0)
        {
            updateActionBarText(getString(R.string.height));
            viewHip.setVisibility(View.VISIBLE);
            viewAnkle.setVisibility(View.VISIBLE);
            waistView.setVisibility(View.GONE);
            breastView1.setVisibility(View.GONE);
            breastView2.setVisibility(View.GONE);

        } else if (bottomBarSelectedPosition == 1)
        {
            updateActionBarText(getString(R.string.waist));
            viewHip.setVisibility(View.GONE);
            viewAnkle.setVisibility(View.GONE);
            waistView.setVisibility(View.VISIBLE);
            waistView.setImageResource(R.drawable.waist);
            breastView1.setVisibility(View.GONE);
            breastView2.setVisibility(View.GONE);

        } else if (bottomBarSelectedPosition == 2)
        {
            updateActionBarText(getString(R.string.hip));
            viewHip.setVisibility(View.GONE);
            viewAnkle.setVisibility(View.GONE);
            waistView.setVisibility(View.VISIBLE);
            waistView.setImageResource(R.drawable.hip);
            breastView1.setVisibility(View.GONE);
            breastView2.setVisibility(View.GONE);

        } else if (bottomBarSelectedPosition == 3)
        {
            updateActionBarText(getString(R.string.breast));
            viewHip.setVisibility(View.GONE);
            viewAnkle.setVisibility(View.GONE);
            waistView.setVisibility(View.GONE);
            breastView1.setVisibility(View.VISIBLE);
            breastView2.setVisibility(View.VISIBLE);
        }

        seekBar.setVisibility(View.GONE);
        imgCompare.setVisibility(View.GONE);
    }

    /**
     * Slider mode hides every guide and btnStart, and shows the slider, the compare button and the
     * done action.
     */
    private void showSeekBarView()
    {
        ((BaseActivity) getActivity()).showMenuDone(true);
        btnStart.setVisibility(View.GONE);
        viewHip.setVisibility(View.GONE);
        viewAnkle.setVisibility(View.GONE);
        waistView.setVisibility(View.GONE);
        breastView1.setVisibility(View.GONE);
        breastView2.setVisibility(View.GONE);

        seekBar.setVisibility(View.VISIBLE);
        imgCompare.setVisibility(View.VISIBLE);
    }

    /**
     * On the main screen this saves the image and moves on to DoneFragment. Otherwise it makes the
     * current preview the new base image, once no preview is being made from it (the slider is
     * disabled meanwhile).
     */
    public void applyChanges()
    {
        if (bottomBar.getVisibility() == View.VISIBLE)
        {
            // Saves bitmap, the current base image that holds every change applied so far. A null
            // uri means the save failed, and then the screen stays as it is.
            String imageUri = imageUtility.saveBitmap(bitmap, null);
            if (imageUri != null)
            {
                imageUtility.updateGallery(getActivity(), imageUri);
                // A later select callback from the bottom bar is ignored once more, as set up
                // through secondInitial in the tab listener.
                if (bottomBarSelectedPosition != 0)
                {
                    secondInitial = true;
                }
                // The base image is recycled before moving on, since this fragment is replaced and
                // no longer draws it.
                bitmap.recycle();
                ((BaseActivity) getActivity()).replaceFragment(DoneFragment.class.getName(), getTag(), DoneFragment.getBundle(url, imageUri));

            }
        } else if (seekBar.isEnabled())
        {
            if (previewBitmap != null && !previewBitmap.isRecycled())
            {
                // The preview is bounded to 1500 pixels again and then copied, so bitmap and
                // previewBitmap are never the same object afterwards. That matters because
                // showGuideView recycles previewBitmap whenever it differs from bitmap, and it must
                // never recycle the base image.
                previewBitmap = imageUtility.getExactSizeBitmap(previewBitmap, 1500, 1500, false);
                if( previewBitmap!=bitmap) {
                    bitmap.recycle();
                }
                bitmap = previewBitmap.copy(previewBitmap.getConfig(), true);

                // The new base may have a different size, so the frame and imageView are resized
                // to keep the view-to-bitmap factor used by onClick correct.
                setWidthHeightOfImageAndFrame();
            }
            // Returns to the main mode whether or not a preview existed. If none did, the base
            // image is unchanged.
            showMainView();
        }
    }

    /**
     * Passes the title to the host activity, which must be a BaseActivity.
     */
    private void updateActionBarText(String text)
    {
        ((BaseActivity) getActivity()).updateActionBarText(text);
    }
}
