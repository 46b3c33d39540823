package com.rentazo.common.data.traderstatus;

import com.rentazo.html.service.RentazoHttpUtil;

import java.io.IOException;
import java.nio.CharBuffer;

import org.apache.http.HttpResponse;
import org.apache.http.nio.IOControl;
import org.apache.http.nio.client.methods.AsyncCharConsumer;
import org.apache.http.protocol.HttpContext;

/**
 * Reads a streaming response of newline-delimited JSON as it arrives: each complete line is
 * decoded into the entry class and handed to the listener. Blank lines are skipped; a line that
 * does not decode reaches the listener as null.
 */
public class StreamConsumer<T> extends AsyncCharConsumer<HttpResponse> {

    private final String streamId;
    private final Class<T> entryClass;
    private final StreamEntryListener<T> listener;
    private final StringBuilder pending = new StringBuilder();
    private HttpResponse response;

    public StreamConsumer(String streamId, Class<T> entryClass, StreamEntryListener<T> listener) {
        this.streamId = streamId;
        this.entryClass = entryClass;
        this.listener = listener;
    }

    @Override
    protected void onResponseReceived(HttpResponse response) {
        this.response = response;
        TraderStatusStreamUtil.logDebugMessage("stream " + streamId + " response: " + response.getStatusLine());
    }

    @Override
    protected void onCharReceived(CharBuffer buf, IOControl ioctrl) throws IOException {
        pending.append(buf);
        int newline;
        while ((newline = pending.indexOf("\n")) >= 0) {
            String line = pending.substring(0, newline).trim();
            pending.delete(0, newline + 1);
            if (!line.isEmpty()) {
                listener.handleStreamResponseEntry(RentazoHttpUtil.jsonStringToObject(line, entryClass));
            }
        }
    }

    /**
     * A last line without a newline is delivered when the response ends.
     */
    @Override
    protected HttpResponse buildResult(HttpContext context) {
        String line = pending.toString().trim();
        pending.setLength(0);
        if (!line.isEmpty()) {
            listener.handleStreamResponseEntry(RentazoHttpUtil.jsonStringToObject(line, entryClass));
        }
        return response;
    }
}
