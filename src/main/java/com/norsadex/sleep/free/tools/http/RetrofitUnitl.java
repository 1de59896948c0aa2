/*
 * Keeps one Retrofit per base URL in a static map. Each is built with the scalars converter, so
 * bodies arrive as plain strings, and with RxJava call adapters. setCreate turns a service
 * interface into an implementation bound to that Retrofit.
 */
package com.norsadex.sleep.free.tools.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One Retrofit per base URL, made on first use with the client given then.
 */
public class RetrofitUnitl {
    private static final Map<String, RetrofitUnitl> instances = new HashMap<>();
    private Retrofit retrofit;

    private RetrofitUnitl(String baseUrl, OkHttpClient client) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Synchronized so two threads asking for the same URL cannot both build one. A later call for
     * a cached URL gets the first instance, even when it passes a different client.
     */
    public static synchronized RetrofitUnitl getInstance(String baseUrl, OkHttpClient client) {
        RetrofitUnitl instance = instances.get(baseUrl);
        if (instance == null) {
            instance = new RetrofitUnitl(baseUrl, client);
            instances.put(baseUrl, instance);
        }
        return instance;
    }

    public <T> T setCreate(Class<T> service) {
        return retrofit.create(service);
    }
}
