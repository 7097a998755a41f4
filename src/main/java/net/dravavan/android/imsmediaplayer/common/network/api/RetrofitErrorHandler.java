/*
 * Turns a Retrofit 1 network failure into a NoConnectivityException when NetworkUtils.isConnected
 * reports no connection, so callers can tell a missing network apart from other errors. Every
 * other error is returned unchanged.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import android.content.Context;

import net.dravavan.android.imsmediaplayer.common.exception.NoConnectivityException;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class RetrofitErrorHandler implements ErrorHandler {
    private final Context mContext;

    public RetrofitErrorHandler(Context context) {
        mContext = context;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        switch (cause.getKind()) {
            case NETWORK:
                if (!NetworkUtils.isConnected(mContext)) {
                    return new NoConnectivityException(
                            "No connectivity");
                }
                // A network error while connected falls through, like conversion, HTTP and
                // unexpected errors, and the original RetrofitError is returned.
                break;
            case CONVERSION:
                break;
        }
        return cause;
    }
}
