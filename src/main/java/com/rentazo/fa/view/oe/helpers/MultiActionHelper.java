/*
 * Applies one pending change held by a grouped multi-order action to its single orders: a price
 * offset, a size offset or a cancel. The change can go to every single order in the group, or only
 * to the order that started it. The constructor reads the offsets and the cancel flag once.
 * modifySeries or modifySingleOrder then applies them, finishes each changed order and resets the
 * action's offsets. Cancels go to the server as messages carrying the delete action. Across a
 * series, a size offset is split by each order's percent attribute in lots of 100.
 */
package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageDuplicateVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class MultiActionHelper {
    /**
     * Group whose offsets are read and whose orders are changed; the public methods dereference it
     * when resetting offsets, so it must be non-null there.
     */
    private MultiOrderAction scaledAction;
    /**
     * Filled by initValues with MOD_ codes for each change found: MOD_CANCEL alone, or up to one
     * price code and one size code.
     */
    private final List<Integer> modifyList = new Vector<Integer>();
    /**
     * Signed price change copied from the action; zero means the price is left alone.
     */
    private double priceOffset = 0.0;
    private int sizeOffset = 0;
    /**
     * When set, the offsets stay zero and only cancels are sent.
     */
    private boolean doCancel = false;

    private static final int MOD_INC_PRICE = 0;
    private static final int MOD_DEC_PRICE = 1;
    private static final int MOD_INC_QTY = 2;
    private static final int MOD_DEC_QTY = 3;
    private static final int MOD_CANCEL = 4;

    public MultiActionHelper(MultiOrderAction action) {
        scaledAction = action;
        initValues();
    }

    private void initValues() {
        if (scaledAction != null) {
            // A cancel excludes price and size changes, so the offsets are read only when no
            // cancel is requested.
            if (!scaledAction.getCancelOrder()) {
                doCancel = false;
                priceOffset = scaledAction.getModifyPrice();
                if (priceOffset > 0) {
                    modifyList.add(MOD_INC_PRICE);
                } else if (priceOffset < 0) {
                    modifyList.add(MOD_DEC_PRICE);
                }
                sizeOffset = scaledAction.getModifySize();
                if (sizeOffset > 0) {
                    modifyList.add(MOD_INC_QTY);
                } else if (sizeOffset < 0) {
                    modifyList.add(MOD_DEC_QTY);
                }
            } else {
                doCancel = true;
                modifyList.add(MOD_CANCEL);
            }
        }
    }

    /**
     * Cancels every SingleOrderAction in the group and marks the group invalid
     */
    private void cancelAllOrders() {
        if (scaledAction != null) {
            for (final NeoAction na : scaledAction.getActions()) {
                if (na instanceof SingleOrderAction) {
                    SingleOrderAction soa = (SingleOrderAction) na;
                    cancelOrder(soa);
                }
            }
            // Runs after all cancel messages are sent, even if the group held no single orders.
            scaledAction.setGroupInvalid();
        }
    }

    private void cancelOrder(SingleOrderAction soa) {
        PluginAttributes pa = soa.getAttributes();
        if (pa instanceof OrderAttributes) {
            OrderAttributes oa = (OrderAttributes) pa;
            OEMessage actionMessage = OrderAttributeFactory.createOrderMessage(oa);

            // The reference ID must be added before the action field is replaced, because getRefID
            // reads the message built from the order attributes.
            addUserData(actionMessage);
            actionMessage.deleteAllField(25);

            // 4 is the delete action
            actionMessage.replaceField(new OEFieldAction(4));

            // The duplicate verifier is built from the same message it checks.
            OEServerConnection.sendMessage(actionMessage, new OEMessageDuplicateVerifier(actionMessage));
        }
    }

    private void addUserData(OEMessage orderMessage) {
        try {
            String refID = OESettingsData.getRefID(orderMessage);
            // A null or empty reference ID leaves field 104 as the factory built it; any exception
            // in the lookup also skips the field, and the message is still sent.
            if ((refID != null) && (refID.length() > 0)) {
                orderMessage.replaceField(new OEFieldString(104, refID));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the price offset to every single order in the group
     */
    private void modifyAllPrices() {
        if (scaledAction != null) {
            for (final NeoAction na : scaledAction.getActions()) {
                if (na instanceof SingleOrderAction) {
                    SingleOrderAction soa = (SingleOrderAction) na;
                    // Pushed before the offset is applied, so what gets pushed is the pre-change
                    // price.
                    soa.pushCurrentPriceAttribute();
                    modifyPrice(soa, priceOffset);
                }
            }
        }
    }

    private void modifyAllSizes() {
        if (scaledAction != null) {
            // The actions are copied into a new list. calculateScaledSizes casts every entry to
            // SingleOrderAction and OrderAttributes, so the group may hold only such orders here.
            List<NeoAction> singleActions = new ArrayList<NeoAction>(scaledAction.getActions());
            calculateScaledSizes(singleActions, sizeOffset);
        }
    }

    protected void modifyPrice(SingleOrderAction soa, double priceOffset) {
        // Assumes the attributes are OrderAttributes; otherwise the cast throws. An order without
        // attribute 61 is left unchanged. Example: 10.25 plus an offset of 0.05 gives 10.30.
        OrderAttributes oa = (OrderAttributes) soa.getAttributes();
        DoubleAttribute priceAttribute = (DoubleAttribute) oa.getAttribute(61);
        if (priceAttribute != null) {
            double priceValue = priceAttribute.getDouble();
            priceValue += priceOffset;
            priceAttribute.setDouble(priceValue);
            // The updated attribute is removed and put back under its own ID, so the map ends up
            // holding it.
            oa.remove(priceAttribute.getID());
            oa.put(Integer.valueOf(priceAttribute.getID()), priceAttribute);
        }
    }

    protected void modifySize(SingleOrderAction soa, int sizeOffset) {
        OrderAttributes oa = (OrderAttributes) soa.getAttributes();
        IntegerAttribute sizeAttribute = (IntegerAttribute) oa.getAttribute(22);
        if (sizeAttribute != null) {
            // Example: 500 shares plus an offset of -200 gives 300; nothing stops the result going
            // below zero.
            int newSizeValue = sizeAttribute.getInteger();
            newSizeValue += sizeOffset;
            sizeAttribute.setInteger(newSizeValue);
            oa.remove(22);
            oa.put(Integer.valueOf(sizeAttribute.getID()), sizeAttribute);
        }
    }

    private int normalizeSizes(List<NeoAction> actionList, int totalSize, double percentNormal) {
        int total = 0;
        for (final NeoAction na : actionList) {
            SingleOrderAction soa = (SingleOrderAction) na;
            OrderAttributes oa = (OrderAttributes) soa.getAttributes();
            IntegerAttribute iaShares = (IntegerAttribute) oa.getAttribute(22);
            DoubleAttribute daPercent = (DoubleAttribute) oa.getAttribute(65336);
            if ((daPercent != null) && (iaShares != null)) {
                // Each order's share is totalSize times its percent over percentNormal, so shares
                // still sum to the full offset when percents add to less than 100. Example:
                // percents 30 and 20 with offset 1000 give totalSize 500, then 300 and 200.
                int normalizedSize = (int) (totalSize * (daPercent.getDouble() / 100.0 / percentNormal));
                // Rounds toward zero to a multiple of 100. Example: 150 becomes 100, and -150
                // becomes -100.
                normalizedSize = normalizedSize - (normalizedSize % 100);
                int newSizeValue = iaShares.getInteger() + normalizedSize;
                iaShares.setInteger(newSizeValue);
                // Only the rounded amount is counted, so the caller can see how much is still
                // owed.
                total += normalizedSize;
            }
        }
        return total;
    }

    private void redistributeRemainingOrders(List<IntegerAttribute> sizeList, int difference) {
        Collections.sort(sizeList, sizeComparator);
        // Whole lots of 100 go round-robin over the sizes, smallest first. The rest, under 100,
        // goes to the smallest. Example: 250 over two orders gives +150 and +100.
        final int numToDistribute = difference / 100;
        for (int x = 0; x < numToDistribute; x++) {
            // sizeList must not be empty or this modulo divides by zero; the caller checks isEmpty
            // first.
            int arrayIndex = x % sizeList.size();
            IntegerAttribute iaSize = sizeList.get(arrayIndex);
            int newSize = iaSize.getInteger() + 100;
            difference -= 100;
            iaSize.setInteger(newSize);
        }
        if (difference > 0) {
            IntegerAttribute iaSize = sizeList.get(0);
            int newSize = iaSize.getInteger() + difference;
            iaSize.setInteger(newSize);
        }
    }

    private void calculateScaledSizes(List<NeoAction> actionList, int totalSize) {
        double dTotalPercent = 0.0;
        int primarySizeTotal = 0;
        List<IntegerAttribute> sizeSortList = new ArrayList<IntegerAttribute>();
        for (final NeoAction na : actionList) {
            SingleOrderAction soa = (SingleOrderAction) na;
            // Each size is pushed before any change, so all pushes hold pre-change sizes.
            soa.pushCurrentSizeAttribute();
            OrderAttributes oa = (OrderAttributes) soa.getAttributes();
            DoubleAttribute sizePercent = (DoubleAttribute) oa.getAttribute(65336);
            IntegerAttribute sizeValue = (IntegerAttribute) oa.getAttribute(22);
            if (sizePercent != null) {
                dTotalPercent += sizePercent.getDouble();
            }
            if (sizeValue != null) {
                sizeSortList.add(sizeValue);
            }
        }
        // The 0.05 absorbs small floating shortfalls. Example: a sum of 99.96 becomes (int)
        // 100.01, which is 100.
        final int roundedTotalPercent = (int) (dTotalPercent + 0.05);
        final double percentNormal = roundedTotalPercent / 100.0;
        // Example: percents 60 and 40 give percentNormal 1.0, so an offset of 250 stays 250 and
        // normalizeSizes assigns 100 and 100. The missing 50 then goes to the smaller order.
        primarySizeTotal = (int) (totalSize * percentNormal);
        int totalNormalSize = normalizeSizes(actionList, primarySizeTotal, percentNormal);
        // For a negative offset, rounding toward zero leaves the total above the target, so no
        // redistribution happens.
        if ((totalNormalSize < primarySizeTotal) && !sizeSortList.isEmpty()) {
            int diff = primarySizeTotal - totalNormalSize;
            redistributeRemainingOrders(sizeSortList, diff);
        }
    }

    public void modifySeries() {
        if (doCancel) {
            cancelAllOrders();
        } else {
            if (priceOffset != 0) {
                modifyAllPrices();
            }
            if (sizeOffset != 0) {
                modifyAllSizes();
            }
            // Every single order is marked and finished even when both offsets are zero.
            for (final NeoAction na : scaledAction.getActions()) {
                if (na instanceof SingleOrderAction) {
                    SingleOrderAction soa = (SingleOrderAction) na;
                    // mark the order as part of a series modification
                    OrderAttributes oa = (OrderAttributes) soa.getAttributes();
                    // Attribute 212 set to "ModifySeries" is put on each order before finish is
                    // called.
                    StringAttribute modifySeries = new StringAttribute(212, "ModifySeries");
                    oa.put(Integer.valueOf(modifySeries.getID()), modifySeries);
                    soa.finish();
                }

            }
        }
        // Offsets are reset after both the cancel path and the modify path.
        scaledAction.resetModifiedOffsets();
    }

    public void modifySingleOrder() {
        SingleOrderAction soa = null;
        if (scaledAction != null) {
            String singleOrderID = scaledAction.getInitiatingSingleOrderID();
            // The group is searched only when it has an initiating ID. The first order whose
            // attribute 253 matches that ID as text is chosen.
            if ((singleOrderID != null) && (scaledAction != null)) {
                // get the single order we're modifying
                for (final NeoAction na : scaledAction.getActions()) {
                    if (na instanceof SingleOrderAction) {
                        // check to see if this single action is the order we need to modify
                        SingleOrderAction candidate = (SingleOrderAction) na;

                        PluginAttributes pa = candidate.getAttributes();
                        if (pa instanceof OrderAttributes) {
                            OrderAttributes oa = (OrderAttributes) pa;
                            StringAttribute orderAttribute = (StringAttribute) oa.getAttribute(253);
                            if ((orderAttribute != null) && orderAttribute.toString().equals(singleOrderID)) {
                                soa = candidate;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // With no matching order nothing is sent, finished or reset, so the group's offsets stay
        // pending.
        if (soa != null) {
            // modify or cancel the single action
            if (doCancel) {
                // A cancel sends a message but does not call finish on the order.
                cancelOrder(soa);
            } else {
                if (priceOffset != 0) {
                    modifyPrice(soa, priceOffset);
                }
                if (sizeOffset != 0) {
                    modifySize(soa, sizeOffset);
                }
                soa.finish();
            }
            scaledAction.resetModifiedOffsets();
        }

    }

    private final transient Comparator<IntegerAttribute> sizeComparator = new Comparator<IntegerAttribute>() {
        @Override
        public int compare(IntegerAttribute iaSize1, IntegerAttribute iaSize2) {
            // Ascending by integer value, so index 0 in redistributeRemainingOrders is the
            // smallest size.
            return iaSize1.getInteger() - iaSize2.getInteger();
        }
    };

}
