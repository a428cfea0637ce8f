package com.brasazo.appstoenjoy.newappenterprise.restapi;

import android.os.Handler;
import android.os.Looper;

import com.brasazo.appstoenjoy.newappenterprise.Globals;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the EndpointApi once and hands out that same instance. Callbacks run on the main looper.
 * When the system property "backend.url" is set (e.g. http://127.0.0.1:8080), every request goes
 * to that scheme, host and port instead of the one its annotation names, path and query kept.
 */
public class ApiAdapter {

    private static EndpointApi endpointApi;

    public static synchronized EndpointApi getEndpointApi() {
        if (endpointApi == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                String local = System.getProperty("backend.url");
                if (local == null) {
                    return chain.proceed(chain.request());
                }
                HttpUrl target = HttpUrl.get(local);
                HttpUrl url = chain.request().url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }).build();
            endpointApi = new Retrofit.Builder()
                    .baseUrl(Globals.API_URL + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(EndpointApi.class);
        }
        return endpointApi;
    }

    public static EndpointApi establecerConexionRestApi() {
        return getEndpointApi();
    }
}
