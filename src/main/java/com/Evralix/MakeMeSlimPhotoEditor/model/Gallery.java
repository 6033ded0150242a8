/*
 * Holds an image's path, last-modified time and index, plus an isSelected flag that the grid
 * flips. It is Parcelable so that lists of it can pass through a Bundle.
 */
package com.Evralix.MakeMeSlimPhotoEditor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved image of the My Work grid.
 */
public class Gallery implements Parcelable {

    private int index;
    private long lastModified;
    private String imgPath;
    public boolean isSelected;

    public Gallery(int index, long lastModified, String imgPath) {
        this.index = index;
        this.lastModified = lastModified;
        this.imgPath = imgPath;
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, long, string, then the flag as a byte.
     * Changing one side alone shifts every later field.
     */
    protected Gallery(Parcel in) {
        index = in.readInt();
        lastModified = in.readLong();
        imgPath = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        isSelected = in.readByte() != 0;
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };

    public long getLastModified() {
        return lastModified;
    }

    public String getImgPath() {
        return imgPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(lastModified);
        dest.writeString(imgPath);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
