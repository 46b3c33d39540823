/*
 * Loads every label for the options order ticket from one resource bundle, once, when the class is
 * first initialized. Each constant holds whatever the handler returned for its key at that moment.
 * An exception from any lookup fails class initialization, and every later use of the class then
 * throws as well.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class OptionsStrings {
    /**
     * Must stay above the labels, because static initializers run top to bottom and the labels
     * would otherwise see it still null. It is public and not final, yet assigning a new handler
     * later does not change labels already read.
     */
    public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.oe.options.OptionsTicketBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()
    );
    
    /**
     * Some keys differ from the constant names. DEST_LABEL reads "DestinationLabel", TITLE reads
     * "optionTitle", and the COVER constants read "equityPos" keys, so search the bundle by key
     * rather than by constant name.
     */
    public static final String SELL_LABEL = resourceHandler.getString("SellLabel");
    public static final String BUY_LABEL = resourceHandler.getString("BuyLabel");
    public static final String SELL_OPEN_LABEL = resourceHandler.getString("SellOpenLabel");
    public static final String SELL_CLOSE_LABEL = resourceHandler.getString("SellCloseLabel");
    public static final String BUY_OPEN_LABEL = resourceHandler.getString("BuyOpenLabel");
    public static final String BUY_CLOSE_LABEL = resourceHandler.getString("BuyCloseLabel");

    /**
     * These keys are separate from the first side group, so the two sets can be worded differently
     * in the bundle.
     */
    public static final String SELL_LABEL2 = resourceHandler.getString("SellLabel2");
    public static final String BUY_LABEL2 = resourceHandler.getString("BuyLabel2");
    public static final String SELL_SHORT_LABEL = resourceHandler.getString("SellShortLabel");
    public static final String BUY_COVER_LABEL = resourceHandler.getString("BuyCoverLabel");

    public static final String SYMBOL_LABEL = resourceHandler.getString("SymbolLabel");
    public static final String MONTH_LABEL = resourceHandler.getString("MonthLabel");
    public static final String STRIKE_LABEL = resourceHandler.getString("StrikeLabel");
    public static final String CALL_PUT_LABEL = resourceHandler.getString("CallPutLabel");
    public static final String POSITION_LABEL = resourceHandler.getString("PositionLabel");
    public static final String OPTION_POS_LABEL = resourceHandler.getString("OptionPosLabel");

    /**
     * Each lookup is independent, so renaming a key in the bundle breaks only the constant that
     * reads it.
     */
    public static final String DEST_LABEL = resourceHandler.getString("DestinationLabel");
    public static final String EXDEST_LABEL = resourceHandler.getString("ExdestLabel");
    public static final String EXPIRE_LABEL = resourceHandler.getString("ExpireLabel");
    public static final String STOP_LIMIT_LABEL = resourceHandler.getString("StopLimitLabel");
    public static final String EQUITY_POS_LABEL = resourceHandler.getString("EquityPosLabel");

    public static final String SIZE_LABEL = resourceHandler.getString("SizeLabel");
    public static final String ORDER_TYPE_LABEL = resourceHandler.getString("OrderTypeLabel");
    public static final String LIMIT_PRICE_LABEL = resourceHandler.getString("LimitPriceLabel");
    public static final String BUY_LIMIT_LABEL = resourceHandler.getString("BuyLimitLabel");
    public static final String SELL_LIMIT_LABEL = resourceHandler.getString("SellLimitLabel");
    public static final String PART_LABEL = resourceHandler.getString("PartLabel");
    public static final String AON_LABEL = resourceHandler.getString("AONLabel");

    public static final String ACCOUNT_LABEL = resourceHandler.getString("AccountLabel");
    public static final String FILL_LABEL = resourceHandler.getString("FillLabel");
    public static final String CLRBKR_LABEL = resourceHandler.getString("ClrBkrLabel");

    public static final String TITLE = resourceHandler.getString("optionTitle");
    public static final String CALL_LABEL = resourceHandler.getString("CallLabel");
    public static final String PUT_LABEL = resourceHandler.getString("PutLabel");

    /**
     * Choices for the position selector, including a blank one, each read from its own key.
     */
    public static final String OPEN_LABEL = resourceHandler.getString("PositionOpen");
    public static final String CLOSE_LABEL = resourceHandler.getString("PositionClose");
    public static final String AUTO_LABEL = resourceHandler.getString("PositionAuto");
    public static final String POS_BLANK_LABEL = resourceHandler.getString("PositionBlank");

    /**
     * The short and full forms of the covered and uncovered text come from four separate keys, so
     * they must be kept consistent by hand.
     */
    public static final String COVER_LABEL = resourceHandler.getString("equityPosCovered");
    public static final String UNCOVER_LABEL = resourceHandler.getString("equityPosUncovered");
    public static final String COVER_FULL_LABEL = resourceHandler.getString("equityPosCoveredLabel");
    public static final String UNCOVER_FULL_LABEL = resourceHandler.getString("equityPosUncoveredLabel");

}
