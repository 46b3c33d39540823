/*
 * Adapts the tabbed view container to baskets by handing the closing and renaming of baskets to a
 * parent NBasketFrame, which setParentFrame must supply before either is used. Basket listeners
 * are wrapped into plain container listeners and kept in a map, so the same wrapper can be removed
 * later. Mouse clicks on the tab strip build a popup whose items send their commands back to
 * actionPerformed, while a double click runs the frame's rename action. The alphabetize flag is
 * mirrored locally so the reorder dialog opens with the current setting.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketTabOrderDialog;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionChangeName;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
 * The tabbed container of the basket frame (NBasketFrame): one basket view per tab, the tab area
 * appearing with the second basket. A right click on a tab offers to close the selected basket or
 * to reorder the tabs; a double click renames the selected basket.
 */
public class NBTabbedViewContainer extends TabbedViewContainer
{
    private final static ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Action commands of the popup items; actionPerformed tells the two items apart by these.
     */
    private final static String CLOSE_TAB = "CloseTab";

    private final static String REORDER_TABS = "ReorderTabs";

    private final static String CLOSE_BASKET_TAB_STRING = stringBundle.getString("TVC_CloseBasketTab");

    /**
     * A MessageFormat pattern that receives the selected basket's name as its first argument.
     */
    private final static String CLOSE_NAMED_BASKET_TAB_STRING = stringBundle.getString("TVC_CloseNamedBasketTab");

    private final static String REORDER_TABS_STRING = stringBundle.getString("TVC_ReorderTabs");

    /** Each basket listener with the plain container listener that forwards to it. */
    private final Map<NBTabbedViewContainerListener, TabbedViewContainerListener> listeners =
            new HashMap<NBTabbedViewContainerListener, TabbedViewContainerListener>();

    /**
     * Null until setParentFrame; closing and renaming both call into it.
     */
    private NBasketFrame parentFrame;

    /**
     * Mirror of the last alphabetizeTabs value, handed to the reorder dialog.
     */
    private boolean alphabetize = false;

    public NBTabbedViewContainer()
    {
        super();
    }

    public void setParentFrame(NBasketFrame parentFrame)
    {
        this.parentFrame = parentFrame;
    }

    @Override
    public void alphabetizeTabs(boolean alphabetize)
    {
        this.alphabetize = alphabetize;
        super.alphabetizeTabs(alphabetize);
    }

    public void addNBTabbedViewContainerListener(NBTabbedViewContainerListener listener)
    {
        // A method reference is a new object each time it is evaluated, so the map keeps the
        // registered wrapper; a fresh reference would not match it on removal.
        TabbedViewContainerListener forwarder = listener::tabbedPaneExistenceChanged;
        listeners.put(listener, forwarder);
        addTabbedViewContainerListener(forwarder);
    }

    public void removeNBTabbedViewContainerListener(NBTabbedViewContainerListener listener)
    {
        // A listener that was never added is ignored.
        TabbedViewContainerListener forwarder = listeners.remove(listener);
        if (forwarder != null)
        {
            removeTabbedViewContainerListener(forwarder);
        }
    }

    public int getViewCount()
    {
        return getViews().size();
    }

    /**
     * The first view whose name matches, ignoring case, or null.
     */
    public View getViewNamed(String name)
    {
        for (View view : getViews())
        {
            // For example "Spread" matches a view named "SPREAD"; a null name matches no view, so
            // null is returned.
            if (view.getName().equalsIgnoreCase(name))
            {
                return view;
            }
        }
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        String actionCommand = actionEvent.getActionCommand();
        if (CLOSE_TAB.equals(actionCommand))
        {
            String text = MessageFormat.format(CLOSE_NAMED_BASKET_TAB_STRING, getSelectedView().getName());
            // Only Yes returns YES_OPTION, so No or closing the confirmation leaves the basket
            // open.
            int response = JOptionPane.showConfirmDialog(this, text, CLOSE_BASKET_TAB_STRING, JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION)
            {
                // The frame asks to save a changed basket, removes the tab and resets its title.
                parentFrame.removeCurrentBasket(true);
            }
        }
        else if (REORDER_TABS.equals(actionCommand))
        {
            showTabOrderDialog();
        }
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent)
    {
        JTabbedPane tabbedPane = getTabbedPane();
        // Any button above the first, such as the middle or right one, opens the menu; other
        // clicks fall to the double-click check.
        if (mouseEvent.getButton() > MouseEvent.BUTTON1)
        {
            int mouseX = mouseEvent.getX();
            int mouseY = mouseEvent.getY();

            // indexAtLocation returns -1 off the tabs, so clicks on empty strip area show no menu.
            if (tabbedPane.indexAtLocation(mouseX, mouseY) != -1)
            {
                // A new popup is built on each click, with this container listening to both items.
                JPopupMenu popupMenu = new JPopupMenu();

                JMenuItem closeTabMenuItem = new JMenuItem(CLOSE_BASKET_TAB_STRING);
                closeTabMenuItem.setActionCommand(CLOSE_TAB);
                closeTabMenuItem.addActionListener(this);
                popupMenu.add(closeTabMenuItem);

                JMenuItem reorderMenuItem = new JMenuItem(REORDER_TABS_STRING);
                reorderMenuItem.setActionCommand(REORDER_TABS);
                reorderMenuItem.addActionListener(this);
                popupMenu.add(reorderMenuItem);

                popupMenu.show(tabbedPane, mouseX, mouseY);
            }
        }
        else if (mouseEvent.getClickCount() > 1)
        {
            // The rename action gets a synthetic event with this container as source and no
            // command string.
            new NBasketActionChangeName(parentFrame).actionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        }
    }

    @Override
    public void showTabOrderDialog()
    {
        // Names are read from the current views and set before the dialog opens, and the dialog is
        // given that same list.
        List<String> tabNames = getTabNames(getViewNameList());
        setTabNames(tabNames);

        NBasketTabOrderDialog dialog = new NBasketTabOrderDialog(this, tabNames, alphabetize);

        // The OK flag is read straight after construction, and the new order is applied only when
        // OK was pressed.
        if (dialog.getOkButtonClicked())
        {
            setTabOrder();
        }
    }

    /**
     * Receives true when the tab area appears on the second basket, and false when removal leaves
     * one basket.
     */
    public interface NBTabbedViewContainerListener
    {
        void tabbedPaneExistenceChanged(boolean trueIfCreation);
    }
}
