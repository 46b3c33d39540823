package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.AutoSendOrderActionHandler;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.headless.ToggleUtilityButton;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
abstract public class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
		OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {
	protected final Logger log = LoggerFactory.getLogger("oe.ticket.create");

	protected final OEView.OEViewMorph viewMorph;
	protected boolean expertMode = false;
	
	protected final JLabel jlLimitPrice = new LAFFocusLabel(OrderEntryStrings.PRICE_STRING);
	protected final JLabel jlLimitPriceBuy = new LAFFocusLabel("Buy Limit");
	protected final JLabel jlLimitPriceSell = new LAFFocusLabel("Sell Limit");
	protected final JLabel jlStopPrice = new LAFFocusLabel(OrderEntryStrings.STOP_TITLE_STRING);
	protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
	protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
			6, false);
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
			6, false);
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
			6, false);
	protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
			6, false);

	protected final ActiveCurrencyComboBox jcbSettleCcy = new ActiveCurrencyComboBox(true);
	protected final EnumComboBox jcbSettleType = new EnumComboBox<SettlementType>(SettlementType.class, true);

	final JButton jbSend = new NColoredTextButton(OrderEntryStrings.SEND_ENTER_BUTTON_STRING);
	protected final JToggleButton jtbAccountType = new NColoredToggleButton();
	protected final JToggleButton jtbPart = new NColoredToggleButton();
	protected ShortLocateFields shortLocateFields = new ShortLocateFields();

	protected CreateTargetTicket createTargetField = new CreateTargetTicket(this);	

	private boolean isChangeOrder = false;

	private int priceMultiplier = 1; 
	@SuppressWarnings("unused")
	private void setPriceMultiplier(int priceMultiplier) {
		this.priceMultiplier= priceMultiplier;
	}
	
	/**
	 * Zero or negative multipliers count as 1; for example 0 and -3 both give 1.
	 */
	private int getPriceMultiplier() {
		return priceMultiplier > 0 ? priceMultiplier : 1; 
	}
	
	private AutoSendOrderActionHandler autoSendOrderTicketAction = null;
	
	/**
	 * Copies a clicked price button's text into the price fields. On MKT or MOC the prices are set
	 * only if the type combo is enabled and the ticket can switch to LMT; otherwise nothing
	 * changes. With no order type selected, all three limit fields are set.
	 */
	class PriceActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object comp = e.getSource();
			if (comp instanceof JButton) {
				boolean focusStopField = false;
				final JButton label = (JButton) comp;
				OEFieldOrderType orderTypeField = (OEFieldOrderType) jcbOrderType.getSelectedItem();
				if (orderTypeField != null) {
					setPriceIncrementsPriceBase();
					final String itemStr = orderTypeField.getDisplayString();
					if (itemStr.equals("MKT") || itemStr.equals("MOC")) {
						if (jcbOrderType.isEnabled() && supportsOrderType(1)) {
							jcbOrderType.setSelectedItem("LMT");
							jtfLimitPrice.setValue(label.getText());
							jtfLimitPriceBuy.setValue(label.getText());
							jtfLimitPriceSell.setValue(label.getText());
						}
					} else if (itemStr.equals("STOP")) {
						focusStopField = true;
						jtfStopPrice.setValue(label.getText());
					} else {
						jtfLimitPrice.setValue(label.getText());
						jtfLimitPriceBuy.setValue(label.getText());
						jtfLimitPriceSell.setValue(label.getText());
					}
				} else {
					jtfLimitPrice.setValue(label.getText());
					jtfLimitPriceBuy.setValue(label.getText());
					jtfLimitPriceSell.setValue(label.getText());
				}
				// Focus goes to the first used and enabled field, in this order: single limit, buy
				// limit, sell limit.
				if (focusStopField) {
					if (jtfStopPrice.isEnabled()) {
						jtfStopPrice.requestFocusInWindow();
						jtfStopPrice.selectAll();
					}
				} else {
					if (isLimitPriceFieldUsed()) {
						if ((jtfLimitPrice.isLimitPriceFieldEnabled())) {
							jtfLimitPrice.requestFocusInWindow();
							jtfLimitPrice.selectAll();
						}
					} else if (isBuyLimitPriceFieldUsed() && jtfLimitPriceBuy.isEnabled()) {
						jtfLimitPriceBuy.requestFocusInWindow();
						jtfLimitPriceBuy.selectAll();
					} else if (isSellLimitPriceFieldUsed() && jtfLimitPriceSell.isEnabled()) {
						jtfLimitPriceSell.requestFocusInWindow();
						jtfLimitPriceSell.selectAll();
					}
				}
			}
		}
	}

	private static class PegOffsetDocListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
		}

		public void changedUpdate(DocumentEvent e) {
		}

		public void removeUpdate(DocumentEvent e) {
		}
	}

	private class AccountTypeListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (jtbAccountType.isSelected()) {
				jtbAccountType.setText(OrderEntryStrings.LABEL_ATYPE_MARGIN);
			} else {
				jtbAccountType.setText(OrderEntryStrings.LABEL_ATYPE_CASH);
			}
		}
	}

	private class PartListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (jtbPart.isSelected()) {
				jtbPart.setText("AON");
			} else {
				jtbPart.setText("Part");
			}
		}
	}

	class ReserveActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			updateDisplayRange(getSelectedDestination());
		}
	}

	/**
	 * Returns 0 when no trade type is selected.
	 */
	@Override
	public int getSelectedTradeTypeIfOnlyOne() {
		TradeType selectedTradeType = getSelectedTradeType();
		if (selectedTradeType == null) {
			return 0;
		}
		return selectedTradeType.getValue();
	}

	private long lastDoOrderTimestamp = 0;

	/**
	 * Hands the pending auto-send action to the params and clears the field, so each action is
	 * used by one send only. If the pre-check rejects the send, the action is told it failed and
	 * no order runs. Otherwise the order runs later on the event thread, after the focus changes
	 * made here.
	 */
	private void resetFocusDoOrder(final DoOrderParams params, final boolean initialFocusAlways) {
        // save any pending Auto Send Order action
        AutoSendOrderActionHandler autoSendAction = autoSendOrderTicketAction;
        autoSendOrderTicketAction = null;
        params.setAutoSendOrderAction(autoSendAction);

		boolean precheckValid =resetFocusDoOrderPreCheck(params);
		if (!precheckValid) {
	        if (autoSendAction != null) {
	        	autoSendAction.notifyAutoSendComplete(false);
			}
			return;
		}
		
        clickTradingFocusComponent = null;
		if (initialFocusAlways) {
			setInitialFocus();
		} else {
			// A focused button, such as the one just clicked, sends focus back to the initial
			// field. Any other owner keeps focus and has its text selected for the next entry.
			Component currentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (currentFocusOwner instanceof JButton) {
				setInitialFocus();
			} else if (currentFocusOwner != null) {
				currentFocusOwner.requestFocusInWindow();
				if (currentFocusOwner instanceof JTextComponent) {
					((JTextComponent) currentFocusOwner).selectAll();
				}
			} else {
				StringOut.println("OrderEntryView.resetFocusDoOrder() currentFocusOwner is null");
			}
		}

		SwingUtilities.invokeLater(new DoOrderRunnable(params));
	}

	/**
	 * Returns false to drop the send. Target creation is never throttled and does not move the
	 * last-order timestamp. Every other send closer than 400 ms to the previous accepted one is
	 * dropped, unless the system property ignoreOrderTicketLastOrderDelay is true.
	 */
	private boolean resetFocusDoOrderPreCheck(final DoOrderParams params) {
		final boolean createTarget = !isChangeOrder && createTargetField.isSelected();
		params.setCreateTarget(createTarget);
		if (!createTarget) {
			long timestamp = System.currentTimeMillis();
			if (!Boolean.getBoolean("ignoreOrderTicketLastOrderDelay")) {
				// if less than 400msec between last DoOrder and this one then ignore.
				if (timestamp - lastDoOrderTimestamp < 400) {
					StringOut.println("Send order happened within 400 msec of last order - ignoring");
					return false;
				}
			}
			// Set only when the send gets past the throttle, so dropped sends do not push the
			// window forward. A send that later fails the symbol or spinner checks still counts.
			lastDoOrderTimestamp = timestamp;
		}
		
		if (!isSymbolReadyForSend()) {
			return false;
		}

		// Checked both before and after the commit below, so neither a bad last commit nor bad
		// typed text gets through.
		if (!checkSpinnersValid() ) {
			return false;
		}

		// force an update of the limit price field from the contents, before we
		// read
		// the spinners for the values
		commitSpinnerFields();

		// now recheck the fields
		if (!checkSpinnersValid()) {
			return false;
		}
		return true;
	}
	
	/**
	 * A used single limit field takes the place of the buy and sell pair. The stop field is
	 * checked on its own, whatever the limit fields are.
	 */
	private boolean checkSpinnersValid() {
		// check spinners contain legal values
		if (isLimitPriceFieldUsed()) {
			if (!checkSpinnerLastCommitValid(jtfLimitPrice, jlLimitPrice, OrderEntryStrings.PRICE_STRING)) {
				return false;
			}
		} else {
			if (isBuyLimitPriceFieldUsed()) {
				if (!checkSpinnerLastCommitValid(jtfLimitPriceBuy, jlLimitPriceBuy, "Buy Limit Price")) {
					return false;
				}
			}
			if (isSellLimitPriceFieldUsed()) {
				if (!checkSpinnerLastCommitValid(jtfLimitPriceSell, jlLimitPriceSell, "Sell Limit Price")) {
					return false;
				}
			}
		}
		if (isStopPriceFieldUsed()) {
			if (!checkSpinnerLastCommitValid(jtfStopPrice, jlStopPrice, OrderEntryStrings.STOP_TITLE_STRING)) {
				return false;
			}
		}
		return true;
	}
	
	private class DoOrderRunnable implements Runnable {
		private DoOrderParams params;

		public DoOrderRunnable(DoOrderParams params) {
			this.params = params;
		}

		/**
		 * The target path reports completion code 0 to any auto-send action here. The order path
		 * passes the action along inside params.
		 */
		public void run() {
			if (params.isCreateTarget()) {
				handleCreateTarget(params.getTradeType(), params.getOverrideOrderType(), params.getOverridePrice());
                // notify any pending Auto Send Order action
                notifyAutoSendAction(0);
			} else {
				doOrder(params);
			}
		}

		private void notifyAutoSendAction( final int ccode) {
			if (params.getAutoSendOrderAction() != null) {
				params.getAutoSendOrderAction().notifyAutoSendComplete(ccode);
			}
		}
	}

	/**
	 * Side stays 0 when the event does not come from a TradeTypeButton.
	 */
	private class TradeActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			int side = 0;
			Object source = event.getSource();
			if (source instanceof TradeTypeButton) {
				side = ((TradeTypeButton) source).getTradeType();
			}
			resetFocusDoOrder(new DoOrderParams(side), true);
		}
	}

	/**
	 * A null name is always enabled. Only for destinationIs(2) with a MKT order type is every name
	 * but "Brut-Out" disabled.
	 */
	private boolean enableInstruction(String displayName) {
		boolean enableIt = true;
		if (displayName != null && destinationIs(2)) {
			OEFieldOrderType orderTypeField = (OEFieldOrderType) jcbOrderType.getSelectedItem();
			if (orderTypeField != null) {
				String itemStr = orderTypeField.getDisplayString();
				if (itemStr.equals("MKT")) {
					if (!displayName.equals("Brut-Out"))
						enableIt = false;
				}
			}
		}
		return enableIt;
	}

	private class StrategyComboBox extends AlgoStrategyComboBox {
		public boolean enableStrategyDisplayName(String name) {
			return enableInstruction(name);
		}

	}
	
	private class ViewItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem jc = (JCheckBoxMenuItem) obj;
				setIsLinked(jc.isSelected());
			}
		}
	}

	private class ActionAccountListListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			if (obj instanceof AccountComboBox) {
				Object selected = ((AccountComboBox) obj).getSelectedItem();
				if (selected instanceof OEMessageAccount) {
					JComponent component = shortLocateFields.getShortLocateField();
					// The short-locate combo follows the new account only while the locate is not
					// approved; its state is refreshed for any account selection.
					if (component instanceof JComboBox && !shortLocateFields.isApproved()) {
						AutoBorrowUtil.setComboBoxToAccount((JComboBox) component, (OEMessageAccount) selected,
								AutoBorrowUtil.getDestinationFromComboBoxItem(jcbDestination.getSelectedItem()),
								getSymbolData());
					}
					shortLocateFields.updateState();
				}
			}
		}
	}

	private class ActionExpertActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();
			// Stays empty for an unknown source, so no command matches.
			String command = "";
			if (obj instanceof JCheckBoxMenuItem) {
				command = ((JCheckBoxMenuItem) obj).getActionCommand();
			} else if (obj instanceof AbstractButton) {
				command = ((AbstractButton) obj).getActionCommand();
			} else if (obj instanceof ToggleUtilityButton) {
				command = ((ToggleUtilityButton) obj).getActionCommand();
			}
			if (command.equals(OEMenuConstants.MENU_ITEM_EXPERT)) {
				expertMode = !expertMode;
				viewMoreImmediately(expertMode);
				// The montage is not packed; other tickets resize to the new expert layout. The
				// master view is told later on the event thread.
				if (!isOEMontage()) {
					pack();
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						OEMasterView master = getMasterView();
						if (master != null) {
							master.expertModeViewChanged(expertMode);
						}
					}
				});
			}
		}
	}

	@Override
	public String computeTitle() {
		return super.computeTitle(isConnected(), viewMorph);
	}

	@Override
	public void targetChanged(NTarget target) {
		// Target updates are handled only when shouldProcessCycledTarget agrees; change-order mode
		// is closed after plugins are told.
		if (shouldProcessCycledTarget(target, isChangeOrder)) {
			notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
			closeChangeOrderMode(false);
		}
	}
	
	@Override
	public void updateSelectedTarget(NTarget selectedTarget, boolean processOverridePrefs,
			boolean isTargetSelectionChanged) {
		// With no target, side buttons and Send are re-enabled and the destination filter is
		// removed.
		if (selectedTarget == null) {			
			log.debug("Clearing target order selection (target==null)");
			setAllSideButtonsEnabled(true);
			jbSend.setEnabled(true);
			jcbDestination.setDestinationFilter(null);
		} else {
			boolean doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
			String targetAccount = selectedTarget.getAccount();
			boolean accountsMatch = doesTargetAccountMatchCurrent(targetAccount);
			log.debug(
					"Target selected: " + selectedTarget.getSide() + ", " + selectedTarget.getOrderLeaves() + ", "
							+ selectedTarget.getPreferredSymbol() + ", " + selectedTarget.getAccount());
			updateSideButtonsWithTarget(selectedTarget);
			// Target values are applied only outside change-order mode, and only if the accounts
			// match or the override preference moves the account to the target's.
			if (!isChangeOrder && (doAccountOverride || accountsMatch)) {
				if (doAccountOverride && !accountsMatch) {
					try {
						log.debug("Setting account to: " + targetAccount);
						getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);
					} catch (Exception e) {
						// A failed account switch is logged and the rest of the overrides still
						// run.
						log.error("Unable to set account to subTarget's account", e);
					}
				}
				doTargetDestinationListFilter(selectedTarget);
				if (processOverridePrefs) {
					boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity",
							false);
					boolean doPriceOverride = getDefaults().getBooleanProperty(null,
							"tms.overridePriceWithTarget", false);
					boolean doDestOverride = getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget",
							false);
					boolean doExpireOverride = getDefaults().getBooleanProperty(null,
							"tms.overrideExpireWithTarget", false);
					boolean doOrderNoteOveride = getDefaults().getBooleanProperty(null,
							"tms.overrideOrderNoteWithTarget", true);
					boolean doCustomTextOveride = getDefaults().getBooleanProperty(null,
							"tms.overrideCustomTextWithTarget", false);
					// The size override is skipped while the user is editing the size.
					if (doQuantityOverride && !isSizeBeingEdited) {
						doTargetSizeOverride(selectedTarget);
					}
					if (doDestOverride) {
						doTargetDestinationOverride(selectedTarget);
					}
					if (doPriceOverride) {
						doTargetPriceOverride(selectedTarget);
					} else if (isTargetSelectionChanged) {
						defaultPrice();
						if (!clickTradingSymbolCycled) {
							setNeedsLimitPrice(true);
						}
					}
    				if (doExpireOverride) {
							doTargetExpiresOverride(selectedTarget);
					}
					doTargetSubAccountOverride(selectedTarget);
					if (doCustomTextOveride) {
						doTargetCustomTextOverride(selectedTarget);
					}
					super.doTargetUrgencyOverride(selectedTarget);
					// The order-note preference defaults to true and governs both the memo and the
					// special instruction.
					if (doOrderNoteOveride) {
						doTargetMemoOverride(selectedTarget);
					}
						if (doOrderNoteOveride) {
							doTargetSpecialInstructionOverride(selectedTarget);
					}
					if (FeatureData.useClearingBroker()) {
							// Run on a later event-thread pass instead of inline.
							SwingUtilities.invokeLater(() -> doClearingBrokerOverride(selectedTarget));
					}
					if (jcbSettleCcy != null && isLayoutFieldUsed("field.settlement.currency")) {
						doSettleCcyOverride(selectedTarget);
					}
					if (jcbSettleType != null && isLayoutFieldUsed("field.settlementtype.combo")) {
							doSettlementTypeOverride(selectedTarget);
					}
						doPMSComplianceTargetOverride(selectedTarget);
				}
			}
		}
		// Plugins and the OK button are notified for every call, including a null target and a
		// skipped override.
		notifyPlugins(this, new AutoPluginActionEvent(this, 13, selectedTarget));
		notifyOKButton();
	}
}
