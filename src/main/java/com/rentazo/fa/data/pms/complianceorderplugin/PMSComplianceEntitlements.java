/*
 * Answers whether the master user is entitled to the PMS compliance plugin and its check endpoint,
 * and hands out access tokens for those entitlements. It decides entitlement by scanning that
 * user's integrated-HTML and REST entitlement lists for fixed type strings. The two support flags
 * are computed on the first call and cached in static fields for the life of the class, so later
 * changes to the user's entitlements are not seen. supportsPMSComplianceCheck combines both flags
 * and logs a warning when only one is present.
 */
package com.rentazo.fa.data.pms.complianceorderplugin;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.RestServiceEntitlements;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.util.StringOut;

import java.util.List;

public class PMSComplianceEntitlements
{
    public static final boolean USE_TPP = true;
    public static final String PMS_COMPLIANCE_PLUGIN_ENTITLEMENT_TYPE = "pms_compliance_plugin";
    public static final String PMS_COMPLIANCE_CHECK_ENTITLEMENT_TYPE = "pms_compliance_check_endpoint";

    /**
     * null means not yet looked up; once a lookup has run, this class never clears the value.
     */
    private static Boolean pmsCompliancePluginSupported = null;
    private static Boolean pmsComplianceCheckEndpointSupported = null;

    private PMSComplianceEntitlements()
    {
    }


    /**
     * Returns true only when both entitlements exist. For example, if the plugin is found and the
     * endpoint is absent, it prints a warning naming the endpoint type and returns false. The
     * warning repeats on every call.
     */
    public static final boolean supportsPMSComplianceCheck()
    {
        boolean pluginSupported = supportsPMSCompliancePlugin();
        boolean endpointSupported = supportsPMSComplianceCheckEndpoint();

        if(pluginSupported && !endpointSupported)
        {
            StringOut.println("Warning - PMS Compliance Plugin - No Entitlement found for type: " + PMS_COMPLIANCE_CHECK_ENTITLEMENT_TYPE);
        }
        else if(!pluginSupported && endpointSupported)
        {
            StringOut.println("Warning - PMS Compliance Plugin - No Entitlement found for type: " + PMS_COMPLIANCE_PLUGIN_ENTITLEMENT_TYPE);
        }

        return pluginSupported && endpointSupported;
    }

    public static final boolean supportsPMSCompliancePlugin()
    {
        if (pmsCompliancePluginSupported == null)
        {
            IntegratedHtmlEntitlement entitlement = getPMSPluginEntitlement();
            pmsCompliancePluginSupported = entitlement != null;
        }
        return pmsCompliancePluginSupported;
    }

    public static final boolean supportsPMSComplianceCheckEndpoint()
    {
        if(pmsComplianceCheckEndpointSupported == null)
        {
            RestEntitlement entitlement = getPMSComplianceCheckEntitlement();
            pmsComplianceCheckEndpointSupported = entitlement != null;
        }
        return pmsComplianceCheckEndpointSupported;
    }

    /**
     * Re-reads the entitlement instead of using the cache, and is true only when its URL equals a
     * fixed local address.
     */
    public static final boolean supportsPMSComplianceCheckTestEndpoint()
    {
        if(supportsPMSComplianceCheckEndpoint())
        {
            RestEntitlement entitlement = getPMSComplianceCheckEntitlement();
            if(entitlement != null)
            {
                String complianceCheckUrl = entitlement.getUrl();
                return "http://localhost:8020/rentazo-api/v1/checkCompliance".equals(complianceCheckUrl);
            }
        }
        return false;
    }

    /**
     * The entitlement argument is ignored; REST calls always request the ping token.
     */
    public static final CryptStore getAuthToken(RestEntitlement entitlement)
    {
        boolean usePingToken = true;
        return getAuthToken(usePingToken);
    }

    /**
     * Uses the ping token unless the entitlement is marked as JWT. The entitlement must not be
     * null.
     */
    public static final CryptStore getAuthToken(IntegratedHtmlEntitlement entitlement)
    {
        boolean usePingToken = !entitlement.isJwtAuthToken();
        return getAuthToken(usePingToken);
    }

    /**
     * Yields null when there is no master user.
     */
    private static final CryptStore getAuthToken(boolean usePingToken)
    {
        CryptStore authToken = null;
        DataSource pmsUser = UserData.getMasterUser();
        if (pmsUser != null)
        {
            authToken = pmsUser.getUserAccessToken(usePingToken);
        }
        return authToken;
    }

    /**
     * Returns the first entitlement whose HTML type matches case-insensitively, or null if none
     * does. A null HTML type simply fails to match. Requires UserData.getMasterUser() to return a
     * user.
     */
    public static final IntegratedHtmlEntitlement getPMSPluginEntitlement()
    {
        IntegratedHtmlEntitlement foundEntitlement = null;
        List<IntegratedHtmlEntitlement> entitlements = UserData.getMasterUser().getIntegratedHtmlEntitlementList();
        if (entitlements != null && !entitlements.isEmpty())
        {
            for (IntegratedHtmlEntitlement entitlement : entitlements)
            {
                if (PMSComplianceEntitlements.PMS_COMPLIANCE_PLUGIN_ENTITLEMENT_TYPE.equalsIgnoreCase(entitlement.getHtmlType()))
                {
                    foundEntitlement = entitlement;
                    break;
                }
            }
        }
        return foundEntitlement;
    }

    public static final RestEntitlement getPMSComplianceCheckEntitlement()
    {
        RestEntitlement foundEntitlement = null;
        RestServiceEntitlements restEntitlements = UserData.getMasterUser().getRestServiceEntitlements();
        if(restEntitlements != null)
        {
            List<RestEntitlement> entitlements = restEntitlements.getRestEntitlements();
            if(entitlements != null && !entitlements.isEmpty())
            {
                for(RestEntitlement entitlement : entitlements)
                {
                    // The constant is the argument here, so each entitlement must have a non-null
                    // type. Returns the first match, or null.
                    if(entitlement.getType().equalsIgnoreCase(PMSComplianceEntitlements.PMS_COMPLIANCE_CHECK_ENTITLEMENT_TYPE))
                    {
                        foundEntitlement = entitlement;
                        break;
                    }
                }
            }
        }
        return foundEntitlement;
    }

}
