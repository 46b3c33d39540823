package com.rentazo.fa.data;

import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.service.entitlements.RestEntitlementConstants;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The REST entitlements of the user, as the entitlements service gives them: first the IDs the
 * user is entitled to (the service's user entitlements: REST entitlements under
 * {@value RestEntitlementConstants#ENTITLEMENT_IDS}, integrated HTML pages under
 * {@value RestEntitlementConstants#HTML_IDS}), then the details of the REST entitlements.
 */
public class RestServiceEntitlements
{
    private List<String> restEntitlementIdList;
    private List<String> htmlEntitlementIdList;
    private List<RestEntitlement> restEntitlements = new ArrayList<>();

    public RestServiceEntitlements()
    {
        super();
    }

    /**
     * Reads the ID lists from the service's answer for the user's entitlements: a JSON object
     * whose lists are arrays or comma separated text. An answer that is an error status, or no
     * JSON, leaves the lists unset.
     */
    public synchronized void addIdLists(String userEntitlementValues)
    {
        if (userEntitlementValues == null || userEntitlementValues.trim().isEmpty())
        {
            return;
        }
        if (userEntitlementValues.startsWith(RestEntitlementConstants.STATUS_CODE))
        {
            StringOut.println("RestServiceEntitlements: no user entitlements returned: " + userEntitlementValues);
            return;
        }
        try
        {
            JSONObject object = new JSONObject(userEntitlementValues);
            restEntitlementIdList = readIds(object, RestEntitlementConstants.ENTITLEMENT_IDS);
            htmlEntitlementIdList = readIds(object, RestEntitlementConstants.HTML_IDS);
        }
        catch (JSONException e)
        {
            StringOut.println("RestServiceEntitlements: user entitlements unreadable: " + e.getMessage());
        }
    }

    /**
     * The IDs under the key, or null when the key is missing or holds none.
     */
    private static List<String> readIds(JSONObject object, String key)
    {
        if (!object.has(key) || object.isNull(key))
        {
            return null;
        }
        List<String> ids = new ArrayList<>();
        Object value = object.get(key);
        if (value instanceof JSONArray)
        {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++)
            {
                addId(ids, array.isNull(i) ? null : array.get(i).toString());
            }
        }
        else
        {
            for (String id : value.toString().split(","))
            {
                addId(ids, id);
            }
        }
        return ids.isEmpty() ? null : ids;
    }

    private static void addId(List<String> ids, String id)
    {
        if (id != null)
        {
            String trimmed = id.trim();
            if (!trimmed.isEmpty() && !ids.contains(trimmed))
            {
                ids.add(trimmed);
            }
        }
    }

    public synchronized boolean isRestEntitlementIdListNotNull()
    {
        return restEntitlementIdList != null;
    }

    public synchronized boolean ishtmlEntitlementIdListNotNull()
    {
        return htmlEntitlementIdList != null;
    }

    /**
     * The IDs of the integrated HTML pages the user is entitled to; empty when there are none.
     */
    public synchronized List<String> getIntegratedHtmlList()
    {
        return htmlEntitlementIdList == null ? Collections.emptyList() : new ArrayList<>(htmlEntitlementIdList);
    }

    /**
     * Logs the IDs of the REST entitlements the user is entitled to, and gives them.
     */
    public synchronized List<String> printUserEntitlementsList()
    {
        List<String> ids = restEntitlementIdList == null ? new ArrayList<>() : new ArrayList<>(restEntitlementIdList);
        StringOut.println("User REST entitlements: " + ids);
        return ids;
    }

    /**
     * Keeps the details of the entitlements; null keeps none.
     */
    public synchronized void setEntitlements(List<RestEntitlement> entitlements)
    {
        restEntitlements = entitlements == null ? new ArrayList<>() : new ArrayList<>(entitlements);
    }

    public synchronized List<RestEntitlement> getRestEntitlements()
    {
        return new ArrayList<>(restEntitlements);
    }

    /**
     * Logs the details of each entitlement.
     */
    public synchronized void printEntitlements()
    {
        StringOut.println("REST entitlements: " + restEntitlements.size());
        for (RestEntitlement entitlement : restEntitlements)
        {
            entitlement.printEntitlement();
        }
    }

    /**
     * The entitlement with the ID (its own or its entitlement ID), or null.
     */
    public synchronized RestEntitlement getEntitlement(String entitlementId)
    {
        if (entitlementId == null)
        {
            return null;
        }
        for (RestEntitlement entitlement : restEntitlements)
        {
            if (entitlementId.equals(entitlement.getId()) || entitlementId.equals(entitlement.getEntitlementId()))
            {
                return entitlement;
            }
        }
        return null;
    }

    /**
     * The first entitlement of the type, ignoring case, or null.
     */
    public synchronized RestEntitlement getEntitlementByType(String type)
    {
        if (type == null)
        {
            return null;
        }
        for (RestEntitlement entitlement : restEntitlements)
        {
            if (type.equalsIgnoreCase(entitlement.getType()))
            {
                return entitlement;
            }
        }
        return null;
    }

    /**
     * Forgets everything.
     */
    public synchronized void destroy()
    {
        restEntitlementIdList = null;
        htmlEntitlementIdList = null;
        restEntitlements = new ArrayList<>();
    }
}
