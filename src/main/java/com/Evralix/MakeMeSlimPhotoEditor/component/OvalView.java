package com.Evralix.MakeMeSlimPhotoEditor.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same guide as WaistView, showing an oval (its layout sets the drawable); used for the two
 * breast regions.
 */
public class OvalView extends WaistView {

    public OvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
