package com.rentazo.fa.view.blockPrint;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.WindowConstants;

/**
 * Frame that hosts a BlockPrintParentView. Most operations are passed straight on to that view.
 */
public class BlockPrintFrame extends MainFrame implements NeboParent, WindowListener
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * The title is read once, when the class loads.
     */
    protected static final String BP_TITLE = theStringBundle.getString("BP_LME_Frame_Title");

    public static final String LAYOUT_ID = "BPF";
    protected BlockPrintParentView view;
    /**
     * This is the initial size used before any layout is loaded.
     */
    protected int defaultFrameWidth = 382;
    protected int defaultFrameHeight = 600;

    /**
     * Constructor
     */
    public BlockPrintFrame()
    {
        // The container must exist before the view is created and set into it.
        setViewContainer(new ViewContainer());
        view = new BlockPrintParentView(this);
        getViewContainer().setView(view);
        setTitle(BP_TITLE);
        setSize(defaultFrameWidth, defaultFrameHeight);
        addWindowListener(this);
        // Closing the window disposes the frame, which runs dispose() and cleans up the view.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        readHelpURL();
    }

    /**
     * Sets the help information.
     */
    public void readHelpURL()
    {
        // The help URL is looked up using the layout ID as its key.
        String newHelpExtURL = helpBundle.getString(LAYOUT_ID);
        setHelpExtURL(newHelpExtURL);
    }

    /**
     * Gets the maximum number of ticks.
     *
     * @return the maximum number of ticks
     */
    public int getMaxNumTicks()
    {
        return view.getMaxNumTicks();
    }

    /**
     * Sets the maximum number of ticks.
     *
     * @param maxNumTicks the maximum number of ticks
     */
    public void setMaxNumTicks(int maxNumTicks)
    {
        view.setMaxNumTicks(maxNumTicks);
    }

    /**
     * Sets the title of the frame.
     *
     * @param inTitle the title to set
     */
    @Override
    public void setTitle(String inTitle)
    {
        super.setTitle(inTitle);
    }

    /**
     * Toggles the tool bar visibility.
     */
    @Override
    public void toggleToolBar()
    {
        view.toggleToolBar();
    }

    /**
     * Checks if the tool bar is visible.
     *
     * @return true if the tool bar is visible, else false.
     */
    @Override
    public boolean isToolBarVisible()
    {
        return view.isToolBarVisible();
    }

    /**
     * Gets the layout ID string.
     *
     * @return Gets the layout ID (this is used to identify the layout upon restoring.)
     */
    @Override
    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    /**
     * Initializes the defaults.
     */
    @Override
    public void initDefaults()
    {
        view.initDefaults();
    }

    /**
     * Loads the specified layout information.
     *
     * @param name the name of the layout
     * @param layout the layout data
     */
    @Override
    public void loadLayout(String name, SettingsData layout)
    {
        // The view loads after the frame. The title is updated last because it comes from the
        // view's loaded state.
        super.loadLayout(name, layout);
        view.loadLayout(name, layout);
        updateTitle();
    }

    /**
     * Saves the layout information.
     *
     * @param name the name of the layout
     * @param layout the layout information
     */
    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        super.saveLayout(name, layout);
        view.saveLayout(name, layout);
    }

    /**
     * Called on a window event when the window is opened.
     *
     * @param e the window event
     */
    public void windowOpened(WindowEvent e)
    {
    }

    /**
     * Called on a window event when the window is closing.
     *
     * @param e the window event
     */
    public void windowClosing(WindowEvent e)
    {
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        // The default close operation runs after listeners are notified, so this event is posted
        // before the frame is disposed.
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    /**
     * Called on a window event when the window is closed.
     *
     * @param e the window event
     */
    public void windowClosed(WindowEvent e)
    {
    }

    /**
     * Called on a window event when the window is iconified.
     *
     * @param e the window event
     */
    public void windowIconified(WindowEvent e)
    {
    }

    /**
     * Called on a window event when the window is de-iconified.
     *
     * @param e the window event
     */
    public void windowDeiconified(WindowEvent e)
    {
    }

    /**
     * Called on a window event when the window is activated.
     *
     * @param e the window event
     */
    public void windowActivated(WindowEvent e)
    {
    }

    /**
     * Called on a window event when the window is de-activated.
     *
     * @param e the window event
     */
    public void windowDeactivated(WindowEvent e)
    {
    }

    /**
     * Connection status is not shown in this window.
     *
     * @param status the new connection status
     */
    @Override
    public void setStatus(int status)
    {
    }

    /**
     * Cleans up the view before disposing the frame.
     */
    @Override
    public void dispose()
    {
        // The view is cleaned up before the frame's own resources are released.
        cleanupView();
        super.dispose();
    }

    /**
     * This function cleans up and disposes the view.
     */
    public void cleanupView()
    {
        // Cleanup runs before dispose.
        view.cleanup();
        view.dispose();
    }

    /**
     * This function updates the title of the frame from the view.
     */
    @Override
    public void updateTitle()
    {
        String title = view.getTitle();
        setTitle(title);
    }

    /**
     * Sets the frames visible flag.
     *
     * @param bIsVisible if the frame should be visible
     */
    @Override
    public void setVisible(boolean bIsVisible)
    {
        super.setVisible(bIsVisible);
    }

    /**
     * This function exports the view's data.
     *
     */
    public void exportData()
    {
        view.exportData();
    }
}
