/*
 * Top-level IOI window that wraps one IOIView in a ViewContainer and forwards layout loading and
 * saving, toolbar toggling, symbol changes and cleanup to it. The constructor builds the view
 * before any of these can be called. A window listener posts one ClosedWindow event per close,
 * whether the close arrives as windowClosing, windowClosed or both. loadDefaultLayout applies a
 * stored default layout only in one global shift state.
 */
package com.rentazo.fa.view.ioi;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

/**
 * Top level IOI Window
 */
public class IOIFrame extends MainFrame implements NeboParent, HasActiveSymbol
{
    public static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final ResourceHandler resourceBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.view.ioi.IOIBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Must stay declared after resourceBundle, because static initializers run in textual order
     * and this reads the title through that handle.
     */
    public static final String TITLE = resourceBundle.getString("IOI_Title");
    protected static final String TITLE_SEPARATOR = "--";
    /**
     * Also the prefix of the stored default layout key, so loadDefaultLayout looks up
     * IOIAIEIUIDefault.
     */
    public static final String LAYOUT_ID = "IOIAIEIUI";
    private IOIView view;
    protected final static String VIEW_MENU = "View";

    public IOIFrame()
    {
        // With this setting, closing the window calls dispose, which cleans up the view before the
        // frame is released.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        init();
        addWindowListener(new WindowAdapter()
        {
            private boolean closingPosted = false;

            /**
             * @see java.awt.event.WindowAdapter#windowClosed(java.awt.event.WindowEvent)
             */
            public void windowClosed(WindowEvent e)
            {
                // A close that went through windowClosing has already posted the event.
                if(!closingPosted)
                {
                    doWindowClosed();
                }
            }

            /**
             * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
             */
            public void windowClosing(WindowEvent e)
            {
                // A docking layout fires only windowClosing, so the event is posted here and
                // windowClosed skips it for the same close.
                closingPosted = true;
                doWindowClosed();
            }
        });
    }

    /**
     * The container must exist before getViewContainer can receive the view, and view must be
     * assigned here because the layout, toolbar and cleanup methods call it without a null check.
     */
    private void init()
    {
        setViewContainer(new ViewContainer());

        view = new IOIView();
        getViewContainer().setView(view);

        // Set the title
        setTitle(TITLE);
    }

    /** Propagate the window closing event by posting a ClosedWindow event */
    private void doWindowClosed()
    {
        // The frame is both the source and the subject of the event, which is posted under the
        // name ClosedWindow.
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    public void setStatus(int i)
    {
    }

    public void loadLayout(String name, SettingsData prefs)
    {
        // The frame's own settings are applied first and then the view's; saveLayout keeps the
        // same order with the same prefs object.
        super.loadLayout(name, prefs);
        view.loadLayout(name, prefs);
    }

    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    public void saveLayout(String name, SettingsData prefs)
    {
        super.saveLayout(name, prefs);
        view.saveLayout(name, prefs);
    }

    public void dispose()
    {
        // The view is cleaned up before the superclass releases the frame.
        view.cleanup();
        super.dispose();
    }

    public void toggleToolBar()
    {
        view.toggleToolBar();
    }

    /**
     * Loads the saved default layout for this window, but only when the global hot key shift state matches.
     */
    public void loadDefaultLayout()
    {
        int shiftState = GlobalHotKeyHandler.getShiftState();
        StringOut.println("shiftState:" + shiftState);
        // Any other shift state returns without loading anything; the state is printed on every
        // call regardless.
        if(shiftState == 402)
        {
            String windowID = getLayoutID();
            // A missing settings collection or a missing IOIAIEIUIDefault entry leaves the window
            // unchanged.
            SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);

            if(setColl != null)
            {
                SettingsData settingsData = setColl.get(windowID + "Default");

                if(settingsData != null)
                {
                    // Linkage is turned off on both the frame and the view before the saved
                    // settings are applied.
                    setDoLinkage(false);
                    view.setLinked(0);
                    loadLayout(windowID + "Default", settingsData);
                }
            }
        }
    }
    
    public List<String> getActiveSymbolList()
    {
        // Returns null rather than an empty list when there is no view, so callers must check for
        // null.
        return (view == null ? null : view.getActiveSymbolDataList());
    }
    
    public void setActiveSymbol(String subscribeStr)
    {
        // A null symbol is ignored instead of being passed to the view.
        if(view != null && subscribeStr != null)
        {
            view.symbolChanged(subscribeStr);
        }
    }
}
