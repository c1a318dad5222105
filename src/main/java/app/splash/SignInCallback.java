/*
 * Receives the result of the token request that SignInSplashFragment starts. On success it reads a
 * "token" field from the JSON response and stores it with the session id that was sent. It then
 * enqueues a one-off network parameter update that waits for a connection, and moves the splash
 * frame on to SplashFragment. On any failure it restores the fragment's sign-in button and
 * progress bar and shows a toast.
 */
package app.splash;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.SplashActivity;
import com.zenvodor.egambit.home.workers.NetworkParamsUpdateWorker;

import app.core2.AgentManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class SignInCallback implements SingleObserver {

    public final SignInSplashFragment fragment;
    /**
     * Generated by the fragment for this sign-in and sent with the authenticate call. It is saved
     * here together with the returned token.
     */
    public final String sessionId;

    public SignInCallback(SignInSplashFragment fragment, String sessionId) {
        this.fragment = fragment;
        this.sessionId = sessionId;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onSuccess(Object result) {
        // The cast assumes the Single emits the raw response body as a String.
        String response = (String)result;
        // With the fragment detached, the result is only logged: no credentials are saved and no
        // navigation happens.
        if (this.fragment.getActivity() == null) {
            Log.e("SignInSplashFragment", "handleSignInResult -> onSuccess: getActivity() is null!");
        } else {
            try {
                JSONObject oAuthTokenResponse = new JSONObject(response);
                // A response without a "token" string throws JSONException and is routed to
                // onError(), which re-enables the sign-in button.
                String token = oAuthTokenResponse.getString("token");
                AgentManager.getInstance().saveCredentials(this.sessionId, token);
                WorkManager workManager = WorkManager.getInstance(this.fragment.getContext());
                OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(NetworkParamsUpdateWorker.class);
                Constraints.Builder constraintsBuilder = new Constraints.Builder();
                constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
                requestBuilder.setConstraints(constraintsBuilder.build());
                // With KEEP, this request is dropped while work named "network_params_update_wkr"
                // is still enqueued or running, so repeated sign-ins do not stack updates.
                workManager.enqueueUniqueWork("network_params_update_wkr", ExistingWorkPolicy.KEEP, requestBuilder.build());
                // The cast requires the host activity to be a SplashActivity.
                SplashActivity activity = (SplashActivity)this.fragment.getActivity();
                SplashFragment splashFragment = new SplashFragment();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_splash, splashFragment);
                transaction.commit();
            } catch (JSONException e) {
                this.onError(e);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // Undoes what SignInSplashFragment.onActivityResult set before the request, so the user
        // can try again.
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.signInButton.setEnabled(true);
        Log.e("SignInSplashFragment", "handleSignInResult -> onError: " + e.toString());
        e.printStackTrace();
        Toast msg;
        try {
            Context ctx = this.fragment.getContext();
            if(ctx == null) {
                Log.e("SignInSplashFragment", "handleSignInResult -> onError: getContext() is null!");
            } else {
                // For an HttpException whose code is 409, its message is shown. Any other error shows its
                // toString().
                if(e instanceof HttpException && ((HttpException) e).code() == 409) {
                    HttpException err = (HttpException)e;
                    msg = Toast.makeText(ctx, err.message(), Toast.LENGTH_LONG);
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
