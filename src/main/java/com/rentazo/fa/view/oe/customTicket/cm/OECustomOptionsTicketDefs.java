/*
 * Defines the string keys that name each element an options order ticket layout can place, and
 * builds a set of sample layouts from those keys. Each private builder creates a row-based or
 * column-based ticket, fills it with ordered arrays of keys, sets alignments and button-bar
 * contents, and for some tickets sets labels and keypad properties, then returns it.
 * getExampleCustomTickets calls the four builders in a fixed order and stamps each ticket with a
 * negative key, the system flag and the options security type. It then returns clones of those
 * tickets, renamed with a numbered prefix. The element definitions behind the keys come from
 * OptionsTicket through getLayoutFieldDefMap, not from this class.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constant's value is the string a layout array stores to pick an element. The builders below
 * refer to the constants through the class name and pass them, in display order, to
 * CustomRowTicket or CustomColumnTicket.
 */
public class OECustomOptionsTicketDefs {
    /*
     * Standard elements supported to build a custom ticket
     */

    public static final String CTF_SPACER = "spacer";                           // EMPTY SPACE (can be used to simulate radios, labels, ETC.)
    /**
     * Examples A and B use this key inside their button-bar key lists, between a left group and a
     * right group. Example C puts it in an ordinary row, because that ticket has no button bar.
     */
    public static final String CTF_SPLIT = "split";                             // SPLITS BUTTON-BAR WHEN BUTTONS ARE ON THE RIGHT
    public static final String CTF_ACCOUNT_FIELD = "field.account";             // ACCOUNT FIELD
    public static final String CTF_REF_ID_FIELD = "field.refid";                // REFERENCE ID FIELD
    /**
     * This holds the same string as CTF_SYMBOL_FIELD on the next line, so either constant selects
     * the same element, and a map keyed by these strings sees them as one key.
     */
    public static final String CTF_UNDERLIER_FIELD = "field.symbol";            // UNDERLIER FIELD
    public static final String CTF_SYMBOL_FIELD = "field.symbol";               // CODE FIELD
    public static final String CTF_SYMBOL_DESC = "field.symbol.desc";           // SYMBOL DESC FIELD
    public static final String CTF_EXPIRATION_FIELD = "field.option.expiration";// EXPIRATION FIELD
    public static final String CTF_STRIKE_FIELD = "field.option.strike";         // STRIKE FIELD
    public static final String CTF_STRIKE_STYLE2_FIELD = "field.option.strike.style2"; // STRIKE FIELD STYLE2
    public static final String CTF_CALL_PUT_BUTTON = "button.call.put";         // CALL/PUT BUTTON (FOR A SINGLE-ROW LAYOUT)
    public static final String CTF_CALL_PUT_RADIOS = "radio.call.put";          // CALL/PUT RADIOS (FOR A MULTI-ROW LAYOUT)
    public static final String CTF_POSITION_OPEN_CLOSE = "field.open.close.position";  // POSITION OPEN/CLOSE BUTTON-BAR
    public static final String CTF_EQUITY_POSITION = "field.equity.position";   // EQUITY POSITION FIELD
    public static final String CTF_FILL_COMBO = "field.fill.combo";             // FILL COMBO
    public static final String CTF_DESTINATION_FIELD = "field.destination";
    public static final String CTF_BROKER_STRATEGY_FIELD = "field.broker.strategy";
    public static final String CTF_ORDER_TYPE_FIELD = "field.order.type";
    public static final String CTF_EXPIRE_FIELD = "field.expire";
    public static final String CTF_SIZE_KEYPAD = "field.size.keypad";           // SIZE KEYPAD
    public static final String CTF_SIZE_FIELD = "field.size";                   // SIZE FIELD
    public static final String CTF_LIMIT_PRICE_FIELD = "field.limit.price";     // LIMIT PRICE FIELD
    public static final String CTF_STOP_PRICE_FIELD = "field.stop.price";       // STOP PRICE FIELD
    public static final String CTF_DISPLAY_SIZE_FIELD = "field.display";        // DISPLAY SIZE FIELD

    /**
     * The bigButton keys are separate strings from their plain counterparts, so a layout picks a
     * style for each element by choosing the key. Example A uses the big size, limit and stop
     * fields; the other examples use the plain ones.
     */
    public static final String CTF_SIZE_FIELD_BIG = "field.size.bigButton";                   // SIZE FIELD
    public static final String CTF_LIMIT_PRICE_FIELD_BIG = "field.limit.price.bigButton";     // LIMIT PRICE FIELD
    public static final String CTF_STOP_PRICE_FIELD_BIG = "field.stop.price.bigButton";       // STOP PRICE FIELD
    public static final String CTF_DISPLAY_SIZE_FIELD_BIG = "field.display.bigButton";        // DISPLAY SIZE FIELD

    public static final String CTF_BUY_LIMIT_PRICE_FIELD = "field.buy.limit.price";              // BUY LIMIT PRICE FIELD
    public static final String CTF_SELL_LIMIT_PRICE_FIELD = "field.sell.limit.price";            // SELL LIMIT PRICE FIELD
    public static final String CTF_BUY_LIMIT_PRICE_FIELD_BIG = "field.buy.limit.price.bigButton";              // BIG-BUTTON BUY LIMIT PRICE FIELD
    public static final String CTF_SELL_LIMIT_PRICE_FIELD_BIG = "field.sell.limit.price.bigButton";            // BIG-BUTTON SELL LIMIT PRICE FIELD

    public static final String CTF_LAST_PRICE_BUTTON = "price.button.last";     // LAST PRICE BUTTON
    public static final String CTF_BID_PRICE_BUTTON = "price.button.bid";       // BID PRICE BUTTON
    public static final String CTF_ASK_PRICE_BUTTON = "price.button.ask";       // ASK PRICE BUTTON
    public static final String CTF_ORDER_SUMMARY = "order.summary";             // ORDER SUMMARY BUTTON
    public static final String CTF_BUY_SELL_RADIOS = "radio.buy.sell";          // BUY/SELL RADIOS
    public static final String CTF_BUY_SELL_BUTTON = "button.buy.sell";         // BUY/SELL BUTTON
    public static final String CTF_BUY_BUTTON = "button.buy";                   // SINGLE BUY BUTTON (OPTIONS DYNAMIC BUTTON)
    public static final String CTF_BUY_BID_BUTTON = "button.buy.bid";           // BUY @ BID BUTTON
    public static final String CTF_BUY_ASK_BUTTON = "button.buy.ask";           // BUY @ ASK BUTTON
    public static final String CTF_BUY_MKT_BUTTON = "button.buy.mkt";           // BUY @ MKT BUTTON
    public static final String CTF_SELL_BUTTON = "button.sell";                 // SINGLE SELL BUTTON (OPTIONS DYNAMIC BUTTON)
    public static final String CTF_SELL_BID_BUTTON = "button.sell.bid";         // SELL @ BID BUTTON
    public static final String CTF_SELL_ASK_BUTTON = "button.sell.ask";         // SELL @ ASK BUTTON
    public static final String CTF_SELL_MKT_BUTTON = "button.sell.mkt";         // SELL @ MKT BUTTON
    public static final String CTF_BUY_OPEN_BUTTON = "button.buy.open";         // BUY OPEN BUTTON
    public static final String CTF_BUY_CLOSE_BUTTON = "button.buy.close";       // BUY CLOSE BUTTON
    public static final String CTF_BUY_BID_OPEN_BUTTON = "button.buy.bid.open"; // BUY BID OPEN BUTTON
    public static final String CTF_BUY_ASK_OPEN_BUTTON = "button.buy.ask.open"; // BUY ASK OPEN BUTTON
    public static final String CTF_BUY_BID_CLOSE_BUTTON = "button.buy.bid.close"; // BUY BID CLOSE BUTTON
    public static final String CTF_BUY_ASK_CLOSE_BUTTON = "button.buy.ask.close"; // BUY ASK CLOSE BUTTON
    public static final String CTF_SELL_OPEN_BUTTON = "button.sell.open";       // SELL OPEN BUTTON
    public static final String CTF_SELL_CLOSE_BUTTON = "button.sell.close";     // SELL CLOSE BUTTON
    public static final String CTF_SELL_BID_OPEN_BUTTON = "button.sell.bid.open"; // SELL BID OPEN BUTTON
    public static final String CTF_SELL_ASK_OPEN_BUTTON = "button.sell.ask.open"; // SELL ASK OPEN BUTTON
    public static final String CTF_SELL_BID_CLOSE_BUTTON = "button.sell.bid.close"; // SELL BID CLOSE BUTTON
    public static final String CTF_SELL_ASK_CLOSE_BUTTON = "button.sell.ask.close"; // SELL ASK CLOSE BUTTON

    public static final String CTF_BUY_TOGGLE_BUTTON = "toggle.button.buy";     // BUY TOGGLE BUTTON
    public static final String CTF_SELL_TOGGLE_BUTTON = "toggle.button.sell";   // SELL TOGGLE BUTTON

    public static final String CTF_SIDE_POSITION_COMBO = "field.side.position.combo";  // SIDE-POSITION COMBO
    public static final String CTF_CLEAR_BUTTON = "button.clear";               // CLEAR BUTTON
    public static final String CTF_SEND_BUTTON = "button.send";                 // SEND BUTTON
    public static final String CTF_HELD_CHECKBOX = "checkbox.held";             // HELD CHECKBOX
    public static final String CTF_SPECIAL_INSTRUCTIONS = "field.special.instructions"; // SPECIAL INSTRUCTIONS FIELD
    public static final String CTF_CREATE_TARGET_CHECKBOX = "checkbox.create.target";  // CREATE TARGET CHECKBOX
    public static final String CTF_COMPLIANCE_OVERRIDE_CHECKBOX = "checkbox.compliance.override";  // OVERRIDE PRE-TRADE COMPLIANCE CHECKBOX
    public static final String CTF_MEMO_FIELD = "field.memo";                   // MEMO FIELD
    public static final String CTF_CUSTOM_TEXT1 = "field.custom.text1";         // CUSTOM TEXT1 FIELD
    public static final String CTF_CUSTOM_TEXT2 = "field.custom.text2";         // CUSTOM TEXT2 FIELD
    public static final String CTF_CUSTOM_TEXT3 = "field.custom.text3";         // CUSTOM TEXT3 FIELD
    public static final String CTF_SUB_ACCOUNT = "field.subAccount";            // CUSTOM SubAccount FIELD
    public static final String CTF_OPTION_TYPE_INDICATOR = "field.optionTypeIndicator";  // OPTION TYPE INDICATOR
    public static final String CTF_CHANGE_ORDER_BUTTON = "button.submitChangeOrder";    // CHANGE ORDER BUTTON
    public static final String CTF_URGENCY = "field.p72.dr.urgency";                    // URGENCY

    public static final String CTF_COMMODITY_RISK_FIELD = "field.commodity.risk";

    public static final String CTF_TARGET_PLUGIN_PANEL = "target.plugin.panel";       // INTEGRATED TARGET INVESTMENT PLUGIN

    /* Pre-trade compliance plugin */
    public static final String CTF_PMS_PRETRADE_COMPLIANCE = "field.pms.pretade.compliance.plugin";

    /**
     * The constructor is private, so the class is used only through its constants and static
     * methods.
     */
    private OECustomOptionsTicketDefs() {
    }

    /**
     * Delegates to OptionsTicket, so the definition for each key lives there; this class adds no
     * entries of its own.
     */
    public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
        return OptionsTicket.getLayoutFieldDefMap();
    }



    /*
     *  Example Custom Tickets follow...
     */


    /*
     * EXAMPLE A : "Big Buttons"
     */

    private static CustomRowTicket customTicketExampleA() {
        // Example A builds three rows. Spacer keys sit between most entries, and ROW2 has two
        // spacers in a row in two places: after the order type and before the three price buttons.
        CustomRowTicket customTicket = new CustomRowTicket();
        customTicket.setTicketName("Big Buttons");

            // ROW0 has five entries: symbol, expiration and strike, separated by two spacers.
            final String ROW0[] = {OECustomOptionsTicketDefs.CTF_SYMBOL_FIELD,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_EXPIRATION_FIELD,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_STRIKE_FIELD};

            // ROW1 has 11 entries: six order and position elements alternating with five spacers.
            final String ROW1[] = {OECustomOptionsTicketDefs.CTF_DESTINATION_FIELD,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_BROKER_STRATEGY_FIELD,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_EXPIRE_FIELD,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_FILL_COMBO,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_POSITION_OPEN_CLOSE,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_EQUITY_POSITION};

            // ROW2 has 13 entries: eight elements and five spacers, ending with the last, bid and
            // ask price buttons.
            final String ROW2[] = {OECustomOptionsTicketDefs.CTF_ORDER_TYPE_FIELD,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_SIZE_FIELD_BIG,
                                   OECustomOptionsTicketDefs.CTF_LIMIT_PRICE_FIELD_BIG,
                                   OECustomOptionsTicketDefs.CTF_STOP_PRICE_FIELD_BIG,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_SPACER,
                                   OECustomOptionsTicketDefs.CTF_LAST_PRICE_BUTTON,
                                   OECustomOptionsTicketDefs.CTF_BID_PRICE_BUTTON,
                                   OECustomOptionsTicketDefs.CTF_ASK_PRICE_BUTTON};

            // Three entries, one for each of the three rows added below; every row is centered
            // horizontally.
            final String rowAligns[] = { "center", "center", "center" };
            // The vertical list also has three entries: the first two are fill and the third is
            // top.
            final String rowVertAligns[] = { "fill", "fill", "top" };

        // Rows are added in the order ROW0, ROW1, ROW2. Each alignment array set afterwards has as
        // many entries as there are rows.
        customTicket.addRowKeys(ROW0);
        customTicket.addRowKeys(ROW1);
        customTicket.addRowKeys(ROW2);

        customTicket.setRowAlignments(rowAligns);
        customTicket.setRowVerticalAlignments(rowVertAligns);

        customTicket.setHasButtonBar(true);
        // Order summary comes before the split key and the combined buy/sell button after it, so
        // the two land on opposite sides of the split.
        final String buttonKeys[] = { OECustomOptionsTicketDefs.CTF_ORDER_SUMMARY,
                                       OECustomOptionsTicketDefs.CTF_SPLIT,
                                       OECustomOptionsTicketDefs.CTF_BUY_SELL_BUTTON };

            customTicket.setButtonBarKeys(buttonKeys);

            // FILL here applies to the button bar; Example E passes CENTER to the same call.
            customTicket.setButtonBarAlignment(OECustomTicket.Align.FILL);
            customTicket.setHasExpertPanel(false);

        // Keys are element constants and values are label text. Custom labels are given for three
        // elements here, and setUseCustomLabels(true) is called after the map is set.
        HashMap<String, String> customLabelMap = new HashMap<String, String>();
            customLabelMap.put(OECustomOptionsTicketDefs.CTF_STOP_PRICE_FIELD_BIG, "Stop Price");
            customLabelMap.put(OECustomOptionsTicketDefs.CTF_DESTINATION_FIELD, "Destination");
            customLabelMap.put(OECustomOptionsTicketDefs.CTF_BROKER_STRATEGY_FIELD, "Strategy");

        customTicket.setCustomLabelMap(customLabelMap);
        customTicket.setUseCustomLabels(true);

        /*
         * Custom Field Properties
         */
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "custom", Boolean.TRUE.toString());
            // Every keypad property is stored as a string, built with Integer.toString or
            // Boolean.toString. Here 3 rows times 2 columns gives 6, and six rcValue entries
            // follow.
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rows", Integer.toString(3));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "columns", Integer.toString(2));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "clearButton", Boolean.FALSE.toString());
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "clickMode.", "replace");
            // The rcValue indexes run from 0 to 5 without gaps, with sizes rising 10, 50, 100,
            // 500, 1000, 5000.
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.0", Integer.toString(10));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.1", Integer.toString(50));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.2", Integer.toString(100));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.3", Integer.toString(500));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.4", Integer.toString(1000));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.5", Integer.toString(5000));

            // The ticket is returned without a key, system flag or security type;
            // getExampleCustomTickets sets those.
            return customTicket;
    }


    /*
     * EXAMPLE B : "Style B Variation"
     */

    private static CustomRowTicket customTicketExampleB() {
        // Example B sets only horizontal row alignments, no vertical ones, and ROW0 is the only
        // row with a spacer.
        CustomRowTicket customTicket = new CustomRowTicket();
        customTicket.setTicketName("Style B Variation");

        // ROW0 has seven entries and holds both the buy/sell radios and the buy/sell button, with
        // call/put shown as radios.
        final String ROW0[] = {OECustomOptionsTicketDefs.CTF_SYMBOL_FIELD,
                                OECustomOptionsTicketDefs.CTF_EXPIRATION_FIELD,
                                OECustomOptionsTicketDefs.CTF_STRIKE_FIELD,
                                OECustomOptionsTicketDefs.CTF_CALL_PUT_RADIOS,
                                OECustomOptionsTicketDefs.CTF_SPACER,
                                OECustomOptionsTicketDefs.CTF_BUY_SELL_RADIOS,
                                OECustomOptionsTicketDefs.CTF_BUY_SELL_BUTTON};

        final String ROW1[] = {OECustomOptionsTicketDefs.CTF_POSITION_OPEN_CLOSE,
                                OECustomOptionsTicketDefs.CTF_DESTINATION_FIELD,
                                OECustomOptionsTicketDefs.CTF_BROKER_STRATEGY_FIELD,
                                OECustomOptionsTicketDefs.CTF_EXPIRE_FIELD,
                                OECustomOptionsTicketDefs.CTF_EQUITY_POSITION};

        final String ROW2[] = {OECustomOptionsTicketDefs.CTF_SIZE_FIELD,
                                OECustomOptionsTicketDefs.CTF_ORDER_TYPE_FIELD,
                                OECustomOptionsTicketDefs.CTF_LIMIT_PRICE_FIELD,
                                OECustomOptionsTicketDefs.CTF_STOP_PRICE_FIELD,
                                OECustomOptionsTicketDefs.CTF_FILL_COMBO};

        // All three rows use fill.
        final String rowAligns[] = { "fill", "fill", "fill" };

        customTicket.addRowKeys(ROW0);
        customTicket.addRowKeys(ROW1);
        customTicket.addRowKeys(ROW2);

        customTicket.setRowAlignments(rowAligns);

        customTicket.setHasButtonBar(true);
        // The button bar holds the symbol description and the order summary on either side of the
        // split. Unlike Example A, the buy/sell button sits in ROW0 instead of the bar.
        final String buttonKeys[] = { OECustomOptionsTicketDefs.CTF_SYMBOL_DESC,
                                       OECustomOptionsTicketDefs.CTF_SPLIT,
                                       OECustomOptionsTicketDefs.CTF_ORDER_SUMMARY };

        customTicket.setButtonBarKeys(buttonKeys);

        customTicket.setButtonBarAlignment(OECustomTicket.Align.FILL);
        customTicket.setHasExpertPanel(false);

        return customTicket;
    }


    /*
     * EXAMPLE C : "Style C Variation"
     */

    private static CustomRowTicket customTicketExampleC() {
        // Example C has four rows and no button bar, so the split key and the order summary go
        // into ROW3 next to the keypad.
        CustomRowTicket customTicket = new CustomRowTicket();
        customTicket.setTicketName("Style C Variation");

        // ROW0 puts the single buy and sell buttons at its two ends, with the contract fields
        // between them. Call/put appears in button form here rather than as radios.
        final String ROW0[] = {OECustomOptionsTicketDefs.CTF_BUY_BUTTON,
                                OECustomOptionsTicketDefs.CTF_SPACER,
                                OECustomOptionsTicketDefs.CTF_SYMBOL_FIELD,
                                OECustomOptionsTicketDefs.CTF_EXPIRATION_FIELD,
                                OECustomOptionsTicketDefs.CTF_STRIKE_FIELD,
                                OECustomOptionsTicketDefs.CTF_CALL_PUT_BUTTON,
                                OECustomOptionsTicketDefs.CTF_SPACER,
                                OECustomOptionsTicketDefs.CTF_SELL_BUTTON};

        final String ROW1[] = {OECustomOptionsTicketDefs.CTF_POSITION_OPEN_CLOSE,
                                OECustomOptionsTicketDefs.CTF_DESTINATION_FIELD,
                                OECustomOptionsTicketDefs.CTF_BROKER_STRATEGY_FIELD,
                                OECustomOptionsTicketDefs.CTF_EXPIRE_FIELD,
                                OECustomOptionsTicketDefs.CTF_EQUITY_POSITION};

        final String ROW2[] = {OECustomOptionsTicketDefs.CTF_SIZE_FIELD,
                                OECustomOptionsTicketDefs.CTF_ORDER_TYPE_FIELD,
                                OECustomOptionsTicketDefs.CTF_LIMIT_PRICE_FIELD,
                                OECustomOptionsTicketDefs.CTF_STOP_PRICE_FIELD,
                                OECustomOptionsTicketDefs.CTF_FILL_COMBO};

        final String ROW3[] = {OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, OECustomOptionsTicketDefs.CTF_SPLIT, OECustomOptionsTicketDefs.CTF_ORDER_SUMMARY};

        // Four entries, matching the four rows added below.
        final String rowAligns[] = { "fill", "fill", "fill", "fill" };

        customTicket.addRowKeys(ROW0);
        customTicket.addRowKeys(ROW1);
        customTicket.addRowKeys(ROW2);
        customTicket.addRowKeys(ROW3);

        customTicket.setRowAlignments(rowAligns);

        // With the bar turned off, no button-bar keys are set for this ticket.
        customTicket.setHasButtonBar(false);
        customTicket.setHasExpertPanel(false);

        /*
         * Custom Field Properties
         */
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "custom", Boolean.TRUE.toString());
            // Here 1 row times 5 columns gives 5, and rcValue.0 through rcValue.4 supply five
            // sizes: 100, 500, 1000, 5000 and 10000.
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rows", Integer.toString(1));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "columns", Integer.toString(5));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "clearButton", Boolean.FALSE.toString());
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "clickMode.", "replace");
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.0", Integer.toString(100));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.1", Integer.toString(500));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.2", Integer.toString(1000));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.3", Integer.toString(5000));
            customTicket.putFieldProperty(OECustomOptionsTicketDefs.CTF_SIZE_KEYPAD, "rcValue.4", Integer.toString(10000));

            return customTicket;
    }


    /*
     * EXAMPLE E : "Column Layout Style"
     */

    private static CustomColumnTicket customTicketExampleE() {
        // Example E uses CustomColumnTicket, so its key arrays are added as columns with
        // addColumnKeys. No row alignment arrays are set; a label alignment is set instead.
        CustomColumnTicket customTicket = new CustomColumnTicket();
        customTicket.setTicketName("Column Layout Style");

            // COL0 has nine entries: the contract fields and call/put radios, a spacer, then the
            // routing, expiry and fill fields.
            final String COL0[] = {OECustomOptionsTicketDefs.CTF_SYMBOL_FIELD,
                                     OECustomOptionsTicketDefs.CTF_EXPIRATION_FIELD,
                                     OECustomOptionsTicketDefs.CTF_STRIKE_FIELD,
                                     OECustomOptionsTicketDefs.CTF_CALL_PUT_RADIOS,
                                     OECustomOptionsTicketDefs.CTF_SPACER,
                                     OECustomOptionsTicketDefs.CTF_DESTINATION_FIELD,
                                     OECustomOptionsTicketDefs.CTF_BROKER_STRATEGY_FIELD,
                                     OECustomOptionsTicketDefs.CTF_EXPIRE_FIELD,
                                     OECustomOptionsTicketDefs.CTF_FILL_COMBO};

            // COL1 has eight entries; CTF_FILL_COMBO appears in both COL0 and COL1.
            final String COL1[] = {OECustomOptionsTicketDefs.CTF_SIZE_FIELD,
                                     OECustomOptionsTicketDefs.CTF_ORDER_TYPE_FIELD,
                                     OECustomOptionsTicketDefs.CTF_LIMIT_PRICE_FIELD,
                                     OECustomOptionsTicketDefs.CTF_STOP_PRICE_FIELD,
                                     OECustomOptionsTicketDefs.CTF_SPACER,
                                     OECustomOptionsTicketDefs.CTF_POSITION_OPEN_CLOSE,
                                     OECustomOptionsTicketDefs.CTF_EQUITY_POSITION,
                                     OECustomOptionsTicketDefs.CTF_FILL_COMBO};


        customTicket.addColumnKeys(COL0);
        customTicket.addColumnKeys(COL1);

        // RIGHT is set for labels, which is a separate setting from the button-bar alignment
        // below.
        customTicket.setLabelAlignment(OECustomTicket.Align.RIGHT);

        customTicket.setHasButtonBar(true);
        // Buy and sell buttons with a spacer between them; the bar is centered.
        final String buttonKeys[] = { OECustomOptionsTicketDefs.CTF_BUY_BUTTON,
                                       OECustomOptionsTicketDefs.CTF_SPACER,
                                       OECustomOptionsTicketDefs.CTF_SELL_BUTTON };

            customTicket.setButtonBarKeys(buttonKeys);
            customTicket.setButtonBarAlignment(OECustomTicket.Align.CENTER);
            customTicket.setHasExpertPanel(false);

        return customTicket;
    }

    /*
     * Get a list of example tickets....
     */
    public static List<OECustomTicket> getExampleCustomTickets() {
        // The builders run in the fixed order A, B, C, E, and that order sets each ticket's
        // example number in both loops below. Every call builds new ticket objects.
        List<OECustomTicket> originals = new ArrayList<OECustomTicket>();
        originals.add(customTicketExampleA());
        originals.add(customTicketExampleB());
        originals.add(customTicketExampleC());
        originals.add(customTicketExampleE());

        // make them appear as 'system' tickets
        {
            // The counter starts at 1, so the first ticket's key is -(2000 + 1).
            int exampleNumber = 1;
            for (OECustomTicket customTicket : originals) {
                // The keys come out as -2001 for A, -2002 for B, -2003 for C and -2004 for E,
                // stored as strings such as -2001.
                int key = -(2000 + exampleNumber);
                customTicket.setTicketKey( Integer.toString(key) );
                // All four tickets are flagged as system tickets with the OPTIONS security type,
                // set on the originals before any cloning.
                customTicket.setSystemTicket(true);
                customTicket.setSecurityType( OECustomTicket.SecurityType.OPTIONS );
                exampleNumber++;
            }
        }

        // make copies for the caller and prepend a prefix to ticket name
        List<OECustomTicket> copies = new ArrayList<OECustomTicket>();
        {
            // The counter restarts at 1 and walks the same list in the same order, so the number
            // in a copy's name matches its original's key: Options Example 2 goes with -2002.
            int exampleNumber = 1;
            for (OECustomTicket customTicket : originals) {
                // Renaming happens on the clone only. The originals keep their plain names, and
                // only the copies list leaves the method.
                OECustomTicket ticketCopy = (OECustomTicket)customTicket.clone();
                copies.add(ticketCopy);
                String name = ticketCopy.getTicketName();
                // Worked trace: Big Buttons becomes Options Example 1 - Big Buttons, and Column
                // Layout Style becomes Options Example 4 - Column Layout Style.
                if ( Util.isNotEmpty(name) ) {
                    ticketCopy.setTicketName("Options Example " + Integer.toString(exampleNumber) + " - " + name);
                } else {
                    // This branch runs when Util.isNotEmpty rejects the name; the dash and name
                    // are dropped, giving for instance Options Example 3.
                    ticketCopy.setTicketName("Options Example " + Integer.toString(exampleNumber) );
                }
                exampleNumber++;
            }
        }

        // Returns four tickets, one for each builder, in the order A, B, C, E.
        return copies;
    }

}
