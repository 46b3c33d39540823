/*
 * Turns the master user's REST entitlements into the DV adapter's endpoint URLs. The same call
 * also initializes the DVDataMultiplexer singleton from the dv_data_source entitlement, when its
 * URL is usable.
 */
package com.rentazo.fa.view.pms.dvadapter;

import com.rentazo.fa.data.UserData;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.util.StringOut;

public class DVAdapterUtil {


    /**
     * Always returns a new, non-null info; a missing entitlement leaves its field null. The
     * multiplexer initialization runs on every call.
     */
    public static DVAdapterTPPInfo getDvAdapterTppInfo() {

        StringOut.println("DVAdapterUtil getDvAdapterTppInfo - resolving entitlements");
        RestEntitlement dvListEntitlement = getRestEntitlementByType("dvadapter_list_endpoint");
        RestEntitlement dvConfigEntitlement = getRestEntitlementByType("dvadapter_config_endpoint");

        DVAdapterTPPInfo info = new DVAdapterTPPInfo();

        if (dvListEntitlement != null) {
            String dvListUrl = dvListEntitlement.getUrl();
            info.dvListUrl = dvListUrl;
            StringOut.println("DVAdapterUtil dvListUrl: " + dvListUrl);
        }

        if (dvConfigEntitlement != null) {
            String dvConfigUrl = dvConfigEntitlement.getUrl();
            info.dvConfigUrl = dvConfigUrl;
            StringOut.println("DVAdapterUtil dvConfigUrl: " + dvConfigUrl);
        }

        initDVDataMultiplexer();
        return info;
    }

    private static boolean hasValidUrl(RestEntitlement entitlement) {
        if (entitlement == null) {
            return false;
        }

        String url = entitlement.getUrl();
        if (url == null || url.trim().isEmpty()) {
            return false;
        }

        return url.startsWith("https://") ||
                url.startsWith("http://") ||
                url.startsWith("wss://") ||
                url.startsWith("ws://");
    }

    private static void initDVDataMultiplexer() {
        RestEntitlement dvDataSourceEntitlement = getRestEntitlementByType("dv_data_source");
        if (dvDataSourceEntitlement != null && hasValidUrl(dvDataSourceEntitlement)) {
            StringOut.println("DVAdapterUtil initializing DVDataMultiplexer with url: " + dvDataSourceEntitlement.getUrl());
            DVDataMultiplexer.initSingleton(dvDataSourceEntitlement.getUrl());
        } else {
            StringOut.println("DVAdapterUtil dv_data_source entitlement not found or has no valid url, DVDataMultiplexer not initialized");
        }
    }

    public static final RestEntitlement getRestEntitlementByType(final String entitlementType) {
        // Lookup goes through the master user, so it depends on that user being available.
        return UserData.getMasterUser().getRestServiceEntitlementByType(entitlementType);
    }
}
