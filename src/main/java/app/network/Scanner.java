/*
 * Declares three backend operations; the hash query and the upload return RxJava Singles that emit
 * a String, and upload also takes a request id.
 */
package app.network;

import app.dashboard.PackageInput;

import io.reactivex.Single;

import org.json.JSONObject;

/**
 * The backend calls of a scan: the batch hash query and the APK upload.
 */
public interface Scanner {

    boolean isReady();

    Single<String> queryHashes(JSONObject hashes);

    Single<String> upload(PackageInput input, long requestId);
}
