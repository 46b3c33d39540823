package com.rentazo.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one {@link ResourceHandler} per bundle name and location.
 */
public final class ResourceManager {

    private static final Map<String, ResourceHandler> HANDLERS = new ConcurrentHashMap<>();

    private ResourceManager() {
    }

    /**
     * @param bundleName the bundle's base name, for example "com.rentazo.fa.resources.lang.IdeaLinkBundle"
     * @param locationIdentifier where the bundle and the files it names are found
     */
    public static ResourceHandler getResourceHandler(String bundleName, ResourceLocationIdentifier locationIdentifier) {
        String key = bundleName + '@' + ((locationIdentifier != null) ? locationIdentifier.getClass().getName() : "");
        return HANDLERS.computeIfAbsent(key, k -> new ResourceHandler(bundleName, locationIdentifier));
    }

    public static ResourceHandler getResourceHandler(Class<?> bundleClass, ResourceLocationIdentifier locationIdentifier) {
        return getResourceHandler(bundleClass.getName(), locationIdentifier);
    }
}
