/*
 * Shows saved images in a three-column grid, lets the user open one or multi-select images for
 * deletion, and keeps the action bar's delete item in step with the selection. onViewCreated
 * starts a background thread that lists the image directory into galleryList, newest first, then
 * posts updateUi to the main thread, which builds or refreshes the adapter. galleryList is shared
 * by that thread, the adapter and the delete dialog. The adapter's selectedPaths holds the current
 * selection, and itemClick.onLongClick is called after every change to it so the delete item shows
 * or hides.
 */
package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.Evralix.MakeMeSlimPhotoEditor.adapter.GalleryAdapter;
import com.Evralix.MakeMeSlimPhotoEditor.baseclass.BaseActivity;
import com.Evralix.MakeMeSlimPhotoEditor.model.Gallery;
import com.Evralix.MakeMeSlimPhotoEditor.utility.ICallBackClick;
import com.Evralix.MakeMeSlimPhotoEditor.utility.ImageUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryFragment extends Fragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.txtEmpty)
    TextView txtEmpty;

    /**
     * Created once in setAdapter and reused on later refreshes; it stays null until the first
     * non-empty listing arrives, which is why onBackPressed checks it.
     */
    private GalleryAdapter adapter;
    /**
     * The same list instance is handed to the adapter and to the photo viewer's bundle, so the
     * refill and delete steps below change what both see.
     */
    private ArrayList<Gallery> galleryList;
    private File[] files;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The action bar is set up here rather than in onViewCreated, so it is already shown with
        // the back arrow when this fragment's view first appears.
        View view = inflater.inflate(R.layout.frag_gallery, container, false);
        ButterKnife.bind(this, view);

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.my_work);
        ((MainActivity) getActivity()).showMenuDone(false);
        ((MainActivity) getActivity()).showMenuDelete(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // Listing and sorting files can be slow, so it runs off the main thread; the result
        // reaches the views only through updateUi.
        new Thread(fetchFiles).start();
    }

    private Runnable fetchFiles = new Runnable() {
        @Override
        public void run() {
            File[] files = ImageUtility.getInstance().getFileDirectory().listFiles();

            // The list is reused instead of replaced, so an adapter built on an earlier run keeps
            // pointing at the current data.
            if (galleryList == null) {
                galleryList = new ArrayList<>();
            } else {
                galleryList.clear();
            }
            for (int i = 0; i < files.length; i++) {
                String path = files[i].toString();
                long lastModified = files[i].lastModified();
                // The id i is the file's index in the directory listing, before sorting, so it
                // does not match the item's grid position.
                galleryList.add(new Gallery(i, lastModified, path));
                Collections.sort(galleryList, new DateComparator());
            }
            // getActivity() is null once the fragment is detached; the UI update is then skipped
            // rather than posted to a missing activity.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(updateUi);
            }
        }
    };

    /**
     * Orders images newest first, for example lastModified 2000 vs 1000 gives a difference of
     * 1000, so compare returns -1 and the 2000 item comes first.
     */
    private class DateComparator implements Comparator<Gallery> {
        @Override
        public int compare(Gallery lhs, Gallery rhs) {
            long difference = lhs.getLastModified() - rhs.getLastModified();
            // The sign of the long difference is mapped to -1, 1 or 0 instead of casting it to
            // int, which could overflow for large time gaps.
            return difference > 0 ? -1 : difference < 0 ? 1 : 0;
        }
    }

    private Runnable updateUi = new Runnable() {
        @Override
        public void run() {
            // Checked again on the main thread because the fragment may detach between posting and
            // running.
            if (getActivity() != null) {
                setAdapter();
            }
        }
    };

    /**
     * A first back press with a selection only clears it, unticking each item and hiding the
     * delete item; the back stack is popped only when nothing is selected.
     */
    public void onBackPressed() {
        if (adapter != null && adapter.selectedPaths != null && adapter.selectedPaths.size() != 0) {
            for (Gallery img : adapter.selectedPaths) {
                img.isSelected = false;
            }
            adapter.selectedPaths.clear();
            adapter.notifyDataSetChanged();
            itemClick.onLongClick(null);
        } else
            getActivity().getFragmentManager().popBackStack();
    }

    private void setAdapter() {
        // A null or empty list shows the empty-state text and hides the grid instead.
        if (galleryList != null && galleryList.size() > 0) {
            txtEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            if (adapter == null)
                adapter = new GalleryAdapter(getActivity(), galleryList, itemClick);

            // The adapter is attached only once; later calls just tell it the shared list changed.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private ICallBackClick itemClick = new ICallBackClick() {
        @Override
        public void onClick(Object object) {
            Gallery fileImage = (Gallery) object;

            Bundle bundle = new Bundle();
            // The position is found by path, because sorting means the item's id is not its index
            // in galleryList.
            bundle.putInt("pos", getPos(fileImage));
            bundle.putParcelableArrayList("list", galleryList);

           ((BaseActivity) getActivity()).replaceFragment(PhotoViewFragment.class.getName(), GalleryFragment.class.getName(), bundle);
        }

        @Override
        public void onLongClick(Object object) {
            // Called with null after selection changes; it reads the adapter's selection rather
            // than its argument and shows the delete item only while something is selected.
            if (adapter.selectedPaths == null || adapter.selectedPaths.size() == 0)
                ((MainActivity) getActivity()).showMenuDelete(false);
            else
                ((MainActivity) getActivity()).showMenuDelete(true);
        }
    };

    /**
     * Returns the first index whose path equals the given item's path, or 0 if none matches.
     */
    private int getPos(Gallery fileImage) {
        int index = 0;

        for (int i = 0; i < galleryList.size(); i++)
            if (galleryList.get(i).getImgPath().equals(fileImage.getImgPath())) {
                index = i;
                break;
            }
        return index;
    }

    public void deleteSelectedImages() {
        showDialog();
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.do_you_want_to_delete));
        builder.setMessage(getString(R.string.this_photo_will_deleted_permanently));
        // A null listener just dismisses the dialog and leaves the selection unchanged.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For each selected image, the file is deleted, removed from the shared list, and
                // its MediaStore entry deleted. Then the selection is emptied and the delete item
                // is hidden.
                for (Gallery gallery : adapter.selectedPaths) {
                    ImageUtility.getInstance().deleteFile(gallery.getImgPath());
                    galleryList.remove(gallery);
                    adapter.notifyDataSetChanged();
                    ImageUtility.getInstance().deleteFileFromMediaStore(getActivity().getContentResolver(), new File(gallery.getImgPath()));
                }
                adapter.selectedPaths.clear();
                itemClick.onLongClick(null);
            }
        });
        builder.show();
    }

}
