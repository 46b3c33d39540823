/*
 * Holds the English texts of the liquidity order slicing screens and of the colors dialog as key
 * and value pairs read through ListResourceBundle. Each key's prefix marks the group it belongs
 * to: CD for the colors dialog, LOSSCD for the create dialog, LOSSP for the settings panel and
 * LOSSCP for the confirm panel.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings of the liquidity order slicing
 * strategy and the color dialog
 * Default locale = en_US
 */
public class LiquiditySlicingLangBundle extends ListResourceBundle {

    /**
     * ListResourceBundle builds its lookup from this array; getString on a key found neither here
     * nor in a parent bundle throws MissingResourceException.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * The units are written into the confirm panel's labels themselves, seconds for the delay
     * labels and minutes for the time away from the market. The settings panel keeps them as
     * separate entries, LOSSP_SecondsPeriod and LOSSP_MinutesPeriod.
     */
    private Object[][] contents = {

            /*
             * ColorDialog
             */
            {"CD_Title", "Colors"},

            /*
             * LiquidityOrderSlicingStrategyCreateDialog
             */
            {"LOSSCD_Title", "Liquidity Order Slicing Strategy"},

            /*
             * LiquidityOrderSlicingStrategyPanel
             */
            {"LOSSP_OrLabel", "or"},
            {"LOSSP_PercentLabel", "%"},
            {"LOSSP_SharesLabel", "Shares"},
            {"LOSSP_MinimumSharesLabel", "Minimum Shares"},
            {"LOSSP_MaximumSharesLabel", "Maximum Shares"},
            {"LOSSP_MinimumPriceLabel", "Minimum Price"},
            {"LOSSP_MaximumPriceLabel", "Maximum Price"},
            {"LOSSP_LowerPhrase", "(whichever is lower)"},
            {"LOSSP_DelayLabel", "Delay"},
            {"LOSSP_MinDelayPhrase", "Minimum delay between slices"},
            {"LOSSP_MaxDelayPhrase", "Maximum delay between slices"},
            {"LOSSP_SecondsPeriod", "seconds"},
            {"LOSSP_Feedback", "Feedback"},
            {"LOSSP_FeedbackColor", "Feedback Color"},
            {"LOSSP_MaxTimeFromMarket", "Maximum time away from the market"},
            {"LOSSP_OffsetFromMarket", "Maximum offset from the market"},
            {"LOSSP_MarketLabel", "Market"},
            {"LOSSP_MinutesPeriod", "minutes"},

            /*
             * LiquidityOrderSlicingStrategyConfirmPanel
             */
            {"LOSSCP_PriceInformationLabel", "Slices are priced from the order's price type."},
            {"LOSSCP_MinSharesLabel", "Min Shares"},
            {"LOSSCP_MaxSharesLabel", "Max Shares"},
            {"LOSSCP_MaxDelayLabel", "Max Delay (sec)"},
            {"LOSSCP_MinDelayLabel", "Min Delay (sec)"},
            {"LOSSCP_OptionalLabel", "Optional"},
            {"LOSSCP_MinPriceLabel", "Min Price"},
            {"LOSSCP_MaxPriceLabel", "Max Price"},
            {"LOSSCP_MMBID_Substitution", "The market maker bid price type is replaced by the bid."},
            {"LOSSCP_MMASK_Substitution", "The market maker ask price type is replaced by the ask."},
            {"LOSSCP_MarketTimeAwayLable", "Max time away from market (min)"},
            {"LOSSCP_MarketOffsetAwayLable", "Max offset from market"}
    };
}
