/*
 * Accepts drops of order messages onto a JTree of accounts and, after the user confirms, moves the
 * dropped orders into the account under the drop point. install attaches the handler; Swing then
 * calls canImport repeatedly during the drag and importData on release, with the Host supplying
 * the source table model and mapping tree paths to accounts. Where native drag images are
 * unsupported, a floating translucent frame listing the dragged orders follows the pointer. It is
 * rebuilt only when the dragged set changes, and it is hidden either at once or by a one-shot
 * timer when the tree's drop location clears. dispose detaches the property listener and releases
 * the frame.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.toolbar.HudFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

public class OrderMoveDropHandler extends TransferHandler {

    private static final long serialVersionUID = 7137041381985092955L;

    private static final String MOVE_ORDERS = OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.move");
    private static final String INTO_ACCT = OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.account");
    private static final String CONTINUE = OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.continue");
    private static final String TITLE = OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.title");
    private static final String ALREADY_BELONG =OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.nothingToDo");
    private static final String STILL_PENDING =OrderEntryStrings.resourceHandler.getString("message.confirm.move.order.still.pending");

    private final JTree tree;
    private final Host host;
    private final PropertyChangeListener dropLocationListener;
    private final Timer hidePreviewTimer;

    /**
     * Created lazily by updateDragPreview and reused across canImport calls; dragHash identifies
     * the messages the current panel was built from.
     */
    private HudFrame dragFrame;
    private JXPanel dragPanel;
    private String dragHash = "";

    /**
     * Supplied by the tree's owner: the table model that dragged orders are read from, and the
     * account (or null) that a tree path represents.
     */
    public interface Host {

        public OELogTableModel getSourceTableModel();

        public OEMessageAccount getAccountForPath(TreePath path);
    }

    public static void install(JTree tree, Host host) {
        // ON makes the drop location a node rather than a gap between nodes, so each drop names
        // one account.
        tree.setDropMode(DropMode.ON);
        tree.setTransferHandler(new OrderMoveDropHandler(tree, host));
    }

    private OrderMoveDropHandler(JTree tree, Host host) {
        this.tree = tree;
        this.host = host;
        // One-shot 120 ms delay before hiding, so the preview survives a brief null drop location
        // if a new location arrives in time and stops the timer.
        this.hidePreviewTimer = new Timer(120, e -> hideDragPreviewImmediate());
        this.hidePreviewTimer.setRepeats(false);
        this.dropLocationListener = evt -> {
            if (tree.getDropLocation() == null) {
                hidePreviewTimer.restart();
            } else {
                hidePreviewTimer.stop();
            }
        };
        tree.addPropertyChangeListener("dropLocation", dropLocationListener);
    }

    @Override
    public int getSourceActions(JComponent c) {
        // The tree is only a drop target; this handler never starts a drag from it.
        return TransferHandler.NONE;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // Each rejection path hides the preview so it does not linger over a target that will not
        // take the drop.
        if (!support.isDrop()) {
            hideDragPreview();
            return false;
        }

        if ((support.getDropAction() & TransferHandler.COPY_OR_MOVE) == 0) {
            hideDragPreview();
            return false;
        }

        if (!isOrderFlavorAccepted(support.getTransferable())) {
            hideDragPreview();
            return false;
        }

        // The preview is updated before the permission check, so it still appears for a user who
        // may not move orders, even though the drop is refused.
        updateDragPreview(support);
        if (!OrderMoveService.canCurrentUserMoveOrders()) {
            return false;
        }

        OEMessageAccount account = host.getAccountForPath(getDropPath(support));
        // Any node mapped to an account is accepted here; the stricter leaf check happens only in
        // importData.
        return account != null;
    }

    @Override
    public boolean importData(TransferSupport support) {
        try {
            // Repeats every acceptance check for this exact drop, which also refreshes the
            // preview.
            if (!canImport(support)) {
                return false;
            }

            final OEMessageAccount toAccount = host.getAccountForPath(getDropPath(support));
            // Non-leaf accounts pass canImport but are refused here, so a drop on them ends with
            // no dialog and no move.
            if (!OrderMoveService.isLeafAccount(toAccount)) {
                return false;
            }

            Transferable transferable = support.getTransferable();
            List<OEMessage> messages = OrderMoveService.getTransferedOrderMessages(transferable, host.getSourceTableModel());
            // With an empty list, confirmMoveOrderMessage shows nothing and returns false.
            if (messages == null) {
                messages = new ArrayList<OEMessage>();
            }

            if (!confirmMoveOrderMessage(tree, toAccount, messages)) {
                return false;
            }

            OrderMoveService.moveOrderMessage(toAccount, messages);
            return true;
        } finally {
            // Runs on every exit, including a declined dialog or an exception, so the preview does
            // not outlive the drop.
            hideDragPreview();
        }
    }

    public void dispose() {
        // The listener is removed before the timer is stopped, so no later property change can
        // restart it.
        tree.removePropertyChangeListener("dropLocation", dropLocationListener);
        hidePreviewTimer.stop();
        hideDragPreviewImmediate();
        if (dragFrame != null) {
            dragFrame.dispose();
            dragFrame = null;
        }
    }

    private boolean isOrderFlavorAccepted(Transferable transferable) {
        if (transferable == null) {
            return false;
        }

        // Either of the two order flavors is enough; the messages themselves are extracted later
        // by OrderMoveService.
        return transferable.isDataFlavorSupported(TransferableOrder.OEMESSAGE_OEHISTORY_FLAVOR) ||
                transferable.isDataFlavorSupported(TransferableOrder.OEMESSAGE_OELOG_FLAVOR);
    }

    private TreePath getDropPath(TransferSupport support) {
        if (!(support.getDropLocation() instanceof JTree.DropLocation)) {
            return null;
        }

        JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();

        // When the location has no path, such as over empty space, it falls back to the row
        // nearest the drop point; getClosestPathForLocation yields null when the tree has no rows.
        TreePath path = location.getPath();
        if (path != null) {
            return path;
        }

        Point point = location.getDropPoint();
        if (point == null) {
            return null;
        }

        return tree.getClosestPathForLocation(point.x, point.y);
    }

    private void updateDragPreview(TransferSupport support) {
        try {
            // the custom preview is only shown where native drag images are unavailable
            if (DragSource.isDragImageSupported()) {
                hideDragPreview();
                return;
            }

            if (!(support.getDropLocation() instanceof JTree.DropLocation)) {
                hideDragPreview();
                return;
            }

            List<OEMessage> messages = OrderMoveService.getTransferedOrderMessages(support.getTransferable(), host.getSourceTableModel());
            if ((messages == null) || messages.isEmpty()) {
                hideDragPreview();
                return;
            }

            JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();
            Point dropPoint = location.getDropPoint();
            if (dropPoint == null) {
                hideDragPreview();
                return;
            }

            String hash = buildDragHash(messages);
            // The frame and panel are rebuilt only when the dragged set of order IDs changes. The
            // old frame is disposed before it is replaced.
            if ((dragFrame == null) || (dragPanel == null) || !hash.equals(dragHash)) {
                dragPanel = buildDragPanel(messages);
                dragHash = hash;
                if (dragFrame != null) {
                    dragFrame.dispose();
                }
                dragFrame = new HudFrame();
                dragFrame.setContentPane(dragPanel);
            }

            // Cloned because convertPointToScreen changes its argument in place, and the drop
            // point belongs to the drop location. Lifting by the panel height puts the frame's
            // bottom edge at the pointer; once the frame is visible it also shifts 10 px right.
            Point screenPoint = (Point) dropPoint.clone();
            screenPoint.y -= dragPanel.getHeight();
            if ((dragFrame != null) && dragFrame.isVisible()) {
                screenPoint.x += 10;
            }

            // Converts from tree coordinates to screen coordinates, which the top-level preview
            // frame needs.
            SwingUtilities.convertPointToScreen(screenPoint, tree);
            dragFrame.setLocation(screenPoint);
            if (!dragFrame.isVisible()) {
                dragFrame.setVisible(true);
            }
            // Cancels any hide scheduled by the drop-location listener while the pointer is still
            // over a node.
            hidePreviewTimer.stop();
        } catch (RuntimeException ex) {
            hideDragPreviewImmediate();
            ex.printStackTrace();
        }
    }

    private String buildDragHash(List<OEMessage> messages) {
        // Sums the hash codes of the non-null orderID strings starting from -1, wrapping on int
        // overflow, so list order does not matter. Example: IDs with hash codes 5 and 7 give -1 +
        // 5 + 7 = 11, so "11" for either order of the two messages.
        int hash = -1;
        for (final OEMessage message: messages) {
            String orderID = message.getString(253);
            if (orderID != null) {
                hash += orderID.hashCode();
            }
        }

        return String.valueOf(hash);
    }

    private JXPanel buildDragPanel(List<OEMessage> messages) {
        Color bg = LAFSettings.getPanelBgColor();

        Color fg = LAFSettings.getLabelFgColor();

        Color border = LookAndFeelUtil.deriveBorderColor(bg, 0.5);

        RectanglePainter rectPainter = new RectanglePainter();
        rectPainter.setRounded(true);
        rectPainter.setRoundHeight(15);
        rectPainter.setRoundWidth(15);
        rectPainter.setFillPaint(bg);
        rectPainter.setBorderPaint(border);
        rectPainter.setBorderWidth(3.0f);

        JXPanel panel = new JXPanel();
        panel.setBackgroundPainter(rectPainter);
        // Draws the panel at 75% opacity over the rounded, bordered background.
        panel.setAlpha(0.75f);
        panel.setForeground(fg);
        panel.setLayout(new MigLayout());
        populatePanel(panel, messages);
        // Sizing to the preferred size gives the panel a real height before it is ever shown,
        // which updateDragPreview uses to place the frame.
        panel.setSize(panel.getPreferredSize());
        panel.setMinimumSize(panel.getPreferredSize());
        panel.doLayout();
        panel.setVisible(true);
        return panel;
    }

    private void hideDragPreview() {
        // Also cancels a pending delayed hide so it cannot fire later.
        hidePreviewTimer.stop();
        hideDragPreviewImmediate();
    }

    private void hideDragPreviewImmediate() {
        if (dragFrame != null) {
            dragFrame.setVisible(false);
        }
    }

    /**
     * Returns true only when the user presses OK. The list size is rechecked after each prune
     * call: nothing left after pruneLikeAccounts tells the user the orders already belong to the
     * target, and nothing left after prunePendingOrders tells them the orders are still pending.
     * An empty input list shows no dialog. The size checks show the list changes in place, so
     * importData moves exactly the orders listed in the dialog.
     */
    private boolean confirmMoveOrderMessage(Component parentComponent, OEMessageAccount toAccount, List<OEMessage> orderMessages) {
        String toAccountName = toAccount.getDisplayName();
        int originalCount = orderMessages.size();
        OrderMoveService.pruneLikeAccounts(toAccount, orderMessages);

        // Prompt the user for confirmation whether the order should be moved
        if (orderMessages.size() > 0) {

            // do not move pending orders
            OrderMoveService.prunePendingOrders(orderMessages);

            if (orderMessages.size() > 0) {
                JXPanel panel = new JXPanel();
                // A fully transparent background lets the dialog's own background show through.
                panel.setBackground(new Color(0, 0, 0, 0));
                panel.setForeground(LAFSettings.getLabelFgColor());
                panel.setLayout(new MigLayout());
                addStringToPanel(panel, MOVE_ORDERS, "span, wrap, gapbottom 10");
                populatePanel(panel, orderMessages);
                addStringToPanel(panel, INTO_ACCT + "  " + toAccountName, "span, wrap, gaptop 10");
                addStringToPanel(panel, CONTINUE, "span, gaptop 20");

                int option = JOptionPane.showConfirmDialog(
                        parentComponent,
                        panel,
                        TITLE,
                        JOptionPane.OK_CANCEL_OPTION);

                return (option == JOptionPane.OK_OPTION);
            } else if (originalCount > 0) {
                JOptionPane.showMessageDialog(parentComponent, STILL_PENDING);
            }
        } else if (originalCount > 0) {
            JOptionPane.showMessageDialog(parentComponent, ALREADY_BELONG + toAccountName);
        }

        return false;
    }

    /**
     * Lays out a seven-column grid: one header row, then one row per non-null message, each ending
     * with a wrap on its destination cell. A missing account or side becomes an empty string, so
     * every row keeps seven cells.
     */
    private void populatePanel(JXPanel panel, List<OEMessage> messages) {
        addStringToPanel(panel, OrderEntryStrings.LABEL_ORDERID);
        addStringToPanel(panel, OrderEntryStrings.LABEL_ACCOUNT);
        addStringToPanel(panel, OrderEntryStrings.LABEL_SYMBOL);
        addStringToPanel(panel, OrderEntryStrings.LABEL_SIDE);
        addStringToPanel(panel, OrderEntryStrings.LABEL_QUANTITY);
        addStringToPanel(panel, OrderEntryStrings.LABEL_PRICE);
        addStringToPanel(panel, OrderEntryStrings.PREF_FILTER_DEST, "wrap");

        for (final OEMessage message : messages) {

            if (message == null) {
                continue;
            }

            String orderID = message.getString(253);
            String accountString = "";
            OEFieldLong accountField = message.getLong(60);
            if (accountField != null) {
                // Resolved through the shared account collection; an unknown account number leaves
                // the cell blank.
                OEMessageAccount account = OEServerConnectionImpl.getAccountCollection().getAccount(accountField.getInteger());
                if (account != null) {
                    accountString = account.getDisplayName();
                }
            }
            String symbol = message.getSymbol();
            String side = "";
            OEFieldTradeType ttField = (OEFieldTradeType) message.findField(26);
            if (ttField != null) {
                side = ttField.getDisplayString();
            }
            // getNumShares is the default, replaced by the value of field 65284 when the message
            // carries it.
            int size = message.getNumShares();
            OEFieldLong sizeField = message.getLong(65284);
            if (sizeField != null) {
                size = sizeField.getInteger();
            }

            // first price field present wins
            String priceString = "";
            OEFieldPrice priceField = message.getPrice(24601);
            if (priceField == null) {
                priceField = message.getPrice(62);
            }
            if (priceField == null) {
                priceField = message.getPrice(61);
            }
            if (priceField != null) {
                priceString = priceField.getDisplayString();
            }
            String destinationString = message.getDestination();

            addStringToPanel(panel, orderID);
            addStringToPanel(panel, accountString);
            addStringToPanel(panel, symbol);
            addStringToPanel(panel, side);
            addStringToPanel(panel, String.valueOf(size));
            addStringToPanel(panel, priceString);
            addStringToPanel(panel, destinationString, "wrap");
        }
    }

    private void addStringToPanel(JXPanel panel, String string) {
        addStringToPanel(panel, string, null);
    }

    /**
     * Labels take the panel's foreground colour. Given constraints replace the default "gapafter
     * 15" entirely, so cells placed with "wrap" or "span" get no trailing gap.
     */
    private void addStringToPanel(JXPanel panel, String string, String constraints) {
        JLabel label = new JLabel(string);
        label.setForeground(panel.getForeground());
        if (constraints != null) {
            panel.add(label, constraints);
        } else {
            panel.add(label, "gapafter 15");
        }
    }
}
