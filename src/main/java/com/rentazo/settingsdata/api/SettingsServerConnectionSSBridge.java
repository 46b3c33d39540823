package com.rentazo.settingsdata.api;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.UserData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Makes the request through the market data server, which forwards it to the settings server
 * (RM_FORWARD_HTTP_REQUEST to the router). The request goes as null-terminated text fields
 * (method, URL, auth server, then each request property as name and value, ended by an empty
 * name) followed by the body's 4-byte length, low byte first, and the body. The reply's data is
 * the settings server's answer; a non-zero error code is a failed request.
 */
public class SettingsServerConnectionSSBridge extends SettingsServerConnection {

    private static final long TIMEOUT_SECONDS = 30;

    public SettingsServerConnectionSSBridge(String urlStr, String authServer) {
        super(urlStr, authServer);
    }

    @Override
    protected byte[] execute(byte[] body) throws IOException {
        DataSource user = UserData.getMasterUser();
        NServerConnection serverConnection = user == null ? null : user.getCurrentServerConnection();
        if (serverConnection == null) {
            throw new IOException("No market data connection to forward " + urlStr + " through");
        }

        ByteArrayOutputStream request = new ByteArrayOutputStream();
        writeField(request, method.name());
        writeField(request, urlStr);
        writeField(request, authServer == null ? "" : authServer);
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            writeField(request, property.getKey());
            writeField(request, property.getValue());
        }
        writeField(request, "");
        byte[] bodyBytes = body == null ? new byte[0] : body;
        request.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bodyBytes.length).array());
        request.write(bodyBytes);

        Reply reply = new Reply();
        serverConnection.send(ServerConstants.ST_ROUTER, ServerConstants.RM_FORWARD_HTTP_REQUEST,
                NServerConnection.getNewRequestID(), request.toByteArray(), reply, true);
        try {
            if (!reply.done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new IOException("No answer in " + TIMEOUT_SECONDS + " s for " + method + " " + urlStr);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted waiting for " + urlStr, e);
        }
        if (reply.errorCode != 0) {
            throw new IOException("Forwarded " + method + " " + urlStr + " failed: 0x" + Integer.toHexString(reply.errorCode));
        }
        return reply.response == null ? new byte[0] : reply.response;
    }

    private static void writeField(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.write(0);
    }

    /**
     * The settings server is reached through the auth server's market data server.
     */
    @Override
    public String getSettingsServerIP() {
        return "bridge via " + authServer;
    }

    private static final class Reply implements SettingsServerRequestListener {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile int errorCode;
        private volatile byte[] response;

        @Override
        public void processResponseFrom_RM_FORWARD_HTTP_REQUEST(int errorCode, int requestID, byte[] response) {
            this.errorCode = errorCode;
            this.response = response;
            done.countDown();
        }
    }
}
