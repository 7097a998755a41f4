/*
 * Retrofit request hook that runs for each request and changes nothing in the request.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import net.dravavan.android.imsmediaplayer.common.utils.L;

import retrofit.RequestInterceptor;

public class ImsRequestInterceptor implements RequestInterceptor {

    /**
     * Adds no headers, query parameters or path replacements to the RequestFacade.
     */
    @Override
    public void intercept(RequestFacade request) {
        L.v("intercept");
    }
}
