package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEMenuConstants;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

/**
 * Order entry ticket for futures.
 */
public class FuturesTicket extends OEView implements OrderEntryConstants,
		SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate,
		QuantityCalculatorListener,
		RESTExampleImportTemplate {

	/**
	 * preferenceKey is the value saveLayout stores under "oe.view.futures.viewStyle".
	 */
	public enum ViewStyle {
		STYLEA("styleA", "Style A"), STYLEB("styleB", "Style B"), STYLEC("styleC", "Style C"), CUSTOM("styleCustom",
				"Custom");

		private final String preferenceKey;
		private final String orderSourceTicketStyle;

		private ViewStyle(String preferenceKey, String orderSourceTicketStyle) {
			this.preferenceKey = preferenceKey;
			this.orderSourceTicketStyle = orderSourceTicketStyle;
		}

		public String getOrderSourceTicketStyle() {
			return orderSourceTicketStyle;
		}

		public String getPreferenceKey() {
			return preferenceKey;
		}

		/**
		 * The match ignores case. A null or unknown key returns null.
		 */
		public static ViewStyle lookupPreferenceKey(String prefKey) {
			if (prefKey != null) {
				ViewStyle[] all = ViewStyle.values();
				for (ViewStyle item : all) {
					if (prefKey.equalsIgnoreCase(item.getPreferenceKey())) {
						return item;
					}
				}
			}
			return null;
		}
	};

	/**
	 * This is read once, when the ticket is constructed.
	 */
	protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

	private final JLabel displaySizeLabel = new LAFFocusLabel("Display Qty");

	private final JLabel stopPriceLabel = new LAFFocusLabel("Stop Price");

	protected SizeButtonGrid sizeButtonGrid = null;

	protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
	protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
	protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();

	protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
	protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(
			SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL,
			6);
	protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
			7, false, true);

	protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();

	protected final PriceButton bidButton = new PriceButton("B", false);
	protected final PriceButton askButton = new PriceButton("A", false);

	protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
	protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);

	protected final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);

	protected NotionalValueField notionalValueField = new NotionalValueField(this);

	private boolean expertMode = false;

	protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;

	private OECustomTicket customTicket = null;

	private String initialAccount = null;

	private String symbolSetWhenNotVisible = null;

	private String layoutDest = null;

	private UDSTargetPanel udsTargetPanel = new UDSTargetPanel(this);

	private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

	@Override
	protected void notifyPlugins(OEView comp, AutoPluginActionEvent event) {
		// The superclass is notified before this ticket updates its own fields.
		super.notifyPlugins(comp, event);

		if (event != null) {
			int eventType = event.getEventType();

			// 1: symbol, 2: destination, 4: size, 5: price
			if (eventType == 1) {
				// On a symbol change, the fields that depend on the symbol are refreshed before
				// the destination and account messages are recycled.
				orderMktValueFields.setSymbolData(getSubscribedSymbolString());
				orderMktValueFields.setTradingCurrency(getSymbolData());
				notionalValueField.setSymbolData(getSymbolData());

				cycleDestRecommendMessage(eventType);
				cycleAccountMessage();
				cycleIOISide();
				updatePMSComplianceOrderPlugin();
			} else if (eventType == 2) {
				cycleDestRecommendMessage(eventType);
				cycleAccountMessage();
			} else if (eventType == 5 || eventType == 4) {
				orderMktValueFields.updateSummary();

				try {
					if (eventType == 4) {
						// The cast truncates the spinner value, so 12.7 becomes 12.
						setAlgoStrategyOrderQuantity((int) sizeField.getDouble());
						cycleDestRecommendMessage(eventType);
						updateSymbolDescription(getOrderSymbolData());
						notionalValueField.updateNotionalValueFromSize();
						if (udsTargetPanel != null)
							udsTargetPanel.ticketSizeChanged();
						updatePMSComplianceOrderPlugin();
					}
					if (eventType == 5) {
						String strPrice = limitPriceField.getText();
						double dblPrice = limitPriceField.getDouble();
						Double price = null;
						// "MKT" in the price field means a market price, so the strategy gets a
						// null price instead of the spinner's numeric value.
						if ("MKT".equals(strPrice)) {
							price = null;
						} else {
							// The price is rounded to the display precision of the symbol's price
							// base before it reaches the algo strategy.
							price = NumberFormatUtil.roundToDollarDisplay(dblPrice, getDisplayPriceBase());
						}
						setAlgoStrategyOrderPrice(price);
						updatePMSComplianceOrderPlugin();
						updateSymbolDescription(getOrderSymbolData());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void loadLayout(String name, SettingsData layout) {
		loadLayout(name, layout, false);
	}

	public void loadLayoutResendOrder(String name, SettingsData layout) {
		loadLayout(name, layout, true);
	}

	/**
	 * Loads layout items for input "name".
	 */
	public void loadLayout(String name, SettingsData layout, boolean isResendOrder) {
		String layoutName = name;
		log.debug("Loading layout= " + layoutName);

		super.loadLayout(name, layout);

		String layoutItem = layout.get(name + ACCOUNT_NAME);
		if (layoutItem != null && layoutItem.length() > 0) {
			initialAccount = layoutItem;
			// The account is always kept in initialAccount. It is applied to the combo only when
			// this ticket is the current view.
			if (isCurrentView())
				setAccountIfPresent(layoutItem);
		}

		// A resend does not load the saved symbol, destination, order type, time in force or link
		// state. Instead it unlinks the ticket and clears the symbol.
		if (!isResendOrder) {
			// Symbol, destination, order type and time in force are restored only while connected.
			if (isConnected()) {
				layoutItem = layout.get(layoutName + SYMBOL_ID);
				if (layoutItem != null) {
					// The symbol is set as text only. It is skipped when the ticket was launched
					// by click trading or the layout is not meant to load a symbol.
					if (!launchedByClickTrading() && layout.isLoadSymbol()) {
						getSymbolTextField().setText(layoutItem, SymbolTextField.SetTextParams.getSetTextOnlyInstance());
					}
				}

				layoutItem = layout.get(layoutName + DESTINATION);
				if (layoutItem != null) {
					// The layout destination is remembered even if the combo does not take it.
					layoutDest = layoutItem;
					destinationCombo.setSelectedItem(layoutItem);
				}

				layoutItem = layout.get(layoutName + ORDERTYPE_ID);
				if (layoutItem != null) {
					orderTypeCombo.setSelectedItem(layoutItem);
				}

				layoutItem = layout.get(layoutName + TIME_IN_FORCE);
				if (layoutItem != null) {
					expireCombo.setSelectedItem(layoutItem);
				}
			}
			// The link state is restored whether or not the ticket is connected.
			int linkedValue = getLinkedValue(name, layout);
			if (getToolBar() != null) {
				getToolBar().getLinkButton().setLinked(linkedValue);
			}
		} else {
			setLinked(0);
			getSymbolTextField().setText("", false);
		}

		/* load global defaults refID */
		boolean displayRefID = layout.getBoolean(name +
				"oe.key.refrence.id.display", false);
		// The reference-id flag is read whatever happens, but reaches the defaults and toolbar
		// only when there is a toolbar. The key text must stay identical to the one saveLayout
		// writes.
		OEToolBar oeToolBar = getToolBar();
		if (oeToolBar != null) {
			getDefaults().setProperty(null,
					"oe.key.refrence.id.display", Boolean.toString(displayRefID));
			oeToolBar.setVisibleRefID(displayRefID);
		}

		String linkPrice = layout.get(name + "oe.key.priceLink", "");
		// An empty or missing value leaves the existing default unchanged.
		if (!linkPrice.isEmpty()) {
			getDefaults().setProperty(null, "oe.key.priceLink", linkPrice);
		}

		boolean useGlobalDefaults = layout.getBoolean(name + "use.global.default_prices",
				false);
		getDefaults().setBooleanProperty(null, "use.global.default_prices", useGlobalDefaults);

		String buyPrice = layout.get(name + "buy.cover.price", "");
		if (!Util.isEmpty(buyPrice))
			getDefaults().setProperty(null, "buy.cover.price", buyPrice);

		String sellPrice = layout.get(name + "sell.short.price", "");
		if (!Util.isEmpty(sellPrice))
			getDefaults().setProperty(null, "sell.short.price", sellPrice);

		String noSidePrice = layout.get(name + "no.side.price", "");
		if (!Util.isEmpty(noSidePrice))
			getDefaults().setProperty(null, "no.side.price", noSidePrice);

		// This defaults to "true" when the key is absent, the same fallback saveLayout uses, so
		// the default is written unless the stored value is empty.
		String doLoadPrice = layout.get(name + "oe.view.load.price.market.close",
				"true");
		if (!doLoadPrice.isEmpty()) {
			getDefaults().setProperty(null,
					"oe.view.load.price.market.close", doLoadPrice);
		}

		// The style keeps the current viewStyle unless the layout stores one.
		ViewStyle style = viewStyle;
		String styleStr = layout.get(name + "oe.view.futures.viewStyle");
		if (styleStr != null) {
			style = mapOEStyleToViewStyle(styleStr);
		}

		boolean flag = true;
		flag = layout.getBoolean(layoutName + "oe.view.futures.showBidAsk", true);
		// With market data disabled, the bid/ask buttons stay hidden whatever the layout says, and
		// false is written to the defaults.
		if (noMarketData) {
			flag = false;
		}
		bidButton.setVisible(flag);
		askButton.setVisible(flag);
		getDefaults().setProperty(null, "oe.view.futures.showBidAsk", Boolean.toString(flag));

		flag = layout.getBoolean(layoutName + "oe.view.futures.showBuySellRadio", true);
		buyRadio.setVisible(flag);
		sellRadio.setVisible(flag);
		getDefaults().setProperty(null, "oe.view.futures.showBuySellRadio", Boolean.toString(flag));

		flag = layout.getBoolean(layoutName + "oe.view.futures.selectBuy", true);
		// Buy and sell are always set to opposite states, and buy is selected when the key is
		// absent.
		buyRadio.setSelected(flag);
		sellRadio.setSelected(!flag);
		getDefaults().setProperty(null, "oe.view.futures.selectBuy", Boolean.toString(flag));

		flag = layout.getBoolean(layoutName + "oe.view.futures.mouseIncrements", false);
		getDefaults().setBooleanProperty(null, "oe.view.futures.mouseIncrements", flag);

		// This runs after the radios are set so the button reflects the loaded side.
		updateBuySellButton();

		/* load quantity popup layout here */
		if (sizeButtonGrid != null) {
			sizeButtonGrid.loadLayout(layoutName, layout, getDefaults(), "oe.view.futures.qtyPadValue");
		}

		// Tickets launched by click trading keep their current style, and the loaded style and
		// custom ticket key are not applied.
		if (!launchedByClickTrading()) {
			if (styleStr != null) {
				getDefaults().setProperty(null, "oe.view.futures.viewStyle", styleStr);
			}

			// Custom ticket
			String customTicketKey = layout.get(name + "oe.view.futures.customTicketKey");

			if (customTicketKey != null) {
				getDefaults().setProperty(null, "oe.view.futures.customTicketKey", customTicketKey);
			}
			updateViewStyle(style, getDefaults());
		}

		// Expert mode changes only when the key is present, and the toolbar item is only ever
		// selected here, never cleared.
		layoutItem = layout.get(layoutName + EXPAND_ID);
		if (layoutItem != null) {
			Boolean expand = Boolean.valueOf(layoutItem);
			expertMode = expand.booleanValue();
			if (expertMode && getToolBar() != null) {
				Component comp = getToolBar().getComponent(OEMenuConstants.MENU_ITEM_EXPERT);
				if (comp instanceof AbstractButton) {
					((AbstractButton) comp).setSelected(expertMode);
				}
			}
		}

		Font font = layout.getFont(layoutName, getCurrentFont());
		// The font returned by setCurrentFont is the one stored and applied, which may differ from
		// the layout's font.
		font = setCurrentFont(font);
		getDefaults().setFont(font);
		initFont(font);

		boolean brokerFieldsExpanded = layout.getBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, true);
		setBrokerFieldsExpanded(brokerFieldsExpanded);

		loadLayoutPMSCompliancePlugin(layoutName, layout);

		// This runs last so the size fields lay out after every visibility change above.
		sizeLeavesFields.doRevalidate();

	}

	/**
	 * Saves the current layout items for input "name".
	 */
	@Override
	public void saveLayout(String name, SettingsData layout) {
		String layoutName = name;
		log.debug("Saving layout= " + layoutName);

		super.saveLayout(name, layout);

		if (isConnected()) {
			String symbolString = getSubscribedSymbolString();
			// While the ticket is hidden, a symbol set during that time is saved instead of the
			// subscribed one.
			if (symbolSetWhenNotVisible != null && symbolSetWhenNotVisible.length() > 0) {
				if (!isVisible()) {
					symbolString = symbolSetWhenNotVisible;
				}
			}
			if (symbolString != null) {
				layout.put(layoutName + SYMBOL_ID, symbolString);
			}

			Object obj = orderTypeCombo.getSelectedItem();
			if (obj instanceof OEFieldOrderType) {
				OEFieldOrderType otypeF = (OEFieldOrderType) obj;
				layout.put(layoutName + ORDERTYPE_ID, otypeF.getDisplayString());
			}

			String expires = (String) expireCombo.getSelectedItem();
			if (expires != null) {
				layout.put(layoutName + TIME_IN_FORCE, expires);
			}

			OEFieldDestination destField = getSelectedDestination();
			if (destField != null) {
				layout.put(layoutName + DESTINATION, destField.getDestination());
			}

		}

		layout.putFont(name, getCurrentFont());
		String style = viewStyle.getPreferenceKey();
		layout.put(layoutName + "oe.view.futures.viewStyle", style);
		log.debug("layout style= " + style);

		// Custom ticket
		if (ViewStyle.CUSTOM.equals(viewStyle)) {
			// The custom ticket key is saved only for the CUSTOM style. loadLayout reads it back
			// under the same key.
			layout.put(layoutName + "oe.view.futures.customTicketKey", customTicket.getTicketKey());
		}

		layout.put(layoutName + "oe.view.futures.showBidAsk", Boolean.toString(bidButton.isVisible()));
		layout.put(layoutName + "oe.view.futures.showBuySellRadio", Boolean.toString(buyRadio.isVisible()));
		layout.put(layoutName + "oe.view.futures.selectBuy", Boolean.toString(buyRadio.isSelected()));
		layout.put(layoutName + "oe.view.futures.mouseIncrements", Boolean.toString(isMouseIncrement()));

		/* save qty popup layout here */
		if (sizeButtonGrid != null) {
			sizeButtonGrid.saveLayout(layoutName, layout);
		}

		/* save global defaults refID */
		OEToolBar oeToolBar = getToolBar();
		if (oeToolBar != null) {
			boolean displayRefID = oeToolBar.isVisibleRefID();
			layout.putBoolean(name + "oe.key.refrence.id.display", displayRefID);

			// The account is saved only when there is a toolbar and its selection is an
			// OEMessageAccount with a non-empty display name. loadLayout restores the account by
			// that name.
			Object selectedItem = getToolBar().getAccountComboBox().getSelectedItem();
			if (selectedItem instanceof OEMessageAccount) {
				OEMessageAccount account = (OEMessageAccount) selectedItem;
				String accountName = account.getDisplayName();
				if (accountName != null && accountName.length() > 0) {
					layout.put(layoutName + ACCOUNT_NAME, accountName);
				}
			}
		}

		String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
		layout.put(name + "oe.key.priceLink", linkPrice);

		boolean useGlobalDefaults = getDefaults().getBooleanProperty(null, "use.global.default_prices", false);
		layout.putBoolean(name + "use.global.default_prices", useGlobalDefaults);

		String buyPrice = getDefaults().getProperty(null, "buy.cover.price");
		layout.put(name + "buy.cover.price", buyPrice);

		String sellPrice = getDefaults().getProperty(null, "sell.short.price");
		layout.put(name + "sell.short.price", sellPrice);

		String noSidePrice = getDefaults().getProperty(null, "no.side.price");
		layout.put(name + "no.side.price", noSidePrice);

		String doLoad = getDefaults().getProperty(null,
				"oe.view.load.price.market.close",
				"true");
		layout.put(name + "oe.view.load.price.market.close", doLoad);

		layout.put(layoutName + EXPAND_ID, String.valueOf(expertMode));

		layout.putBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, isBrokerFieldsExpanded());

		saveLayoutPMSCompliancePlugin(layoutName, layout);

	}

	/**
	 * Called when the user presses the OK button in the dialog.
	 */
	@Override
	public void notifyOKButton() {
		enableSendButtons(allowAlgoEnableSendButton());
	}

	@Override
	public JComponent getOrderSizeComponent() {
		return sizeField;
	}

	@Override
	public JComponent getOrderPriceComponent() {
		return limitPriceField;
	}

	/**
	 * The ticket counts as current when it is visible and, if there is a master view, is that
	 * view's current view. Without a master view, visibility alone decides.
	 */
	private boolean isCurrentView() {
		boolean isCurrentView = isVisible();
		if (isCurrentView && masterView != null) {
			OEView view = masterView.getCurrentView();
			if (view == this) {
				isCurrentView = true;
			} else {
				isCurrentView = false;
			}
		}
		return isCurrentView;
	}

	/**
	 * Overriding OEView implementation, see comment there
	 */
	@Override
	public void packVertically() {
		// nothing to do while the ticket is hidden
		if (!isVisible())
			return;
		if (algoStrategyParametersPanel != null) {
			algoStrategyParametersPanel.invalidate();
		}
		if (displaySizeLabel != null) {
			displaySizeLabel.invalidate();
			displaySizeField.invalidate();
		}
		if (stopPriceLabel != null) {
			stopPriceLabel.invalidate();
			stopPriceField.invalidate();
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The superclass pack is deferred with invokeLater so it runs after the events
				// already queued, once the components invalidated above have been marked for
				// re-layout. Calling it directly here would size the window from the old layout.
				FuturesTicket.super.packVertically();
			}
		});
	}

	/**
	 * Only ever grows the parent window, one axis at a time as the flags allow, and never shrinks
	 * it. For example, a 300x200 window with a preferred size of 350x180 and both flags set
	 * becomes 350x200. Returns the size before any change, or null when the ticket is hidden or no
	 * window is eligible.
	 */
	protected Dimension packIfLarger(boolean checkWidth, boolean checkHeight) {
		if (!isVisible()) {
			return null;
		}
		Dimension orig = null;
		this.validate();

		// A parent dialog takes precedence over the ILFrame. Montage tickets and views that should
		// not resize are never touched.
		if (shouldResizeView() && !isOEMontage()) {
			JDialog dialog = getParentDialog(this);
			if (dialog != null) {
				boolean resize = false;
				orig = dialog.getSize();
				int width = orig.width;
				int height = orig.height;

				Dimension pref = dialog.getPreferredSize();
				if (width < pref.width && checkWidth) {
					resize = true;
					width = pref.width;
				}
				if (height < pref.height && checkHeight) {
					resize = true;
					height = pref.height;
				}
				if (resize) {
					dialog.setSize(width, height);
				}
			} else {
				ILFrame frame = getParentILFrame();
				if (frame != null) {
					boolean resize = false;
					orig = frame.getSize();
					int width = orig.width;
					int height = orig.height;

					Dimension pref = frame.getPreferredSize();
					if (width < pref.width && checkWidth) {
						resize = true;
						width = pref.width;
					}
					if (height < pref.height && checkHeight) {
						resize = true;
						height = pref.height;
					}
					if (resize) {
						frame.setSize(width, height);
					}
				}
			}
		}
		repaint();
		return orig;
	}

	/**
	 * Pack the ticket horizontally. Sets the width of the parent window to its
	 * preferred width.
	 * 
	 * @return The original dimension.
	 */
	protected Dimension packWidth() {
		// Sets the width to the preferred width whether that grows or shrinks the window, and
		// keeps the height. For example, 400x250 with a preferred width of 350 becomes 350x250.
		if (!isVisible()) {
			return null;
		}
		Dimension orig = null;
		this.validate();

		if (shouldResizeView() && !isOEMontage()) {
			JDialog dialog = getParentDialog(this);
			if (dialog != null) {
				boolean resize = false;
				orig = dialog.getSize();
				int width = orig.width;
				int height = orig.height;

				Dimension pref = dialog.getPreferredSize();
				if (width != pref.width) {
					resize = true;
					width = pref.width;
				}
				if (resize) {
					dialog.setSize(width, height);
				}
			} else {
				ILFrame frame = getParentILFrame();
				if (frame != null) {
					boolean resize = false;
					orig = frame.getSize();
					int width = orig.width;
					int height = orig.height;

					Dimension pref = frame.getPreferredSize();
					if (width != pref.width) {
						resize = true;
						width = pref.width;
					}
					if (resize) {
						frame.setSize(width, height);
					}
				}
			}
		}
		repaint();
		return orig;
	}

	/**
	 * Overrides the View pack() method; only packs if the view should be
	 * resized and is not part of a montage.
	 */
	@Override
	protected void pack() {
		// This checks the main frame before the dialog, the opposite order to packIfLarger and
		// packWidth.
		if (!isVisible()) {
		  return;
		}
		if (shouldResizeView() && !isOEMontage()) {
			MainFrame frame = getMainFrame();
			if (frame != null) {
				frame.pack();
			} else {
				JDialog dialog = View.getParentDialog(this);
				if (dialog != null) {
					dialog.pack();
				}
			}
		}
	}

	private void initSpinnerMinimumSize(JSpinner spinner) {
		initCompMinimumSize(spinner, 40);
	}

	private void initComboMinimumSize(JComboBox combo) {
		initCompMinimumSize(combo, 60);
	}

	private void initLabelMinimumSize(JLabel label) {
		initCompMinimumSize(label, 40);
	}

	private void initCompMinimumSize(JComponent comp, int minWidth) {
		// All minimum sizes share an 18-pixel height. Spinners and labels get a 40-pixel width and
		// combos get 60.
		comp.setMinimumSize(new Dimension(minWidth, 18));
	}

	private SymbologyInfo createSymbologyInfo(String symbol) {
		// The symbol is converted to the portfolio's subscribe string before the SymbologyInfo is
		// built.
		symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
		SymbologyInfo info = new SymbologyInfo(symbol);
		return info;
	}

	@Override
	protected OEFieldDestination getSelectedDestination() {
		return getSelectedDestination(true);
	}
}
