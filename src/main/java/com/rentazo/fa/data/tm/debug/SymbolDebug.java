/*
 * Logs in through MarketLogin.SAVBETA, then passes a fixed mix of pipe-delimited and bare symbol
 * strings to SymbolImport.getSymbolDataOnComplete and prints each result's subscribed symbol
 * string and exchange number.
 */
package com.rentazo.fa.data.tm.debug;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.symbol.util.SymbolImport;
import com.rentazo.util.StringOut;

import java.util.List;

public class SymbolDebug {

	private static final String RESULT = "subscribeSymbolString=%s, exchange=%d%n";
	private static final List<String> TEST_STRINGS = ImmutableList.of("T|5233 JT Equity|||||", "5233", "T|4924 JT Equity|||||", "4924", "T|3825 JT Equity|||||", "3825", "T|017550 KP Equity|||||", "017550", "T|195920 KP Equity|||||", "195920");

	private static void debugSymbols(List<String> testStrings) {
		
		try {
			Iterable<SymbolData> results = SymbolImport.getSymbolDataOnComplete( testStrings );
			for (SymbolData result : results ) {
				System.out.format(RESULT, result.getSubscribedSymbolString(), result.getExchangeInt());
			}
		} catch (Exception e) {
			// Any exception, whether from the lookup or from printing, stops the loop and is
			// printed instead of being passed on.
			StringOut.printException(e);
		}

	}
	
	public static void main(String[] args) {
		
		MarketLogin.SAVBETA.login();

		debugSymbols(TEST_STRINGS);
		
	}
	
}
