/*
 * Gives Retrofit 1 connections opened by the parent class, with only their timeouts changed.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public final class RFUrlConnectionClient extends UrlConnectionClient {

    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        HttpURLConnection connection = super.openConnection(request);
        // Additional options can be set here.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        return connection;
    }
}
