/*
 * Home screen whose buttons send the user to pick a photo, take one, view saved work, rate the app
 * or see more apps. The first three go through MainActivity.checkPermission with an action
 * constant, so permissions are checked before anything opens. Rate and more first show the shared
 * interstitial ad if it has loaded, then open a store web link. A privacy text link opens its page
 * only when some app can handle the view intent.
 */
package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Evralix.MakeMeSlimPhotoEditor.R;

public class HomeFragment extends Fragment {

    @BindView(R.id.bGallery)
    View bGallery;
    /**
     * Store links opened by the rate and more buttons.
     */
    String more="https://play.google.com/store/apps/developer?id=ExampleDeveloper",rate="https://play.google.com/store/apps/details?id=com.example.photoeditor";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().hide();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The action bar is hidden before inflation, because this screen is shown without a
        // toolbar.
        View view = inflater.inflate(R.layout.frag_home, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //privacy available here
        TextView privacy=view.findViewById(R.id.privacy);
        // The label is wrapped in an HTML underline tag so it reads as a link.
        privacy.setText(Html.fromHtml("<u>Privacy Policy</u>"));
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("https://privacy.example/policy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // Without a handling activity, startActivity would throw, so the click does
                // nothing in that case.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null){
                    startActivity(intent);
                }

            }
        });
    }

    @OnClick({R.id.bGallery, R.id.bCamera, R.id.bCreations,R.id.bmore,R.id.bRate})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.bGallery:
                ((MainActivity) getActivity()).checkPermission(MainActivity.ACTION_GALLERY);
                break;

            case R.id.bCamera:
                ((MainActivity) getActivity()).checkPermission(MainActivity.ACTION_CAMERA);
                break;

            case R.id.bCreations:
                ((MainActivity) getActivity()).checkPermission(MainActivity.ACTION_GALLERY_CREATIONS);
                break;
            case R.id.bRate:
                // The ad is shown only if already loaded; either way the store link opens right
                // after, without waiting for the ad to close.
                if (MainActivity.interstitial.isLoaded()) {
                    //interstitial is available here
                    MainActivity.interstitial.show();
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rate)));
                break;
            case R.id.bmore:
                if (MainActivity.interstitial.isLoaded()) {
                    //interstitial is available here
                    MainActivity.interstitial.show();
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(more)));
                break;
        }
    }
}
