/*
 * Static helpers that keep a basket entry's attributes consistent. After import they fill in the
 * SubAccount, memo, custom text and reference ID fields, and they check that a SubAccount is
 * valid. Their main job is to translate pricing between two forms held on the same entry. The
 * first form is a PricingFormulaOEBAD string shaped
 * BUY|type|operator|offset~SELL|type|operator|offset together with an OrderPriceOEBAD that carries
 * market-override or static-price state. The second is the legacy integer fields for target price
 * type, offset and offset type, with the order type kept in step. The bulk conversion methods
 * first call checkPriceAttributesPresent, so all six pricing attributes exist before they are cast
 * and dereferenced without null checks. Quote-based prices are read from symbol data, shifted by
 * the formula offset and rounded to the symbol's price base and tick rules, with Double.MAX_VALUE
 * marking a market price.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.util.List;

/**
 * Stateless holder of static methods; every method works only on the BasketEntry or symbol data
 * passed in.
 */
public class NBasketEntryUtil {

    /**
     * Order type value 1, the same value updateOrderType falls back to when neither an override
     * nor a formula decides the type.
     */
    public static final int DEFAULT_ORDER_TYPE = 1;

    /**
     * Private so the class is never instantiated.
     */
    private NBasketEntryUtil() {
    }

    /**
     * Tries to find a SubAccount matching the imported SubAccount, memo and
     * custom text 3 values. If one is found, the SubAccount field is set to its
     * display name and the custom text and memo fields that were left empty
     * are filled from the SubAccount (or removed if it has no value for them).
     * If no match is found the entry is left unchanged.
     *
     * @param basketEntry
     */
    public static void updateSubAccountFieldsAfterImport(BasketEntry basketEntry) {
        if (basketEntry == null) {
            return;
        }
        StringOEBAD subAccountAttr = (StringOEBAD) basketEntry.getAttribute(BasketConstants.SUB_ACCOUNT);
        StringOEBAD customText1Attr = (StringOEBAD) basketEntry.getAttribute(BasketConstants.CUSTOMTEXT1);
        StringOEBAD customText2Attr = (StringOEBAD) basketEntry.getAttribute(BasketConstants.CUSTOMTEXT2);
        StringOEBAD customText3Attr = (StringOEBAD) basketEntry.getAttribute(BasketConstants.CUSTOMTEXT3);
        StringOEBAD memoAttr = (StringOEBAD) basketEntry.getAttribute(BasketConstants.MEMO);

        // Empty strings come back as null here, so a blank imported field is treated exactly like
        // a missing one in the checks below.
        String subAccountStr = getAttrStringValueOrNull(subAccountAttr);
        String customText1 = getAttrStringValueOrNull(customText1Attr);
        String customText2 = getAttrStringValueOrNull(customText2Attr);
        String customText3 = getAttrStringValueOrNull(customText3Attr);
        String memoStr = getAttrStringValueOrNull(memoAttr);

        // With no SubAccount text there is nothing to match, and no other field is touched, even
        // if memo or custom texts are blank.
        if (subAccountStr == null) {
            return;
        }
        // Only the SubAccount text, memo and custom text 3 take part in matching; custom texts 1
        // and 2 are only filled afterwards.
        SubAccount subAccount = OESubAccountsData.getSubAccountBestMatch(subAccountStr, memoStr, customText3);
        if (subAccount == null) {
            return;
        }

        // subAccountAttr is non-null here because subAccountStr can only be non-null when the
        // attribute exists. The imported text is replaced by the matched SubAccount's display
        // name.
        subAccountAttr.setValue(subAccount.getDisplayName(true));

        // Imported values always win: a field is taken from the SubAccount only when it was blank.
        // For example, if memo was "abc" and custom text 1 was blank, memo stays "abc" and custom
        // text 1 becomes the SubAccount's value. If that value is null, the attribute is removed
        // instead of left empty.
        if (customText1 == null) {
            String text1 = subAccount.getCustomText1();
            if (text1 == null) {
                basketEntry.removeAttribute(BasketConstants.CUSTOMTEXT1);
            } else {
                basketEntry.setAttributeValue(BasketConstants.CUSTOMTEXT1, text1);
            }
        }

        if (customText2 == null) {
            String text2 = subAccount.getCustomText2();
            if (text2 == null) {
                basketEntry.removeAttribute(BasketConstants.CUSTOMTEXT2);
            } else {
                basketEntry.setAttributeValue(BasketConstants.CUSTOMTEXT2, text2);
            }
        }

        if (customText3 == null) {
            String text3 = subAccount.getCustomText3();
            if (text3 == null) {
                basketEntry.removeAttribute(BasketConstants.CUSTOMTEXT3);
            } else {
                basketEntry.setAttributeValue(BasketConstants.CUSTOMTEXT3, text3);
            }
        }

        if (memoStr == null) {
            String memo = subAccount.getMemo();
            if (memo == null) {
                basketEntry.removeAttribute(BasketConstants.MEMO);
            } else {
                basketEntry.setAttributeValue(BasketConstants.MEMO, memo);
            }
        }

    }

    /**
     * Checks that the entry's SubAccount exists and, if a destination is set,
     * that the SubAccount is available for that destination.
     *
     * @param basketEntry
     * @return return null if valid, An invalid message otherwise.
     */
    public static String checkValidSubAccount(BasketEntry basketEntry) {
        if (basketEntry == null) {
            return null;
        }
        StringOEBAD subAccountAttr = (StringOEBAD) basketEntry.getAttribute(BasketConstants.SUB_ACCOUNT);
        StringOEBAD customText3Attr = (StringOEBAD) basketEntry.getAttribute(BasketConstants.CUSTOMTEXT3);
        StringOEBAD memoAttr = (StringOEBAD) basketEntry.getAttribute(BasketConstants.MEMO);

        String subAccountStr = getAttrStringValueOrNull(subAccountAttr);
        String customText3 = getAttrStringValueOrNull(customText3Attr);
        String memoStr = getAttrStringValueOrNull(memoAttr);
        // A blank SubAccount is valid, so the method returns null.
        if (subAccountStr != null) {
            SubAccount subAccount = OESubAccountsData.getSubAccountBestMatch(subAccountStr, memoStr, customText3);
            if (subAccount == null) {
                // A failed best match is an error only when no SubAccount with this name exists at
                // all. A name that exists but does not match the memo or custom text 3 still
                // passes.
                if (!OESubAccountsData.isSubAccountExist(subAccountStr)) {
                    return "SubAccount [" + subAccountStr + "] not found in the configured SubAccounts.";
                }
            } else { // subAccount is found, so the destination can be checked
                // (if not null, of course)
                DestinationOEBAD destinationOEBAD = (DestinationOEBAD) basketEntry.getAttribute(BasketConstants.DESTINATION);
                if (destinationOEBAD != null) {
                    // The destination check runs only when a match was found and the entry has a
                    // destination. The allowed list is the destination's SubAccount list including
                    // its blank entry.
                    List<SubAccount> list = OESubAccountsData.getSubAccountListWithBlank(destinationOEBAD.getDestinationValue());
                    if (!list.contains(subAccount)) {
                        return "SubAccount [" + subAccountStr + "] is not available for the destination " + destinationOEBAD.getDisplayString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks for non-null, non-empty and length>0
     *
     * @param attr
     * @return
     */
    public static String getAttrStringValueOrNull(StringOEBAD attr) {
        // Returns null when the attribute, its value or the value's toString is empty. Whitespace
        // is not trimmed, so " " is returned as is.
        String strValue = null;
        if (attr != null) {
            Object value = attr.getValue();
            if (value != null) {
                String tmp = value.toString();
                if (tmp != null && tmp.length() > 0) {
                    strValue = tmp;
                }
            }
        }
        return strValue;
    }

    /**
     * Inverts Order Side, Position attributes
     *
     * @param entry
     */
    public static void invertSide(BasketEntry entry) {
        if (entry != null) {
            OrderSideOEBAD orderType = (OrderSideOEBAD) entry.getAttribute(BasketConstants.ORDER_SIDE);
            if (orderType != null) {
                // The order side flips first, and the legacy pricing fields are then derived again
                // from the formula data for the entry side, which the flip has just changed.
                orderType.makeOpposite();
                updateLegacyPricingFieldsWithNew(entry);
            }

            // getSymbolDataBlocking may wait for symbol data. The option position is inverted only
            // for option symbols that have such an attribute.
            SymbolData sd = entry.getSymbolDataBlocking();
            if (sd != null && sd.isAnyOption()) {
                OptionPositionOEBAD optionPositionOEBAD = (OptionPositionOEBAD) entry.getAttribute(BasketConstants.OPTION_POSITION);
                if (optionPositionOEBAD != null) {
                    optionPositionOEBAD.invertOptionPosition();
                }
            }
        }
    }

    /**
     * If formula is the default one, then attempt to update pricing fields from
     * old data, otherwise update old price fields with formula data.
     *
     * @param entry
     */
    public static void checkUpdatePricingFields(BasketEntry entry) {
        // A non-default formula is taken as the source of truth and copied into the legacy fields.
        // Otherwise the formula is rebuilt from the legacy fields.
        if (hasPricingFormula(entry)) {
            updateLegacyPricingFieldsWithNew(entry);
        } else {
            updateNewPricingFieldsFromLegacy(entry);
        }
    }

    /**
     * Updates PricingFormulaOEBAD and OrderPriceOEBAD from legacy fields
     * (TargetPriceType, TargetPriceOffset, TargetPriceOffsetType and OrderType)
     *
     * @param entry
     */
    public static void updateNewPricingFieldsFromLegacy(BasketEntry entry) {
        // Makes sure all pricing attributes exist. The lookups below can still find null values,
        // which are handled one by one.
        checkPriceAttributesPresent(entry);
        PriceTypeOEBAD priceTypeAD = (PriceTypeOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_TYPE);
        DoubleOEBAD priceOffsetAD = (DoubleOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_OFFSET);
        PriceOffsetTypeOEBAD offsetTypeAD = (PriceOffsetTypeOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_OFFSET_TYPE);
        OrderTypeOEBAD orderTypeAD = (OrderTypeOEBAD) entry.getAttribute(BasketConstants.ORDER_TYPE);

        int side = entry.getBasketOrderSideOE();

        Integer oldPriceType = null;
        Double oldPriceOffset = null;
        Double staticPrice = null;
        Integer oldPriceOffsetType = null;
        int orderType = -1;
        boolean isStatic = false;
        boolean isMarket = false;

        String orderTypeStr = null;
        if (orderTypeAD != null && orderTypeAD.getValue() != null) {
            orderTypeStr = (String) orderTypeAD.getValue();
            // The order type string is converted to its numeric type with -1 as the fallback.
            // Whether it counts as market is decided separately, by a case-insensitive match
            // against the market order type strings.
            orderType = OEFieldOrderType.getOrderType(orderTypeStr, -1);
            if (isMKTOrderType(orderTypeStr)) {
                isMarket = true;
            }
        }

        if (priceTypeAD != null && priceTypeAD.getValue() != null) {
            oldPriceType = priceTypeAD.getIntValue();
        }

        if (priceOffsetAD != null && priceOffsetAD.getValue() != null) {
            oldPriceOffset = priceOffsetAD.getDoubleValue();
        }

        if (offsetTypeAD != null && offsetTypeAD.getValue() != null) {
            oldPriceOffsetType = offsetTypeAD.getIntValue();
        }

        // A missing offset counts as zero, so the arithmetic below never sees null.
        if (oldPriceOffset == null) {
            oldPriceOffset = 0.0;
        }

        // Defaults used when neither a price type nor a static offset type is present: LAST on
        // both sides, "+", offset "0.0".
        String newPriceType = "LAST";
        String newOppositePriceType = "LAST";
        String newOperator = "+";
        String newOffset = "0.0";

        // Legacy price types: 1 last, 2 bid, 3 ask, 4 mid, 5 market, 6 static.
        // Legacy offset types: 1 cents, 2 basis points, 3 static price, 4 ticks.
        if (oldPriceType == null) {
            // With no price type, a market order type gives a pure MKT formula on both sides and
            // drops any offset and offset type.
            if (isMarket) {
                newPriceType = "MKT";
                newOppositePriceType = "MKT";
                oldPriceOffset = 0.0;
                oldPriceOffsetType = null;
            } else if (oldPriceOffsetType != null && oldPriceOffsetType == 3) {
                oldPriceType = 6;
                newPriceType = "LMT";
                newOppositePriceType = "LMT";
                staticPrice = oldPriceOffset;
                isStatic = true;
            }
        } else {

            // Bid and ask swap on the opposite side, so the formula for the other side quotes the
            // other side of the market. Type 5 keeps a LAST formula but marks the entry as market.
            // Type 6 keeps a LAST formula, moves the offset into the static price and forces
            // offset type 3.
            switch (oldPriceType) {
                case 1:
                    newPriceType = "LAST";
                    newOppositePriceType = "LAST";
                    break;

                case 2:
                    newPriceType = "BID";
                    newOppositePriceType = "ASK";
                    break;

                case 3:
                    newPriceType = "ASK";
                    newOppositePriceType = "BID";
                    break;

                case 4:
                    newPriceType = "MID";
                    newOppositePriceType = "MID";
                    break;

                case 5:
                    newPriceType = "LAST";
                    newOppositePriceType = "LAST";
                    isMarket = true;
                    break;

                case 6:
                    newPriceType = "LAST";
                    newOppositePriceType = "LAST";
                    staticPrice = oldPriceOffset;
                    oldPriceOffsetType = 3;
                    isStatic = true;
                    break;

                default:
                    newPriceType = "LAST";
                    newOppositePriceType = "LAST";
                    StringOut.println("Basket - unknown Price Type " + oldPriceType + " setting to use " + "LAST");
                    break;
            }
        }

        boolean subtract = false;

        // Static and market prices carry their value elsewhere or need none, so the formula offset
        // is zeroed for them.
        if (oldPriceOffset == null || isStatic || isMarket) {
            oldPriceOffset = 0.0;
        }

        // The sign of the offset moves into the operator and the offset itself is kept positive.
        // For example, -5 becomes operator "-" with offset 5.
        if (oldPriceOffset < 0) {
            subtract = true;
            oldPriceOffset = Math.abs(oldPriceOffset);
        }

        if (subtract) {
            newOperator = "-";
        } else {
            newOperator = "+";
        }

        // Basis points and ticks get their own operator suffix. Cents (type 1) are turned into a
        // price difference by dividing by 100, so 5 cents becomes 0.05. Static offset type 3 falls
        // through with a plain operator.
        if (oldPriceOffsetType != null) {
            if (oldPriceOffsetType == 2) {
                if (subtract) {
                    newOperator = "-BPS";
                } else {
                    newOperator = "+BPS";
                }
            } else if (oldPriceOffsetType == 4) {
                if (subtract) {
                    newOperator = "-TICK";
                } else {
                    newOperator = "+TICK";
                }
            } else if (oldPriceOffsetType == 1) {
                oldPriceOffset = oldPriceOffset / 100.0;
            }
        }

        // Example: legacy bid type 2, offset -5, offset type 1, on a buy entry. This gives
        // operator "-", offset 0.05 and the formula BUY|BID|-|0.05~SELL|ASK|-|0.05, with the
        // offset text as produced by roundDoubleTo2Min8Max.
        newOffset = NumberFormatUtil.roundDoubleTo2Min8Max(oldPriceOffset);

        // The entry's own side gets the mapped price type, the other side its opposite.
        String sellFormula;
        String buyFormula;
        if (OEFieldTradeType.isSellType(side)) {
            sellFormula = "SELL|" + newPriceType + "|" + newOperator + "|" + newOffset;
            buyFormula = "BUY|" + newOppositePriceType + "|" + newOperator + "|" + newOffset;
        } else {
            buyFormula = "BUY|" + newPriceType + "|" + newOperator + "|" + newOffset;
            sellFormula = "SELL|" + newOppositePriceType + "|" + newOperator + "|" + newOffset;
        }

        // The buy half always comes first, whatever the entry's side.
        String fullFormula = buyFormula + "~" + sellFormula;
        PricingFormulaOEBAD formulaAttr = new PricingFormulaOEBAD();
        formulaAttr.setValue(fullFormula);
        OrderPriceOEBAD pricingAttr = new OrderPriceOEBAD();

        // An existing order type string is copied into the new order price as is. Only a blank one
        // is replaced, by MKT or LMT.
        if (orderTypeStr != null && !orderTypeStr.isEmpty()) {
            pricingAttr.setOrderType(orderTypeStr);
        } else {
            if (isMarket) {
                pricingAttr.setOrderType("MKT");
            } else {
                pricingAttr.setOrderType("LMT");
            }
        }

        // Static takes priority over market. A market override is set only when the formula itself
        // is not MKT, which is the legacy type 5 case with a LAST formula.
        if (isStatic) {
            if (staticPrice == null) {
                staticPrice = 0.0;
            }
            pricingAttr.setStaticPrice(staticPrice);
        } else if (isMarket && !"MKT".equals(newPriceType)) {
            pricingAttr.setMarketOverride();
        }

        // The freshly built formula and order price attributes are put onto the entry. They are
        // not merged into the ones read above.
        entry.putAttribute(formulaAttr);
        entry.putAttribute(pricingAttr);

        // When the entry had no usable order type, one is derived from the new override or formula
        // through updateOrderType.
        if (orderTypeAD == null || orderTypeAD.getValue() == null || orderTypeAD.getValue().toString().isEmpty()) {
            updateOrderType(entry);
        }
    }

    /**
     * Updates Legacy pricing fields from new OrderPricingAD and
     * PricingFormulaAD fields
     *
     * @param entry
     */
    public static void updateLegacyPricingFieldsWithNew(BasketEntry entry) {
        // Delegates with isNotOrderTypeUpdate false, so the order type attribute is never touched
        // by this path.
        updateLegacyPricingFieldsWithNew(entry, false);
    }

    /**
     * Updates Legacy pricing fields from new OrderPricingAD and
     * PricingFormulaAD fields
     *
     * @param entry
     */
    public static void updateLegacyPricingFieldsWithNew(BasketEntry entry, boolean isNotOrderTypeUpdate) {
        checkPriceAttributesPresent(entry);
        PricingFormulaOEBAD formulaAD = (PricingFormulaOEBAD) entry.getAttribute(BasketConstants.PRICING_FORMULA);
        // The formula data used is the half for the entry's own side, so the legacy fields
        // describe only that side.
        PricingFormulaOEBAD.PricingData pricingData = formulaAD.getPricingDataForEntrySide();
        OrderPriceOEBAD orderPriceAD = (OrderPriceOEBAD) entry.getAttribute(BasketConstants.ORDER_PRICING);
        PriceTypeOEBAD priceTypeAD = (PriceTypeOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_TYPE);
        DoubleOEBAD priceOffsetAD = (DoubleOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_OFFSET);
        PriceOffsetTypeOEBAD offsetTypeAD = (PriceOffsetTypeOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_OFFSET_TYPE);
        OrderTypeOEBAD orderTypeAD = (OrderTypeOEBAD) entry.getAttribute(BasketConstants.ORDER_TYPE);

        boolean isMarket = false;
        boolean isStaticLimit = false;
        Integer priceType = null;
        if (orderPriceAD.isMarketOverride()) {
            priceType = 1;
            isMarket = true;
        } else if (orderPriceAD.isStaticPrice()) {
            priceType = 6;
            isStaticLimit = true;
        } else {
            String priceTypeStr = pricingData.getPriceType();
            if ("MKT".equals(priceTypeStr)) {
                priceType = 1;
                isMarket = true;
            } else if ("LMT".equals(priceTypeStr)) {
                priceType = 6;
                isStaticLimit = true;
            } else if ("LAST".equals(priceTypeStr)) {
                priceType = 1;
            } else if ("BID".equals(priceTypeStr)) {
                priceType = 2;
            } else if ("ASK".equals(priceTypeStr)) {
                priceType = 3;
            } else if ("MID".equals(priceTypeStr) || "MID PRICE".equals(priceTypeStr)) {
                priceType = 4;
            }
        }
        if (priceType == null) {
            priceType = 1;
        }

        boolean isSubtract = false;
        Double priceOffset = null;
        Integer offsetType = null;
        // Market leaves the offset and its type empty. A static limit stores the static price as
        // the offset with type 3. Otherwise the operator string chooses cents (1), basis points
        // (2) or ticks (4) and whether the value is negative.
        if (isMarket) {
            priceOffset = null;
            offsetType = null;
        } else if (isStaticLimit) {
            priceOffset = orderPriceAD.getStaticPrice();
            offsetType = 3;
        } else {
            priceOffset = pricingData.getOffset();
            String operatorStr = pricingData.getOperator();
            if ("+".equals(operatorStr)) {
                offsetType = 1;
            } else if ("-".equals(operatorStr)) {
                offsetType = 1;
                isSubtract = true;
            } else if ("+BPS".equals(operatorStr)) {
                offsetType = 2;
            } else if ("-BPS".equals(operatorStr)) {
                offsetType = 2;
                isSubtract = true;
            } else if ("+TICK".equals(operatorStr)) {
                offsetType = 4;
            } else if ("-TICK".equals(operatorStr)) {
                offsetType = 4;
                isSubtract = true;
            }
        }
        // The reverse of the conversion in updateNewPricingFieldsFromLegacy. For example, operator
        // "-" with offset 0.05 becomes -0.05 and then -5.0 in cents. A zero offset skips both the
        // sign and the scaling.
        double offsetValue = 0.0;
        if (priceOffset != null) {
            offsetValue = priceOffset;
            if (offsetValue != 0.0) {
                if (isSubtract) {
                    offsetValue *= -1;
                }
                if (offsetType == 1) {
                    offsetValue *= 100;
                }
            }
        }

        // Market clears all three legacy fields. Any other case writes the price type and offset,
        // and clears the offset type when no operator matched.
        if (isMarket) {
            priceTypeAD.setValue((Integer) null);
            priceOffsetAD.setValue((Double) null);
            offsetTypeAD.setValue((Integer) null);
        } else {
            priceTypeAD.setIntValue(priceType);
            priceOffsetAD.setDoubleValue(offsetValue);
            if (offsetType != null) {
                offsetTypeAD.setIntValue(offsetType);
            } else {
                offsetTypeAD.setValue((Integer) null);
            }
        }

        // When requested, the order type is corrected only if its current display string is not
        // already a market (0) or limit (1) string, so a specific market or limit variant is kept.
        if (isNotOrderTypeUpdate) {
            if (isMarket) {
                if (!isMKTOrderType(orderTypeAD.getDisplayString())) {
                    orderTypeAD.setValue(0);
                }
            } else {
                if (!isLMTOrderType(orderTypeAD.getDisplayString())) {
                    orderTypeAD.setValue(1);
                }
            }
        }
    }

    public static void freezeOrderPriceUpdates(BasketEntry entry) {
        if (entry != null) {
            // Does nothing for a null entry or an entry without an order price attribute. The same
            // holds for the unfreeze method below.
            OrderPriceOEBAD orderPriceAD = (OrderPriceOEBAD) entry.getAttribute(BasketConstants.ORDER_PRICING);
            if (orderPriceAD != null) {
                orderPriceAD.freezeOrderPriceUpdates();
            }
        }
    }

    public static void unfreezeOrderPriceUpdates(BasketEntry entry) {
        if (entry != null) {
            OrderPriceOEBAD orderPriceAD = (OrderPriceOEBAD) entry.getAttribute(BasketConstants.ORDER_PRICING);
            if (orderPriceAD != null) {
                orderPriceAD.unfreezeOrderPriceUpdates();
            }
        }
    }

    public static void prepareLegacyPricingFieldsForOrder(BasketEntry entry) {
        checkPriceAttributesPresent(entry);
        PricingFormulaOEBAD formulaAD = (PricingFormulaOEBAD) entry.getAttribute(BasketConstants.PRICING_FORMULA);
        OrderPriceOEBAD orderPriceAD = (OrderPriceOEBAD) entry.getAttribute(BasketConstants.ORDER_PRICING);
        PriceTypeOEBAD priceTypeAD = (PriceTypeOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_TYPE);
        DoubleOEBAD priceOffsetAD = (DoubleOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_OFFSET);
        PriceOffsetTypeOEBAD offsetTypeAD = (PriceOffsetTypeOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_OFFSET_TYPE);
        OrderTypeOEBAD orderTypeAD = (OrderTypeOEBAD) entry.getAttribute(BasketConstants.ORDER_TYPE);

        // Uses the order price resolved by the order price attribute. A null price leaves the
        // legacy fields untouched, and any other price is written as price type 6 with offset type
        // 3, the price itself being the offset.
        Double price = orderPriceAD.getOrderPrice();
        if (price != null) {
            // Double.MAX_VALUE marks a market price
            if (price == Double.MAX_VALUE) {
                priceTypeAD.setValue((Integer) null);
                priceOffsetAD.setValue((Double) null);
                offsetTypeAD.setValue((Integer) null);
            } else {
                priceTypeAD.setIntValue(6);
                priceOffsetAD.setDoubleValue(price);
                offsetTypeAD.setValue(Integer.valueOf(3));
            }
        }
    }

    /**
     * Only creates missing attributes and never changes existing values. The conversion methods
     * depend on it to cast and dereference all six attributes without null checks, and it needs a
     * non-null entry.
     */
    private static void checkPriceAttributesPresent(BasketEntry entry) {
        PricingFormulaOEBAD formulaAD = (PricingFormulaOEBAD) entry.getAttribute(BasketConstants.PRICING_FORMULA);
        OrderPriceOEBAD orderPriceAD = (OrderPriceOEBAD) entry.getAttribute(BasketConstants.ORDER_PRICING);
        PriceTypeOEBAD priceTypeAD = (PriceTypeOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_TYPE);
        DoubleOEBAD priceOffsetAD = (DoubleOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_OFFSET);
        PriceOffsetTypeOEBAD offsetTypeAD = (PriceOffsetTypeOEBAD) entry.getAttribute(BasketConstants.TARGET_PRICE_OFFSET_TYPE);
        OrderTypeOEBAD orderTypeAD = (OrderTypeOEBAD) entry.getAttribute(BasketConstants.ORDER_TYPE);
        // Create any missing pricing attributes
        if (formulaAD == null) {
            formulaAD = new PricingFormulaOEBAD();
            entry.putAttribute(formulaAD);
        }

        if (orderPriceAD == null) {
            orderPriceAD = new OrderPriceOEBAD();
            entry.putAttribute(orderPriceAD);
        }

        if (orderTypeAD == null) {
            orderTypeAD = new OrderTypeOEBAD(BasketConstants.ORDER_TYPE);
            entry.putAttribute(orderTypeAD);
        }

        if (priceTypeAD == null) {
            priceTypeAD = new PriceTypeOEBAD(BasketConstants.TARGET_PRICE_TYPE);
            entry.putAttribute(priceTypeAD);
        }

        if (priceOffsetAD == null) {
            priceOffsetAD = new DoubleOEBAD(BasketConstants.TARGET_PRICE_OFFSET);
            entry.putAttribute(priceOffsetAD);
        }

        if (offsetTypeAD == null) {
            offsetTypeAD = new PriceOffsetTypeOEBAD(BasketConstants.TARGET_PRICE_OFFSET_TYPE);
            entry.putAttribute(offsetTypeAD);
        }
    }

    /**
     * Falls back to true when the entry or its order price attribute is missing.
     */
    public static boolean isUsingPricingFormula(BasketEntry entry) {
        if (entry != null) {
            OrderPriceOEBAD pricingAD = (OrderPriceOEBAD) entry.getAttribute(BasketConstants.ORDER_PRICING);
            if (pricingAD != null) {
                return pricingAD.isUsingPricingFormula();
            }
        }
        return true;
    }

    /**
     * Returns "MKT" for a market override, "Static" for a static price, and null when there is no
     * override or no attribute.
     */
    public static String getOverridePricingOrderType(BasketEntry entry) {
        String str = null;
        if (entry != null) {
            OrderPriceOEBAD pricingAD = (OrderPriceOEBAD) entry.getAttribute(BasketConstants.ORDER_PRICING);
            if (pricingAD != null) {
                if (pricingAD.isMarketOverride()) {
                    str = "MKT";
                } else if (pricingAD.isStaticPrice()) {
                    str = "Static";
                }
            }
        }
        return str;
    }

    // True if the entry has a pricing formula other than the default one
    public static boolean hasPricingFormula(BasketEntry entry) {
        boolean hasFormula = false;
        // An entry without a formula attribute counts as having no formula. The entry itself must
        // be non-null.
        PricingFormulaOEBAD pricingAD = (PricingFormulaOEBAD) entry.getAttribute(BasketConstants.PRICING_FORMULA);
        if (pricingAD != null) {
            hasFormula = !pricingAD.isUsingDefaultFormula();
        }
        return hasFormula;
    }

    public static void setPriceFormula(BasketEntry entry, boolean isBuyFormula, String priceType, String operator, double offset) {
        PricingFormulaOEBAD pricingFormulaAD = (PricingFormulaOEBAD) entry.getAttribute(BasketConstants.PRICING_FORMULA);
        if (pricingFormulaAD == null) {
            pricingFormulaAD = new PricingFormulaOEBAD();
            entry.putAttribute(pricingFormulaAD);
        }

        // Only the chosen side is replaced. The other side keeps its current formula, and both
        // halves are reassembled with the BUY| and SELL| prefixes.
        String buy = pricingFormulaAD.getBuyFormula();
        String sell = pricingFormulaAD.getSellFormula();

        // A blank price type defaults to LAST and a blank operator to "+". For example, a buy call
        // with ("BID", "-BPS", 5) gives BUY|BID|-BPS|5~SELL| followed by the current sell half,
        // with 5 formatted by USNumberFormatUtil.
        if (priceType == null || priceType.length() == 0) {
            priceType = "LAST";
        }
        if (operator == null || operator.length() == 0) {
            operator = "+";
        }

        if (isBuyFormula) {
            buy = priceType + "|" + operator + "|" + USNumberFormatUtil.toString(offset);
        } else {
            sell = priceType + "|" + operator + "|" + USNumberFormatUtil.toString(offset);
        }

        String fullFormula = "BUY|" + buy + "~SELL|" + sell;

        pricingFormulaAD.setValue(fullFormula);

        // Keeps the legacy fields in step with the formula that was just written.
        updateLegacyPricingFieldsWithNew(entry);
    }

    /**
     * Calculate price value from standard price fields.
     *
     * @param entry
     * @param pricing
     * @return
     */
    public static Double calculatePriceValue(BasketEntry entry, PricingFormulaOEBAD.PricingData pricing) {
        Double retValue = null;
        if (entry != null && pricing != null) {
            String priceType = pricing.getPriceType();
            String operatorStr = pricing.getOperator();
            double priceOffset = pricing.getOffset();
            if (priceType != null && priceType.length() > 0) {
                // MKT returns the Double.MAX_VALUE marker. LMT returns the static price of the
                // order price attribute, which can be null. Every other type needs symbol data
                // that is already loaded; without it the result is null rather than zero.
                if ("MKT".equals(priceType)) {
                    retValue = Double.MAX_VALUE;// marker for a market price
                } else if ("LMT".equals(priceType)) {
                    OrderPriceOEBAD pricingAttr = (OrderPriceOEBAD) entry.getAttribute(BasketConstants.ORDER_PRICING);
                    if (pricingAttr != null) {
                        retValue = pricingAttr.getStaticPrice();
                    }
                } else if (entry.getSymbolDataNoWait() != null) {
                    SymbolData sd = entry.getSymbolDataNoWait();
                    if (sd != null) {
                        // A missing quote reads as 0.0. The offset is applied only when non-zero
                        // and when the operator string parses to something other than -1.
                        double price = getPriceQuote(priceType, sd);
                        if (priceOffset != 0.0) {
                            int operator = OrderAction.getPriceOperatorFromString(operatorStr, 0);
                            if (operator != -1) {
                                price = OrderAction.getPriceValueFromMathAttribute(operator, price, priceOffset, sd);
                            }
                        }
                        TradeType side = TradeType.BUY;
                        if (pricing.isSell()) {
                            side = TradeType.SELL;
                        }

                        // The price is first rounded to the number of fraction digits of the
                        // display price base. It is then rounded by OEUtil for the buy or sell
                        // side of this formula half, including its tick increment rule.
                        double roundedPrice = Util.strictRound(price, NumberFormatUtil.getMaxNumFractionDigits(sd.getDisplayPriceBase()));
                        BigDecimal rulePrice = OEUtil.roundPriceUsingRule612AndTickIncrement(sd, side, new BigDecimal(roundedPrice), false);
                        retValue = rulePrice.doubleValue();
                    }
                }
            }
        }
        return retValue;
    }

    public static String calculatePriceDisplayValue(BasketEntry entry, PricingFormulaOEBAD.PricingData pricing) {
        String retValue = "";
        if (entry != null && pricing != null) {
            // May block until symbol data arrives. With no symbol data, or when no price can be
            // computed, the result is the empty string.
            SymbolData sd = entry.getSymbolDataBlocking();
            if (sd != null) {
                Double price = calculatePriceValue(entry, pricing);
                if (price == null) {
                    retValue = "";
                } else if (price == Double.MAX_VALUE) {
                    retValue = "MKT";
                } else if (sd.isRequestComplete() && sd.isSymbolValid()) {
                    retValue = NumberFormatUtil.roundDoubleToDollarDisplay(price, sd.getServerPriceBase(), sd.getDisplayPriceBase());
                } else {
                    retValue = NumberFormatUtil.roundDoubleTo2Min8Max(price);
                }
            }
        }
        return retValue;
    }

    public static boolean isMKTOrderType(String orderType) {
        boolean isMKTOrderType = false;
        // Comparison ignores case, and a null argument never matches because
        // equalsIgnoreCase(null) is false.
        for (String type : OrderTypeOEBAD.getStringMKTValues()) { // Iterate through MKT type values
            if (type.equalsIgnoreCase(orderType)) {
                isMKTOrderType = true;
                break;
            }
        }
        return isMKTOrderType;
    }

    public static boolean isLMTOrderType(String orderType) {
        boolean isLMTOrderType = false;
        // Same matching as isMKTOrderType, against the limit strings.
        for (String type : OrderTypeOEBAD.getStringLMTValues()) { // Iterate through LMT type values
            if (type.equalsIgnoreCase(orderType)) {
                isLMTOrderType = true;
                break;
            }
        }
        return isLMTOrderType;
    }

    /**
     * Returns 0 when the entry side's formula is market and 1 otherwise. Returns null when there
     * is no formula attribute or no data for the side.
     */
    private static Integer getFormulaOrderType(BasketEntry entry) {// Order type derived from the pricing formula of the entry's side
        Integer orderType = null;
        PricingFormulaOEBAD pricingAD = (PricingFormulaOEBAD) entry.getAttribute(BasketConstants.PRICING_FORMULA);
        if (pricingAD != null) {
            PricingFormulaOEBAD.PricingData pricing = pricingAD.getPricingDataForEntrySide();
            if (pricing != null) {
                if (pricing.isMarket()) {
                    orderType = 0;
                } else {
                    orderType = 1;
                }
            }
        }
        return orderType;
    }

    private static Integer getOverrideOrderType(BasketEntry entry) {
        // Market override maps to order type 0 (market), a static price to 1 (limit);
        // null if the order price has no override.
        Integer overrideOrderType = null;
        OrderPriceOEBAD orderPriceAD = (OrderPriceOEBAD) entry.getAttribute(BasketConstants.ORDER_PRICING);
        if (orderPriceAD != null) {
            if (orderPriceAD.isMarketOverride()) {
                overrideOrderType = 0;
            } else if (orderPriceAD.isStaticPrice()) {
                overrideOrderType = 1;
            }
        }
        return overrideOrderType;
    }

    /**
     * Example: with no override and a market formula the result is 0. With neither an override nor
     * a formula the result is 1. The value is stored on the entry and also returned.
     */
    public static int updateOrderType(BasketEntry entry) {// Override first, then formula, otherwise limit
        Integer otype = getOverrideOrderType(entry);
        if (otype == null) {
            otype = getFormulaOrderType(entry);
        }
        if (otype == null) {
            otype = 1;
        }
        setOrderType(entry, otype);
        return otype;
    }

    /**
     * Creates the order type attribute if needed and stores the mapped type name, not the integer.
     */
    public static void setOrderType(BasketEntry entry, int orderType) {// finds the orderTypeAD and sets it to orderType
        if (entry != null) {
            OrderTypeOEBAD orderTypeAD = (OrderTypeOEBAD) entry.getAttribute(BasketConstants.ORDER_TYPE);
            if (orderTypeAD == null) {
                orderTypeAD = new OrderTypeOEBAD(BasketConstants.ORDER_TYPE);
                entry.putAttribute(orderTypeAD);
            }
            String otypeStr = OEFieldOrderType.mapOrderTypeName(orderType);
            orderTypeAD.setValue(otypeStr);
        }
    }

    public static double getPriceQuote(String priceType, SymbolData symbolData) {
        double price = 0.0;
        if (symbolData != null && priceType != null && priceType.length() > 0) {
            // Matching ignores case. Each known name selects a fixed symbol attribute id, and
            // unknown names use the same id as LAST.
            priceType = priceType.toUpperCase();
            int priceAttribute = -1;

            if ("LAST".equals(priceType)) {
                priceAttribute = 116;
            } else if ("BID".equals(priceType)) {
                priceAttribute = 35;
            } else if ("ASK".equals(priceType)) {
                priceAttribute = 34;
            } else if ("MID".equals(priceType) || "MID PRICE".equals(priceType)) {
                priceAttribute = 3851;
            } else if ("OPEN".equals(priceType)) {
                priceAttribute = 111;
            } else if ("PCLOSE".equals(priceType)) {
                priceAttribute = 121;
            }

            // Unknown price types fall back to the last price
            if (priceAttribute == -1) {
                priceAttribute = 116;
            }
            SymbolAttributeData attr = symbolData.getAttribute(priceAttribute);
            // Returns 0.0 for a null or blank type, null symbol data, or an attribute that is
            // missing or not numeric.
            if (attr instanceof NumberAD) {
                price = ((NumberAD) attr).getDoubleValue();
            }
        }
        return price;
    }

    public static int getTotalOrderSize(BasketEntry entry) {
        int totalSize = 0;
        if (entry != null) {
            IntegerOEBAD totalOrderSizeAD = (IntegerOEBAD) entry.getAttribute(BasketConstants.BLOTTER_TOTAL_ORDER_SIZE);
            if (totalOrderSizeAD != null) {
                // Returns 0 when the entry or its total order size attribute is missing.
                totalSize = totalOrderSizeAD.getIntValue();
            }
        }
        return totalSize;
    }

    public static int getTotalOrderSizeOrOrderSize(BasketEntry entry) {
        if (entry != null) {
            BlotterTotalOrderSizeOEBAD attr = (BlotterTotalOrderSizeOEBAD) entry.getAttribute(BasketConstants.BLOTTER_TOTAL_ORDER_SIZE);
            if (attr != null) {
                // Prefers the total order size attribute's own calculation. Without that attribute
                // it falls back to the plain order size, creating that attribute if needed.
                return attr.calcTotalOrderSizeIfNeeded();
            }
        }
        IntegerOEBAD orderSize = (IntegerOEBAD) entry.findOrCreateAttribute(BasketConstants.BLOTTER_ORDER_SIZE);
        return orderSize.getIntValue();
    }

    public static void calculateTotalOrderSize(BasketEntry entry, double multiplier) {
        if (entry != null) {
            BlotterTotalOrderSizeOEBAD attr = (BlotterTotalOrderSizeOEBAD) entry.getAttribute(BasketConstants.BLOTTER_TOTAL_ORDER_SIZE);
            if (attr != null) {
                // Passes the multiplier to the total order size attribute. Entries without that
                // attribute are left unchanged.
                attr.calcTotalOrderSizeRenderer(multiplier);
            }
        }
    }

    public static void updatePricingFieldsFromOrderType(BasketEntry entry) {
        // Resets pricing fields to match the current order type.
        checkPriceAttributesPresent(entry);
        OrderPriceOEBAD orderPriceAD = (OrderPriceOEBAD) entry.getAttribute(BasketConstants.ORDER_PRICING);
        OrderTypeOEBAD orderTypeAD = (OrderTypeOEBAD) entry.getAttribute(BasketConstants.ORDER_TYPE);

        String orderTypeString = orderTypeAD.getDisplayString();

        // Any order type that isn't a market type is treated as limit.
        boolean isMarket = false;
        boolean isLimit = false;
        if (isMKTOrderType(orderTypeString)) {
            isMarket = true;
        } else {
            isLimit = true;
        }
        if (isMarket) {
            orderPriceAD.setMarketOverride();
        } else {
            // Switching to a non-market type clears the order price only when it held a market
            // override. A static price is kept.
            if (isLimit && orderPriceAD.isMarketOverride()) {
                orderPriceAD.clear();
            }
        }
    }

    public static void updateRefIdsAfterImport(BasketEntry basketEntry, SymbolData sd) {
        OEBasketAttributeData refID = basketEntry.getAttribute(BasketConstants.REFERENCEID);
        // The reference ID from the settings for this symbol is used only when the entry's own
        // value is empty, and only if the settings value is non-empty.
        if (attrIsEmpty(refID)) {
            String value = OESettingsData.getRefID(sd);
            if (value != null && !value.isEmpty()) {
                basketEntry.setAttributeValue(BasketConstants.REFERENCEID, value);
            }
        }

    }

    public static boolean attrIsEmpty(OEBasketAttributeData attr) {
        // Treats a missing attribute, a null value and a value whose toString is empty as empty.
        return attr == null || attr.getValue() == null || attr.getValue().toString().isEmpty();
    }
}
