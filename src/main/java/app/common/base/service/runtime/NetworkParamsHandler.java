/*
 * Turns the raw parameters response into ScanSettings; text that is not a JSON object throws
 * JSONException, which fails the stream.
 */
package app.common.base.service.runtime;

import app.scan.ScanSettings;

import io.reactivex.functions.Function;

import org.json.JSONObject;

/**
 * Reads the network parameters, each missing one taking its default.
 */
public class NetworkParamsHandler implements Function<String, ScanSettings> {

    @Override
    public ScanSettings apply(String response) throws Exception {
        return new ScanSettings(new JSONObject(response));
    }
}
