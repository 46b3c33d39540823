/*
 * Builds a popup menu of order-expire terms for the active target rows of a trade table and writes
 * the chosen term into each row's edited order-expire value. Every show rebuilds the items after
 * capturing either the selected or all active targets. The item list depends on those rows: a row
 * expiring DAY hides GTC, GTD, GTX and GTT, and a locked row adds an Unlock item. A click goes
 * through actionPerformed into setValueForEachItem, which skips locked rows and may compute one
 * shared end time for good-till terms, asking the user through a date dialog for GTD and GTT. It
 * then clears any edited destination that rejects the new term and posts a status message naming
 * it.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.misc.ExpireUtil;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.MarketHours;
import com.rentazo.util.NCalendar;

import java.awt.Component;
import java.awt.Container;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * POPUP menu for specifying Order Expiration value
 */
public class OrderExpirePopupMenu extends NPopupMenu implements ActionListener {

    /**
     * The clicked item's text is its action command, so these localized labels are what
     * setValueForEachItem compares against to pick the special actions.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String NONE = STRINGS.getResourceString("CB_Destination_None");
    private static final String UNLOCK = STRINGS.getResourceString("CB_Unlock");
    private static final String TGT_EXPIRE = STRINGS.getResourceString("tm.menu.popup.order.expire.tgt_expire");

    /**
     * The destination column gates all edits (its header must be editable) and is the value
     * cleared when it rejects the chosen term.
     */
    private static final TMField DESTINATION_FIELD = TMFields
            .getFieldByStringKey("CONSOLIDATED_FIELD-42");

    /**
     * The start field carries both the lock that protects a row and the term itself; the end field
     * receives the computed good-till end time.
     */
    private static final TMField ORDER_EXPIRE_START_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61767");
    private static final TMField ORDER_EXPIRE_END_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-111");

    private final TMTable table;
    /**
     * Replaced on every build, and starts empty so an action before any show touches no rows.
     */
    private List<TreeTableNode> selectedNodes = ImmutableList.of();

    public OrderExpirePopupMenu(final TMTable table) {
        this.table = table;
    }

    /**
     * With ordersOnly set, the superclass show runs without a rebuild, so the items and rows from
     * the last build stay in use.
     */
    @Override
    public void show(final Component invoker, final int x, final int y, final boolean ordersOnly) {
        if (ordersOnly) {
            super.show(invoker, x, y);
        } else {
            show(invoker, x, y);
        }
    }

    @Override
    public void show(final Component invoker, final int x, final int y) {
        // Order matters: the old items go first, then the rows are captured, because init reads
        // selectedNodes to decide which terms and whether Unlock appear.
        removeAll();
        selectedNodes = TMTableUtil.getSelectedActiveTargets(table, false);
        init();
        super.show(invoker, x, y);
    }

    @Override
    public void preShowInit(final Component invoker, final int x, final int y) {
        removeAll();
        // Unlike show, this path acts on every active target, not just the selected ones.
        selectedNodes = TMTableUtil.getAllActiveTargets(table, false);
        init();
        super.preShowInit(invoker, x, y);
    }

    /**
     * setup the POPup menu
     */
    protected void init() {
        initMenu();

        // One locked row is enough: the Unlock item is appended once, after a separator, below the
        // term items.
        for (TreeTableNode node : selectedNodes) {
            //check to see if Order Expire is locked
            //if order expire is locked show Unlock menu item.
            final boolean unlock = node.isLocked(ORDER_EXPIRE_START_FIELD);
            if (unlock) {
                JMenuItem item = new JMenuItem(UNLOCK);
                addSeparator();
                add(item);
                item.addActionListener(this);
                //stop loop once found instead of continuing thru'  since menu won't change
                break;
            }
        }
    }

    private void initMenu() {
        removeAll();
        // The expire list is copied into new lists, so the sort and removals below leave
        // ExpireUtil's list as it was.
        List<String> expires = Lists.newArrayList(ExpireUtil.getExpireList());
        final Vector<String> comboList = new Vector<>(expires.size() + 1);
        comboList.addAll(expires);
        Collections.sort(comboList);

        // A single DAY row drops the long-lived terms for the whole menu, since one menu serves
        // all captured rows.
        final boolean dayExpire = hasDayExpire(selectedNodes);

        if (dayExpire) {
            comboList.remove("GTC");
            comboList.remove("GTD");
            comboList.remove("GTX");
            comboList.remove("GTT");
        }

        for (String exp : comboList) {
            JMenuItem item = new JMenuItem(exp);
            item.addActionListener(this);
            add(item);
        }

        if (getComponentCount() >= 0) {
            // Inserted at index 0 so None heads the menu, above the alphabetically sorted terms;
            // the target-expire item goes last, after a separator.
            JMenuItem item = new JMenuItem(NONE);
            item.addActionListener(this);
            add(item, 0);
        }

        add(new JSeparator(SwingConstants.HORIZONTAL));

        JMenuItem item = new JMenuItem(TGT_EXPIRE);
        item.addActionListener(this);
        add(item);

    }

    /**
     * Compares the trimmed target term exactly; rows without a target message or field yield ""
     * and never count as DAY.
     */
    private boolean hasDayExpire(List<TreeTableNode> entries) {
        for (TreeTableNode node : entries) {
            final String exp = findTargetExpireField(node);
            if (exp != null && exp.equals("DAY")) {
                return true;
            }
        }

        return false;
    }

    /* ACTION LISTENER METHODS */

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes the clicked label through unchanged; setValueForEachItem maps None, Unlock and
        // the target-expire label itself, and treats any other text as the term.
        setValueForEachItem(table, e.getActionCommand(), null);
    }

    /**
     * Factory that builds a fresh menu for a given table.
     */
    public static Function<TMTable, OrderExpirePopupMenu> ORDER_EXPIRE_MENU = OrderExpirePopupMenu::new;

    /**
     * iterate over all the target rows and set expire value to what user selected
     * from the menu except for ones that are locked
     *
     * @param table              TMTable
     * @param expireString       as selected from menu display string
     * @param destinationIfKnown if known at this time
     */
    private void setValueForEachItem(final TMTable table,
            String expireString,
            final ExchangeCode destinationIfKnown) {
        TMFieldHeader header = table.getFieldHeaderByFieldID(DESTINATION_FIELD);
        // Without an editable destination column nothing is written to any row, whatever item was
        // clicked.
        if ((header == null) || !header.isEditable()) {
            return;
        }

        // The flag is kept apart from the value because getTime may return null, and a null result
        // must still stop a second dialog from opening for the next row.
        OEFieldDateTime gtdEnd = null;
        boolean gtdEndKnown = false;
        for (TreeTableNode node : selectedNodes) {
            // Unlock clears the lock and the edited value on each action field of the row before
            // the usual locked check below.
            if (expireString.equals(UNLOCK)) {
                TMField[] actionFids = TMTableUtil.ACTION_FIELDS;
                for (TMField fid : actionFids) {
                    node.setUnlocked(fid);
                    CalculatorValue clearValue = CalculatorValues.valueOf(fid, "");
                    node.setEditedValue(clearValue);
                }
            }

            // Rows still locked keep their current term untouched.
            if ((node.isLocked(ORDER_EXPIRE_START_FIELD))) {
                continue;
            }
            String newExpString = expireString;
            // None writes an empty term; the target-expire item writes each row's own target term,
            // which is "" when the row has none.
            if (expireString.equals(NONE)) {
                newExpString = "";
            } else if (expireString.equals(TGT_EXPIRE))
                //get target expire value for this row
            {
                newExpString = findTargetExpireField(node);
            }

            if (!expireString.equals(UNLOCK)) {
                CalculatorValue newValue = CalculatorValues.valueOf(ORDER_EXPIRE_START_FIELD, newExpString);
                node.setEditedValue(newValue);
            }

            // The good-till test uses the clicked label, not the per-row term, so the
            // target-expire item never sets an end time.
            if (ExpireUtil.isGTD(expireString)) {
                // determine the end time for the good-till expire once, shared by all rows
                if (!gtdEndKnown) {
                    gtdEnd = getTime(expireString);
                    gtdEndKnown = true;
                }
                OEFieldDateTime date = gtdEnd;
                // A null end time leaves the row's end field as it was.
                if (date != null) {
                    node.setEditedValue(CalculatorValues.valueOf(ORDER_EXPIRE_END_FIELD,
                            date.getDisplayString()));
                }
            }

            // The resolved per-row term is what the destination is checked against.
            clearDestinationIfNecessary(node, newExpString);
        }
    }

    /**
     * Returns the end time for a good-till term: GTD and GTT ask the user through a dialog, GTW,
     * GTM and GTY add a week, month or year to a new NCalendar, and any other term gives null.
     */
    private OEFieldDateTime getTime(final String term) {

        final String ESCAPE_ACTION_KEY = "termComboBoxEscapeKeyAction";

        OEFieldDateTime gtdEnd = null;

        if (term.equals("GTD") || term.equals("GTT")) {
            // popup calendar for GTD dates
            try {

                // False only for GTT; the value is handed to the dialog constructor.
                final boolean showCalendar = !term.equals("GTT");

                // getLocationOnScreen throws IllegalComponentStateException when the container is
                // not showing, which the catch below turns into a null result.
                final Point screenPoint = TMTableUtil.getParentContainer(table).getLocationOnScreen();
                final Container parent = TMTableUtil.getParentContainer(table);

                final DateTimeDialog dialog = new DateTimeDialog(parent,
                        new NCalendar(),
                        new Point(screenPoint.x, screenPoint.y),
                        showCalendar,
                        true,
                        true,
                        true);

                // this installs an action into the dialog that on an escape will simply hide it
                dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_ACTION_KEY);
                // Escape only hides the dialog; the code after setVisible still reads its date.
                dialog.getRootPane().getActionMap().put(ESCAPE_ACTION_KEY, new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        dialog.setVisible(false);
                    }
                });

                if (term.equals("GTT")) {
                }

                dialog.lockCalendar(new NCalendar());
                dialog.setWeekEndsValid(false);

                /*
                 * If We're in the morning show End of Trading Day for TODAY Otherwise show End of Trading Day for Next Day
                 */
                GregorianCalendar cal = MarketHours.getEndOfMarketDay(System.currentTimeMillis());
                long endMarketMillis = cal.getTimeInMillis();
                // Past today's market end the default moves a day: if the end falls at 16:00 and
                // it is 17:00, the dialog opens at 16:00 tomorrow.
                if (System.currentTimeMillis() > endMarketMillis) {
                    endMarketMillis += NCalendar.TWENTY_FOUR_HOURS;
                }
                GregorianCalendar symbolEndOfDay = new GregorianCalendar();
                symbolEndOfDay.setTimeInMillis(endMarketMillis);
                dialog.setCalendarDate(symbolEndOfDay);
                // Hour and minute come from the market end and seconds are zeroed, so the default
                // lands on the exact minute.
                dialog.setCalendarComponent(Calendar.HOUR_OF_DAY, symbolEndOfDay.get(Calendar.HOUR_OF_DAY));
                dialog.setCalendarComponent(Calendar.MINUTE, symbolEndOfDay.get(Calendar.MINUTE));
                dialog.setCalendarComponent(Calendar.SECOND, 0);

                dialog.setVisible(true);

                // Read after setVisible returns; the dialog is disposed once its date has been
                // taken.
                GregorianCalendar endGC = dialog.getGC();
                gtdEnd = new OEFieldDateTime(111, endGC.getTime());
                dialog.dispose();

            } catch (IllegalComponentStateException e) {
                // the parent container is not showing on screen, so no dialog can be placed
            }
        } else if (term.equals("GTW")) {
            GregorianCalendar gc = new NCalendar();
            gc.add(Calendar.DAY_OF_MONTH, 7);
            gtdEnd = new OEFieldDateTime(111, gc.getTime());
        } else if (term.equals("GTM")) {
            GregorianCalendar gc = new NCalendar();
            // GregorianCalendar's add clamps the day, so one month from January 31 gives the last
            // day of February.
            gc.add(Calendar.MONTH, 1);
            gtdEnd = new OEFieldDateTime(111, gc.getTime());
        } else if (term.equals("GTY")) {
            GregorianCalendar gc = new NCalendar();
            gc.add(Calendar.YEAR, 1);
            gtdEnd = new OEFieldDateTime(111, gc.getTime());
        }

        return gtdEnd;
    }


    /**
     * Reads the first target order message of the row and returns its field 31 display text
     * trimmed, or "" when the message, the field or its text is missing.
     */
    static String findTargetExpireField(TreeTableNode node) {
        Optional<OrderMessage> messageOptional = TreeTableNodes.firstTargetOrderMessage(node);
        if (!messageOptional.isPresent()) {
            return "";
        }
        final OrderMessage message = messageOptional.get();

        final OEField targetExpireField = message.findField(31);
        if (targetExpireField == null) {
            return "";
        }
        String targetExpire = targetExpireField.getDisplayString();
        targetExpire = (targetExpire == null) ? "" : targetExpire.trim();

        return targetExpire;
    }

    /* CLEAR DESTINATION IF INVALID COMBO: ORDER DESTINATION/ORDER_EXPIRE */
    private void clearDestinationIfNecessary(TreeTableNode node, String expire) {
        final CalculatorValue dest = node.getEditedValue(DESTINATION_FIELD);
        // Nothing to check when no destination has been edited on the row or it reads None.
        if ((dest == null) || dest.getDisplayString().equals(NONE)) {
            return;
        }

        /*
         * Look up the edited destination.
         */
        final CalculatorValue destValue = node.getEditedValue(DESTINATION_FIELD);
        // If the server connection has no destination list, the edited destination is left in
        // place.
        final OEDestinations destinations = OEServerConnection.getDestinations();
        OEFieldDestination destination;
        String destStr = null;
        destination = null;
        if ((destValue != null) && (destinations != null)) {
            destStr = destValue.getDisplayString();
            if (destStr != null) {
                // The lookup may return null for an unknown name; ExpireUtil alone decides whether
                // that pairing is allowed.
                destination = destinations.findDestination(destStr);
                final boolean allowed = ExpireUtil.destinationAllowsExpire(destination, expire);

                /*
                 * Clear destination if NOT allowed
                 */
                if (!allowed) {
                    // The destination is blanked rather than left invalid, and the rejected name
                    // is reported so the user knows what to pick again.
                    CalculatorValue newDestValue = CalculatorValues.valueOf(DESTINATION_FIELD, "");
                    node.setEditedValue(newDestValue);
                    sendOrderExpVsDestStatusMsg(node, destStr);
                }
            }
        }
    }

    /**
     * Send "Invalid" message to System Messages panel
     *
     * @param node       TreeTableNode
     * @param destString the rejected destination
     */
    public void sendOrderExpVsDestStatusMsg(TreeTableNode node, String destString) {
        // These field IDs are looked up on every call rather than held as constants.
        final TMField SYMBOL_FID = (TMField) FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-65440", 7);
        final TMField ACCOUNT_FID = (TMField) FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-24", 7);
        final TMField TARGET_ID_FID = (TMField) FieldIDList
                .getFieldIDByStringID("CONSOLIDATED_FIELD-36903", 7);

        String ordExpireStr = "";
        String symbolStr = "";
        String accountStr = "";
        String targetIDStr = "";

        // A null node sends no message at all; missing values otherwise show as empty quotes.
        if (node != null) {
            CalculatorValue ordExpire = node.getOrCalculateValue(ORDER_EXPIRE_START_FIELD);
            if (ordExpire != null) {
                ordExpireStr = ordExpire.getDisplayString();
            }

            CalculatorValue symbol = node.getOrCalculateValue(SYMBOL_FID);
            if (symbol != null) {
                symbolStr = symbol.getDisplayString();
            }

            CalculatorValue account = node.getOrCalculateValue(ACCOUNT_FID);
            if (account != null) {
                accountStr = account.getDisplayString();
            }

            CalculatorValue targetID = node.getOrCalculateValue(TARGET_ID_FID);
            if (targetID != null) {
                targetIDStr = targetID.getDisplayString();
            }

            // The text reads like: Destination "X" invalid for Order Expire "GTC". Select a new
            // Destination, followed by the row's symbol, account and target ID.
            ServerMessageEvent e = new ServerMessageEvent(this,
                    8,
                    0,
                    20,
                    "Destination \""
                            + destString
                            + "\" invalid for Order Expire \""
                            + ordExpireStr
                            + "\". Select a new Destination. Symbol: \""
                            + symbolStr
                            + "\" Account: \""
                            + accountStr
                            + "\" Target ID: \""
                            + targetIDStr
                            + "\"");
            SystemStatusFrame.addMessage(e);
        }
    }


}
