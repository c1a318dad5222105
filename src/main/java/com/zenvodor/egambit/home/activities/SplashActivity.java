package com.zenvodor.egambit.home.activities;

import android.os.Bundle;

import app.network.NetworkHelper;
import app.splash.AgreeSplashFragment;
import app.splash.SignInSplashFragment;

import c.b.c.j;
import c.k.b.r;

import com.zenvodor.egambit.home.R;

import d.b.a.a.c.d_2;
import d.b.a.a.c.e_2;

/**
 * Shows the EULA fragment until it is accepted, and the sign-in fragment after that, both inside
 * frame_splash.
 */
public class SplashActivity extends j {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        d_2.c_4.b(this, e_2.a_4);

        // give user a chance to read EULA
        if(!NetworkHelper.isEulaAccepted()) {
            AgreeSplashFragment fragment = new AgreeSplashFragment();
            r manager = l();
            c.k.b.a transaction = new c.k.b.a(manager);
            transaction.c(R.id.frame_splash, fragment, null, 1);
            transaction.g();
        } else {
            SignInSplashFragment fragment = new SignInSplashFragment();
            r manager = l();
            c.k.b.a transaction = new c.k.b.a(manager);
            transaction.d(R.id.frame_splash, fragment);
            transaction.g();
        }
    }
}
