/*
 * Wraps an OkHttp response body so that reading it reports progress. Content type and length are
 * passed straight through from the wrapped body. source() builds, on its first call only, a
 * buffered forwarding source that counts bytes as they pass.
 */
package com.norsadex.sleep.free.widget;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Passes a body through and tells the listener its length before the first byte, then the bytes
 * read so far after each read, with done true once the end is reached.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        void onPreExecute(long contentLength);

        void update(long totalBytes, boolean done);
    }

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built only once: the length report and the running total belong to this single source,
        // so later calls return the same stream and the same count.
        if (bufferedSource == null) {
            progressListener.onPreExecute(contentLength());
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytes = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // A read result of -1 marks the end and is not added. For example, reads of
                    // 8192 and 1808 followed by -1 report 8192, then 10000, then 10000 with done
                    // true.
                    totalBytes += read != -1 ? read : 0;
                    progressListener.update(totalBytes, read == -1);
                    return read;
                }
            });
        }
        return bufferedSource;
    }
}
