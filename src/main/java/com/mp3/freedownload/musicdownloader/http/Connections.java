package com.mp3.freedownload.musicdownloader.http;

import com.squareup.okhttp.OkHttpClient;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Retrofit services on one shared OkHttp client, answers parsed by Gson and delivered on the main
 * thread. Base URLs end with "/" and services use paths without a leading "/", so a base URL
 * with a path keeps it.
 */
public class Connections {

    /**
     * The app's own backend; the stub.server setting points it at <stub.server>/api/.
     */
    public static final String API_BASE_URL = System.getProperty("stub.server") == null
            ? "https://api.musicdownloader.example/" : System.getProperty("stub.server") + "/api/";

    private static final OkHttpClient client = new OkHttpClient();

    public static <T> T createService(Class<T> service) {
        return createServiceForHost(service, API_BASE_URL);
    }

    public static <T> T createServiceForHost(Class<T> service, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(service);
    }
}
