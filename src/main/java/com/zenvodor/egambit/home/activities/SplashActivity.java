/*
 * Splash screen that puts either the EULA agreement fragment or the sign-in fragment into
 * frame_splash, choosing by whether the EULA has been accepted.
 */
package com.zenvodor.egambit.home.activities;

import android.os.Bundle;

import app.network.NetworkHelper;
import app.splash.AgreeSplashFragment;
import app.splash.SignInSplashFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvodor.egambit.home.R;

import com.google.android.gms.common.GoogleApiAvailability;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The returned availability code is not stored or checked, so the screen continues
        // whatever Play services reports.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // give user a chance to read EULA
        if(!NetworkHelper.isEulaAccepted()) {
            AgreeSplashFragment fragment = new AgreeSplashFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Added without a tag into the empty splash frame, leaving the user on the agreement
            // screen.
            transaction.add(R.id.frame_splash, fragment, null);
            transaction.commit();
        } else {
            SignInSplashFragment fragment = new SignInSplashFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // replace removes any fragment already in the frame before adding the sign-in
            // fragment.
            transaction.replace(R.id.frame_splash, fragment);
            transaction.commit();
        }
    }
}
