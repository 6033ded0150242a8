package com.Evralix.MakeMeSlimPhotoEditor.component;

/**
 * Gives one icon resource per page. getCount is the number of pages.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

     int getCount();
}
