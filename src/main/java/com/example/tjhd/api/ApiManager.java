package com.example.tjhd.api;

import com.example.application.MyApplication;
import com.example.utils.Utils_Sp;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

/**
 * Retrofit clients for the backend. The base URLs are settings: the system properties
 * tjhd.api.url (the app's services), tjhd.api.buried (the click-log services) and tjhd.api3
 * (the upload credentials); the last two fall back to the first.
 */
public class ApiManager {
    private static final String DEFAULT_URL = "http://localhost:8080/";

    private final Retrofit retrofit;

    private ApiManager(String baseUrl, boolean withToken) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (withToken) {
            client.addInterceptor(chain -> {
                Request request = chain.request().newBuilder()
                        .header("token", Utils_Sp.get_token(MyApplication.getContext()))
                        .build();
                return chain.proceed(request);
            });
        }
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client.build()).build();
    }

    private static String apiUrl() {
        return System.getProperty("tjhd.api.url", DEFAULT_URL);
    }

    /** The app's services, sent with the signed-in user's token. */
    public static ApiManager getInstance() {
        return new ApiManager(apiUrl(), true);
    }

    /** Sign-in, which has no token yet. */
    public static ApiManager getLoginInstance() {
        return new ApiManager(apiUrl(), false);
    }

    /** The click-log (buried point) services. */
    public static ApiManager getBuriedInstance() {
        return new ApiManager(System.getProperty("tjhd.api.buried", apiUrl()), true);
    }

    /** The upload credentials of the newer API. */
    public static ApiManager getApi3Instance() {
        return new ApiManager(System.getProperty("tjhd.api3", apiUrl()), true);
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
