package com.norsadex.sleep.free.tools.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its answer. The body is only peeked (first 4 KB), so it stays readable.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "http";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000;
        Log.d(TAG, "<-- " + response.code() + " " + response.request().url() + " (" + ms + "ms)");
        Log.d(TAG, response.peekBody(4096).string());
        return response;
    }
}
