/*
 * Routes utility-menu window commands to WindowManager by comparing the event's action command,
 * ignoring case, against three localized menu labels loaded from a resource bundle. After any
 * command, matched or not, it clears the main menu popup's open flag.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
 * action listener for menu choices in utility menu menu bar with choices related to windows all
 */
public class SetAllWindowStateListener implements ActionListener
{
    /**
     * The bundle is initialized before the three label constants below, which read from it during
     * the same static initialization.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String MIN_ALL_MENU_STRING = theStringBundle.getString("LPF_MinAll_Menu");
    public static final String MAX_ALL_MENU_STRING = theStringBundle.getString("LPF_MaxAll_Menu");
    public static final String MOVE_ALL_MENU_STRING = theStringBundle.getString("LPF_MoveAll_Menu");
    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        if(actionCommand.equalsIgnoreCase(MAX_ALL_MENU_STRING))
            {
            WindowManager.getInstance().maximizeAllWindows();
            }
        else if(actionCommand.equalsIgnoreCase(MIN_ALL_MENU_STRING))
            {
            WindowManager.getInstance().minimizeAllWindows();
            }
        else if(actionCommand.equalsIgnoreCase(MOVE_ALL_MENU_STRING))
            {
            WindowManager.getInstance().moveAllWindows();
            }
        // This runs whether or not any label matched the command.
        MainMenuPopup.setWasOpen(false);
    }
}
