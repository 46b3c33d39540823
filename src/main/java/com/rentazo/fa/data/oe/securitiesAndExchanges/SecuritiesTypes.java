package com.rentazo.fa.data.oe.securitiesAndExchanges;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.SecurityTypeBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * This class is used to gain access to all standard supported Security Types as configured in an
 * external resource bundle file.
 * 
 * @see SecurityType
 */
public class SecuritiesTypes {
    /**
     * Reads "securityTypes" as the key list, then "KName", "KCode" and "KIndex" for each key K.
     */
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
            SecurityTypeBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * The bundle is read only when this holder is first used, and the JVM runs that initialization
     * once. Field order matters here. The map is built from getSecurityTypes(), which reads
     * securityTypes from this same holder, so securityTypes must be declared first or the map
     * would iterate a null list.
     */
    private static class LazyInitializationHolder {
        static final List<SecurityType> securityTypes = createAndInitializeTypeList();
        static final Map<Integer, SecurityType> securityTypesMap = createAndInitializeTypeMap();
        }

    private static List<SecurityType> createAndInitializeTypeList() {
        List<SecurityType> result = new ArrayList<SecurityType>();
        for (String key : getSecurityTypeKeys()) {
            SecurityType securityType = getResourceSecurityType(key);
            if (securityType != null) {
                result.add(securityType);
            }
        }
        return result;
    }

    private static Map<Integer, SecurityType> createAndInitializeTypeMap() {
        Map<Integer, SecurityType> result = new HashMap<Integer, SecurityType>();
        for (SecurityType securityType : getSecurityTypes()) {
            // If two types share an index, the later one replaces the earlier in the map, while
            // the list keeps both.
            result.put(Integer.valueOf(securityType.getIndex()), securityType);
        }
        return result;
    }

    private static String[] getSecurityTypeKeys() {
        String[] seKeys = new String[0];
        String items = resourceHandler.getResourceString("securityTypes");
        if (items != null) {
            seKeys = ResourceHandler.tokenize(items);
        }
        return seKeys;
    }

    /**
     * Returns a <code>SecurityType</code> matching the key.
     *
     * @param key
     *            The unique key of the security type to return
     * @return SecurityType
     */
    private static SecurityType getResourceSecurityType(String key) throws MissingResourceException {
        SecurityType sande = null;

        String name = resourceHandler.getResourceString(key + "Name");
        String code = resourceHandler.getResourceString(key + "Code");
        // The "Index" resource must be an Integer, or the cast throws ClassCastException.
        final Integer obj = (Integer)resourceHandler.getObject(key + "Index");
        if (name != null) {
            final int index = obj.intValue();
            sande = new SecurityType(key, index, name, code);
        }
        return sande;
    }

    /**
     * Returns a <code>List</code> of all configured <code>SecurityType</code> objects.
     *
     * @return A <code>List</code> of <code>SecurityType</code> objects
     */
    private static List<SecurityType> getSecurityTypes() {
        return LazyInitializationHolder.securityTypes;
    }

    /**
     * Returns a <code>SecurityType</code> object matching the internal security key.
     * 
     * @param key
     *            The key to the security to return
     * @return SecurityType
     */
    public static SecurityType getSecurityType(String key) {
        SecurityType result = null;
        for (SecurityType securityType : getSecurityTypes()) {
            // key must be non-null. This is a linear scan in bundle order, and the first matching
            // id wins.
            if (key.equals(securityType.getId())) {
                result = securityType;
                break;
            }
        }
        return result;
    }
    
    private static Map<Integer, SecurityType> getSecurityTypesMap() {
        return LazyInitializationHolder.securityTypesMap;
    }
    
    /**
     * Returns a <code>SecurityType</code> object matching the internal security index.
     *
     * @param index
     *            The index of the security to return
     * @return SecurityType
     */
    public static SecurityType getSecurityType(int index) {
        return getSecurityTypesMap().get(Integer.valueOf(index));
    }

    /**
     * Static access only. Reflective construction fails too.
     */
    private SecuritiesTypes() {
        throw new AssertionError();
    }

}
