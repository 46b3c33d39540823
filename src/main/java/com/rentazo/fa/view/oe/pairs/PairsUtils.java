package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PairsUtils {

    public static final Logger log = LoggerFactory.getLogger(PairsUtils.class);

    /**
     * Copies a value between a basket attribute and one leg's attribute, in whichever direction
     * the changed attribute calls for. A basket attribute named basketAttrName is pushed to leg
     * legNum's legAttrName. A leg attribute is pushed to the basket only when both its name and
     * its leg number match. Returns true only when a copy was made.
     */
    public static boolean syncValues(PairsModel model, PairsAttribute attr, String legAttrName, String basketAttrName, int legNum) {
        boolean valueChanged = false;
        if (attr instanceof PairsBasketAttribute && attr.getName().equals(basketAttrName)) {
            PairsAttribute legAttr = model.getLeg(legNum).getLegAttribute(legAttrName);
            legAttr.setValue(attr.getValue());
            valueChanged = true;
        } else if (attr instanceof PairsLegAttribute &&
                attr.getName().equals(legAttrName) &&
                ((PairsLegAttribute)attr).getLeg().getLegNum() == legNum) {
            PairsBasketAttribute basketAttr = model.getBasketAttribute(basketAttrName);
            basketAttr.setValue(attr.getValue());
            valueChanged = true;
        }

        if (valueChanged) {
            log.debug("sync'd basket " + basketAttrName + " and leg #" + legNum + " " + legAttrName);
        }

        return valueChanged;
    }

    /**
     * Multiplies the shares of one leg by the ratio of another. Both are parsed through toString
     * into BigDecimal, so any numeric value type works. The result is truncated, not rounded: 100
     * shares x 0.333 gives 33.3, which returns 33. A missing attribute or value returns 0.
     */
    public static long calcShares(PairsModel model, int sharesLeg, int ratioLeg, String sharesName, String ratioName) {
        PairsAttribute sharesAttr = model.getLeg(sharesLeg).getLegAttribute(sharesName);
        PairsAttribute ratioAttr = model.getLeg(ratioLeg).getLegAttribute(ratioName);
        if (sharesAttr == null || sharesAttr.getValue() == null ||
                ratioAttr == null || ratioAttr.getValue() == null) {
            return 0L;
        } else {
            BigDecimal shares = new BigDecimal(sharesAttr.getValue().toString());
            BigDecimal ratio = new BigDecimal(ratioAttr.getValue().toString());
            long calcShares = ratio.multiply(shares).longValue();
            log.debug("shares: " + sharesAttr.getValue() + ", ratio: " + ratioAttr.getValue() + ", calculated shares: " + calcShares);
            return calcShares;
        }
    }

    /**
     * Returns the price of either the buy or sell leg based on which price is passed in.
     * If the price can't be determined, NaN is returned.  When it is returned, the caller
     * should probably clear anything that depends on it to prevent user confusion.
     * @param model
     * @param bidOrAsk The price to return, from the buy side or sell side.  Valid values
     *  are 34 (ask) and 35 (bid).  If the ask is passed in, the price from the
     *  buy side is returned; otherwise the price from the sell side is returned.
     * @return The quote of the specified price type on the specified (buy/sell) side.  If it's
     *  not possible to determine (e.g., because the price is not set), NaN is returned.
     */
    public static double getPrice(PairsModel model, int bidOrAsk) {
        double price = Double.NaN;
        SymbolData symbolData = null;
        if(bidOrAsk == 34) {
            symbolData = model.getBuyLeg().getSymbolData();
        } else {
            symbolData = model.getSellLeg().getSymbolData();
        }
        if (symbolData != null) {
            PriceAD priceAD = (PriceAD)symbolData.getAttribute(bidOrAsk);
            if (priceAD != null) {
                price = priceAD.getDoubleValue();
            }
        }
        log.debug("Price= " + price);
        return price;
    }

    /**
     * Returns the price (bid or ask) of the specified leg based on which side it is on (buy or sell).
     * If the price can't be determined, NaN is returned.  When it is returned, the caller
     * should probably clear anything that depends on it to prevent user confusion.
     * <p>
     * Use this method to get the price of <em>this</em> leg, i.e., the actual price of the stock.  For getting
     * prices from another leg, use getPrice(PairsModel, int).
     * @param leg
     * @return The quote of the specified price type on the specified (buy/sell) side.  If it's
     *  not possible to determine (e.g., because the price is not set), NaN is returned.
     */
    public static double getPrice(PairsLeg leg) {
        int bidOrAsk = getBidOrAsk(leg);

        double price = Double.NaN;
        SymbolData symbolData = leg.getSymbolData();
        if (symbolData != null) {
            PriceAD priceAD = (PriceAD)symbolData.getAttribute(bidOrAsk);
            if (priceAD != null) {
                price = priceAD.getDoubleValue();
            }
        }
        log.debug("Price= " + price);
        return price;
    }

    /**
     * Rewrites the basket notional from the basket shares. When the price is NaN, nothing is
     * changed, so the notional keeps its previous value.
     */
    public static void syncNotionalToShares(PairsModel model, int bidOrAsk, String notionalName, String sharesName) {
        //  Sync the notional amount to the Shares value based upon the price of the legs (different for a buy and a sell)
        double price = getPrice(model, bidOrAsk);
        if(!Double.isNaN(price)) {
            SpinnerBasketAttribute notionalAttr = (SpinnerBasketAttribute)model.getBasketAttribute(notionalName);
            PairsBasketAttribute qtyAttr = model.getBasketAttribute(sharesName);
            BigDecimal qty = new BigDecimal(qtyAttr.getValue().toString());
            // new BigDecimal(double) keeps the exact binary value of the price, so the product is
            // rounded to 2 places only after the multiply. For example, 100 x 10.1 becomes 1010.0.
            BigDecimal notional = qty.multiply(new BigDecimal(price));
            notionalAttr.setValue(Util.round(notional.doubleValue(), 2));
            log.debug("notional amount: " + notionalAttr.getValue() + " = " + qty.toString() + " * " + price);
        }
    }

    /**
     * Same calculation as syncNotionalToShares, but it returns the result instead of storing it.
     * It returns NaN when no price is available.
     */
    public static double getNotional(PairsModel model, int bidOrAsk, long shares) {
        double price = getPrice(model, bidOrAsk);
        if(!Double.isNaN(price)) {
            BigDecimal qty = new BigDecimal(shares);
            BigDecimal notional = qty.multiply(new BigDecimal(price));
            double n = Util.round(notional.doubleValue(), 2);
            log.debug("notional amount: " + n + " = " + shares + " * " + price);
            return n;
        }
        return Double.NaN;
    }

    /**
     * Inverse of getNotional. The cast truncates toward zero, so 1000 / 30.0 = 33.33 gives 33
     * shares. A missing price returns -1, not NaN, so callers must test for -1.
     */
    public static long getSharesFromNotional(PairsModel model, int bidOrAsk, double notional) {
        //  Derive the shares from the notional amount based upon the price of the legs (different for a buy and a sell)
        double price = getPrice(model, bidOrAsk);
        if(!Double.isNaN(price)) {
            long shares = (long)(notional / price);
            log.debug("shares= " + shares +  ", notional amount: " + notional + " / " + price);
            return shares;

        }
        return -1L;
    }

    /**
     * Calculates the adjusted price based on the specified leg and the price ratio and spread index of that leg.  The latest
     * adjusted price information is also set on the adjPriceColName + leg number hidden attribute.  This is useful to
     * allow script legs to use the adjusted price value, along with the data that was used to calculate it.  The
     * adjusted price description uses the following format to describe the calculation:<br />
     *  adjPrice = price * priceRatio + spreadIndex<br /><br />
     *
     * Here's an example of what the hidden attribute will contain: (100.98 x 0.95 + 0.04)<br />
     * If there's no ratio or spread set on the leg, the calculated price is just what's displayed
     * to the user, such as 100.98.<br /><br />
     *
     * Consider using getBidAsk(PairsModel model) if the bid and ask price is needed at the same time.
     *
     * @param model
     * @param leg Which leg to calculate the adjusted bid or ask price on
     * @param adjPriceColName Where to retrieve the adjusted price from
     * @param ratioColName Where to retrieve the ratio from; if null, 1.0 is assumed (e.g., adjPrice = price * 1.0).
     * @param spreadColName Where to retrieve the spread index from; if null, 0.0 is assumed (e.g., adPrice = price + 0.0).
     * @return The calculated adjusted price, or NaN if one can't be calculated (for example, when the bid or ask price isn't set).
     */
    public static double calculateAdjustedPrice(PairsModel model, PairsLeg leg, String adjPriceColName, String ratioColName, String spreadColName) {
        if (model == null || leg == null) {
            return Double.NaN;
        }
        // The description stays empty when no price is available, so the hidden attribute is then
        // set to an empty string.
        StringBuffer desc = new StringBuffer();

        double adjPrice = calculateAdjustedPrice(model, leg, adjPriceColName, ratioColName, spreadColName, desc);

        // Set the description; it'll contain the text of the calculation
        PairsAttribute att = model.getHiddenAttribute(adjPriceColName + leg.getLegNum());
        if (att != null) { // no need to check if it's enabled
            att.setValue(desc.toString());
        }

        return adjPrice;
    }

    /**
     * Same as the other calculateAdjustedPrice method, but with one more parameter to get a description
     * of the calculated value (such as (100.98 x 0.95 + 0.04)).
     * @param desc
     * @return The adjusted price
     * @see #calculateAdjustedPrice(PairsModel model, PairsLeg leg, String adjPriceColName, String ratioColName, String spreadColName)
     */
    public static double calculateAdjustedPrice(PairsModel model, PairsLeg leg,
                                               String adjPriceColName, String ratioColName, String spreadColName, StringBuffer desc) {
        // The leg's adjusted price attribute is set on every path past this method's early
        // returns, including to NaN when no price is available.
        Double adjustedPrice = Double.NaN;
        if (model == null || leg ==  null) {
            return adjustedPrice;
        }
        // get the attribute that will hold the adjusted price
        PairsAttribute adjPriceAttr = leg.getLegAttribute(adjPriceColName);
        if (adjPriceAttr == null) { // it may not be present yet; skip this until it's called after the table is configured
            return adjustedPrice;
        }

        Double ratio = 1.0;
        Double spread = 0.0;

        // get price ratio of this leg
        PairsAttribute ratioAttr = leg.getLegAttribute(ratioColName);
        if (ratioColName != null && ratioAttr != null && ratioAttr.getValue() != null) {
            // Example: price 100.98, ratio 0.95 and spread 0.04 give 95.931 + 0.04 = 95.971,
            // described as (100.98 x 0.95 + 0.04).
            ratio = (Double)ratioAttr.getValue();
        }

        // get the spread index
        PairsAttribute spreadAttr = leg.getLegAttribute(spreadColName);
        if (spreadColName != null && spreadAttr != null && spreadAttr.getValue() != null) {
            spread = (Double)spreadAttr.getValue();
        }

        try {
            // get ask (side 1) or bid (side 2) price
            Double[] bidAsk = PairsUtils.getBidAsk(model);
            // A buy-side leg always takes index 1 (leg 0's attribute 34), and a sell-side leg
            // takes index 0 (leg 1's attribute 35), whichever leg was passed in.
            Double price = leg.isBuySide() ? bidAsk[1] : bidAsk[0];

            if (!price.isNaN()) {
                adjustedPrice = (price * ratio) + spread;
                if (adjustedPrice == 0) { // a price of exactly 0.0 is treated as not set
                    adjustedPrice = Double.NaN;
                }
                try {
                    if (desc != null) {
                        // Shows at least 2 and at most 4 decimals: 1 shows as 1.00, and 0.123456
                        // as 0.1235.
                        DecimalFormat f = new DecimalFormat("0.00##"); // it can be up to 4 decimal places
                        String adjPriceString = f.format(price);
                        boolean addParens = false;
                        // The ratio and spread appear in the text only when they differ from their
                        // defaults. A plain price is shown without parentheses.
                        if (ratio != 1.0) {
                            addParens = true;
                            adjPriceString = adjPriceString + " x " + f.format(ratio);
                        }
                        if (spread != 0.0) {
                            addParens = true;
                            adjPriceString = adjPriceString + " + " + f.format(spread);
                        }
                        if (addParens) {
                            adjPriceString = "(" + adjPriceString + ")";
                        }
                        desc.append(adjPriceString);
                    }
                } catch (Exception ex) {
                    log.error("exception getting description of adjusted price" + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            log.error("exception during adjusted price calculation: " + ex.getMessage());
        }
        adjPriceAttr.setValue(adjustedPrice);

        return adjustedPrice;
    }

    /**
     * Returns the ask price of the first leg and the bid price of the second leg.  This allows for the
     * price to be returned and used quickly when both are needed, such as for spreads.
     * @param model
     * @return A Double array containing the bid price of the second leg (index 0) and the ask price of the first leg (index 1).
     *         A value of Double.NaN for any value means one or both cannot be calculated (e.g., no data received yet, not enabled on UI, etc...).
     */
    public static Double[] getBidAsk(PairsModel model) {
        // Both slots start as NaN and keep it when a leg has no symbol data or price. Any
        // exception is logged and whatever was filled so far is returned.
        Double[] bidAsk = new Double[] { Double.NaN, Double.NaN };
        try {
            SymbolData sd;
            sd = model.getLeg(0).getSymbolData();
            if (sd != null) {
                PriceAD priceAD = (PriceAD)sd.getAttribute(34);
                if (priceAD != null) {
                    bidAsk[1] = priceAD.getDoubleValue();
                }
            }
            sd = model.getLeg(1).getSymbolData();
            if (sd != null) {
                PriceAD priceAD = (PriceAD)sd.getAttribute(35);
                if (priceAD != null) {
                    bidAsk[0] = priceAD.getDoubleValue();
                }
            }
        } catch (Exception ex) {
            log.debug("exception retrieving bid and ask prices: " + ex.getMessage());
        }
        return bidAsk;
    }

    /** Returns 34 (ask) for a buy leg or 35 (bid) for a sell leg */
    public static int getBidOrAsk(PairsLeg leg) {
        return (leg.isBuySide()) ? 34 : 35;
    }
}
