/*
 * A top-level window that hosts a single WorldClockParentView inside a ViewContainer and passes
 * layout loading and saving, defaults, toolbar toggling and disposal on to that view. The
 * constructor builds and installs the view, sizes the window to scaled defaults and reads its help
 * link using LAYOUT_ID as the key. Closing the window posts a "ClosedWindow" event through
 * EventRegistry. Disposal detaches the window listener and cleans up the view before the
 * superclass disposes. main opens the frame on its own, continuing with the current look and feel
 * if the Windows one cannot be set.
 */
package com.rentazo.fa.view.worldclock;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class WorldClockFrame extends MainFrame implements NeboParent, WindowListener {

    /**
     * Serves both as the layout identifier returned by getLayoutID and as the key looked up in
     * helpBundle for the help URL.
     */
    public static final String LAYOUT_ID="WorldClockF";

    protected static ResourceHandler theStringBundle = 
        ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle", 
                                            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
    
    protected static final String TITLE = theStringBundle.getString( "WC_Frame_Title");
    
    /**
     * A 300 by 200 default size run through ScaleUtil, worked out once when the class loads.
     */
    protected static final int defaultFrameWidth = ScaleUtil.deriveSize(300);
    protected static final int defaultFrameHeight = ScaleUtil.deriveSize(200);
    protected WorldClockParentView view;

    public WorldClockFrame() {
        super(TITLE);
        setViewContainer(new ViewContainer());
        // The view gets this frame as its MainFrame and reads isToolBarVisible from it whenever a
        // layout is loaded.
        view = new WorldClockParentView(WorldClockFrame.this);
        getViewContainer().setView(view);

        //  Initial title setup
        setTitle(TITLE);
        setSize(defaultFrameWidth, defaultFrameHeight);
        addWindowListener(this);
        // With DISPOSE_ON_CLOSE, closing the window calls the overridden dispose, which stops the
        // view's timer and clocks.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        readHelpURL();
    }

    public void readHelpURL() {
        String newHelpExtURL = this.helpBundle.getString(LAYOUT_ID);
        this.setHelpExtURL(newHelpExtURL);
     }

    /**
     * Helper method for updating the title of the Frame
     */

    public void updateTitle() {
        // A docking window title takes precedence, so the frame title is left unchanged while one
        // is set.
        if(DockingLayout.getDockingWindowTitle(this)!=null) return;
        String title = TITLE;
        setTitle(title);
    }

    public void toggleToolBar() {
        view.toggleToolBar();
    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Resets this frame to its defaults
     */
    protected void initDefaults() {
        view.initDefaults();
    }

    /**
     * Loads a Layout and applies it
     */
    public void loadLayout(String name, SettingsData layout) {
        // The superclass loads first, then the view rebuilds its clocks, and only then is the
        // title refreshed.
        super.loadLayout(name, layout);
        view.loadLayout(name, layout);
        updateTitle();
    }

    /**
     * Saves all current settings for this frame into a Layout
     */
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        view.saveLayout(name, layout);
    }

    /**
     * Status changes are ignored by this frame.
     */
    public void setStatus(int status) {
    }
    
    /**
     * Does any cleanup, called after the frame is no longer being used
     */
    public void dispose() {
        // The listener is removed first so no further window events reach this frame; the view
        // then stops its timer, clocks and event listener before its components are disposed.
        removeWindowListener(this);
        view.cleanup();
        view.dispose();
        super.dispose();
    }
    
    public void windowClosing(WindowEvent e) {
        // Built with this frame passed as both constructor arguments.
        ClosedWindowEvent cWindowEvent =
            new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }
    
    public void windowOpened(WindowEvent e) {}
    
    public void windowClosed(WindowEvent e) {}
    
    public void windowIconified(WindowEvent e) {}
    
    public void windowDeiconified(WindowEvent e) {}
    
    public void windowActivated(WindowEvent e) {}
    
    public void windowDeactivated(WindowEvent e) {}
    
    public static void main(String[] args) {
        try {
            // If this fails, the stack trace is printed and the frame still opens.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        WorldClockFrame wcFrame = new WorldClockFrame();
        wcFrame.setVisible(true);
        
    }
}
