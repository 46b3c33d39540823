package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener,
        QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate
{
	protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);

	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

	/**
	 * Trade type codes used in this class: 1 buy, 2 sell, 3 sell short, 6 sell short exempt, 99
	 * buy cover.
	 */
	protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);

	protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);

	protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3);

	protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx", 6);

	protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99);

	private final List<TradeTypeToggleButton> tradeTypeToggleButtons = new ArrayList<TradeTypeToggleButton>();

	protected ButtonGroup tradeTypeToggleButtonGroup = new ButtonGroup();

	// strongly typed toggle buttons
	protected final TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1, jbBuy);

	protected final TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2, jbSell);

	protected final TradeTypeToggleButton shortToggle = new TradeTypeToggleButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3, jbSellShort);

	protected final TradeTypeToggleButton buyCoverToggle = new TradeTypeToggleButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99, jbBuyCover);

	protected final SideToggleButton buySidesToggle = new SideToggleButton(false);

	protected final SideToggleButton sellSidesToggle = new SideToggleButton(true);

	protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();

	final JButton jbSend = new NColoredTextButton(OrderEntryStrings.SEND_ENTER_BUTTON_STRING);

	protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

	protected ShortLocateFields shortLocateFields = new ShortLocateFields();

	protected CreateTargetTicket createTargetField = new CreateTargetTicket(this);

	private boolean showSellShort = true;

	private boolean showBuyCover = true;

	private boolean showSSX = true;

	private boolean accountAllowsBuyCover = true;

	private boolean accountAllowsSellShort = true;

	private boolean isChangeOrder = false;

	private boolean inOrderTicketUpdateDestAction = false;

	private OECustomTicket customTicket = null;

	// applies the Create Target state to the trade buttons and toggles
	private void updateTradeButtonsForCreateTargetState()
	{
		// Change orders and tickets without create-target support keep their current button state.
		if (createTargetField.isSupported() && !isChangeOrder)
		{
			final boolean createTarget = createTargetField.isSelected();

			jbBuy.setCreateTargetMode(createTarget);
			jbBuyCover.setCreateTargetMode(createTarget);
			jbSell.setCreateTargetMode(createTarget);
			jbSellShort.setCreateTargetMode(createTarget);
			jbSSX.setCreateTargetMode(createTarget);
			// Each setEnabled(isEnabled()) pushes the state back through the component after the
			// mode change; for the toggles, isEnabled returns true in create-target mode, so this
			// stores them as enabled.
			jbBuy.setEnabled(jbBuy.isEnabled());
			jbBuyCover.setEnabled(jbBuyCover.isEnabled());
			jbSell.setEnabled(jbSell.isEnabled());
			jbSellShort.setEnabled(jbSellShort.isEnabled());
			jbSSX.setEnabled(jbSSX.isEnabled());

			buyToggle.setCreateTargetMode(createTarget);
			buyCoverToggle.setCreateTargetMode(createTarget);
			sellToggle.setCreateTargetMode(createTarget);
			shortToggle.setCreateTargetMode(createTarget);
			buyToggle.setEnabled(buyToggle.isEnabled());
			buyCoverToggle.setEnabled(buyCoverToggle.isEnabled());
			sellToggle.setEnabled(sellToggle.isEnabled());
			shortToggle.setEnabled(shortToggle.isEnabled());

			// A sides toggle follows the enabled state of whichever trade type it currently shows.
			if (buySidesToggle.isBuy())
			{
				buySidesToggle.setEnabled(buyToggle.isEnabled());
			}
			else if (buySidesToggle.isBuyCover())
			{
				buySidesToggle.setEnabled(buyCoverToggle.isEnabled());
			}
			if (sellSidesToggle.isSell())
			{
				sellSidesToggle.setEnabled(sellToggle.isEnabled());
			}
			else if (sellSidesToggle.isSellShort())
			{
				sellSidesToggle.setEnabled(shortToggle.isEnabled());
			}

			// This never disables Send; create-target mode can only turn it on.
			jbSend.setEnabled(jbSend.isEnabled() || createTarget);
			if (isLayoutFieldUsed("field.special.instructions"))
			{
				// Special instructions follow the create-target state only when that field is on
				// the layout.
				specialHandlingInstructions.setAlwaysAllow(createTarget);
			}
		}
	}

	// determines the key string to use when setting or retrieving defaults for
	// this orderticket
	// if the key is null or empty, we use the default set id.
	private String getOrderDefaultsSetKey()
	{
		final String defaultSetKey = getSubscribedSymbolRootString();
		// A null, empty or whitespace-only root falls back to the default set ID.
		if (defaultSetKey == null || defaultSetKey.trim().length() <= 0)
		{
			return OrderEntryDefaults.getDefaultSetID();
		}
		return defaultSetKey;
	}

	@Override
	public void checkIfLimitPriceShouldBeMarket()
	{
		OEFieldOrderType otype = getOrderType();
		// A null order type is treated as not market. Only the main limit field has its market
		// flag cleared; the buy and sell fields are left unchanged.
		boolean displayAsMarket = (otype != null) && (OEFieldOrderType.isDisplayAsMKT(otype.getInteger()));
		if (displayAsMarket)
		{
			jtfLimitPrice.setToMarketPrice();
			jtfLimitPriceBuy.setToMarketPrice();
			jtfLimitPriceSell.setToMarketPrice();
		}
		else
		{
			jtfLimitPrice.setIsMarketPrice(false);
		}
	}

	protected class TradeTypeToggleButton extends NColoredToggleButton implements ActionListener
	{
		private TradeTypeButton tradeButton = null;

		private boolean isCreateTargetMode = false;

		private boolean enabledForTarget = true;

		private int tradeType = 0;

		public TradeTypeToggleButton(String text, String name, int tradeType, TradeTypeButton tradeButton)
		{
			super(text);
			// The "toggle." prefix makes the name match layout keys such as "toggle.button.buy".
			setName("toggle." + name);

			this.tradeType = tradeType;
			this.tradeButton = tradeButton;

			addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Only selection events are handled; a toggle being deselected inside its group is
			// ignored.
			if (isSelected())
			{
				OrderEntryView.this.selectedTradeTypeChanged(this, true);
			}
		}

		@Override
		public Color getBackground()
		{
			Color bgColor = super.getBackground();
			if (!isSelected())
			{ // when not selected, use the customizable bg color for buttons.
				bgColor = LAFSettings.getButtonBgColor();
			}
			return bgColor;
		}

		@Override
		public Color getForeground()
		{
			Color fgColor = super.getForeground();
			if (!isSelected())
			{ // when not selected, use the customizable fg color for buttons.
				fgColor = LAFSettings.getButtonFgColor();
			}
			return fgColor;
		}

		public int getTradeType()
		{
			return tradeType;
		}

		public boolean isEnabledForTarget()
		{
			return enabledForTarget;
		}

		public void setEnabledForTarget(boolean enabledForTarget)
		{
			this.enabledForTarget = enabledForTarget;
		}

		public boolean isCreateTargetMode()
		{
			return isCreateTargetMode;
		}

		public void setCreateTargetMode(boolean isCreateTargetMode)
		{
			this.isCreateTargetMode = isCreateTargetMode;
		}

		@Override
		public boolean isEnabled()
		{
			// Create-target mode overrides both enabledForTarget and the component's own enabled
			// flag.
			if (isCreateTargetMode())
			{
				return true; // always enabled when in CreateTarget mode.
			}

			if (!isEnabledForTarget())
			{
				return false;
			}

			return super.isEnabled();
		}

		@Override
		public Dimension getPreferredSize()
		{
			// Every toggle reports the width of the widest toggle in tradeTypeToggleButtons, so
			// they all line up; with an empty list it keeps its own size. The others are measured
			// through getSuperPreferredSize, because calling their getPreferredSize would loop
			// back into this override without end.
			Dimension pref = getSuperPreferredSize();

			for (final TradeTypeToggleButton button : tradeTypeToggleButtons)
			{
				if (button != this)
				{
					final Dimension dim = button.getSuperPreferredSize();
					if (dim.width > pref.width)
					{
						pref.width = dim.width;
					}
				}
			}
			return pref;
		}

		@Override
		public Dimension getMinimumSize()
		{
			Dimension min = super.getMinimumSize();
			// The minimum width is capped at 40 so the layout can shrink toggles with long labels.
			if (min.width > 40)
			{
				min.width = 40;
			}
			return min;
		}

		public Dimension getSuperPreferredSize()
		{
			return super.getPreferredSize();
		}

		public void updateState()
		{
			updateEnabledState();

			setBackground(tradeButton.getBackground());
			setForeground(tradeButton.getForeground());
		}

		private boolean updateEnabledState()
		{
			// Toggles are enabled only on a custom ticket that is not a change order, and only
			// while the linked trade button is enabled. The account flags can further disable sell
			// short (3) and buy cover (99).
			boolean enabled = tradeButton.isEnabled() && OrderEntryView.this.isCustomTicket() && !isChangeOrder;

			if (tradeType == 3 && !accountAllowsSellShort)
			{
				enabled = false;
			}
			if (tradeType == 99 && !accountAllowsBuyCover)
			{
				enabled = false;
			}

			setEnabled(enabled);

			// Visibility always mirrors the linked trade button.
			setVisible(tradeButton.isVisible());

			return enabled;
		}
	}

	private boolean isToggleTradeButtonsWithSide()
	{
		boolean toggleTradeButtons = false;
		// Without a custom ticket, or without any side control on the layout, the setting is
		// treated as false.
		if (customTicket != null && (isLayoutFieldUsed("field.tradeType.combo") || isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")
				|| isLayoutFieldUsed("toggle.button.buycover") || isLayoutFieldUsed("toggle.button.sellshort") || isLayoutFieldUsed("toggle.button.buySides")
				|| isLayoutFieldUsed("toggle.button.sellSides")))
		{
			OECustomTicket.MiscSettings misc = customTicket.getMiscSettings();
			toggleTradeButtons = misc.isToggleTradeButtonsWithSide();
		}
		return toggleTradeButtons;
	}

	/**
	 * -1 means no side has been selected yet.
	 */
	private int lastSelectedTradeType = -1;

	private void selectedTradeTypeChanged(JComponent source, boolean isUserAction)
	{
		TradeType selectedTradeType = null;

		if (jcbTradeType == source)
		{
			if (isLayoutFieldUsed("field.tradeType.combo"))
			{
				// An event from a combo that is not on the layout yields a null trade type.
				selectedTradeType = (TradeType) jcbTradeType.getSelectedItem();
			}
		}
		else if (source instanceof TradeTypeToggleButton)
		{
			selectedTradeType = getSelectedTradeTypeToggleButton();
		}
		else if (source instanceof SideToggleButton)
		{
			selectedTradeType = getSelectedSidesToggleButton();
		}
		selectedTradeTypeChanged(source, isUserAction, selectedTradeType);
	}

	// receives a unified trade type
	private void selectedTradeTypeChanged(JComponent source, boolean isUserAction, TradeType selectedTradeType)
	{
		// check if the last side was sell and this new event is buy, or the reverse
		final boolean lastSideSell =
				((lastSelectedTradeType == 2 || lastSelectedTradeType == 3 || lastSelectedTradeType == 6)
						? true
						: false);
		final boolean lastSideBuy =
				((lastSelectedTradeType == 1 || lastSelectedTradeType == 99) ? true : false);

		final boolean updatePriceDefaults =
				(((TradeType.isBuy(selectedTradeType) && lastSideSell) || (TradeType.isSell(selectedTradeType) && lastSideBuy) || lastSelectedTradeType == -1)
						? true
						: false);

		setSelectedTradeType(source, selectedTradeType);

		// update the price after the actual trade type is changed.
		if (isUserAction && updatePriceDefaults && isResetLimitPriceOnSideChange())
		{
			// Only the first limit field in use gets the alert, checked in the order main, buy,
			// sell; defaultPrice runs even without symbol data.
			if (getOrderSymbolData() != null)
			{
				if (isLimitPriceFieldUsed())
				{
					jtfLimitPrice.showPriceSetToDefaultAlert();
				}
				else if (isBuyLimitPriceFieldUsed())
				{
					jtfLimitPriceBuy.showPriceSetToDefaultAlert();
				}
				else if (isSellLimitPriceFieldUsed())
				{
					jtfLimitPriceSell.showPriceSetToDefaultAlert();
				}
			}

			defaultPrice(); // update the limit price with the default values
		}
	}

	public void setSelectedSide(int iSide)
	{
		TradeType tradeType = TradeType.fromValue(iSide);
		setSelectedTradeType(null, tradeType);
	}

	private void setSelectedTradeType(JComponent source, TradeType selectedTradeType)
	{
		// Side stays -1 for a null trade type, and the short locate fields get 0.
		int side = -1;
		if (selectedTradeType != null)
		{
			side = selectedTradeType.getValue();
			shortLocateFields.setSide(side);
		}
		else
		{
			shortLocateFields.setSide(0);
		}

		// update the generic selected trade type.
		if (selectedTradeType != null)
		{
			// The component that fired the change is not written back to. Each group of controls
			// is updated only when the event came from somewhere else, or from null for
			// programmatic calls.
			if (source == null || jcbTradeType != source)
			{
				jcbTradeType.setSelectedItemQuietly(selectedTradeType);
			}
			if (source == null || jcbTradeType == source || source instanceof SideToggleButton)
			{
				if (side == 1)
				{
					buyToggle.setSelected(true);
				}
				else if (side == 99)
				{
					buyCoverToggle.setSelected(true);
				}
				else if (side == 2)
				{
					sellToggle.setSelected(true);
				}
				else if (side == 3)
				{
					shortToggle.setSelected(true);
				}
				else if (side == 6)
				{
					// Side 6 (SSX) has no trade-type toggle, so the group is cleared instead of
					// selecting one.
					tradeTypeToggleButtonGroup.clearSelection();
				}
			}

			if (source == null || jcbTradeType == source || source instanceof TradeTypeToggleButton)
			{
				if (side == 1)
				{
					buySidesToggle.setSelected(true);
					buySidesToggle.setBuy();
				}
				else if (side == 99)
				{
					buySidesToggle.setSelected(true);
					buySidesToggle.setBuyCover();
				}
				else if (side == 2)
				{
					sellSidesToggle.setSelected(true);
					sellSidesToggle.setSell();
				}
				else if (side == 3)
				{
					sellSidesToggle.setSelected(true);
					sellSidesToggle.setSellShort();
				}
				else if (side == 6)
				{
					// SSX is shown by deselecting both sides toggles.
					buySidesToggle.setSelected(false);
					sellSidesToggle.setSelected(false);
				}
			}

			NTarget target = getCurrentSelectedTarget();
			jbSend.setEnabled(isTradeTypeComboValid(target));
			updateSideButtons();
		}

		// A null trade type stores -1 here, so the next selection counts as a first selection and
		// resets prices again. The side-change hooks run only when the stored value actually
		// changes.
		if (lastSelectedTradeType != side)
		{
			lastSelectedTradeType = side;

			cycleDestRecommendMessage(17);
			cycleIOISide();
			updatePMSComplianceOrderPlugin();
		}

	}

	// receives a destination
	@Override
	public String doOrderTicketUpdateDestAction(Object destObject)
	{
		String error = null;

		if (isChangeTicket())
		{
			return null; // changetickets can't do this.
		}

		// The flag is true only while setSelectedItem runs; finally clears it even if that call
		// throws.
		inOrderTicketUpdateDestAction = true;
		try
		{
			jcbDestination.setSelectedItem(destObject);
		}
		finally
		{
			inOrderTicketUpdateDestAction = false;
		}

		return error;
	}

	// receives a raw side value.
	@Override
	public String doOrderTicketUpdateSideAction(int side)
	{
		if (isChangeTicket())
		{
			return null; // changetickets can't do this.
		}

		// Only sides 1, 2, 3, 6 and 99 are accepted; any other value returns an error message
		// instead of changing the ticket.
		TradeType ttype = null;
		if (side == 1)
		{
			ttype = TradeType.BUY;
		}
		else if (side == 2)
		{
			ttype = TradeType.SELL;
		}
		else if (side == 99)
		{
			ttype = TradeType.BUY_COVER;
		}
		else if (side == 3)
		{
			ttype = TradeType.SELL_SHORT;
		}
		else if (side == 6)
		{
			ttype = TradeType.SELL_SHORT_EXEMPT;
		}

		if (ttype == null)
		{
			return "Unable to Update Side - unsupported trade type (side) " + side;
		}

		// if a Target is active, then the Target controls the side
		NTarget target = getTargetPluginSelectedTarget();
		// While a Target is active, a request for the Target's own side returns null without
		// changing the selection; any other side is refused.
		if (target != null)
		{
			final int targetSide = target.getSide();
			if (side == targetSide)
			{
				return null;
			}
			return "Unable to Update Side to " + ttype.getName() + " - the order Target controls the side";
		}

		boolean hasSideSelectorControls = isLayoutFieldUsed("field.tradeType.combo") || isLayoutFieldUsed("toggle.button.buy")
				|| isLayoutFieldUsed("toggle.button.sell") || isLayoutFieldUsed("toggle.button.buycover") || isLayoutFieldUsed("toggle.button.sellshort")
				|| isLayoutFieldUsed("toggle.button.buySides") || isLayoutFieldUsed("toggle.button.sellSides");
		// the ticket must have controls that can select the side
		if (!hasSideSelectorControls)
		{
			return "Unable to Update Side - the current ticket controls do not support pre-selecting the Side";
		}

		String error = null;
		if (side == 1)
		{
			if ((isLayoutFieldUsed("field.tradeType.combo") && jcbTradeType.isTradeTypeEnabled(ttype)) || isLayoutFieldUsed("toggle.button.buy")
					|| isLayoutFieldUsed("toggle.button.buySides"))
			{
				// is action
			}
			else
			{
				error = "Unable to Update Side to BUY";
			}
		}
		else if (side == 2)
		{
			if ((isLayoutFieldUsed("field.tradeType.combo") && jcbTradeType.isTradeTypeEnabled(ttype)) || isLayoutFieldUsed("toggle.button.sell")
					|| isLayoutFieldUsed("toggle.button.sellSides"))
			{
				// is action
			}
			else
			{
				error = "Unable to Update Side to SELL";
			}
		}
		else if (side == 99)
		{
			// The buySides toggle alone is enough, even when showBuyCover is false, because &&
			// binds tighter than ||; the combo and buycover toggle count only when showBuyCover is
			// true. The sell short branch below follows the same grouping.
			if (showBuyCover && ((isLayoutFieldUsed("field.tradeType.combo") && jcbTradeType.isTradeTypeEnabled(ttype))
					|| isLayoutFieldUsed("toggle.button.buycover")) || isLayoutFieldUsed("toggle.button.buySides"))
			{
				// is action
			}
			else
			{
				error = "Unable to Update Side to BUY COVER";
			}
		}
		else if (side == 3)
		{
			if (showSellShort && ((isLayoutFieldUsed("field.tradeType.combo") && jcbTradeType.isTradeTypeEnabled(ttype))
					|| isLayoutFieldUsed("toggle.button.sellshort")) || isLayoutFieldUsed("toggle.button.sellSides"))
			{
				// is action
			}
			else
			{
				error = "Unable to Update Side to SELL SHORT";
			}
		}
		else if (side == 6)
		{
			// SSX has no toggle button, so it can be set only through an enabled combo entry.
			if (showSSX && (isLayoutFieldUsed("field.tradeType.combo") && jcbTradeType.isTradeTypeEnabled(ttype)))
			{
				// is action
			}
			else
			{
				error = "Unable to Update Side to SSX";
			}
		}

		if (error == null)
		{
			// This runs as a user action, so an external side update can reset limit prices just
			// like a click.
			selectedTradeTypeChanged(null, true, ttype);
		}

		return error;
	}

	public TradeType getSelectedTradeType()
	{
		TradeType ttype = null;

		// Controls are checked in priority order: combo, then trade-type toggles, then sides
		// toggles. The result is null when none of them is on the layout or none is selected.
		if (isLayoutFieldUsed("field.tradeType.combo"))
		{
			ttype = (TradeType) jcbTradeType.getSelectedItem();
		}
		else if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell") || isLayoutFieldUsed("toggle.button.buycover")
				|| isLayoutFieldUsed("toggle.button.sellshort"))
		{
			ttype = getSelectedTradeTypeToggleButton();
		}
		else if (isLayoutFieldUsed("toggle.button.buySides") || isLayoutFieldUsed("toggle.button.sellSides"))
		{
			ttype = getSelectedSidesToggleButton();
		}

		return ttype;
	}

	private TradeType getSelectedTradeTypeToggleButton()
	{
		TradeType ttype = null;

		if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell") || isLayoutFieldUsed("toggle.button.buycover")
				|| isLayoutFieldUsed("toggle.button.sellshort"))
		{
			TradeTypeToggleButton button = null;

			// If several toggles report selected, the first in the order buy, sell, buy cover,
			// short wins.
			if (buyToggle.isSelected())
			{
				button = buyToggle;
			}
			else if (sellToggle.isSelected())
			{
				button = sellToggle;
			}
			else if (buyCoverToggle.isSelected())
			{
				button = buyCoverToggle;
			}
			else if (shortToggle.isSelected())
			{
				button = shortToggle;
			}

			if (button != null)
			{
				ttype = TradeType.fromValue(button.getTradeType());
			}
		}

		return ttype;
	}

	private TradeType getSelectedSidesToggleButton()
	{
		TradeType ttype = null;

		if (isLayoutFieldUsed("toggle.button.buySides") || isLayoutFieldUsed("toggle.button.sellSides"))
		{
			if (buySidesToggle.isSelected())
			{
				ttype = TradeType.fromValue(buySidesToggle.getSide());
			}
			else if (sellSidesToggle.isSelected())
			{
				ttype = TradeType.fromValue(sellSidesToggle.getSide());
			}
		}

		return ttype;
	}

}
