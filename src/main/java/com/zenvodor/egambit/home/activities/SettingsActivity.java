/*
 * Hosts SettingsFragment in the activity's content view.
 */
package com.zenvodor.egambit.home.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.splash.SettingsFragment;

/**
 * Shows SettingsFragment as the whole content of the screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
