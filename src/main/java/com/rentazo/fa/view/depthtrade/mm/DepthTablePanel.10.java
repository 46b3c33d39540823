package com.rentazo.fa.view.depthtrade.mm;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingColorPrefs;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.mm.MMThemeColor;
import java.awt.Color;
import javax.swing.JPanel;

public class DepthTablePanel extends JPanel implements NSymbolChangedListener,
        OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    /**
     * NORMAL and a null group both take the side-based colors. NONE also takes them when colors
     * are not overridden, but under an override it matches no branch and so falls back to the
     * blotter colors.
     */
    private enum OrderGroupType
    {
        NONE,
        NORMAL,
        MLS_CHILD_EDITABLE,
        MLS_CHILD_NOT_EDITABLE
    }

    /**
     * The table uses these indexes to pick a color per column. The totals indexes start at -1,
     * which never equals a real column index, so totals columns get no coloring until they are
     * given a real index.
     */
    private int buyOrdersIndex = 1;
    private int bidTotalsIndex = -1;
    private int bidSizeIndex = 2;
    private int priceIndex = 3;
    private int askSizeIndex = 4;
    private int askTotalsIndex = -1;
    private int sellOrdersIndex = 5;
    private int infoIndex = 7;
    private DepthTradingPrefs depthTicketPrefs;

    /**
     * Helper class to calculate the appropriate foreground and background colors for each
     * type of position in the table.
     */
    private class ColoringManager
    {
        /**
         * This must be set before any color method that reads prefs is called, or those methods
         * fail with a NullPointerException.
         */
        private DepthTradingPrefs prefs = null;

        /**
         * The theme colors are read once, when the manager is created.
         */
        private MMThemeColor mmThemeColors = LAFSettings.getMMThemeColors();
        private Color gridColor = null;

        /**
         * Colors are tried in this order: the user's override colors, then the blotter's
         * executed-row colors, then white. The override applies when overriding is on and either
         * all orders are custom, or only my orders are custom and this entry contains mine.
         * Because && binds tighter than ||, the containsMyOrders test only guards the my-orders
         * choice.
         */
        public Color getBuyOrderBgColor(int side, OrderGroupType group, boolean containsMyOrders)
        {
            Color bg = null;
            DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();

            // are we totally overriding colors?
            if (colorPrefs.isOverrideOrderColors() &&
                    (colorPrefs.isOrderColorBehaviorCustomAll() || colorPrefs.isOrderColorBehaviorCustomMyOrders() && containsMyOrders))
            {
                // Under an override, child groups take the child color and ignore side. A NONE
                // group gets null here and falls through to the blotter colors.
                if (group != null && group != OrderGroupType.NORMAL)
                {
                    if (OrderGroupType.MLS_CHILD_EDITABLE == group)
                    {
                        bg = colorPrefs.getMlsChildBuyBgColor(true);
                    }
                    else if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                    {
                        bg = colorPrefs.getMlsChildBuyBgColor(false);
                    }
                }
                else
                {
                    // Under an override, only side 1 gets the buy color. Every other side,
                    // including 99, gets the buy-cover color.
                    bg = (side == 1) ? colorPrefs.getBuyOrderBgColor() : colorPrefs.getBuyCoverOrderBgColor();
                }
            }

            // for the rest, get the blotter's colors
            if (bg == null)
            {
                // In the blotter fallback, only side 99 gets the buy-cover color. Every other
                // side, including 1, gets the buy color.
                if (side == 99)
                {
                    bg = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.BUYCOVER,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }
                else
                {
                    bg = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.BUY,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }

                // Only the blotter fallback greys out non-editable children, mixing in gray with
                // weights .7 and .3. An override child color is used as it is.
                if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                {
                    bg = LAFTheme.blendColor(bg, Color.GRAY, .7, .3);
                }
            }

            // couldn't find anything? just make it white
            if (bg == null)
            {
                // This is reached only if the blotter returns no color.
                bg = Color.white;
            }

            return bg;
        }

        /**
         * This is the sell-side mirror of getBuyOrderBgColor, with the same precedence and the
         * same fallback to white.
         */
        public Color getSellOrderBgColor(int side, OrderGroupType group, boolean containsMyOrders)
        {
            Color bg = null;
            DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();

            // are we totally overriding colors?
            if (colorPrefs.isOverrideOrderColors() &&
                    (colorPrefs.isOrderColorBehaviorCustomAll() || colorPrefs.isOrderColorBehaviorCustomMyOrders() && containsMyOrders))
            {
                if (group != null && group != OrderGroupType.NORMAL)
                {
                    if (OrderGroupType.MLS_CHILD_EDITABLE == group)
                    {
                        bg = colorPrefs.getSellBgColorMLSChild(true);
                    }
                    else if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                    {
                        bg = colorPrefs.getSellBgColorMLSChild(false);
                    }
                }
                else
                {
                    // Under an override, only side 2 gets the sell color. Any other side gets the
                    // short color.
                    bg = (side == 2) ? colorPrefs.getSellOrderBgColor() : colorPrefs.getSellShortOrderBgColor();
                }
            }

            if (bg == null)
            {
                // In the blotter fallback, only sides 3 and 6 get the short color. So a side such
                // as 4 takes the short color under an override but the plain sell color from the
                // blotter.
                if (side == 3 || side == 6)
                {
                    bg = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.SELLSHORT,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }
                else
                {
                    bg = LAFSettings.getOrderColors()
                            .getTradeRowBgColor(LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED);
                }

                if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                {
                    bg = LAFTheme.blendColor(bg, Color.GRAY, .7, .3);
                }
            }

            // couldn't find anything? just make it white
            if (bg == null)
            {
                bg = Color.WHITE;
            }

            return bg;
        }

        /**
         * Foreground colors follow the same precedence as the background ones but fall back to
         * black instead of white.
         */
        public Color getBuyOrderFgColor(int side, OrderGroupType group, boolean containsMyOrders)
        {
            Color fg = null;
            DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();

            // are we totally overriding colors?
            if (colorPrefs.isOverrideOrderColors() &&
                    (colorPrefs.isOrderColorBehaviorCustomAll() || colorPrefs.isOrderColorBehaviorCustomMyOrders() && containsMyOrders))
            {
                if (group != null && group != OrderGroupType.NORMAL)
                {
                    if (OrderGroupType.MLS_CHILD_EDITABLE == group)
                    {
                        fg = colorPrefs.getBuyFgColorMLSChild(true);
                    }
                    else if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                    {
                        fg = colorPrefs.getBuyFgColorMLSChild(false);
                    }
                }
                else
                {
                    fg = (side == 1) ? colorPrefs.getBuyOrderFgColor() : colorPrefs.getBuyCoverOrderFgColor();
                }
            }

            // for the rest, get the blotter's colors
            if (fg == null)
            {
                if (side == 99)
                {
                    fg = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUYCOVER,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }
                else
                {
                    fg = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUY,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }

                if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                {
                    // Foreground text is mixed with gray using .8 and .2 rather than the .7 and .3
                    // used for backgrounds.
                    fg = LAFTheme.blendColor(fg, Color.GRAY, .8, .2);
                }
            }

            if (fg == null)
            {
                fg = Color.BLACK;
            }

            return fg;
        }

        public Color getSellOrderFgColor(int side, OrderGroupType group, boolean containsMyOrders)
        {
            Color fg = null;
            DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();

            // are we totally overriding colors?
            if (colorPrefs.isOverrideOrderColors() &&
                    (colorPrefs.isOrderColorBehaviorCustomAll() || (colorPrefs.isOrderColorBehaviorCustomMyOrders() && containsMyOrders)))
            {
                if (group != null && group != OrderGroupType.NORMAL)
                {
                    if (OrderGroupType.MLS_CHILD_EDITABLE == group)
                    {
                        fg = colorPrefs.getSellFgColorMLSChild(true);
                    }
                    else if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                    {
                        fg = colorPrefs.getSellFgColorMLSChild(false);
                    }
                }
                else
                {
                    // Side 2 gets the sell color and any other side gets the short color. The
                    // blotter fallback below gives the short color only to sides 3 and 6.
                    fg = (side == 2) ? colorPrefs.getSellOrderFgColor() : colorPrefs.getSellShortOrderFgColor();
                }
            }

            if (fg == null)
            {
                if (side == 3 || side == 6)
                {
                    fg = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.SELLSHORT,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }
                else
                {
                    fg = LAFSettings.getOrderColors()
                            .getTradeRowFgColor(LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED);
                }

                if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                {
                    fg = LAFTheme.blendColor(fg, Color.GRAY, .8, .2);
                }
            }

            if (fg == null)
            {
                fg = Color.BLACK;
            }

            return fg;
        }

        /**
         * The color is set lazily on first use and is always gray.
         */
        public Color getGridlineColor()
        {
            if (gridColor == null)
            {
                gridColor = Color.GRAY;
            }
            return gridColor;
        }

        public Color getLastTierColor()
        {
            return mmThemeColors.getLastAskTierColor(true);
        }

        public Color getTierFgColor()
        {
            return mmThemeColors.getTierForegroundColor();
        }

        /**
         * This returns null when price highlighting is off, so callers must allow for no highlight
         * color.
         */
        public Color getPriceHighlightBgColor()
        {
            if (prefs.getColorPrefs().isDepthHighlightPriceColored())
            {
                return prefs.getColorPrefs().getDepthHighlightPriceBgColor();
            }

            return null;
        }

        public Color getPriceHighlightFgColor()
        {
            if (prefs.getColorPrefs().isDepthHighlightPriceColored())
            {
                return prefs.getColorPrefs().getDepthHighlightPriceFgColor();
            }

            return null;
        }

        /**
         * The first non-null color wins, in this order: order override, field override for the
         * info and price columns, zone color, then tier color. Because of that order, a field
         * highlight hides any zone color on the same cell.
         */
        public Color getTierBgColor(DepthTableRow row, int column)
        {
            Color bgColor = null;

            // check to see if this row is an ask or bid side row
            boolean isAskSide = isAskSidePrice(row, true);
            bgColor = getOrdersBgColorOverride(row, column);
            if (bgColor != null)
            {
                return bgColor;
            }

            bgColor = getFieldBgColorOverride(row, column);
            if (bgColor != null)
            {
                return bgColor;
            }

            // need tier colors?
            Color zoneBgColor = getZoneBgColorOverride(row, column);
            if (zoneBgColor != null)
            {
                return zoneBgColor;
            }

            // -1 means the row is not a tier-colored row on that side. Only the side chosen by
            // isAskSidePrice is looked up, so the other index stays at -1.
            int askRowTierColorIndex = -1;
            int bidRowTierColorIndex = -1;
            if (isAskSide)
            {
                askRowTierColorIndex = getAskRowTierColorIndex(row);
            }
            else
            {
                bidRowTierColorIndex = getBidRowTierColorIndex(row);
            }
            boolean isAskTierColorRow = askRowTierColorIndex != -1;
            boolean isBidTierColorRow = bidRowTierColorIndex != -1;

            // An index past the last tier is clamped to tier 9, and the flag is cleared. For
            // example, ask tier index 12 uses tier color 9 and passes false on the price column.
            // The size and totals columns always pass false, so the clamp alone changes their
            // color.
            boolean isWithinTierColors = true;

            // only have 10 tiers
            if (askRowTierColorIndex >= 10)
            {
                isWithinTierColors = false;
                askRowTierColorIndex = 9;
            }
            if (bidRowTierColorIndex >= 10)
            {
                isWithinTierColors = false;
                bidRowTierColorIndex = 9;
            }

            // Order columns always get the side's last-tier color, whatever the tier.
            if (column == askSizeIndex || column == askTotalsIndex)
            {
                if (isAskTierColorRow)
                {
                    bgColor   = mmThemeColors.getAskTierColor(askRowTierColorIndex, false);
                }
                else
                {
                    bgColor = mmThemeColors.getLastAskTierColor(false);
                }
            }
            else if (column == sellOrdersIndex)
            {
                bgColor = mmThemeColors.getLastAskTierColor(false);
            }
            else if (column == bidSizeIndex || column == bidTotalsIndex)
            {
                if (isBidTierColorRow)
                {
                    bgColor = mmThemeColors.getBidTierColor(bidRowTierColorIndex, false);
                }
                else
                {
                    bgColor = mmThemeColors.getLastBidTierColor(false);
                }
            }
            else if (column == buyOrdersIndex)
            {
                bgColor = mmThemeColors.getLastBidTierColor(false);
            }
            else if (column == priceIndex)
            {
                // The price cell is the only one that passes isWithinTierColors. A row that is
                // tier-colored on neither side gets the ask last-tier color.
                if (isAskTierColorRow)
                {
                    bgColor = mmThemeColors.getAskTierColor(askRowTierColorIndex, isWithinTierColors);
                }
                else if (isBidTierColorRow)
                {
                    bgColor = mmThemeColors.getBidTierColor(bidRowTierColorIndex, isWithinTierColors);
                }
                else
                {
                    bgColor = mmThemeColors.getLastAskTierColor(false);
                }
            }
            else if (column == infoIndex)
            {
                if (isAskTierColorRow)
                {
                    bgColor = mmThemeColors.getLastAskTierColor(false);
                }
                else if (isBidTierColorRow)
                {
                    bgColor = mmThemeColors.getLastBidTierColor(false);
                }
                else
                {
                    bgColor = mmThemeColors.getLastAskTierColor(false);
                }
            }

            // couldn't find any tier color? use the default
            if (bgColor == null)
            {
                // This covers columns that no branch matches, such as column 6 or an unknown
                // index.
                bgColor = mmThemeColors.getLastAskTierColor(false);
            }

            return bgColor;
        }

        /**
         * The foreground precedence is order override, info-field override, zone color, then the
         * theme's tier foreground.
         */
        public Color getTierFgColor(DepthTableRow row, int column)
        {
            Color fgColor = null;

            fgColor = getOrdersFgColorOverride(row, column);
            if (fgColor != null)
            {
                return fgColor;
            }

            fgColor = getFieldFgColorOverride(row, column);
            if (fgColor != null)
            {
                return fgColor;
            }

            // does the fg get affected by zone color?
            fgColor = getZoneFgColorOverride(row, column);
            if (fgColor != null)
            {
                return fgColor;
            }

            // just get the default
            fgColor = mmThemeColors.getTierForegroundColor();

            // if the row is being used to fill out the table, don't use the standard fg as the
            // lack of numbers will make the striped row very obvious. Reverse color it so it won't
            // stick out so much
            if (fgColor != null && column == priceIndex && row.isEmptyFillerRow())
            {
                // For empty filler rows on the price column, a tier foreground with a luminosity
                // above 127 becomes dark gray, and one at 127 or below becomes light gray.
                int lum = ImageUtil.getLuminosity(fgColor);
                if (lum > 127)
                {
                    fgColor = Color.darkGray;
                }
                else
                {
                    fgColor = Color.lightGray;
                }
            }

            return fgColor;
        }

        /**
         * This applies to the info column always, and to the price column only when the outer
         * panel's prefs color the price column with quotes. Row flags are checked in a fixed order
         * and the first true flag decides. For example, if a row is both high and last and the
         * high color is disabled, the result is null and the last color is never tried.
         */
        private Color getFieldBgColorOverride(DepthTableRow row, int column)
        {
            if (column != infoIndex && !(column == priceIndex && depthTicketPrefs.getColorPrefs().isColorPriceColumnWithQuotes()))
            {
                return null; // only applicable to price and info fields
            }

            // need field colors?
            if (row.isHigh())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.HIGH.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.HIGH.mmColorIndex);
                }
            }
            else if (row.isLow())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LOW.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.LOW.mmColorIndex);
                }
            }
            else if (row.isLimitUp())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LIMIT_UP.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.LIMIT_UP.mmColorIndex);
                }

            }
            else if (row.isLimitDown())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LIMIT_DOWN.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.LIMIT_DOWN.mmColorIndex);
                }

            }
            else if (row.isLastPlus())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LAST_PLUS.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.LAST_PLUS.mmColorIndex);
                }
            }
            else if (row.isLast())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LAST.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.LAST.mmColorIndex);
                }
            }
            else if (row.isOpen())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.OPEN.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.OPEN.mmColorIndex);
                }
            }
            else if (row.isPClose())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.PCLOSE.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.PCLOSE.mmColorIndex);
                }
            }

            return null;
        }

        /**
         * This applies only to the info column; price text never takes a field color. The first
         * true row flag decides, as in the background version.
         */
        private Color getFieldFgColorOverride(DepthTableRow row, int column)
        {
            if (column != infoIndex)
            {
                return null; // only applicable to info field
            }
            // need field colors?
            if (row.isHigh())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.HIGH.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.HIGH.mmColorIndex);
                }
            }
            else if (row.isLow())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LOW.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.LOW.mmColorIndex);
                }
            }
            else if (row.isLimitUp())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LIMIT_UP.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.LIMIT_UP.mmColorIndex);
                }
            }
            else if (row.isLimitDown())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LIMIT_DOWN.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.LIMIT_DOWN.mmColorIndex);
                }
            }
            else if (row.isLastPlus())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LAST_PLUS.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.LAST_PLUS.mmColorIndex);
                }
            }
            else if (row.isLast())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LAST.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.LAST.mmColorIndex);
                }
            }
            else if (row.isOpen())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.OPEN.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.OPEN.mmColorIndex);
                }
            }
            else if (row.isPClose())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.PCLOSE.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.PCLOSE.mmColorIndex);
                }
            }

            return null;
        }

        /**
         * A null attribute, or one whose field color is disabled, gets the ask tier background
         * color.
         */
        public Color getFieldBgColor(SymbolAttributeType attrType)
        {
            // need field colors?
            if (attrType != null && mmThemeColors.getFieldEnabled(attrType.mmColorIndex))
            {
                return mmThemeColors.getFieldHighlightColor(attrType.mmColorIndex);
            }
            return mmThemeColors.getAskTierBackgroundColor();
        }

        /**
         * A null attribute, or one whose field color is disabled, gets the tier foreground color.
         */
        public Color getFieldFgColor(SymbolAttributeType attrType)
        {
            // need field colors?
            if (attrType != null && mmThemeColors.getFieldEnabled(attrType.mmColorIndex))
            {
                return mmThemeColors.getFieldTextColor(attrType.mmColorIndex);
            }
            return mmThemeColors.getTierForegroundColor();
        }

        /**
         * Order columns and the info column never get a zone color. Because the totals indexes may
         * be -1, a column of -1 is never passed in for them.
         */
        private Color getZoneBgColorOverride(DepthTableRow row, int column)
        {
            // only the size, totals and price columns have zone colors
            boolean isZoneColumn =
                    column == bidSizeIndex ||
                            column == priceIndex || column == askSizeIndex ||
                            column == bidTotalsIndex || column == askTotalsIndex;
            if (!isZoneColumn)
            {
                return null; // not a zone column
            }

            // check to see if this row is an ask or bid side row
            boolean isAskSide = isAskSidePrice(row, false);
            boolean isBidSide = isBidSidePrice(row, false);

            Color zoneBgColor = null;

            // handle ask side columns
            if (column == askSizeIndex || column == askTotalsIndex)
            {
                if (prefs.getColorPrefs().isDepthASizeZoneColored())
                {
                    zoneBgColor = prefs.getColorPrefs().getDepthASizeZoneBgColor();
                }
            }
            else if (column == bidSizeIndex || column == bidTotalsIndex)
            {
                if (prefs.getColorPrefs().isDepthBSizeZoneColored())
                {
                    zoneBgColor = prefs.getColorPrefs().getDepthBSizeZoneBgColor();
                }
            }
            else if (column == priceIndex)
            {
                // If a row is both bid side and ask side, the bid zone color is checked first.
                if (isBidSide && prefs.getColorPrefs().isDepthBidPriceZoneColored())
                {
                    zoneBgColor = prefs.getColorPrefs().getDepthBidPriceZoneBgColor();
                }
                else if (isAskSide && prefs.getColorPrefs().isDepthAskPriceZoneColored())
                {
                    zoneBgColor = prefs.getColorPrefs().getDepthAskPriceZoneBgColor();
                }
            }

            if (zoneBgColor != null)
            {
                // if the row has no size on its side, blend in the tier color
                Color bgColor = null;
                // If the row has no size on the cell's side, the zone color is mixed with that
                // side's last-tier color, weights .8 and .2. For the price column the ask side is
                // tested before the bid side here, the reverse of the selection above.
                if (column == bidSizeIndex || column == bidTotalsIndex)
                {
                    if (!row.hasBidSize())
                    {
                        bgColor = mmThemeColors.getLastBidTierColor(false);
                    }
                }
                else if (column == askSizeIndex || column == askTotalsIndex)
                {
                    if (!row.hasAskSize())
                    {
                        bgColor = mmThemeColors.getLastAskTierColor(false);
                    }
                }
                else if (isAskSide)
                {
                    if (!row.hasAskSize())
                    {
                        bgColor = mmThemeColors.getLastAskTierColor(false);
                    }
                }
                else if (isBidSide)
                {
                    if (!row.hasBidSize())
                    {
                        bgColor = mmThemeColors.getLastBidTierColor(false);
                    }
                }


                if (bgColor != null)
                {
                    // blend with the tier color
                    zoneBgColor = LAFTheme.blendColor(zoneBgColor, bgColor, .8, .2);
                }
            }

            return zoneBgColor; // we're done with zones
        }

        /**
         * Unlike the background version, the foreground zone color is never blended. Any column
         * other than size, totals or price gets null.
         */
        private Color getZoneFgColorOverride(DepthTableRow row, int column)
        {
            Color fgColor = null;

            // handle ask side columns
            if (column == askSizeIndex || column == askTotalsIndex)
            {
                if (prefs.getColorPrefs().isDepthASizeZoneColored())
                {
                    fgColor = prefs.getColorPrefs().getDepthASizeZoneFgColor();
                }
            }
            else if (column == bidSizeIndex || column == bidTotalsIndex)
            {
                if (prefs.getColorPrefs().isDepthBSizeZoneColored())
                {
                    fgColor = prefs.getColorPrefs().getDepthBSizeZoneFgColor();
                }
            }
            else if (column == priceIndex)
            {
                // check to see we're on ask side or bid side price
                boolean isAskSide = isAskSidePrice(row, false);
                boolean isBidSide = isBidSidePrice(row, false);

                if (isBidSide && prefs.getColorPrefs().isDepthBidPriceZoneColored())
                {
                    fgColor = prefs.getColorPrefs().getDepthBidPriceZoneFgColor();
                }
                else if (isAskSide && prefs.getColorPrefs().isDepthAskPriceZoneColored())
                {
                    fgColor = prefs.getColorPrefs().getDepthAskPriceZoneFgColor();
                }
            }

            return fgColor;
        }
    }
}
