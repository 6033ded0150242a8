/*
 * onCreateView shows the host's action bar with an up arrow and hides its delete menu, so the host
 * must be MainActivity. onViewCreated then reads the arguments and builds an inline PagerAdapter.
 * That adapter makes an ImageView for each page, loads it with Glide and removes it when the pager
 * drops the page.
 */
package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.Evralix.MakeMeSlimPhotoEditor.model.Gallery;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Pages through the saved images of "list", opening at "pos".
 */
public class PhotoViewFragment extends Fragment {

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private ArrayList<Gallery> list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).showMenuDelete(false);

        View view = inflater.inflate(R.layout.frag_photo_view, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caller must put a parcelable list under "list" and an int under "pos". getCount
        // reads list, so it has to be set before setAdapter.
        list = getArguments().getParcelableArrayList("list");
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page's key object is the ImageView itself, as instantiateItem returns it, so
                // an identity check matches a page to its view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh view is made per page and never reused; the pager keeps only pages near
                // the current one, and destroyItem removes the rest from the container.
                ImageView imageView = new ImageView(getActivity());
                Glide.with(getActivity()).load(list.get(position).getImgPath()).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the position is checked against getCount. A missing "pos" reads
        // as 0, the first page.
        viewPager.setCurrentItem(getArguments().getInt("pos"));
    }
}
