package com.Evralix.MakeMeSlimPhotoEditor.utility;

/**
 * Item callbacks of GalleryAdapter: a plain tap and a change of the selection.
 */
public interface ICallBackClick {
    void onClick(Object object);

    void onLongClick(Object object);
}
