package com.zenvodor.egambit.home.activities;

import android.os.Bundle;

import app.network.NetworkHelper;
import app.splash.AgreeSplashFragment;
import app.splash.SignInSplashFragment;

import c.b.c.j;
import androidx.fragment.app.FragmentManager;

import com.zenvodor.egambit.home.R;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Shows the EULA fragment until it is accepted, and the sign-in fragment after that, both inside
 * frame_splash.
 */
public class SplashActivity extends j {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // give user a chance to read EULA
        if(!NetworkHelper.isEulaAccepted()) {
            AgreeSplashFragment fragment = new AgreeSplashFragment();
            FragmentManager manager = l();
            c.k.b.a transaction = new c.k.b.a(manager);
            transaction.c(R.id.frame_splash, fragment, null, 1);
            transaction.g();
        } else {
            SignInSplashFragment fragment = new SignInSplashFragment();
            FragmentManager manager = l();
            c.k.b.a transaction = new c.k.b.a(manager);
            transaction.d(R.id.frame_splash, fragment);
            transaction.g();
        }
    }
}
