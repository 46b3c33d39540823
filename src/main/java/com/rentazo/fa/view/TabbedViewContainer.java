/*
 * Hosts one or more View objects. A single view sits directly in this container's panel. From the
 * second view on, each view is wrapped in its own ViewContainer inside a bottom-placed, scrolling
 * JTabbedPane that replaces menuPanel. The views list keeps insertion order while the tabbed pane
 * keeps display order, which may be alphabetical, so once tabs exist getViews reads the tabs
 * rather than the list. As the pane's mouse listener it offers a popup for removing and reordering
 * tabs and opens renaming on double-click, using the BasketFrame set by setParentFrame, and it
 * tells registered listeners when the tab area appears or goes away.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.oe.basket.BasketChangeNameAction;
import com.rentazo.fa.view.oe.basket.BasketFrame;
import com.rentazo.fa.view.oe.basket.BasketTabOrderDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

/**
 * Manager for multiple View objects within one container.<br>
 * Uses JTabbedPane internally, embedding each View in a ViewContainer (which is actually a JPanel).<br>
 * When only one View object exists within this container, no actual JTabbedPane functionality is present (and only the
 * View is showing).<br>
 * The tab area appears as soon as the second View is added.
 */
public class TabbedViewContainer extends ViewContainer implements MouseListener, ActionListener
{
    private final static ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Action command that links the popup's remove item to actionPerformed.
     */
    private final static String REMOVE_TAB = "RemoveTab";

    /**
     * Action command that links the popup's reorder item to actionPerformed.
     */
    private final static String REORDER_TABS = "ReorderTabs";

    private final static String REMOVE_THIS_TAB_STRING = stringBundle.getString("TVC_RemoveThisTab");

    /**
     * Message pattern; actionPerformed fills argument 0 with the selected view's name through
     * MessageFormat.
     */
    private final static String REMOVE_TAB_NAMED_STRING = stringBundle.getString("TVC_RemoveTabNamed");

    private final static String REORDER_TABS_STRING = stringBundle.getString("TVC_ReorderTabs");

    /**
     * Every view in insertion order; tab order can differ, so code that needs display order reads
     * the tabbed pane instead.
     */
    private final List<View> views = new ArrayList<View>();

    private final List<TabbedViewContainerListener> listeners = new ArrayList<TabbedViewContainerListener>();

    private final JTabbedPane tabbedPane;

    /**
     * -1 marks the height as not yet measured; getTabHeight fills it on first use and keeps it
     * afterwards.
     */
    private int tabHeight = -1;

    /**
     * Only affects tabs inserted or renamed after it is set; existing tabs are not re-sorted.
     */
    private boolean alphabetize = false;

    /**
     * Must be set before the popup's remove command or a double-click, since both call into it.
     */
    private BasketFrame parentFrame; // needed for invoking rename class
	/**
	 * Names passed to the tab-order dialog and later read by setTabOrder; setTabNames can replace
	 * the list.
	 */
	private java.util.List<String> tabNameList;

    public TabbedViewContainer()
    {
        super();
        // Tabs sit at the bottom and scroll instead of wrapping; the pane is only added to this
        // container once a second view arrives.
        tabbedPane = new JTabbedPane(SwingConstants.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.addMouseListener(this);

    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        String actionCommand = actionEvent.getActionCommand();
        if (REMOVE_TAB.equals(actionCommand))
        {
            String text = MessageFormat.format(REMOVE_TAB_NAMED_STRING, getSelectedView().getName());
            // Any answer other than YES, including closing the dialog, keeps the tab.
            int response = JOptionPane.showConfirmDialog(this, text, REMOVE_THIS_TAB_STRING, JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION)
            {
                removeSelectedView();
                parentFrame.resetTitle();
            }
        }
        else if (REORDER_TABS.equals(actionCommand))
        {
            showTabOrderDialog();
        }
    }

    public void addChangeListener(ChangeListener changeListener)
    {
        tabbedPane.addChangeListener(changeListener);
    }

    public void addTabbedViewContainerListener(TabbedViewContainerListener tabbedViewContainerListener)
    {
        listeners.add(tabbedViewContainerListener);
    }

    @Override
    public void setView(View view)
    {
    	// Places the view directly in this container's own panel with no tab; this is the
    	// single-view layout.
    	this.view = view;
        panel.add(view, BorderLayout.CENTER);
    }

    public void addView(View view)
    {
        views.add(view);
        // Reaching two views is when tabs appear: the first view, shown directly until now, moves
        // into its own tab before the new view gets one. Adding it to the new ViewContainer takes
        // it out of its old Swing parent.
        if (views.size() == 2)
        {
            // add the JTabbedPanel for the subsequent entries. Puts the first view in a tab.
            View firstView = null;
            int tabLocation = 0;
            ViewContainer viewContainer = new ViewContainer();
            firstView = views.get(0);
            viewContainer.setView(firstView);
            String firstTabName = firstView.getName();
            // The pane has no tabs at this point, so both branches give index 0.
            tabLocation = alphabetize ? getAlphabeticalIndex(firstTabName) : tabbedPane.getTabCount();
            tabbedPane.insertTab(firstView.getName(), null, viewContainer, "", tabLocation);
            tabbedPane.setSelectedIndex(tabLocation);

            // Swaps menuPanel for the tabbed pane in the center, then tells listeners that tabs
            // now exist.
            remove(menuPanel);
            add(tabbedPane, BorderLayout.CENTER);
            notifyListeners(true);
        }
        // Also runs straight after the block above for the second view, so that view gets a tab
        // beside the first.
        if (views.size() > 1)
        {
            // add tab when the tabbed panel is already present. This is for the second and subsequent entries.
            ViewContainer viewContainer = new ViewContainer();
            viewContainer.setView(view);
            String thisTabName = view.getName();
            int tabLocation = alphabetize ? getAlphabeticalIndex(thisTabName) : tabbedPane.getTabCount();
            tabbedPane.insertTab(thisTabName, null, viewContainer, "", tabLocation);
            // setSelectedIndex only acts when there is more than one view, which holds here.
            setSelectedIndex(tabLocation);
        }
        else if (views.size() == 1)
        {
            // This is for the first entry
            setView(view);
        }
    }

    public void alphabetizeTabs(boolean alphabetize)
    {
        this.alphabetize = alphabetize;
    }

    /**
     * This method doesn't destroy the View container objects, only calls cleanup on all Views.
     */
    public void cleanupAllViews()
    {
        for (View view : views)
        {
            view.cleanup();
        }
    }

    /**
     * Gets a tab location for that tab name such that tabbedPane is in alphabetical order.
     * @param tabTitle
     * @return zero-based index where you would insert this tab.
     */
    private int getAlphabeticalIndex(String tabTitle)
    {
        int count = tabbedPane.getTabCount();
        String checkTitle;
        for (int i = 0; i < count; i++)
        {
            checkTitle = tabbedPane.getTitleAt(i);
            // Returns the first tab whose title sorts after the new one, ignoring case. E.g. tabs
            // Alpha, Delta and title beta: beta is after Alpha but before Delta, so index 1. Equal
            // titles land after the existing ones, and a title after all of them gets count.
            if (tabTitle.compareToIgnoreCase(checkTitle) < 0) { return i; }

        }
        return count;
    }

    public View getSelectedView()
    {
        ViewContainer viewContainer = getSelectedViewContainer();
        return viewContainer != null ? viewContainer.getView() : null;
    }

    public ViewContainer getSelectedViewContainer()
    {
        ViewContainer viewContainer;
        // With one view there are no tabs and this container holds it; otherwise the selected
        // tab's ViewContainer from addView is used, or null when no tab is selected.
        if (views.size() == 1)
        {
            viewContainer = this;
        }
        else
        {
            viewContainer = (ViewContainer) tabbedPane.getSelectedComponent();
        }
        return viewContainer != null ? viewContainer : null;
    }

    public int getTabHeight()
    {
        if (tabHeight == -1)
        {
            // Measured from tab 0 plus the look and feel's content border insets, so at least one
            // tab must exist on the first call; later calls return the cached value.
            tabHeight = tabbedPane.getBoundsAt(0).height;
            Insets insets = UIManager.getInsets("TabbedPane.contentBorderInsets");
            if (insets != null)
            {
                tabHeight += insets.top;
                tabHeight += insets.bottom;
            }
        }
        return tabHeight;
    }

    protected java.util.List<String> getTabNames(java.util.List<String> inTabNames) {
        
        // Copies the names into a Vector; showTabOrderDialog hands this list to the dialog and
        // setTabOrder reads it afterwards.
        return inTabNames.stream()
            .collect(Collectors.toCollection(Vector::new));
    }

    public JTabbedPane getTabbedPane()
    {
        return tabbedPane;
    }

    public java.util.List<String> getViewNameList() {

        final java.util.List<String> nameList = new ArrayList<String>(views.size());

        // Names come from getViews, so they follow tab order once tabs exist.
        nameList.addAll(getViews().stream()
            .map(Component::getName)
            .collect(Collectors.toList()));

        return nameList;
    }

    private View getViewNamed(String name)
    {
        View view = null;
        for (View checkView : views)
        {
            // Compared ignoring case and the first match wins; null when nothing matches. Each
            // view needs a non-null name.
            if (checkView.getName().equalsIgnoreCase(name))
            {
                view = checkView;
                break;
            }
        }
        return view;
    }

    public List<View> getViews()
    {
        // If we only have one View, it's not really "in" this tabbedPane. It is in the views list, but it is not in the tabs.
        if (views.size() == 1) { return views; }
        // The single-view case above returns the internal list itself; here a fresh list is built
        // in tab order from each tab's ViewContainer.
        List<View> viewList = new ArrayList<View>(views.size());
        int count = tabbedPane.getTabCount();
        for (int i = 0; i < count; i++)
        {
            ViewContainer viewContainer = (ViewContainer) tabbedPane.getComponentAt(i);
            viewList.add(viewContainer.getView());
        }
        return viewList;
    }

    public void mouseClicked(MouseEvent mouseEvent)
    {
        // Any button beyond the primary one opens the popup, but only over a tab; indexAtLocation
        // gives -1 elsewhere.
        if (mouseEvent.getButton() > MouseEvent.BUTTON1)
        {
            int mouseX = mouseEvent.getX();
            int mouseY = mouseEvent.getY();

            if (tabbedPane.indexAtLocation(mouseX, mouseY) != -1)
            {
                // Remove acts on the selected view, not necessarily the tab under the pointer,
                // because actionPerformed reads getSelectedView.
                JPopupMenu popupMenu = new JPopupMenu();

                JMenuItem removeTabMenuItem = new JMenuItem(REMOVE_THIS_TAB_STRING);
                removeTabMenuItem.setActionCommand(REMOVE_TAB);

                removeTabMenuItem.addActionListener(this);

                popupMenu.add(removeTabMenuItem);

                JMenuItem reorderMenuItem = new JMenuItem(REORDER_TABS_STRING);
                reorderMenuItem.setActionCommand(REORDER_TABS);
                reorderMenuItem.addActionListener(this);

                popupMenu.add(reorderMenuItem);

                popupMenu.show(tabbedPane, mouseX, mouseY);
            }
        }
        else if (mouseEvent.getClickCount() > 1)
        {
            // Otherwise, with the primary button or no button, a click count above one anywhere on
            // the pane runs the rename action for parentFrame with a synthetic event that has no
            // command.
            BasketChangeNameAction action = new BasketChangeNameAction();
            action.setParentFrame(parentFrame);
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        }
    }

    public void mouseEntered(MouseEvent mouseEvent)
    {
        // Method stub, from mouseEvent listener
    }

    public void mouseExited(MouseEvent mouseEvent)
    {
        // Method stub, from mouseEvent listener
    }

    public void mousePressed(MouseEvent mouseEvent)
    {
        // Method stub, from mouseEvent listener
    }

    public void mouseReleased(MouseEvent mouseEvent)
    {
        // Method stub, from mouseEvent listener
    }

    /**
     * Notifies listeners that the JTabbedPane either exists or has ceased to exist.
     * @param trueIfCreation true if there are now more than one tab
     */
    private void notifyListeners(boolean trueIfCreation)
    {
        // Called with true when the second view arrives and with false when removal leaves one
        // view.
        for (TabbedViewContainerListener listener : listeners)
        {
            listener.tabbedPaneExistenceChanged(trueIfCreation);
        }
    }

    public void removeChangeListener(ChangeListener changeListener)
    {
        tabbedPane.removeChangeListener(changeListener);
    }

    public void removeSelectedView()
    {
        View view = getSelectedView();
        removeView(view);
    }

    public void removeTabbedViewContainerListener(TabbedViewContainerListener tabbedViewContainerListener)
    {
        listeners.remove(tabbedViewContainerListener);
    }

    @Override
    public void removeView(View view)
    {
        // The list is updated before the size check, so a count of one means two views existed and
        // both tabs must go.
        views.remove(view);
        view.cleanup();
        if (views.size() == 1)
        {

            // Index 0 is removed twice because the first removal shifts the second tab down to 0.
            tabbedPane.removeTabAt(0);
            tabbedPane.removeTabAt(0);
            remove(tabbedPane);
            // Restores the single-view layout: the remaining view moves back into this container's
            // panel and listeners learn the tabs are gone.
            add(menuPanel);
            View firstView = views.get(0);
            setView(firstView);
            notifyListeners(false);
        }
        else
        {
            // More than one view remains: only the tab whose wrapped view equals the removed one
            // is dropped; components that are not ViewContainers are skipped.
            Component[] components = tabbedPane.getComponents();
            for (Component component : components)
            {

                if (component instanceof ViewContainer)
                {

                    ViewContainer viewContainer = (ViewContainer) component;
                    View checkView = viewContainer.getView();
                    if (view.equals(checkView))
                    {
                        tabbedPane.remove(viewContainer);
                        break;
                    }
                }
            }
        }
    }

    public void removeView(String viewName)
    {
        // Does nothing when no view has that name, compared ignoring case.
        View view = getViewNamed(viewName);
        if (view != null)
        {
            removeView(view);
        }
    }

    public void setParentFrame(BasketFrame parentFrame) {
        
        this.parentFrame = parentFrame;
    }

    public void setSelectedIndex(int index)
    {
        // With one view no tabs are shown, so the index is ignored.
        if (views.size() > 1)
        {
            tabbedPane.setSelectedIndex(index);
        }
    }

    public void setTabNames(java.util.List<String> tabNames) {
        tabNameList = tabNames;
    }

    protected void setTabOrder() {

        // make local copies of tabs and views
        final int tabCount = tabbedPane.getTabCount();
        // Maps each current title to its tab component, so titles must be distinct for every tab
        // to be found again.
        final Map<String, Component> map = new HashMap<String, Component>( tabCount);
        for (int i = 0; i < tabCount; i++)
        {
            final String title = tabbedPane.getTitleAt(i);
            final Component comp = tabbedPane.getComponentAt(i);
            map.put(title, comp);
        }

        // delete and re-add in correct order.
        for (int i = 0; i < tabCount; i++)
        {
            final String tabName = tabNameList.get(i);
            // addTab on a component already in the pane removes its old tab and appends it, so
            // re-adding each tab in list order leaves them in that order. tabNameList needs at
            // least tabCount entries, and the re-added tabs lose their tooltip.
            tabbedPane.addTab( tabName, map.get(tabName));
        }
    }

    public void showTabOrderDialog() {

        // The dialog receives a Vector of names in current tab order, and after OK setTabOrder
        // reads this same list object.
        tabNameList = getTabNames(getViewNameList());

        BasketTabOrderDialog dialog = new BasketTabOrderDialog( this, tabNameList, alphabetize);

        if (dialog.getOkButtonClicked()) {
            setTabOrder();
        }
    }

    public void updateCurrentViewName()
    {
        // Only tabs carry a title, so with one view there is nothing to update.
        if (views.size() > 1)
        {
            View selectedView = getSelectedView();
            int selectedIndex = tabbedPane.getSelectedIndex();
            tabbedPane.setTitleAt(selectedIndex, selectedView.getName());

            if (alphabetize)
            {
                // Re-sort this tab
                Component component = tabbedPane.getComponentAt(selectedIndex);
                // The tab is removed before its new index is computed, so its old title is not
                // compared. E.g. tabs Apple, Kiwi, Plum with Kiwi renamed Banana: after removal
                // the tabs are Apple and Plum, and Banana goes to index 1.
                tabbedPane.removeTabAt(selectedIndex);
                int newIndex = getAlphabeticalIndex(selectedView.getName());
                tabbedPane.insertTab(selectedView.getName(), null, component, "", newIndex);
                tabbedPane.setSelectedIndex(newIndex);
            }
        }
    }

    /**
     * Receives true when the tab area appears and false when it goes away.
     */
    public interface TabbedViewContainerListener
    {
        void tabbedPaneExistenceChanged(boolean trueIfCreation);
    }
}
