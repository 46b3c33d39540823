/*
 * Turns a total quantity, start price, row count, price offset and aggressiveness level into a
 * table of order rows. Each row gets a buy price, a sell price, a lot-rounded quantity and its
 * percentage of the total, for a Swing table. Setters and AutoPluginActionEvents change that
 * state, and each change rebuilds every row through calculateRows. A generated-order event copies
 * chosen fields of the message into a shared attribute map and registers a symbol listener. When
 * that listener fires, one single order action per row is built from the shared attributes plus
 * the row's size and price, and is sent through a ScaledOrderAction; updateOrders fills a caller's
 * MultiOrderAction the same way.
 */
package com.rentazo.fa.view.plugin.bundled;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.IncompleteActionButtonTypeList;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.IncompleteOrderActionList;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.action.defaultactions.SingleOrderInitializeAbility;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table Data Model for BundledView
 */
public class BundledTableData extends AbstractTableModel implements ActionListener {
    /**
     * Messages from this model are logged under the BundledView logger name.
     */
    private static final Logger log = LoggerFactory.getLogger(BundledView.class);

    private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(BundledPluginBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Chooses how totalQuantity is split across rows: LEVEL gives equal shares, while UP and DOWN
     * weight the rows by aggressiveFactor and sort them by quantity, descending and ascending.
     */
    private enum Pyramid {
        LEVEL,
        UP,
        DOWN
    }
    
    /**
     * Localized labels are read once, when the class loads, and shared by every instance.
     */
    private static final String BUY_STRING = resourceHandler.getResourceString("BUNDLED_BUY");
    private static final String SELL_STRING = resourceHandler.getResourceString("BUNDLED_SELL");
    private static final String QUANTITY_STRING = resourceHandler.getResourceString("BUNDLED_QUANTITY");
    private static final String INFO_STRING = resourceHandler.getResourceString("BUNDLED_INFO");
    private static final String WARNING_STRING = resourceHandler.getResourceString("BUNDLED_WARNING");

    /**
     * These indexes must match the order of fieldList, since getValueAt and getColumnName both
     * index by them.
     */
    public static final int COL_QUANTITY = 0;
    public static final int COL_BUY_PRICE = 1;
    public static final int COL_SELL_PRICE = 2;
    public static final int COL_INFO = 3;

    /**
     * Column headers in display order, so the column count is always four.
     */
    private final String[] fieldList = new String[] { QUANTITY_STRING, BUY_STRING, SELL_STRING, INFO_STRING };

    /**
     * Indexed by the absolute aggressiveness level, so setAggressiveFactor accepts levels from -5
     * to 5; level 0 gives factor 0.0, which makes all weights equal.
     */
    public static final double[] PYRAMID_CONSTANTS = {0.0, 0.05, 0.1, 0.2, 0.4, 0.8};

    public static final String EMPTY_STRING = "";
    
    /**
     * The fields from here to offset are the inputs of calculateRows; changing any of them through
     * its setter rebuilds every row.
     */
    private Pyramid pyramidScheme = Pyramid.LEVEL;
    private boolean isGrouped = false;

    private int rowCount = 1;
    private double startPrice = 0.0;
    private double totalQuantity = 0.0;
    private double aggressiveFactor = 0.0;
    private double offset = 0.0;

    /**
     * Every row quantity except the one that takes the leftover is a multiple of lotSize; it stays
     * 1 unless exchange quantities are in use.
     */
    private int lotSize = 1;
    private boolean useExchangeQty = false;

    /**
     * Leverage this for quantity rounding.
     */
    private SymbolData symbolData = null;

    /**
     * Rebuilt from scratch on every calculateRows call; the wrapper serializes single list calls
     * only, not whole iterations.
     */
    private final List<BundledPluginData> rowList = Collections.synchronizedList(new ArrayList<BundledPluginData>());

    /**
     * Contains values that will be shared among actions.
     * <p>
     * Important: Keys' values are the primitive value of field type
     */
    private final Map<Object, Object> sharedAttributes = new HashMap<Object, Object>();

    /**
     * Sending the Orders.
     */
    private ScaledOrderAction orderSendAction;

    /**
     * Last received OEMessage.
     */
    private OEMessage receivedMessage = null;

    /**
     * canonical constructor
     */
    public BundledTableData() {
        // Builds the first row set from the defaults: one row, price 0 and quantity 0.
        calculateRows();
    }

    /**
     * Unlike the other setters, this one rebuilds even when the count has not changed.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        calculateRows();
    }

    /**
     * Alter starting price.
     *
     * @param newPrice new Starting price for bundling.
     */
    public void setPrice(final double newPrice) {
        // An exact double comparison skips the rebuild when the same price is set again.
        if (newPrice != startPrice) {
            startPrice = newPrice;
            calculateRows();
        }
    }

    /**
     * How many shares altogether?
     *
     * @param totalQuantity Total Quantity for the bundle
     */
    public void setTotalQuantity(double totalQuantity) {
        // The quantity may be fractional, but calculatePyramidValue truncates it to an int before
        // working out the leftover.
        if (this.totalQuantity != totalQuantity) {
            this.totalQuantity = totalQuantity;
            calculateRows();
        }
    }

    /**
     * Returns the configured count, which matches rowList's size once calculateRows has run.
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * Each row becomes one order, so the order count is the row count.
     */
    public int getNumberOfOrders() {
        return getRowCount();
    }

    /**
     * Current number of columns
     *
     * @return Number of columns
     */
    public int getColumnCount() {
        return fieldList.length;
    }

    /**
     * gets the value at the specific cell in the table.
     *
     * @param rowIndex    Row #
     * @param columnIndex Column #
     * @return String representation
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object returnValue = EMPTY_STRING;

        // rowList.get throws for an index outside the current rows; the null check only covers a
        // null element.
        final BundledPluginData rowData = rowList.get(rowIndex);
        if (rowData != null) {
            switch (columnIndex) {
                case COL_QUANTITY:
                    returnValue = rowData.getQuantityString();
                    break;
                case COL_BUY_PRICE:
                    returnValue = rowData.getBuyPriceString();
                    break;
                case COL_SELL_PRICE:
                    returnValue = rowData.getSellPriceString();
                    break;
                case COL_INFO:
                    returnValue = rowData.getInfoString();
                    break;
                default:
                    break;
            }
        }
        return returnValue;
    }

    public String getColumnName(int column) {
        return fieldList[column];
    }

    public void actionPerformed(ActionEvent ev) {
        // Only AutoPluginActionEvents carry data for this model; any other event is logged and
        // ignored.
        if (ev instanceof AutoPluginActionEvent) {
            final AutoPluginActionEvent autoPluginEvent = (AutoPluginActionEvent) ev;
            final Object eventObj = autoPluginEvent.getEventObject();
            if (eventObj == null) {
                log.debug("  *** eventObj=null ***");
                return;
            }
            // The event type selects the handler, and the payload is cast to the type that handler
            // expects, so a payload of another class throws ClassCastException; unknown types are
            // ignored.
            switch (autoPluginEvent.getEventType()) {
                case 1:
                    handleSymbolData((SymbolData) eventObj);
                    break;
                case 2:
                    handleAccount((OEMessageAccount) eventObj);
                    break;
                case 3:
                    handleSettings(eventObj);
                    break;
                case 4:
                    handleSize(eventObj);
                    break;
                case 5:
                    handlePrice(eventObj);
                    break;
                case 6:
                    handleDestination((OEFieldDestination) eventObj);
                    break;
                case 7:
                    handleOrderType((OEFieldOrderType) eventObj);
                    break;
                case 8:
                    handleGeneratedOrder((OEMessage) eventObj);
                    break;
                default:
                    break;

            }
        } else {
            // Types other than AutoPluginActionEvent fall through to a warning and nothing else.
            log.warn("Unknown ActionEvent Type: " + ev.getActionCommand());
        }

    }

    /**
     * Stores the symbol for later price bases and lot rounding, then rebuilds the rows with the
     * new lot size.
     */
    private void handleSymbolData(SymbolData symbolData) {
        if (symbolData != null) {
            this.symbolData = symbolData;
            updateLotSizeAndQuantities();
            log.debug(symbolData.toString());
        }
    }

    private void handleAccount(OEMessageAccount oeMessageAccount) {
        if (oeMessageAccount != null) {
            log.debug(oeMessageAccount.toString());
        }
    }

    /**
     * adjust or calculate setting for symbol, incl. round-lot sizes/quantities, price bases, etc.
     *
     * @param eventObject object identifying setting.
     */
    private void handleSettings(Object eventObject) {
        if (eventObject != null) {
            updateLotSizeAndQuantities();
            log.debug(eventObject.toString());
        }
    }

    /**
     * The payload must be a String, since it is cast before parsing; actionPerformed has already
     * rejected null.
     */
    private void handleSize(Object eventObject) {
        log.debug(eventObject.toString());
        setTotalQuantity(USNumberFormatUtil.parseDouble((String) eventObject));
    }

    /**
     * Turns the price text into a double and hands it to setPrice, which rebuilds the rows only if
     * the value changed.
     */
    private void handlePrice(Object eventObject) {
        double price = 0.0;

        final String priceString = (String) eventObject;
        // The market text is matched without regard to case and maps to Double.MAX_VALUE, which
        // updateSingleAction treats as having no limit price.
        if (priceString.equalsIgnoreCase(PriceIncrementEditor.MARKET_TEXT)) {
            price = Double.MAX_VALUE;
        } else if (symbolData != null) {
            price = Util.parsePrice(priceString, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
        } else {
            // Without symbol data, fixed price bases are passed in place of the symbol's server
            // and display bases.
            price = Util.parsePrice(priceString, 22, 22);
        }
        setPrice(price);
    }

    private void handleDestination(OEFieldDestination oeFieldDestination) {
        if (oeFieldDestination != null) {
            log.debug(oeFieldDestination.toString());
        }
    }

    private void handleOrderType(OEFieldOrderType oeFieldOrderType) {
        // No null check is needed here, because actionPerformed returns early on a null payload.
        log.debug(oeFieldOrderType.debugString());
    }

    /**
     * Starts the send path: records the message, copies its fields into sharedAttributes, and asks
     * for symbol info whose arrival launches the orders.
     */
    private void handleGeneratedOrder(OEMessage oeMessage) {
        log.debug("Updating received order for multiorder action...");

        if (oeMessage != null) {
            log.debug(oeMessage.toString());

            receivedMessage = oeMessage;

            // Clearing first keeps attributes of an earlier message or confirming action from
            // leaking into these orders.
            sharedAttributes.clear();
            insertShared(27);
            insertShared(42);
            insertShared(26);
            insertShared(31);

            // The date-time field is handled by hand because insertShared's switch has no case for
            // it.
            final OEField field = oeMessage.findField(5);
            if ((field != null) && (field instanceof OEFieldDateTime)) {
                final OEFieldDateTime dateTime = (OEFieldDateTime) field;
                // This lookup depends on field 31 having been inserted just above, so the order of
                // the insertShared calls matters.
                final IntegerAttribute termAttribute = (IntegerAttribute) sharedAttributes.get(31);
                if ((termAttribute != null) && (termAttribute.getInteger() == 9)) {
                    final int offset = SingleOrderInitializeAbility.computeGTDOffset(dateTime);
                    // Java overloading picks the int version here and the String version for
                    // 65364, so each value is stored without an OEField.
                    insertShared(65363, offset);
                }
                final String endTimeGTD = SingleOrderInitializeAbility.getGTTString(dateTime);

                insertShared(65364, endTimeGTD);
            }
            insertShared(173);
            insertShared(65328);
            insertShared(106);
            insertShared(87);
            insertShared(24);
            insertShared(19);
            insertShared(571);
            insertShared(569);
            insertShared(568);
            insertShared(20);
            insertShared(570);

            // send initial OE request to retrieve symbol data info
            final String symbol = OEUtil.getFullSymbol(receivedMessage);
            // The listener is added for the message's full symbol; NewSymInfoListener calls
            // launchOrders when symbol info arrives and then removes itself.
            UserData.getMasterUser().getPortfolio()
                    .addSymbolChangedListener(new SymbologyInfo(symbol), new NewSymInfoListener());

        } else {
            log.error("OEMessage is null");
        }
    }

    /**
     * take the field from the received OEMessage and save to a separate Hash Table <p/> Eases the process of constructing the OEMessages for each actions.
     *
     * @param fieldType Integer value of field type
     */
    private void insertShared(final int fieldType) {
        // Absent fields are skipped, so sharedAttributes only holds fields present in the received
        // message.
        final OEField field = receivedMessage.findField(fieldType);
        if (field != null) {
            insertShared(fieldType, field);
        }
    }

    /**
     * takes an OEMessage fields and inserts into map by value.
     *
     * @param fieldType Integer value of field type
     * @param field     field to store
     */
    private void insertShared(final int fieldType, final OEField field) {
        // Wraps the field's value in a typed attribute by field type: int-valued types become
        // IntegerAttribute and string-valued ones StringAttribute. Field types not listed are
        // dropped without notice.
        switch (fieldType) {
            // INT values
            case 22:
            case 26:
            case 27:
            case 31:
            case 87:
            case 65328:
                sharedAttributes.put(fieldType, new IntegerAttribute(fieldType, field.getDataAsInt()));
                break;

            // STRING Values
            case 19:
            case 20:
            case 24:
            case 42:
            case 106:
            case 173:
            case 568:
            case 569:
            case 570:
            case 571:
                sharedAttributes.put(fieldType, new StringAttribute(fieldType, field.getDataAsString()));
                break;

            // GTT
            case 65363:
                sharedAttributes.put(fieldType, new IntegerAttribute(fieldType, field.getDataAsInt()));
                break;
            case 65364:
                sharedAttributes.put(fieldType, new StringAttribute(fieldType, field.getDataAsString()));
                break;
            default:
                break;
        }
    }

    /**
     * Stores an already-computed string, such as the text built from the date-time field.
     */
    private void insertShared(final int fieldType, final String value) {
        sharedAttributes.put(fieldType, new StringAttribute(fieldType, value));
    }

    /**
     * Stores an already-computed int, such as the offset computed from the date-time field.
     */
    private void insertShared(final int fieldType, final int value) {
        sharedAttributes.put(fieldType, new IntegerAttribute(fieldType, value));
    }

    /**
     * Calculate the rows entries. This could get called either when the number of rows change, or the starting price or parcel size.
     */
    private void calculateRows() {
        // Row data is not kept between calls; every BundledPluginData is created new, so flags
        // such as disabled start over.
        rowList.clear();

        double weightSum = 0.0;
        double weightMax = 0.0;
        double buyPrice = startPrice;
        double sellPrice = startPrice;

        // Prices step away from startPrice by offset per row: start 10 and offset 0.5 over three
        // rows give buy 10, 9.5, 9 and sell 10, 10.5, 11.
        for (int x = 0; x < rowCount; x++) {
            final BundledPluginData data = new BundledPluginData();

            if (symbolData != null) {
                data.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
            }
            data.setBuyPrice(buyPrice);
            data.setSellPrice(sellPrice);

            buyPrice -= offset;
            sellPrice += offset;

            // Weights form an arithmetic series starting at 1: with factor 0.1, three rows weigh
            // 1, 1.1 and 1.2, giving weightSum 3.3 and weightMax 1.2.
            final double weight = (x * aggressiveFactor) + 1;
            data.setWeight(weight);
            weightSum += weight;

            if (weight > weightMax) {
                weightMax = weight;
            }
            rowList.add(data);
        }

        // Sets each row's lot-rounded quantity and returns how much of the truncated total is
        // still unassigned.
        final int deficitSum = this.calculatePyramidValue(weightSum, weightMax);

        // The leftover must be assigned before sorting and before the info strings, because both
        // read the final quantities.
        this.assignOddOrders(deficitSum);

        // order the rows by quantity according to the pyramid scheme
        Collections.sort(rowList, new Comparator<BundledPluginData>() {
            // UP sorts quantities descending and DOWN ascending; LEVEL returns 0, so the stable
            // sort keeps the rows in creation order. Prices stay with their rows, so sorting can
            // reorder the price steps.
            public int compare(final BundledPluginData bundledData, final BundledPluginData moreBundledData) {
                int compareValue = 0;

                switch (pyramidScheme) {
                    case UP:
                        compareValue = (bundledData.rawQuantity > moreBundledData.rawQuantity) ? -1 : 1;
                        break;
                    case DOWN:
                        compareValue = (bundledData.rawQuantity > moreBundledData.rawQuantity) ? 1 : -1;
                        break;
                    default:
                        break;
                }

                return compareValue;
            }
        });

        // Percentages come from final quantities, so this must follow assignOddOrders.
        calculateInfoData();

        // Tells the JTable that every row may have changed, as the row count itself can differ.
        fireTableDataChanged();
    }

    /**
     * Gives each row a share of totalQuantity and rounds it down to whole lots. With DOWN, weights
     * 1, 1.1, 1.2, total 1000 and lot 100, the shares 303.03, 333.33 and 363.64 all become 300, so
     * 100 is returned as unassigned.
     */
    private int calculatePyramidValue(final double weightSum, final double weightMax) {
        int initialSum = 0;

        for (final BundledPluginData data : rowList) {
            double pyramidValue = 0.0;

            switch (pyramidScheme) {
                case UP:
                    // Because the weights are an arithmetic series, weightMax + 1 - weight is that
                    // series in reverse, so the shares still add up to one, with the first row
                    // getting the most.
                    pyramidValue = (weightSum != 0) ? ((weightMax + 1 - data.getWeight()) / weightSum) : 0.0;
                    break;

                case DOWN:
                    pyramidValue = (weightSum != 0) ? (data.getWeight() / weightSum) : 0.0;
                    break;

                default:
                    // Equal split: three rows at total 1000 give 333 each, leaving 1 for
                    // assignOddOrders.
                    pyramidValue = 1.0 / rowList.size();
                    break;
            }

            final double rawQuantity = totalQuantity * pyramidValue;
            // The cast applies before the division, so it truncates the raw quantity and then
            // integer-divides: 363.64 with lot 100 becomes 363, then 3, then 300.
            final int initialQuantity = ((int) rawQuantity / lotSize) * lotSize;
            data.setRawQuantity(initialQuantity);
            initialSum += initialQuantity;
        }

        // Any fractional part of totalQuantity is dropped here and never assigned to a row.
        return (int) totalQuantity - initialSum;
    }

    /**
     * Shares the unassigned quantity out one lot at a time, round-robin over the rows. A deficit
     * of 250 with lot 100 adds 100 to the first and second rows in sorted order and then the
     * remaining 50 to the first row.
     */
    private void assignOddOrders(final int deficit) {
        int deficitSum = deficit;

        if (deficit > 0 && !rowList.isEmpty()) {
            // The array holds the same row objects, so the quantity changes reach rowList while
            // its order stays unchanged.
            final BundledPluginData[] oddList = rowList.toArray(new BundledPluginData[rowList.size()]);
            // Uses BundledPluginData's natural ordering to decide which rows receive the extra
            // lots first.
            Arrays.sort(oddList);
            int index = 0;
            // Loops only while at least one whole lot is left; with lot size 1 that means while
            // anything is left.
            while (deficitSum > (lotSize - 1)) {
                final BundledPluginData data = oddList[index];
                data.setRawQuantity(data.getRawQuantity() + lotSize);
                deficitSum -= lotSize;
                index++;
                index %= oddList.length;
            }
            // A remainder smaller than one lot goes wholly to the first row in sorted order.
            if (deficitSum > 0) {
                oddList[0].setRawQuantity(oddList[0].getRawQuantity() + deficitSum);
            }
        }
    }

    /**
     * Sets the pyramid scheme from the sign of the aggressiveness level and its weighting from the magnitude.
     */
    public void setAggressiveFactor(int aggressiveLevel) {
        // The sign picks the scheme and the magnitude the weighting: level -3 gives DOWN with
        // factor 0.2, level 0 gives LEVEL with factor 0.0.
        pyramidScheme = Pyramid.LEVEL;
        if (aggressiveLevel > 0) {
            pyramidScheme = Pyramid.UP;
        } else if (aggressiveLevel < 0) {
            pyramidScheme = Pyramid.DOWN;
        }
        // Levels beyond plus or minus 5 throw ArrayIndexOutOfBoundsException before the rows are
        // rebuilt.
        aggressiveFactor = PYRAMID_CONSTANTS[Math.abs(aggressiveLevel)];
        calculateRows();
    }

    public void setOffset(double offset) {
        this.offset = offset;
        calculateRows();
    }

    /**
     * Switches between lot rounding from the symbol and single units, then rebuilds every row.
     */
    public void setUseExchangeQuantity(boolean useExchangeQty) {
        this.useExchangeQty = useExchangeQty;
        updateLotSizeAndQuantities();
    }

    private void updateLotSizeAndQuantities() {
        // When exchange quantities are used, the lot size comes from OEActionUtil using
        // symbolData, which may still be null if no symbol event has arrived.
        lotSize = useExchangeQty ? OEActionUtil.getRoundingQuantity(symbolData, 1) : 1;
        calculateRows();
    }

    /**
     * Sets each row's info text and disables rows whose quantity is zero or less.
     */
    private void calculateInfoData() {
        for (final BundledPluginData rowData : rowList) {
            final StringBuffer buffer = new StringBuffer();
            if (rowData.getQuantity() <= 0) {
                buffer.append(WARNING_STRING);
                rowData.setDisabled(true);
            } else {
                // For example 300 of 1000 gives "30.00%"; updateSingleAction later parses this
                // text back into a number.
                final double percentage = ((double) rowData.getQuantity() / totalQuantity) * 100D;
                buffer.append(String.format(Locale.US, "%.2f%%", percentage));
            }
            rowData.setInfoString(buffer.toString());
        }
    }

    /**
     * Sends Orders in the table to the server for processing.
     */
    private void launchOrders() {
        /*
         * Get the New Order Plugin Ability list.
         */
        final IncompleteOrderActionList orderActionPluginList = (IncompleteOrderActionList) IncompleteActionButtonTypeList.getButtonTypeList().getList(
                OrderAction.class);
        // Looks up the ScaledOrderAction description in the registered order action plugin list
        // and builds a new instance from it.
        final NeoPluginDescription bundledDescription = orderActionPluginList.getNeoPluginDescription(ScaledOrderAction.class);

        /*
         * Create Order Action agent
         */
        orderSendAction = (ScaledOrderAction) bundledDescription.createNewPlugin();
        // One single action per row is created, including rows whose quantity is zero, which
        // updateSingleAction skips.
        orderSendAction.createSingleActionList(rowList.size());
        // Puts this table model into the action's attributes under key 65334.
        orderSendAction.getAttributes().put(65334, this);
        // Flag 2 is always set; bit 8 is added when the orders are grouped, as updateOrders also
        // does.
        int actionFlag = 2;
        if (getIsGrouped()) {
            actionFlag |= 8;
        }
        orderSendAction.setActionFlag(actionFlag);

        final List<NeoAction> actionList = orderSendAction.getActions();

        /*
         * Prepare each of the orders to be sent to the server
         */
        for (int index = 0; index < actionList.size(); index++) {
            final SingleOrderAction singleAction = (SingleOrderAction) actionList.get(index);
            updateSingleAction(index, singleAction);
        }

        /*
         * Actually send the Order in queue
         */
        boolean orderLibraryOK = false;
        // Orders are sent only when an order library exists and reports configured destinations;
        // otherwise the prepared action is kept but never finished.
        final Library orderLibrary = OEServerConnection.getOrderLibrary();
        if (orderLibrary != null) {
            orderLibraryOK = orderLibrary.destinationsAreConfigured();
        }

        if (orderLibraryOK) {
            orderSendAction.finish();
        }
    }

    /**
     * Updates each of the orders in the table.
     *
     * @param confirmingAction its attributes are used to populate the data (account, route, etc.) if we are not directly cloning this order.
     * @param orderAction      the action whose inner single actions we are setting
     */
    public void updateOrders(final SingleOrderAction confirmingAction, final MultiOrderAction orderAction) {
        // Fills the caller's MultiOrderAction from the current rows: the confirming action's
        // attributes become the shared base, and only rows with a positive quantity become
        // actions. Any exception is caught and logged, which can leave orderAction part-filled.
        try {
            // Replaces whatever a generated-order message left in sharedAttributes with the
            // confirming action's attributes.
            sharedAttributes.clear();

            copyActionAttributesToSharedAttributes(confirmingAction.getAttributes());

            // The quantity text must parse as an int; otherwise the NumberFormatException ends the
            // method through the catch block.
            int validRowCount = 0;
            for (final BundledPluginData bundledData : rowList) {
                final int orderSize = Integer.parseInt(bundledData.getQuantityString());
                if (orderSize > 0) {
                    validRowCount++;
                }
            }

            // With no positive rows the action list is left untouched.
            if (validRowCount == 0) {
                return;
            }

            orderAction.createSingleActionList(validRowCount);
            int actionFlag = 2;
            if (getIsGrouped()) {
                actionFlag |= 8;
            }
            orderAction.setActionFlag(actionFlag);
            final List<NeoAction> actionList = orderAction.getActions();

            /*
             * Prepare each of the orders to be sent to the server
             */
            int actionIndex = 0;
            // actionIndex only moves for positive rows, so the k-th action gets the k-th positive
            // row while rowIndex still points into rowList.
            for (int index = 0; index < rowList.size() && actionIndex < actionList.size(); index++) {
                if (Integer.parseInt(rowList.get(index).getQuantityString()) > 0) {
                    final SingleOrderAction singleAction = (SingleOrderAction) actionList.get(actionIndex++);
                    updateSingleAction(index, singleAction);
                }
            }
        } catch (Exception ex) {
            log.error("Error creating order set, results unreliable", ex);
        }
    }

    /**
     * copy action attributes to shared attributes holding pen
     *
     * @param actionAttributes attributes from the action
     */
    private void copyActionAttributesToSharedAttributes(final PluginAttributes actionAttributes) {
        // The assert only runs when assertions are enabled; otherwise a null argument fails at
        // keySet().
        assert (actionAttributes != null) : "parameter 'actionAttributes' may not be null";
        for (final Iterator iterator = actionAttributes.keySet().iterator(); iterator.hasNext();) {
            final Object key = iterator.next();
            sharedAttributes.put(key, actionAttributes.get(key));
        }
    }

    /**
     * copy shared attributes to action attributes
     *
     * @param actionAttributes attributes from the action
     */
    private void copySharedAttributesToActionAttributes(final OrderAttributes actionAttributes) {
        assert (actionAttributes != null) : "parameter 'actionAttributes' may not be null";
        // Copies every shared entry, so values from the map overwrite same-key attributes already
        // on the action.
        for (final Iterator<Map.Entry<Object, Object>> iterator = sharedAttributes.entrySet().iterator(); iterator.hasNext();) {
            final Map.Entry<Object, Object> entry = iterator.next();
            actionAttributes.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * takes a single row entry and sets the corresponding values to the single action
     *
     * @param rowIndex     index of the BundledPluginData to use as source of attribute info
     * @param singleAction to set attribute data
     */
    private void updateSingleAction(final int rowIndex, final SingleOrderAction singleAction) {

        // Builds one order's attributes: the shared attributes, then the row's size, the limit
        // price for the side, and the size percentage.
        final BundledPluginData bundledData = rowList.get(rowIndex);
        final int orderSize = Integer.parseInt(bundledData.getQuantityString());
        if (orderSize == 0) {
            // while there should never be an action with a 0 size at this point, better to explicitly check here just in case.
            return;
        }

        final OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();

        // Clearing first means the action carries only shared attributes plus the values set
        // below.
        attributes.clear();

        copySharedAttributesToActionAttributes(attributes);

        // Put after the shared copy, so the row size overrides any value under the same key.
        attributes.put(Integer.valueOf(22), new IntegerAttribute(22, orderSize));

        // The buy price is the default; the sell price is used only when a side attribute exists
        // and OETradeMessage reports it as a sell.
        double limitPrice = bundledData.getBuyPrice();
        final IntegerAttribute sideAttribute = (IntegerAttribute) attributes.get(26);
        if (sideAttribute != null) {
            final boolean isSell = OETradeMessage.isSell(sideAttribute.getInteger());
            if (isSell) {
                limitPrice = bundledData.getSellPrice();
            }
        }

        // A market price, Double.MAX_VALUE, leaves out the limit price field.
        if (limitPrice != Double.MAX_VALUE) {
            attributes.put(Integer.valueOf(61), new DoubleAttribute(61, limitPrice));
        }

        try {
            // Drops the trailing percent sign from the info text, so "30.00%" gives 30.0.
            final String tmpString = bundledData.infoString.substring(0, bundledData.infoString.lastIndexOf("%"));
            final double percentSize = Double.parseDouble(tmpString);
            attributes.put(Integer.valueOf(65336), new DoubleAttribute(65336, percentSize));
        } catch (final NumberFormatException e) {
            log.error("could not parse size percentage: " + bundledData.infoString, e);
        }
    }

    /**
     * Read by launchOrders and updateOrders to set bit 8 in the action flag.
     */
    public void setIsGrouped(boolean isGrouped) {
        this.isGrouped = isGrouped;
    }

    public boolean getIsGrouped() {
        return isGrouped;
    }

    /**
     * Returns null for an index at or beyond the row count, but a negative index still throws.
     */
    public BundledPluginData getRowData(int row) {
        BundledPluginData data = null;
        if (row < rowList.size()) {
            data = rowList.get(row);
        }
        return data;
    }

    /**
     * One-shot listener registered by handleGeneratedOrder; its only job is to send the prepared
     * orders.
     */
    class NewSymInfoListener implements NSymbolChangedListener {
        public int getChangeTypeMask() {
            // -1 has every bit set in two's complement, so no change-type bit is masked off.
            return -1;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
            // Only event type 1 sends the orders, and the listener then removes itself, so a later
            // event of that type does not send them again.
            if (event.getType() == 1) {
                launchOrders();
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
            }
        }
    }
}
