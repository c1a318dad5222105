/*
 * Parses the parameters response and copies its "eula_version" into the shared preferences. When
 * the key is absent the stored version stays, and text that is not JSON throws JSONException into
 * the Rx chain.
 */
package app.common.base.service.api;

import app.core2.AppPreferences;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * Keeps the agreement version the network parameters name, so that a new one asks for agreement
 * again.
 */
public class NetworkParamsResponseHandler implements Consumer<String> {

    public NetworkParamsResponseHandler(ApiClient api) {
    }

    @Override
    public void accept(String response) throws Exception {
        JSONObject parameters = new JSONObject(response);
        if (parameters.has("eula_version")) {
            AppPreferences.preferences.edit().putString("eula_version", parameters.getString("eula_version")).apply();
        }
    }
}
