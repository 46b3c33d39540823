package com.rentazo.fa.resources;

import com.rentazo.resources.ResourceLocationIdentifier;

/**
 * The location of the main program's resources: its bundles are loaded through this class's
 * loader, and the paths they name (images, data files) are resolved relative to this package,
 * com/rentazo/fa/resources.
 */
public final class IdeaLinkResourceLocationIdentifier implements ResourceLocationIdentifier {

    private static final IdeaLinkResourceLocationIdentifier INSTANCE = new IdeaLinkResourceLocationIdentifier();

    private IdeaLinkResourceLocationIdentifier() {
    }

    public static ResourceLocationIdentifier getResourceLocationIdentifier() {
        return INSTANCE;
    }
}
