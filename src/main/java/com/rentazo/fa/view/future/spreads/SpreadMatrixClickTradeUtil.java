package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.awt.event.MouseEvent;
import java.text.NumberFormat;

public class SpreadMatrixClickTradeUtil
{
    /**
     * Side 35 maps to the Bid column, 34 to Ask and 116 to Last, and any other value keeps Bid.
     * Nothing is traded when symbolData is null.
     */
    public static void doClickTrade(ILFrame ilFrame,
                                     SymbolData symbolData,
                                     double price,
                                     long overrideSize,
                                     int side,
                                     boolean isLevelOne,
                                     MouseEvent mouseEvent)
    {
        String columnName = "Bid";
        
        switch (side)
        {
            case(35):
            {
                columnName = "Bid";
                break;
            }
            case(34):
            {
                columnName = "Ask";
                break;
            }
            case(116):
            {
                columnName = "Last";
                break;
            }
        }

        if (symbolData != null)
        {
            // Stays 0 when the defaults, the exchange set ID or the order default set is missing,
            // or when the initialSize property cannot be parsed.
            long size = 0;
            OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(symbolData.getExchangeInt());

            if ((oeDefaults != null) &&
                (exchangeId != null))
            {
                OrderDefaultSet orderDefaults = oeDefaults.getOrderDefaultSet(exchangeId);

                if (orderDefaults != null)
                {
                    try
                    {
                        String valueString = CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults, orderDefaults, "oe.default.initialSize", "0");

                        // Parsed with the default locale's NumberFormat, so grouping separators
                        // are accepted: "1,000" gives 1000 in an English locale. A parse failure
                        // is logged and leaves size at 0.
                        size = NumberFormat.getInstance().parse(valueString).longValue();
                    }
                    catch(Exception ex)
                    {
                        StringOut.printException(ex);
                    }

                }
            }

            ClickTradingDefaults wrapper = new ClickTradingDefaults(oeDefaults);
            
            wrapper.setFutures();
            wrapper.setLeftClick();

            if(isLevelOne)
            {

                wrapper.setLevelI();
                boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);

                // when "also load size" is set, overrideSize replaces the initial size retrieved from the 'oeDefaults' object
                if(alsoLoad)
                {
                    size = overrideSize;
                }

                ClickTradingUtil.performClickTrade(new ClickTradingData(ilFrame,
                                                                        mouseEvent,
                                                                        symbolData,
                                                                        oeDefaults,
                                                                        columnName,
                                                                        price,
                                                                        size));
            }
            else
            {
                wrapper.setLevelII();
                boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);

                // when "also load size" is set, overrideSize replaces the initial size retrieved from the 'oeDefaults' object
                if(alsoLoad)
                {
                    size = overrideSize;
                }

                ClickTradingUtil.performClickTradeLevelII(new ClickTradingData(ilFrame,
                                                                               mouseEvent,
                                                                               symbolData,
                                                                               oeDefaults,
                                                                               columnName,
                                                                               price,
                                                                               size));
            }
        }
    }

    /**
     * Hot key form: it uses level II settings whatever isLevelOne holds, and trades through
     * performHotKeyTrade with the extended properties instead of a mouse event.
     */
    public static void doClickTrade(ILFrame ilFrame,
                                     SymbolData symbolData,
                                     double price,
                                     long overrideSize,
                                     int side,
                                     boolean isLevelOne,
                                     ExtendedProperties extendedProperties)
    {
        String columnName = "Bid";
        
        switch (side)
        {
            case(35):
            {
                columnName = "Bid";
                break;
            }
            case(34):
            {
                columnName = "Ask";
                break;
            }
            case(116):
            {
                columnName = "Last";
                break;
            }
        }

        if (symbolData != null)
        {
            // Same initial-size lookup as the mouse form; size stays 0 unless a default set exists
            // and its initialSize parses.
            long size = 0;
            OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(symbolData.getExchangeInt());

            if ((oeDefaults != null) &&
                (exchangeId != null))
            {
                OrderDefaultSet orderDefaults = oeDefaults.getOrderDefaultSet(exchangeId);

                if (orderDefaults != null)
                {
                    try
                    {
                        String valueString = CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults, orderDefaults, "oe.default.initialSize", "0");

                        size = NumberFormat.getInstance().parse(valueString).longValue();
                    }
                    catch(Exception ex)
                    {
                        StringOut.printException(ex);
                    }

                }
            }

            ClickTradingDefaults wrapper = new ClickTradingDefaults(oeDefaults);
            
            wrapper.setFutures();
            wrapper.setLevelII();
            wrapper.setLeftClick();

            boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);

            // when "also load size" is set, overrideSize replaces the initial size retrieved from the 'oeDefaults' object
            if(alsoLoad)
            {
                size = overrideSize;
            }

            // This constructor takes no price or size, so both are set on the data before the
            // trade is performed.
            ClickTradingData ctData = new ClickTradingData(ilFrame, extendedProperties, symbolData, oeDefaults, columnName);
            ctData.setPrice(price);
            ctData.setSize(size);
            ClickTradingUtil.performHotKeyTrade(ctData);
            
        }
    }    
}
