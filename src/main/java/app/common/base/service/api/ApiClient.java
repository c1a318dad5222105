/*
 * Builds a Retrofit service over OkHttp whose base address comes from a preference, with an
 * interceptor that attaches the current token and rewrites 409 replies. Request and response
 * bodies travel as plain strings through the scalars converter, and every call returns an RxJava
 * Single. queryHashes and upload pass their failures through mapError, so callers get typed
 * network exceptions, while authenticate and getMotd hand back Retrofit's raw errors. setToken may
 * be called at any time and takes effect on the next request.
 */
package app.common.base.service.api;

import android.content.Context;
import android.preference.PreferenceManager;

import app.dashboard.PackageInput;
import app.network.BaseNetworkResult;
import app.network.error.ClientErrorException;
import app.network.error.ConnectionTimeoutException;
import app.network.error.NoConnectionException;
import app.network.error.RateLimitException;
import app.network.error.ServerUnreachableException;
import app.network.error.UnauthorizedException;

import io.reactivex.Single;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend client. Its base address is the "backend_url" preference; the session token, once
 * set, goes with every request.
 */
public class ApiClient extends BaseNetworkResult {

    /**
     * Base address used while the "backend_url" preference has never been written.
     */
    private static final String DEFAULT_URL = "http://127.0.0.1:18080/";

    public interface Service {
        @POST("auth")
        Single<String> authenticate(@Body String credentials);

        @GET("params")
        Single<String> getNetworkParameters();

        @POST("query")
        Single<String> queryHashes(@Body String hashes);

        @POST("upload/{sha256}")
        Single<String> upload(@Path("sha256") String sha256, @Query("request") long requestId, @Body RequestBody apk);

        @GET("motd")
        Single<String> getMotd();
    }

    public final Service service;
    private final String host;
    /**
     * The field is volatile so a token set on one thread is seen by the interceptor running on
     * OkHttp's threads. While it is null, requests go out without an Authorization header.
     */
    private volatile String token;

    public ApiClient(Context context) {
        // HttpUrl.get throws IllegalArgumentException when the stored value is not a valid http or
        // https address, so a bad preference makes construction fail.
        HttpUrl url = HttpUrl.get(PreferenceManager.getDefaultSharedPreferences(context).getString("backend_url", DEFAULT_URL));
        host = url.host();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            if (token != null) {
                request.header("Authorization", "Bearer " + token);
            }
            Response response = chain.proceed(request.build());
            // A refused sign-in carries its message in the body; it becomes the HttpException message.
            return response.code() == 409 ? response.newBuilder().message(response.peekBody(1024).string()).build() : response;
        }).build();
        service = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Only checks that a token has been set; the token is never verified with the server here.
     */
    public boolean isConfigured() {
        return token != null;
    }

    @Override
    public boolean isReady() {
        return isConfigured();
    }

    /**
     * Sends the two values as one JSON object string. A failure is not mapped, so a 409 reaches
     * the caller as an HttpException carrying the body text the interceptor put in.
     */
    public Single<String> authenticate(String idToken, String sessionId) {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("id_token", idToken);
        credentials.put("session_id", sessionId);
        return service.authenticate(new JSONObject(credentials).toString());
    }

    public Single<String> getMotd() {
        return service.getMotd();
    }

    @Override
    public Single<String> queryHashes(JSONObject hashes) {
        return service.queryHashes(hashes.toString()).onErrorResumeNext(e -> Single.error(mapError(e)));
    }

    @Override
    public Single<String> upload(PackageInput input, long requestId) {
        // The APK file is streamed as the body with the package-archive media type. The hash goes
        // in the path and the request id goes in the "request" query parameter.
        RequestBody apk = RequestBody.create(MediaType.get("application/vnd.android.package-archive"), input.file);
        return service.upload(input.sha256, requestId, apk).onErrorResumeNext(e -> Single.error(mapError(e)));
    }

    /**
     * Turns network and HTTP failures into the exceptions NetworkHelper.handleNetworkError sorts
     * into request statuses.
     */
    private Throwable mapError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            if (http.code() == 429) {
                String retryAfter = http.response().headers().get("Retry-After");
                // A missing Retry-After header gives 60; otherwise the header is parsed as a whole
                // number, so "120" gives 120.
                return new RateLimitException(retryAfter == null ? 60 : Long.parseLong(retryAfter));
            } else if (http.code() == 401 || http.code() == 403) {
                return new UnauthorizedException();
            } else if (http.code() >= 500) {
                return new ServerUnreachableException(host);
            }
            return new ClientErrorException();
        } else if (e instanceof SocketTimeoutException) {
            return new ConnectionTimeoutException();
        } else if (e instanceof UnknownHostException) {
            return new ServerUnreachableException(host);
        } else if (e instanceof ConnectException) {
            return new NoConnectionException();
        }
        // Failures matching none of these types pass through unchanged.
        return e;
    }
}
