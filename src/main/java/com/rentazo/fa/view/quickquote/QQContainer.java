/*
 * Exposes the quick quote view and symbol field a container holds.
 */
package com.rentazo.fa.view.quickquote;

import com.rentazo.fa.view.SymbolTextField;

public interface QQContainer 
{
	public QQView getQqView();
	
	public SymbolTextField getSymbolTextField();
}
