/*
 * Opens the privacy policy page when an action fires. The address comes from the privacyPolicyURL
 * key of the IdeaLinkBundle resource bundle, which is read once when the class loads. The main
 * menu popup's open flag is cleared before the browser frame launches the page.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.browser.BrowserFrame;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PrivacyPolicyUrlListener implements ActionListener
{
    private static ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private final static String PRIVACY_POLICY_URL = theStringBundle.getString("privacyPolicyURL");

    @Override
    public void actionPerformed(ActionEvent e)
    {
        MainMenuPopup.setWasOpen(false);

        BrowserFrame.launchURL(PRIVACY_POLICY_URL);
    }
}
