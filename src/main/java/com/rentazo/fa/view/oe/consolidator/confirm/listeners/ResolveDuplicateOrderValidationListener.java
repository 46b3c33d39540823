/*
 * Loads one localized string from the IdeaLink bundle into a static field when the class
 * initializes, shared by every instance, and implements the resolved-message callback.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class ResolveDuplicateOrderValidationListener implements
        ValidationMessageResolvedListener {

    protected static ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler(
                    "com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());

    /**
     * Must stay below the bundle field: static initializers run in textual order, so moving it
     * above would call getString on a null handler.
     */
    protected static final String message = theStringBundle
            .getString("OEMDV_Message");

    public ResolveDuplicateOrderValidationListener() {
    }

    @Override
    public void onMessageResolved(OEValidationMessage message) {

    }

}
