package com.rentazo.fa.resources;

import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * Short form of ResourceManager.getResourceHandler for the main program's bundles.
 */
public final class Resource {

    private Resource() {
    }

    /**
     * @return the handler of the bundle class, located at {@link IdeaLinkResourceLocationIdentifier}
     */
    public static ResourceHandler getResource(Class<?> bundleClass) {
        return ResourceManager.getResourceHandler(bundleClass, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    }
}
