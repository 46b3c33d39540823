/*
 * Supplies default English text for the options trading ticket, keyed by string identifiers: side
 * and action labels, field captions, position codes and validation error messages. loadObjects
 * registers each key and text pair through the inherited loadObject call. getObjectTable and
 * setObjectTable give access to a table kept in a static field that all instances share.
 */
package com.rentazo.fa.resources.oe.options;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * @ClassName: OptionsTicketBundle
 * @Description: contains the default options ticket strings (all the translatable strings)
 * to be used when properties are not available
 *
 */
public class OptionsTicketBundle extends ClassResourceBundle {
	
	/**
	 * Static and separate from the like-named fields of other ClassResourceBundle subclasses, so
	 * this table is shared only across instances of this class. Here only setObjectTable assigns
	 * it.
	 */
	static protected Hashtable<String, Object> objectTable;

	/**
	 * @see com.rentazo.resources.ClassResourceBundle#getObjectTable()
	 */
	@Override
	public Hashtable<String, Object> getObjectTable() {
		return objectTable;
	}

	/**
	 * @param objectTable The objectTable to set.
	 */
	@Override
	public void setObjectTable(Hashtable<String, Object> objectTable) {
		// Writing through the class name replaces the table for every instance at once.
		OptionsTicketBundle.objectTable = objectTable;
	}

	
	/* (non-Javadoc)
	 * @see com.rentazo.resources.ClassResourceBundle#loadObjects()
	 */
	@Override
	protected void loadObjects() {

		// Sell and buy each appear under two keys with different casing: SellLabel gives "SELL"
		// and SellLabel2 gives "Sell". Callers pick the wording by key.
		loadObject("SellLabel","SELL");
		loadObject("BuyLabel","BUY");
		loadObject("SellLabel2","Sell");
		loadObject("BuyLabel2","Buy");
		loadObject("SellOpenLabel","Sell to Open");
		loadObject("SellCloseLabel","Sell to Close");
		loadObject("BuyOpenLabel","Buy to Open");
		loadObject("BuyCloseLabel","Buy to Close");
		loadObject("SellShortLabel","SELL SHORT");
		loadObject("BuyCoverLabel","BUY COVER");
		loadObject("SymbolLabel","Underlier");
		loadObject("MonthLabel","Expiration");
		loadObject("StrikeLabel","Strike");
		loadObject("CallPutLabel", "Call / Put");
		loadObject("CallLabel","Call");
		loadObject("PutLabel","Put");
		loadObject("PositionLabel","Position");
		loadObject("OptionPosLabel", "Option Pos");
		loadObject("DestinationLabel", "Destination");
		loadObject("ExdestLabel", "Ex Dest");
		loadObject("ExpireLabel", "Expire");
		loadObject("EquityPosLabel", "Underlier Pos");
		loadObject("StopLimitLabel", "Stop Limit");
		loadObject("SizeLabel", "Size");
		loadObject("OrderTypeLabel", "Order Type");
		loadObject("LimitPriceLabel", "Limit Price");
		loadObject("BuyLimitLabel", "Buy Limit");
		loadObject("SellLimitLabel", "Sell Limit");
		loadObject("AccountLabel", "Account");
		loadObject("PartLabel", "Part");
		loadObject("AONLabel", "AON");
		loadObject("FillLabel", "Fill");
		loadObject("ClrBkrLabel", "ClrBkr");
		// PositionBlank maps to an empty string, so a blank position choice still has an entry
		// beside OPEN, CLOSE and AUTO.
		loadObject("PositionOpen", "OPEN");
		loadObject("PositionClose", "CLOSE");
		loadObject("PositionAuto", "AUTO");
		loadObject("PositionBlank", "");
		// The short codes CVRD and UNCOVR pair with the longer COVERED and UNCOVERED texts
		// registered on the next two keys.
		loadObject("equityPosCovered", "CVRD");
		loadObject("equityPosUncovered", "UNCOVR");
		loadObject("equityPosCoveredLabel", "COVERED");
		loadObject("equityPosUncoveredLabel", "UNCOVERED");
		loadObject("optionTitle","Options Trading");
		// The keys beginning with error hold the messages for invalid ticket input.
		loadObject("errorSymbol","Invalid symbol");
		loadObject("errorAccount","Invalid account");
		loadObject("errorDestination","Invalid destination");
		loadObject("errorStrikePrice", "Invalid strike price");
		loadObject("errorExpMonth", "Invalid expiration month");
		loadObject("errorOptionInfo", "Option not subscribed");
		loadObject("errorPosition", "Invalid Position. Select OPEN or CLOSE.");
   }

}
