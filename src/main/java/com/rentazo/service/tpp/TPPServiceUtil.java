package com.rentazo.service.tpp;

import com.rentazo.fa.data.DataSource;
import com.rentazo.service.entitlements.RestEntitlement;

/**
 * Hands out the user's TPPService of an entitlement, creating and keeping it on first use.
 */
public class TPPServiceUtil {

    public static TPPService getTppService(DataSource user, RestEntitlement entitlement, String entitlementId) {
        synchronized (user) {
            TPPService service = user.getTppService(entitlementId);
            if (service == null) {
                service = new TPPService(user, entitlement);
                user.addTppService(entitlementId, service);
            }
            return service;
        }
    }
}
