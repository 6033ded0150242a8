/*
 * Checks the home screen of MainActivity: what start shows and which ad requests it makes. It also
 * checks which pages the rate, more and privacy buttons open, and that a fragment replace still
 * works after the activity has saved its state.
 */
package com.Evralix.MakeMeSlimPhotoEditor.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.Evralix.MakeMeSlimPhotoEditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsHomeWithAdsRequested() {
        MainActivity activity = Screens.start();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        AdRequest banner = ((AdView) activity.findViewById(R.id.adView)).getRequest();
        // The banner request must list the emulator as a test device, and the static interstitial
        // must have received a request.
        assertTrue(banner.getTestDevices().contains(AdRequest.DEVICE_ID_EMULATOR));
        assertNotNull(MainActivity.interstitial.getRequest());
    }

    @Test
    public void rateMoreAndPrivacyOpenTheirPages() {
        MainActivity activity = Screens.start();

        Screens.click(activity, R.id.bRate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate must open a store details page and more a developer page; each is checked only by a
        // fragment of its url.
        assertTrue(rate.getDataString().contains("details?id="));

        Screens.click(activity, R.id.bmore);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("developer?id="));

        // No browser is installed, so the privacy link starts nothing.
        activity.findViewById(R.id.privacy).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The resolver entry matches on the intent's data, so a started activity appears only if
        // the privacy button opens exactly this page.
        Uri page = Uri.parse("https://privacy.example/policy/");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        activity.findViewById(R.id.privacy).performClick();
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aScreenCanBeReplacedAfterStateIsSaved() {
        MainActivity activity = Screens.start();
        // A plain fragment commit after onSaveInstanceState throws IllegalStateException, so
        // replaceFragment must still swap the screen here without throwing.
        Screens.controller.pause().stop().saveInstanceState(new Bundle());
        activity.replaceFragment(HomeFragment.class.getName(), null, null);
        Screens.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
    }
}
