/*
 * Translates between order-entry price codes, such as "LMT BID +0.05", "MKT" or "PEG Midp BID",
 * and their parts: order type, price type, peg type and price offset. Parsing methods split a code
 * on whitespace and look each token up by binary search in sorted arrays of accepted tokens,
 * expanding short forms (M to MKT, L to LMT, B to BID) or else reading the token as a number.
 * Building methods go the other way: getPriceCode turns numeric order and price type IDs into menu
 * item keys, and processPriceCode turns an item key plus an offset into code text. Target and
 * static-limit codes are resolved against live values from a node's target calculator, and
 * meetsRoundingRule checks a price against decimal-place settings and the exchange code.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.orderlibrary.PrimaryNode;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.DoubleCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.oe.OrderTypeConstants;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;

/**
 * Every member is static, so the lookup arrays are shared by all callers. Most fields are public
 * and not final, so reassigning one changes every later lookup.
 */
public class PriceCodes {

    /**
     * Must stay above MATH_STRINGS, because static fields are initialized in textual order and
     * MATH_STRINGS reads from this handler.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(DefaultActionsLangBundle.class);

    /**
     * Operator symbols indexed by the price operator ID that processPriceCode receives.
     * getPriceOffsetDisplay reads only indexes from 1 up to the array length minus one.
     */
    private static final String[] MATH_STRINGS = (String[]) STRINGS.getObject("SASP_Math");

    /**
     * Order type spellings. findOrderType rewrites the short forms M and L, and the long forms
     * MARKET and LIMIT, to MKT and LMT.
     */
    public static String ORDERTYPE_M = "M";

    public static String ORDERTYPE_MKT = "MKT";

    public static String ORDERTYPE_MARKET = "MARKET";

    public static String ORDERTYPE_LMT = "LMT";

    public static String ORDERTYPE_LIMIT = "LIMIT";

    public static String ORDERTYPE_L = "L";

    public static String ORDERTYPE_LOC = "LOC";

    public static String ORDERTYPE_MLM = "MLM";

    /**
     * Canonical price type names that findPriceType returns after expanding the single-letter
     * forms further down.
     */
    public static String PRICETYPE_LAST = "LAST";

    public static String PRICETYPE_BID = "BID";

    public static String PRICETYPE_ASK = "ASK";

    public static String PRICETYPE_MID = "MID";

    public static String PRICETYPE_OPEN = "OPEN";

    public static String PRICETYPE_PCLOSE = "PCLOSE";

    /**
     * Menu item keys returned by getPriceCode. processPriceCode has its own branches only for the
     * dynamic last, mid, bid and ask keys; the other keys of this family reach its default branch.
     */
    public static String DYNAMIC_LAST_ITEM = "item.last.dynamic";

    public static String DYNAMIC_MID_ITEM = "item.mid.dynamic";

    public static String DYNAMIC_BID_ITEM = "item.bid.dynamic";

    public static String DYNAMIC_ASK_ITEM = "item.ask.dynamic";

    public static String DYNAMIC_OPEN_ITEM = "item.open.dynamic";

    public static String DYNAMIC_PCLOSE_ITEM = "item.pclose.dynamic";

    public static String STATIC_LAST_ITEM = "item.last.static";

    public static String STATIC_MID_ITEM = "item.mid.static";

    public static String STATIC_BID_ITEM = "item.bid.static";

    public static String STATIC_ASK_ITEM = "item.ask.static";

    public static String STATIC_OPEN_ITEM = "item.open.static";

    public static String STATIC_PCLOSE_ITEM = "item.pclose.static";

    /**
     * Item keys for order types that carry no price, so processPriceCode ignores the offset for
     * them.
     */
    public static String MOC_ITEM = "item.MOC";

    public static String MKT_ITEM = "item.MKT";

    public static String MOO_ITEM = "item.MOO";

    /**
     * Item keys for LOC choices, produced by getPriceCode when the order type ID is 10.
     */
    public static String LOC_LAST_ITEM = "item.last.LOC";

    public static String LOC_MID_ITEM = "item.mid.LOC";

    public static String LOC_BID_ITEM = "item.bid.LOC";

    public static String LOC_ASK_ITEM = "item.ask.LOC";

    public static String LOC_TARGET_PRICE_ITEM = "item.target.price.LOC";

    public static String DYNAMIC_MLM_LAST_ITEM = "item.mlm.last.dynamic";

    public static String DYNAMIC_MLM_MID_ITEM = "item.mlm.mid.dynamic";

    public static String DYNAMIC_MLM_BID_ITEM = "item.mlm.bid.dynamic";

    public static String DYNAMIC_MLM_ASK_ITEM = "item.mlm.ask.dynamic";

    public static String DYNAMIC_MLM_OPEN_ITEM = "item.mlm.open.dynamic";

    public static String DYNAMIC_MLM_PCLOSE_ITEM = "item.mlm.pclose.dynamic";

    public static String STATIC_MLM_LAST_ITEM = "item.mlm.last.static";

    public static String STATIC_MLM_MID_ITEM = "item.mlm.mid.static";

    public static String STATIC_MLM_BID_ITEM = "item.mlm.bid.static";

    public static String STATIC_MLM_ASK_ITEM = "item.mlm.ask.static";

    /**
     * The dynamic target key becomes the code "TgtPx" (plus any offset) in processPriceCode.
     */
    public static String DYNAMIC_TARGET_PRICE_ITEM = "item.target.price";

    public static String STATIC_TARGET_PRICE_ITEM = "item.target.price.static";

    /**
     * Spellings accepted by isTargetCode as the first token of a code, after upper-casing.
     */
    public static String TARGET_PRICE_CODE_T = "T";

    public static String TARGET_PRICE_CODE_TAR = "TAR";

    public static String TARGET_PRICE_CODE = "TARGET";

    public static String TARGET_PRICE_CODE_TGTPX = "TGTPX";

    public static String TARGET_PRICE_CODE_TP = "TP";

    /**
     * Single-letter short forms that findPriceType expands to ASK, BID, LAST and MID.
     */
    public static String PRICETYPE_L = "L";

    public static String PRICETYPE_B = "B";

    public static String PRICETYPE_A = "A";

    public static String PRICETYPE_M = "M";

    /**
     * Markers accepted by isStaticLimitCode as the first token of a static limit code.
     */
    public static String STATIC_S = "S";

    public static String STATIC = "STATIC";

    /**
     * Canonical target price code. getValidPriceCode matches it case-insensitively and returns
     * this exact spelling.
     */
    public static String TGT_PX_STR = "TgtPx";

    /**
     * Must stay in ascending String order because findOrderType searches it with
     * Arrays.binarySearch. "L" and "M" come first, because a shorter prefix sorts before longer
     * strings.
     */
    public static String[] VALID_SINGLE_ORDERTYPES = new String[] {
            PriceCodes.ORDERTYPE_L,
            PriceCodes.ORDERTYPE_M,
            PriceCodes.ORDERTYPE_MARKET,
            PriceCodes.ORDERTYPE_MKT,
            "MLM",
            "MOC",
            "MOO",
    };

    /**
     * The copy lets the sort in the static block reorder this array without reordering the shared
     * OrderTypeConstants array.
     */
    private static String[] VALID_DUALPART_ORDERTYPES = Arrays.copyOf(OrderTypeConstants.allOrderTypes, OrderTypeConstants.allOrderTypes.length);

    public static String[] VALID_DUALPART_PRICETYPES;

    public static String[] VALID_PEGTYPES;

    public static String[] VALID_TARGET_CODES;

    public static String[] VALID_LIMIT_CODES;

    public static String[] VALID_STATIC_CODES;

    /**
     * Used as the "no price" result, for example by getPriceString for a one-token code.
     */
    public static final String EMPTYSTRING = "";

    private static final String SPACE = " ";

    static {
        // The literal arrays below are written already sorted. This one comes from another class,
        // so it is sorted here before any binary search can run.
        Arrays.sort(VALID_DUALPART_ORDERTYPES);
        // Kept in ascending order for binary search: each single letter sits just before the
        // longer names that start with it.
        VALID_DUALPART_PRICETYPES = new String[] {
                PriceCodes.PRICETYPE_A,
                PriceCodes.PRICETYPE_ASK,
                PriceCodes.PRICETYPE_B,
                PriceCodes.PRICETYPE_BID,
                PriceCodes.PRICETYPE_L,
                PriceCodes.PRICETYPE_LAST,
                PriceCodes.PRICETYPE_M,
                PriceCodes.PRICETYPE_MID,
                PriceCodes.PRICETYPE_OPEN,
                PriceCodes.PRICETYPE_PCLOSE,
        };
        // Mixed case, compared case-sensitively by findValue, so getPegType matches "Midp" but not
        // "MIDP".
        VALID_PEGTYPES = new String[] {
                "Best",
                "Last",
                "Market",
                "Midp",
                "Opening",
                "Primary",
                "WinPeg",
        };
        // Ascending order is T < TAR < TARGET < TGTPX < TP; a new code must be inserted at its
        // sorted position.
        VALID_TARGET_CODES = new String[] {
                PriceCodes.TARGET_PRICE_CODE_T,
                PriceCodes.TARGET_PRICE_CODE_TAR,
                PriceCodes.TARGET_PRICE_CODE,
                PriceCodes.TARGET_PRICE_CODE_TGTPX,
                PriceCodes.TARGET_PRICE_CODE_TP};
        // Limit tokens that isStaticLimitCode skips when they sit between the static marker and
        // the price type.
        VALID_LIMIT_CODES = new String[] {
                PriceCodes.ORDERTYPE_L,
                PriceCodes.ORDERTYPE_LIMIT,
                PriceCodes.ORDERTYPE_LMT,
                PriceCodes.ORDERTYPE_MLM
        };
        // Ascending order S < STATIC; isStaticLimitCode matches these after upper-casing the code.
        VALID_STATIC_CODES = new String[] {
                PriceCodes.STATIC_S,
                PriceCodes.STATIC
        };
    }

    /**
     * Returns the normalized order type for key, or null when key is not in possibleValues, which
     * must be sorted. The match is case-sensitive, so "m" is not found. Example: "M" is found and
     * becomes "MKT"; "L" becomes "LMT".
     */
    public static String findOrderType(String key, String[] possibleValues) {
        String foundStr = null;
        // Arrays.binarySearch returns a negative index when the key is absent, which leaves
        // foundStr null.
        int index = Arrays.binarySearch(possibleValues, key);
        if (index >= 0) {
            foundStr = possibleValues[index];
            if (foundStr.equals(PriceCodes.ORDERTYPE_M)) {
                foundStr = PriceCodes.ORDERTYPE_MKT;
            } else if (foundStr.equals(PriceCodes.ORDERTYPE_L) || foundStr.equals(PriceCodes.ORDERTYPE_LIMIT)) {
                foundStr = PriceCodes.ORDERTYPE_LMT;
            }
            // This second chain runs on the value already rewritten above. MOO and MLM come back
            // unchanged, and any other match is returned as spelled in the table.
            if (foundStr.equals(PriceCodes.ORDERTYPE_MARKET)) {
                foundStr = PriceCodes.ORDERTYPE_MKT;
            } else if (foundStr.equals("MOO")) {
                foundStr = "MOO";
            } else if (foundStr.equals("MLM")) {
                foundStr = "MLM";
            }
        }
        return foundStr;
    }

    /**
     * Same lookup as findOrderType but with no rewriting, so "M" stays "M".
     */
    public static String findOriginalOrderType(String key, String[] possibleValues) {
        String foundStr = null;
        int index = Arrays.binarySearch(possibleValues, key);
        if (index >= 0) {
            foundStr = possibleValues[index];
        }
        return foundStr;
    }

    /**
     * Generic sorted-array lookup that returns the table's own entry or null. Case must match
     * exactly.
     */
    public static String findValue(String key, String[] possibleValues) {
        String foundStr = null;
        int index = Arrays.binarySearch(possibleValues, key);
        if (index >= 0) {
            foundStr = possibleValues[index];
        }
        return foundStr;
    }

    public static String findPriceType(String key, String[] possibleValues, SymbolData symbolData) {
        // asDecimal is true exactly when symbolData is null, so a price without symbol data is
        // formatted as a plain decimal.
        return findPriceType(key, possibleValues, symbolData, symbolData == null);
    }

    /**
     * Resolves key either as a price keyword or as a numeric price. Keywords are matched after
     * upper-casing, so key must not be null. Non-keywords are parsed with the symbol's price bases
     * and re-formatted. Returns null when neither works.
     */
    public static String findPriceType(String key, String[] possibleValues, SymbolData symbolData, boolean asDecimal) {
        String foundPrice = null;
        int index = Arrays.binarySearch(possibleValues, key.toUpperCase());
        if (index >= 0) {
            foundPrice = possibleValues[index];
            // Example: "b" is upper-cased to "B", found, and expanded to "BID". The long forms
            // "BID", "OPEN" and "PCLOSE" are returned as found.
            if (foundPrice.equals(PriceCodes.PRICETYPE_A)) {
                foundPrice = PriceCodes.PRICETYPE_ASK;
            } else if (foundPrice.equals(PriceCodes.PRICETYPE_B)) {
                foundPrice = PriceCodes.PRICETYPE_BID;
            } else if (foundPrice.equals(PriceCodes.PRICETYPE_L)) {
                foundPrice = PriceCodes.PRICETYPE_LAST;
            } else if (foundPrice.equals(PriceCodes.PRICETYPE_M)) {
                foundPrice = PriceCodes.PRICETYPE_MID;
            }
        } else {
            try {
                final UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());

                // Without symbol data, fixed fallback bases are used for parsing.
                int serverPriceBase = symbolData != null ? symbolData.getServerPriceBase() : -1;
                int displayPriceBase = symbolData != null ? symbolData.getDisplayPriceBase() : 22;

                format.setPriceBases(serverPriceBase, displayPriceBase);
                final Number priceD = format.parse(key);

                // With symbol data and asDecimal false, the price is rounded for display using the
                // symbol's own bases. Otherwise it is printed as a decimal with at most eight
                // fraction digits.
                if (symbolData != null && !asDecimal) {
                    foundPrice = NumberFormatUtil.roundDoubleToDollarDisplay(priceD.doubleValue(), symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                } else {
                    NumberFormat numberFormat = new StrictRoundDecimalFormat();
                    numberFormat.setMaximumFractionDigits(8);
                    foundPrice = numberFormat.format(priceD);
                }
            } catch (ParseException pe) {
            }
        }
        // Still null when the key was no keyword and the parse threw ParseException, because the
        // catch leaves foundPrice unset.
        return foundPrice;
    }

    /**
     * Upper-cases the code and checks its first whitespace token against VALID_TARGET_CODES. The
     * upper-cased code comes back unchanged unless that token is a target code and the node has an
     * active target calculator, in which case "TgtPx" is returned. Example: "tp 5" returns "TP 5"
     * when no target is active and "TgtPx" when one is.
     */
    public static String isTargetCode(String priceCode, TreeTableNode node) {
        String returnCode = priceCode.toUpperCase();
        String priceValue = null;
        String[] codes = returnCode.split("\\s");
        // A code of only whitespace splits into an empty array, because split drops trailing empty
        // strings, so this guard returns it as is.
        if (codes.length <= 0) {
            return returnCode;
        }

        priceValue = findValue(codes[0], PriceCodes.VALID_TARGET_CODES);
        if (priceValue == null) {
            return returnCode;
        }
        // Takes the node's first target calculator provider, or null. isTargetActive then receives
        // that null instead of an Optional.
        TargetCalculatorProvider target = TreeTableNodes.firstTargetCalculatorProvider(node).orElse(null);
        if (!TargetUtil.isTargetActive(target)) {
            return returnCode;
        }
        CalculatorValue value = Calculators.calculateComponentValue(TARGET_PRICE, target);
        if (value instanceof DoubleCalculatorValue) {
            double price = value.getDouble();
            if (price > 0) {
                String priceString = StrictRoundDecimalFormat.defaultDollarFormat(price);
                returnCode = "LMT " + priceString;
            } else {
                returnCode = "MKT";
            }
        } else {
            returnCode = "MKT";
        }
        returnCode = TGT_PX_STR;
        return returnCode;
    }

    /**
     * Turns a static limit code into a fixed limit price taken from the current target calculator
     * values. Example: "s lmt bid" becomes "S LMT BID". S is a static marker and LMT a limit code,
     * so BID is read from index 2; with an active target whose bid is positive, the result is "LMT
     * " plus that bid in dollar format. In every other case the upper-cased input is returned.
     */
    public static String isStaticLimitCode(String priceCode, TreeTableNode node) {
        String returnCode = priceCode.toUpperCase();
        String[] codes = returnCode.split("\\s");
        if (codes.length > 0) {
            String validStaticCode = findValue(codes[0], PriceCodes.VALID_STATIC_CODES);
            // Index of the token that holds the price type. It moves to 2 only when an optional
            // limit token follows the marker.
            int nextTermIndex = 1;
            if (validStaticCode != null && codes.length > 1) {
                // The limit token is consumed only when a third token exists, so "S LMT" reads
                // "LMT" itself as the price type.
                if (codes.length > 2) {
                    String limitCode = findValue(codes[nextTermIndex], PriceCodes.VALID_LIMIT_CODES);
                    if (limitCode != null) {
                        nextTermIndex++;
                    }
                }
                // The node's symbol data falls back to the empty symbol, so symbolData is never
                // null here. The three-argument overload therefore passes asDecimal false, and
                // numeric tokens come back display-rounded.
                String priceType = findPriceType(codes[nextTermIndex], PriceCodes.VALID_DUALPART_PRICETYPES, node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));
                if (priceType != null) {
                    TargetCalculatorProvider targetCalculatorProvider = TreeTableNodes.firstTargetCalculatorProvider(node).orElse(null);
                    if (TargetUtil.isTargetActive(targetCalculatorProvider)) {
                        // LAST is the default field, so LAST, OPEN, PCLOSE and numeric price types
                        // all read the last value.
                        TMField fieldID = LAST;
                        if (priceType.equals(PRICETYPE_ASK)) {
                            fieldID = ASK;
                        } else if (priceType.equals(PRICETYPE_BID)) {
                            fieldID = BID;
                        } else if (priceType.equals(PRICETYPE_MID)) {
                            fieldID = MID;
                        }

                        CalculatorValue value = Calculators.calculateComponentValue(fieldID, targetCalculatorProvider);
                        if (value instanceof DoubleCalculatorValue) {
                            double price = value.getDouble();
                            // A non-positive value, or a value that is not a
                            // DoubleCalculatorValue, leaves the upper-cased input as the result.
                            if (price > 0) {
                                String priceString = StrictRoundDecimalFormat.defaultDollarFormat(price);
                                returnCode = "LMT " + priceString;
                            }
                        }
                    }
                }
            }
        }
        return returnCode;
    }

    /**
     * Normalizes a typed price code into "<order type> <price>" form, or returns null when it
     * cannot be read. Keyword prices are replaced by the display titles of the matching fields.
     */
    public static String getValidPriceCode(String priceCode, SymbolData symbolData) {
        String orderType = null;
        String price = null;
        String returnString = null;
        boolean orderTypeIsValid = false;
        boolean priceIsValid = false;

        // Null or empty input yields null, before any split.
        if (priceCode == null || priceCode.length() <= 0) {
            return null;
        }

        if (priceCode.equalsIgnoreCase(PriceCodes.TGT_PX_STR)) {
            return PriceCodes.TGT_PX_STR;
        }

        // A limit of 2 keeps everything after the first whitespace together in codes[1], so the
        // price part can itself contain spaces.
        String[] codes = priceCode.split("\\s", 2);

        if (codes.length >= 2) {
            // The first token must be a dual-part order type, matched case-sensitively. Example:
            // if "LMT" is in that list, "LMT b" gives order type LMT and price BID.
            orderType = findOrderType(codes[0], VALID_DUALPART_ORDERTYPES);
            orderTypeIsValid = (orderType != null) ? true : false;
            if (orderTypeIsValid) {
                price = findPriceType(codes[1], VALID_DUALPART_PRICETYPES, symbolData);
                priceIsValid = (price != null) ? true : false;
            } else { // may be a limit order
                // When the first token is no order type, the whole code is read as a price and the
                // order type defaults to LMT.
                price = findPriceType(priceCode, VALID_DUALPART_PRICETYPES, symbolData);
                priceIsValid = (price != null) ? true : false;
                if (priceIsValid) {
                    orderType = ORDERTYPE_LMT; // default
                    orderTypeIsValid = (orderType != null) ? true : false;
                }
            }
        } else if (codes.length == 1) {
            // A single token is checked against the single-part list first and read as a price
            // only if that fails. Example: "12.5" becomes an LMT order at the formatted price.
            orderType = findOrderType(codes[0], VALID_SINGLE_ORDERTYPES);
            if (orderType == null) { // may be a limit order
                price = findPriceType(codes[0], VALID_DUALPART_PRICETYPES, symbolData);
                priceIsValid = (price != null) ? true : false;
                if (priceIsValid) {
                    orderType = ORDERTYPE_LMT; // default
                    orderTypeIsValid = (orderType != null) ? true : false;
                } else {
                    StringOut.println(1, "Error: getValidPriceCode() -- Invalid price code: " + priceCode);
                }
            } else {
                // A recognized single order type has an empty price, except "L" (any case), which
                // becomes LMT priced at LAST. Example: "L" gives "LMT " followed by the LAST field
                // title.
                orderTypeIsValid = (orderType != null) ? true : false;
                priceIsValid = orderTypeIsValid;
                price = "";
                if (codes[0].equalsIgnoreCase(ORDERTYPE_L)) {
                    price = PRICETYPE_LAST; // default
                }
            }
        }

        if (orderTypeIsValid && orderType != null) {
            StringBuffer buff = new StringBuffer(orderType);
            if (priceIsValid && price != null) {
                buff.append(SPACE);
                // A price is written only for LMT, LOC and MLM. Keyword prices are replaced by
                // field titles, and numeric prices are appended as formatted by findPriceType.
                if (orderType.equals(ORDERTYPE_LMT) || orderType.equals(ORDERTYPE_LOC)
                        || orderType.equals(ORDERTYPE_MLM)) {
                    if (price.equals(PRICETYPE_BID)) {
                        buff.append(BID_TITLE);
                    } else if (price.equals(PRICETYPE_ASK)) {
                        buff.append(ASK_TITLE);
                    } else if (price.equals(PRICETYPE_MID)) {
                        buff.append(MID_TITLE);
                    } else if (price.equals(PRICETYPE_LAST)) {
                        buff.append(LAST_TITLE);
                    } else if (price.equals(PRICETYPE_OPEN)) {
                        buff.append(OPEN_TITLE);
                    } else if (price.equals(PRICETYPE_PCLOSE)) {
                        buff.append(PCLOSE_TITLE);
                    } else {
                        buff.append(price);
                    }
                }
            }
            returnString = buff.toString();
        }
        return returnString;
    }

    /**
     * Returns the normalized order type of a code, or null. A code of two or more tokens is
     * checked against the dual-part list; a single token is checked against the single-part list.
     * Example: "M" gives "MKT".
     */
    public static String getOrderType(String priceCode) {
        String orderType = null;

        if ((priceCode == null) || (priceCode.length() <= 0)) {
            return null;
        }

        String[] codes = priceCode.split("\\s");

        if (codes.length >= 2) {
            orderType = findOrderType(codes[0], VALID_DUALPART_ORDERTYPES);
        } else if (codes.length == 1) {
            orderType = findOrderType(codes[0], VALID_SINGLE_ORDERTYPES);
        }

        return orderType;
    }

    /**
     * Returns the peg type only for codes whose first token normalizes to "PEG". The second token
     * is matched case-sensitively, so "PEG Midp BID" gives "Midp". All other codes give null.
     */
    public static String getPegType(String priceCode) {
        String orderType = null;
        String pegType = null;
        boolean orderTypeIsValid = false;

        if ((priceCode == null) || (priceCode.length() <= 0)) {
            return null;
        }

        String[] codes = priceCode.split("\\s");

        if (codes.length >= 2) {
            orderType = PriceCodes.findOrderType(codes[0], PriceCodes.VALID_DUALPART_ORDERTYPES);
            orderTypeIsValid = (orderType != null) ? true : false;
            if (orderTypeIsValid) {
                if (orderType.equals("PEG")) {
                    pegType = findValue(codes[1], VALID_PEGTYPES);
                }
            }
        }

        return pegType;
    }

    /**
     * Like getOrderType but returns the token as spelled in the table, without rewriting short
     * forms, so "M" stays "M".
     */
    public static String getOriginalOrderType(String priceCode) {
        String orderType = null;

        if ((priceCode == null) || (priceCode.length() <= 0)) {
            return null;
        }

        String[] codes = priceCode.split("\\s");

        if (codes.length >= 2) {
            orderType = findOriginalOrderType(codes[0], VALID_DUALPART_ORDERTYPES);
        } else if (codes.length == 1) {
            orderType = findOriginalOrderType(codes[0], VALID_SINGLE_ORDERTYPES);
        }

        return orderType;
    }

    /**
     * Extracts the price part of a code. Returns null for empty input, an unknown order type or an
     * unreadable price, and an empty string for a one-token code. Operator-prefixed tokens are
     * dropped so an offset does not become part of the price.
     */
    public static String getPriceString(String priceCode, SymbolData symbolData, boolean asDecimal) {
        String orderType = null;
        String price = null;
        boolean orderTypeIsValid = false;

        if ((priceCode == null) || (priceCode.length() <= 0)) {
            return null;
        }

        String[] codes = priceCode.split("\\s");

        if (codes.length >= 2) {
            orderType = PriceCodes.findOrderType(codes[0], PriceCodes.VALID_DUALPART_ORDERTYPES);
            orderTypeIsValid = (orderType != null) ? true : false;
            if (orderTypeIsValid) {
                // If this is a PEG order
                if ("PEG".equals(codes[0]) && codes.length > 0) {
                    // For PEG the price starts from the third token (the second when there are
                    // only two), and only tokens from the fourth one on are considered for joining.
                    String priceString = codes.length > 2 ? codes[2] : codes[1];
                    for (int i = 3; i < codes.length; ++i) {
                        if (codes[i].isEmpty()) {
                            continue;
                        }

                        char firstChar = codes[i].charAt(0);

                        if (firstChar == '-' || firstChar == '+') {
                            continue;
                        }

                        priceString = priceString.concat(" ").concat(codes[i]);
                    }
                    // asDecimal passes through unchanged, so the caller chooses between display
                    // rounding and plain decimal output.
                    price = findPriceType(priceString, PriceCodes.VALID_DUALPART_PRICETYPES, symbolData, asDecimal);
                } else {
                    // Example: "LMT BID +0.05", as built by processPriceCode, joins only "BID", so
                    // the result is "BID".
                    String priceString = codes[1];
                    for (int i = 2; i < codes.length; ++i) {
                        if (codes[i].isEmpty()) {
                            continue;
                        }

                        char firstChar = codes[i].charAt(0);

                        // Tokens starting with an arithmetic sign are taken as offset terms and
                        // skipped. Empty tokens from repeated spaces are skipped just above.
                        if (firstChar == '-' || firstChar == '+' || firstChar == '*' || firstChar == '/') {
                            continue;
                        }

                        priceString = priceString.concat(" ").concat(codes[i]);
                    }
                    price = findPriceType(priceString, PriceCodes.VALID_DUALPART_PRICETYPES, symbolData, asDecimal);
                }
            }
        } else if (codes.length == 1) {
            orderType = PriceCodes.findOrderType(codes[0], PriceCodes.VALID_SINGLE_ORDERTYPES);
            price = EMPTYSTRING;
        }

        return price;
    }

    /**
     * Builds a peg price code. When no peg string is given but the attributes carry attribute 309,
     * the order library is searched for the matching entry's name. Otherwise the code is "PEG
     * <pegTypeStr> <price type>". Example: pegTypeStr "Midp" with price type 65286 gives "PEG Midp
     * BID".
     */
    public static String getPriceCodePeg(OrderAttributes singleOrderAttributes, int priceType, String pegTypeStr) {
        StringBuffer value = new StringBuffer();

        final Object pegAttribute = singleOrderAttributes.get(309);
        if ((pegAttribute != null) && (pegTypeStr == null)) {
            int pegTypeId = ((IntegerAttribute) pegAttribute).getInteger();
            Library library = OEServerConnection.getOrderLibrary();
            if (library != null) {
                // The first matching primary key wins because of the break. With no library or no
                // match, the result is an empty string.
                Object[] primaryNodes = library.primaryKeys();

                for (final Object obj : primaryNodes) {
                    PrimaryNode node = (PrimaryNode) obj;
                    Object userObject = node.getUserObject();
                    if (userObject instanceof OrderAttributes) {
                        OrderAttributes orderAttributes = (OrderAttributes) userObject;
                        IntegerAttribute oTypeAttribute = (IntegerAttribute) orderAttributes.getAttribute(27);
                        IntegerAttribute pTypeAttribute = (IntegerAttribute) orderAttributes.getAttribute(309);
                        if (oTypeAttribute != null && pTypeAttribute != null) {
                            // A match needs attribute 27 equal to 24 and attribute 309 equal to
                            // the peg id read above; entries missing either attribute are skipped.
                            if (oTypeAttribute.getInteger() == 24 && pTypeAttribute.getInteger() == pegTypeId) {
                                value.append(obj.toString());
                                value.append(" ");
                                value.append(getPriceTypeStr(priceType));
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            value.append("PEG");
            value.append(" ");
            value.append(pegTypeStr);
            value.append(" ");
            value.append(getPriceTypeStr(priceType));
        }

        return value.toString();
    }

    /**
     * Maps four price type IDs to names. Any other ID gives an empty string, which leaves a
     * trailing space in the callers' output.
     */
    private static String getPriceTypeStr(int priceType) {
        StringBuffer value = new StringBuffer();

        switch (priceType) {
        case 65285:
            value.append(PriceCodes.PRICETYPE_LAST);
            break;
        case 65286:
            value.append(PriceCodes.PRICETYPE_BID);
            break;
        case 65287:
            value.append(PriceCodes.PRICETYPE_ASK);
            break;
        case 65327:

            value.append(PriceCodes.PRICETYPE_MID);
            break;
        }

        return value.toString();
    }

    /**
     * Maps numeric order and price type IDs to the menu item keys above. Order types other than
     * the six handled give an empty string. Example: orderType 1, priceType 65286 and staticLimit
     * false give DYNAMIC_BID_ITEM.
     */
    public static String getPriceCode(int orderType, int priceType, boolean staticLimit) {
        String priceCode = EMPTYSTRING;
        switch (orderType) {
        // IDs 1 and 37 share the limit mapping, and staticLimit picks the static or dynamic key of
        // each pair. Unknown price types default to last.
        case 1:
        case 37:
            switch (priceType) {
            case 65285:
                priceCode = staticLimit ? STATIC_LAST_ITEM : DYNAMIC_LAST_ITEM;
                break;
            case 65327:
                priceCode = staticLimit ? STATIC_MID_ITEM : DYNAMIC_MID_ITEM;
                break;
            case 65286:
            // 65329 and 65330 map like the bid and ask IDs here, but the LOC switch below does not
            // accept them.
            case 65329:
                priceCode = staticLimit ? STATIC_BID_ITEM : DYNAMIC_BID_ITEM;
                break;
            case 65287:
            case 65330:
                priceCode = staticLimit ? STATIC_ASK_ITEM : DYNAMIC_ASK_ITEM;
                break;
            case 65531:
                priceCode = staticLimit ? STATIC_TARGET_PRICE_ITEM : DYNAMIC_TARGET_PRICE_ITEM;
                break;
            case 45167:
                priceCode = staticLimit ? STATIC_OPEN_ITEM : DYNAMIC_OPEN_ITEM;
                break;
            case 45177:
                priceCode = staticLimit ? STATIC_PCLOSE_ITEM : DYNAMIC_PCLOSE_ITEM;
                break;
            default:
                priceCode = staticLimit ? STATIC_LAST_ITEM : DYNAMIC_LAST_ITEM;
            }
            break;
        case 0:
            priceCode = MKT_ITEM;
            break;
        case 4:
            priceCode = MOC_ITEM;
            break;
        case 255:
            priceCode = MOO_ITEM;
            break;
        // LOC has no default case, so an unmatched price type leaves the empty string.
        case 10:
            switch (priceType) {
            case 65285:
                priceCode = LOC_LAST_ITEM;
                break;
            case 65327:
                priceCode = LOC_MID_ITEM;
                break;
            case 65286:
                priceCode = LOC_BID_ITEM;
                break;
            case 65287:
                priceCode = LOC_ASK_ITEM;
                break;
            case 65531:
                priceCode = LOC_TARGET_PRICE_ITEM;
                break;
            }
            break;
            }
        return priceCode;
    }

    /**
     * Formats an offset as " <operator><value>", or as an empty string when the offset is zero.
     */
    private static String getPriceOffsetDisplay(double priceOffset, int priceOperator) {
        String operator = "+";
        String priceOffsetDisplay = EMPTYSTRING;
        // Operator ID 0 and IDs outside the array keep the default "+".
        if (priceOperator > 0 && priceOperator < MATH_STRINGS.length)
        {
            operator = MATH_STRINGS[priceOperator];
        }
        // Example: offset 0.05 with operator 0 gives " +0.05", using String.valueOf for the
        // number.
        priceOffsetDisplay = ((priceOffset != 0) ? " " + (operator + String.valueOf(priceOffset)) : "");
        return priceOffsetDisplay;
    }

    /**
     * Turns a menu item key plus an offset into price code text. The offset is appended only to
     * limit, LOC and target codes. Example: DYNAMIC_BID_ITEM with offset 0.05 and operator 0 gives
     * "LMT BID +0.05", from which getPriceString recovers "BID".
     */
    final public static String processPriceCode(final String actionCommand, final double priceOffset,
            final int priceOperator) {
        String priceCode = EMPTYSTRING;
        String priceOffsetDisplay = getPriceOffsetDisplay(priceOffset, priceOperator);
        if (actionCommand.equals(MKT_ITEM)) {
            priceCode = "MKT";
        }
        else if (actionCommand.equals(DYNAMIC_BID_ITEM)) {
            priceCode = "LMT BID" + priceOffsetDisplay;
        }
        else if (actionCommand.equals(DYNAMIC_ASK_ITEM)) {
            priceCode = "LMT ASK" + priceOffsetDisplay;
        }
        else if (actionCommand.equals(DYNAMIC_LAST_ITEM)) {
            priceCode = "LMT LAST" + priceOffsetDisplay;
        }
        else if ( actionCommand.equals(DYNAMIC_MID_ITEM)) {
            priceCode = "LMT MID" + priceOffsetDisplay;
        }
        else if (actionCommand.equals(MOC_ITEM)) {
            priceCode = "MOC";
        }
        else if (actionCommand.equals(MOO_ITEM)) {
            priceCode = "MOO";
        }
        else if (actionCommand.equals(LOC_BID_ITEM)) {
            priceCode = "LOC BID" + priceOffsetDisplay;
        }
        else if (actionCommand.equals(LOC_ASK_ITEM)) {
            priceCode = "LOC ASK" + priceOffsetDisplay;
        }
        else if (actionCommand.equals(LOC_LAST_ITEM)) {
            priceCode = "LOC LAST" + priceOffsetDisplay;
        }
        else if (actionCommand.equals(LOC_MID_ITEM)) {
            priceCode = "LOC MID" + priceOffsetDisplay;
        }
        else if (actionCommand.equals(LOC_TARGET_PRICE_ITEM)) {
            // LOC target price yields an empty price code
        }
        else if ( actionCommand.equals(DYNAMIC_TARGET_PRICE_ITEM)) {
            priceCode = PriceCodes.TGT_PX_STR + priceOffsetDisplay;
        }
        else {
            // Any other key, including the static and MLM keys, is returned as is with the offset
            // appended.
            priceCode = actionCommand + priceOffsetDisplay;
        }
        return priceCode;
    }

    /**
     * Every order type except MKT, MOC, MOO and STOP counts as a limit, including null and unknown
     * strings.
     */
    public static boolean isLimit(String orderTypeStr) {
        if (!"MKT".equals(orderTypeStr) && !"MOC".equals(orderTypeStr) && !"MOO".equals(orderTypeStr)
                && !"STOP".equals(orderTypeStr)) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against five order types; anything else, including null, gives
     * false.
     */
    public static boolean isUnsupportedTargetTradeType(String orderTypeStr) {
        if ("LOB".equals(orderTypeStr) || "Direct+".equals(orderTypeStr) || "ONC".equals(orderTypeStr)
                || "PEG".equals(orderTypeStr) || "STOP".equals(orderTypeStr)) {
            return true;
        }
        return false;

    }

    /**
     * Fields looked up by string key. They are initialized after the static block, so isTargetCode
     * and isStaticLimitCode see them only once class initialization has finished.
     */
    public static final TMField TARGET_PRICE = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65531");

    public static final TMField BID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45091");

    public static final TMField ASK = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45090");

    public static final TMField LAST = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45172");

    public static final TMField MID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-48907");

    public static final TMField OPEN = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45167");

    public static final TMField PCLOSE = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45177");

    /**
     * Must stay below the field declarations, because static fields initialize in textual order
     * and getTitle would otherwise run on a field still null.
     */
    private static final String BID_TITLE = BID.getTitle();

    private static final String ASK_TITLE = ASK.getTitle();

    private static final String LAST_TITLE = LAST.getTitle();

    private static final String MID_TITLE = MID.getTitle();

    private static final String OPEN_TITLE = OPEN.getTitle();

    private static final String PCLOSE_TITLE = PCLOSE.getTitle();

    /**
     * Returns true when the price may use two decimal places. The symbol's decimal-place setting
     * must equal 2, and on exchange codes 13, 14, 15, 98 and 100 the price must also be at least
     * 1. Null symbol data skips both checks and gives true.
     */
    public static boolean meetsRoundingRule(final SymbolData symbolData, final double price) {
        boolean is2Decimalplaces = true;

        //1. Get the default place OE side .

        final OrderEntryDefaults defaults = OESettingsData.getDefaults();

        // The setting is looked up per subscribed symbol string. Without one, the flag stays true
        // and the exchange check below still runs.
        final String oeDefaultSetKey = symbolData != null ? symbolData.getSubscribedSymbolString() : null;
        if (oeDefaultSetKey != null) {
            String defaultDecimalPlaceString;

            if (symbolData.isFuture()) {
                defaultDecimalPlaceString = "4";
            } else {
                defaultDecimalPlaceString = "2";
            }

            // The default is 4 places for futures and 2 otherwise. Example: a non-future with no
            // stored setting reads "2", so the flag stays true.
            final String decimalPlaceString = defaults.getProperty(oeDefaultSetKey, "oe.default.decimal.places", defaultDecimalPlaceString);
            // A non-numeric stored setting makes parseInt throw NumberFormatException out of this
            // method.
            final int decimalplace = Integer.parseInt(decimalPlaceString);
            is2Decimalplaces = (decimalplace == 2 ? true : false);
        }

        if (symbolData != null && is2Decimalplaces) {
            // 2. Based on the exchange code

            final int exchange = ExchangeUtil.getExchangeCode(symbolData);
            // Example: on exchange code 14, a price of 0.5 fails the rule and 1.25 passes.
            switch (exchange) {
            case 13:
            case 14:
            case 15:
            case 98:
            case 100: {
                if (price < 1) {
                    is2Decimalplaces = false;
                }
                break;
            }

            }
        }
        return is2Decimalplaces;
    }
}
