/*
 * Defines the string keys that name order-ticket components and layout markers, and builds five
 * example stock ticket layouts from them. Each private builder fills a CustomRowTicket with rows
 * or a CustomColumnTicket with columns of keys, sets alignments, and optionally adds a button bar
 * and other options. getExampleCustomTickets runs all five builders in a fixed order and stamps
 * each result with a negative ticket key, the system flag and the STOCK security type. It then
 * returns clones renamed with a numbered "Stock Example" prefix. getLayoutFieldDefMap hands
 * callers the field definition map kept by OrderEntryView.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.oe.OrderEntryView;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * component key definitions for stock tickets
 */
public class OECustomStockTicketDefs {

    // special layout elements
    public static final String CTF_SPACER = "spacer";
    /**
     * CTF_SPACER and CTF_SPLIT appear in the row, column and button-bar key arrays below alongside
     * component keys, and they can be repeated within one array.
     */
    public static final String CTF_SPLIT = "split";

    // labeled text fields
    public static final String CTF_ACCOUNT_FIELD = "field.account";
    public static final String CTF_REF_ID_FIELD = "field.refid";
    public static final String CTF_SYMBOL_FIELD = "field.symbol";
    public static final String CTF_SYMBOL_DESC = "field.symbol.desc";
    public static final String CTF_TARGET_SUMMARY = "field.target.summary";
    public static final String CTF_DESTINATION_FIELD = "field.destination";
    public static final String CTF_BROKER_STRATEGY_FIELD = "field.broker.strategy";
    public static final String CTF_ORDER_TYPE_FIELD = "field.order.type";
    public static final String CTF_EXPIRE_FIELD = "field.expire";

    /**
     * The keypad's layout and click values come from field properties that customTicketExampleD
     * sets with putFieldProperty under this key.
     */
    public static final String CTF_SIZE_KEYPAD = "field.size.keypad";
    // text fields
    public static final String CTF_SIZE_FIELD = "field.size";
    public static final String CTF_LIMIT_PRICE_FIELD = "field.limit.price";
    public static final String CTF_STOP_PRICE_FIELD = "field.stop.price";
    public static final String CTF_DISPLAY_SIZE_FIELD = "field.display";
    // big buttons
	public static final String CTF_SIZE_FIELD_BIG = "field.size.bigButton";
    public static final String CTF_LIMIT_PRICE_FIELD_BIG = "field.limit.price.bigButton";
    public static final String CTF_STOP_PRICE_FIELD_BIG = "field.stop.price.bigButton";
    public static final String CTF_DISPLAY_SIZE_FIELD_BIG = "field.display.bigButton";

	// dual field
    public static final String CTF_BUY_LIMIT_PRICE_FIELD = "field.buy.limit.price";
    public static final String CTF_SELL_LIMIT_PRICE_FIELD = "field.sell.limit.price";
    // dual big button
    public static final String CTF_BUY_LIMIT_PRICE_FIELD_BIG = "field.buy.limit.price.bigButton";
    public static final String CTF_SELL_LIMIT_PRICE_FIELD_BIG = "field.sell.limit.price.bigButton";

    // generic buttons
    // components with a 'price' target (last/bid/ask)
    public static final String CTF_LAST_PRICE_BUTTON = "price.button.last";
    public static final String CTF_BID_PRICE_BUTTON = "price.button.bid";
    public static final String CTF_ASK_PRICE_BUTTON = "price.button.ask";

    public static final String CTF_PEGGING_FIELD = "field.pegging";
    public static final String CTF_PEG_OFFSET_FIELD = "field.peg.offset";
    public static final String CTF_MIN_FILL_FIELD = "field.min.fill";
    public static final String CTF_CANCEL_LAST_BUTTON = "button.cancel.last";
    public static final String CTF_CANCEL_ALL_BUTTON = "button.cancel.all";
    public static final String CTF_CANCEL_SYMBOL_BUTTON = "button.cancel.symbol";
    public static final String CTF_CHANGE_ORDER_BUTTON = "button.submitChangeOrder";

    // order side buttons
    public static final String CTF_BUY_BUTTON = "button.buy";
    public static final String CTF_BUY_BID_BUTTON = "button.buy.bid";
    public static final String CTF_BUY_ASK_BUTTON = "button.buy.ask";
    public static final String CTF_BUY_MKT_BUTTON = "button.buy.mkt";

    public static final String CTF_BUY_COVER_BUTTON = "button.buycover";
    public static final String CTF_BUY_COVER_BID_BUTTON = "button.buycover.bid";
    public static final String CTF_BUY_COVER_ASK_BUTTON = "button.buycover.ask";
    public static final String CTF_BUY_COVER_MKT_BUTTON = "button.buycover.mkt";

    public static final String CTF_SELL_BUTTON = "button.sell";
    public static final String CTF_SELL_BID_BUTTON = "button.sell.bid";
    public static final String CTF_SELL_ASK_BUTTON = "button.sell.ask";
    public static final String CTF_SELL_MKT_BUTTON = "button.sell.mkt";

    public static final String CTF_SELL_SHORT_BUTTON = "button.sellshort";
    public static final String CTF_SELL_SHORT_BID_BUTTON = "button.sellshort.bid";
    public static final String CTF_SELL_SHORT_ASK_BUTTON = "button.sellshort.ask";
    public static final String CTF_SELL_SHORT_MKT_BUTTON = "button.sellshort.mkt";

    // side offset buttons
    public static final String CTF_SSX_BUTTON = "button.ssx";

    // side toggle buttons
    public static final String CTF_BUY_TOGGLE_BUTTON = "toggle.button.buy";
    public static final String CTF_SELL_TOGGLE_BUTTON = "toggle.button.sell";
    public static final String CTF_BUY_COVER_TOGGLE_BUTTON = "toggle.button.buycover";
    public static final String CTF_SELL_SHORT_TOGGLE_BUTTON = "toggle.button.sellshort";
    public static final String CTF_BUY_SIDES_TOGGLE_BUTTON = "toggle.button.buySides";
    public static final String CTF_SELL_SIDES_TOGGLE_BUTTON = "toggle.button.sellSides";


    public static final String CTF_QUANTITY_CALCULATOR = "button.quantity.calculator";

    public static final String CTF_DISCR_QTY_FIELD = "field.disc.qty";

    public static final String CTF_DISPLAY_RANGE_FIELD = "field.display.name";

    public static final String CTF_DISCR_OFFSET_FIELD = "field.display.offset";

    public static final String CTF_PRIORITY_FIELD = "field.priority";

    public static final String CTF_PREF_MM_FIELD = "field.pref.mm";

    public static final String CTF_DISPLAY_PRICE_FIELD = "field.display.price";

    public static final String CTF_SESSIONS_FIELD = "field.sessions";

    // generic radio/check/combo buttons
    public static final String CTF_ACCOUNT_TYPE_BUTTON = "button.account.type";
    public static final String CTF_PART_AON_BUTTON = "button.part";
    public static final String CTF_SOLICITED_CHECKBOX = "checkbox.solicited";
    public static final String CTF_PROACTIVE_CHECKBOX = "checkbox.proactive";
    public static final String CTF_TRADE_TYPE_COMBOBOX = "field.tradeType.combo";

    // order ticket buttons
    public static final String CTF_CLEAR_BUTTON = "button.clear";
    public static final String CTF_SEND_BUTTON = "button.send";

    public static final String CTF_HELD_CHECKBOX = "checkbox.held";
    public static final String CTF_SPECIAL_INSTRUCTIONS = "field.special.instructions";
    public static final String CTF_MEMO_FIELD = "field.memo";

    public static final String CTF_CUSTOM_TEXT1 = "field.custom.text1";
    public static final String CTF_CUSTOM_TEXT2 = "field.custom.text2";
    public static final String CTF_CUSTOM_TEXT3 = "field.custom.text3";
    public static final String CTF_SUB_ACCOUNT = "field.subAccount";

    public static final String CTF_SHORT_LOCATE = "field.short.locate";
    public static final String CTF_AUTO_BORROW = "button.auto.borrow";


    public static final String CTF_CREATE_TARGET_CHECKBOX = "checkbox.create.target";
    public static final String CTF_COMPLIANCE_OVERRIDE_CHECKBOX = "checkbox.compliance.override";
	public static final String CTF_SETTLEMENT_CURRENCY = "field.settlement.currency";
    public static final String CTF_URGENCY = "field.p72.dr.urgency";

    public static final String CTF_TARGET_PLUGIN_PANEL = "target.plugin.panel";

    public static final String CTF_PMS_PRETRADE_COMPLIANCE = "field.pms.pretade.compliance.plugin";

    public static final String CTF_SETTLEMENT_TYPE_COMBOBOX = "field.settlementtype.combo";



    /**
     * The private constructor prevents instances; every member is static and is reached through
     * the class.
     */
    private OECustomStockTicketDefs() {
    }

    /**
     * Delegates to OrderEntryView, so the map returned is whatever that class holds; nothing is
     * built or filtered here.
     */
    public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
        return OrderEntryView.getLayoutFieldDefMap();
    }

    /**
     * Builds a two-row layout with 7 order fields in row 1 and 8 price and peg keys in row 2, both
     * rows set to fill. It adds a filled button bar whose two CTF_SPLIT entries cut it into three
     * groups: buy and buy cover, sell and sell short, and the two cancel buttons. The expert panel
     * is turned off.
     */
    private static CustomRowTicket customTicketExampleA() {
        CustomRowTicket customTicket = new CustomRowTicket();
        customTicket.setTicketName("Alternate Style Ticket");
        String[] row1Keys = new String[]{
                CTF_SYMBOL_FIELD,
                CTF_SIZE_FIELD,
                CTF_DESTINATION_FIELD,
                CTF_BROKER_STRATEGY_FIELD,
                CTF_ORDER_TYPE_FIELD,
                CTF_LIMIT_PRICE_FIELD,
                CTF_STOP_PRICE_FIELD,
        };
        // key1 is just CTF_PEGGING_FIELD, so row 2 has the same content as row 2 of example C.
        String key1 = CTF_PEGGING_FIELD;
        String[] row2Keys = new String[]{
                CTF_LAST_PRICE_BUTTON,
                CTF_BID_PRICE_BUTTON,
                CTF_ASK_PRICE_BUTTON,
                key1,
                CTF_PEG_OFFSET_FIELD,
                CTF_DISPLAY_SIZE_FIELD,
                CTF_MIN_FILL_FIELD,
                CTF_EXPIRE_FIELD,
        };
        // Holds one alignment entry per row, in the order the rows are added below.
        String[] rowAlignments = new String[]{
                "fill",
                "fill",
        };

        // Rows are added in display order, so the first addRowKeys call becomes the top row and
        // takes rowAlignments[0].
        customTicket.addRowKeys(row1Keys);
        customTicket.addRowKeys(row2Keys);
        customTicket.setRowAlignments(rowAlignments);

        customTicket.setHasButtonBar(true);

        String[] buttonBarKeys = new String[]{
                CTF_BUY_BUTTON,
                CTF_BUY_COVER_BUTTON,
                CTF_SPLIT,
                CTF_SELL_BUTTON,
                CTF_SELL_SHORT_BUTTON,
                CTF_SPLIT,
                CTF_CANCEL_LAST_BUTTON,
                CTF_CANCEL_SYMBOL_BUTTON,
        };

        customTicket.setButtonBarKeys(buttonBarKeys);
        customTicket.setButtonBarAlignment(OECustomTicket.Align.FILL);

        customTicket.setHasExpertPanel(false);
        return customTicket;
    }

    /**
     * Puts the four side buttons directly into row 1 around the symbol, size, destination and
     * strategy fields, so no button bar is needed. setHasButtonBar(false) is used and no
     * button-bar keys are set.
     */
    private static CustomRowTicket customTicketExampleB() {
        CustomRowTicket customTicket = new CustomRowTicket();
        customTicket.setTicketName("Simple Style Ticket");
        String[] row1Keys = new String[]{
                CTF_BUY_BUTTON,
                CTF_BUY_COVER_BUTTON,
                CTF_SYMBOL_FIELD,
                CTF_SIZE_FIELD,
                CTF_DESTINATION_FIELD,
                CTF_BROKER_STRATEGY_FIELD,
                CTF_SELL_BUTTON,
                CTF_SELL_SHORT_BUTTON,
        };

        String[] row2Keys = new String[]{
                CTF_ORDER_TYPE_FIELD,
                CTF_LIMIT_PRICE_FIELD,
                CTF_STOP_PRICE_FIELD,
                CTF_EXPIRE_FIELD,
        };
        // row alignment: 'fill' for row1Keys, 'center' for row2Keys
        String[] rowAlignments = new String[]{
                "fill",
                "center",
        };

        customTicket.addRowKeys(row1Keys);
        customTicket.addRowKeys(row2Keys);
        customTicket.setRowAlignments(rowAlignments);

        customTicket.setHasButtonBar(false);
        customTicket.setHasExpertPanel(false);
        return customTicket;
    }

    private static CustomRowTicket customTicketExampleC() {
        CustomRowTicket customTicket = new CustomRowTicket();
        // show different name for standard (Feature 55 not enabled) ticket
        if (UserData.getMasterUser().isFeatureEnabled(55)) {
            // Only the name depends on the master user's feature check; the rows and button bar
            // below are identical in both branches.
            customTicket.setTicketName("Pro Style Ticket");
        } else {
            customTicket.setTicketName("Side/Send Style Ticket");

        }
        String[] row1Keys = new String[]{
                CTF_SYMBOL_FIELD,
                CTF_SIZE_FIELD,
                CTF_ORDER_TYPE_FIELD,
                CTF_LIMIT_PRICE_FIELD,
                CTF_STOP_PRICE_FIELD,
                CTF_DESTINATION_FIELD,
                CTF_BROKER_STRATEGY_FIELD,
        };
        String[] row2Keys = new String[]{
                CTF_LAST_PRICE_BUTTON,
                CTF_BID_PRICE_BUTTON,
                CTF_ASK_PRICE_BUTTON,
                CTF_PEGGING_FIELD,
                CTF_PEG_OFFSET_FIELD,
                CTF_DISPLAY_SIZE_FIELD,
                CTF_MIN_FILL_FIELD,
                CTF_EXPIRE_FIELD,
        };
        String[] rowAlignments = new String[]{
                "fill",
                "fill",
        };

        customTicket.addRowKeys(row1Keys);
        customTicket.addRowKeys(row2Keys);
        customTicket.setRowAlignments(rowAlignments);
        customTicket.setHasButtonBar(true);
        // In this bar the side buttons are replaced by a trade-type combo box and Clear/Send. A
        // spacer sits after the combo, and a split separates Clear/Send from the three cancel
        // buttons.
        String[] buttonBarKeys = new String[]{
                CTF_TRADE_TYPE_COMBOBOX,
                CTF_SPACER,
                CTF_CLEAR_BUTTON,
                CTF_SEND_BUTTON,
                CTF_SPLIT,
                CTF_CANCEL_LAST_BUTTON,
                CTF_CANCEL_SYMBOL_BUTTON,
                CTF_CANCEL_ALL_BUTTON,
        };

        customTicket.setButtonBarKeys(buttonBarKeys);
        customTicket.setButtonBarAlignment(OECustomTicket.Align.FILL);
        customTicket.setHasExpertPanel(false);

        return customTicket;
    }

    /**
     * Builds the big-button layout. Row 1 spaces the symbol, destination, strategy and order-type
     * fields and the clear button with spacers. Row 2 holds the size keypad and the four bigButton
     * fields. Besides horizontal alignments, this is the only example that sets vertical row
     * alignments, custom labels and field properties.
     */
    private static CustomRowTicket customTicketExampleD() {
        CustomRowTicket customTicket = new CustomRowTicket();

        customTicket.setTicketName("Big Buttons");

        String[] row1Keys = new String[]{
                CTF_SYMBOL_FIELD,
                CTF_SPACER,
                CTF_DESTINATION_FIELD,
                CTF_SPACER,
                CTF_BROKER_STRATEGY_FIELD,
                CTF_SPACER,
                CTF_ORDER_TYPE_FIELD,
                CTF_SPACER,
                CTF_CLEAR_BUTTON,
        };

        String[] row2Keys = new String[]{
                CTF_SIZE_KEYPAD,
                CTF_SPACER,
                CTF_SIZE_FIELD_BIG,
                CTF_LIMIT_PRICE_FIELD_BIG,
                CTF_STOP_PRICE_FIELD_BIG,
                CTF_DISPLAY_SIZE_FIELD_BIG,
        };
        String[] rowAlignments = new String[]{
                "fill",
                "center",
        };
        // Parallel to rowAlignments: entry 0 applies to row 1 and entry 1 to row 2, so row 1 fills
        // vertically and row 2 is centered.
        String[] verticalAlignments = new String[]{
                "fill",
                "center",
        };

        customTicket.addRowKeys(row1Keys);
        customTicket.addRowKeys(row2Keys);
        customTicket.setRowAlignments(rowAlignments);
        customTicket.setRowVerticalAlignments(verticalAlignments);

        // The bar opens with a split, puts the bid and ask price buttons in a group, then ends
        // with buy and sell separated by a spacer.
        String[] buttonBarKeys = new String[]{
                CTF_SPLIT,
                CTF_BID_PRICE_BUTTON,
                CTF_ASK_PRICE_BUTTON,
                CTF_SPLIT,
                CTF_BUY_BUTTON,
                CTF_SPACER,
                CTF_SELL_BUTTON,
        };
        customTicket.setHasButtonBar(true);
        customTicket.setButtonBarKeys(buttonBarKeys);
        customTicket.setButtonBarAlignment(OECustomTicket.Align.FILL);
        // Custom labels are switched on before the single custom label, "Clear", is attached to
        // the clear button key.
        customTicket.setUseCustomLabels(true);
        customTicket.setCustomLabel(CTF_CLEAR_BUTTON, "Clear");
        customTicket.setHasExpertPanel(false);

        // 2x2 keypad for the size field, clicks add/subtract the row/column values
        customTicket.putFieldProperty(CTF_SIZE_KEYPAD, "custom", Boolean.TRUE.toString());
        // Every property value is stored as a string, hence Integer.toString and
        // Boolean.TRUE.toString. rows=2 and columns=2 give the 2x2 grid, and clearButton is
        // "true".
        customTicket.putFieldProperty(CTF_SIZE_KEYPAD, "rows", Integer.toString(2));
        customTicket.putFieldProperty(CTF_SIZE_KEYPAD, "columns", Integer.toString(2));
        customTicket.putFieldProperty(CTF_SIZE_KEYPAD, "clearButton", Boolean.TRUE.toString());

        customTicket.putFieldProperty(CTF_SIZE_KEYPAD, "clickMode.", "add-subtract");
        // Three values are stored under the indexed keys rcValue.0 to rcValue.2 as "10", "100" and
        // "1000"; the add-subtract click mode above is set under the key "clickMode.".
        customTicket.putFieldProperty(CTF_SIZE_KEYPAD, "rcValue.0", Integer.toString(10));
        customTicket.putFieldProperty(CTF_SIZE_KEYPAD, "rcValue.1", Integer.toString(100));
        customTicket.putFieldProperty(CTF_SIZE_KEYPAD, "rcValue.2", Integer.toString(1000));

        return customTicket;
    }

    /**
     * Builds a column layout in place of rows, with two columns of eight keys each. Order fields
     * and a spacer fill column 1; display size, pegging, offset, expiry, a spacer and the three
     * price buttons fill column 2. Labels are right-aligned, and a filled button bar holds buy/buy
     * cover and sell/sell short split into two groups.
     */
    private static CustomColumnTicket customTicketExampleE() {
        CustomColumnTicket customTicket = new CustomColumnTicket();

        customTicket.setTicketName("Column Layout Style");


        String[] neoColumn1Keys = new String[]{
                CTF_SYMBOL_FIELD,
                CTF_SIZE_FIELD,
                CTF_DESTINATION_FIELD,
                CTF_BROKER_STRATEGY_FIELD,
                CTF_SPACER,
                CTF_ORDER_TYPE_FIELD,
                CTF_LIMIT_PRICE_FIELD,
                CTF_STOP_PRICE_FIELD,
        };

        String key1 = CTF_PEGGING_FIELD;
        String[] neoColumn2Keys = new String[]{
                CTF_DISPLAY_SIZE_FIELD,
                key1,
                CTF_PEG_OFFSET_FIELD,
                CTF_EXPIRE_FIELD,
                CTF_SPACER,
                CTF_LAST_PRICE_BUTTON,
                CTF_BID_PRICE_BUTTON,
                CTF_ASK_PRICE_BUTTON,
        };
        // Columns are added left to right in call order; no row or column alignments are set for
        // this ticket.
        customTicket.addColumnKeys(neoColumn1Keys);
        customTicket.addColumnKeys(neoColumn2Keys);

        customTicket.setHasButtonBar(true);
        customTicket.setLabelAlignment(OECustomTicket.Align.RIGHT);

        String[] neobuttonBarKeys = new String[]{
                CTF_BUY_BUTTON,
                CTF_BUY_COVER_BUTTON,
                CTF_SPLIT,
                CTF_SELL_BUTTON,
                CTF_SELL_SHORT_BUTTON,
        };

        customTicket.setButtonBarKeys(neobuttonBarKeys);
        customTicket.setButtonBarAlignment(OECustomTicket.Align.FILL);
        customTicket.setHasExpertPanel(false);
        return customTicket;

    }

    /**
     * Returns clones of the five examples in the fixed order A to E. Every call rebuilds them from
     * scratch, so callers get fresh objects each time.
     */
    public static List<OECustomTicket> getExampleCustomTickets() {
        // make new ticket objects for example custom ticket template.
        List<OECustomTicket> customTicketList = new ArrayList<OECustomTicket>();


        customTicketList.add(customTicketExampleA());
        customTicketList.add(customTicketExampleB());
        customTicketList.add(customTicketExampleC());
        customTicketList.add(customTicketExampleD());
        customTicketList.add(customTicketExampleE());

        // create differing ticket-keys for example custom tickets (negative number)
        int exampleNumber = 1;
        // Ticket keys count down from -1001. Example A gets -1000 - 1 = -1001 and example E gets
        // -1000 - 5 = -1005, so the five keys never coincide with each other and are all negative.
        for (OECustomTicket customTicket : customTicketList) {
            int ticketKeyNumber = -1000 - exampleNumber;
            customTicket.setTicketKey(Integer.toString(ticketKeyNumber));
            // The system flag makes OECustomTicketComparator sort these tickets ahead of every
            // non-system ticket before it compares names.
            customTicket.setSystemTicket(true);
            customTicket.setSecurityType(OECustomTicket.SecurityType.STOCK);
            exampleNumber++;
        }
        List<OECustomTicket> stockTemplateTicketList = new ArrayList<OECustomTicket>();

        // make clones of the ticket objects to return
        exampleNumber = 1;
        for (OECustomTicket customTicket : customTicketList) {
            // Cloning happens after the keys, flags and type are set on the originals. Only the
            // clones are renamed and returned, and the originals in customTicketList are not
            // returned.
            OECustomTicket neoCustomTicket = (OECustomTicket) customTicket.clone();
            stockTemplateTicketList.add(neoCustomTicket);
            String ticketName = neoCustomTicket.getTicketName();
            // For example, C yields "Stock Example 3 - Pro Style Ticket" or "Stock Example 3 -
            // Side/Send Style Ticket", depending on the feature check. A name that Util.isNotEmpty
            // rejects would produce only "Stock Example N".
            if (Util.isNotEmpty(ticketName)) {
                neoCustomTicket.setTicketName("Stock Example " + Integer.toString(exampleNumber) + " - " + ticketName);
            } else {
                neoCustomTicket.setTicketName("Stock Example " + Integer.toString(exampleNumber));
            }
            exampleNumber++;
        }

        return stockTemplateTicketList;
    }

}
