/*
 * Copies a liquidity slicing's settings onto the outgoing order message. It takes the symbol data
 * and the message from the plugin's attributes and sizes the minimum and maximum shares per slice
 * from the order size. It prices the minimum and maximum limits from a chosen quote plus an
 * offset, passes the maximum delay through and tags the message with the strategy type. Nothing is
 * written unless both the symbol data and the message are present, and every path that does not
 * throw returns true.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.util.Util;

public class LiquidityOrderSlicingFinishAbility implements FinishAbility {

    /**
     * Perform the FinishAbility.
     *
     * @param slicingPlugin the plugin for which we are performing this ability.
     * @return true if the ability has been successfully performed, false otherwise.
     */
    @Override
    public boolean performAbility(NeoPlugin slicingPlugin) {
        // copy the slicing settings onto the order message.
        OrderAttributes attributes = (OrderAttributes) slicingPlugin.getAttributes();
        if (attributes != null) {
            SymbolData symbolData = (SymbolData) attributes.get(65335);
            OEMessage oeMessage = (OEMessage) attributes.get(1);
            if (symbolData != null && oeMessage != null) {
                // Order size comes from field 22 and stays 0 when that field is absent, which
                // makes both computed share limits 0 for any non-negative configured value.
                int orderSize = 0;
                OEFieldLong sharesField = (OEFieldLong) oeMessage.findField(22);
                if (sharesField != null) {
                    orderSize = sharesField.getInteger();
                }

                // The four share attributes read here and below have no null checks, so they must
                // be present; their text goes through the lenient parseInt below.
                StringAttribute minSharesPerOrder = (StringAttribute) attributes.get(268);
                StringAttribute minSharesPerOrderPercent = (StringAttribute) attributes.get(273);
                int minShareSize = parseInt(minSharesPerOrder.getString());
                int minSharesPercent = parseInt(minSharesPerOrderPercent.getString());
                LesserValueCalculator minSharesCalculator = new LesserValueCalculator(minShareSize, minSharesPercent);
                // The field reuses the attribute's ID and holds the lesser of the percentage of
                // the order size and the configured value. For example, an order of 5000 at 10
                // percent with a minimum of 300 gives 300.
                oeMessage.addField(new OEFieldString(minSharesPerOrder.getID(), minSharesCalculator.getLesserValueAsString(orderSize)));


                StringAttribute maxSharesPerOrder = (StringAttribute) attributes.get(267);
                StringAttribute maxSharesPerOrderPercent = (StringAttribute) attributes.get(272);
                int maxShareSize = parseInt(maxSharesPerOrder.getString());
                int maxSharesPercent = parseInt(maxSharesPerOrderPercent.getString());
                LesserValueCalculator maxSharesCalculator = new LesserValueCalculator(maxShareSize, maxSharesPercent);
                // The maximum follows the same rule: an order of 2000 at 25 percent with a maximum
                // of 1000 gives 500.
                oeMessage.addField(new OEFieldString(maxSharesPerOrder.getID(), maxSharesCalculator.getLesserValueAsString(orderSize)));

                IntegerAttribute minPriceType = (IntegerAttribute) attributes.get(65340);
                // A price limit is written only when its price type is set, and a missing offset
                // counts as 0.
                if (minPriceType != null) {
                    DoubleAttribute minPriceOffset = (DoubleAttribute) attributes.get(65341);
                    double minPriceOffsetValue = 0.0;
                    if (minPriceOffset != null) {
                        minPriceOffsetValue = minPriceOffset.getDouble();
                    }
                    PriceOffsetCalculator priceOffsetCalculator = new PriceOffsetCalculator(minPriceOffsetValue);
                    double minPrice = getPrice(minPriceType.getInteger(), symbolData);
                    // The limit is the chosen quote plus the offset, so a quote of 20.0 with an
                    // offset of -0.5 writes "19.5" to field 271.
                    minPrice += minPriceOffsetValue;
                    oeMessage.addField(new OEFieldString(271, Double.toString(minPrice)));
                }

                IntegerAttribute maxPriceType = (IntegerAttribute) attributes.get(65338);
                if (maxPriceType != null) {
                    DoubleAttribute maxPriceOffset = (DoubleAttribute) attributes.get(65339);
                    double maxPriceOffsetValue = 0.0;
                    if (maxPriceOffset != null) {
                        maxPriceOffsetValue = maxPriceOffset.getDouble();
                    }
                    PriceOffsetCalculator maxPriceOffsetCalculator = new PriceOffsetCalculator(maxPriceOffsetValue);
                    double maxPrice = getPrice(maxPriceType.getInteger(), symbolData);
                    // The maximum limit is computed the same way and written to field 270.
                    maxPrice += maxPriceOffsetValue;
                    oeMessage.addField(new OEFieldString(270, Double.toString(maxPrice)));
                }

                StringAttribute maxDelaySeconds = (StringAttribute) attributes.get(269);
                // The maximum delay is copied unchanged under its own ID and skipped when absent.
                if (maxDelaySeconds != null){
                    oeMessage.addField(new OEFieldString(maxDelaySeconds.getID(), maxDelaySeconds.getString()));
                }
                // need to add in the strategy type too!
                oeMessage.addField(new OEFieldString(321, "LiquiditySliced"));
            }
        }
        return true;
    }

    /**
     * performs cleanup this ability may have created.
     */
    @Override
    public void cleanup() {
    }


    /**
     * If Util.parseInt throws NumberFormatException, the text is parsed as a double and truncated
     * toward zero. If that also throws, the error is logged to standard error and 0 is returned.
     */
    private int parseInt(String numberStr) {
        int intValue = 0;
        try {
            intValue = Util.parseInt(numberStr);
        } catch (NumberFormatException e) {
            try {
                intValue = (int)Util.parseDouble(numberStr);
            } catch (NumberFormatException e1) {
                System.err.println("Unable to parse a number: [" + numberStr + "] " + e1);
                e1.printStackTrace();
            }
        }
        return intValue;
    }

    /**
     * Maps a price type code to a symbol attribute ID and returns that attribute's double value.
     * Unknown codes fall back to attribute 116, the same as code 65285. A null symbolData throws
     * NullPointerException with a message.
     */
    private double getPrice(int priceType, SymbolData symbolData) {
        double price = 0.0;
        if (symbolData != null) {
            int priceAttribute = 116;
            switch (priceType) {
                case 65285:
                    priceAttribute = 116;
                    break;
                case 65286:
                    priceAttribute = 35;
                    break;
                case 65287:
                    priceAttribute = 34;
                    break;
                case 65327:
                    priceAttribute = 3851;
                    break;
                default:
                    break;
            }
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(priceAttribute);
            price = priceAD.getDoubleValue();
        } else {
            throw new NullPointerException("SymbolData is missing");
        }
        return price;
    }

    @Override
    public Object clone() {
        Object returnObject = null;
        try {
            returnObject = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return returnObject;
    }
}
