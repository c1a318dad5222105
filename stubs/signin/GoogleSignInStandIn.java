// Google Sign-In stand-in: plays the device's sign-in service for the sign-in intent the app starts (request code 100), answering with what a signed-in account gives back: extras googleSignInAccount (carrying an ID token) and googleSignInStatus (Status.RESULT_SUCCESS).
package signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInStandIn {

    /**
     * The result Intent for signInIntent, for an account with a fresh ID token.
     */
    public static Intent answer(Intent signInIntent) throws JSONException {
        // The ID token is a random UUID, not the signed JWT that a real Google sign-in returns.
        return answer(signInIntent, UUID.randomUUID().toString());
    }

    public static Intent answer(Intent signInIntent, String idToken) throws JSONException {
        if (!signInIntent.hasExtra("config")) {
            throw new IllegalArgumentException("Not a sign-in intent: " + signInIntent);
        }
        String id = UUID.randomUUID().toString();
        JSONObject account = new JSONObject()
                .put("id", id)
                .put("tokenId", idToken)
                .put("email", "user@example.com")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", id)
                .put("grantedScopes", new JSONArray().put("openid"));
        return new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }
}
