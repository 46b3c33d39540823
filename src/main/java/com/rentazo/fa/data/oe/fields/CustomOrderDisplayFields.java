/*
 * Builds one CustomOrderDisplayFieldID constant per ticket component through field(), which fixes
 * its label, required state, order library flag and alignment, then groups the constants into the
 * single order and broker lists. getCustomSingleFields copies the single order list, leaving the
 * sub account component out when asked, and the getField overloads search a list for an id through
 * OEFieldTables.findByID. The constants are built while the class initializes, in the order they
 * are written, so the resource handler they read labels from has to be set up first.
 */
package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.CustomOrderDisplayFieldID;
import com.rentazo.fa.data.oe.CustomOrderDisplayFieldID.REQUIRED_STATE;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderLibraryFlags;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The components a custom order ticket may be built from, by the order field each edits: the
 * side, size, account and destination a ticket needs, the price and the optional order fields,
 * and the price and calculator buttons. Each carries the order library flag of its field, so a
 * library entry decides whether the user may set or change it.
 */
public final class CustomOrderDisplayFields
{
  /**
   * Must stay above quantityCalculator: static fields initialize in textual order, so if declared
   * later it would still be null when that label is read.
   */
  private static final ResourceHandler IDEA_LINK = ResourceManager.getResourceHandler(
      "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  public static final CustomOrderDisplayFieldID side = field(26, OrderEntryStrings.LABEL_SIDE, REQUIRED_STATE.REQUIRED);
  /** the side component, which every custom ticket shows first */
  public static final CustomOrderDisplayFieldID SIDE_FIELD_ID = side;
  public static final CustomOrderDisplayFieldID size = field(22, OrderEntryStrings.LABEL_QUANTITY, REQUIRED_STATE.REQUIRED);
  public static final CustomOrderDisplayFieldID account = field(24, OrderEntryStrings.LABEL_ACCOUNT, REQUIRED_STATE.REQUIRED);
  public static final CustomOrderDisplayFieldID destination = field(42, OrderEntryStrings.LABEL_DESTINATION, REQUIRED_STATE.REQUIRED);
  /**
   * Price is the only SEMI_REQUIRED component; every component declared below it is NOT_REQUIRED.
   */
  public static final CustomOrderDisplayFieldID price = field(61, OrderEntryStrings.LABEL_PRICE, REQUIRED_STATE.SEMI_REQUIRED);
  public static final CustomOrderDisplayFieldID stopPrice = field(65434, OrderEntryStrings.STOP_TITLE_STRING, REQUIRED_STATE.NOT_REQUIRED);
  /**
   * Its label is looked up by key in the order entry bundle rather than taken from a ready-made
   * string.
   */
  public static final CustomOrderDisplayFieldID fillInstruction = field(30,
      OrderEntryStrings.resourceHandler.getString("field.label.fill.instruction"), REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID accountType = field(87, OrderEntryStrings.LABEL_ATYPE, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID display = field(105, OrderEntryStrings.DISPLAY_STRING, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID brokerStrategy = field(106, OrderEntryStrings.BROKER_STRATEGY_STRING, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID pegDifference = field(155, OrderEntryStrings.PEGGING_OFFSET_STRING, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID discretionOffset = field(157, OrderEntryStrings.DISC_OFFSET_STRING, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID discretionPrice = field(158, OrderEntryStrings.DISPLAY_PRICE_STRING, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID discretionQuantity = field(159, OrderEntryStrings.DISCR_QTY_STRING, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID minFill = field(172, OrderEntryStrings.MIN_FILL_STRING, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID instruction = field(173, OrderEntryStrings.INSTRUCTION_STRING, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID memo = field(883, OrderEntryStrings.LABEL_MEMO, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID settlementType = field(1302, OrderEntryStrings.SETTLEMENT_TYPE, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID customText1 = field(1318, OrderEntryStrings.LABEL_CUSTOM_TEXT1_COL, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID customText2 = field(1319, OrderEntryStrings.LABEL_CUSTOM_TEXT2_COL, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID customText3 = field(1563, OrderEntryStrings.LABEL_CUSTOM_TEXT3_COL, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID subAccount = field(1327, OrderEntryStrings.LABEL_SUB_ACCOUNT, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID quantityCalculator = field(65125,
      IDEA_LINK.getString("CTD_QuantityCalculator"), REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID lastButton = field(65176, OrderEntryStrings.LAST_STRING, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID bidButton = field(65177, OrderEntryStrings.BID_STRING, REQUIRED_STATE.NOT_REQUIRED);
  public static final CustomOrderDisplayFieldID askButton = field(65178, OrderEntryStrings.ASK_STRING, REQUIRED_STATE.NOT_REQUIRED);

  /** the components of a custom single order ticket */
  private static final CustomOrderDisplayFieldID[] customSingleFieldIDs = {
      side, size, account, destination, price, stopPrice, fillInstruction, accountType, display, brokerStrategy,
      pegDifference, discretionOffset, discretionPrice, discretionQuantity, minFill, instruction, memo,
      settlementType, customText1, customText2, customText3, subAccount, quantityCalculator, lastButton, bidButton,
      askButton };

  /** the components of a custom broker ticket */
  public static final CustomOrderDisplayFieldID[] customBrokerFieldIDs = {
      side, size, account, destination, price, brokerStrategy, discretionOffset, instruction, memo, settlementType,
      customText1, customText2, customText3, subAccount, quantityCalculator, lastButton, bidButton, askButton };

  /**
   * Holds constants and static lookups only, so it is never instantiated.
   */
  private CustomOrderDisplayFields()
  {
  }

  /**
   * Builds every component; the order library flag is derived from the same id through
   * OrderLibraryFlags.mapFieldID.
   */
  private static CustomOrderDisplayFieldID field(int id, String name, REQUIRED_STATE requiredState)
  {
    // Only the size, price and stop price ids (22, 61, 65434) are aligned right; for example
    // field(26, ...) for side gets LEFT, while field(61, ...) for price gets RIGHT.
    return new CustomOrderDisplayFieldID(id, name, requiredState, OrderLibraryFlags.mapFieldID(id),
        id == 22 || id == 61 || id == 65434 ? AlignmentHint.RIGHT : AlignmentHint.LEFT);
  }

  /**
   * @param supportsSubAccountFields false to leave the sub account component out
   * @return the components of a custom single order ticket
   */
  public static CustomOrderDisplayFieldID[] getCustomSingleFields(boolean supportsSubAccountFields)
  {
    // A new list on each call, so the caller gets its own array and the shared table stays
    // untouched.
    List<CustomOrderDisplayFieldID> fields = new ArrayList<CustomOrderDisplayFieldID>();
    for (CustomOrderDisplayFieldID field : customSingleFieldIDs)
    {
      // The sub account component is dropped only when the flag is false; with false, the 26
      // single order components give 25.
      if (supportsSubAccountFields || field != subAccount)
      {
        fields.add(field);
      }
    }
    // Passing an empty array lets toArray allocate one of the exact size.
    return fields.toArray(new CustomOrderDisplayFieldID[0]);
  }

  /** @return the component of this id among all the components, or null */
  public static CustomOrderDisplayFieldID getField(int id)
  {
    // customSingleFieldIDs holds every component declared here, broker ones included, so this
    // finds any of them, sub account too, whatever the ticket supports; the first whose getID()
    // equals id wins.
    return OEFieldTables.findByID(customSingleFieldIDs, id);
  }

  /** @return the component of this id among those given, or null */
  public static <T extends FieldID> T getField(T[] fields, int id)
  {
    // Same first-match search on a caller's list, such as customBrokerFieldIDs or one from
    // getCustomSingleFields; null when no field of the list has the id.
    return OEFieldTables.findByID(fields, id);
  }
}
