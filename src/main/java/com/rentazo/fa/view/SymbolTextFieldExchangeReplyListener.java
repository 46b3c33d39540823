package com.rentazo.fa.view;

import com.rentazo.fa.data.SymbolExchangeReplyListener;

public interface SymbolTextFieldExchangeReplyListener extends SymbolExchangeReplyListener
{

	/**
	 * @param subscribeSymbol The subscribe symbol string.
	 */
	boolean updateItemFromConflict(String subscribeSymbol, Object item);
	
}
