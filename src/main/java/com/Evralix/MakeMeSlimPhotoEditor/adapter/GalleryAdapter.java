/*
 * Binds each Gallery of the list to a grid cell, loading its image path with Glide and showing the
 * overlay from the item's isSelected flag. Taps and long presses from the ViewHolder meet in
 * toggleSelection. It flips the flag, keeps selectedPaths in step with it, rebinds every cell and
 * reports the item to the callback's onLongClick. The list is held by reference, not copied.
 */
package com.Evralix.MakeMeSlimPhotoEditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.Evralix.MakeMeSlimPhotoEditor.model.Gallery;
import com.Evralix.MakeMeSlimPhotoEditor.utility.ICallBackClick;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One grid cell per saved image. A long press toggles an item's selection, and so does a tap while
 * something is selected; a tap with nothing selected opens the item.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * Holds the selected items in the order they were picked. Its emptiness decides whether a tap
     * opens or toggles, so it must change only together with each item's isSelected flag.
     */
    public ArrayList<Gallery> selectedPaths = new ArrayList<>();
    private Context context;
    private ArrayList<Gallery> galleryList;
    private ICallBackClick callBackClick;

    public GalleryAdapter(Context context, ArrayList<Gallery> galleryList, ICallBackClick callBackClick) {
        this.context = context;
        this.galleryList = galleryList;
        this.callBackClick = callBackClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Gallery gallery = galleryList.get(position);
        Glide.with(context).load(gallery.getImgPath()).centerCrop().into(holder.imgGallery);
        // Set both ways on every bind, because a recycled holder still shows the overlay of the
        // item it held before.
        holder.viewSelected.setVisibility(gallery.isSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    private void toggleSelection(Gallery gallery) {
        gallery.isSelected = !gallery.isSelected;
        // remove matches by equals, which Gallery does not override, so only the very instance
        // that was added is taken out.
        if (gallery.isSelected)
            selectedPaths.add(gallery);
        else
            selectedPaths.remove(gallery);
        notifyDataSetChanged();
        // Called on deselection too, so the callback hears of every change to the selection and
        // can read selectedPaths for the new state.
        callBackClick.onLongClick(gallery);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.imgGallery)
        ImageView imgGallery;
        @BindView(R.id.viewSelected)
        View viewSelected;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Gallery gallery = galleryList.get(getAdapterPosition());
            if (selectedPaths.isEmpty())
                callBackClick.onClick(gallery);
            else
                toggleSelection(gallery);
        }

        @Override
        public boolean onLongClick(View view) {
            toggleSelection(galleryList.get(getAdapterPosition()));
            // Returning true consumes the press, so no plain click follows the long press.
            return true;
        }
    }
}
