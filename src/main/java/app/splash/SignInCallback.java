package app.splash;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import c.y.m;
import c.y.n;
import c.y.t;
import c.y.u;

import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.SplashActivity;
import com.zenvodor.egambit.home.workers.NetworkParamsUpdateWorker;

import app.core2.AgentManager;

import e.a.r;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the authentication response for one sign-in attempt and keeps the session id that
 * attempt generated.
 */
public class SignInCallback implements r {

    public final SignInSplashFragment fragment;
    public final String sessionId;

    public SignInCallback(SignInSplashFragment fragment, String sessionId) {
        this.fragment = fragment;
        this.sessionId = sessionId;
    }

    @Override
    public void c(e.a.v.c_2 disposable) {
    }

    @Override
    public void d(Object result) {
        String response = (String)result;
        // The fragment may be detached by the time the response arrives. In that case nothing is
        // saved.
        if (this.fragment.m() == null) {
            Log.e("SignInSplashFragment", "handleSignInResult -> onSuccess: getActivity() is null!");
        } else {
            try {
                JSONObject oAuthTokenResponse = new JSONObject(response);
                // A response without a "token" string throws JSONException and is routed to a(),
                // which re-enables the sign-in button.
                String token = oAuthTokenResponse.getString("token");
                AgentManager.getInstance().saveCredentials(this.sessionId, token);
                t workManager = c.y.x.l.e(this.fragment.p());
                // Unique work with KEEP, so a repeat sign-in does not replace a queued update. It
                // also waits for a connected network.
                u.a requestBuilder = new n.a(NetworkParamsUpdateWorker.class);
                c.y.c_2.a constraintsBuilder = new c.y.c_2.a();
                constraintsBuilder.a = m.CONNECTED;
                requestBuilder.b.j = new c.y.c_2(constraintsBuilder);
                workManager.b("network_params_update_wkr", c.y.g_2.KEEP, (n) requestBuilder.a());
                SplashActivity activity = (SplashActivity)this.fragment.m();
                SplashFragment splashFragment = new SplashFragment();
                c.k.b.a transaction = new c.k.b.a(activity.l());
                transaction.d(R.id.frame_splash, splashFragment);
                transaction.g();
            } catch (JSONException e) {
                this.a(e);
            }
        }
    }

    @Override
    public void a(Throwable e) {
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.signInButton.setEnabled(true);
        Log.e("SignInSplashFragment", "handleSignInResult -> onError: " + e.toString());
        e.printStackTrace();
        Toast msg;
        try {
            Context ctx = this.fragment.p();
            if(ctx == null) {
                Log.e("SignInSplashFragment", "handleSignInResult -> onError: getContext() is null!");
            } else {
                // For an i.h_2 whose b is 409, its c text is shown. Any other error shows its
                // toString().
                if(e instanceof i.h_2 && ((i.h_2) e).b == 409) {
                    i.h_2 err = (i.h_2)e;
                    msg = Toast.makeText(ctx, err.c, Toast.LENGTH_LONG);
                } else {
                    msg = Toast.makeText(ctx, e.toString(), Toast.LENGTH_LONG);
                }

                msg.show();
            }
        } catch (OutOfMemoryError e2) {
            Log.e("SignInSplashFragment", "handleSignInResult -> onError: " + e2.toString());
            e2.printStackTrace();
        }
    }
}
