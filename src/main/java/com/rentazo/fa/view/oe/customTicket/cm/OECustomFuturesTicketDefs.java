/*
 * Defines the string keys that name the fields, buttons, spacers and plugin areas a custom futures
 * order ticket can lay out, and builds six example tickets from those keys. Each private builder
 * creates a row-based or column-based ticket, fills it with key arrays, sets alignments and the
 * button bar, and in some cases sets labels, a hotkey or field properties. getExampleCustomTickets
 * runs the builders in a fixed order, stamps each ticket with a negative key, the system flag and
 * the futures security type, and then returns renamed clones. Field definitions come from
 * FuturesTicket.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.util.Util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * Layout field keys and example custom tickets for futures order entry.
 */
public class OECustomFuturesTicketDefs {

  /**
   * Layout markers that go into row, column and button bar key arrays next to field keys. They may
   * repeat within one array: example F puts two spacers side by side and starts and ends several
   * rows with split.
   */
  public static final String CTF_SPACER = "spacer";
  public static final String CTF_SPLIT = "split";

  public static final String CTF_ACCOUNT_FIELD = "field.account";
  public static final String CTF_REF_ID_FIELD = "field.refid";
  public static final String CTF_SYMBOL_FIELD = "field.symbol";
  public static final String CTF_SYMBOL_DESC = "field.symbol.desc";
  public static final String CTF_TARGET_SUMMARY = "field.target.summary";
  public static final String CTF_SIZE_KEYPAD = "field.size.keypad";
  public static final String CTF_SIZE_FIELD = "field.size";
  public static final String CTF_LIMIT_PRICE_FIELD = "field.limit.price";
  public static final String CTF_STOP_PRICE_FIELD = "field.stop.price";
  public static final String CTF_DISPLAY_SIZE_FIELD = "field.display";

  /**
   * Big-button variants are keys of their own. Examples A, B and F place them instead of the plain
   * keys, so any label or property aimed at them must use the variant key that was actually
   * placed.
   */
  public static final String CTF_SIZE_FIELD_BIG = "field.size.bigButton";
  public static final String CTF_LIMIT_PRICE_FIELD_BIG = "field.limit.price.bigButton";
  public static final String CTF_STOP_PRICE_FIELD_BIG = "field.stop.price.bigButton";
  public static final String CTF_DISPLAY_SIZE_FIELD_BIG = "field.display.bigButton";

  public static final String CTF_BUY_LIMIT_PRICE_FIELD = "field.buy.limit.price";
  public static final String CTF_SELL_LIMIT_PRICE_FIELD = "field.sell.limit.price";
  public static final String CTF_BUY_LIMIT_PRICE_FIELD_BIG = "field.buy.limit.price.bigButton";
  public static final String CTF_SELL_LIMIT_PRICE_FIELD_BIG = "field.sell.limit.price.bigButton";

  public static final String CTF_DESTINATION_FIELD = "field.destination";
  public static final String CTF_BROKER_STRATEGY_FIELD = "field.broker.strategy";
  public static final String CTF_ORDER_TYPE_FIELD = "field.order.type";
  public static final String CTF_EXPIRE_FIELD = "field.expire";

  public static final String CTF_LAST_PRICE_BUTTON = "price.button.last";
  public static final String CTF_BID_PRICE_BUTTON = "price.button.bid";
  public static final String CTF_ASK_PRICE_BUTTON = "price.button.ask";

  public static final String CTF_BID_B_BUTTON = "price.button.bid.b";
  public static final String CTF_ASK_A_BUTTON = "price.button.ask.a";

  public static final String CTF_BUY_SELL_BUTTON = "button.buy.sell";
  public static final String CTF_SEND_BUTTON = "button.send";

  public static final String CTF_BUY_BUTTON = "button.buy";
  public static final String CTF_BUY_BID_BUTTON = "button.buy.bid";
  public static final String CTF_BUY_ASK_BUTTON = "button.buy.ask";
  public static final String CTF_BUY_MKT_BUTTON = "button.buy.mkt";
  /**
   * Built by prefixing, so the value is "toggle.button.buy". Changing CTF_BUY_BUTTON changes this
   * key too.
   */
  public static final String CTF_BUY_TOGGLE_BUTTON = "toggle." + CTF_BUY_BUTTON;

  public static final String CTF_SELL_BUTTON = "button.sell";
  public static final String CTF_SELL_BID_BUTTON = "button.sell.bid";
  public static final String CTF_SELL_ASK_BUTTON = "button.sell.ask";
  public static final String CTF_SELL_MKT_BUTTON = "button.sell.mkt";
  public static final String CTF_SELL_TOGGLE_BUTTON = "toggle." + CTF_SELL_BUTTON;

  public static final String CTF_CANCEL_LAST_BUTTON = "button.cancel.last";
  public static final String CTF_CANCEL_ALL_BUTTON = "button.cancel.all";
  public static final String CTF_CANCEL_SYMBOL_BUTTON = "button.cancel.symbol";

  public static final String CTF_CHANGE_ORDER_BUTTON = "button.submitChangeOrder";

  // option checkboxes
  public static final String CTF_HELD_CHECKBOX = "checkbox.held";
  public static final String CTF_SPECIAL_INSTRUCTIONS = "field.special.instructions";
  public static final String CTF_CREATE_TARGET_CHECKBOX = "checkbox.create.target";
  public static final String CTF_COMPLIANCE_OVERRIDE_CHECKBOX = "checkbox.compliance.override";
  public static final String CTF_MEMO_FIELD = "field.memo";
  public static final String CTF_CUSTOM_TEXT1 = "field.custom.text1";
  public static final String CTF_CUSTOM_TEXT2 = "field.custom.text2";
  public static final String CTF_CUSTOM_TEXT3 = "field.custom.text3";
  public static final String CTF_SUB_ACCOUNT = "field.subAccount";

  // LME fields
  public static final String CTF_LME_METALS_BAR = "field.lme.metals.keypad";
  public static final String CTF_LME_LOOKUP_BUTTON = "field.lme.lookup.button";

  public static final String CTF_URGENCY = "field.p72.dr.urgency";
  public static final String CTF_COMMODITY_RISK_FIELD = "field.commodity.risk";
  public static final String CTF_NOTIONAL_VALUE_FIELD = "field.notionalValue";

  public static final String CTF_QUANTITY_CALCULATOR = "button.quantity.calculator";

  // dynamic (plugin) areas
  public static final String CTF_TARGET_PLUGIN_PANEL = "target.plugin.panel";
  public static final String CTF_PMS_PRETRADE_COMPLIANCE = "field.pms.pretade.compliance.plugin";

  /**
   * Every member is static, so instances are never needed.
   */
  private OECustomFuturesTicketDefs() {
    //prevent instantiation
  }


  /**
   * Delegates every call to FuturesTicket, so both classes use the same key-to-field definitions.
   */
  public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
    return FuturesTicket.getLayoutFieldDefMap();
  }

  /**
   * Three rows: selectors, symbol description, then size and price inputs followed by the buy/sell
   * button. Without a button bar, that button sits in the last row and gets a Shift+F8 hotkey.
   */
  private static CustomRowTicket customTicketExampleA() {
    CustomRowTicket ret = new CustomRowTicket();
    ret.setTicketName("Style A/B Variation 1");
    String[][] rowKeys = new String[][] {
        {
            CTF_SYMBOL_FIELD,
            CTF_DESTINATION_FIELD,
            CTF_BROKER_STRATEGY_FIELD,
            CTF_ORDER_TYPE_FIELD,
            CTF_EXPIRE_FIELD
        },
        {
            CTF_SYMBOL_DESC
        },
        {
            CTF_SIZE_KEYPAD,
            CTF_SPACER,
            CTF_SIZE_FIELD_BIG,
            CTF_SPACER,
            CTF_LIMIT_PRICE_FIELD_BIG,
            CTF_SPACER,
            CTF_STOP_PRICE_FIELD_BIG,
            CTF_SPACER,
            CTF_DISPLAY_SIZE_FIELD_BIG,
            CTF_SPACER,
            CTF_SPLIT,
            CTF_BUY_SELL_BUTTON
        }
    };
    // One entry per row, indexed like rowKeys. All three rows fill horizontally, and only the last
    // row is top-aligned vertically.
    String[] rowAlignments = {"fill", "fill", "fill"};
    String[] rowVerticalAlignments = {"fill", "fill", "top"};
    // Rows are added in array order, so row index N lines up with entry N of both alignment
    // arrays.
    for (int row = 0; row < rowKeys.length; row++) ret.addRowKeys(rowKeys[row]);
    ret.setRowAlignments(rowAlignments);
    ret.setRowVerticalAlignments(rowVerticalAlignments);

    // no button bar
    ret.setHasButtonBar(false);
    ret.setHasExpertPanel(false);

    // Labels are keyed by the exact keys placed in the rows. For example, size is labelled under
    // CTF_SIZE_FIELD_BIG, not CTF_SIZE_FIELD. The & characters are kept as written.
    HashMap<String, String> labelMap = new HashMap<String, String>();
    labelMap.put(CTF_SYMBOL_FIELD, "S&ymbol");
    labelMap.put(CTF_DESTINATION_FIELD, "&Destination");
    labelMap.put(CTF_BROKER_STRATEGY_FIELD, "Strate&gy");
    labelMap.put(CTF_ORDER_TYPE_FIELD, "&Order Type");
    labelMap.put(CTF_EXPIRE_FIELD, "E&xpires");
    labelMap.put(CTF_SIZE_FIELD_BIG, "Si&ze");
    labelMap.put(CTF_LIMIT_PRICE_FIELD_BIG, "&Price");
    labelMap.put(CTF_STOP_PRICE_FIELD_BIG, "&Trigger");
    labelMap.put(CTF_DISPLAY_SIZE_FIELD_BIG, "&Iceberg");
    ret.setCustomLabelMap(labelMap);
    // Without this flag set to true, the map passed above is only stored.
    ret.setUseCustomLabels(true);

    // setup a hotkey
    KeySequence keySequence = new KeySequence(KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.SHIFT_DOWN_MASK));
    // KeySequence wraps a single KeyStroke here: F8 with the Shift modifier.
    ret.setCustomHotKey(CTF_BUY_SELL_BUTTON, keySequence);

    return ret;
  }

  /**
   * Big inputs sit in the first row and the selectors in the second. The trailing comma after the
   * first row's last key is legal Java, so that row holds eleven keys and no null entry.
   */
  private static CustomRowTicket customTicketExampleB() {
    CustomRowTicket ret = new CustomRowTicket();
    ret.setTicketName("Style A/B Variation 2");
    String[][] rowKeys = new String[][] {
        {
            CTF_SYMBOL_FIELD,
            CTF_SPACER,
            CTF_SIZE_KEYPAD,
            CTF_SPACER,
            CTF_SIZE_FIELD_BIG,
            CTF_SPACER,
            CTF_LIMIT_PRICE_FIELD_BIG,
            CTF_SPACER,
            CTF_STOP_PRICE_FIELD_BIG,
            CTF_SPACER,
            CTF_DISPLAY_SIZE_FIELD_BIG,
        },
        {CTF_DESTINATION_FIELD, CTF_BROKER_STRATEGY_FIELD, CTF_ORDER_TYPE_FIELD, CTF_EXPIRE_FIELD}
    };
    // First row is left-aligned and top-aligned; second row is centred and fills vertically.
    String[] rowAlignments = {"left", "center"};
    String[] rowVerticalAlignments = {"top", "fill"};
    for (int row = 0; row < rowKeys.length; row++) ret.addRowKeys(rowKeys[row]);
    ret.setRowAlignments(rowAlignments);
    ret.setRowVerticalAlignments(rowVerticalAlignments);

    // has buy/sell button bar
    String[] buttonBarKeys = new String[] {
        CTF_BUY_BUTTON,
        CTF_SPACER,
        CTF_SELL_BUTTON,
        CTF_SPACER
    };
    // Buy and sell move into a separate bar aligned right. Each is followed by a spacer, so the
    // bar holds four keys.
    ret.setHasButtonBar(true);
    ret.setButtonBarKeys(buttonBarKeys);
    ret.setButtonBarAlignment(OECustomTicket.Align.RIGHT);
    ret.setHasExpertPanel(false);
    return ret;
  }

  /**
   * Two rows of plain-size fields plus last, bid and ask price buttons. Only horizontal alignments
   * are set; setRowVerticalAlignments is not called for this ticket.
   */
  private static CustomRowTicket customTicketExampleC() {
    CustomRowTicket ret = new CustomRowTicket();
    ret.setTicketName("Style C Variation");
    String[][] rowKeys = new String[][] {
        {
            CTF_SYMBOL_FIELD,
            CTF_SIZE_FIELD,
            CTF_DESTINATION_FIELD,
            CTF_BROKER_STRATEGY_FIELD,
            CTF_ORDER_TYPE_FIELD,
            CTF_LIMIT_PRICE_FIELD,
            CTF_STOP_PRICE_FIELD
        },
        {
            CTF_LAST_PRICE_BUTTON,
            CTF_BID_PRICE_BUTTON,
            CTF_ASK_PRICE_BUTTON,
            CTF_DISPLAY_SIZE_FIELD,
            CTF_EXPIRE_FIELD,
            CTF_MEMO_FIELD
        },
    };
    // Two entries, matching the two rows. The trailing comma after the second row array does not
    // add a third row.
    String[] rowAlignments = {"fill", "center"};
    for (int row = 0; row < rowKeys.length; row++) ret.addRowKeys(rowKeys[row]);
    ret.setRowAlignments(rowAlignments);

    // has buy/sell button bar
    String[] buttonBarKeys = new String[] {
        CTF_BUY_BUTTON,
        CTF_SELL_BUTTON
    };
    ret.setHasButtonBar(true);
    ret.setButtonBarKeys(buttonBarKeys);
    ret.setButtonBarAlignment(OECustomTicket.Align.CENTER);
    ret.setHasExpertPanel(false);
    return ret;
  }

  /**
   * Buy and sell are placed at both ends of the first row instead of in a bar, which is why the
   * button bar is turned off.
   */
  private static CustomRowTicket customTicketExampleD() {
    CustomRowTicket ret = new CustomRowTicket();
    ret.setTicketName("Simple Style Ticket");
    String[][] rowKeys = new String[][] {
        {CTF_BUY_BUTTON, CTF_SYMBOL_FIELD, CTF_SIZE_FIELD, CTF_DESTINATION_FIELD, CTF_BROKER_STRATEGY_FIELD, CTF_SELL_BUTTON},
        {CTF_ORDER_TYPE_FIELD, CTF_LIMIT_PRICE_FIELD, CTF_STOP_PRICE_FIELD, CTF_EXPIRE_FIELD}
    };
    // The first row fills and the second is centred.
    String[] rowAlignments = {"fill", "center"};
    for (int row = 0; row < rowKeys.length; row++) ret.addRowKeys(rowKeys[row]);
    ret.setRowAlignments(rowAlignments);

    // no button bar
    ret.setHasButtonBar(false);
    ret.setHasExpertPanel(false);
    return ret;
  }

  /**
   * Laid out by columns through CustomColumnTicket. Both columns hold seven keys with a spacer at
   * index 3, so the two halves split at the same position.
   */
  private static CustomColumnTicket customTicketExampleE() {
    CustomColumnTicket ret = new CustomColumnTicket();
    ret.setTicketName("Column Layout Style");
    String[][] columnKeys = new String[][] {
        // col0
        {
            CTF_SYMBOL_FIELD,
            CTF_SIZE_FIELD,
            CTF_ORDER_TYPE_FIELD,
            CTF_SPACER,
            CTF_LIMIT_PRICE_FIELD,
            CTF_STOP_PRICE_FIELD,
            CTF_DISPLAY_SIZE_FIELD,
        },

        // col1
        {
            CTF_DESTINATION_FIELD,
            CTF_BROKER_STRATEGY_FIELD,
            CTF_EXPIRE_FIELD,
            CTF_SPACER,
            CTF_LAST_PRICE_BUTTON,
            CTF_BID_PRICE_BUTTON,
            CTF_ASK_PRICE_BUTTON
        },

    };

    // Columns are added left to right in array order. Label alignment is set once for the whole
    // ticket rather than per row.
    for (int c = 0; c < columnKeys.length; c++) ret.addColumnKeys(columnKeys[c]);
    ret.setLabelAlignment(OECustomTicket.Align.RIGHT);

    // has buy/sell button bar
    ret.setHasButtonBar(true);
    String[] buttonBarKeys = new String[] {
        CTF_BUY_BUTTON,
        CTF_SPACER,
        CTF_SELL_BUTTON,
        CTF_SPACER
    };
    ret.setButtonBarKeys(buttonBarKeys);
    ret.setButtonBarAlignment(OECustomTicket.Align.RIGHT);
    ret.setHasExpertPanel(false);
    return ret;
  }

  /**
   * Five rows: symbol and size keypad; selectors; market, limit and price buttons; and two rows of
   * bid/ask buttons bracketed by split markers. Labels go on top, and a custom 3 by 3 size keypad
   * is defined at the end.
   */
  private static CustomRowTicket customTicketExampleF() {
    CustomRowTicket ret = new CustomRowTicket();
    ret.setTicketName("Quick Trade Ticket");
    String[][] rowKeys = new String[][] {
        {CTF_SYMBOL_FIELD,
            CTF_SPACER,
            CTF_SPACER,
            CTF_SIZE_KEYPAD,
            CTF_SPACER,
            CTF_SPACER,
            CTF_SIZE_FIELD_BIG,
            CTF_SPACER
        },
        {
            CTF_DESTINATION_FIELD, CTF_SPACER, CTF_BROKER_STRATEGY_FIELD, CTF_SPACER, CTF_ORDER_TYPE_FIELD,
        },
        {
            CTF_SPLIT,
            CTF_BUY_MKT_BUTTON,
            CTF_SPACER,
            CTF_BUY_BUTTON,
            CTF_SPACER,
            CTF_LIMIT_PRICE_FIELD_BIG,
            CTF_SPACER,
            CTF_SELL_BUTTON,
            CTF_SPACER,
            CTF_SELL_MKT_BUTTON,
            CTF_SPLIT
        },
        {
            CTF_SPLIT, CTF_BUY_BID_BUTTON, CTF_SPLIT, CTF_SELL_ASK_BUTTON, CTF_SPLIT
        },
        {
            CTF_SPLIT, CTF_BUY_ASK_BUTTON, CTF_SPLIT, CTF_SELL_BID_BUTTON, CTF_SPLIT
        }
    };
    // Five entries in each array, one per row. Rows 2 to 4 fill horizontally, while row 0 is
    // top-aligned and row 2 is centred vertically.
    String[] rowAlignments = {"center", "center", "fill", "fill", "fill"};
    String[] rowVerticalAlignments = {"top", "fill", "center", "fill", "fill"};
    for (int row = 0; row < rowKeys.length; row++) ret.addRowKeys(rowKeys[row]);
    ret.setLabelPlacement(OECustomTicket.Align.TOP);
    ret.setRowAlignments(rowAlignments);
    ret.setRowVerticalAlignments(rowVerticalAlignments);
    // Labels are set one key at a time here, not through a map as in example A. Keys without an
    // entry are not relabelled by this code.
    ret.setUseCustomLabels(true);
    ret.setCustomLabel(CTF_LIMIT_PRICE_FIELD_BIG, "Price");
    ret.setCustomLabel(CTF_BROKER_STRATEGY_FIELD, "Strategy");
    ret.setCustomLabel(CTF_BUY_ASK_BUTTON, "Take Ask");
    ret.setCustomLabel(CTF_SELL_BID_BUTTON, "Hit Bid");

    // This bar holds the last, bid and ask price buttons instead of buy and sell, since buy and
    // sell already sit in the rows.
    ret.setHasButtonBar(true);
    String[] buttonBarKeys = new String[] {
        CTF_LAST_PRICE_BUTTON,
        CTF_BID_PRICE_BUTTON,
        CTF_ASK_PRICE_BUTTON
    };
    ret.setButtonBarKeys(buttonBarKeys);
    ret.setButtonBarAlignment(OECustomTicket.Align.CENTER);
    ret.setHasExpertPanel(false);

    // custom 3x3 size keypad
    String fieldKey = CTF_SIZE_KEYPAD;
    // Properties are stored as strings under the size keypad key, so the flag becomes "true" and
    // the grid sizes become "3".
    ret.putFieldProperty(fieldKey, "custom", Boolean.toString(true));
    ret.putFieldProperty(fieldKey, "rows", Integer.toString(3));
    ret.putFieldProperty(fieldKey, "columns", Integer.toString(3));
    ret.putFieldProperty(fieldKey, "clearButton", Boolean.toString(true));
    String mode = "add-subtract";
    // The mode value "add-subtract" is stored under the property name exactly as spelled,
    // including its trailing dot.
    ret.putFieldProperty(fieldKey, "clickMode.", mode);
    // Nine values, indices 0 through 8, one for each cell of the 3 by 3 grid declared above. Index
    // 8 holds "0".
    ret.putFieldProperty(fieldKey, "rcValue.0", "1");
    ret.putFieldProperty(fieldKey, "rcValue.1", "5");
    ret.putFieldProperty(fieldKey, "rcValue.2", "10");
    ret.putFieldProperty(fieldKey, "rcValue.3", "25");
    ret.putFieldProperty(fieldKey, "rcValue.4", "50");
    ret.putFieldProperty(fieldKey, "rcValue.5", "100");
    ret.putFieldProperty(fieldKey, "rcValue.6", "250");
    ret.putFieldProperty(fieldKey, "rcValue.7", "500");
    ret.putFieldProperty(fieldKey, "rcValue.8", "0");
    return ret;
  }

  /**
   * Builds fresh tickets on every call; nothing is cached between calls.
   */
  public static List<OECustomTicket> getExampleCustomTickets() {
    List<OECustomTicket> ret = new ArrayList<OECustomTicket>();
    ret.add(customTicketExampleA());
    ret.add(customTicketExampleB());
    ret.add(customTicketExampleC());
    ret.add(customTicketExampleD());
    ret.add(customTicketExampleE());
    ret.add(customTicketExampleF());

    // num the tickets
    int exampleNumber = 1;
    for (OECustomTicket ticket : ret) {
      // Negative keys in a fixed band: the first example gets "-3001" and the sixth gets "-3006".
      int ticketKey = -(3000 + exampleNumber);
      ticket.setTicketKey(Integer.toString(ticketKey));
      ticket.setSystemTicket(true);
      ticket.setSecurityType(OECustomTicket.SecurityType.FUTURES);
      exampleNumber++;
    }

    // clone each ticket under a numbered example name
    List<OECustomTicket> ret2 = new ArrayList<OECustomTicket>();
    // The counter is reset so that each clone's name number matches its key. For example, the
    // ticket keyed -3001 becomes "Futures Example 1 - Style A/B Variation 1".
    exampleNumber = 1;
    for (OECustomTicket ticket : ret) {
      // The clone is taken after the stamping loop, and only clones go into the returned list; the
      // originals in ret are discarded.
      OECustomTicket exampleChild = (OECustomTicket) ticket.clone();
      ret2.add(exampleChild);
      String name = exampleChild.getTicketName();
      // An empty name drops the " - name" suffix, leaving just "Futures Example N". All six
      // builders set a name, so these examples always take the first branch.
      if (Util.isNotEmpty(name)) {
        exampleChild.setTicketName("Futures Example " + Integer.toString(exampleNumber) + " - " + name);
      } else {
        exampleChild.setTicketName("Futures Example " + Integer.toString(exampleNumber));
      }
      exampleNumber++;
    }
    // Six clones in builder order.
    return ret2;
  }
}
