package com.rentazo.fa.view.ioi;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldInteger;
import com.rentazo.fa.data.ioi.message.IOIFieldString;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Listener that handles popup requests for the IOI tables.
 */
public class IOIMouseAdapter extends MouseAdapter {
    /**
     * Resolved once at class load, so SEND_ORDER is the localized label that initRowMenu compares
     * item labels against.
     */
    private static final ResourceHandler resourceBundle = IOIFrame.resourceBundle;
    public static final String SEND_ORDER = resourceBundle.getString("IOI_Send_Order");

    private NPopupMenu rowMenu;
    private ActionListener actionListener;
    private IOIAbstractTable parentTable;
    private JMenuItem sendOrderMenuItem;

    /**
     * Creates a new \c IOIMouseAdapter object. Calls a private init method to initialize the row popup
     *
     * @param ioiMenuHandler a \c IOIMenuHandler that contains information, pertinent to the user interface, on which actions are available.
     */
    public IOIMouseAdapter(IOIMenuHandler ioiMenuHandler) {
        // actionListener must be set before initRowMenu, which attaches it to every item it
        // creates.
        parentTable = ioiMenuHandler.getParent();
        actionListener = ioiMenuHandler.getMenuActionListener();
        initRowMenu(ioiMenuHandler.getMenuItems());
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A Ctrl+Alt click opens a raw viewer for the selected row, which need not be the clicked
        // one, and never cycles.
        final int debugMask = InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
        if ((e.getModifiersEx() & debugMask) == debugMask) {
            int rowIndex = parentTable.getSelectedRow();
            if (rowIndex >= 0) {
                IOIMessage clickedMessage = parentTable.getSortedRowMessage(rowIndex);
                if (clickedMessage != null) {
                    new IOIMessageViewer(clickedMessage).setVisible(true);
                }
            }
        }
        else if (e.getSource() == parentTable && ! e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
            // Cycling fires on double click by default, or on single click when the user enables
            // it. With single-click cycling on, a double click cycles once, on its first click.
            int clickCount = e.getClickCount();
            if (clickCount == 2) {
                if (! UserData.isEnableSingleClickCycling())
                    doCycle(e);
            } else if (clickCount == 1) {
                if (UserData.isEnableSingleClickCycling())
                    doCycle(e);
            }
        }
    }

    /**
     * Returns the nearest LinkedComponent among the table and its ancestors, or null.
     */
    private LinkedComponent getLinkedComponent() {
        Component comp = parentTable;
        while (comp != null) {
            if (comp instanceof LinkedComponent)
                return (LinkedComponent) comp;
            comp = comp.getParent();
        }
        return null;
    }

    private void doCycle(MouseEvent me) {
        int rowIndex = parentTable.rowAtPoint(me.getPoint());
        if (rowIndex >= 0) {
            IOIMessage clickedMessage = parentTable.getSortedRowMessage(rowIndex);
            if (clickedMessage != null) {
                // Field 623 supplies the symbol. When field 29 is present, its exchange code is
                // added to the subscribed string before cycling.
                IOIField field = clickedMessage.getField(623);
                if (field != null) {
                    String symbol = ((IOIFieldString) field).getData();
                    if (Util.isNotEmpty(symbol)) {
                        SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
                        field = clickedMessage.getField(29);
                        if (field != null) {
                            symbologyInfo.setExchangeCode(((IOIFieldInteger) field).getIntValue());
                            symbologyInfo.updateSubscribedString();
                        }

                        // Without a linked ancestor, the symbol is sent through cycleAll instead.
                        LinkedComponent linked = getLinkedComponent();
                        if (linked != null)
                            CycleEventManager.cycle(linked, symbologyInfo.getSubscribedString());
                        else
                            CycleEventManager.cycleAll(parentTable, symbologyInfo.getSubscribedString());
                    }
                }
            }
        }
    }

    /**
     * The popup trigger arrives on press on some platforms and on release on others, so both
     * events are checked.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    /**
     * Unified method to determine whether a \c MouseEvent is a valid popup trigger and, if it is, popups the
     * appropriate menu.
     *
     * @param me the \c MouseEvent to be tested.
     */
    private void showPopup(MouseEvent me) {
        Object source = me.getSource();
        if (source != null && source instanceof IOIAbstractTable) {
            IOIAbstractTable table = (IOIAbstractTable) source;
            if (me.isPopupTrigger()) {
                if (rowMenu != null) {
                    // A right-click first selects the row under the pointer. Outside any row, the
                    // existing selection is kept.
                    int rightSelectRow = table.rowAtPoint(me.getPoint());
                    if (rightSelectRow >= 0) {
                        table.setRowSelectionInterval(rightSelectRow, rightSelectRow);
                    }

                    // Send Order is enabled only when a row is selected and IOITrade reports its
                    // message as tradeable.
                    int selectedRow = table.getSelectedRow();
                    if (selectedRow >= 0) {
                        IOIMessage tradeMessage = table.getSortedRowMessage(selectedRow);
                        boolean enableTradeMenu = IOITrade.isMessageTradeable(table.getAllowUnresolved(), tradeMessage);
                        sendOrderMenuItem.setEnabled(enableTradeMenu);
                    } else
                        sendOrderMenuItem.setEnabled(false);

                    rowMenu.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        }
    }

    /**
     * Method to build up a row menu for this instance of the table.  This will create a menu based on
     * the given command strings.  Multiple calls to this method will replace the existing
     * menu.
     *
     * @param commandList items to be inserted into the menu - either commands or an empty string for a separator
     */
    public void initRowMenu(String[] commandList) {
        // Rebuilding replaces the whole menu. The item labelled SEND_ORDER is remembered so
        // showPopup can enable or disable it.
        rowMenu = new NPopupMenu();
        for (String commandStr : commandList) {
            if (commandStr.length() > 0) {
                JMenuItem menuItem = new JMenuItem(commandStr);
                menuItem.addActionListener(actionListener);
                rowMenu.add(menuItem);
                if (commandStr.equals(SEND_ORDER))
                    sendOrderMenuItem = menuItem;
            } else
                rowMenu.add(new JSeparator());
        }
    }
}
