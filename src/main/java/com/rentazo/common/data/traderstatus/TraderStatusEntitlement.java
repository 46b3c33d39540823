package com.rentazo.common.data.traderstatus;

import com.rentazo.common.data.tpp.TPPEntitlement;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.service.entitlements.ThirdPartyPartnerAccess;

/**
 * The URL and token of one kind of trader status stream request. When the user has the
 * entitlement of that kind with a URL and a partner token, those are used; otherwise the service's
 * own path under the base URL, with the user's primary token. Both are looked up on each call, so
 * a refreshed token is picked up.
 */
public class TraderStatusEntitlement implements TPPEntitlement {

    private final String entitlementKey;
    private final String defaultServicePath;
    private final String baseUrl;

    public TraderStatusEntitlement(String entitlementKey, String defaultServicePath, String baseUrl) {
        this.entitlementKey = entitlementKey;
        this.defaultServicePath = defaultServicePath;
        this.baseUrl = baseUrl;
    }

    @Override
    public String getUrl() {
        RestEntitlement entitlement = findEntitlement();
        if (entitlement != null && entitlement.hasUrl() && getPartnerToken(entitlement) != null) {
            return entitlement.getUrl();
        }
        return baseUrl + defaultServicePath;
    }

    @Override
    public CryptStore getToken() {
        RestEntitlement entitlement = findEntitlement();
        if (entitlement != null && entitlement.hasUrl()) {
            CryptStore partnerToken = getPartnerToken(entitlement);
            if (partnerToken != null) {
                return partnerToken;
            }
        }
        DataSource user = UserData.getMasterUser();
        return user == null ? null : user.getUserAccessToken();
    }

    private RestEntitlement findEntitlement() {
        DataSource user = UserData.getMasterUser();
        return user == null ? null : user.getRestServiceEntitlementById(entitlementKey);
    }

    private static CryptStore getPartnerToken(RestEntitlement entitlement) {
        DataSource user = UserData.getMasterUser();
        if (user == null || !entitlement.hasOAuthId()) {
            return null;
        }
        ThirdPartyPartnerAccess tpp = user.getTpp(entitlement.getOAuthId());
        CryptStore token = tpp == null ? null : tpp.getAccessToken();
        return (token == null || token.isNullOrEmpty()) ? null : token;
    }
}
