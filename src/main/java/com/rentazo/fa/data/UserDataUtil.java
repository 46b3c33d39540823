package com.rentazo.fa.data;

import com.rentazo.service.entitlements.ThirdPartyPartnerAccess;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Helpers of the user data: the application server settings taken from the startup properties,
 * and the reporting of REST entitlement problems.
 */
public final class UserDataUtil
{
    /** The port of the application servers when the startup properties give none. */
    static final String DEFAULT_APP_PORT = "443";

    private UserDataUtil()
    {
    }

    /**
     * Sets the system properties the HTML views find the application servers by: the primary
     * server (AppServerIP0 and AppServerPort0 of the startup properties) as
     * {@value UserDataImpl#APP_HOST_PROPERTY} and {@value UserDataImpl#APP_PORT_PROPERTY}, the
     * backup (AppServerIP1, AppServerPort1) as {@value UserDataImpl#APP_SEC_HOST_PROPERTY} and
     * {@value UserDataImpl#APP_SEC_PORT_PROPERTY}. A host not given is the region's; a port not
     * given is {@value #DEFAULT_APP_PORT}. The primary server is made the current one unless one
     * is chosen already.
     */
    public static void setAppProperties(Properties startupProperties)
    {
        if (startupProperties == null)
        {
            return;
        }
        String host = appProperty(startupProperties, "AppServerIP0", ServerConnectionCollection.getAppServerHostByRegion(startupProperties, 0));
        String port = appProperty(startupProperties, "AppServerPort0", DEFAULT_APP_PORT);
        String secondHost = appProperty(startupProperties, "AppServerIP1", ServerConnectionCollection.getAppServerHostByRegion(startupProperties, 1));
        String secondPort = appProperty(startupProperties, "AppServerPort1", DEFAULT_APP_PORT);
        // Without a backup server, the primary one stands in for it.
        if (secondHost.isEmpty())
        {
            secondHost = host;
            secondPort = port;
        }
        try
        {
            System.setProperty(UserDataImpl.APP_HOST_PROPERTY, host);
            System.setProperty(UserDataImpl.APP_PORT_PROPERTY, port);
            System.setProperty(UserDataImpl.APP_SEC_HOST_PROPERTY, secondHost);
            System.setProperty(UserDataImpl.APP_SEC_PORT_PROPERTY, secondPort);
            String stage = System.getProperty(UserDataImpl.APP_STAGE_CURRENT);
            if (stage == null || stage.trim().isEmpty())
            {
                System.setProperty(UserDataImpl.APP_STAGE_CURRENT, "0");
            }
        }
        catch (SecurityException e)
        {
            StringOut.printException(e);
        }
    }

    private static String appProperty(Properties properties, String key, String defaultValue)
    {
        String value = properties.getProperty(key);
        if (value == null || value.trim().isEmpty())
        {
            value = defaultValue;
        }
        return value == null ? "" : value.trim();
    }

    /**
     * Reports a failure to read the REST service entitlements; the user goes on without them.
     *
     * @param e what went wrong
     * @param where the step that failed, with what the service answered
     */
    public static void handleGetRestServiceEntitlementException(Exception e, String where)
    {
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause)
        {
            cause = cause.getCause();
        }
        StringOut.println("Rest service entitlements: " + where + " failed: " + e.getClass().getSimpleName() + ": " + e.getMessage()
                          + (cause != e ? " (cause " + cause.getClass().getSimpleName() + ": " + cause.getMessage() + ")" : ""));
        StringOut.printException(e);
    }

    /**
     * Checks the third party partner access found for an entitlement, and logs what it lacks.
     *
     * @return whether the access has all it needs
     */
    public static boolean validateTPPToken(ThirdPartyPartnerAccess tppAccess, String entitlementName)
    {
        if (tppAccess == null)
        {
            StringOut.println("Entitlement " + entitlementName + ": no third party access found");
            return false;
        }
        List<String> missing = new ArrayList<>();
        if (!tppAccess.hasTppId())
        {
            missing.add("partner ID");
        }
        if (!tppAccess.hasClientId())
        {
            missing.add("client ID");
        }
        if (!tppAccess.hasClientSecret())
        {
            missing.add("client secret");
        }
        if (!tppAccess.hasValidUrl())
        {
            missing.add("https URL");
        }
        if (!missing.isEmpty())
        {
            StringOut.println("Entitlement " + entitlementName + ": third party access " + tppAccess.getTppID() + " lacks " + missing);
            return false;
        }
        return true;
    }
}
