package com.rentazo.morganmarkets;

import com.rentazo.morganmarkets.client.MorganMarketsClient;
import com.rentazo.morganmarkets.json.DirectMessage;
import com.rentazo.morganmarkets.json.DirectPayload;

import java.util.UUID;

/**
 * Connects the application to the Morgan Markets (OpenFin) container, and answers the container's
 * authenticate requests: SUCCESS once the user is logged in and the settings are ready, FAILED
 * before.
 */
public class MorganMarketsHandler {

    private static final MorganMarketsHandler instance = new MorganMarketsHandler();

    private volatile MMAuthenticationProvider authenticationProvider;

    public static MorganMarketsHandler getInstance() {
        return instance;
    }

    public void setMMAuthenticationProvider(MMAuthenticationProvider provider) {
        this.authenticationProvider = provider;
    }

    public void startOpenfinClient() {
        MorganMarketsClient.getInstance().addListener(this::handleAuthenticate);
    }

    /**
     * Tells the container that the application has started and the user is logged in.
     */
    public void startupComplete() {
        DirectMessage message = new DirectMessage();
        message.setHeader(UUID.randomUUID().toString(), "rentazoStartupComplete", "1.0");
        message.setStatus("SUCCESS", null);
        message.addEmptyPayload();
        MorganMarketsClient.getInstance().sendResponse(message);
    }

    private DirectMessage handleAuthenticate(DirectMessage message) {
        DirectPayload payload = message == null ? null : message.getPayload();
        if (payload == null || payload.getSamlToken() == null) {
            return null;
        }
        DirectMessage response = DirectMessage.buildResponse(message);
        MMAuthenticationProvider provider = authenticationProvider;
        if (provider != null && provider.isSettingsReady()) {
            response.setStatus("SUCCESS", null);
        } else {
            response.setStatus("FAILED", "User is not logged in");
        }
        response.addEmptyPayload();
        return response;
    }
}
