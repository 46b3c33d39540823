package com.rentazo.fa.plugin.targetManager;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.oe.OATSOrderTimeCapturePanel;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.TradeRationaleComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Form for viewing and editing one TargetRecord. setRecord loads a record into the fields, and
 * getRecord copies the fields back, either into that record or into a new one.
 */
public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener {

	private static ResourceBundle actionBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	/**
	 * Localized label for the fixed price type. The price update code compares it with the
	 * action's price type, ignoring case.
	 */
	private static final String FIXED_STR = actionBundle.getString("Generic_Fixed");

	private RadioGradientPanel newTargetRadio = null;
	private RadioGradientPanel selectedTargetRadio = null;
	private RadioGradientPanel noTargetRadio = null;

	private TargetSizeField sizeTextField = new TargetSizeField();
	private JTextField priceTextField = new JTextField();
	private PortfolioComboBox portfolioCB;

	private JTextField hedgeTextField = new JTextField();

	private JComboBox optionPositionCB = new JComboBox();
	private UrgencyComboBox urgencyCB = null;

	private TradeRationaleComboBox tradeRationaleCB = null;
	private SchonfeldPortfolioRefIdComboBox portfolioRefCB = null;
	private JTextField reasonCodeTextField = null;
	private JTextField userStrategyTextField = null;

	private JTextField managerTextField = null;
	private FundTextField fundTextField = null;

	private JTextField referenceIdField = new JTextField();
	private NotesComboBox internalNotesCB;
	private JTextField internalNotesTextField;

	private JPanel externalNotesPanel;
	private NotesComboBox externalNotesCB;

	private JTextField externalNotesTextField;

	private JTextField customTargetField1TF = null;
	private JTextField customTargetField2TF = null;
	private JTextField customTargetField3TF = null;
	private JTextField customTargetField4TF = null;
	private JTextField customTargetField5TF = null;

	private OATSOrderTimeCapturePanel oatsPanel = null;

	private TargetRecord lastTargetRecord = null;
	private TargetRecord targetRecord = null;
	// used to set on NEW targets only
	private int side = 0;
	private SymbolData symbolData = null;
	private String accountName = null;
	private boolean isOption = false;
	private boolean ignoreTrackingChange = false;

	private boolean trackingOrderSize = true;
	private boolean trackingOrderPrice = true;

	private boolean allowCustomTargetFields = false;
	private boolean createNewTargetPref = false;
	private int createNewTargetMode = 0;

	private Long originalOatsTime = null;

	/**
	 * Resets every field that exists in this configuration. Optional components are null when
	 * their feature is off, so each one is checked first.
	 */
	private void clearForm() {

		// ignore this as it moves to selected record
		boolean prevIgnoreTrackingChange = ignoreTrackingChange;
		// Tracking changes are ignored while fields are blanked. The previous flag is restored
		// instead of forced to false, so a caller such as setRecord that already set it keeps it
		// set.
		ignoreTrackingChange = true;
		try {
			sizeTextField.setValue(null);
			priceTextField.setText("");
			hedgeTextField.setText("");

			portfolioCB.selectEmptyPortfolio();
			if (urgencyCB != null) {
				urgencyCB.resetItems();
				urgencyCB.resetDefaultSelection();
			}
			if (tradeRationaleCB != null) {
				tradeRationaleCB.resetItems();
				tradeRationaleCB.resetDefaultSelection();
			}
			if (reasonCodeTextField != null) {
				reasonCodeTextField.setText("");
			}
			if (userStrategyTextField != null) {
				userStrategyTextField.setText("");
			}
			if (managerTextField != null) {
				managerTextField.setText("");
			}
			if (fundTextField != null) {
				setFund("");
			}
			if (portfolioRefCB != null) {
				portfolioRefCB.resetItems();
				portfolioRefCB.resetDefaultSelection();
				// use setter to make sure fund and manager are 
				// selected for this portfolioRef
				setDefaultFundAndManager();
			}
			if (internalNotesCB.getItemCount() > 0) {
				internalNotesCB.setSelectedIndex(0);
			}
			if (externalNotesCB != null && externalNotesCB.getItemCount() > 0) {
				externalNotesCB.setSelectedIndex(0);
			}
			internalNotesTextField.setText("");
			if (externalNotesTextField != null) {
				externalNotesTextField.setText("");
			}
			referenceIdField.setText("");
			optionPositionCB.setSelectedItem(TargetRecord.OptionPositionEnum.OPEN);

			if (allowCustomTargetFields) {
				customTargetField1TF.setText("");
				customTargetField2TF.setText("");
				customTargetField3TF.setText("");
				customTargetField4TF.setText("");
				customTargetField5TF.setText("");
			}
			clearOATSForm();
		} finally {
			ignoreTrackingChange = prevIgnoreTrackingChange;
		}

	}

	/**
	 * Also clears originalOatsTime, so a later getRecord cannot reuse the time of the previously
	 * loaded record.
	 */
	public void clearOATSForm() {
		// reset the original oats time stamp
		originalOatsTime = null;
		if (oatsPanel != null) {
			// create oats information with special
			// instructions and todays time
			OatsOrderTimeCapture oats = new OatsOrderTimeCapture();
			oats.setDoOatsReceivedTime(true);
			oats.setSpecialInstruction1("NH");
			oatsPanel.setOatsInformation(oats, true);
		}

	}

	public TargetRecord getRecord() {
		return getRecord(targetRecord);
	}

	/**
	 * Writes the form into target, or into a new record when target is null. Any exception is
	 * printed and null is returned, so callers must handle a null result.
	 */
	public TargetRecord getRecord(TargetRecord target) {

		try {
			// These stay 0 for a new record. That does not matter, because isNew already forces a
			// fresh OATS time.
			int prevSize = 0;
			double prevPrice = 0.0;
			boolean isNew = false;

			if (target == null) {
				// create a new object
				isNew = true;
				target = new TargetRecord();
			} else {
				// save the original size and price values
				prevSize = target.getQuantity();
				prevPrice = target.getPrice();
			}

			target.setOption(isOption);
			// A blank size field leaves the quantity as it was: the old value for an existing
			// record, the record default for a new one.
			if (!Util.isEmpty(sizeTextField.getText())) {
				target.setQuantity(getTargetSizeField());
			}
			target.setPrice(getTargetPriceField());
			target.setPortfolio(getPortfolioField());
			target.setHedgeSymbol(getHedgeSymbolField());
			target.setOptionPosition(getOptionPositionField());
			target.setNotes(getNotesField(internalNotesCB, internalNotesTextField));
			if (urgencyCB != null) {
				target.setUrgencyWireValue(getTargetUrgencyWireValue());
			}
			if (tradeRationaleCB != null) {
				target.setTradeRationale(getTradeRationale());
			}
			if (reasonCodeTextField != null) {
				target.setReasonCode(getReasonCode());
			}
			if (userStrategyTextField != null) {
				target.setUserStrategy(getUserStrategy());
			}
			if (portfolioRefCB != null) {
				target.setPortfolioRefId(getPortfolioRefId());
			}
			if (managerTextField != null) {
				target.setManager(getManager());
			}
			if (fundTextField != null) {
				target.setFund(getFund());
			}
			if (externalNotesPanel != null) {
				target.setExternalNotes(getNotesField(externalNotesCB, externalNotesTextField));
			}
			target.setUserRefID(getReferenceIdField());
			if (allowCustomTargetFields) {
				target.setCustomTargetField1(getCustomTargetField1());
				target.setCustomTargetField2(getCustomTargetField2());
				target.setCustomTargetField3(getCustomTargetField3());
				target.setCustomTargetField4(getCustomTargetField4());
				target.setCustomTargetField5(getCustomTargetField5());
			}

			if (!isOption && oatsPanel != null) {
				// determine whether we should update the OATS time stamp
				// based on changes to size, price or OATS-ness
				boolean useOriginalOatsTime = true;
				if (isNew) {
					useOriginalOatsTime = false;
				}
				if (prevSize != target.getQuantity()) {
					useOriginalOatsTime = false;
				}
				if (prevPrice != target.getPrice()) {
					useOriginalOatsTime = false;
				}
				if (!oatsPanel.isTimeNow()) {
					useOriginalOatsTime = false;
				}

				OatsOrderTimeCapture oatsInfo = oatsPanel.getOatsInformation();
				if (oatsInfo != null) {
					if (useOriginalOatsTime && originalOatsTime != null) {
						oatsInfo.setOrderReceivedTime(originalOatsTime);
					}
					target.setOatsInformation(oatsInfo);
				}
			}

			// Side and account come from the panel's own state and are set only on new records.
			// Existing records keep theirs.
			if (isNew) {
				target.setSide(side);
				target.setAccount(accountName);
			}

		} catch (Exception e) {
			target = null;
			e.printStackTrace();
		}
		return target;
	}

	/**
	 * Tracking changes stay suppressed for the whole load. The finally block always resets the
	 * flag to false, whatever it was before.
	 */
	public void setRecord(TargetRecord target) {
		targetRecord = target;
		ignoreTrackingChange = true;

		try {

			clearForm();

			if (target != null) {

				// lastTargetRecord is updated only for a non-null record, so it keeps the previous
				// record when the form is cleared.
				lastTargetRecord = targetRecord;

				setTargetSizeField(target.getQuantity());
				setTargetPriceField(target.getPrice());
				setPortfolioField(target.getPortfolio());
				setHedgeSymbolField(target.getHedgeSymbol());
				setOptionPositionField(target.getOptionPosition());
				setNotesField(target.getNotes(), internalNotesCB, internalNotesTextField);
				if (urgencyCB != null) {
					setTargetUrgencyWireValue(target.getUrgencyWireValue());
				}
				if (tradeRationaleCB != null) {
					setTradeRationale(target.getTradeRationale());
				}
				if (reasonCodeTextField != null) {
					setReasonCode(target.getReasonCode());
				}
				if (userStrategyTextField != null) {
					setUserStrategy(target.getUserStrategy());
				}
				if (portfolioRefCB != null) {
					setPortfolioRefId(target.getPortfolioRefId());
				}
				if (managerTextField != null) {
					setManager(target.getManager());
				}
				if (fundTextField != null) {
					setFund(target.getFund());
				}
				if (externalNotesPanel != null) {
					setNotesField(target.getExternalNotes(), externalNotesCB, externalNotesTextField);
				}
				setReferenceIdField(target.getUserRefID());
				if (allowCustomTargetFields) {
					setCustomTargetField1(target.getCustomTargetField1());
					setCustomTargetField2(target.getCustomTargetField2());
					setCustomTargetField3(target.getCustomTargetField3());
					setCustomTargetField4(target.getCustomTargetField4());
					setCustomTargetField5(target.getCustomTargetField5());
				}
				if (!isOption && oatsPanel != null && target.getOatsInformation() != null) {
					// The time is captured before the clone, so getRecord can restore it if size
					// and price do not change.
					originalOatsTime = target.getOatsInformation().getOrderReceivedTime();
					// clone so that edits in the panel don't change the
					// record's OATS information directly

					OatsOrderTimeCapture clonedOatsInfo = (OatsOrderTimeCapture)target.getOatsInformation().clone();
					oatsPanel.setOatsInformation(clonedOatsInfo, true);

					// put the OATS panel into edit-target mode
					oatsPanel.setEditTargetMode(true);

				}
			} else if (!isOption && oatsPanel != null) {
				oatsPanel.setEditTargetMode(false);

			}

			if (targetRecord != null) {

				if (!selectedTargetRadio.isSelected()) {
					selectedTargetRadio.setSelected(true);
				}

			} else {
				// A null record keeps any new or no-target choice the user already made. A default
				// is chosen only when neither is selected.
				if (!newTargetRadio.isSelected() && !noTargetRadio.isSelected()) {

					// Select 'No target' unless the user preference to
					// automatically select new target creation is turned on
					// for this mode.
					if (createNewTargetPref && createNewTargetMode == 1) {
						newTargetRadio.setSelected(true);
					} else {
						noTargetRadio.setSelected(true);
					}

				}

			}
			updateState();

		} finally {
			ignoreTrackingChange = false;
		}

	}

	/*
	 * Applies the target ticket values carried by the given action to the
	 * form.
	 */
	public void applyTargetTicketActions(NeoPlugin action, List<String> returnErrors) {

		if (!isCreateNewTarget()) {
			returnErrors.add(actionBundle.getString("OTFA_UpdateTarget_NewTargetOnly"));
			return;
		}

		// Extract the customized tag values from the NeoPlugin object
		ignoreTrackingChange = true;
		OrderAttributes orderAttributes = (OrderAttributes)action.getAttributes();
		String urgencyWireValue = getStringValue(orderAttributes, 65267);
		String tradeRationale = getStringValue(orderAttributes, 65268);
		String reasonCode = getStringValue(orderAttributes, 65269);
		String userStrategy = getStringValue(orderAttributes, 65270);
		String portfolioRefId = getStringValue(orderAttributes, 64787);
		String manager = getStringValue(orderAttributes, 65271);
		String fund = getStringValue(orderAttributes, 65272);
		String custom1 = getStringValue(orderAttributes, 65273);
		String custom2 = getStringValue(orderAttributes, 65274);
		String custom3 = getStringValue(orderAttributes, 65275);
		String custom4 = getStringValue(orderAttributes, 65276);
		String custom5 = getStringValue(orderAttributes, 65277);
		String hedge = getStringValue(orderAttributes, 65278);
		String portfolio = getStringValue(orderAttributes, 65279);
		String internalNotes = getStringValue(orderAttributes, 64768);
		String externalNotes = getStringValue(orderAttributes, 64769);
		Integer updatePriceMode = getIntegerValue(orderAttributes, 64770);
		Integer updateSizeMode = getIntegerValue(orderAttributes, 64775);

		try {
			// Tracking is turned off before the update is applied, so the value set by the action
			// stays in place.
			if (priceTextField != null && updatePriceMode != null) {
				trackingOrderPrice = false;
				handleApplyUpdatePriceAction(orderAttributes, updatePriceMode, returnErrors);
			}
			if (sizeTextField != null && updateSizeMode != null) {
				trackingOrderSize = false;
				handleApplyUpdateSizeAction(orderAttributes, updateSizeMode, returnErrors);
			}

			// A null tag value means the tag was absent, and that field is left as it is. Each
			// field also needs its component and its feature flag.
			if (urgencyCB != null && urgencyWireValue != null && OECustomTargetTicketDefs.isAllowTargetUrgency()) {
				setTargetUrgencyWireValue(urgencyWireValue);
			}
			if (tradeRationaleCB != null && tradeRationale != null && OECustomTargetTicketDefs.isAllowTradeRationale()) {
				setTradeRationale(tradeRationale);
			}
			if (reasonCodeTextField != null && reasonCode != null && OECustomTargetTicketDefs.isAllowReasonCode()) {
				setReasonCode(reasonCode);
			}
			if (userStrategyTextField != null && userStrategy != null && OECustomTargetTicketDefs.isAllowUserStrategy()) {
				setUserStrategy(userStrategy);
			}
			if (portfolioRefCB != null && portfolioRefId != null
					&& OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
				setPortfolioRefId(portfolioRefId);
				// Fund and manager defaults for the ref are applied here. The explicit manager and
				// fund tags are applied afterwards, so they win over these defaults.
				setDefaultFundAndManager();
			}
			if (managerTextField != null && manager != null && OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
				setManager(manager);
			}
			if (fundTextField != null && fund != null && OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
				setFund(fund);
			}
			if (customTargetField1TF != null && custom1 != null
					&& OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				setCustomTargetField1(custom1);
			}
			if (customTargetField2TF != null && custom2 != null
					&& OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				setCustomTargetField2(custom2);
			}
			if (customTargetField3TF != null && custom3 != null
					&& OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				setCustomTargetField3(custom3);
			}
			if (customTargetField4TF != null && custom4 != null
					&& OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				setCustomTargetField4(custom4);
			}
			if (customTargetField5TF != null && custom5 != null
					&& OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				setCustomTargetField5(custom5);
			}

			// The hedge symbol, portfolio and internal notes fields are
			// applied without a feature check.
			if (hedgeTextField != null && hedge != null) {
				setHedgeSymbolField(hedge);
			}
			if (portfolioCB != null && portfolio != null) {
				// An empty string selects the empty portfolio. A null value, meaning no tag,
				// leaves the selection unchanged.
				if (portfolio.isEmpty()) {
					portfolioCB.selectEmptyPortfolio();
				} else {
					setPortfolioField(new OEFieldPortfolioId(portfolio));
				}
			}
			if (internalNotesTextField != null && internalNotes != null) {
				setNotesField(internalNotes, internalNotesCB, internalNotesTextField);
			}
			if (externalNotesTextField != null && externalNotes != null
					&& OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
				setNotesField(externalNotes, externalNotesCB, externalNotesTextField);
			}

			// Update the 'state' of the Target ticket, given the new values
			// that just got populated into the Target Ticket components.
			updateState(true);

		} finally {
			ignoreTrackingChange = false;
		}

	}

	/*
	 * Updates the price field on the Target Ticket with a newly calculated
	 * price value, based on parameters provided by the update action.
	 */
	private void handleApplyUpdatePriceAction(OrderAttributes orderAttributes, int updatePriceMode, List<String> returnErrors) {
		SymbolData symbolData = this.symbolData;
		// Sentinel meaning "no new price". Double.MIN_VALUE is the smallest positive double, not a
		// negative number. Branches that compute nothing leave it in place, and the field is not
		// touched.
		double newPrice = Double.MIN_VALUE;
		double lastPrice = ((PriceAD)symbolData.getAttribute(116)).getDoubleValue();
		Double currentPrice = null;
		try {
			// The field is read through invokeAndWait. If that fails, currentPrice stays null and
			// the increment modes report an error.
			InvokeLater invoker = new InvokeLater() {
				@Override
				public void run() {
					Double price = getTargetPriceNullIfEmpty();
					setObject(price);
				}
			};
			invoker.invokeAndWait();
			currentPrice = (Double)invoker.getObject();
		} catch (Exception e) {
			StringOut.printException(e);
		}
		String priceType = getStringValue(orderAttributes, 64771);
		Integer operator = getIntegerValue(orderAttributes, 64772);
		Double priceValue = getDoubleValue(orderAttributes, 64773);
		Integer ticks = getIntegerValue(orderAttributes, 64774);

		if (updatePriceMode == 4) {
			// Remove the price from the Target ticket
			newPrice = 0.0;
		} else if (updatePriceMode == 2) {
			// Increment/Decrement the price on the Target Ticket by a custom
			// floating point value.
			if (currentPrice == null) {
				returnErrors.add(actionBundle.getString("OTFA_UpdateTarget_IncDecPriceError"));
			} else {
				if (priceValue != null) {
					// Operator 0 adds and any other value subtracts. Example: current 10.00, value
					// 0.25, operator 0 gives 10.25. A null priceValue leaves the price unchanged.
					if (operator.intValue() == 0) {
						newPrice = currentPrice + priceValue;
					} else {
						newPrice = currentPrice - priceValue;
					}
				}
			}
		} else if (updatePriceMode == 3) {
			// Increment/Decrement the price on the Target Ticket by a custom
			// number of ticks.
			if (currentPrice == null) {
				returnErrors.add(actionBundle.getString("OTFA_UpdateTarget_IncDecPriceError"));
			} else {
				// The tick size is taken at the last price. Example: a tick of 0.01 and 5 ticks
				// give a step of 0.05, so 10.00 minus the step is 9.95. A tick count of zero or
				// less gives a step of 0, and the price is set to the current price.
				double tickPrice = symbolData.getTickIncrementForUISpinnersOnly(lastPrice);
				if (ticks.intValue() > 0)
					tickPrice *= ticks.intValue();
				else
					tickPrice = 0;
				if (operator.intValue() == 0) {
					newPrice = currentPrice + tickPrice;
				} else {
					newPrice = currentPrice - tickPrice;
				}
			}
		} else {
			// The "Set price to" mode requires calculating the new price
			// using the same method as is used when changing the price
			// on existing orders.
			if (priceValue != null) {
				if (operator != null) {
					// For non-fixed types, the base price from the type is adjusted by the
					// operator and priceValue, then moved to the tick increment. A fixed price is
					// used as it is.
					newPrice = OEActionUtil.getPriceFromType(symbolData, priceType, priceValue);
					if (!priceType.equalsIgnoreCase(FIXED_STR)) {
						double tickIncr = symbolData.getTickIncrementForUISpinnersOnly(lastPrice);
						newPrice = OrderAction.getPriceValueFromMathAttribute(operator, newPrice, priceValue,
								symbolData);
						newPrice = OrderAction.getTickIncrementPrice(newPrice, tickIncr);
					}
				} else {
					// Without an operator, only the fixed type yields a price. Other types leave
					// the sentinel, so nothing changes.
					if (priceType.equalsIgnoreCase(FIXED_STR)) {
						newPrice = OEActionUtil.getPriceFromType(symbolData, priceType, priceValue);
					}
				}
			}
		}

		if (newPrice != Double.MIN_VALUE) {
			final double finalPrice = newPrice;
			try {
				// The new price is written into the field through invokeAndWait, and this method
				// waits for the write to finish.
				InvokeLater invoker = new InvokeLater() {
					@Override
					public void run() {
						// Load the price into the Target Ticket
						setTargetPriceField(finalPrice);
					}
				};
				invoker.invokeAndWait();
			} catch (Exception e) {
				StringOut.printException(e);
			}
		}
	}

}
