/*
 * Works out an order's entry price and the price shown on composite rows. A single order's price
 * is read from its message according to order type and whichever price field is present. For a
 * composite the checks run in a fixed order and the first match wins: PAIRS heads and composites
 * without orders show nothing, MLS heads show an MLS order's spread price, SPREAD heads roll up
 * their legs, and all others get a summary over their orders. The Function interface exposes the
 * spread price lookup.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.util.StringOut;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class EntryPriceCalculator extends AbstractCalculator implements Function<CalculatorProvider, Optional<Double>>

{

	@Override
    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider)
    {
        double price = calculatePrice(calculatorProvider);
        return CalculatorValues.priceValue(field, price, calculatorProvider.getSymbolData());
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField field, Composite compositeProvider)
    {
        //we don't want to show a price for PAIRS composites.
        if (compositeProvider.isHeadFor(Multileg.PAIRS)) return CalculatorValues.nullValue(field);

        //if there are no child orders, just return null.
        if (!compositeProvider.hasOrders()) return CalculatorValues.nullValue(field);
        
        // With at most one synthetic order, the synthetic orders are skipped and the first
        // remaining MLS order supplies MLS_SPREAD_PRICE, formatted with the head symbol. If no
        // such order exists, or that order lacks the field, the result is the null value.
        if(compositeProvider.isHeadFor(Multileg.MLS))	
        {
        	List<OrderCalculatorProvider> headCalculatorProviders = compositeProvider.getOrders().stream()
        			.filter(CalculatorProviders.IS_SYNTHETIC).collect(Collectors.toList());

            // more than one synthetic order gives no single price
        	if (headCalculatorProviders.size() > 1)
        	{
        		return CalculatorValues.multipleValue(field);
        	} 
        	
            return compositeProvider.getOrders().stream()
	        		.filter(CalculatorProviders.IS_SYNTHETIC.negate()) 
            		.filter(CalculatorProviders.IS_MLS)
            		.findFirst()
            		.flatMap(c -> mlsSpreadPrice(c).map(d -> CalculatorValues.priceValue(field, d, CalculatorProviders.getHeadSymbol(c))))
		            .orElse(CalculatorValues.nullValue(field));
        }

        // spread group entry price is rolled up from the legs
        if(compositeProvider.isHeadFor(Multileg.SPREAD)){
        	return CalculatorValues.rollupValue(field, compositeProvider.getOrders());
        }
        
        return getSummaryValue(field, compositeProvider.getOrders());
    }
    
    
    /**
     * Returns empty when the provider's message has no MLS_SPREAD_PRICE field.
     */
    @Override
	public Optional<Double> apply(CalculatorProvider calculatorProvider) {
	 
		return mlsSpreadPrice(calculatorProvider);
	}
    
    public static double calculatePrice(CalculatorProvider calcProvider)
    {
        return price(calcProvider.getOrderMessage());
    }

    /**
     * Order types 0 and Integer.MIN_VALUE give 0 without reading any price field. Any other type
     * falls back to dOE_PRICE_TRADE when dOE_PRICE is absent, and gives 0 when neither field is
     * present.
     */
    public static double price(OrderMessage message)
    {
        int orderType = message.getOrderType();
        switch (orderType)
        {
            case Integer.MIN_VALUE:
            case 0:
                return 0d;
            default:
                //prefer dOE_PRICE if present
                return message.getOEField(OEFieldIDs.dOE_PRICE) != null ? oePrice(message) : priceTrade(message);
        }
    }

    /**
     * For option strategies the sign is flipped, so 1.25 becomes -1.25. A null from
     * getOEFieldDouble gives 0.
     */
    private static double oePrice(OrderMessage message) {
        OEFieldDouble priceField = message.getOEFieldDouble(OEFieldIDs.dOE_PRICE);
        if (priceField != null) {
            double price = priceField.getDouble();
            if (message.isOptionStrategy()) {
                price *= -1;
            }
            return price;
        }

        return 0d;
    }
    
    /**
     * Returns 0 when the message has no dOE_PRICE_TRADE field, so a missing price and a zero price
     * look the same.
     */
    public static double priceTrade(OrderMessage message)
    {
        OEFieldDouble priceField = message.getOEFieldDouble(OEFieldIDs.dOE_PRICE_TRADE);
        if (priceField != null)
        {
            return priceField.getDouble();
        }
        
        return 0;
    }
    
    private static Optional<Double> mlsSpreadPrice(CalculatorProvider calculatorProvider)
    {
        OrderMessage message = calculatorProvider.getOrderMessage();
        // Spread price is carried in field MLS_SPREAD_PRICE
        OEField priceField = message.getOEField(OEFieldIDs.MLS_SPREAD_PRICE);
        if (priceField == null) return Optional.empty();
        Double mlsSpreadPrice = formatPriceMLS(calculatorProvider, priceField);
        return Optional.of(mlsSpreadPrice);
    }

	/**
	 * Parses the field's text as a double, then passes it through doubleValue using the head
	 * symbol's server and display price bases and a fraction-digit count derived from the server
	 * base, and reads the resulting double back. Text that does not parse is logged and gives 0.0.
	 */
	private static Double formatPriceMLS(CalculatorProvider calculatorProvider, OEField priceField) {
		SymbolData symbolData = CalculatorProviders.getHeadSymbol(calculatorProvider);
        String orderTypePrice = priceField.toString();
        try {

            Double price = Double.valueOf(orderTypePrice);
            TMField fid = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24601");
            int serverPriceBase = CalculatorValue.getServerPriceBase(symbolData);
            int displayPriceBase = CalculatorValue.getDisplayPriceBase(symbolData);
            int decimalPrecision = NumberFormatUtil.getMaxNumFractionDigits(symbolData.getServerPriceBase());
            CalculatorValue mlsCalculatedPrice = CalculatorValues.doubleValue(fid, price, serverPriceBase, displayPriceBase, decimalPrecision, false);
            return mlsCalculatedPrice.getDouble();
            
        } catch (NumberFormatException nfe) {
        	StringOut.println("MLS_SPREAD_PRICE_FID: Expected double value but received "+orderTypePrice);
            return  0.0;
        }
	}
}
