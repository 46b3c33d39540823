/*
 * Builds five fixed example layouts for click-pad order tickets in the depth-trade view, and
 * defines the string keys that name each ticket element. Each private builder fills a row-based or
 * column-based ticket with groups of keys, per-row alignments, optional custom labels, button-bar
 * settings and keypad properties. Each public style getter takes one builder's result, renames it
 * and stamps it as a depth-trade ticket. getExampleCustomTickets runs all five builders, gives
 * each a negative key and the system flag, and returns renamed clones. Field definitions are not
 * held here; lookups go to ClickPadView.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.rentazo.fa.view.depthtrade.ClickPadView;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class OECustomClickPadTicketDefs {


    /**
     * Spacer and split are layout entries rather than input fields: example B puts spacers between
     * groups of column keys, and example D puts a split inside its button bar.
     */
    public static final String CTF_SPACER = "spacer";
    public static final String CTF_SPLIT = "split";
    /**
     * The string values, not the constant names, are what get passed to addRowKeys, addColumnKeys,
     * setCustomLabel and putFieldProperty, so changing a value changes every layout and property
     * built below that uses it.
     */
    public static final String CTF_ACCOUNT_FIELD = "field.account";

    public static final String CTF_REF_ID_FIELD = "field.refid";

    public static final String CTF_SYMBOL_FIELD = "field.symbol";

    public static final String CTF_SYMBOL_DESC = "field.symbol.desc";

    public static final String CTF_SIZE_KEYPAD = "field.size.keypad";

    public static final String CTF_SIZE_FIELD = "field.size";

    public static final String CTF_SIZE_FIELD_BIG = "field.size.bigButton";

    public static final String CTF_DISPLAY_SIZE_FIELD = "field.display";
    public static final String CTF_DISPLAY_SIZE_FIELD_BIG = "field.display.bigButton";
    public static final String CTF_ORDER_SIZE_TYPE = "field.size.type";

    public static final String CTF_DESTINATION_FIELD = "field.destination";

    public static final String CTF_BROKER_STRATEGY_FIELD = "field.broker.strategy";

    public static final String CTF_ORDER_TYPE_FIELD = "field.order.type";

    public static final String CTF_ORDER_TYPE_KEYPAD = "field.ordertype.keypad";

    public static final String CTF_EXPIRE_FIELD = "field.expire";

    public static final String CTF_EXPIRE_KEYPAD = "field.expires.keypad";

    public static final String CTF_LAST_PRICE_BUTTON = "price.button.last";
    public static final String CTF_BID_PRICE_BUTTON = "price.button.bid";
    public static final String CTF_ASK_PRICE_BUTTON = "price.button.ask";
    public static final String CTF_CANCEL_LAST_BUTTON = "button.cancel.last";
    public static final String CTF_CANCEL_ALL_BUTTON = "button.cancel.all";
    public static final String CTF_CANCEL_SYMBOL_BUTTON = "button.cancel.symbol";
    public static final String CTF_CANCEL_SELLS_BUTTON = "button.cancel.sells";
    public static final String CTF_CANCEL_BUYS_BUTTON = "button.cancel.buys";
    public static final String CTF_SELL_SIDES_TOGGLE_BUTTON = "toggle.button.sellSides";
    public static final String CTF_BUY_SIDES_TOGGLE_BUTTON = "toggle.button.buySides";
    public static final String CTF_BUY_BID_BUTTON = "button.buy.bid";
    public static final String CTF_BUY_ASK_BUTTON = "button.buy.ask";
    public static final String CTF_BUY_MKT_BUTTON = "button.buy.mkt";
    public static final String CTF_SELL_BID_BUTTON = "button.sell.bid";
    public static final String CTF_SELL_ASK_BUTTON = "button.sell.ask";
    public static final String CTF_SELL_MKT_BUTTON = "button.sell.mkt";
    public static final String CTF_HELD_CHECKBOX = "checkbox.held";
    public static final String CTF_MEMO_FIELD = "field.memo";
    public static final String CTF_CUSTOM_TEXT1 = "field.custom.text1";
    public static final String CTF_CUSTOM_TEXT2 = "field.custom.text2";
    public static final String CTF_CUSTOM_TEXT3 = "field.custom.text3";
    public static final String CTF_SUB_ACCOUNT = "field.subAccount";
    public static final String CTF_COMPLIANCE_OVERRIDE_CHECKBOX = "checkbox.compliance.override";
    public static final String CTF_SETTLEMENT_CURRENCY = "field.settlement.currency";
    public static final String CTF_SETTLEMENT_TYPE_COMBOBOX = "field.settlementtype.combo";
    public static final String CTF_PMS_PRETRADE_COMPLIANCE = "field.pms.pretade.compliance.plugin";

    public static final String CTF_POSITION_OPEN_CLOSE = "field.open.close.position";
    public static final String CTF_EQUITY_POSITION = "field.equity.position";
    public static final String CTF_CLRBKR = "field.clrbkr";

    /**
     * Blocks instantiation, since every member is static.
     */
    private OECustomClickPadTicketDefs() {
    }


    /**
     * Passes straight through to ClickPadView and returns its map unchanged; this class adds no
     * definitions of its own.
     */
    public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {

        return ClickPadView.getLayoutFieldDefMap();
    }


    /**
     * Example A is a row ticket with ten rows, mostly one key each. The order-type/expire row and
     * both cancel rows hold two keys side by side. It has no button bar and no expert panel.
     */
    private static CustomRowTicket customTicketExampleA() {

        CustomRowTicket exTkt = new CustomRowTicket();
        exTkt.setTicketName("Vertical Style A");


        // Each inner array becomes one row, in top-to-bottom order, through addRowKeys in the loop
        // below.
        String keyLst[][] = {
                {CTF_SYMBOL_FIELD},
                {CTF_SIZE_KEYPAD},
                {CTF_SIZE_FIELD},
                {CTF_DISPLAY_SIZE_FIELD},
                {CTF_DESTINATION_FIELD},
                {CTF_BROKER_STRATEGY_FIELD},
                {CTF_ORDER_TYPE_FIELD, CTF_EXPIRE_FIELD},
                {CTF_ACCOUNT_FIELD},

                {CTF_CANCEL_LAST_BUTTON, CTF_CANCEL_ALL_BUTTON},
                {CTF_CANCEL_BUYS_BUTTON, CTF_CANCEL_SELLS_BUTTON}

        };
        // The alignment arrays pair with the rows by index, so there are ten entries each here.
        // Example E adds one row and grows both arrays to eleven.
        String rowAlign[] = {"left", "left", "left", "left", "left", "left", "left", "left", "left", "left"};
        String vertAlign[] = {"fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill"};

        for (int i = 0; i < keyLst.length; i++) {
            exTkt.addRowKeys(keyLst[i]);
        }
        // Alignments are set after the rows are added.
        exTkt.setRowAlignments(rowAlign);
        exTkt.setRowVerticalAlignments(vertAlign);
        exTkt.setHasButtonBar(false);
        exTkt.setHasExpertPanel(false);

        //THESE ARE THE KEYPAD PROPERTIES
        //Custom Example (set custom field properties )
        String fieldKey;

        // The keypad is 2 rows by 3 columns, giving six cells, which matches the six values
        // rcValue.0 through rcValue.5. The steps are 1, 5, 10, 50 and 100, with 0 in the last
        // cell.
        fieldKey = CTF_SIZE_KEYPAD;
        exTkt.putFieldProperty(fieldKey, "custom", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "rows", Integer.toString(2));
        exTkt.putFieldProperty(fieldKey, "columns", Integer.toString(3));
        exTkt.putFieldProperty(fieldKey, "clearButton", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "clickMode.", "add-subtract");
        exTkt.putFieldProperty(fieldKey, "rcValue.0", "1");
        exTkt.putFieldProperty(fieldKey, "rcValue.1", "5");
        exTkt.putFieldProperty(fieldKey, "rcValue.2", "10");
        exTkt.putFieldProperty(fieldKey, "rcValue.3", "50");
        exTkt.putFieldProperty(fieldKey, "rcValue.4", "100");
        //TODO figure out how this is used.
        exTkt.putFieldProperty(fieldKey, "rcValue.5", "0");


        return exTkt;
    }

    /**
     * Example B is a column ticket marked as a depth ticket. It has one column of thirteen keys,
     * including two spacers, plus right-aligned custom labels and a left-aligned button bar of
     * three cancel buttons.
     */
    private static CustomColumnTicket customTicketExampleB() {
        String keyLst[][];

        CustomColumnTicket exTkt = new CustomColumnTicket();
        exTkt.setTicketName("Vertical Style B");

        exTkt.setTicketType(OECustomTicket.TicketType.DEPTH_TICKET);

        // There is only one inner array, so the loop below calls addColumnKeys once and the ticket
        // has a single column.
        keyLst = new String[1][];
        keyLst[0] = new String[]{
                CTF_SYMBOL_FIELD,
                CTF_SIZE_FIELD,
                CTF_SIZE_KEYPAD,
                CTF_DISPLAY_SIZE_FIELD,
                CTF_SPACER,
                CTF_DESTINATION_FIELD,
                CTF_BROKER_STRATEGY_FIELD,
                CTF_ORDER_TYPE_FIELD,
                CTF_EXPIRE_FIELD,
                CTF_ACCOUNT_FIELD,

                CTF_SPACER,
                CTF_BUY_SIDES_TOGGLE_BUTTON,
                CTF_SELL_SIDES_TOGGLE_BUTTON};

        // The order of keys within the inner array is the top-to-bottom order of the column. In
        // this example the size field comes before its keypad, the reverse of example A.
        for (int i = 0; i < keyLst.length; i++) {
            exTkt.addColumnKeys(keyLst[i]);
        }

        //Set what the alignment for the left column labels when the labels are visible.
        exTkt.setLabelAlignment(OECustomTicket.Align.RIGHT);

        // Custom labels are turned on before they are assigned. Keys without a label, such as the
        // symbol and expire fields, get none from this code.
        exTkt.setUseCustomLabels(true);
        exTkt.setCustomLabel(CTF_DESTINATION_FIELD, "Dest");
        exTkt.setCustomLabel(CTF_BROKER_STRATEGY_FIELD, "Algo");
        exTkt.setCustomLabel(CTF_ORDER_TYPE_FIELD, "Type");
        exTkt.setCustomLabel(CTF_DISPLAY_SIZE_FIELD, "Disp");
        exTkt.setCustomLabel(CTF_ACCOUNT_FIELD, "Acct");


        // The button bar is kept apart from the column keys; its three cancel buttons are not also
        // listed in keyLst.
        exTkt.setHasButtonBar(true);
        String buttonBarKeys[] = {CTF_CANCEL_ALL_BUTTON, CTF_CANCEL_BUYS_BUTTON, CTF_CANCEL_SELLS_BUTTON};
        exTkt.setButtonBarKeys(buttonBarKeys);
        exTkt.setButtonBarAlignment(OECustomTicket.Align.LEFT);
        exTkt.setHasExpertPanel(false);

        //THESE ARE THE KEYPAD PROPERTIES, 3 rows by 2 columns
        //Custom Example (set custom field properties )
        String fieldKey;

        // Here the grid is 3 rows by 2 columns, still six cells (rcValue.0 to rcValue.5). The
        // steps are ten times those of example A: 10, 50, 100, 500 and 1000.
        fieldKey = CTF_SIZE_KEYPAD;
        exTkt.putFieldProperty(fieldKey, "custom", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "rows", Integer.toString(3));
        exTkt.putFieldProperty(fieldKey, "columns", Integer.toString(2));
        exTkt.putFieldProperty(fieldKey, "clearButton", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "clickMode.", "add-subtract");
        exTkt.putFieldProperty(fieldKey, "rcValue.0", "10");
        exTkt.putFieldProperty(fieldKey, "rcValue.1", "50");
        exTkt.putFieldProperty(fieldKey, "rcValue.2", "100");
        exTkt.putFieldProperty(fieldKey, "rcValue.3", "500");
        exTkt.putFieldProperty(fieldKey, "rcValue.4", "1000");
        //TODO figure out how this is used.
        exTkt.putFieldProperty(fieldKey, "rcValue.5", "0");


        return exTkt;
    }

    /**
     * Example C is a row ticket with fourteen single-key rows, all set to fill both ways. It uses
     * the keypad forms of order type and expire, and the reference-ID and memo fields. Its three
     * cancel buttons sit in rows rather than in a button bar.
     */
    private static CustomRowTicket customTicketExampleC() {

        CustomRowTicket exTkt = new CustomRowTicket();
        exTkt.setTicketName("Vertical Style C");

        // There are fourteen rows, which matches the fourteen entries in each alignment array
        // below.
        String keyLst[][] = {
                {CTF_SYMBOL_FIELD},
                {CTF_ACCOUNT_FIELD},
                {CTF_REF_ID_FIELD},
                {CTF_ORDER_TYPE_KEYPAD},
                {CTF_EXPIRE_KEYPAD},
                {CTF_SIZE_FIELD},
                {CTF_SIZE_KEYPAD},
                {CTF_DISPLAY_SIZE_FIELD},
                {CTF_DESTINATION_FIELD},
                {CTF_BROKER_STRATEGY_FIELD},
                {CTF_MEMO_FIELD},
                {CTF_CANCEL_BUYS_BUTTON},
                {CTF_CANCEL_SELLS_BUTTON},
                {CTF_CANCEL_ALL_BUTTON}


        };
        String rowAlign[] = {"fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill"};
        String vertAlign[] = {"fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill"};

        //ADD CUSTOM LABELS FOR THIS ONE.
        exTkt.setUseCustomLabels(true);
        exTkt.setCustomLabel(CTF_DISPLAY_SIZE_FIELD, "Iceberg");
        exTkt.setCustomLabel(CTF_CANCEL_BUYS_BUTTON, "Cancel Buys");
        exTkt.setCustomLabel(CTF_CANCEL_SELLS_BUTTON, "Cancel Sells");
        exTkt.setCustomLabel(CTF_CANCEL_ALL_BUTTON, "Cancel All");


        for (int i = 0; i < keyLst.length; i++) {
            exTkt.addRowKeys(keyLst[i]);
        }
        exTkt.setRowAlignments(rowAlign);
        exTkt.setRowVerticalAlignments(vertAlign);
        exTkt.setHasButtonBar(false);
        exTkt.setHasExpertPanel(false);

        //THESE ARE THE KEYPAD PROPERTIES
        //Custom Example (set custom field properties )
        String fieldKey;

        // This keypad uses the same 3×2 layout as example B but the 1 to 100 steps of example A.
        fieldKey = CTF_SIZE_KEYPAD;
        exTkt.putFieldProperty(fieldKey, "custom", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "rows", Integer.toString(3));
        exTkt.putFieldProperty(fieldKey, "columns", Integer.toString(2));
        exTkt.putFieldProperty(fieldKey, "clearButton", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "clickMode.", "add-subtract");
        exTkt.putFieldProperty(fieldKey, "rcValue.0", "1");
        exTkt.putFieldProperty(fieldKey, "rcValue.1", "5");
        exTkt.putFieldProperty(fieldKey, "rcValue.2", "10");
        exTkt.putFieldProperty(fieldKey, "rcValue.3", "50");
        exTkt.putFieldProperty(fieldKey, "rcValue.4", "100");
        //TODO figure out how this is used.
        exTkt.putFieldProperty(fieldKey, "rcValue.5", "0");

        //Order Type click pad values
        fieldKey = "field.order.types";
        exTkt.putFieldProperty(fieldKey, "clickpad.defined", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "clickpad.columns", Integer.toString(1));
        exTkt.putFieldProperty(fieldKey, "clickpad.rows", Integer.toString(3));
        exTkt.putFieldProperty(fieldKey, "clickpad.rcValue.0", "LMT");
        exTkt.putFieldProperty(fieldKey, "clickpad.rcValue.1", "STOP");
        exTkt.putFieldProperty(fieldKey, "clickpad.rcValue.2", "SLMT");

        //Expires click pad values
        fieldKey = "field.expire.types";
        exTkt.putFieldProperty(fieldKey, "clickpad.defined", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "clickpad.columns", Integer.toString(1));
        exTkt.putFieldProperty(fieldKey, "clickpad.rows", Integer.toString(2));
        exTkt.putFieldProperty(fieldKey, "clickpad.rcValue.0", "DAY");
        exTkt.putFieldProperty(fieldKey, "clickpad.rcValue.1", "GTD");


        return exTkt;
    }

    /**
     * Example D lays fields out across three rows of four, three and three keys. The keypads share
     * the last row, which is aligned to the top instead of filled, presumably so pads of different
     * heights line up. The cancel buttons and memo field go in a button bar.
     */
    private static CustomRowTicket customTicketExampleD() {

        CustomRowTicket exTkt = new CustomRowTicket();
        exTkt.setTicketName("Horizontal Style");

        String keyLst[][] = {
                {CTF_SYMBOL_FIELD, CTF_ACCOUNT_FIELD, CTF_DESTINATION_FIELD, CTF_BROKER_STRATEGY_FIELD},
                {CTF_SIZE_FIELD, CTF_DISPLAY_SIZE_FIELD, CTF_REF_ID_FIELD},
                {CTF_SIZE_KEYPAD, CTF_ORDER_TYPE_KEYPAD, CTF_EXPIRE_KEYPAD}


        };
        String rowAlign[] = {"fill", "fill", "fill"};
        // Each row has one vertical alignment. Only the third row, which holds the keypads, uses
        // "top".
        String vertAlign[] = {"fill", "fill", "top"};

        //ADD CUSTOM LABELS FOR THIS ONE.
        exTkt.setUseCustomLabels(true);
        // These labels name cancel buttons that appear in the button bar below, not in any row, so
        // labels also apply to button-bar keys.
        exTkt.setCustomLabel(CTF_DISPLAY_SIZE_FIELD, "Iceberg");
        exTkt.setCustomLabel(CTF_CANCEL_BUYS_BUTTON, "Cancel Buys");
        exTkt.setCustomLabel(CTF_CANCEL_SELLS_BUTTON, "Cancel Sells");
        exTkt.setCustomLabel(CTF_CANCEL_ALL_BUTTON, "Cancel All");


        for (int i = 0; i < keyLst.length; i++) {
            exTkt.addRowKeys(keyLst[i]);
        }
        exTkt.setRowAlignments(rowAlign);
        exTkt.setRowVerticalAlignments(vertAlign);

        ////Button Bar Example
        exTkt.setHasButtonBar(true);
        // CTF_SPLIT separates the three cancel buttons from the memo field within the bar, and the
        // bar is set to FILL.
        String buttonBarKeys[] = {
                CTF_CANCEL_BUYS_BUTTON, CTF_CANCEL_SELLS_BUTTON,
                CTF_CANCEL_ALL_BUTTON,

                CTF_SPLIT,
                CTF_MEMO_FIELD

        };
        exTkt.setButtonBarKeys(buttonBarKeys);
        exTkt.setButtonBarAlignment(OECustomTicket.Align.FILL);

        ////Expert Panel Example
        exTkt.setHasExpertPanel(false);

        //THESE ARE THE KEYPAD PROPERTIES
        //Custom Example (set custom field properties )
        String fieldKey;

        // The keypad and click-pad properties below repeat example C's values exactly.
        fieldKey = CTF_SIZE_KEYPAD;
        exTkt.putFieldProperty(fieldKey, "custom", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "rows", Integer.toString(3));
        exTkt.putFieldProperty(fieldKey, "columns", Integer.toString(2));
        exTkt.putFieldProperty(fieldKey, "clearButton", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "clickMode.", "add-subtract");
        exTkt.putFieldProperty(fieldKey, "rcValue.0", "1");
        exTkt.putFieldProperty(fieldKey, "rcValue.1", "5");
        exTkt.putFieldProperty(fieldKey, "rcValue.2", "10");
        exTkt.putFieldProperty(fieldKey, "rcValue.3", "50");
        exTkt.putFieldProperty(fieldKey, "rcValue.4", "100");
        //TODO figure out how this is used.
        exTkt.putFieldProperty(fieldKey, "rcValue.5", "0");

        //Order Type click pad values
        fieldKey = "field.order.types";
        exTkt.putFieldProperty(fieldKey, "clickpad.defined", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "clickpad.columns", Integer.toString(1));
        exTkt.putFieldProperty(fieldKey, "clickpad.rows", Integer.toString(3));
        exTkt.putFieldProperty(fieldKey, "clickpad.rcValue.0", "LMT");
        exTkt.putFieldProperty(fieldKey, "clickpad.rcValue.1", "STOP");
        exTkt.putFieldProperty(fieldKey, "clickpad.rcValue.2", "SLMT");

        //Expires click pad values
        fieldKey = "field.expire.types";
        exTkt.putFieldProperty(fieldKey, "clickpad.defined", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "clickpad.columns", Integer.toString(1));
        exTkt.putFieldProperty(fieldKey, "clickpad.rows", Integer.toString(2));
        exTkt.putFieldProperty(fieldKey, "clickpad.rcValue.0", "DAY");
        exTkt.putFieldProperty(fieldKey, "clickpad.rcValue.1", "GTD");

        return exTkt;
    }

    /**
     * Example E is example A with one extra row for the open/close position and equity position
     * fields, placed before the order-type row. That makes eleven rows and eleven-entry alignment
     * arrays.
     */
    private static CustomRowTicket customTicketExampleE() {

        CustomRowTicket exTkt = new CustomRowTicket();
        exTkt.setTicketName("Vertical Style A (With Options Fields)");


        String keyLst[][] = {
                {CTF_SYMBOL_FIELD},
                {CTF_SIZE_KEYPAD},
                {CTF_SIZE_FIELD},
                {CTF_DISPLAY_SIZE_FIELD},
                {CTF_DESTINATION_FIELD},
                {CTF_BROKER_STRATEGY_FIELD},
                {CTF_POSITION_OPEN_CLOSE, CTF_EQUITY_POSITION},
                {CTF_ORDER_TYPE_FIELD, CTF_EXPIRE_FIELD},
                {CTF_ACCOUNT_FIELD},

                {CTF_CANCEL_LAST_BUTTON, CTF_CANCEL_ALL_BUTTON},
                {CTF_CANCEL_BUYS_BUTTON, CTF_CANCEL_SELLS_BUTTON}

        };
        // There are eleven entries here, one more than example A, because of the added options
        // row.
        String rowAlign[] = {"left", "left", "left", "left", "left", "left", "left", "left", "left", "left", "left"};
        String vertAlign[] = {"fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill", "fill"};

        for (int i = 0; i < keyLst.length; i++) {
            exTkt.addRowKeys(keyLst[i]);
        }
        exTkt.setRowAlignments(rowAlign);
        exTkt.setRowVerticalAlignments(vertAlign);
        exTkt.setHasButtonBar(false);
        exTkt.setHasExpertPanel(false);

        //THESE ARE THE KEYPAD PROPERTIES
        //Custom Example (set custom field properties )
        String fieldKey;

        // The keypad settings are identical to example A's: 2×3 with steps of 1 to 100.
        fieldKey = CTF_SIZE_KEYPAD;
        exTkt.putFieldProperty(fieldKey, "custom", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "rows", Integer.toString(2));
        exTkt.putFieldProperty(fieldKey, "columns", Integer.toString(3));
        exTkt.putFieldProperty(fieldKey, "clearButton", Boolean.toString(true));
        exTkt.putFieldProperty(fieldKey, "clickMode.", "add-subtract");
        exTkt.putFieldProperty(fieldKey, "rcValue.0", "1");
        exTkt.putFieldProperty(fieldKey, "rcValue.1", "5");
        exTkt.putFieldProperty(fieldKey, "rcValue.2", "10");
        exTkt.putFieldProperty(fieldKey, "rcValue.3", "50");
        exTkt.putFieldProperty(fieldKey, "rcValue.4", "100");
        //TODO figure out how this is used.
        exTkt.putFieldProperty(fieldKey, "rcValue.5", "0");


        return exTkt;
    }

    //-------------------------------------------------------------------------------------------

    public static OECustomTicket getDefaultTicket() {
        // The default is Style A. Each call builds a new ticket, so changes made by a caller do
        // not affect later calls.
        return getStyleATicket();
    }


    /**
     * The builder's name "Vertical Style A" is replaced with "Style A". Then the key is
     * initialised with initTicketKey(true), and the ticket is stamped with the depth-trade
     * security type and the depth ticket type before it is returned.
     */
    public static OECustomTicket getStyleATicket() {
        OECustomTicket retTkt = customTicketExampleA();
        retTkt.setTicketName("Style A");
        retTkt.initTicketKey(true);
        retTkt.setSecurityType(OECustomTicket.SecurityType.DEPTH_TRADE);
        retTkt.setTicketType(OECustomTicket.TicketType.DEPTH_TICKET);
        return retTkt;
    }

    /**
     * This follows the same steps as Style A but starts from example E, so the ticket also has the
     * options position row.
     */
    public static OECustomTicket getStyleAOptionsTicket() {
        OECustomTicket retTkt = customTicketExampleE();
        retTkt.setTicketName("Style A Options");
        retTkt.initTicketKey(true);
        retTkt.setSecurityType(OECustomTicket.SecurityType.DEPTH_TRADE);
        retTkt.setTicketType(OECustomTicket.TicketType.DEPTH_TICKET);
        return retTkt;
    }

    /**
     * This uses the same finishing steps applied to example B's column layout.
     */
    public static OECustomTicket getStyleBTicket() {
        OECustomTicket retTkt = customTicketExampleB();
        retTkt.setTicketName("Style B");
        retTkt.initTicketKey(true);
        retTkt.setSecurityType(OECustomTicket.SecurityType.DEPTH_TRADE);
        retTkt.setTicketType(OECustomTicket.TicketType.DEPTH_TICKET);
        return retTkt;
    }


    /**
     * This runs all five builders in the order A to E, tags each original, and then returns clones
     * rather than the originals. It does not call initTicketKey, unlike the style getters.
     */
    public static List<OECustomTicket> getExampleCustomTickets() {
        List<OECustomTicket> exLst = new ArrayList<>();
        String name;
        int exNum;
        OECustomTicket tkt;

        exLst.add(customTicketExampleA());
        exLst.add(customTicketExampleB());
        exLst.add(customTicketExampleC());
        exLst.add(customTicketExampleD());
        exLst.add(customTicketExampleE());

        // exNum starts at 1, so the keys run from "-4001" for example A to "-4005" for example E,
        // since -(4000 + exNum) is applied in list order.
        exNum = 1;
        for (OECustomTicket aExLst : exLst) {     //since these are example only the key is set to some negative number.
            tkt = aExLst;
            tkt.setTicketKey(Integer.toString(-(4000 + exNum)));
            // Each original is marked as a system ticket with the depth-trade security type and
            // depth ticket type before cloning, so the clones are made from tagged originals.
            tkt.setSystemTicket(true);
            tkt.setSecurityType(OECustomTicket.SecurityType.DEPTH_TRADE);
            tkt.setTicketType(OECustomTicket.TicketType.DEPTH_TICKET);
            exNum++;
        }

        //Normally to clone we would have to call setTicketKey.  However since these are editable examples
        //we are using the ( < ) negetive tkt keys and that property will not have to be cleared.
        List<OECustomTicket> retLst = new ArrayList<>();
        // The counter restarts so that the numbers in the names line up with the keys; for
        // example, key "-4001" goes with "Example 1".
        exNum = 1;
        for (OECustomTicket aExLst : exLst) {
            // The list that is returned holds clones made with clone() on each original. The
            // originals in exLst are not returned.
            tkt = (OECustomTicket) aExLst.clone();
            retLst.add(tkt);

            name = tkt.getTicketName();
            // Example A's clone ends up named "Example 1 - Vertical Style A". A ticket with an
            // empty name would get only "Example n", but every builder here sets a non-empty name.
            if (Util.isNotEmpty(name)) {
                name = "Example " + Integer.toString(exNum) + " - " + name;
                tkt.setTicketName(name);
            } else
                tkt.setTicketName("Example " + Integer.toString(exNum));

            // This increments once per ticket, so numbering stays in step with list position.
            exNum++;
        }

        // The list holds five clones in the order A to E.
        return retLst;
    }

}
