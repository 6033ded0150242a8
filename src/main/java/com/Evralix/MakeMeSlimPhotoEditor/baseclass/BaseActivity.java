/*
 * Base activity that swaps fragments into R.id.content_main and sends action-bar items to
 * fragments looked up by their class-name tags. onCreateOptionsMenu caches the done and delete
 * items and hides both. Until the menu exists, showMenuDone and showMenuDelete do nothing. Done
 * calls MainFragment.applyChanges, and delete calls GalleryFragment.deleteSelectedImages when that
 * fragment is visible.
 */
package com.Evralix.MakeMeSlimPhotoEditor.baseclass;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.Evralix.MakeMeSlimPhotoEditor.ui.GalleryFragment;
import com.Evralix.MakeMeSlimPhotoEditor.ui.MainFragment;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static height that DoneFragment.getWidthHeight subtracts from the usable screen height.
     */
    public static int adViewHeight;
    private MenuItem menuDone, menuDelete;

    /**
     * The fragment argument is a class name, used both to instantiate the fragment and as its tag.
     * Any instance already holding that tag is removed first, so a fresh one is always created
     * with the given bundle. commitAllowingStateLoss lets this run after the state has been saved.
     */
    public void replaceFragment(String fragment, String backStackTag, Bundle bundle) {

        Fragment frag = getFragmentManager().findFragmentByTag(fragment);
        if (frag != null) {
            getFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }

        frag = Fragment.instantiate(this, fragment, bundle);
        // add to backStack if needed
        if (backStackTag != null)
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_main, frag, fragment)
                    .addToBackStack(backStackTag)
                    .commitAllowingStateLoss();
        else
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_main, frag, fragment)
                    .commitAllowingStateLoss();
    }

    public void updateActionBarText(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void showMenuDone(boolean visible) {
        if (menuDone != null)
            menuDone.setVisible(visible);
    }

    public void showMenuDelete(boolean visible) {
        if (menuDelete != null)
            menuDelete.setVisible(visible);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        menuDone = menu.findItem(R.id.action_done);
        menuDelete = menu.findItem(R.id.action_delete);
        // Both items stay hidden until a fragment asks for them.
        showMenuDone(false);
        showMenuDelete(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_done:
                MainFragment mainFragment = (MainFragment) getFragmentManager()
                        .findFragmentByTag(MainFragment.class.getName());
                if (mainFragment != null)
                    mainFragment.applyChanges();
                break;

            case R.id.action_delete:
                GalleryFragment galleryFragment = (GalleryFragment) getFragmentManager()
                        .findFragmentByTag(GalleryFragment.class.getName());
                // A GalleryFragment left in the manager but not shown is ignored.
                if (galleryFragment != null && galleryFragment.isVisible()) {
                    galleryFragment.deleteSelectedImages();
                }
                break;

            default:
                // Ids not handled here go to the superclass, and its return value is passed on.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
