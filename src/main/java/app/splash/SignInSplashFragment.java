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

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.SplashActivity;

import app.core2.AgentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

/**
 * Sign-in step of the splash flow. With valid stored credentials it moves straight on to
 * SplashFragment. Otherwise it wires up the sign-in button and exchanges the account for an agent
 * session.
 */
public class SignInSplashFragment extends Fragment {
    public d.b.a.a.a.a.d.a signInClient = null;
    public ProgressBar progressBar;
    public SignInButton signInButton;

    public static final int STATE_IDLE = 0;

    @Override
    public void K(int requestCode, int resultCode, Intent data) {
        // 100 is the request code passed to startActivityForResult below. Other results are
        // ignored.
        if (requestCode == 100) {
            // Progress is shown and the button disabled while the result is handled. Both are
            // restored on failure, here or in SignInCallback.a.
            progressBar.setVisibility(View.VISIBLE);
            signInButton.setEnabled(false);
            d.b.a.a.a.a.d.b_2 signInResult;
            // Without an intent the result has no account and carries Status.h. The same status is
            // used when the intent has neither an account nor a status.
            if (data == null) {
                signInResult = new d.b.a.a.a.a.d.b_2(null, Status.h);
            } else {
                Status status = (Status) data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
                if (googleSignInAccount != null) {
                    signInResult = new d.b.a.a.a.a.d.b_2(googleSignInAccount, Status.f);
                } else {
                    if (status == null) {
                        status = Status.h;
                    }

                    signInResult = new d.b.a.a.a.a.d.b_2(null, status);
                }
            }

            GoogleSignInAccount signInAccount = signInResult.c;
            d.b.a.a.h.i_2 task;
            // Success needs both a passing status check and an account. Anything else goes down
            // the failing branch.
            if (signInResult.b.X() && signInAccount != null) {
                task = new d.b.a.a.h.i_2();
                task.e(signInAccount);
            } else {
                task = new d.b.a.a.h.i_2();
                task.d(d.b.a.a.b.a.q(signInResult.b));
            }

            try {
                GoogleSignInAccount account = (GoogleSignInAccount) task.c(d.b.a.a.c.j.b_2.class);
                // A null account becomes the same exception type with status code 5, so it takes
                // the error path below.
                if(account == null)
                    throw new d.b.a.a.c.j.b_2(new Status(5));

                // A fresh random session id for each attempt. SignInCallback stores it together
                // with the token, and only on success.
                final String sessionId = UUID.randomUUID().toString();
                AgentManager.getInstance().authenticate(account.d_4, sessionId).p(e.a.z.a.c).k(e.a.u.a.a.a()).a(new SignInCallback(this, sessionId));
            } catch (d.b.a.a.c.j.b_2 e) {
                Context ctx = this.p();
                Log.e("ApiException", new StringBuilder().append(e.toString()).append(" ").append(e.getMessage()).toString());
                progressBar.setVisibility(View.GONE);
                signInButton.setEnabled(true);
                // Status code 7 shows the network unreachable message. Every other code is shown
                // raw as "Error <code>".
                if (e.b.c == 7) {
                    if (ctx != null) {
                        Toast.makeText(ctx, this.D(R.string.package_activity_network_unreachable), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (ctx != null) {
                        Toast.makeText(ctx, new StringBuilder().append("Error ").append(e.b.c).toString(), Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void i0(View view, final Bundle savedInstanceState) {
        String errorMessage;
        Activity activity = this.m();
        if (activity == null) {
            errorMessage = "onViewCreated: getActivity() returns null!";
        } else if (AgentManager.getInstance().getCredentials().isValid()) {
            SplashActivity splashActivity = (SplashActivity) activity;
            SplashFragment splashFragment = new SplashFragment();
            c.k.b.a transaction = new c.k.b.a(splashActivity.l());
            transaction.d(R.id.frame_splash, splashFragment);
            transaction.g();
            return;
        } else {
            Context context = this.p();
            if (context != null) {
                // The views are looked up on the activity. K and SignInCallback.a use these
                // fields, so they assume this branch has run.
                progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
                final SignInButton sb = (SignInButton) activity.findViewById(R.id.signInButton);
                signInButton = sb;
                sb.setSize(SignInButton.SIZE_WIDE);
                sb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // signInClient is assigned at the end of this method, before any click can
                        // be delivered.
                        d.b.a.a.a.a.d.a client = signInClient;
                        Context clientContext = client.a_4;
                        Intent signInIntent;
                        // Pick the sign-in intent for the available implementation
                        switch (d.b.a.a.a.a.d.h_2.a_4[client.c() - 1]) {
                            case 1: {
                                GoogleSignInOptions options = (GoogleSignInOptions) client.c;
                                d.b.a.a.a.a.d.c.g_2.a.a("getFallbackSignInIntent()");
                                signInIntent = d.b.a.a.a.a.d.c.g_2.a(clientContext, options);
                                signInIntent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                                break;
                            }
                            case 2:
                                signInIntent = d.b.a.a.a.a.d.c.g_2.a(clientContext, (GoogleSignInOptions) client.c);
                                break;
                            default: {
                                GoogleSignInOptions options = (GoogleSignInOptions) client.c;
                                d.b.a.a.a.a.d.c.g_2.a.a("getNoImplementationSignInIntent()");
                                signInIntent = d.b.a.a.a.a.d.c.g_2.a(clientContext, options);
                                signInIntent.setAction("com.google.android.gms.auth.NO_IMPL");
                                break;
                            }
                        }
                        SignInSplashFragment.this.startActivityForResult(signInIntent, 100);
                    }
                });
                // Configure sign-in to request an ID token for the server.
                final HashSet<Scope> scopes = new HashSet<Scope>();
                final HashMap<Integer, d.b.a.a.a.a.d.c.a> map = new HashMap<Integer, d.b.a.a.a.a.d.c.a>();
                d.b.a.a.b.a.d("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
                d.b.a.a.b.a.b(true, "two different server client ids provided");
                if (scopes.contains(GoogleSignInOptions.o)) {
                    Scope redundantScope = GoogleSignInOptions.n;
                    if (scopes.contains(redundantScope)) {
                        scopes.remove(redundantScope);
                    }
                }
                scopes.add(GoogleSignInOptions.m);

                GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<Scope>(scopes), null, true, false, false, "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", null, map, null);

                // Build a GoogleSignInClient with the options specified above.
                signInClient = new d.b.a.a.a.a.d.a(context, gso);
                return;
            } else {
                errorMessage = "onViewCreated: getContext() is null!";
            }
        }
        Log.e("SignInSplashFragment", errorMessage);
    }

    @Override
    public View S(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in_splash, container, false);
    }

}
