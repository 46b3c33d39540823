/*
 * Top-level window that hosts a COSView inside a ViewContainer. The constructor installs the view,
 * sets the title, default size, menu bar and itself as window listener. Layout save and load call
 * the superclass first and then forward to the view. Closing disposes the frame, and windowClosed
 * then calls view.close().
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NMenuBar;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class COSFrame extends OEParentFrame implements NeboParent, WindowListener {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
        "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Read once when the class loads, from the bundle key COS_TitleString; every title set through
     * setTitle starts with it.
     */
    protected static final String TITLE_STRING = COSFrame.theStringBundle.getString("COS_TitleString");

    public static final String LAYOUT_ID = "COSF";

    COSView view;

    // Menu String Constants
    protected static final String VIEW_MENU = "View";

    protected JMenuBar menuBar = new NMenuBar();
    protected JMenu viewMenu;

    public COSFrame() throws Exception {
        setViewContainer(new ViewContainer());
        view = new COSView(this);
        getViewContainer().setView(view);
        setTitle(TITLE_STRING);
        setSize(DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT);
        addWindowListener(this);

        // Disposing on close is what makes windowClosed fire, so view.close runs when the user
        // closes the window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setJMenuBar(menuBar);
    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Prefixes every title with TITLE_STRING and drops all text up to and including "Order Entry".
     * Example: "Order Entry - AAPL" becomes TITLE_STRING + " - AAPL" with two spaces, and null
     * becomes TITLE_STRING + " null".
     */
    public void setTitle(String titleString) {
        String strip = "Order Entry";

        if ((titleString == null) || (titleString.indexOf(strip) <= -1)){
            super.setTitle(TITLE_STRING + " " + titleString);
        }
        else {
            super.setTitle(TITLE_STRING + " " + titleString.substring(titleString.indexOf(strip) +
                    strip.length()));
        }
    }

    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        view.saveLayout(name, layout);
    }

    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        view.loadLayout(name, layout);
    }

    public void removeDefaultLayout() {
        super.removeDefaultLayout();
    }

    public void setStatus(int status) {}


    public void windowActivated(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {
        view.close();
    }

    public void windowClosing(WindowEvent e) {}

    public void windowDeactivated(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}


    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {

    }

    /**
     * Flips the view's toolbar and the menu bar together, so they stay in step only while both
     * start out in the same state.
     */
    public void toggleToolBar() {
        view.toggleToolBar();
        menuBar.setVisible(!menuBar.isVisible());
    }

}
