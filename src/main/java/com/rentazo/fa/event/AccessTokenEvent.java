package com.rentazo.fa.event;

import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.IdentityProviderConstants;

/**
 * A new access token arrived (posted on the {@link ServerEventBus}). The last subscriber that uses
 * it clears it from the event.
 */
public class AccessTokenEvent
{

    private final IdentityProviderConstants.TokenType tokenType;
    private volatile CryptStore tokenStore;

    public AccessTokenEvent(CryptStore tokenStore, IdentityProviderConstants.TokenType tokenType)
    {
        this.tokenStore = tokenStore;
        this.tokenType = tokenType;
    }

    public CryptStore getTokenStore()
    {
        return tokenStore;
    }

    public IdentityProviderConstants.TokenType getTokenType()
    {
        return tokenType;
    }

    public boolean hasToken()
    {
        return tokenStore != null;
    }

    /**
     * Drops the token, so no later subscriber can read it.
     */
    public void clearToken()
    {
        tokenStore = null;
    }
}
