/*
 * Reacts to access-token events when the master user communicates over named pipes. If the user
 * holds an EMS access token, it forwards the user's current IdP token to the peer; otherwise it
 * stores the token carried by the event as the user's IdP token. A null event, a JWT_AUTH event or
 * a missing master user is ignored.
 */
package com.rentazo.fa.data.interprocess.communiction;

import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.IdentityProviderConstants;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;
import com.rentazo.fa.event.AccessTokenEvent;

public class InterProcessCommunicationAccessTokenSubscriber {

    @Subscribe
    public void handleAccessTokenEvent(AccessTokenEvent event) {
        if(event == null) {
            return;
        }
        // Tokens received from the peer are posted as UNIVERSAL_JWT, so they pass this check.
        if(event.getTokenType() == IdentityProviderConstants.TokenType.JWT_AUTH) {
            return;
        }
        DataSource userData = UserData.getMasterUser();
        if(userData == null) {
            return;
        }
        if(userData.getIsUsingNamedPipes()) {
            if(userData.getIsEmsAccessToken()) {
                IdentityProviderUserAccessToken idpAccessToken = userData.getIdPUserToken();
                if(idpAccessToken != null && !idpAccessToken.isAccessTokenNullOrEmpty()) {
                    InterProcessCommunicationUtil.sendAccessToken(idpAccessToken);
                }
            } else {
                CryptStore token = event.getTokenStore();
                if(token != null && !token.isNullOrEmpty()) {
                    userData.setIdPUserToken(new IdentityProviderUserAccessToken(token));
                }
            }
        }
    }
}
