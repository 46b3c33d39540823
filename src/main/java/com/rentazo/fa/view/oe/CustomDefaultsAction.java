package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.CustomDefaultConstants;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.fx.FXTicketLiteViewNew;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.fa.view.oe.preferences.CustomDefaultsDialog;
import com.rentazo.fa.view.oe.preferences.CustomDefaultsSettings;
import com.rentazo.fa.view.oe.preferences.CustomOrderDefaultsDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Timer;

/**
 * OE-specific implementation of the ViewAction class. It is used to show the
 * Custom Defaults dialog for the symbol of the order entry or FX view and to
 * save the edited defaults.
 */
public class CustomDefaultsAction extends ViewAction implements CustomDefaultConstants {

	/**
	 * Stock keys are this prefix plus symbol, ".", exchange; a match also needs the stored value
	 * to equal the symbol, ignoring case.
	 */
	private static final String FIND_KEY_STOCK = "custom.defaults.stock.symbol.";

	/**
	 * Future keys are this prefix plus issuer, ".", contract, ".", exchange; the stored value must
	 * equal the issuer, ignoring case.
	 */
	private static final String FIND_KEY_FUTURE = "custom.defaults.future.issuer.";

	/**
	 * Option keys are this prefix plus issuer, underlier, expiration, strike and exchange, joined
	 * by "."; the stored value must equal the issuer.
	 */
	private static final String FIND_KEY_OPTION = "custom.defaults.option.issuer.";

	/**
	 * FX keys follow the stock layout: prefix plus symbol, ".", exchange, with the symbol as the
	 * stored value.
	 */
	private static final String FIND_KEY_FX = "custom.defaults.fx.symbol.";

	/**
	 * UDS lookups match on this prefix alone and compare the stored value with the exchange name.
	 */
	private static final String FIND_KEY_UDS = "custom.defaults.uds.udsexchange.";

	@Override
	public void actionPerformed(ActionEvent e) {

		// Only toolbar buttons and menu items of an OEView or FXTicketLiteViewNew yield a view;
		// any other source leaves it null, and doAction then just logs and returns.
		Object source = e.getSource();
		View view = null;

		if (source instanceof ToolBarButton) {
			ToolBarButton sourceComponent = (ToolBarButton) source;
			ToolBar toolBar = sourceComponent.getParentToolBar();

			if (toolBar != null) {
				View parentView = toolBar.getParentView();

				if ((parentView instanceof OEView) || (parentView instanceof FXTicketLiteViewNew)) {
					view = parentView;
				}
			}
		} else if (source instanceof NTBMenuItem) {

			View parentView = ((NTBMenuItem) source).getParentView();

			if ((parentView instanceof OEView) || (parentView instanceof FXTicketLiteViewNew)) {
				view = parentView;
			}
		}

		doAction(view);
	}

	/**
	 * Given a view, get the latest OrderEntryDefaults, as well as the associated
	 * SymbolData and any relevant attributes, and show the custom defaults
	 * dialog preset to the best matching saved setting. If the dialog is closed
	 * with save, the edited settings are stored and announced.
	 * 
	 * @param inView
	 *            the view context from which to take the symbol
	 */
	private void doAction(View inView) {
		doAction(inView, 0);
	}

	/**
	 * Continues doAction once the option data has arrived or msec has reached 3000.
	 */
	private void doAction(final View inView, final int msec) {

		if (inView == null) {
			StringOut.println("CustomDefaultsAction.doAction: no view");
			return;
		}

		if (inView instanceof OEView) {
			((OEView) inView).requestInitialFocus();
		}

		OrderEntryDefaults defaults = OESettingsData.getDefaults();

		CustomDefaultsSettings customDefaults = null;
		CustomDefaultsSettings.CDCategory category = null;
		SymbolData symbolData = inView.getSymbolData(); // underlier symbol data
														// for options
		SymbolData optionSymbolData = null;
		OptionData optionData = null;

		if (inView instanceof OptionsTicket) {
			optionData = ((OptionsTicket) inView).getCurrentOptionData();
			optionSymbolData = ((OptionsTicket) inView).getCurrentOptionSymbolData();

			// if there is a symbol, but no optiondata/optionsymboldata, wait
			// up to 3 seconds for it before giving up on it.
			if ((((OptionsTicket) inView).getSymbolTextField().getText().length() > 0)) {
				// Re-checks every 250 ms for at most 3000 ms, so at most 12 checks, without
				// blocking the event thread. It runs only when the symbol field has text, so an
				// empty ticket opens the dialog at once.
				if (((optionData == null) || (optionSymbolData == null)) && (msec < 3000)) {
					Timer retryTimer = new Timer(250, new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							doAction(inView, msec + 250);
						}
					});
					retryTimer.setRepeats(false);
					retryTimer.start();
					return;
				}
			}
		}

		// FX and options are checked before the futures test, so those tickets never reach the
		// stock, UDS or future branches.
		if (inView instanceof FXTicketLiteViewNew) {
			category = CustomDefaultsSettings.CDCategory.FX;
			customDefaults = getFxDefaults(defaults, symbolData);
		} else if (inView instanceof OptionsTicket) {
			category = CustomDefaultsSettings.CDCategory.OPTION;
			customDefaults = getOptionDefaults(defaults, symbolData, optionSymbolData, optionData);
		} else if (symbolData == null || !SymbolDataUtil.isFuturesRelated(symbolData)) {
			// A FuturesTicket without a futures symbol gets the FUTURE category, but its settings
			// still come from the stock lookup, which returns null unless the symbol is a stock.
			category = (inView instanceof FuturesTicket) ? CustomDefaultsSettings.CDCategory.FUTURE
					: CustomDefaultsSettings.CDCategory.STOCK; // stock is
																// default even
																// if null
			customDefaults = getStockDefaults(defaults, symbolData);
		} else if (SymbolDataUtil.isUDSSymbol(symbolData)) {
			category = CustomDefaultsSettings.CDCategory.UDS;
			customDefaults = getUDSDefaults(defaults, symbolData);
		} else {
			category = CustomDefaultsSettings.CDCategory.FUTURE;
			customDefaults = getFutureDefaults(defaults, symbolData);
		}

		Vector<CustomDefaultsSettings> customDefaultsSettingsVector = CustomOrderDefaultsUtil
				.getCustomDefaultsSettings(defaults);

		// Option settings are keyed on the option itself, so the dialog gets the option symbol
		// here rather than the underlier.
		SymbolData sd = symbolData;
		if (category.isOption()) {
			sd = optionSymbolData;
		}

		// show the details dialog when no saved setting matches
		boolean showDetailsDlg = false;
		// With no settings (no symbol or no exchange), the details dialog stays hidden; otherwise
		// it opens only when no saved setting matched.
		if(customDefaults != null){
			boolean foundMatch = customDefaults.isFoundMatchingSetting();
			showDetailsDlg = !foundMatch;
		}

		CustomDefaultsDialog customDefaultsDialog = new CustomDefaultsDialog(inView, defaults, customDefaultsSettingsVector, category,
				customDefaults, showDetailsDlg, sd);
		customDefaultsDialog.setDefaultLocation(inView);
		customDefaultsDialog.setVisible(true);

		// Closing without save discards every edit; defaults are neither changed nor announced.
		if (customDefaultsDialog.saveButtonClicked()) {
			customDefaultsSettingsVector = customDefaultsDialog.getCustomDefaultsSettingsVector(customDefaultsSettingsVector);
			saveTo(defaults, customDefaultsSettingsVector);
		}
	}

	/**
	 * @param symbolData
	 * @return new FX settings initialized to the provided symbol, or null if
	 *         there is no symbol
	 */
	private CustomDefaultsSettings getFxDefaults(OrderEntryDefaults defaults, SymbolData symbolData) {

		CustomDefaultsSettings retval = null;

		if (symbolData != null) {
			ExchangeCode exchangeCode = getExchangeCode(symbolData);

			// fall back to the fx exchange when the symbol has no known exchange
			if (exchangeCode == null) {
				// Unlike the other categories, FX never returns null for a known symbol: a missing
				// exchange falls back to the FX exchange.
				exchangeCode = CustomDefaultsUtil.getFxExchangeCode();
			}

			retval = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.FX);
			retval.setExchange(exchangeCode);

			String symbolString = CustomOrderDefaultsDialog.getSymbolForPrefKey(symbolData, symbolData.getDisplaySymbolString());
			retval.setSymbol(symbolString);

			boolean found = findSelectedFx(defaults, retval.getSymbol(), exchangeCode.getExchangeName());

			retval.setFoundMatchingSetting(found);
		}

		return retval;
	}

	/**
	 * Checks whether a saved fx setting exists for the symbol and exchange.
	 * 
	 * @param defaults
	 * @param symbolName
	 * @param exchange
	 * @return true if a matching setting exists
	 */
	private boolean findSelectedFx(OrderEntryDefaults defaults, String symbolName, String exchange) {

		boolean found = false;
		Properties properties = defaults.getProperties();
		Enumeration<?> propEnum = properties.propertyNames();

		while (propEnum.hasMoreElements()) {
			String propKey = (String) propEnum.nextElement();

			if (propKey.startsWith(FIND_KEY_FX + symbolName + "." + exchange)) {
				String propValue = properties.getProperty(propKey);
				// The loop stops at the first matching key; a key with the prefix but a different
				// value leaves found false and scanning goes on.
				found = propValue.equalsIgnoreCase(symbolName);

				if (found) {
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Checks whether a saved UDS setting exists for the exchange.
	 * 
	 * @param defaults
	 * @param exchange
	 * @return true if a matching setting exists
	 */
	private boolean findSelectedUDS(OrderEntryDefaults defaults, String exchange) {

		boolean found = false;
		Properties properties = defaults.getProperties();
		Enumeration<?> propEnum = properties.propertyNames();

		while (propEnum.hasMoreElements()) {
			String propKey = (String) propEnum.nextElement();

			// Only the exchange is compared, so any saved UDS setting for that exchange counts as
			// a match.
			if (propKey.startsWith(FIND_KEY_UDS)) {
				String propValue = properties.getProperty(propKey);
				found = propValue.equalsIgnoreCase(exchange);

				if (found) {
					break;
				}
			}
		}

		return found;
	}

	/**
	 * @param symbolData
	 * @return new stock settings initialized to the provided symbol, or null
	 */
	private CustomDefaultsSettings getStockDefaults(OrderEntryDefaults defaults, SymbolData symbolData) {

		CustomDefaultsSettings settings = null;

		if (symbolData != null) {

			if (symbolData.isStock()) {
				ExchangeCode exchangeCode = getExchangeCode(symbolData);

				if (exchangeCode != null) {
					settings = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.STOCK);
					settings.setExchange(exchangeCode);
					settings.setCurrency(getCurrencySetting(symbolData));

					String symbolStr = CustomOrderDefaultsDialog.getSymbolForPrefKey(symbolData, symbolData.getDisplaySymbolString());
					settings.setSymbol(symbolStr);

					boolean found = findSelectedStock(defaults, settings.getSymbol(), exchangeCode.getExchangeName());
					settings.setFoundMatchingSetting(found);
				}
			}
		}

		return settings;
	}

	/**
	 * @param symbolData
	 * @return new future settings initialized to the provided symbol, or null
	 */
	private CustomDefaultsSettings getFutureDefaults(OrderEntryDefaults defaults, SymbolData symbolData) {

		CustomDefaultsSettings settings = null;

		if (symbolData != null) {

			if (SymbolDataUtil.isFuturesRelated(symbolData)) {
				ExchangeCode exchangeCode = getExchangeCode(symbolData);

				if (exchangeCode != null) {
					settings = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.FUTURE);
					settings.setExchange(exchangeCode);
					settings.setCurrency(getCurrencySetting(symbolData));

					// The text of this attribute becomes the issuer. If it is absent, the method
					// returns null even though the symbol and exchange are known.
					SymbolAttributeData symbolAttributeData = symbolData.getAttribute(1589);

					if (symbolAttributeData == null) {
						return null;
					}

					String issuer = symbolAttributeData.toString();
					String contract = CustomOrderDefaultsDialog.getSymbolForPrefKey(symbolData,
							symbolData.getDisplaySymbolString());

					settings.setIssuer(issuer);
					settings.setContract(contract);

					boolean found = findSelectedFuture(defaults, issuer, contract, exchangeCode.getExchangeName());

					// fall back to a setting for all contracts of the issuer
					if (found == false) {
						// Falls back to a setting saved for all contracts of the issuer; the
						// contract is then shown as "[ALL]".
						found = findSelectedFuture(defaults, issuer, "[ALL]", exchangeCode.getExchangeName());

						if (found == true) {
							settings.setContract("[ALL]");
						}
					}

					settings.setFoundMatchingSetting(found);
				}
			}
		}

		return settings;
	}

	/**
	 * @param defaults
	 * @param symbolData
	 * @return new UDS settings initialized to the provided symbol, or null
	 */
	private CustomDefaultsSettings getUDSDefaults(OrderEntryDefaults defaults, SymbolData symbolData) {

		CustomDefaultsSettings settings = null;

		if (symbolData != null) {

			if (SymbolDataUtil.isUDSSymbol(symbolData)) {
				ExchangeCode exchangeCode = getExchangeCode(symbolData);

				if (exchangeCode != null) {
					settings = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.UDS);
					settings.setExchange(exchangeCode);

					settings.setCurrency(getCurrencySetting(symbolData));

					boolean found = findSelectedUDS(defaults, exchangeCode.getExchangeName());
					settings.setFoundMatchingSetting(found);
				}
			}
		}

		return settings;
	}

	/**
	 * @param underlierSymbolData
	 * @param optionSymbolData
	 * @param optionData
	 * @return new option settings initialized to the provided underlier and
	 *         option, or null
	 */
	private CustomDefaultsSettings getOptionDefaults(OrderEntryDefaults defaults, SymbolData underlierSymbolData,
			SymbolData optionSymbolData, OptionData optionData) {

		CustomDefaultsSettings settings = null;

		if (underlierSymbolData != null && optionSymbolData != null && optionSymbolData.isAnyOption()) {
			ExchangeCode exchangeCode = getExchangeCode(optionSymbolData);

			if (exchangeCode != null) {
				String underlier = CustomOrderDefaultsDialog.getSymbolForPrefKey(underlierSymbolData,
						underlierSymbolData.getDisplaySymbolString());

				settings = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.OPTION);
				settings.setExchange(exchangeCode);
				settings.setCurrency(getCurrencySetting(optionSymbolData));
				settings.setUnderlier(underlier);

				// The issuer stays "" when the attribute or its value is missing; lookups then use
				// an empty issuer segment in the key.
				String issuer = "";

				SymbolAttributeData attribute = optionSymbolData.getAttribute(1589);

				if ((attribute != null) && (attribute.getValue() != null)) {
					issuer = attribute.toString();
					settings.setIssuer(issuer);
				}

				// The lookup uses this pref-key string as the strike, while the settings carry the
				// strike combo text set below.
				String strike = CustomOrderDefaultsDialog.getSymbolForPrefKey(optionSymbolData,
						optionSymbolData.getDisplaySymbolString());

				if (optionData != null) {
					settings.setExpiration(optionData.getExpireDateDisplayString());
					StrikePriceComboBoxItem item = new StrikePriceComboBoxItem(optionData); 
					settings.setStrike(item.toString());
				} else {
					// no option data: match any expiration and strike
					settings.setExpiration("[ALL]");
					settings.setStrike("[ALL]");
					
					strike = "[ALL]";
				}

				// Search order, most specific first: exact; any strike; any expiration and strike;
				// any underlier, expiration and strike. Issuer and exchange are never widened.
				boolean found = findSelectedOption(defaults, issuer, underlier, settings.getExpiration(), strike,
						exchangeCode.getExchangeName());

				// fall back to progressively less specific settings
				if (found == false) {
					found = findSelectedOption(defaults, issuer, underlier, settings.getExpiration(),
							"[ALL]", exchangeCode.getExchangeName());

					if (found == true) {
						settings.setStrike("[ALL]");
					} else {
						found = findSelectedOption(defaults, issuer, underlier, "[ALL]",
								"[ALL]", exchangeCode.getExchangeName());

						if (found == true) {
							settings.setExpiration("[ALL]");
							settings.setStrike("[ALL]");
						} else {
							found = findSelectedOption(defaults, issuer, "[ALL]",
									"[ALL]", "[ALL]",
									exchangeCode.getExchangeName());

							if (found == true) {
								settings.setUnderlier("[ALL]");
								settings.setExpiration("[ALL]");
								settings.setStrike("[ALL]");
							}
						}
					}
				}

				settings.setFoundMatchingSetting(found);
			}
		}

		return settings;
	}

	/**
	 * Matches the currency attribute of the symbol against the names of the
	 * active currencies and returns the full name of the matching currency.
	 * 
	 * @return the full currency name, or null if none matches
	 */
	private String getCurrencySetting(SymbolData symbolData) {

		String currencyFullName = null;

		if (symbolData != null) {
			// Returns null when the symbol has no currency attribute or no active currency has
			// that name. Names are compared case-sensitively and the first match wins.
			SymbolAttributeData attribute = symbolData.getAttribute(258);

			if ((attribute != null) && (attribute.getValue() != null)) {
				String sdCurrencyName = attribute.toString();

				Collection<Currency> activeItems = Currencies.getActiveCurrencies();

				for (Currency currency : activeItems) {
					if (currency.getName().equals(sdCurrencyName)) {
						currencyFullName = currency.getFullName();

						break;
					}
				}
			}
		}

		return currencyFullName;
	}

	/**
	 * @param symbolData
	 * @return the exchange code for the provided symbol, or null
	 */
	private ExchangeCode getExchangeCode(SymbolData symbolData) {

		ExchangeCode exchangeCode = null;

		if (symbolData != null) {
			exchangeCode = ExchangeCode.getExchangeCode(symbolData.getExchangeInt());
		}

		return exchangeCode;
	}

	/**
	 * Checks whether a saved stock setting exists for the symbol and exchange.
	 * 
	 * @param defaults
	 * @param symbolName
	 * @param exchange
	 * @return true if a matching setting exists
	 */
	private boolean findSelectedStock(OrderEntryDefaults defaults, String symbolName, String exchange) {

		boolean found = false;
		Properties properties = defaults.getProperties();
		Enumeration<?> propEnum = properties.propertyNames();

		while (propEnum.hasMoreElements()) {
			String propKey = (String) propEnum.nextElement();

			if (propKey.startsWith(FIND_KEY_STOCK + symbolName + "." + exchange)) {
				String propValue = properties.getProperty(propKey);
				found = propValue.equalsIgnoreCase(symbolName);

				if (found) {
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Checks whether a saved future setting exists for the issuer, contract and
	 * exchange.
	 * 
	 * @param defaults
	 * @param issuer
	 * @param contract
	 * @param exchange
	 * @return true if a matching setting exists
	 */
	private boolean findSelectedFuture(OrderEntryDefaults defaults, String issuer, String contract, String exchange) {

		boolean found = false;
		Properties properties = defaults.getProperties();
		Enumeration<?> propEnum = properties.propertyNames();

		while (propEnum.hasMoreElements()) {
			String propKey = (String) propEnum.nextElement();

			if (propKey.startsWith(FIND_KEY_FUTURE + issuer + "." + contract + "." + exchange)) {
				String propValue = properties.getProperty(propKey);
				found = propValue.equalsIgnoreCase(issuer);

				if (found) {
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Checks whether a saved option setting exists for the issuer, underlier,
	 * expiration, strike and exchange.
	 * 
	 * @param defaults
	 * @param issuer
	 * @param underlier
	 * @param expiration
	 * @param strike
	 * @param exchange
	 * @return true if a matching setting exists
	 */
	private boolean findSelectedOption(OrderEntryDefaults defaults, String issuer, String underlier, String expiration,
			String strike, String exchange) {

		boolean found = false;
		Properties properties = defaults.getProperties();
		Enumeration<?> propEnum = properties.propertyNames();

		while (propEnum.hasMoreElements()) {
			String propKey = (String) propEnum.nextElement();

			if (propKey.startsWith(FIND_KEY_OPTION + issuer + "." + underlier + "." + expiration + "." + strike + "."
					+ exchange)) {
				String propValue = properties.getProperty(propKey);
				found = propValue.equalsIgnoreCase(issuer);

				if (found) {
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Persists the custom defaults, stores the updated defaults and then
	 * announces the change so the oe service can apply the settings to the
	 * tickets.
	 */
	private void saveTo(OrderEntryDefaults defaults, Vector<CustomDefaultsSettings> customDefaultsSettingsVector) {
		// The defaults are updated before they are stored and announced, so listeners of the event
		// read the saved values.
		CustomOrderDefaultsUtil.saveCustomDefaults(defaults, customDefaultsSettingsVector);

		OESettingsData.setDefaults(defaults);

		OEServiceChangedEvent changed = new OEServiceChangedEvent(this, "global.defaults.changed",
				defaults);
		EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, changed);
	}
}
