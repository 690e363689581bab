/*
 * Upload progress reporting: writeTo sends the wrapped entity through a counting stream. After
 * every write, that stream reports the bytes written so far as a percentage of the content length.
 */
package com.zalritra.helper;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an upload entity and tells its listener, while it is written, the percentage of its bytes
 * written so far.
 */
public class OPProgressHttpEntityWrapper extends HttpEntityWrapper {

    private final ProgressListener progressListener;

    public interface ProgressListener {
        void transferred(float progress);
    }

    public OPProgressHttpEntityWrapper(HttpEntity entity, ProgressListener progressListener) {
        super(entity);
        this.progressListener = progressListener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The total is taken from getContentLength() once, when writing starts.
        wrappedEntity.writeTo(new ProgressOutputStream(out, progressListener, getContentLength()));
    }

    private static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener progressListener;
        private final long totalBytes;
        private long transferred;

        ProgressOutputStream(OutputStream out, ProgressListener progressListener, long totalBytes) {
            super(out);
            this.progressListener = progressListener;
            this.totalBytes = totalBytes;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Bytes are written first and counted after, so the percentage only covers data
            // already handed to the stream.
            out.write(b, off, len);
            transferred += len;
            // The listener is called on the writing thread, once per write call.
            progressListener.transferred(getCurrentProgress());
        }

        /**
         * FilterOutputStream.write(byte[]) goes through the three-argument write, so each byte is
         * counted once, either there or here.
         */
        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            progressListener.transferred(getCurrentProgress());
        }

        private float getCurrentProgress() {
            // For example, 2500 of 10000 bytes gives 0.25 * 100 = 25.0.
            return ((float) transferred / totalBytes) * 100;
        }
    }
}
