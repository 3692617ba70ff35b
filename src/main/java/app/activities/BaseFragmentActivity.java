package app.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.fragments.BaseRadioFragment;

import com.freeradioGambia.R;

import haibison.android.fad7.ActivityWithFragments;

import java.util.List;

/**
 * Base activity. Lets its fragments handle the back key first.
 */
public class BaseFragmentActivity extends ActivityWithFragments {
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Fragments get the back key first. The default back action runs only when none of them
        // handled it.
        if (!handleBackPressed())
            super.onBackPressed();
    }// onBackPressed()

    /**
     * @return {@code true} if one of the fragments has handled the back key.
     */
    @SuppressWarnings("deprecation")
    protected boolean handleBackPressed() {
        List<Fragment> fragments;
        FragmentManager fm = null;

        if (
                ((fm = getFragmentManager()) != null)
                        && ((fragments = fm.getFragments()) != null)
                ) {
            // Only BaseRadioFragment instances are asked. The first whose onBackPressed() returns true ends
            // the search.
            for (Fragment f : fragments)
                if (f instanceof BaseRadioFragment) {
                    if (((BaseRadioFragment) f).onBackPressed())
                        return true;
                }
        }// if

        return false;
    }// handleBackPressed()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Small screens are locked to portrait; large screens keep their free rotation.
        if (!getResources().getBoolean(R.bool.large_screen))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }// onCreate()

}// BaseFragmentActivity
