package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.browser.BrowserFrame;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Home page launch listener. Launches the home page URL in the browser.
 * Intended to handle the following:
 * Tool bars home button, login screen home link
 */
public class HomePageUrlListener implements ActionListener {
    /**
     * Resource handler for the idea link bundle.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Read from the bundle once, when the class is initialized, so the URL stays fixed for the
     * life of the class.
     */
    public static final String HOME_PAGE_URL = theStringBundle.getString("homePageURL");

    /**
     * Method that handles action events.
     *
     * @param e The explicitly associated ActionEvent.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Clear any lock that is present on the launcher if present
        MainMenuPopup.setWasOpen(false);

        // The URL is passed on as read from the bundle, with no checking here.
        BrowserFrame.launchURL(HOME_PAGE_URL);
    }
}
