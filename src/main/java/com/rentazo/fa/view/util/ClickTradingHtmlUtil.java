package com.rentazo.fa.view.util;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ILFrame;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Util class for dealing with html related click trading logic.
 * It has no access to any grids, rows, columns or cell values.
 */
public class ClickTradingHtmlUtil {

    /**
     * All the preferences for click trading, grouped together
     */
    public static final class ClickTradePreferences {
        /**
         * These fields are public and are filled together by setPrefs.
         */
        public boolean isClickTradeEnabled;
        public boolean isDoubleClick;
        public ClickTradeLRPreferences leftClickPrefs;
        public ClickTradeLRPreferences rightClickPrefs;

        public void setPrefs(final boolean isClickTradeEnabled, final boolean isDoubleClick, final ClickTradeLRPreferences leftClickPrefs, final ClickTradeLRPreferences rightClickPrefs) {
            this.isClickTradeEnabled = isClickTradeEnabled;
            this.isDoubleClick = isDoubleClick;
            this.leftClickPrefs = leftClickPrefs;
            this.rightClickPrefs = rightClickPrefs;
        }
    }

    /**
     * Contains click trading preferences for a left/right click and the possible fields for trading for that click
     */
    public static final class ClickTradeLRPreferences {
        public boolean bidEnabled;
        public boolean bsizeEnabled;
        public boolean askEnabled;
        public boolean asizeEnabled;
        public boolean lastEnabled;
        public boolean lsizeEnabled;
    }

    public static class ClickTradeInvokeData {
        public String symbol;
        public String clickTradeField;
        public double clickTradePrice;
        public int clickTradeSize;
        public boolean isRightClick;
        public boolean isLabelClick;
    }

    private ClickTradingHtmlUtil() {
        //not used
    }

    /**
     * Gets the click trading preferences for a symbol
     */
    public static void getClickTradingPrefs(final SymbolData symbol, final ClickTradePreferences clickTradePrefs) {
        // The global defaults are only read here, so they are used without cloning.
        final OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        final boolean isClickTradeEnabled = ClickTradingUtil.isClickTradingEnabled(oeDefaults);
        final boolean isDoubleClick = ClickTradingUtil.isDoubleClickEnabled(oeDefaults);
        final ClickTradeLRPreferences leftClickPrefs = new ClickTradeLRPreferences();
        final ClickTradeLRPreferences rightClickPrefs = new ClickTradeLRPreferences();
        // Both objects must be filled before setPrefs stores them in clickTradePrefs.
        getLRPrefs(leftClickPrefs, rightClickPrefs, symbol);
        clickTradePrefs.setPrefs(isClickTradeEnabled, isDoubleClick, leftClickPrefs, rightClickPrefs);
    }

    /**
     * Fills the left and right click trading prefs for a given symbol.
     */
    private static void getLRPrefs(final ClickTradeLRPreferences leftClickPrefs, final ClickTradeLRPreferences rightClickPrefs, final SymbolData symbol) {
        // Left click
        leftClickPrefs.bidEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.BID, symbol, false);
        leftClickPrefs.bsizeEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.BSIZE, symbol, false);
        leftClickPrefs.askEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.ASK, symbol, false);
        leftClickPrefs.asizeEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.ASIZE, symbol, false);
        leftClickPrefs.lastEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.LAST, symbol, false);
        leftClickPrefs.lsizeEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.LSIZE, symbol, false);

        // Right click
        rightClickPrefs.bidEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.BID, symbol, true);
        rightClickPrefs.bsizeEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.BSIZE, symbol, true);
        rightClickPrefs.askEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.ASK, symbol, true);
        rightClickPrefs.asizeEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.ASIZE, symbol, true);
        rightClickPrefs.lastEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.LAST, symbol, true);
        rightClickPrefs.lsizeEnabled = isColumnEnabledForClickTrading(ClickTradingColumns.LSIZE, symbol, true);
    }

    /**
     * Checks if a column is enabled for click trading for the symbol's click trade type and the click side
     */
    private static boolean isColumnEnabledForClickTrading(final String columnName, final SymbolData symbol, final boolean isRight) {
        boolean isEnabled = false;
        ClickTradingDefaults clickDefaults = null;
        // Per the case labels, 1 is stock, 2 is option and 3 is future. Any other value leaves
        // clickDefaults null, which disables every column for both clicks.
        final int securityType = ClickTradingUtil.getClickTradeType(symbol);

        switch (securityType) {
            case 1: // stock
                clickDefaults = isRight ? ClickTradingLevelIUtil.getStockRightDefaults() : ClickTradingLevelIUtil.getStockLeftDefaults();
                break;

            case 2: // option
                clickDefaults = isRight ? ClickTradingLevelIUtil.getOptionRightDefaults() : ClickTradingLevelIUtil.getOptionLeftDefaults();
                break;

            case 3: // future
                clickDefaults = isRight ? ClickTradingLevelIUtil.getFutureRightDefaults() : ClickTradingLevelIUtil.getFutureLeftDefaults();
                break;

            default:
                break;
        }

        if (clickDefaults != null) {
            final String enabledString = clickDefaults.getComboValueForColumn(columnName);
            // For each security type, the left and right clicks use separate defaults, so a column
            // can be enabled for one button and not the other.
            isEnabled = checkLRPrefsEnabled(enabledString);
        }

        return isEnabled;
    }

    /**
     * Returns whether a specified click trading preferences enabled string is enabled
     *
     * @param enabledString the string from the click trading defaults
     *
     * @return whether it is enabled for click trading
     */
    private static boolean checkLRPrefsEnabled(final String enabledString) {
        // Any non-null combo value counts as enabled, whatever its content. Only a missing value
        // disables the column.
        return enabledString != null;
    }

    /**
     * Builds a mouse event for the html click and performs the click trade on the swing event dispatch thread
     */
    public static void performHtmlClickTrade(final ILFrame parentFrame, final ClickTradeInvokeData clickTradeData,
                                             final SymbolData symbol) {
        // Cloned defaults are used because they travel into each ClickTradingData created below.
        final OrderEntryDefaults oeDefaultsClone = OESettingsData.getClonedDefaults();
        final String columnName = clickTradeData.clickTradeField;
        final boolean isDoubleClick = ClickTradingUtil.isDoubleClickEnabled(oeDefaultsClone);
        // The synthetic event carries the click count that the double-click setting calls for: 2
        // when double-click trading is on, otherwise 1.
        final int clickCount = isDoubleClick ? 2 : 1;
        // A right click maps to BUTTON3 and a left click to BUTTON1, matching the right and left
        // click preferences above.
        final int pressedButton = clickTradeData.isRightClick ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;

        // fake mouse event
        final MouseEvent me = new MouseEvent(parentFrame.getActiveComp(), MouseEvent.MOUSE_FIRST, System.currentTimeMillis(),
                0, 0, 1, clickCount, false, pressedButton);

        // The event and defaults are built on the calling thread, but the trade itself runs later
        // on the Swing event dispatch thread.
        SwingUtilities.invokeLater(() -> {

            // Label clicks pass -1 for both price and size, so no price or size is supplied with
            // the request.
            if (clickTradeData.isLabelClick == true) {
                ClickTradingUtil.performClickTrade(new ClickTradingData(parentFrame, me, symbol, oeDefaultsClone,
                        columnName, -1, -1));
            } else {

                // Any field whose name contains "size" in any case, such as "BSize" or "LSize+",
                // sends no price. Other fields send clickTradePrice. Size is always -1 here.
                if (columnName != null && columnName.toLowerCase().contains("size")) {
                    ClickTradingUtil.performClickTrade(new ClickTradingData(parentFrame, me, symbol, oeDefaultsClone,
                            columnName, -1, -1));
                } else {
                    ClickTradingUtil.performClickTrade(new ClickTradingData(parentFrame, me, symbol, oeDefaultsClone,
                            columnName, clickTradeData.clickTradePrice, -1));
                }

            }
        });
    }
}
