/*
 * Maps basket table column keys, each the toString form of a BasketConstants value, to the cell
 * renderer objects that draw that column. loadObjects registers one newly constructed renderer per
 * key through the inherited loadObject call. getObjectTable and setObjectTable expose the table
 * held in a static field. Because that field is static, every instance of this class, and any
 * caller of setObjectTable, reads and replaces one shared table rather than a table of its own.
 */
package com.rentazo.fa.resources.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.view.oe.nbasket.renderers.NBOrderPricingBasketTableCellRenderer;
import com.rentazo.fa.view.oe.nbasket.renderers.NBPricingBasketTableCellRenderer;
import com.rentazo.fa.view.oe.nbasket.renderers.NBQuoteStateCellRenderer;
import com.rentazo.fa.view.oe.nbasket.renderers.NBSSXRestrictionCellRenderer;
import com.rentazo.fa.view.oe.nbasket.renderers.NBStopPriceBasketTableCellRenderer;
import com.rentazo.fa.view.oe.nbasket.renderers.NBTotalOrderSizeTableCellRenderer;
import com.rentazo.fa.view.oe.nbasket.renderers.NBasketDoubleTableCellRenderer;
import com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableCellRenderer;
import com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableRowNumCellRenderer;
import com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableSymbolCellRenderer;
import com.rentazo.fa.view.oe.nbasket.renderers.NBooleanBasketTableCellRenderer;
import com.rentazo.fa.view.oe.renderers.NBCountryFlagOEBasketTableCellRenderer;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class NBasketFieldRendererBundle extends ClassResourceBundle {

	/**
	 * Static, so one table is shared by all instances of this class and is kept apart from the
	 * like-named static fields of other ClassResourceBundle subclasses; within this class only
	 * setObjectTable assigns it, so it reads as null before that call.
	 */
	static protected Hashtable<String, Object> objectTable;
	
	/**
	 * Returns the shared static table, so the result is the same object whichever instance is
	 * asked.
	 */
	@Override
	public Hashtable<String, Object> getObjectTable() {
		return objectTable;
	}

	/**
	 * Writing through the class name means a table set via one instance replaces the table seen by
	 * every other instance.
	 */
	@Override
	public void setObjectTable(Hashtable<String, Object> objectTable) {
		NBasketFieldRendererBundle.objectTable = objectTable;
	}

	/**
	 * Each call constructs a new renderer, so no two keys share a renderer object even when they
	 * use the same class. Most columns get the generic NBasketTableCellRenderer, and a few keys
	 * get a dedicated class.
	 */
	@Override
	public void loadObjects() {

		loadObject(BasketConstants.ROWNUM.toString(),
				new NBasketTableRowNumCellRenderer());
		loadObject(BasketConstants.SYMBOL.toString(),
				new NBasketTableSymbolCellRenderer());
		loadObject(BasketConstants.INITIAL_QUANTITY.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.SIDE.toString(), new NBasketTableCellRenderer());
		loadObject(BasketConstants.DESTINATION.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.ACCOUNT.toString(), new NBasketTableCellRenderer());
		loadObject(BasketConstants.ACCT_SHORT.toString(), new NBasketTableCellRenderer());
		loadObject(BasketConstants.ORDER_SIZE.toString(), new NBasketTableCellRenderer());
		loadObject(BasketConstants.ORDER_SIDE.toString(), new NBasketTableCellRenderer());
		loadObject(BasketConstants.PERCENT_SLICED.toString(), new NBasketTableCellRenderer());
		loadObject(BasketConstants.PERCENT_FILLED.toString(), new NBasketTableCellRenderer());
		loadObject(BasketConstants.PERCENT_SENT.toString(), new NBasketTableCellRenderer());
		loadObject(BasketConstants.BLOTTER_ORDER_SIZE.toString(), new NBasketTableCellRenderer());
		// BLOTTER_TOTAL_ORDER_SIZE gets its own renderer class, whereas BLOTTER_ORDER_SIZE just
		// above uses the generic one.
		loadObject(BasketConstants.BLOTTER_TOTAL_ORDER_SIZE.toString(),
				new NBTotalOrderSizeTableCellRenderer());
		loadObject(BasketConstants.INITIAL_AVE_PRICE.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.TARGET_PRICE_TYPE.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.TARGET_PRICE_OFFSET.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.TARGET_PRICE_OFFSET_TYPE.toString(),
				new NBasketTableCellRenderer());
		// INSIDE_MARKET is the only key here given the boolean renderer.
		loadObject(BasketConstants.INSIDE_MARKET.toString(),
				new NBooleanBasketTableCellRenderer());
		// PRICING_FORMULA, ORDER_PRICING and STOP_PRICE each have a renderer class of their own
		// rather than a shared one.
		loadObject(BasketConstants.PRICING_FORMULA.toString(),
				new NBPricingBasketTableCellRenderer());
		loadObject(BasketConstants.ORDER_PRICING.toString(),
				new NBOrderPricingBasketTableCellRenderer());
		loadObject(BasketConstants.STOP_PRICE.toString(),
				new NBStopPriceBasketTableCellRenderer());
		loadObject(BasketConstants.TARGET_QUANTITY.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.ORDER_TYPE.toString(), new NBasketTableCellRenderer());
		loadObject(BasketConstants.TIF.toString(), new NBasketTableCellRenderer());
		loadObject(BasketConstants.DOLLAR_FACTOR_PERCENT.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.QUANTITY_FACTOR_PERCENT.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.FILLED_QUANTITY.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.COMPLETED_ORDERS_QUANTITY.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.PENDING_ORDERS_QUANTITY.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.SLICING_STRATEGY.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.DISPLAY_SIZE.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.REFERENCEID.toString(), new NBasketTableCellRenderer());
		// The thirteen keys from LAST_PRICE through PCLOSE all use NBasketDoubleTableCellRenderer.
		// Other price-named keys such as INITIAL_AVE_PRICE and ENTRY_PRICE are registered with
		// NBasketTableCellRenderer instead.
		loadObject(BasketConstants.LAST_PRICE.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.BID_PRICE.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.ASK_PRICE.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.MID_PRICE.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.TICK_INCREMENT.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.TICK_VALUE.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.HIGH_PRICE.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.LOW_PRICE.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.LAST_PLUS_PRICE.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.NET_PLUS.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.NET.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.OPEN_PRICE.toString(), new NBasketDoubleTableCellRenderer());
		loadObject(BasketConstants.PCLOSE.toString(), new NBasketDoubleTableCellRenderer());
		// SSX_RESTRICTION and SSX_TEST share one renderer class but receive separate instances.
		loadObject(BasketConstants.SSX_RESTRICTION.toString(),
				new NBSSXRestrictionCellRenderer());
		loadObject(BasketConstants.SSX_TEST.toString(),
				new NBSSXRestrictionCellRenderer());
		loadObject(BasketConstants.QUOTE_STATE.toString(),
				new NBQuoteStateCellRenderer());
		loadObject(BasketConstants.LEAVES_QUANTITY.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.ENTRY_PRICE.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.ORDER_ID.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.USER_NAME.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.TARGET_ID.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.TARGET_REF_ID.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.TARGET_SHARES_OVERFILL.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.BROKER_STRATEGY.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.CURRENCY.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.ID_SOURCE.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.SECURITY_ID.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.BPS_DIFFERENCE.toString(),
				new NBasketTableCellRenderer());
		loadObject(BasketConstants.PRICE_DIFFERENCE.toString(),
				new NBasketTableCellRenderer());
        loadObject(BasketConstants.SUB_ACCOUNT.toString(),
                new NBasketTableCellRenderer());
        loadObject(BasketConstants.CUSTOMTEXT1.toString(),
                new NBasketTableCellRenderer());
        loadObject(BasketConstants.CUSTOMTEXT2.toString(),
                new NBasketTableCellRenderer());
        loadObject(BasketConstants.CUSTOMTEXT3.toString(),
                new NBasketTableCellRenderer());
        // COUNTRY_FLAG is the only key whose renderer comes from the view.oe.renderers package
        // instead of nbasket.renderers.
        loadObject(BasketConstants.COUNTRY_FLAG.toString(),
                new NBCountryFlagOEBasketTableCellRenderer());
        
		
	}
}
