package com.draritia.bildwoerterbuch.utils;

import com.draritia.bildwoerterbuch.BuildConfig;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtils {

    /**
     * A client that answers the API's basic-auth challenge. When the system property backend.url
     * holds a base URL (e.g. http://127.0.0.1:8080), every request goes to its scheme, host and
     * port, path and query kept.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .authenticator((route, response) -> {
                    // already answered once: give up instead of asking again
                    if (response.request().header("Authorization") != null) return null;
                    return response.request().newBuilder()
                            .header("Authorization", Credentials.basic(BuildConfig.API_USER, BuildConfig.API_PASSWORD))
                            .build();
                });

        String backendUrl = System.getProperty("backend.url");
        if (backendUrl != null) {
            final HttpUrl backend = HttpUrl.get(backendUrl);
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url().newBuilder()
                        .scheme(backend.scheme())
                        .host(backend.host())
                        .port(backend.port())
                        .build();
                return chain.proceed(request.newBuilder().url(url).build());
            });
        }
        return builder.build();
    }
}
