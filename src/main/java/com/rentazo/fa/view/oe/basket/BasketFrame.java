/*
 * Hosts several baskets as tabs in a TabbedViewContainer and keeps selectedView pointing at the
 * tab that the delegating commands (save, refresh, layout, panel toggles, symbols) act on. The
 * first constructor calls OEAuthenticator.synchronousLogin before init, and the second skips that
 * call. init makes the frame the container's change and tab-strip listener, adds an initial view,
 * then sets size and title. Tab changes come back through stateChanged and
 * tabbedPaneExistenceChanged, which refresh selectedView, the delete-button state and the title;
 * the frame also grows or shrinks by one tab height as the tab strip appears or goes. Loading,
 * renaming and removing baskets go through option dialogs, a load of an already-open basket only
 * selects its tab, and new tabs are capped at MAXIMUM_TABS.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketStore;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.TabbedViewContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Specialized frame for use with the NeOE Basket.  Allows multiple
 * baskets to be loaded, saved, and manipulated readily.
 */
public class BasketFrame extends MainFrame implements NeboParent,
        WindowListener, ChangeListener, TabbedViewContainer.TabbedViewContainerListener,
        HasActiveSymbol
{
    /**
     * Returned by getLayoutID to identify this frame's layout to MainFrame.
     */
    public static final String LAYOUT_ID = "OEBasket";

    /**
     * Default frame size, scaled through ScaleUtil; init and main both apply it.
     */
    public static final int defaultFrameWidth = ScaleUtil.deriveSize(960);

    public static final int defaultFrameHeight = ScaleUtil.deriveSize(700);

    /**
     * Both bundles are resolved once, at class initialization; the string bundle feeds the UI text
     * constants below.
     */
    private static ResourceHandler theStringBundle = 
        ResourceManager.getResourceHandler(IdeaLinkBundle.class, 
                                           IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Used only for the optional basket notice in showBasketNotice.
     */
    private static ResourceHandler theBrandBundle = 
        ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", 
                                           IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String TITLE = theStringBundle.getString("Basket_Frame_Title");

    private static final String BASKET_NAME_PROMPT_MSG = theStringBundle.getString("BF_BasketNamePrompt");

    private static final String BASKET_NAME_PROMPT_TITLE = theStringBundle.getString("BF_BasketNamePromptTitle");

    private static final String BASKET_EXISTS_MSG = theStringBundle.getString("BF_BasketExists");

    private static final String MAX_TABS_REACHED_MSG = theStringBundle.getString("BF_MaxTabsReached");

    private static final String BASKET_NO_NAME_MSG = theStringBundle.getString("BF_BasketNoName");

    /**
     * Separates the frame title from the basket name in resetTitle.
     */
    private static final String SPACE = " ";

    private static final String REMOVE_BASKET_STRING = theStringBundle.getString("BF_RemoveBasket");

    /**
     * A MessageFormat pattern; removeCurrentBasket fills its first argument with the selected
     * tab's name.
     */
    private static final String REMOVE_BASKET_NAMED_STRING = theStringBundle.getString("BF_RemoveBasketNamed");

    /**
     * Cap checked by isOkToAddBasket: with 30 views open, 30 < 30 is false, so no further tab is
     * added.
     */
    private static final int MAXIMUM_TABS = 30;

    private final TabbedViewContainer tabbedViewContainer = new TabbedViewContainer();

    /**
     * The view that delegating methods act on; reassigned on add, load-into-current, stateChanged
     * and tabbedPaneExistenceChanged.
     */
    private BasketView selectedView;

    /**
     * Adds " (Auto)" to the title; setAutoFrame does not refresh the title itself, so resetTitle
     * or updateTitle must run afterwards for it to show.
     */
    private boolean isAutoFrame = false;

    /**
     * True until the first setVisible call of any kind; a first call of setVisible(false) clears
     * it, and the notice is then not shown later.
     */
    private boolean firstShown = true;

    /**
     * Constructs a BasketFrame that will perform OE authentication
     */
    public BasketFrame() throws Exception
    {
        // On a user cancel, init never runs: the frame is disposed and the cancel exception is
        // rethrown, so the caller gets no frame.
        try
        {
        	OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
        }
        
        catch (OEUserCancelException oeUserCancelEx)
        {
            // Calls MainFrame's dispose directly, bypassing this class's override, whose view and
            // listener cleanup applies to state that init has not yet set up.
            super.dispose();
            
            throw oeUserCancelEx;
        }

        init();
    }

    /**
     * The flag's value is never read; this constructor always builds the frame without the login
     * step, as main does.
     */
    public BasketFrame(final boolean ignoreOEStuff)
    {
        // Specifically does NOT login
        init();
    }

    public void addNewBasket()
    {
        if (isOkToAddBasket())
        {
            // The new view becomes selectedView before it is added, so delegated commands target
            // it straight away.
            selectedView = new BasketView(this);
            tabbedViewContainer.addView(selectedView);
        }
    }

    public void changeCurrentBasketName()
    {
        boolean saveBasket;
        // Renames the tab the container reports as selected, prompting with its current name as
        // the default.
        final BasketView currentView = (BasketView) tabbedViewContainer.getSelectedView();
        final String currentBasketName = currentView.getName();
        final String newBasketName = (String) JOptionPane.showInputDialog(this.getFrame(),
                                                                    BASKET_NAME_PROMPT_MSG,
                                                                    BASKET_NAME_PROMPT_TITLE,
                                                                    JOptionPane.QUESTION_MESSAGE,
                                                                    null,
                                                                    null,
                                                                    currentBasketName);

        // A cancelled prompt returns null and ends the rename. The comparison ignores case, so
        // renaming "Tech" to "TECH" counts as unchanged and does nothing.
        if ((newBasketName != null) && !(newBasketName.equalsIgnoreCase(currentBasketName)))
        {
            if (newBasketName.length() > 0)
            {
                saveBasket = true;
                // basketExists looks at saved baskets in the main store, not at the open tabs.
                if (basketExists(newBasketName)) // prompt for overwrite or cancel
                {
                    final int optionChosen = JOptionPane.showConfirmDialog(this.getFrame(), 
                                                                          BASKET_EXISTS_MSG);

                    // showConfirmDialog offers Yes/No/Cancel, and YES_OPTION has the same value as
                    // OK_OPTION. So only Yes goes on; No, Cancel or closing the dialog aborts the
                    // rename.
                    if (optionChosen != JOptionPane.OK_OPTION)
                    {
                        saveBasket = false;
                    }
                }
                if (saveBasket)
                {
                    // Dropping any view under the new name first keeps tab names unique once the
                    // current view takes that name.
                    tabbedViewContainer.removeView(newBasketName);
                    currentView.setCurrentBasketName(newBasketName);
                    tabbedViewContainer.updateCurrentViewName();
                    // The basket is saved under its new name immediately after the tab label is
                    // refreshed.
                    saveBasket();
                }
            }
            else // must provide new basket name
            {
                // An empty name shows a message and then prompts again recursively. The loop ends
                // when the user cancels, keeps the old name, or enters a non-empty new one.
                JOptionPane.showMessageDialog(this.getFrame(), BASKET_NO_NAME_MSG);
                changeCurrentBasketName();
            }
        }
    }

    public void dispose()
    {
        // Views are cleaned up and this frame detached from the container before MainFrame's own
        // disposal, so the container holds no callbacks into the disposed frame.
        tabbedViewContainer.cleanupAllViews();
        tabbedViewContainer.removeTabbedViewContainerListener(this);
        tabbedViewContainer.removeChangeListener(this);
        super.dispose();
    }

    /**
     * @see com.rentazo.fa.view.MainFrame#getLayoutID()
     */
    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    public Dimension getMinimumSize()
    {
        // Fixed pixel minimum, not scaled, unlike the default size.
        return new Dimension(915, 550);
    }

    public TabbedViewContainer getTabbedViewContainer()
    {
        return tabbedViewContainer;
    }

    /**
     * Iterates through all baskets in the tabbedViewContainer, comparing their
     * names with the name of the passed-in basket and returning the index if
     * matched, or -1 otherwise.
     */
    private int indexOfBasket(final BasketSettingsData basketSettingsData)
    {
        // Returns -1 when no open tab has the name. The match is exact and case-sensitive, so
        // "tech" does not match a tab named "Tech".
        int index = -1;

        final String basketName = basketSettingsData.getName();

        // iterate through baskets in tabbedViewContainer looking for a matching name
        final List<String> viewNameList = tabbedViewContainer.getViewNameList();
        String viewBasketName;

        // The position in the name list is later used as a tab index by setSelectedIndex, so this
        // relies on the list following tab order.
        for (int i = 0; i < viewNameList.size(); i++)
        {
            viewBasketName = viewNameList.get(i);

            if (viewBasketName.equals(basketName))
            {
                index = i; 
                break;
            }
        }

        return index;
    }

    private void init()
    {
        // Setup the tabbedViewContainer 
        tabbedViewContainer.setParentFrame(this);

        // Tabs are kept in alphabetical order as views are added or renamed.
        tabbedViewContainer.alphabetizeTabs(true);

        // Listeners are attached before the initial view is added, so any events that adding fires
        // reach this frame.
        tabbedViewContainer.addChangeListener(this);
        tabbedViewContainer.addTabbedViewContainerListener(this);

        setViewContainer(tabbedViewContainer);

        selectedView = new BasketView(this);
        // The flag lets removeInitialView find and drop this starting view later.
        selectedView.setInitialView(true); // flag this as the initial view
        tabbedViewContainer.addView(selectedView);

        // resetTitle below replaces this plain title. It needs a selected view, which the addView
        // above provides.
        setTitle(TITLE);
        setSize(defaultFrameWidth, defaultFrameHeight);
        addWindowListener(this);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        resetTitle();
    }

    public boolean isAutoFrame()
    {
        return isAutoFrame;
    }

    private boolean isOkToAddBasket()
    {
        // check to see if we hit MAXIMUM_TABS
        boolean isOK = true;

        // Counts every open view, so the limit covers all tabs, including the initial one.
        isOK = tabbedViewContainer.getViews().size() < MAXIMUM_TABS;

        if (!isOK)
        {
            // The dialog title adds the limit to the message, e.g. the message followed by "
            // (30)".
            JOptionPane.showMessageDialog(this.getFrame(),
                                          MAX_TABS_REACHED_MSG, 
                                          MAX_TABS_REACHED_MSG + " (" + MAXIMUM_TABS + ")",
                                          JOptionPane.INFORMATION_MESSAGE);
        }

        return isOK;
    }

    /**
     * Loads a basket into a new view.
     */
    public void loadBasket(final BasketSettingsData settingsData)
    {
        // false means the basket opens in a new tab, not in the current one.
        loadBasket(settingsData, false);
    }

    /**
     * Loads a basket.
     * 
     * @param basketSettingsData
     *        the basket to be loaded
     * @param replaceExisting
     *        whether to load into the currently-displayed basket
     */
    public void loadBasket(final BasketSettingsData basketSettingsData, final boolean replaceExisting)
    {
        int indexOfBasket = indexOfBasket(basketSettingsData);
        // A basket that is already open is only selected, not reloaded.
        if (indexOfBasket == -1) // basket isn't already displayed, load it
        {
            // show the wait cursor
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Repainting at once makes the wait cursor visible before the load runs on this
            // thread.
            tabbedViewContainer.paintImmediately(tabbedViewContainer.getBounds()); // draw
                                                                                   // the
                                                                                   // cursor
                                                                                   // changes

            if (replaceExisting) // load into current view
            {
                // The view is fetched again from the container so that the basket goes into the
                // tab that is actually selected.
                selectedView = (BasketView) tabbedViewContainer.getSelectedView();
                selectedView.loadBasket(basketSettingsData);
                tabbedViewContainer.updateCurrentViewName();
                resetTitle();
            }
            else if (isOkToAddBasket() && selectedView != null) // load into new view
            {
                // The new tab copies the current view's top-panel visibility and divider position
                // so it looks the same. If the cap is reached, nothing is loaded.
                final boolean topVisible = selectedView.isTopVisible();
                final int location = selectedView.getBasketExplorerView().
                                     getDividerLocation();
                final BasketView newView = new BasketView(this);
                newView.setTopVisible(topVisible);
                newView.loadBasket(basketSettingsData);

                // set divider location
                newView.getBasketExplorerView().getSplitPane().
                        setInitialDividerLocation(location);
                tabbedViewContainer.addView(newView);
            }

            // restore the mouse cursor
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        else
        {
            // Example: with tabs "A", "B" and "C", loading "B" selects index 1.
            tabbedViewContainer.setSelectedIndex(indexOfBasket);
        }
    }

    /**
     * @see com.rentazo.fa.view.MainFrame#loadLayout(String, SettingsData)
     */
    public void loadLayout(final String viewID, final SettingsData settingsData)
    {
        super.loadLayout(viewID, settingsData);
        // MainFrame's layout is applied first, then the selected view's; selectedView must be
        // non-null here.
        selectedView.loadLayout(viewID, settingsData);
    }

    /**
     * Force a refresh of all accounts associated with this basket.
     */
    public void refreshAccounts()
    {
        selectedView.refreshAccounts();
    }

    public void removeCurrentBasket()
    {
        // confirm removal of current basket
        final String text = MessageFormat.format(REMOVE_BASKET_NAMED_STRING,
                                                 new Object[] {tabbedViewContainer.getSelectedView().getName()});

        // Example: for a tab named "Tech", the pattern's first argument becomes "Tech" in the
        // confirmation text.
        final int response = JOptionPane.showConfirmDialog(getViewContainer(), 
                                                          text,
                                                          REMOVE_BASKET_STRING, 
                                                          JOptionPane.YES_NO_OPTION);

        if (response == JOptionPane.YES_OPTION)
        {
            // The title is reset after removal so it shows whichever tab is now selected.
            tabbedViewContainer.removeSelectedView();
            resetTitle();
        }
    }

    /**
     * Remove the first view from the container, marked as initial view (if any found).
     */
    public void removeInitialView()
    {
        BasketView basketView;

        // Only the first view flagged as initial is removed; the loop stops there.
        for (Object view : tabbedViewContainer.getViews())
        {
            basketView = (BasketView) view;

            if (basketView.isInitialView())
            {
                tabbedViewContainer.removeView(basketView);
                break;
            }
        }
    }

    public void resetTitle()
    {
        final String renamedTitle = DockingLayout.getDockingWindowTitle(this);
        // Uses the container's selected view, not the selectedView field. Example: no docking
        // title, isAutoFrame true and basket "Tech" give TITLE + " (Auto) Tech".
        final String currentBasketName = ((BasketView) tabbedViewContainer.getSelectedView()).getCurrentBasketName();
        final String newTitle = (renamedTitle != null ? renamedTitle : TITLE) +
        (isAutoFrame ? " (Auto)" : "") + SPACE + currentBasketName;
        setTitle(newTitle);
    }

    private void resizeForTabs(boolean added)
    {
        final Dimension currentSize = getSize();
        final int currentHeight = currentSize.height;
        final int currentWidth = currentSize.width;
        final int tabHeight = tabbedViewContainer.getTabHeight();
        // change (increase or decrease) frame height
        final int adjustedHeight = currentHeight + (added ? tabHeight : -tabHeight);

        setSize(currentWidth, adjustedHeight);
    }

    public void saveBasket()
    {
        // Saves whichever view selectedView refers to at the moment of the call.
        selectedView.saveBasket();
    }

    /**
     * @see com.rentazo.fa.view.MainFrame#saveLayout(String, SettingsData)
     */
    public void saveLayout(final String viewID, final SettingsData settingsData)
    {
        super.saveLayout(viewID, settingsData);
        selectedView.saveLayout(viewID, settingsData);
    }

    public void selectFirstSlice()
    {
        selectedView.selectFirstSlice();
    }

    public void setAutoFrame(final boolean isAutoFrame)
    {
        this.isAutoFrame = isAutoFrame;
    }

    public void setDefaultTableLayout()
    {
        selectedView.setDefaultTableLayout();
    }

    /**
     *  No need to report saved Layout status in this frame.
     */
    public void setStatus(final int status)
    {
    }

    /**
     * @see java.awt.Component#setVisible(boolean)
     */
    public void setVisible(final boolean isVisible)
    {
        super.setVisible(isVisible);

        // The notice is shown at most once, on the first call that makes the frame visible.
        if (isVisible && firstShown)
        {
            // Show the basket "notice" dialog
            final Component parent = getContentPane();
            showBasketNotice(parent);
        }

        firstShown = false;
    }

    public void showHideBottomPanel()
    {
        selectedView.showHideBottomPanel();
    }

    public void showHideTopPanel()
    {
        selectedView.showHideTopPanel();
    }

    /**
     * Shows the basket management dialog and loads the chosen basket, if any.
     */
    public void showManageBasketsDialog()
    {
        // The results are read right after construction, so this relies on the dialog having been
        // closed by then.
        final BasketManagementDialog dialog = new BasketManagementDialog(this.getFrame(),
                                                       selectedView.getCurrentBasketName(),
                                                       tabbedViewContainer.getViewNameList());

        // A basket loads only if the user pressed OK, chose to load, and picked a basket;
        // isLoadIntoCurrent decides between the current tab and a new tab.
        if (dialog.getOkButtonClicked())
        {
            if (dialog.isLoadBasket())
            {
                // load basket
                final BasketSettingsData basketToLoad = dialog.getBasketToLoad();

                if (basketToLoad != null)
                {
                    final boolean replaceExisting = dialog.isLoadIntoCurrent();
                    loadBasket(basketToLoad, replaceExisting);
                }
            }
        }
    }

    /**
     * @see javax.swing.event.ChangeListener#stateChanged(ChangeEvent)
     */
    public void stateChanged(final ChangeEvent changeEvent)
    {
        // Delete is enabled only when more than one tab exists, so the last basket cannot be
        // deleted through that button.
        final int viewCount = tabbedViewContainer.getViews().size();
        selectedView = (BasketView) tabbedViewContainer.getSelectedView();

        // Determine our enabled disabled state of buttons
        selectedView.enableDeleteBasketButton(viewCount > 1);
        resetTitle();
    }

    /**
     * @see TabbedViewContainer.TabbedViewContainerListener#tabbedPaneExistenceChanged(boolean)
     */
    public void tabbedPaneExistenceChanged(final boolean showing)
    {
        // showing true grows the frame by one tab height, and false shrinks it by the same amount.
        resizeForTabs(showing);

        if (!showing)
        {
            selectedView = (BasketView) tabbedViewContainer.getSelectedView();

            // Determine the enabled/disabled state of the delete button
            selectedView.enableDeleteBasketButton(false);
            resetTitle();
        }
    }

    /**
     * @see com.rentazo.fa.view.MainFrame#toggleToolBar()
     */
    public void toggleToolBar()
    {
        selectedView.toggleToolBar();
    }

    /**
     * @see com.rentazo.fa.view.MainFrame#updateTitle() 
     */
    public void updateTitle()
    {
        resetTitle();
    }

    /**
     * @see WindowListener
     */
    public void windowActivated(final WindowEvent e)
    {
        // empty method body required by windowListener implementation
    }

    /**
     * @see WindowListener
     */
    public void windowClosed(final WindowEvent e)
    {
        // empty method body required by windowListener implementation
    }

    /**
     * Posts a ClosedWindow event.
     *
     * @see WindowListener
     * @see EventRegistry
     */
    public void windowClosing(final WindowEvent e)
    {
        // Posted while the window is closing, with this frame as both the source and the closed
        // window.
        final ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    /**
     * @see WindowListener
     */
    public void windowDeactivated(final WindowEvent e)
    {
        // empty method body required by windowListener implementation
    }

    /**
     * @see WindowListener
     */
    public void windowDeiconified(final WindowEvent e)
    {
        // empty method body required by windowListener implementation
    }

    /**
     * @see WindowListener
     */
    public void windowIconified(final WindowEvent e)
    {
        // empty method body required by windowListener implementation
    }

    /**
     * @see WindowListener
     */
    public void windowOpened(final WindowEvent e)
    {
        // empty method body required by windowListener implementation
    }

    /**
     * Sets the specified symbol in the current BasketView.
     * 
     * @param subscribeStr
     * @see com.rentazo.fa.view.HasActiveSymbol#setActiveSymbol(String)
     */
    public void setActiveSymbol(final String subscribeStr)
    {
        // No-op when no view is selected.
        if (selectedView != null)
        {
            selectedView.setActiveSymbol(subscribeStr);
        }
    }

    /**
     * Returns the active symbol list from the current BasketView.
     * 
     * @return List
     * @see com.rentazo.fa.view.HasActiveSymbol#getActiveSymbolList()
     */
    public List<String> getActiveSymbolList()
    {
        final List<String> retval;
        if (selectedView != null)
        {
            retval = selectedView.getActiveSymbolList();
        }
        else
        {
            // Callers get null, not an empty list, when no view is selected.
            retval = null;
        }
        return retval;
    }

    public static boolean basketExists(final String name)
    {
        boolean basketExists = false;
        // Without a master user the store is never consulted and the answer is false; otherwise
        // the name is checked with SettingsCollection.contains.
        final DataSource masterUserData = UserData.getMasterUser();

        if (masterUserData != null)
        {
            final SettingsCollection basketList = 
                BasketStore.getMainStore().getSettingsList();

            if (basketList != null)
            {
                basketExists = basketList.contains(name);
            }
        }

        return basketExists;
    }

    public static void showBasketNotice(final Component parentComponent)
    {
        final String basketNotice = theBrandBundle.getString("BasketNotice");

        // A missing or empty notice in the brand bundle means no dialog is shown.
        if (basketNotice != null && basketNotice.length() > 0)
        {
            JOptionPane.showMessageDialog(parentComponent, 
                                          basketNotice, 
                                          "Basket Notice",
                                          JOptionPane.WARNING_MESSAGE);
        }
    }

    public static void main(final String[] args)
    {

        try
        {
            // A failure to set the look and feel is ignored, and the default look and feel stays.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)
        {
        }

        // Standalone launch: uses the constructor that skips login.
        BasketFrame frame = new BasketFrame(true);
        frame.setBounds(100, 100, defaultFrameWidth, defaultFrameHeight);
        frame.setVisible(true);
    }
}
