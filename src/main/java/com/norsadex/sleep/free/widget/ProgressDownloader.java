package com.norsadex.sleep.free.widget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

/**
 * Fetches url into destination on OkHttp's own thread, reporting progress through a
 * ProgressResponseBody. Any failure, a non-2xx answer or a body of unknown length calls DownFail.
 */
public class ProgressDownloader {
    private static final OkHttpClient client = new OkHttpClient();
    private String url;
    private File destination;
    private ProgressResponseBody.ProgressListener progressListener;
    private DownFail downFail;

    public interface DownFail {
        void onDownFail();
    }

    public ProgressDownloader(String url, File destination, ProgressResponseBody.ProgressListener progressListener) {
        this.url = url;
        this.destination = destination;
        this.progressListener = progressListener;
    }

    public void setDownFail(DownFail downFail) {
        this.downFail = downFail;
    }

    /**
     * startPoint 0 writes the file anew; a larger value asks for the rest with a Range header and
     * appends it.
     */
    public void download(final long startPoint) {
        Request.Builder builder = new Request.Builder().url(url);
        if (startPoint > 0) {
            builder.header("Range", "bytes=" + startPoint + "-");
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body().contentLength() <= 0) {
                        fail();
                        return;
                    }
                    destination.getParentFile().mkdirs();
                    ProgressResponseBody body = new ProgressResponseBody(response.body(), progressListener);
                    BufferedSource source = body.source();
                    Buffer buffer = new Buffer();
                    // Unbuffered sink: every chunk is in the file before the read that reports done.
                    Sink sink = Okio.sink(new FileOutputStream(destination, startPoint > 0));
                    try {
                        while (source.read(buffer, 8192) != -1) {
                            sink.write(buffer, buffer.size());
                        }
                    } finally {
                        sink.close();
                    }
                } catch (IOException e) {
                    fail();
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail() {
        if (downFail != null) {
            downFail.onDownFail();
        }
    }
}
