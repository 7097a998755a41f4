/*
 * Talks to the Go Live portal over HTTP through one shared instance built from
 * GoLivePortalSettings. login posts the credentials, with the device ID as scope, and keeps the
 * returned PortalToken. An OkHttp interceptor then adds that token as the Authorization header on
 * each later request, so addDevice, getAuthenticationToken and getContentList carry credentials
 * only after a login has succeeded. The async calls report through PortalCallback: non-2xx replies
 * go to onServiceError, and transport failures go to onNetworkError.
 */
package lanlarel.net.conax.conax.integration.golive;

import lanlarel.net.conax.conax.device.DrmDeviceInformation;
import lanlarel.net.conax.conax.integration.Portal;
import lanlarel.net.conax.conax.integration.golive.model.AddDeviceResponse;
import lanlarel.net.conax.conax.integration.golive.model.AuthenticationToken;
import lanlarel.net.conax.conax.integration.golive.model.ContentList;
import lanlarel.net.conax.conax.integration.golive.model.Device;
import lanlarel.net.conax.conax.integration.golive.model.PortalToken;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implementation of the integration with the Conax Go Live portal. Using the portal requires
 * credentials and other settings. These are specified in {@link GoLivePortalSettings}.
 */
public final class GoLivePortal implements Portal {

    private static final String TAG = "GoLivePortal";

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares one HTTP client
     * and one stored token.
     */
    private static final GoLivePortal INSTANCE = new GoLivePortal(GoLivePortalSettings.TEST_PORTAL_BASE_URL, GoLivePortalSettings.OPERATOR_UUID);

    private final GoLivePortalService portalService;

    private final String operatorUuid;

    /**
     * Null until a login succeeds; it is written in login's response callback and read by the
     * interceptor for each outgoing request.
     */
    private PortalToken portalToken;

    public static GoLivePortal getInstance() {
        return INSTANCE;
    }

    private GoLivePortal(String baseUrl, String operatorUuid) {
        portalService = createRetrofitService(baseUrl);
        this.operatorUuid = operatorUuid;
    }

    private GoLivePortalService createRetrofitService(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The interceptor is an inner class, so it reads this instance's current portalToken at
        // request time.
        builder.addInterceptor(new AuthenticationInterceptor());
        // Both timeouts are 60 seconds, longer than OkHttp's default, so slow portal replies are
        // not cut off early.
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        final OkHttpClient client = builder.build();

        // Gson maps the JSON replies to the model classes and serializes Device as a request body.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return retrofit.create(GoLivePortalService.class);
    }

    @Override
    public void login(String username, String password, DrmDeviceInformation information, final PortalCallback<Void> callback) {
        // The grant type is the literal "password", and the device ID goes into the scope field.
        Call<PortalToken> call = portalService.login(operatorUuid, "password", username, password, information.getDeviceId());
        call.enqueue(new Callback<PortalToken>() {
            @Override
            public void onResponse(Call<PortalToken> call, Response<PortalToken> response) {
                // On a non-2xx status any earlier token is left in place.
                if (!response.isSuccessful()) {
                    reportError(callback, response);
                } else {
                    // The token is stored before onSuccess runs, so requests made from inside the
                    // callback already carry the header.
                    portalToken = response.body();
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<PortalToken> call, Throwable t) {
                callback.onNetworkError(t);
            }
        });
    }

    /**
     * Reads the error body as text and passes it on with the HTTP status; if reading throws, the
     * message is null, so an unreadable 401 gives onServiceError(401, null).
     */
    private void reportError(PortalCallback<?> callback, Response<?> response) {
        String error = null;
        try {
            error = response.errorBody().string();
        } catch (IOException e) {
            /* ignore */
        }
        callback.onServiceError(response.code(), error);
    }

    @Override
    public void addDevice(DrmDeviceInformation information, final PortalCallback<Void> callback) {
        // Device is built from the three DrmDeviceInformation fields and sent as the JSON body.
        Device device = new Device(information.getDeviceId(),information.getDeviceType(),information.getDeviceFriendlyName());
        portalService.addDevice(device).enqueue(new Callback<AddDeviceResponse>() {
            @Override
            public void onResponse(Call<AddDeviceResponse> call, Response<AddDeviceResponse> response) {
                if (!response.isSuccessful()) {
                    reportError(callback, response);
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<AddDeviceResponse> call, Throwable t) {
                callback.onNetworkError(t);
            }
        });
    }

    @Override
    public String getAuthenticationToken(DrmDeviceInformation information) throws IOException {
        // Unlike the other calls, this one blocks the calling thread. Any non-2xx status becomes
        // an IOException with the code, such as "Token request failed with status 403".
        Response<AuthenticationToken> response = portalService.authenticationToken().execute();
        if (!response.isSuccessful()) {
            throw new IOException("Token request failed with status " + response.code());
        }
        AuthenticationToken authenticationToken = response.body();
        return authenticationToken.value;
    }

    @Override
    public void getContentList(final PortalCallback<List<? extends Content>> cb) {
        portalService.getContentList().enqueue(new Callback<ContentList>() {
            @Override
            public void onResponse(Call<ContentList> call, Response<ContentList> response) {
                if (!response.isSuccessful()) {
                    reportError(cb, response);
                } else {
                    cb.onSuccess(response.body().getItems());
                }
            }

            @Override
            public void onFailure(Call<ContentList> call, Throwable t) {
                cb.onNetworkError(t);
            }
        });
    }

    /**
     * Adds the stored token to every request made through this portal's client, including the
     * login request itself once a token exists.
     */
    private class AuthenticationInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            // With no token yet, the request goes out unchanged.
            if (portalToken == null) {
                return chain.proceed(chain.request());
            }
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // header replaces any Authorization value already set; a tokenType "Bearer" and token
            // "abc" give "Bearer abc".
            builder.header(GoLivePortalService.RequestHeaders.AUTHORIZATION, portalToken.tokenType + " " + portalToken.token);
            builder.method(request.method(), request.body());
            request = builder.build();
            return chain.proceed(request);
        }
    }
}
