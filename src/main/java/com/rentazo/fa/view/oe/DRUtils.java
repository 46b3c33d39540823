/*
 * Turns destination-recommendation server messages into data the order tickets can use, and
 * decides whether a ticket shows the recommendations panel. handleDestinationRecommendations
 * builds up a batch over several messages: it decodes each message's compressed blob into
 * Properties through uncompressDestinationRecommendationsBlobData, clears the stored lists when
 * the first-message flag is set, and sets the expiry from getExpireTime when the last-message flag
 * is set. getMarketImpactWidgetLists later reads a header and flat row data from the stored
 * Properties into a table. addPluginAttributesFromProperties copies the property values picked by
 * a command list into typed attributes, and hands algo parameters to the strategy helpers.
 * showDRPanel allows display based on initDR, the ticket type, its change-ticket state and its
 * custom layout; apart from a system-property expiry override read once at class load, all state
 * lives in the objects passed in.
 */
package com.rentazo.fa.view.oe;

import com.google.common.base.Splitter;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.LongAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Utilities class, structured to house static methods that Destination Recommendations
 * related.
 */
public class DRUtils {

    /**
     * Reads the comma-separated command IDs stored under key 65213 and handles each ID in list
     * order. For each ID it looks up the property keys that ID covers and puts a typed attribute
     * for every key present, keyed by the attribute's own ID. Absent keys are skipped, so a
     * missing property never adds an empty attribute. Numbers go through Integer.parseInt,
     * Double.parseDouble or Long.parseLong, so a malformed value throws NumberFormatException out
     * of this method and the later command IDs are not reached.
     */
    static void addPluginAttributesFromProperties(PluginAttributes pluginAttributes, Properties properties) {
        String commands = properties.getProperty(Integer.toString(65213));
        // Splitter keeps empty and untrimmed pieces, so input such as "1,,2" or "1, 2" hands a
        // blank or space-led piece to parseInt, which throws; duplicate IDs simply repeat the same
        // lookups.
        List<String> commandsIDs = Splitter.on(",").splitToList(commands);
        for (int index = 0; index < commandsIDs.size(); index++) {
            Integer commandID = Integer.parseInt(commandsIDs.get(index));

            // Each case is its own block, so its local names do not clash with other cases; an ID
            // with no matching case reaches default.
            switch(commandID) {
                case 1: { // Account
                    String account = properties.getProperty(Integer.toString(24));
                    if (account != null) {
                        StringAttribute accountAttr = new StringAttribute(24, account);
                        pluginAttributes.put(accountAttr.getID(), accountAttr);
                    }
                    break;
                }
                case 2: { // cText1
                    String cText1 = properties.getProperty(Integer.toString(1318));
                    if (cText1 != null) {
                        StringAttribute cText1Attr = new StringAttribute(1318, cText1);
                        pluginAttributes.put(cText1Attr.getID(), cText1Attr);
                    }
                    break;
                }
                case 3: { // cText2
                    String cText2 = properties.getProperty(Integer.toString(1319));
                    if (cText2 != null) {
                        StringAttribute cText2Attr = new StringAttribute(1319, cText2);
                        pluginAttributes.put(cText2Attr.getID(), cText2Attr);
                    }
                    break;
                }
                case 4: { // DestEx
                    String dest = properties.getProperty(Integer.toString(42));
                    if (dest != null) {
                        StringAttribute destAttr = new StringAttribute(42, dest);
                        pluginAttributes.put(destAttr.getID(), destAttr);
                    }

                    String exDest = properties.getProperty(Integer.toString(106));
                    if (exDest != null) {
                        StringAttribute exDestAttr = new StringAttribute(106, exDest);
                        pluginAttributes.put(exDestAttr.getID(), exDestAttr);
                    }

                    // Now try to add the Algo parameters pipe delimited string to the OrderAttributes
                    // if it exists in the properties data
                    String algoParameters = properties.getProperty(Integer.toString(1307));
                    // The algo parameters are applied only when the destination, the value under
                    // key 106 and the parameter text are all present. The value under key 106 is
                    // passed as the strategy name, and no symbol data is given to the strategy
                    // lookup.
                    if (dest != null && exDest != null && algoParameters != null) {
                        // Only OrderAttributes can take the algo parameters, because the strategy
                        // is saved into that type. For any other PluginAttributes an error is
                        // printed, and the destination attributes already put in this case are
                        // kept.
                        if (pluginAttributes instanceof OrderAttributes) {
                            addAlgoParametersToOrderAttributes(null, dest, exDest, algoParameters, (OrderAttributes) pluginAttributes);
                        } else {
                            StringOut.print("ERROR - pluginAttributes must be an instanceof OrderAttributes");
                        }
                    }
                    break;
                }
                case 5: { // DiscOffset
                    // Tick increment size and operators are stored as integers, the offset itself
                    // as a double and its type as raw text; each key is read on its own, so any
                    // subset may be present.
                    String tickIncSize = properties.getProperty(Integer.toString(61759));
                    if (tickIncSize != null) {
                        IntegerAttribute tickIncAttr = new IntegerAttribute(61759, Integer.parseInt(tickIncSize));
                        pluginAttributes.put(tickIncAttr.getID(), tickIncAttr);
                    }
                    String tickIncOperator = properties.getProperty(Integer.toString(61758));
                    if (tickIncOperator != null) {
                        IntegerAttribute operatorAttribute = new IntegerAttribute(61758, Integer.parseInt(tickIncOperator));
                        pluginAttributes.put(operatorAttribute.getID(), operatorAttribute);
                    }
                    String discOffset = properties.getProperty(Integer.toString(157));
                    if (discOffset != null) {
                        DoubleAttribute discOffsetAttr = new DoubleAttribute(157, Double.parseDouble(discOffset));
                        pluginAttributes.put(discOffsetAttr.getID(), discOffsetAttr);
                    }
                    String discOffsetType = properties.getProperty(Integer.toString(61753));
                    if (discOffsetType != null) {
                        StringAttribute discOffsetTypeAttr = new StringAttribute(61753, discOffsetType);
                        pluginAttributes.put(discOffsetTypeAttr.getID(), discOffsetTypeAttr);
                    }
                    String discOffsetOperator = properties.getProperty(Integer.toString(61737));
                    if (discOffsetOperator != null) {
                        IntegerAttribute operatorAttribute = new IntegerAttribute(61737, Integer.parseInt(discOffsetOperator));
                        pluginAttributes.put(operatorAttribute.getID(), operatorAttribute);
                    }
                    break;
                }
                case 6: { // DiscQty
                    String discQty = properties.getProperty(Integer.toString(159));
                    if (discQty != null) {
                        IntegerAttribute discQtyAttr = new IntegerAttribute(159, Integer.parseInt(discQty));
                        pluginAttributes.put(discQtyAttr.getID(), discQtyAttr);
                    }
                    String discQtyOperator = properties.getProperty(Integer.toString(61738));
                    if (discQtyOperator != null) {
                        IntegerAttribute operatorAttribute = new IntegerAttribute(61738, Integer.parseInt(discQtyOperator));
                        pluginAttributes.put(operatorAttribute.getID(), operatorAttribute);
                    }
                    break;
                }
                case 7: { // Display
                    String display = properties.getProperty(Integer.toString(105));
                    if (display != null) {
                        IntegerAttribute displayAttr = new IntegerAttribute(105, Integer.parseInt(display));
                        pluginAttributes.put(displayAttr.getID(), displayAttr);
                    }
                    String displayOperator = properties.getProperty(Integer.toString(61739));
                    if (displayOperator != null) {
                        IntegerAttribute operatorAttribute = new IntegerAttribute(61739, Integer.parseInt(displayOperator));
                        pluginAttributes.put(operatorAttribute.getID(), operatorAttribute);
                    }
                    break;
                }
                case 8: { // ExpireTimes
                    String termStr = properties.getProperty(Integer.toString(31));
                    if (termStr != null) {
                        // OEFieldTerm.getTerm turns the term text into the integer stored under
                        // key 31, while the date-time under key 110 must parse as a long.
                        int term = OEFieldTerm.getTerm(termStr);
                        IntegerAttribute termAttr = new IntegerAttribute(31, term);
                        pluginAttributes.put(termAttr.getID(), termAttr);
                    }
                    String dateTime = properties.getProperty(Integer.toString(110));
                    if (dateTime != null) {
                        LongAttribute dateTimeAttr = new LongAttribute(110, Long.parseLong(dateTime));
                        pluginAttributes.put(dateTimeAttr.getID(), dateTimeAttr);
                    }
                    break;
                }
                case 9: { // Labels
                    String locateText = properties.getProperty(Integer.toString(384));
                    if (locateText != null) {
                        StringAttribute locateTextAttr = new StringAttribute(384, locateText);
                        pluginAttributes.put(locateTextAttr.getID(), locateTextAttr);
                    }
                    String noteText = properties.getProperty(Integer.toString(167));
                    if (noteText != null) {
                        StringAttribute noteTextAttr = new StringAttribute(167, noteText);
                        pluginAttributes.put(noteTextAttr.getID(), noteTextAttr);
                    }
                    break;
                }
                case 10: { // MemoText
                    String memoText = properties.getProperty(Integer.toString(883));
                    if (memoText != null) {
                        StringAttribute memoTextAttr = new StringAttribute(883, memoText);
                        pluginAttributes.put(memoTextAttr.getID(), memoTextAttr);
                    }
                    break;
                }
                case 11: { // MinQty
                    String minShares = properties.getProperty(Integer.toString(172));
                    if (minShares != null) {
                        IntegerAttribute minSharesAttr = new IntegerAttribute(172, Integer.parseInt(minShares));
                        pluginAttributes.put(minSharesAttr.getID(), minSharesAttr);
                    }
                    String minSharesOperator = properties.getProperty(Integer.toString(61740));
                    if (minSharesOperator != null) {
                        IntegerAttribute operatorAttribute = new IntegerAttribute(61740, Integer.parseInt(minSharesOperator));
                        pluginAttributes.put(operatorAttribute.getID(), operatorAttribute);
                    }
                    break;
                }
                case 12: { // OrderType
                    String orderTypeText = properties.getProperty(Integer.toString(27));
                    if (orderTypeText != null) {
                        StringAttribute orderTypeTextAttr = new StringAttribute(27, orderTypeText);
                        pluginAttributes.put(orderTypeTextAttr.getID(), orderTypeTextAttr);
                    }
                    break;
                }
                case 13: { // PegOffset
                    String pegOffset = properties.getProperty(Integer.toString(155));
                    if (pegOffset != null) {
                        DoubleAttribute pegOffsetAttr = new DoubleAttribute(155, Double.parseDouble(pegOffset));
                        pluginAttributes.put(pegOffsetAttr.getID(), pegOffsetAttr);
                    }
                    String pegOffsetOperator = properties.getProperty(Integer.toString(61741));
                    if (pegOffsetOperator != null) {
                        IntegerAttribute operatorAttribute = new IntegerAttribute(61741, Integer.parseInt(pegOffsetOperator));
                        pluginAttributes.put(operatorAttribute.getID(), operatorAttribute);
                    }
                    break;
                }
                case 14: { // PegType
                    String peggingText = properties.getProperty(Integer.toString(30));
                    if (peggingText != null) {
                        StringAttribute peggingTextAttr = new StringAttribute(30, peggingText);
                        pluginAttributes.put(peggingTextAttr.getID(), peggingTextAttr);
                    }
                    break;
                }
                case 15: { // PriceOffsets
                    String tickPrice= properties.getProperty(Integer.toString(61755));
                    if (tickPrice != null) {
                        IntegerAttribute priceAttribute = new IntegerAttribute(61755, Integer.parseInt(tickPrice));
                        pluginAttributes.put(priceAttribute.getID(),priceAttribute);
                    }
                    String operator = properties.getProperty(Integer.toString(61754));
                    if (operator != null) {
                        IntegerAttribute operatorAttribute = new IntegerAttribute(61754,Integer.parseInt(operator));
                        pluginAttributes.put(operatorAttribute.getID(), operatorAttribute);
                    }
                    String price = properties.getProperty(Integer.toString(61));
                    if (price != null) {
                        DoubleAttribute priceAttr = new DoubleAttribute(61, Double.parseDouble(price));
                        pluginAttributes.put(priceAttr.getID(), priceAttr);
                    }
                    String priceType = properties.getProperty(Integer.toString(61751));
                    if (priceType != null) {
                        StringAttribute priceTypeAttribute = new StringAttribute(61751, priceType);
                        pluginAttributes.put(priceTypeAttribute.getID(), priceTypeAttribute);
                    }
                    String priceOperator = properties.getProperty(Integer.toString(65281));
                    if (priceOperator != null) {
                        IntegerAttribute operatorAttribute = new IntegerAttribute(65281, Integer.parseInt(priceOperator));
                        pluginAttributes.put(operatorAttribute.getID(), operatorAttribute);
                    }

                    break;
                }
                case 16: { // Priority
                    // The text is matched case-sensitively: "ECN" stores 69, "TIME" stores 84 and
                    // "SIZE" stores 90. Any other text, including an empty string, still stores an
                    // attribute, with priority 0, because the put runs whenever the key exists.
                    int priority = 0;
                    String priorityStr = properties.getProperty(Integer.toString(213));
                    if (priorityStr != null) {
                        if (priorityStr != null && priorityStr.length() > 0) {
                            if (priorityStr.equals("ECN")) {
                                priority = 69;
                            } else if (priorityStr.equals("TIME")) {
                                priority = 84;
                            } else if (priorityStr.equals("SIZE")) {
                                priority = 90;
                            }
                        }
                        IntegerAttribute priorityAttribute = new IntegerAttribute(213, priority);
                        pluginAttributes.put(priorityAttribute.getID(), priorityAttribute);
                    }
                    break;
                }
                case 17: { // QuantityOffsets
                    // Notional amount and share quantity are both stored when present; nothing
                    // here chooses one over the other.
                    String notionalAmount = properties.getProperty(Integer.toString(61747));
                    if (notionalAmount != null) {
                        DoubleAttribute notionalAmountAttr = new DoubleAttribute(61747, Double.parseDouble(notionalAmount));
                        pluginAttributes.put(notionalAmountAttr.getID(), notionalAmountAttr);
                    }
                    String shares = properties.getProperty(Integer.toString(22));
                    if (shares != null) {
                        IntegerAttribute sharesAttr = new IntegerAttribute(22, Integer.parseInt(shares));
                        pluginAttributes.put(sharesAttr.getID(), sharesAttr);
                    }
                    String sharesOperator = properties.getProperty(Integer.toString(61742));
                    if (sharesOperator != null) {
                        IntegerAttribute operatorAttr = new IntegerAttribute(61742, Integer.parseInt(sharesOperator));
                        pluginAttributes.put(operatorAttr.getID(), operatorAttr);
                    }
                    String flag = properties.getProperty(Integer.toString(61743));
                    if (flag != null) {
                        // Boolean.parseBoolean returns true only for "true" in any letter case, so
                        // values such as "1" or "yes" store false.
                        BooleanAttribute flagAttr = new BooleanAttribute(61743, Boolean.parseBoolean(flag));
                        pluginAttributes.put(flagAttr.getID(), flagAttr);
                    }
                    String currency = properties.getProperty(Integer.toString(61748));
                    if (currency != null) {
                        StringAttribute currencyAttr = new StringAttribute(61748, currency);
                        pluginAttributes.put(currencyAttr.getID(), currencyAttr);
                    }
                    String calcPrice = properties.getProperty(Integer.toString(61749));
                    if (calcPrice != null) {
                        StringAttribute calcPriceAttr = new StringAttribute(61749, calcPrice);
                        pluginAttributes.put(calcPriceAttr.getID(), calcPriceAttr);
                    }
                    String rounding = properties.getProperty(Integer.toString(61750));
                    if (rounding != null) {
                        StringAttribute roundingAttr = new StringAttribute(61750, rounding);
                        pluginAttributes.put(roundingAttr.getID(), roundingAttr);
                    }
                    break;
                }
                case 18: { // StopPriceOffsets
                    String tickStopPrice = properties.getProperty(Integer.toString(61757));
                    if (tickStopPrice != null) {
                        IntegerAttribute tickStopPriceAttr = new IntegerAttribute(61757, Integer.parseInt(tickStopPrice));
                        pluginAttributes.put(tickStopPriceAttr.getID(), tickStopPriceAttr);
                    }
                    String tickOperator = properties.getProperty(Integer.toString(61756));
                    if (tickOperator != null) {
                        // Unlike the other operator keys, which are parsed as integers, this one
                        // is text: "Inc" in any case becomes 0, and every other value, "Dec"
                        // included, becomes 1.
                        int tickOp = (tickOperator.compareToIgnoreCase("Inc") == 0) ? 0 : 1;
                        IntegerAttribute operatorAttr = new IntegerAttribute(61756, tickOp);
                        pluginAttributes.put(operatorAttr.getID(), operatorAttr);
                    }

                    String stopPrice = properties.getProperty(Integer.toString(63));
                    if (stopPrice != null) {
                        DoubleAttribute stopPriceAttr = new DoubleAttribute(63, Double.parseDouble(stopPrice));
                        pluginAttributes.put(stopPriceAttr.getID(), stopPriceAttr);
                    }
                    String stopPriceType = properties.getProperty(Integer.toString(61752));
                    if (stopPriceType != null) {
                        StringAttribute stopPriceTypeAttr = new StringAttribute(61752, stopPriceType);
                        pluginAttributes.put(stopPriceTypeAttr.getID(), stopPriceTypeAttr);
                    }
                    String stopPriceOperator = properties.getProperty(Integer.toString(65283));
                    if (stopPriceOperator != null) {
                        // Symbols and words share codes: "+" and "Inc" give 0, "-" and "Dec" give
                        // 1, "*" gives 2 and "/" gives 3. An unrecognised value keeps the default
                        // 0, so "x" is stored the same as "+".
                        int stopPriceOp = 0;
                        if (stopPriceOperator.compareToIgnoreCase("+") == 0) {
                            stopPriceOp = 0;
                        } else if (stopPriceOperator.compareToIgnoreCase("-") == 0) {
                            stopPriceOp = 1;
                        } else if (stopPriceOperator.compareToIgnoreCase("*") == 0) {
                            stopPriceOp = 2;
                        } else if (stopPriceOperator.compareToIgnoreCase("/") == 0) {
                            stopPriceOp = 3;
                        } else if (stopPriceOperator.compareToIgnoreCase("Inc") == 0) {
                            stopPriceOp = 0;
                        } else if (stopPriceOperator.compareToIgnoreCase("Dec") == 0) {
                            stopPriceOp = 1;
                        }
                        IntegerAttribute operatorAttr = new IntegerAttribute(65283, stopPriceOp);
                        pluginAttributes.put(operatorAttr.getID(), operatorAttr);
                    }
                    break;
                }
                case 19: { // SubAccount
                    String subAccount = properties.getProperty(Integer.toString(1327));
                    if (subAccount != null) {
                        StringAttribute subAccountAttr = new StringAttribute(1327, subAccount);
                        pluginAttributes.put(subAccountAttr.getID(), subAccountAttr);
                    }
                    break;
                }
                case 20: { // cText3
                    String cText3 = properties.getProperty(Integer.toString(1563));
                    if (cText3 != null) {
                        StringAttribute cText3Attr = new StringAttribute(1563, cText3);
                        pluginAttributes.put(cText3Attr.getID(), cText3Attr);
                    }
                    break;
                }
                case 21: { // Urgency
                    String urgencyText = properties.getProperty(Integer.toString(65242));
                    if (urgencyText != null) {
                        StringAttribute urgencyTextAttr = new StringAttribute(65242, urgencyText);
                        pluginAttributes.put(urgencyTextAttr.getID(), urgencyTextAttr);
                    }
                    break;
                }
                default:
                    // An unknown command ID is only logged, and the loop goes on with the
                    // remaining IDs.
                    StringOut.println("Destination Recommendations Invalid commandID: " + commandID);
                    break;
            }
        }
    }

    /**
     * Callers pass the messages of a recommendation batch one by one, in arrival order. The
     * first-message flag clears both stored lists before this message is added, so if the first
     * message lacks the flag, the new batch is added on top of what the previous batch left. A
     * missing flag field counts as false. Each call adds one message and one Properties value.
     */
    public static void handleDestinationRecommendations(OEMessage oeMessage, DestinationRecommendations destinationRecommendations) {
        OEFieldBoolean firstMessageField = oeMessage.getBoolean(65228);
        if (firstMessageField != null && firstMessageField.getBoolean()) {
            destinationRecommendations.clearOEMessageList();
            destinationRecommendations.clearPropertiesList();
        }
        // Decoding happens before the message is stored; when the message has no usable blob the
        // result is null, and that null is still passed to addProperties.
        Properties properties = uncompressDestinationRecommendationsBlobData(oeMessage);
        destinationRecommendations.addOEMessage(oeMessage);
        destinationRecommendations.addProperties(properties);

        // Only the message carrying the last-message flag sets the expiry, so the expiry comes
        // from that message's field or from the system-property override.
        OEFieldBoolean lastMessageField = oeMessage.getBoolean(65229);
        if (lastMessageField != null && lastMessageField.getBoolean()) {
            int expireTime = getExpireTime(oeMessage);
            destinationRecommendations.setExpiresInMsec(expireTime);
        }
    }

    /**
     * Returns Properties loaded from the data of field 251 after it is inflated to the size
     * reported by findOriginalSize. It returns null when the field is absent, its data is empty,
     * the original size is zero or less, or inflation returns null. If load fails, the stack trace
     * is printed and the partly filled Properties is still returned.
     */
    static Properties uncompressDestinationRecommendationsBlobData(OEMessage oeMessage) {
        Properties createdProperties = null;
        int compressedDataOriginalSize = oeMessage.findOriginalSize();
        byte[] compressedBlobData = null;
        OEField dataField = oeMessage.findField(251);
        if (dataField != null) {
            compressedBlobData = dataField.getData();
        }
        if (compressedBlobData != null && compressedBlobData.length > 0 && compressedDataOriginalSize > 0) {
            byte[] uncompressedData = Util.inflate(compressedBlobData, 4, compressedDataOriginalSize);
            if (uncompressedData != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(uncompressedData);
                createdProperties = new Properties();
                try {
                    // Properties.load reads the bytes as ISO 8859-1 key=value lines, and the keys
                    // are the decimal strings that the other methods look up with
                    // Integer.toString.
                    createdProperties.load(bis);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return createdProperties;
    }

    /**
     * Builds a table from the stored Properties. The first inner list holds the column names from
     * key 65232, and each following list is one row of cells from key 65233. Properties entries
     * without a header are skipped. An empty stored list, or one where no entry has a header,
     * gives an empty result.
     */
    public static List<List<String>> getMarketImpactWidgetLists(DestinationRecommendations destinationRecommendations) {
        List<List<String>> listMarketImpactWidgetLists = new ArrayList<>();
        List<Properties> propertiesList = destinationRecommendations.getOePropertiesList();
        for (Properties properties : propertiesList) {
            String headerString = properties.getProperty(Integer.toString(65232));
            if (headerString == null) {
                continue;
            }
            List<String> headerNamesList = Splitter.on(",").splitToList(headerString);
            if (headerNamesList.size() > 0) {
                List<String> columnNamesList = new ArrayList<>();
                // First header entry is the column count, the rest are the column names
                int numberOfColumns = Integer.parseInt(headerNamesList.get(0));
                for (int count = 1; count < headerNamesList.size(); count++) {
                    columnNamesList.add(headerNamesList.get(count));
                }
                listMarketImpactWidgetLists.add(columnNamesList);
                String rowString = properties.getProperty(Integer.toString(65233));
                if (rowString != null) {
                    List<String> allRowsNameList =  Splitter.on(",").splitToList(rowString);
                    if (allRowsNameList.size() > 0) {
                        // Index 0 of the row data is skipped, and cells are then taken
                        // numberOfColumns at a time. For example, with 3 columns and row data
                        // "2,A,1,x,B,2,y", indexes 1 to 3 give [A,1,x], indexes 4 to 6 give
                        // [B,2,y], and the loop ends at 7. A trailing group shorter than the
                        // column count is dropped. A count of zero or less stops before any row is
                        // added, which matters because rows only advances inside the inner loop.
                        for (int rows = 1; rows < allRowsNameList.size();) {
                            if (numberOfColumns <= 0 || numberOfColumns > allRowsNameList.size() - rows) {
                                break;
                            }
                            List<String> rowNamesList = new ArrayList<>();
                            for (int columns = 0; columns < numberOfColumns; columns++) {
                                rowNamesList.add(allRowsNameList.get(rows++));
                            }
                            listMarketImpactWidgetLists.add(rowNamesList);
                        }
                    }
                }
            }
            // Leaving after the first Properties with a header means later entries in the batch
            // never add columns or rows.
            break;
        }
        return listMarketImpactWidgetLists;
    }

    /**
     * Returns true only when initDR allows recommendations for the view and the ticket is not a
     * change ticket. Beyond that, mini views always qualify. Order-entry, options and futures
     * tickets need either a particular built-in style or morph, or a custom layout accepted by the
     * matching custom-ticket check. Any other view type gets false.
     */
    public static boolean showDRPanel(OEView oeView) {
        boolean flag = false;
        if (DRUtils.initDR(oeView)) {
            if (oeView instanceof OEViewMini) {
                OEViewMini oeViewMini = (OEViewMini) oeView;
                if (!oeViewMini.isChangeTicket()) {
                    flag = true;
                }
            } else if (oeView instanceof OrderEntryView) {
                OrderEntryView orderEntryView = (OrderEntryView) oeView;
                if (!orderEntryView.isChangeTicket() &&
                        (orderEntryView.getViewMorph() == OEView.OEViewMorph.JANESTREET || validStockDRCustomTicket(orderEntryView))) {
                    flag = true;
                }
            } else if (oeView instanceof OptionsTicket) {
                OptionsTicket optionsTicket = (OptionsTicket) oeView;
                if (!optionsTicket.isChangeTicket() &&
                        (OptionsTicket.Style.CALL_PUT_RADIO_BUTTONS.equals(optionsTicket.getStyle()) || validOptionsDRCustomTicket(optionsTicket))) {
                    flag = true;
                }
            } else if (oeView instanceof FuturesTicket) {
                FuturesTicket futuresTicket = (FuturesTicket) oeView;
                if (!futuresTicket.isChangeTicket() && (futuresTicket.isStyleA() || futuresTicket.isStyleB() || validFuturesDRCustomTicket(futuresTicket))) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * A custom ticket qualifies when its layout uses any one of the listed side-selection fields,
     * or when getOneAndOnlyTradeButton finds a trade button; non-custom tickets return false.
     * Fields are tried in order, and the first match ends the search.
     */
    private static boolean validStockDRCustomTicket(OrderEntryView orderEntryView) {
        boolean flag = false;
        if (orderEntryView.isCustomTicket()) {
            if (orderEntryView.isLayoutFieldUsed("toggle.button.buy")) {
                flag = true;
            } else if (orderEntryView.isLayoutFieldUsed("toggle.button.sell")) {
                flag = true;
            } else if (orderEntryView.isLayoutFieldUsed("toggle.button.buycover")) {
                flag = true;
            } else if (orderEntryView.isLayoutFieldUsed("toggle.button.sellshort")) {
                flag = true;
            } else if (orderEntryView.isLayoutFieldUsed("field.tradeType.combo")) {
                flag = true;
            } else if (orderEntryView.isLayoutFieldUsed("toggle.button.buySides")) {
                flag = true;
            } else if (orderEntryView.isLayoutFieldUsed("toggle.button.sellSides")) {
                flag = true;
            } else if (orderEntryView.getOneAndOnlyTradeButton(orderEntryView.getCustomTicket(), orderEntryView.getLayoutComponentMap()) != null) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Same rule as the stock check, using the options ticket's own field names.
     */
    private static boolean validOptionsDRCustomTicket(OptionsTicket optionsTicket) {
        boolean flag = false;
        if (optionsTicket.isCustomTicket()) {
            if (optionsTicket.isLayoutFieldUsed("button.buy.sell")) {
                flag = true;
            } else if (optionsTicket.isLayoutFieldUsed("radio.buy.sell")) {
                flag = true;
            } else if (optionsTicket.isLayoutFieldUsed("field.side.position.combo")) {
                flag = true;
            } else if (optionsTicket.isLayoutFieldUsed("toggle.button.buy")) {
                flag = true;
            } else if (optionsTicket.isLayoutFieldUsed("toggle.button.sell")) {
                flag = true;
            } else if (optionsTicket.getOneAndOnlyTradeButton(optionsTicket.getCustomTicket(), optionsTicket.getLayoutComponentMap()) != null) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * A futures custom ticket qualifies only through the buy/sell button field or a single trade
     * button.
     */
    private static boolean validFuturesDRCustomTicket(FuturesTicket futuresTicket) {
        boolean flag = false;
        if (futuresTicket.isCustomTicket()) {
            if (futuresTicket.isLayoutFieldUsed("button.buy.sell")) {
                flag = true;
            } else if (futuresTicket.getOneAndOnlyTradeButton(futuresTicket.getCustomTicket(), futuresTicket.getLayoutComponentMap()) != null) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Compares the request ID in field 1551 with the panel's last request ID, to tell whether a
     * reply answers the latest request. A message without that field counts as ID 0, so it matches
     * only when the panel's last request ID is also 0.
     */
    public static boolean isSameDestRecommendRequest(OEMessage oeMessage, DestinationRecommendationsPanel drPanel) {
        boolean flag = false;
        long requestID = 0;
        OEFieldLong thisRequestIDField = oeMessage.getLong(1551);
        if (thisRequestIDField != null) {
            requestID = thisRequestIDField.getLongInteger();
        }
        if (requestID == drPanel.getLastRequestID()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Read once, when the class loads, from the DR_EXPIRE_TIME system property; Integer.getInteger
     * yields null when the property is unset or not a valid integer, and the message field is used
     * instead.
     */
    private static Integer VM_OPTION_DR_EXPIRE_TIME = Integer.getInteger("DR_EXPIRE_TIME");

    /**
     * When the system property is set, it wins over the message on every call; otherwise the value
     * comes from field 65235 via getInteger, and a missing field gives 0. For example, starting
     * the JVM with -DDR_EXPIRE_TIME=5000 makes every batch use 5000, whatever the message holds.
     */
    public static int getExpireTime(OEMessage message) {
        int expireTime = 0;
        if (VM_OPTION_DR_EXPIRE_TIME != null) {
            expireTime = VM_OPTION_DR_EXPIRE_TIME;
        } else {
            OEFieldLong expireTimeField = message.getLong(65235);
            if (expireTimeField != null) {
                expireTime = expireTimeField.getInteger();
            }
        }

        return expireTime;
    }

    /**
     * Resolves a strategy for the destination and strategy name, fills it, and writes it into
     * attributes with saveTo. A custom destination fills it from its saved settings and ignores
     * algoParameters, and nothing is written when no saved settings are found. A regular
     * destination fills it by parsing the pipe-delimited parameter text.
     */
    private static void addAlgoParametersToOrderAttributes(SymbolData symbolData, String inDestinationName, String inStrategyName, String algoParameters, OrderAttributes attributes) {
        AlgoStrategy strategy = initAlgoStrategy(symbolData, inDestinationName, inStrategyName);
        if (strategy == null) {
            return;
        }
        AlgoDestination algoDest = strategy.getAlgoDestination();
        if (algoDest == null) {
            return;
        }
        if (algoDest.isCustomDestination()) {
            SettingsData customDestSettingsData = CustomDestinationUtils.getCustomDestSettingsData(algoDest.getCustomDestinationName(), false);
            if (customDestSettingsData != null) {
                strategy.loadFrom(customDestSettingsData);
                strategy.saveTo(attributes, symbolData);
            }
        } else if (algoParameters != null) {
            strategy.loadFromPipedImport(algoParameters);
            strategy.saveTo(attributes, symbolData);
        }
        strategy.dispose();
    }

    /**
     * A custom destination supplies its own strategy name and destination name and ignores
     * inStrategyName, while a regular destination uses its own name with the caller's strategy
     * name. Returns null when the destination is unknown, the strategy name is null or empty, or
     * no strategy is found. It also returns null when the found strategy is the none strategy, so
     * callers never receive it.
     */
    private static AlgoStrategy initAlgoStrategy(SymbolData sd, String inDestName, String inStrategyName) {
        AlgoStrategy algoStrategy = null;
        AlgoDestination algoDest = null;
        String strategyName = null;
        String destName = null;
        algoDest = AlgoStrategyUtil.getAlgoDestination(inDestName, sd, false);
        if (algoDest != null) {
            if (algoDest.isCustomDestination()) {
                strategyName = algoDest.getCustomDestination().getStrategy();
                destName = algoDest.getCustomDestinationName();
            } else {
                destName = algoDest.getName();
                strategyName = inStrategyName;
            }
            if (strategyName != null && strategyName.length() > 0) {
                algoStrategy = AlgoStrategyUtil.getAlgoStrategy(destName, sd, strategyName);
                if (algoStrategy != null && algoStrategy.isNoneStrategy()) {
                    algoStrategy = null;
                }
            }
        }
        return algoStrategy;
    }

    /**
     * Checks each java.class.path entry, split on the platform path separator, for a DRRules.jexl
     * file directly inside it. Only entries that are directories are checked, so a file inside a
     * JAR on the class path is not found; the search stops at the first hit.
     */
    public static boolean jexlFileExist() {
        boolean jexlFileExist = false;
        String javaClassPath = System.getProperty("java.class.path");
        String pathSep = System.getProperty("path.separator");
        StringTokenizer tokenizer = new StringTokenizer(javaClassPath, pathSep);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            File file = new File(token);
            if (file.exists() && file.isDirectory()) {
                File targetFile = new File(token, "DRRules.jexl");
                if (targetFile.exists()) {
                    jexlFileExist = true;
                    break;
                }
            }
        }
        return jexlFileExist;
    }

    /**
     * Recommendations are on when the view reports the jexl-based implementation through
     * isDrJexlImpl, or when the company brand check passes; a null view falls through to the brand
     * check alone.
     */
    public static boolean initDR(OEView oeview) {
        boolean dr = false;
        if (oeview != null && oeview.isDrJexlImpl()) {
            dr = true;
        } else if (CompanyBrand.isSAC()) {
            dr = true;
        }
        return dr;
    }
}
