package com.rentazo.fa.view;

import com.rentazo.fa.NMouseListener;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.util.DockingUtil;

/**
 * Extension of a
 * <code>net.infonode.docking.View</code> instance.
 */
public class DockingView extends net.infonode.docking.View implements NILParentFrame {

    /**
     * Constant holds the maximum number of characters that will
     * display in the tab title, not including string postfix
     */
    private static final int TAB_TITLE_MAX_LEN = 15;
    /**
     * Appended after truncation, so a shortened tab title is at most 18 characters.
     */
    private static final String MORE_POST_STR = "...";


    private static final Color PLACEHOLDER_BGCOLOR = Color.BLACK;
    private static final Set<DockingState> EMPTY_STATE = EnumSet.noneOf(DockingState.class);

    /**
     * Starts on the shared immutable-by-convention empty set. Every mutator must swap in a private
     * set first, as addDockingState does.
     */
    private Set<DockingState> stateFlags = EMPTY_STATE;
    private final int id;
    private final String layoutId;
    private String title;
    private boolean isPlaceHolder;
    private boolean isDNDPlaceHolder;
    private boolean viewWasRenamedByUser;
    private String newViewName;
    private DockingLayout parentDockingLayout;
    private boolean frozen;
    private boolean titleBarHidden;
    private NMouseListener mouseListener;
    private ILFrame ilFrame;
    private boolean onlyFloatingChild;
    private Window parentWinWhileFloating;

    /**
     * Registers a global mouse listener that refers to this view. dispose or disposeUp must be
     * called to unregister it, or the view stays reachable.
     */
    public DockingView(
            final String title,
            final Icon icon,
            final JComponent component,
            final int id,
            final String layoutId,
            final DockingLayout parentDockingLayout,
            final ILFrame ilFrame)
    {
        super(title, icon, component);
        this.id = id;
        this.layoutId = layoutId;
        this.parentDockingLayout = parentDockingLayout;
        this.title = title;
        this.ilFrame = ilFrame;
        this.viewWasRenamedByUser = false;
        this.newViewName = null;
        setupMouseListeners();
        // Also sets the tooltip and title bar text. Truncation happens only once the view sits in
        // a TabWindow with siblings.
        computeTabTitle();
        setFocusable(true);
    }

    /**
     * Add a state flag for this view within the context of the docking container.
     *
     * @param state the state flag to be added
     */
    public void addDockingState(DockingState state) {
        // never modify the shared empty set
        if (stateFlags == EMPTY_STATE) {
            stateFlags = EnumSet.noneOf(DockingState.class);
        }
        stateFlags.add(state);
    }

    /**
     * Update the actual RootWindowProperties based on the current properties of this docking view.  Abstracts state
     * transitions to the docking wiring.
     */
    private void applyStateToProperties() {
        // Each NO_* flag disables the matching action. With no flags, every action is enabled.
        getWindowProperties().setCloseEnabled(!stateFlags.contains(DockingState.NO_CLOSE));
        getWindowProperties().setMinimizeEnabled(!stateFlags.contains(DockingState.NO_MINIMIZE));
        getWindowProperties().setMaximizeEnabled(!stateFlags.contains(DockingState.NO_MAXIMIZE));
        getWindowProperties().setRestoreEnabled(!stateFlags.contains(DockingState.NO_RESTORE));
        getWindowProperties().setDockEnabled(!stateFlags.contains(DockingState.NO_DOCK) && !stateFlags.contains(DockingState.ALWAYS_OPEN_AS_FLOATING));
        getWindowProperties().setUndockEnabled(!stateFlags.contains(DockingState.NO_UNDOCK) && !stateFlags.contains(DockingState.ALWAYS_OPEN_AS_FLOATING));
        getWindowProperties().setDragEnabled(!stateFlags.contains(DockingState.NO_MOVE) && !stateFlags.contains(DockingState.ALWAYS_OPEN_AS_FLOATING));

        // This runs after the flag mapping, so for this brand it overrides the docking result
        // whatever the flags say.
        if (CompanyBrand.isMorganMarketsClient()) {
            // docking is always disabled for this brand
            getWindowProperties().setDockEnabled(false);
        }

    }
    /**
     * Called when the view is closed.
     */
    public void closed() {
        // Views built without a parent layout, such as placeholders, drop these notifications
        // silently.
        if (null != parentDockingLayout) {
            parentDockingLayout.dispatchClosed();
        }
    }

    /**
     * Called when the view is closing.
     */
    public void closing() {
        if (null != parentDockingLayout) {
            parentDockingLayout.dispatchClosing();
        }
    }

    /**
     * Set the name for the tab shown, truncated if the view shares a tab window with others.
     */
    public void computeTabTitle() {
        try {
            String tabTitle = title;
            final DockingWindow parent = getWindowParent();
            if (parent instanceof TabWindow) {
                // Truncation applies only when the tab is shared. A sole child keeps its full
                // title, and the tooltip and title bar always get the full title.
                if (parent.getChildWindowCount() > 1) {
                    tabTitle = title;
                    if(null != tabTitle && tabTitle.length() > TAB_TITLE_MAX_LEN) {
                        tabTitle = tabTitle.substring(0, TAB_TITLE_MAX_LEN) + MORE_POST_STR;
                    }
                }
            }

            // set title on window
            getViewProperties().setTitle(tabTitle);

            // the tooltip shows the full name
            getWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties()
                    .setToolTipText(title);

            getViewProperties().getViewTitleBarProperties()
                    .getNormalProperties()
                    .setTitle(title);
        } catch (Exception ex) {
            // Errors are printed, not thrown, so setTitle and the constructor still complete.
            StringOut.printException(ex);
        }
    }

    public static DockingView createPlaceHolder(DockingLayoutData data, int id) {
        // A placeholder has no layout and no ILFrame, so dispatch calls and disposeUp do nothing
        // for it. It still registers a mouse listener and needs dispose.
        JPanel comp = new JPanel();
        comp.setBackground(PLACEHOLDER_BGCOLOR);
        DockingView view = new DockingView(data.getLayoutId(), null, comp, id, data.getLayoutId(), null, null);
        view.isPlaceHolder = true;
        view.setDockingState(data.getStateFlags());
        // Frozen and title bar state are only stored here. refreshTitleBar applies them once the
        // view has a window parent.
        view.frozen = data.isFrozen();
        view.titleBarHidden = data.isTitleBarHidden();
        return view;
    }

    public static DockingView createPlaceHolderForDND(DockingLayoutData data) {
        JPanel comp = new JPanel();
        comp.setBackground(PLACEHOLDER_BGCOLOR);
        // Unlike createPlaceHolder, the id comes from the layout data rather than from the caller.
        DockingView view = new DockingView(data.getLayoutId(), null, comp, data.getId(), data.getLayoutId(), null, null) {
            @Override
            public RootWindow getRootWindow() {
                // The view may not be in the layout hierarchy yet, so fall back on the RootWindow of the
                // docking layout.
                RootWindow rw = super.getRootWindow();
                if (rw == null) {
                    rw = DockingLayout.getRootWindow();
                }
                return rw;
            }
        };
        view.isPlaceHolder = true;
        view.isDNDPlaceHolder = true;
        view.setDockingState(data.getStateFlags());
        view.frozen = data.isFrozen();
        view.titleBarHidden = data.isTitleBarHidden();
        return view;
    }

    /**
     * Dispose data related to this instance.
     */
    public void dispose() {

        if (parentWinWhileFloating != null) {
        	parentWinWhileFloating = null;
    	}
        
        // Listeners are removed first so no click reaches a view that is being closed.
        removeMouseListeners();
        
        this.dockingViewClose();
        parentDockingLayout = null;
        ilFrame = null;
    }

    /**
     * Disposes the ILFrame of this view and removes the mouse listener.
     */
    public void disposeUp() {

        // Checking getDisposeCalled keeps the ILFrame from being disposed twice. This does not
        // close the view itself.
        if (null != ilFrame && !ilFrame.getDisposeCalled()) {
            ilFrame.dispose();
        }
        removeMouseListeners();
    }

    /**
     * Check to see if the given state is set within the context of the enclosing docking layout.
     *
     * @param state the state to be tested
     * @return boolean true if the state is set, false otherwise
     */
    public boolean dockingStateContains(DockingState state) {
        return stateFlags.contains(state);
    }

    private void dockingViewClose() {
        // The root window is read while the view is still attached, before cleanUpModel and close,
        // so it can still be used for removeView afterwards.
        RootWindow rootWindow = this.getRootWindow();
        cleanUpModel();
        close();
        setComponent(null);
        if (null != rootWindow) {
        	rootWindow.removeView(this);
        }
    }

    /**
     * @return a copy of the state flags for this docking view
     */
    public Set<DockingState> getDockingStateCopy() {
        // stateFlags is always an EnumSet, so copyOf also works when it is empty.
        return EnumSet.copyOf(stateFlags);
    }

    private FloatingWindow getFloatingWindow() {
        return DockingUtil.getFloatingWindowFor(this);
    }

    /**
     * Get the integer id for this view.
     *
     * @return the integer id for this view
     */
    public int getId() {
        return id;
    }

    /**
     * Get the ILFrame for this view. May return null.
     * @see com.rentazo.fa.view.NILParentFrame#getIlFrame()
     */
    @Override
    public ILFrame getIlFrame() {
        // Returns null after dispose, and for placeholders.
        if (ilFrame != null) {
            return ilFrame;
        }
        return null;
    }

    /**
     * Get the layout id for this view.
     *
     * @return the layout id for this view
     */
    public String getLayoutId() {
        return layoutId;
    }

    /**
     * Returns the New view name
     *
     * @return String
     */
    public String getNewViewName() {
        return this.newViewName;
    }

    /**
     * Called when the view is hidden.
     */
    public void hidden() {
        if (null != parentDockingLayout) {
            parentDockingLayout.dispatchHidden();
        }
    }

    /**
     * Hides the parent window from view.
     */
    private void hideWindow() {
        Window win = SwingUtilities.getWindowAncestor(this);
        if (win != null) {
        	win.setVisible(false);
        }
    }

    /**
     * Return the flag which indicates whether this view is a placeholder for a DND operation.
     *
     * @return boolean true if this view is a placeholder, false otherwise
     */
    public boolean isDNDPlaceHolder() {
        return isDNDPlaceHolder;
    }

    /**
     * Return the frozen state of this view.
     *
     * @return boolean true if this view is frozen, false otherwise
     */
    public boolean isFrozen() {
        return frozen;
    }

    /**
     * Determine if this view is the only child in the floating window
     *
     * @return boolean true if this view is the only child in the floating window, false otherwise
     */
    public boolean isOnlyFloatingChild() {
        return onlyFloatingChild;
    }

    /**
     * Return the flag which indicates whether this view is a placeholder.
     *
     * @return boolean true if this view is a placeholder, false otherwise
     */
    public boolean isPlaceHolder() {
        return isPlaceHolder;
    }

    /**
     * Checks whether the focus owner is one of the children of this view.
     *
     * @return boolean true if focus is on one of the children of this view;
     *         false if it is on this view itself or elsewhere.
     */
    public boolean isSelfOrChildFocused() {

        boolean focused = false;

        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (owner == this) {
            return false;
        }

        // Focus held by a library SimplePanel is not counted as child focus.
        if (owner != null && !(owner instanceof net.infonode.gui.panel.SimplePanel)) {
            focused = SwingUtilities.isDescendingFrom(owner, this);
        }

        return focused;
    }

    /**
     * Check to see if the title bar for this view is set to be visible or not
     *
     * @return boolean true if the title bar is visible, false otherwise
     */
    public boolean isTitleBarVisible() {
        return getViewProperties().getViewTitleBarProperties().getVisible();
    }

    /**
     * Refresh the view's title bar based on the current setting of the freeze flag and the title visibility setting.
     * Extract the setting and invoke the property handlers.
     */
    public void refreshTitleBar() {
        if (getWindowParent() != null) {
            // setFreeze must run before setTitleBarVisible. The latter sets maximize last, so
            // maximize ends up following title bar visibility even while frozen.
            setFreeze(frozen);
            setTitleBarVisible(!titleBarHidden);
        }

    }

    private void releaseStateFlags() {
        // stateFlags is null only between this call and the reassignment in setDockingState.
        // Clearing the shared empty set leaves it empty.
        if (null != stateFlags) {
            stateFlags.clear();
            stateFlags = null;
        }
    }

    /**
     * Remove a state flag for this view within the context of the docking container.
     *
     * @param state the state flag to be removed
     */
    public void removeDockingState(DockingState state) {
        // On the shared empty set this is a no-op, so it is never mutated.
        stateFlags.remove(state);
    }

    private void removeMouseListeners() {
		if (null != mouseListener) {
			GlobalHotKeyHandler.getInstance().removeMouseListener(mouseListener);
			mouseListener = null;
		}
    }

    /**
     * Request focus for this view's child component.
     */
    public void requestFocusForChild() {
        if (null != parentDockingLayout) {
            parentDockingLayout.requestFocus();
        }
    }

    /**
     * Set the state flags for this docking view.  The given set is copied and not retained.  The set of state flags is
     * released prior to the copy.
     *
     * @param stateFlags the Set of state flags which indicates to which state this view is to be set
     */
    public void setDockingState(Set<DockingState> stateFlags) {
        releaseStateFlags();
        if (null == stateFlags) {
            this.stateFlags = EMPTY_STATE;
        } else {
            // The caller's set is copied, so later changes to it do not reach this view.
            this.stateFlags = EnumSet.copyOf(stateFlags);
        }
    }

    /**
     * Set the freeze flag and update the window properties accordingly.
     *
     * @param freeze boolean true to set the freeze flag, false to clear the freeze flag
     */
    public void setFreeze(boolean freeze) {
        this.frozen = freeze;
        if (frozen) {
            // While frozen, views flagged NO_DOCK or ALWAYS_OPEN_AS_FLOATING stay closable. All
            // other actions are disabled.
            if (stateFlags.contains(DockingState.NO_DOCK) || stateFlags.contains(DockingState.ALWAYS_OPEN_AS_FLOATING)) {
                getWindowProperties().setCloseEnabled(true);
            } else {
                getWindowProperties().setCloseEnabled(!frozen);
            }
            getWindowProperties().setDragEnabled(!frozen);
            getWindowProperties().setMinimizeEnabled(!frozen);
            getWindowProperties().setRestoreEnabled(!frozen);
            getWindowProperties().setMaximizeEnabled(!frozen);
            getWindowProperties().setUndockEnabled(!frozen);
            getWindowProperties().setDockEnabled(!frozen);
        } else {
            // Unfreezing reapplies the flags rather than enabling everything, so NO_* restrictions
            // survive a freeze and unfreeze cycle.
            applyStateToProperties();
        }
    }

    /**
     * Sets the New name for the view
     *
     * @param name String
     */
    public void setNewViewName(String name) {
        this.newViewName = name;
    }

    /**
     * Set the title for this view, and cause the title bar to be updated.
     *
     * @param title the new tile for this view
     */
    public void setTitle(String title) {
        this.title = title;
        computeTabTitle();
    }

    /**
     * Change the visibility setting for the associated title bar.  Takes into account the state flag that could
     * otherwise 'lock' the title bar hidden from view.
     *
     * @param visible boolean true if the title bar is to be visible, false otherwise
     */
    public void setTitleBarVisible(boolean visible) {

        if (dockingStateContains(DockingState.ALWAYS_OPEN_AS_FLOATING)) {
            // ALWAYS_OPEN_AS_FLOATING forces the bar hidden and records titleBarHidden as true. As
            // a result maximize is disabled as well.
            visible = false;
        }

        titleBarHidden = !visible;
        // NO_TITLEBAR hides the bar but leaves titleBarHidden false and maximize enabled.
        boolean showTitleBar =  !stateFlags.contains(DockingState.NO_TITLEBAR) && visible;
        setTitleBarVisibleRecursive(this,showTitleBar);
        getViewProperties().getViewTitleBarProperties().setVisible(showTitleBar);

        // maximizing follows the title bar visibility
        getWindowProperties().setMaximizeEnabled(visible);
    }

    /**
     * Reach down into the docking window tree to set the title bar visibility and the maximize flag of each view.
     *
     * @param container the root container to start the recursion
     * @param visible value to set
     */
    public void setTitleBarVisibleRecursive(final Container container,
            final boolean visible) {

        // Only descendants are visited. This view itself is handled by the caller, and every
        // nested View gets both title bar visibility and maximize set.
        for (int i = 0; i < container.getComponentCount(); i++) {
            final Component child = container.getComponent(i);

            if (child instanceof Container) {
                setTitleBarVisibleRecursive((Container) child, visible);
            }

            if (child instanceof net.infonode.docking.View) {
                ((net.infonode.docking.View) child).getViewProperties().
                getViewTitleBarProperties().setVisible(visible);

                ((net.infonode.docking.View)child).getWindowProperties().
                        setMaximizeEnabled(visible);

            }
        }
    }

    /**
     * Sets true to indicate that the view has been renamed by the user and false if not
     *
     * @param value boolean
     */
    public void setViewRenamed(boolean value) {
        this.viewWasRenamedByUser = value;
    }

    /**
     * Set the visible flag to the given value and if the view is undocked:
     * <ul>
     * <li> If the flag to set is false, and the view is the only child of the floating frame, hide the floating frame.
     * <li> If the flag to set is true, always show the floating frame.
     * </ul>
     *
     * @param aFlag boolean to set if the view is to be visible or not
     */
    @Override
    public void setVisible(boolean aFlag) {
        if (!aFlag) {
            // The floating window is hidden only when this is its sole child. Otherwise sibling
            // views would disappear with it.
            if (isUndocked()) {
                // The View has been set to not-visible.  If this view is the only child of the enclosing FloatingWindow,
                // then hide the FloatingWindow.
                boolean shouldHideParent = DockingLayout.isOnlyChildInFloatingWindow(this);
                if (shouldHideParent) {
                    hideWindow();
                }
            }
        } else {
            if (isUndocked()) {
                // The view is undocked.  Always show the enclosing FloatingWindow.
                showWindow();
            }
        }
        // The parent window is shown or hidden before the view's own visibility changes.
        super.setVisible(aFlag);
    }

    /**
     * Sets the mouse listeners. Listeners are used to detect whenever the user clicks on this view other than through
     * focus events. We use those to maintain a notion of 'focused' for this view and to give focus to the focused
     * component of the layout.
     */
    private void setupMouseListeners() {
        mouseListener = new DVMouseListener();
        GlobalHotKeyHandler.getInstance().addMouseListener(mouseListener);
    }

    /**
     * Show the parent window on the container.
     */
    private void showWindow() {
        Window win = SwingUtilities.getWindowAncestor(this);
        if (win != null) {
            win.setVisible(true);
        }
    }

    /**
     * Called when the view is shown or made focused.
     */
    public void shown() {
        if (null != parentDockingLayout) {
            parentDockingLayout.dispatchShownOrOpen();
        }
        // Always redisplay the title bar when the view is shown.
        refreshTitleBar();
    }

    @Override
    public String toString() {
        // %S upper-cases the title and layout id in the output.
        return String.format("[DockingView '%1$S': id=%2$d, layoutId='%3$S']", getTitle(), getId(), getLayoutId());
    }

    /**
     * Updates the onlyFloatingChild state of the view.
     */
    public void updateOnlyFloatingChild() {
        if (isUndocked()) {
            FloatingWindow floatingWindow = DockingUtil.getFloatingWindowFor(this);
            List<DockingView> children = DockingLayout.getChildDockingViews(floatingWindow);
            // Exactly one DockingView in the floating window marks this view as its only child.
            onlyFloatingChild = children.size() == 1;
        } else {
            onlyFloatingChild = false;
        }
    }

    public boolean wasViewRenamed() {
        return viewWasRenamedByUser;
    }

    /**
     * Implementation that pays attention to mouse events.  Used to detect changes in focus to a given view through
     * the user clicking with the mouse.
     *
     */
    private class DVMouseListener implements NMouseListener {

        /**
         * Check to see if the given component is non-null and showing
         * @param comp component to check for non-null and showing
         * @return Whether the given component is non-null and showing
         */
        private boolean isShowing(Component comp) {
            return null != comp && comp.isShowing();
        }

        /**
         * Process the mouse event.  Any event that originates from the view or one of its children cause this view to
         * be marked as focused.  Any event outside of the view or its children cause this view to be marked as
         * not focused.
         *
         * @param event the mouse event
         *
         */
        @Override
        public void mouseEvent(MouseEvent event) {
            // Only left-button clicks count. Presses, releases and other buttons leave the focus
            // flag untouched.
            boolean correctEvent = (
                        event.getID() == MouseEvent.MOUSE_CLICKED &&
                        event.getButton() == MouseEvent.BUTTON1
                    );

            if (!correctEvent) {
                return;
            }

            final boolean isLoaded = DockingView.this.getWindowParent() != null;
            // Views not yet placed in a window tree, hidden views and events from non-showing
            // components are ignored.
            if (isLoaded && DockingView.this.isVisible() && isShowing(event.getComponent())) {
                Component mouseComp = event.getComponent();
                Component dockingViewComp = DockingView.this.getComponent();
                ILFrame ilframe = null;
                if (dockingViewComp instanceof NILParentFrame) {
                    ilframe = ((NILParentFrame) dockingViewComp).getIlFrame();
                }
    
                boolean myTabWillBeSelected = false;
                // A click counts as inside when the converted point lies in this view's bounds.
                // Otherwise a click on this view's own tab also counts.
                Point point = SwingUtilities.convertPoint(mouseComp, event.getPoint(), DockingView.this);
                boolean isThisDockingView = (DockingView.this.contains(point));               
                if (!isThisDockingView) {
                    if (isClickOnMyTab(event)) {
                        isThisDockingView = true;
                        myTabWillBeSelected = true;
                    }
                }
                
                // Clicks on this view's own tab skip the next checks, since its content may not be
                // showing until the tab is selected.
                if (isThisDockingView && !myTabWillBeSelected) {
                    if (!dockingViewComp.isShowing()) {
                        isThisDockingView = false;    
                    }
                    if (isThisDockingView) {
                        // When the event comes from a dialog or window, the view counts only if
                        // its component lies inside that window.
                        if (mouseComp instanceof JDialog || mouseComp instanceof JWindow) {
                            boolean found = SwingUtilities.isDescendingFrom(dockingViewComp, mouseComp);
                            // if not found, dont set to true
                            if (!found) {
                                isThisDockingView = false;
                            }
                        }
                    }
                }
                if (isThisDockingView) {
                    // return if it is a combo box (otherwise, focus borders will show around both component and combo box
                    if (isClickOnComboBox()) {
                        // Returns without changing the focus flag, either way.
                        return;
                    }
                    checkViewFocus(myTabWillBeSelected, ilframe);
                    DockingView.this.setFocused(true);
                } else {
                    // Every view's listener sees every click, so the other views clear their own
                    // flag here.
                    DockingView.this.setFocused(false);
                }
            }

        }
        /**
         * Check if the current focus owner is a combo box.
         *
         * @return true if the focus owner is a combo box, false otherwise
         */
        private boolean isClickOnComboBox() {
            boolean isClickOnComboBox = false;
            Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (owner instanceof NJComboBox || owner instanceof JComboBox) {
                isClickOnComboBox = true;
            }
            return isClickOnComboBox;

        }

        /**
         * Check if the click event occurred on my 'tab' (i.e. the link in the tabbed panel).  The ILFrame of 'myself'
         * might not be the focused ILFrame even though I will be.
         *
         * @param event the mouse event
         * @return upon exit, true if the click event occurred on this DockingView's 'tab', false otherwise
         */
        private boolean isClickOnMyTab(MouseEvent event) {
            // maintain the correct state
            boolean isMyTab = false;
            // Walks up from the content component. The first tabbed panel holding a tab under the
            // click ends the walk.
            Component dockingViewComp = DockingView.this.getComponent();

            // walk up the chain
            for (Component comp = dockingViewComp ; comp != null; comp = comp.getParent()) {
                // boolean flag to escape loop
                boolean foundClickedTab = false;
                if (comp instanceof net.infonode.tabbedpanel.TabbedPanelContentPanel) {
                    net.infonode.tabbedpanel.Tab clickedTab = null;
                    net.infonode.tabbedpanel.TabbedPanelContentPanel tabContentPane =
                            (net.infonode.tabbedpanel.TabbedPanelContentPanel)comp;
                    net.infonode.tabbedpanel.TabbedPanel tabPane = tabContentPane.getTabbedPanel();
                    if (tabPane != null) {

                        // only process click events within bounds
                        Point tabPanePoint = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), tabPane);
                        if (tabPane.contains(tabPanePoint)) {
                            // compute clicked view here
                            for (int tabIndex = 0; tabIndex < tabPane.getTabCount(); tabIndex++) {
                                net.infonode.tabbedpanel.Tab tab = tabPane.getTabAt(tabIndex);
                                if (tab != null) {
                                    // only interested in clicked tab otherwise, it may be possible
                                    // that the user clicks on neighboring tab but somehow text
                                    // is part of the view bounds depending on tab size
                                    Point tabPoint = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), tab);
                                    if (tab.contains(tabPoint)) {
                                        clickedTab = tab;
                                        foundClickedTab = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (clickedTab != null) {
                        JComponent tabComp = clickedTab.getContentComponent();
                        if (tabComp != null) {
                            // found the one we clicked on
                            isMyTab = SwingUtilities.isDescendingFrom(DockingView.this, tabComp);
                        }
                    }
                }
                // termination flag
                if (foundClickedTab) {
                    break;
                }
            }
            return isMyTab;
        }

        /**
         * Check if the focus should be set to this DockingView and set it if it should be.  Also fix the focus on my ILFrame.
         *
         * @param setFocusLater boolean true if the focus 'setting' is to be done later, false otherwise
         * @param ilframe the ILFrame that contains this DockingView
         */
        private void checkViewFocus(boolean setFocusLater, final ILFrame ilframe) {
            // When the click is on the tab of this view, focus is set later so that
            // isSelfOrChildFocused() does not return a stale value
            boolean childHasFocus = DockingView.this.isSelfOrChildFocused();

            // set focus on this view in the ILFrame
            if (!childHasFocus && ilframe != null) {
                        
            	if (setFocusLater) {
                	// Deferred so that focus is set after the tab selection has completed.
                	SwingUtilities.invokeLater(ilframe::setBestFocus);
            	} else {
                    ilframe.setBestFocus();
            	}
            }
        }
    }

}
