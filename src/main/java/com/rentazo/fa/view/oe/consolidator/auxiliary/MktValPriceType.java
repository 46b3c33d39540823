/*
 * Computes a market price for a position under a selectable pricing rule. Public PriceType
 * constants carry a display label and delegate to a private PriceFetcher, which picks the price to
 * read. Most fetchers switch on whether the trade type counts as short, and two of them also
 * switch on whether the symbol's market is open. A price is read either from live SymbolData
 * fields through PLUtil.getMktPrice or from numeric plugin attributes. On the attribute path
 * getInitialTradeType first derives the trade type from the attributes.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.PLUtil;
import com.rentazo.fa.data.plugin.PluginAttributes;

public class MktValPriceType {

    /**
     * Trade types 2 and 3 count as short; every other value, including the 99 that
     * getInitialTradeType can return, is treated as long.
     */
    private static boolean isTradeTypeShort(int ttype) {
        return (ttype == 3 || ttype == 2);
    }

    /**
     * If 65483 holds an IntegerAttribute, qty below zero gives 3, above zero gives 99, and zero
     * falls back to the integer in attribute 26; if 65483 is absent or of another type, attribute
     * 26 is used directly. For example, qty -4 yields 3, which isTradeTypeShort reports as short,
     * while qty 7 yields 99, which it reads as long.
     */
    private static int getInitialTradeType(PluginAttributes attributes) {
        int retval = 0;
        boolean useTTYPE = false;
        Object obj = attributes.get(65483);
        if (obj instanceof IntegerAttribute) {
            int qty = ((IntegerAttribute) obj).getInteger();
            retval = 99;
            if (qty == 0) {
                useTTYPE = true;
            } else if (qty < 0) {
                retval = 3;
            }
        } else {
            useTTYPE = true;
        }
        if (useTTYPE) {
            // Attribute 26 must be an IntegerAttribute when this branch runs: a missing one throws
            // NullPointerException and any other type throws ClassCastException.
            IntegerAttribute iattr = (IntegerAttribute) attributes.get(26);
            retval = iattr.getInteger();
        }
        return retval;
    }

    /**
     * Selectable pricing rules; each constant's label is what toString shows, and its getType
     * chooses the fetcher that does the work.
     */
    public static enum PriceType {

        PCLOSE_FIELD("PClose") {
            PriceFetcher getType() {
                return PriceFetcher.PCLOSE;
            }
        },
        LAST_FIELD("Last+") {
            PriceFetcher getType() {
                return PriceFetcher.LAST_PLUS;
            }
        },
        MID_FIELD("Mid") {
            PriceFetcher getType() {
                return PriceFetcher.MID;
            }
        },
        ASK_FIELD("Ask on Short, Bid on Long") {
            PriceFetcher getType() {
                return PriceFetcher.ASK_SHORT_BID_LONG;
            }
        },
        SYMBOL_FIELD("Ask on Long, Bid on Short") {
            PriceFetcher getType() {
                return PriceFetcher.ASK_LONG_BID_SHORT;
            }
        },
        ACCOUNT_FIELD("Last Pre/Post Market, Ask/Long Bid/Short During Market") {
            PriceFetcher getType() {
                return PriceFetcher.LAST_PRE_POST_ASK_LONG_BID_SHORT;
            }
        },
        CURRENCY_FIELD("Last Pre/Post Market, Ask/Short Bid/Long During Market") {
            PriceFetcher getType() {
                return PriceFetcher.LAST_PRE_POST_ASK_SHORT_BID_LONG;
            }
        };
        String label;

        PriceFetcher type;

        /**
         * Called from the constructor; every constant's body overrides it, so the fetcher is fixed
         * once, when the enum loads.
         */
        abstract PriceFetcher getType();

        private PriceType(String label) {
            this.label = label;
            this.type = getType();
        }

        /**
         * True only when the chosen symbol field has had a value returned; isHasValueReturned
         * turns a null symbolData or a missing field into false.
         */
        public boolean isHasValue(SymbolData symbolData, int tradeType) {
            return type.isHasValue(symbolData, tradeType);
        }

        /**
         * Reads from the live symbol fields with the given trade type and does not consult plugin
         * attributes.
         */
        public double getPrice(SymbolData symbolData, int tradeType) {
            return type.fetch(symbolData, tradeType);
        }

        /**
         * Reads from the plugin attributes with the derived trade type. symbolData is used only by
         * the two market-hours rules, which call isMarketOpen on it and so need it non-null.
         */
        public double getPrice(SymbolData symbolData, PluginAttributes attributes) {
            int initialTradeType = getInitialTradeType(attributes);
            return type.fetch(symbolData, attributes, initialTradeType);
        }

        /**
         * Looks up the SymbolData at attribute 65335; if it is missing or of another type, the
         * result is 0 rather than an exception.
         */
        public double getPrice(PluginAttributes attributes) {
            double retval = 0D;
            Object obj = attributes.get(65335);
            if (obj instanceof SymbolData) {
                retval = getPrice((SymbolData) obj, attributes);
            }
            return retval;
        }

        /**
         * Returns the label, so string conversion shows the readable rule rather than the constant
         * name.
         */
        public String toString() {
            return label;
        }

    }

    /**
     * Each fetcher provides a has-value check and a price read on SymbolData fields, plus a price
     * read from the plugin attribute ids that PortfolioInitialFieldIDs summarizes with
     * NO_NUMERATOR.
     */
    private static enum PriceFetcher {
        PCLOSE {
            @Override
            boolean isHasValue(SymbolData symbolData, int tradeType) {
                return isHasValueReturned(symbolData, 121);
            }

            @Override
            double fetch(SymbolData symbolData, int tradeType) {
                return PLUtil.getMktPrice(symbolData, 121);
            }

            // Ignores symbolData and tradeType; a missing or non-double attribute 45177 gives 0.
            @Override
            double fetch(SymbolData symbolData, PluginAttributes attributes, int tradeType) {
                double price = 0D;
                Object obj = attributes.get(45177);
                if (obj instanceof DoubleAttribute) {
                    price = ((DoubleAttribute) obj).getDouble();
                }
                return price;
            }
        },
        LAST_PLUS {
            @Override
            boolean isHasValue(SymbolData symbolData, int tradeType) {
                return isHasValueReturned(symbolData, 202);
            }

            @Override
            double fetch(SymbolData symbolData, int tradeType) {
                return PLUtil.getMktPrice(symbolData, 202);
            }

            @Override
            double fetch(SymbolData symbolData, PluginAttributes attributes, int tradeType) {
                double price = 0D;
                Object obj = attributes.get(45258);
                if (obj instanceof DoubleAttribute) {
                    price = ((DoubleAttribute) obj).getDouble();
                }
                return price;
            }
        },
        MID {
            @Override
            boolean isHasValue(SymbolData symbolData, int tradeType) {
                return isHasValueReturned(symbolData, 3851);
            }

            @Override
            double fetch(SymbolData symbolData, int tradeType) {
                return PLUtil.getMktPrice(symbolData, 3851);
            }

            @Override
            double fetch(SymbolData symbolData, PluginAttributes attributes, int tradeType) {
                double price = 0D;
                Object obj = attributes.get(48907);
                if (obj instanceof DoubleAttribute) {
                    price = ((DoubleAttribute) obj).getDouble();
                }
                return price;
            }
        },
        /**
         * Short trade types read field 34 or attribute 45090 and all others read field 35 or
         * attribute 45091; ASK_LONG_BID_SHORT swaps the two.
         */
        ASK_SHORT_BID_LONG {
            @Override
            boolean isHasValue(SymbolData symbolData, int tradeType) {
                if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    return isHasValueReturned(symbolData, 34);
                } else {
                    return isHasValueReturned(symbolData, 35);
                }
            }

            @Override
            double fetch(SymbolData symbolData, int tradeType) {
                if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    return PLUtil.getMktPrice(symbolData, 34);
                } else {
                    return PLUtil.getMktPrice(symbolData, 35);
                }
            }

            @Override
            double fetch(SymbolData symbolData, PluginAttributes attributes, int tradeType) {
                // Starts at 45091, the id PortfolioInitialFieldIDs lists as BID_FIELD, and
                // switches to 45090, its ASK_FIELD, for short; trade type 3 therefore reads 45090.
                int priceID = 45091;
                if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    priceID = 45090;
                }
                double price = 0D;
                Object obj = attributes.get(priceID);
                if (obj instanceof DoubleAttribute) {
                    price = ((DoubleAttribute) obj).getDouble();
                }
                return price;
            }
        },
        ASK_LONG_BID_SHORT {
            @Override
            boolean isHasValue(SymbolData symbolData, int tradeType) {
                if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    return isHasValueReturned(symbolData, 35);
                } else {
                    return isHasValueReturned(symbolData, 34);
                }
            }

            @Override
            double fetch(SymbolData symbolData, int tradeType) {
                if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    return PLUtil.getMktPrice(symbolData, 35);
                } else {
                    return PLUtil.getMktPrice(symbolData, 34);
                }
            }

            @Override
            public double fetch(SymbolData symbolData, PluginAttributes attributes, int tradeType) {
                // Mirror of the rule above: long reads 45090 and short reads 45091.
                int priceID = 45090;
                if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    priceID = 45091;
                }
                double price = 0D;
                Object obj = attributes.get(priceID);
                if (obj instanceof DoubleAttribute) {
                    price = ((DoubleAttribute) obj).getDouble();
                }
                return price;
            }
        },
        /**
         * The market-hours check comes first, so the side is ignored when the market is closed: a
         * short position then still reads field 116.
         */
        LAST_PRE_POST_ASK_SHORT_BID_LONG {
            @Override
            boolean isHasValue(SymbolData symbolData, int tradeType) {
                if (!symbolData.isMarketOpen())
                {
                    return isHasValueReturned(symbolData, 116);
                }
                else if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    return isHasValueReturned(symbolData, 34);
                } else {
                    return isHasValueReturned(symbolData, 35);
                }
            }

            @Override
            double fetch(SymbolData symbolData, int tradeType) {
                if (!symbolData.isMarketOpen())
                {
                    return PLUtil.getMktPrice(symbolData, 116);
                }
                else if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    return PLUtil.getMktPrice(symbolData, 34);
                } else {
                    return PLUtil.getMktPrice(symbolData, 35);
                }
            }

            @Override
            public double fetch(SymbolData symbolData, PluginAttributes attributes, int tradeType) {
                int priceID = 45091;
                if (!symbolData.isMarketOpen())
                {
                    // 45172 is the id PortfolioInitialFieldIDs lists as LAST_FIELD; with the
                    // market open, short gets 45090 and long keeps 45091.
                    priceID = 45172;
                }
                else if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    priceID = 45090;
                }
                double price = 0D;
                Object obj = attributes.get(priceID);
                if (obj instanceof DoubleAttribute) {
                    price = ((DoubleAttribute) obj).getDouble();
                }
                return price;
            }
        },
        LAST_PRE_POST_ASK_LONG_BID_SHORT {
            @Override
            boolean isHasValue(SymbolData symbolData, int tradeType) {
                if (!symbolData.isMarketOpen())
                {
                    return isHasValueReturned(symbolData, 116);
                }
                else if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    return isHasValueReturned(symbolData, 35);
                } else {
                    return isHasValueReturned(symbolData, 34);
                }
            }

            @Override
            double fetch(SymbolData symbolData, int tradeType) {
                if (!symbolData.isMarketOpen())
                {
                    return PLUtil.getMktPrice(symbolData, 116);
                }
                else if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    return PLUtil.getMktPrice(symbolData, 35);
                } else {
                    return PLUtil.getMktPrice(symbolData, 34);
                }
            }

            @Override
            public double fetch(SymbolData symbolData, PluginAttributes attributes, int tradeType) {
                // Same order as above with the sides swapped: a closed market reads 45172, and an
                // open market reads 45091 for short and 45090 for long.
                int priceID = 45090;
                if (!symbolData.isMarketOpen())
                {
                    priceID = 45172;
                }
                else if (MktValPriceType.isTradeTypeShort(tradeType)) {
                    priceID = 45091;
                }
                double price = 0D;
                Object obj = attributes.get(priceID);
                if (obj instanceof DoubleAttribute) {
                    price = ((DoubleAttribute) obj).getDouble();
                }
                return price;
            }
        };
        /**
         * Every constant implements all three methods; each attribute fetch returns 0 when the
         * chosen attribute is missing or is not a DoubleAttribute.
         */
        abstract boolean isHasValue(SymbolData symbolData, int tradeType);

        abstract double fetch(SymbolData symbolData, int tradeType);

        abstract double fetch(SymbolData symbolData, PluginAttributes attributes, int tradeType);

        /**
         * Returns false when symbolData is null, when the field is absent, or when no value has
         * been returned for it, so callers need no null checks of their own.
         */
        private static boolean isHasValueReturned(SymbolData symbolData, int symbolFieldID) {
            boolean hasValue = false;
            SymbolAttributeData sad = null;
            if (symbolData != null) {
                sad = symbolData.getAttribute(symbolFieldID);
                if (sad != null) {
                    hasValue = sad.getHasValueReturned();
                }
            }
            return hasValue;
        }
    }

}
