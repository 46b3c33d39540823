package com.rentazo.fa.resources.lang;

import com.rentazo.fa.resources.Resource;
import com.rentazo.resources.ResourceHandler;

/**
 * Short access to the application's English strings ({@link IdeaLinkBundle}).
 */
public final class IdeaLinkBundleFactory {

    private static final ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);

    private IdeaLinkBundleFactory() {
    }

    /**
     * @return the text for key; the key itself when the bundle has none
     */
    public static String getString(String key) {
        return STRINGS.getString(key);
    }
}
