/*
 * Second step of the splash flow, which signs the user in with Google. When the view is created,
 * it skips straight to SplashFragment if the stored credentials are already valid. Otherwise it
 * wires the activity's sign-in button to launch the Google sign-in intent. onActivityResult sends
 * the returned account's ID token and a fresh random session id in an authenticate request, and
 * SignInCallback receives the result on the main thread. Errors from the Google side are handled
 * here with a toast and a re-enabled button.
 */
package app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.SplashActivity;

import app.core2.AgentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public class SignInSplashFragment extends Fragment {
    /**
     * Built in onViewCreated and read only when the sign-in button is clicked.
     */
    public GoogleSignInClient signInClient = null;
    public ProgressBar progressBar;
    public SignInButton signInButton;

    public static final int STATE_IDLE = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code the sign-in button passes to startActivityForResult. Results
        // with any other code are ignored.
        if (requestCode == 100) {
            // Progress is shown and the button disabled while the result is handled. Both are
            // restored on failure, here or in SignInCallback.onError.
            progressBar.setVisibility(View.VISIBLE);
            signInButton.setEnabled(false);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult rethrows a failed sign-in as an ApiException that carries its status
                // code.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // A null account becomes the same exception type with status code INVALID_ACCOUNT,
                // so it takes the error path below.
                if(account == null)
                    throw new ApiException(new Status(CommonStatusCodes.INVALID_ACCOUNT));

                // Each attempt gets a new random session id. SignInCallback receives the same
                // value and saves it with the token.
                final String sessionId = UUID.randomUUID().toString();
                // The network call runs on the IO scheduler, and its result is delivered on the
                // main thread, where SignInCallback updates views.
                AgentManager.getInstance().authenticate(account.getIdToken(), sessionId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SignInCallback(this, sessionId));
            } catch (ApiException e) {
                Context ctx = this.getContext();
                Log.e("ApiException", e.toString() + " " + e.getMessage());
                progressBar.setVisibility(View.GONE);
                signInButton.setEnabled(true);
                // NETWORK_ERROR shows the network unreachable message. Every other code is shown
                // raw as "Error <code>".
                if (e.getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
                    // getContext() is null if the fragment was detached in the meantime, and the
                    // toast is then skipped.
                    if (ctx != null) {
                        Toast.makeText(ctx, this.getString(R.string.package_activity_network_unreachable), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (ctx != null) {
                        Toast.makeText(ctx, "Error " + e.getStatusCode(), Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        String errorMessage;
        Activity activity = this.getActivity();
        if (activity == null) {
            errorMessage = "onViewCreated: getActivity() returns null!";
        } else if (AgentManager.getInstance().getCredentials().isValid()) {
            SplashActivity splashActivity = (SplashActivity) activity;
            SplashFragment splashFragment = new SplashFragment();
            FragmentTransaction transaction = splashActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_splash, splashFragment);
            transaction.commit();
            return;
        } else {
            Context context = this.getContext();
            if (context != null) {
                // The views are looked up on the activity. onActivityResult and SignInCallback.onError
                // use these fields, so they assume this branch has run.
                progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
                signInButton = (SignInButton) activity.findViewById(R.id.signInButton);
                signInButton.setSize(SignInButton.SIZE_WIDE);
                // The listener reads signInClient at click time. It is assigned a few lines below,
                // before any click can arrive.
                signInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The result comes back to onActivityResult with request code 100.
                        SignInSplashFragment.this.startActivityForResult(signInClient.getSignInIntent(), 100);
                    }
                });
                // Configure sign-in to request an ID token for the server.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder().requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").build();

                // Build a GoogleSignInClient with the options specified above.
                signInClient = GoogleSignIn.getClient(context, gso);
                return;
            } else {
                errorMessage = "onViewCreated: getContext() is null!";
            }
        }
        // Reached only when the activity or the context is missing. Neither case sets up the
        // views, so nothing else happens.
        Log.e("SignInSplashFragment", errorMessage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is not used for lookups, because onViewCreated finds the views on
        // the activity.
        return inflater.inflate(R.layout.fragment_sign_in_splash, container, false);
    }

}
