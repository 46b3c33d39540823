package com.rentazo.resources;

import java.net.URL;

/**
 * Names where a set of resources lives: bundles are loaded through the identifier's class loader,
 * and resource paths (images, data files) are resolved relative to the identifier's package.
 */
public interface ResourceLocationIdentifier {

    /**
     * @param path a path relative to the identifier's package, or absolute when it starts with '/'
     * @return the resource, or null when it is not there
     */
    default URL getResource(String path) {
        return getClass().getResource(path);
    }

    /**
     * @return the class loader bundles of this location are loaded through
     */
    default ClassLoader getClassLoader() {
        return getClass().getClassLoader();
    }
}
