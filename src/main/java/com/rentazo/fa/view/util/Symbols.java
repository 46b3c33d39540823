/*
 * Wraps a symbol, turned by the master user's portfolio into a subscribe string, in a
 * SymbologyInfo. of() returns one shared empty instance for null or empty input, whose methods
 * return empty values and do nothing. The default exchange comes from a numeric exchange code on
 * the symbol or, when the symbol-conflict feature is on, from a stored "symbol,exchange" table.
 * requestExchanges sends an exchange-list request to the current server connection;
 * ExchangeListener handles the reply on the Swing thread, letting the user choose from a conflict
 * dialog when several exchanges come back, and passes the updated subscription to the caller's
 * listener. Both feature flags are read once when the class is loaded.
 */
package com.rentazo.fa.view.util;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.future.spreads.FuturesExchangeRequestListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.SymbolConflictResolutionDialog;
import com.rentazo.fa.view.oe.SymbolTFToolBar;
import com.rentazo.util.ExchangeCode;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Symbols are Strings but with extended functionality such as default exchange,
 * option and some extra rules like if it's options exchange is not applicable
 */
public abstract class Symbols {

	private static final Symbols EMPTY = new SymbolsEmpty();
	private static final boolean isSymbolConflictEnabled;
	private static final boolean isCheckMultipleExchangedEnabled;
	
	static {
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
		// A missing SYMBOL_CONFLICTS_SETTINGS entry leaves the feature off.
		isSymbolConflictEnabled = settingsData == null ? false : settingsData.getBoolean("FeatureEnabled", false);
		// On unless the system property dontCheckMultipleExchanges is set to true.
		isCheckMultipleExchangedEnabled = !Boolean.getBoolean("dontCheckMultipleExchanges");
	}
	
	public static final Symbols of(String symbol) {
		if (Strings.isNullOrEmpty(symbol))
			return EMPTY;
		return new SymbolsRegular(new SymbologyInfo(UserData.getMasterUser().getPortfolio().getSubscribeString(symbol)));
	}
	
	public abstract String subscription();

	public abstract SymbologyInfo symbologyInfo();
	
	public abstract boolean hasDefaultExchange();
	
	public abstract String getDefaultExchange();
	
	public abstract boolean isCheckMultipleExchange(Component parent);
	
	public abstract void requestExchanges(Component parent, SymbolExchangeReplyListener listener);
	public abstract void requestExchanges(Component parent, Object passThruParams, SymbolExchangeReplyListener listener);
	
	private final static class SymbolsRegular extends Symbols {

		private final SymbologyInfo info;

		private SymbolsRegular(SymbologyInfo info) {
			this.info = info;
		}

		@Override
		public String subscription() {
			return info.getSubscribedString();
		}

		@Override
		public SymbologyInfo symbologyInfo() {
			// Builds a new SymbologyInfo from the subscribed string on every call instead of
			// returning the held one.
			return new SymbologyInfo(info.getSubscribedString());
		}

		@Override
		public boolean hasDefaultExchange() {
			return !Strings.isNullOrEmpty(getDefaultExchange());
		}

		@Override
		public String getDefaultExchange() {
			String subscription = info.getSubscribedString();
			if (Strings.isNullOrEmpty(subscription))
				return "";
			String exchange = info.getExchangeCode();
			// A numeric exchange code on the symbol wins; for example "7" is returned as is, while
			// a non-numeric code falls through to the conflict table.
			if (!Strings.isNullOrEmpty(exchange) && Ints.tryParse(exchange) != null)
				return exchange;
			if (!isSymbolConflictEnabled)
				return "";
			
			DataSource masterUser = UserData.getMasterUser();
			SettingsCollection collection = masterUser.getSettingsCollection(0);
			SettingsData settingsData = collection.get("SYMBOL_CONFLICTS_DATA");
			if (settingsData == null)
			    return "";
			
			// Each entry is stored as "symbol,exchange"
			for (int i = 0; i < settingsData.getInt("SymbolCount", 0); i++) {
				String symbolExchStr = settingsData.get("Symbol_" + i, "");
				List<String> split = Lists.newArrayList(Splitter.on(",").split(symbolExchStr));
				String symbol = split.get(0);
				if (info.getDisplayString().equals(symbol)){
					return split.get(1);
				}
			}
			return "";
		}

		@Override
		public boolean isCheckMultipleExchange(Component parent) {
			// Options, the SymbolTFToolBar parent, and symbols with a known default skip the
			// multi-exchange check; otherwise both flags must be on.
			if (info.isOption() || parent instanceof SymbolTFToolBar || hasDefaultExchange())
				return false;
			return isSymbolConflictEnabled && isCheckMultipleExchangedEnabled;
		}

		@Override
		public void requestExchanges(Component parent, SymbolExchangeReplyListener listener) {
			// A new Object becomes passThruParams, which the listener hands back unchanged in
			// updateItem.
			requestExchanges(parent, new Object(), listener);
		}

		@Override
		public void requestExchanges(Component parent, Object passThruParams, SymbolExchangeReplyListener listener) {
			String defaultExchange = getDefaultExchange();
			// An empty or non-numeric default gives null here, so 0 is sent as the listener's
			// default exchange.
			Integer exchange = Ints.tryParse(defaultExchange);
			UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(subscription(), new ExchangeListener(parent, exchange == null ? 0 : exchange, info, passThruParams, listener));
		}

	}
	
	private final static class SymbolsEmpty extends Symbols {
		
		@Override
		public String subscription() {
			return "";
		}

		@Override
		public SymbologyInfo symbologyInfo() {
			return new SymbologyInfo("");
		}

		@Override
		public boolean hasDefaultExchange() {
			return false;
		}

		@Override
		public String getDefaultExchange() {
			return "";
		}

		@Override
		public boolean isCheckMultipleExchange(Component parent) {
			return false;
		}

		@Override
		public void requestExchanges(Component parent, SymbolExchangeReplyListener listener) {
		}

		@Override
		public void requestExchanges(Component parent, Object passThruParams, SymbolExchangeReplyListener listener) {
		}

	}
	
	
	private static final class ExchangeListener implements FuturesExchangeRequestListener{

		private final Component parentComp;
		private final int defaultExchange;
		private final SymbologyInfo symbologyInfo;
		private final Object passThruParams;
		private final SymbolExchangeReplyListener listener;

		private ExchangeListener(Component parentComp, int defaultExchange, SymbologyInfo symbologyInfo, Object passThruParams, SymbolExchangeReplyListener listener) {
			this.parentComp = parentComp;
			this.defaultExchange = defaultExchange;
			this.symbologyInfo = symbologyInfo;
			this.passThruParams = passThruParams;
			this.listener = listener;
		}

		public void exchangesReceived(final List<ExchangeCode> exchanges){
		    // The reply may open a dialog and update components, so it is handled on the Swing
		    // event thread.
		    SwingUtilities.invokeLater(new Runnable() {
		        public void run()
			    {
	                if(exchanges.size() > 1){
	                    SymbolConflictResolutionDialog symbolConflictDialog = new SymbolConflictResolutionDialog((Container)parentComp, symbologyInfo, exchanges);
	                    ExchangeCode code = symbolConflictDialog.getSelectedExchange();
	                    // A null choice means no exchange was picked; focus goes back to the
	                    // parent and no update is sent.
	                    if(code == null){
	                        parentComp.requestFocus();
	                    }
	                    else{
	                    	addSymbolAndExit(symbologyInfo, code);
	                    }
	                } else if (exchanges.size() == 1){
	                	//if single exchange is returned it may or not be the default
	                	addSymbolAndExit(symbologyInfo, exchanges.get(0));
	                } else {
	                    // With no exchanges returned, the requester's default code is used;
	                    // addSymbolAndExit ignores it if the lookup gives null.
	                    addSymbolAndExit(symbologyInfo, ExchangeCode.getExchangeCode(defaultExchange));
	                }
			    }
			});
		}

		private void addSymbolAndExit(SymbologyInfo symbologyInfo, ExchangeCode exchange){
			if(exchange == null)
				return;

			if(symbologyInfo == null || symbologyInfo.getSubscribedString() == null)
				return;

			// This is the same SymbologyInfo held by the SymbolsRegular that made the request, so
			// the change is seen through it too.
			symbologyInfo.setExchangeCode(exchange.getExchangeCodeInt());

			listener.updateItem(symbologyInfo.getSubscribedString(), passThruParams);
		}

		public void errorReceived(final int errorCode){
			SwingUtilities.invokeLater(new Runnable() {
		        public void run()
			    {
            		// Any other error code ends the request without calling the listener.
            		if ((errorCode == 261) || (errorCode == 4352)) {
            			// These codes complete the request without an exchange: the symbol goes on as
            			// entered.
            			listener.updateItem(symbologyInfo.getSubscribedString(), passThruParams);
            		}
			    }
			});
		}

	}

}
