/*
 * Turns a mouse press on an order-entry log table row into a cycle request that sends an edited
 * copy of the row's message to linked windows. cyclePendingOrder tries first: it re-types the copy
 * as a pending-order message. If it cannot cycle, it falls back to doubleClickOperation, which
 * builds a stripped default-order copy. In that copy, the quantity, contra side, reference id and
 * account fields depend on settings of the parent positions view. Both paths add the link number
 * from getLinked, resolve a symbol with getSymbol and hand off to cycleWindows, which acts only
 * when the parent frame is a MainFrame.
 */
package com.rentazo.fa.view.oe.helpers;

import com.google.common.base.Strings;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.OEOpenPositionsView;
import com.rentazo.fa.view.oe.OEPositionsFrame;
import com.rentazo.fa.view.oe.OEPositionsView;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.awt.event.MouseEvent;

public class OEAVDefaultDoubleClickOp {
    /**
     * Prefers the cycle symbol derived from the row's SymbolData and falls back to inSymbol when
     * sd is null or yields a null or empty symbol. Nothing is sent unless parentFrame is a
     * MainFrame and some non-empty symbol remains. For example, with sd null and inSymbol "ABC",
     * "ABC" is cycled to window number getLinked(parentFrame).
     */
    protected static void cycleWindows(ILFrame parentFrame, OEMessage message, String inSymbol, SymbolData sd) {
        if ((parentFrame != null) && (parentFrame instanceof MainFrame)) {
            String symbol = null;
            if ((sd != null)) {
                symbol = CycleEventManager.getCycleSymbol(sd);
            }
            if (Strings.isNullOrEmpty(symbol)) {
                symbol = inSymbol;
            }
            if (!Strings.isNullOrEmpty(symbol)) {
                    int linkNum = getLinked(parentFrame);
                    // Expired futures get the cycleExpiredFutures flag. Every other case builds
                    // the same event map without it.
                    if ((sd != null) && sd.isFuture() && sd.isExpired()) {
                        CycleEventManager.cycle(new CycleEventManager.CycleEventMap(parentFrame, symbol).windowNum(linkNum).oeMessage(message)
                                .symbolData(sd).cycleExpiredFutures(true));
                    } else {
                        CycleEventManager.cycle(new CycleEventManager.CycleEventMap(parentFrame, symbol).windowNum(linkNum).oeMessage(message)
                                .symbolData(sd));
                    }
                }
        }
    }

    /**
     * True only for a LinkedComponent whose getLinked() is exactly 1. Any other link value, any
     * other frame type or null gives false.
     */
    protected static boolean isLinked(ILFrame parentFrame) {
        if ((parentFrame != null) && (parentFrame instanceof LinkedComponent)) {
            return (((LinkedComponent) parentFrame).getLinked() == 1);
        }
        return false;
    }

    /**
     * The two order-entry frame types report getLinkedOut and are tested before the generic
     * LinkedComponent check, so their outgoing value wins even if they also implement that
     * interface. Any other frame, or null, yields 0.
     */
    protected static int getLinked(ILFrame parentFrame) {
        if ((parentFrame != null) && (parentFrame instanceof OEAccountTabbedFrame)) {
            return (((OEAccountTabbedFrame) parentFrame).getLinkedOut());
        }
        if ((parentFrame != null) && (parentFrame instanceof OEPositionsFrame)) {
            return (((OEPositionsFrame) parentFrame).getLinkedOut());
        }
        if ((parentFrame != null) && (parentFrame instanceof LinkedComponent)) {
            return (((LinkedComponent) parentFrame).getLinked());
        }
        return 0;
    }

    /**
     * Option strategies use the full symbol, with the plain symbol as a fallback when the full one
     * is null or empty. Every other message, and a strategy where both are empty, gets
     * getFullSymbol(message) as is, which may be null or empty. Callers check the length before
     * cycling.
     */
    protected static String getSymbol(OEMessage message) {
        String symbol = null;
        if ((null != message) && message.isOption() && message.isOptionStrategy()) {
            symbol = OEUtil.getFullSymbol(message);
            if ((symbol == null) || (0 == symbol.length())) {
                symbol = message.getSymbol();
            }
            if ((symbol != null) && (0 < symbol.length())) {
                return symbol;
            }
        }
        symbol = OEUtil.getFullSymbol(message);
        return symbol;
    }

    /**
     * Acts only on a MOUSE_PRESSED event whose click count equals the configured count exactly: 2
     * normally, or 1 when single-click cycling is enabled in user data. With default settings, a
     * triple-click press therefore does nothing here.
     */
    public static void doubleClickOperation(ILFrame parentFrame, MouseEvent me, OELogTableModel tableModel, NTable tableView) {
        int clickCount = me.getClickCount();
        int clickCountToCycle = 2;
        if (UserData.isEnableSingleClickCycling()) {
            clickCountToCycle = 1;
        }
        if ((clickCount == clickCountToCycle) && (me.getID() == 501)) { // MOUSE_PRESSED
            // The row adaptor and the row message are both looked up by the same row under the
            // pointer. Only rows whose message is an OEMessage are handled.
            int row = tableView.rowAtPoint(me.getPoint());
            MessageTableRowAdaptor rowAdapter = tableModel.getRow(row);
            Object obj = tableModel.getRowMessage(row);
            if (obj instanceof OEMessage) {
                // All later deletions and replacements go to the copy() result, which is re-typed
                // as the default-order message type before it is cycled.
                OEMessage defaults = ((OEMessage) obj).copy();
                defaults.setType(61704);

                // clear out all the cruft from the copy
                defaults.deleteField(27);
                defaults.deleteField(61);
                defaults.deleteField(42);
                defaults.deleteField(106);
                defaults.deleteField(64789);
                defaults.deleteField(64793);

                // Carries the link number (0 when the frame has none) in the outgoing message, the
                // same way cyclePendingOrder does.
                OEFieldLong oeLinkValueField = new OEFieldLong(65377, getLinked(parentFrame));
                defaults.addField(oeLinkValueField);

                // All four flags start false. For a parent view that is neither positions view,
                // the quantity fields are therefore removed, and no contra side, reference id or
                // account is carried over.
                boolean doCycleQty = false;
                boolean doCycleContraSide = false;
                boolean doCycleRefId = false;
                boolean doCycleAcct = false;

                // Check which values the parent view should cycle to Order_Entry
                View view = View.getFirstParentView(tableView);
                // Only these two positions views supply cycling preferences. OEOpenPositionsView
                // is tested first.
                if (view instanceof OEOpenPositionsView) {
                    doCycleQty = ((OEOpenPositionsView) view).isCycleQtyToOrder();
                    doCycleContraSide = ((OEOpenPositionsView) view).isCycleContraSideToOrder();
                    doCycleRefId = ((OEOpenPositionsView) view).isCycleRefIdToOrder();
                    doCycleAcct = ((OEOpenPositionsView) view).isCycleAcctToOrder();
                } else if (view instanceof OEPositionsView) {
                    doCycleQty = ((OEPositionsView) view).isCycleQtyToOrder();
                    doCycleContraSide = ((OEPositionsView) view).isCycleContraSideToOrder();
                    doCycleRefId = ((OEPositionsView) view).isCycleRefIdToOrder();
                    doCycleAcct = ((OEPositionsView) view).isCycleAcctToOrder();
                }
                if (!doCycleQty) {
                    // not cycling quantity: drop the quantity-related fields
                    defaults.deleteField(65284);
                    defaults.deleteField(65369);
                    defaults.deleteField(22);
                    defaults.deleteField(36);
                }

                if (doCycleContraSide) {
                    // A contra side is computed only for a nonzero trade type. The second input
                    // comes from field 87 only when that field is a long; otherwise it is 0.
                    int ttype = defaults.getTradeType();
                    int atype = 0;
                    OEField field1 = defaults.findField(87);
                    if (field1 instanceof OEFieldLong) {
                        atype = ((OEFieldLong) field1).getInteger();
                    }
                    if (ttype != 0) {
                        // map trade type to contra side
                        int contraSide = OEFieldTradeType.getContraSide(ttype, atype);
                        // A contra side of 0 from the mapping leaves the message without a
                        // contra-side field.
                        if (contraSide != 0) {
                            defaults.replaceField(new OEFieldLong(65172, contraSide));
                        }
                    }
                }
                if (doCycleRefId) {
                    String refId = null;
                    OEField field1 = defaults.findField(104);
                    if (field1 != null) {
                        refId = field1.getDataAsString();
                        // Empty reference ids and the value "multiple" (in any letter case) are
                        // not carried. Any other value goes into field 64789, which was deleted
                        // from the copy above.
                        if ((refId != null) && !refId.isEmpty() && !"multiple".equalsIgnoreCase(refId)) {
                            defaults.replaceField(new OEFieldString(64789, refId));
                        }
                    }
                }
                if (doCycleAcct) {
                    String acctName = null;
                    OEMessageAccount account = null;
                    // A long field 60 is treated as an account number. Otherwise a string field 24
                    // is matched first by account name and then by display name.
                    OEField field1 = defaults.findField(60);
                    if (field1 instanceof OEFieldLong) {
                        int accountNumber = ((OEFieldLong) field1).getInteger();
                        account = OEServerConnection.getAccountCollection().getAccount(accountNumber);
                    } else {
                        field1 = defaults.findField(24);
                        if (field1 instanceof OEFieldString) {
                            account = OEServerConnection.getAccountCollection().getAccountByName(((OEFieldString) field1).getString());
                            if (account == null) {
                                account = OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field1).getString());
                            }
                        }
                    }
                    // Only a non-empty display name of a found account is written, into field
                    // 64793, which was also deleted above.
                    if (account != null) {
                        acctName = account.getDisplayName();
                        if (Util.isNotEmpty(acctName)) {
                            defaults.replaceField(new OEFieldString(64793, acctName));
                        }
                    }
                }
                // Both account source fields are removed whether or not account cycling ran. After
                // this, the account can travel only as the display name in field 64793.
                defaults.deleteField(60);
                defaults.deleteField(24);

                // sd stays null when the row has no adaptor. cycleWindows then uses the symbol
                // from getSymbol directly.
                SymbolData sd = null;
                if (rowAdapter != null) {
                    sd = rowAdapter.getSymbolData();
                }
                String symbol = getSymbol(defaults);
                if ((symbol != null) && (0 < symbol.length())) {
                    cycleWindows(parentFrame, defaults, symbol, sd);
                }
            }
        }
    }

    /**
     * Fires on a press with more than one click, or on any press when the parent is an
     * OEAccountTabbedFrame with single-click cycling on. This frame-level setting is separate from
     * the user-data setting that doubleClickOperation checks.
     */
    public static void cyclePendingOrder(ILFrame parentFrame, MouseEvent me, OELogTableModel tableModel, NTable tableView) {
        boolean didCycle = false;
        int clickCount = me.getClickCount();
        if (((clickCount > 1) ||
                ((parentFrame instanceof OEAccountTabbedFrame) && ((OEAccountTabbedFrame) parentFrame).isSingleClickCycling()))
                && (me.getID() == 501)) { // MOUSE_PRESSED
            int row = tableView.rowAtPoint(me.getPoint());
            MessageTableRowAdaptor rowAdapter = tableModel.getRow(row);
            Object obj = tableModel.getRowMessage(row);
            if (obj instanceof OEMessage) {
                // Works on a copy typed 61719, not on the default-order type used by
                // doubleClickOperation, and keeps every field of the row message.
                OEMessage message = ((OEMessage) obj).copy();
                message.setType(61719);

                boolean doCycle = true;
                // A mask field with any bit outside allowedBits blocks pending-order cycling; a
                // missing mask allows it. For example, a mask of 4 gives 4 & ~36867 = 4, which is
                // nonzero, so the row is not cycled here.
                OEField messageTypeMaskField = message.findField(681);
                if (messageTypeMaskField != null) {
                    int mask = messageTypeMaskField.getDataAsInt();
                    int allowedBits = 36867;
                    if ((mask & ~allowedBits) != 0) {
                        doCycle = false;
                    }
                }
                // Option messages never take the pending-order path.
                if (message.isOption()) {
                    doCycle = false;
                }

                if (doCycle) {
                    OEFieldLong oeLinkValueField = new OEFieldLong(65377, getLinked(parentFrame));
                    message.addField(oeLinkValueField);

                    SymbolData sd = null;
                    if (rowAdapter != null) {
                        sd = rowAdapter.getSymbolData();
                    }
                    String symbol = getSymbol(message);
                    if ((symbol != null) && (0 < symbol.length())) {
                        didCycle = true;
                        cycleWindows(parentFrame, message, symbol, sd);
                    }
                }
            }
        }
        // Runs the default-order path with the same event whenever no pending-order cycle
        // happened. That covers a non-qualifying event, a non-OEMessage row, a blocked mask, an
        // option and an empty symbol. doubleClickOperation then applies its own click-count rule.
        if (!didCycle) {
            doubleClickOperation(parentFrame, me, tableModel, tableView);
        }
    }
}
