package com.rentazo.allocationBunching.view;
import com.rentazo.allocationBunching.data.commission.SecurityType;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NumberField;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
	/**
	 * Static, so every panel instance shares one format; setAvgPriceWithPrecision reconfigures it,
	 * and the last call decides how all average price fields format.
	 */
	private static final DecimalFormat avgPriceFormat = new DecimalFormat();

	private final NumberField avePriceField = new NumberField(avgPriceFormat);

	private final NumberField settleFxRateField = new NumberField(formatFxRate);

	private final JButton invertRateButton = new JButton("1/x");

	private final JCheckBox noCommissionCheckbox = new JCheckBox();

	private final FeeTypeComboBox feeTypeCombo = new FeeTypeComboBox(true, true);

	private final NumberField feeAmountField = new NumberField(formatDouble);

	private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();

	private final JComboBox<OEField> payRepCombo = new JComboBox<>();

	// only one of these will be non-NULL
	private final MultiAllocateAccountPanel parentPanelMulti;

	private final AllocateAccountPanel parentPanelSingle;

	private OEMessage origMessage = null;

	private boolean inCalculateOtherFees = false;

	private final OtherFeeRate otherFeeRate;

	private final boolean useBasisPoints;

	private boolean payRepEnabled = UserData.getMasterUser().isFeatureEnabled(94);

	private String companyDefaultPayRep = null;

	private SymbolData symbolData = null;

	protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

	/**
	 * Rate type codes are 0 none/flat, 1 cents per share, 2 basis points, 3 percent. enableBPS is
	 * fixed at construction and is never copied by copyFrom.
	 */
	static class OtherFeeRate {
		private int rateType = 0; // 0=None, 1=CentsPerShare, 2=BasisPoints, 3=Percent

		private double rateCPSValue = 0.0;

		private double rateBPSValue = 0.0;

		private double ratePercentValue = 0.0;

		private boolean enableCommission = true; // when FALSE, then user has checked "no commission/fee" checkbox

		private boolean enableCPS = true; // should the Cents/Share be editable/enabled?

		private final boolean enableBPS;

		public OtherFeeRate(boolean useBasisPoints) {
			this.enableBPS = useBasisPoints;
			resetDefaultsAll();
		}

		public OtherFeeRate(OtherFeeRate other) {
			this.enableBPS = other.enableBPS;
			copyFrom(other);
		}

		public void copyFrom(OtherFeeRate other) {
			resetDefaultsAll();
			this.rateType = other.rateType;
			this.setRateCPSValue(other.rateCPSValue);
			this.setRateBPSValue(other.rateBPSValue);
			this.setRatePercentValue(other.ratePercentValue);
			this.enableCommission = other.enableCommission;
			this.enableCPS = other.enableCPS;
		}

		// this = the original for comparison, other is where changes come from
		public boolean isChanged(OtherFeeRate other) {
			return (this.rateType != other.rateType)
					|| (this.rateCPSValue != other.rateCPSValue)
					|| (this.rateBPSValue != other.rateBPSValue)
					|| (this.ratePercentValue != other.ratePercentValue)
					|| (this.enableCommission != other.enableCommission)
					|| (this.enableCPS != other.enableCPS)
					|| (this.enableBPS != other.enableBPS);
		}

		public void resetDefaultsAll() {
			this.rateType = 0; // 0=None
			this.rateCPSValue = 0.0;
			this.rateBPSValue = 0.0;
			this.ratePercentValue = 0.0;
			this.enableCommission = true;
			this.enableCPS = true;
		}

		/**
		 * Clears only the rate values and type; the enable flags are kept, unlike
		 * resetDefaultsAll.
		 */
		public void resetDefaultRates() {
			this.rateType = 0; // 0=None
			this.rateCPSValue = 0.0;
			this.rateBPSValue = 0.0;
			this.ratePercentValue = 0.0;
		}

		public void setEnableCommission(boolean enable) {
			this.enableCommission = enable;
		}

		public boolean isEnableBPS() {
			return enableBPS;
		}

		public boolean isEnableCPS() {
			return enableCPS;
		}

		public void setEnableCPS(boolean allow) {
			this.enableCPS = allow;
		}

		public void setRateTypeBPS() {
			this.rateType = 2;
		}

		public void setRateTypeCPS() {
			this.rateType = 1;
		}

		public void setRateTypePercent() {
			this.rateType = 3;
		}

		public void setRateTypeFlatOrNone() {
			this.rateType = 0;
		}

		public boolean isRateTypeBPS() {
			return (this.rateType == 2);
		}

		// is BPS the current rate selected, and is commission/fee enabled?
		public boolean isBPSValid() {
			if (this.enableCommission && this.enableBPS) {
				return this.rateType == 2;
			} else {
				return false;
			}
		}

		public boolean isRateTypeCPS() {
			return (this.rateType == 1);
		}

		public boolean isCPSValid() {
			if (this.enableCommission && this.enableCPS) {
				return this.rateType == 1;
			} else {
				return false;
			}
		}

		public boolean isRateTypePercent() {
			return (this.rateType == 3);
		}

		public boolean isPercentValid() {
			// Percent depends only on enableCommission; enableCPS and enableBPS do not gate it.
			if (!this.enableCommission) {
				return false;
			}
			return this.rateType == 3;
		}

		// true when no rate type applies: commission/fee disabled or no valid rate type selected
		public boolean isRateTypeFlatOrNone() {
			if (isPercentValid()) {
				return false;
			}
			if (isCPSValid()) {
				return false;
			}
			if (isBPSValid()) {
				return false;
			}
			return true;
		}

		public double getRatePercentValue() {
			return ratePercentValue;
		}

		public void setRatePercentValue(double ratePercentValue) {
			this.ratePercentValue = ratePercentValue;
		}

		public double getRateCPSValue() {
			return rateCPSValue;
		}

		public void setRateCPSValue(double rateCPSValue) {
			this.rateCPSValue = rateCPSValue;
		}

		public double getRateBPSValue() {
			return rateBPSValue;
		}

		public void setRateBPSValue(double rateBPSValue) {
			this.rateBPSValue = rateBPSValue;
		}
	}

	private void updateFxRateState() {
		final Currency executeCurrency = getExecuteCurrency();
		final Currency settleCurrency = getSettleCurrency();
		// When both currencies match, the rate is pinned to 1.0 and locked. If either currency is
		// null, the field stays editable.
		if ((executeCurrency != null) && (settleCurrency != null) && (executeCurrency.compareTo(settleCurrency) == 0)) {
			settleFxRateField.setValue(1.0);
			settleFxRateField.setEnabled(false);
			invertRateButton.setEnabled(false);
		} else {
			settleFxRateField.setEnabled(true);
			invertRateButton.setEnabled(true);
		}
	}

	/**
	 * @param message
	 * @return whether or not the message is a buy or not
	 */
	private static boolean isBuy(OEMessage message) {
		boolean isBuy = false;
		if (message != null) {
			// A null message or a missing trade type field gives false. Codes in neither switch
			// count as neither buy nor sell.
			final OEField oeField = message.findField(26); // trade type field
			if (oeField instanceof OEFieldTradeType) {
				final OEFieldTradeType tradeType = (OEFieldTradeType) oeField;
				switch (tradeType.getInteger()) {
					case 1:
					case 4:
					case 7:
					case 99:
						isBuy = true;
						break;
					default:
						break;
				}
			}
		}
		return isBuy;
	}

	/**
	 * @param message
	 * @return whether or not the message is a sell
	 */
	private static boolean isSell(OEMessage message) {
		boolean isSell = false;
		if (message != null) {
			final OEField oeField = message.findField(26); // trade type field
			if (oeField instanceof OEFieldTradeType) {
				final OEFieldTradeType tradeType = (OEFieldTradeType) oeField;
				switch (tradeType.getInteger()) {
					case 2:
					case 3:
					case 5:
					case 6:
						isSell = true;
						break;
					default:
						break;
				}
			}
		}
		return isSell;
	}

	private double oeDecimalRound4(double dValue) {
		final int significance = 4;
		return Util.strictRound(dValue, significance);
	}

	private boolean allowNoCommission() {
		boolean allowNoCommission = false;
		final OEConnected oeConnectionMessage = OEServerConnection.getConnectedMessage();
		// Without a connected message, no-commission is never allowed.
		if (oeConnectionMessage != null) {
			allowNoCommission = oeConnectionMessage.allows(2251799813685248L);
		} else {
			allowNoCommission = false;
		}
		return allowNoCommission;
	}

	protected OEMessage getOriginalOrderMessage() {
		return origMessage;
	}

	/**
	 * The forwarders below use the multi parent when it is set and otherwise the single one, so
	 * parentPanelSingle must be non-null whenever parentPanelMulti is null.
	 */
	private int getSecurityTypeId() {
		int type = 0;
		if (parentPanelMulti != null) {
			type = parentPanelMulti.getSecurityType();
		} else {
			type = parentPanelSingle.getSecurityType();
		}
		return type;
	}

	private SecurityType getSecurityType() {
		SecurityType type = null;
		if (parentPanelMulti != null) {
			type = SecurityType.getByOEValue(parentPanelMulti.getSecurityType());
		} else {
			type = SecurityType.getByOEValue(parentPanelSingle.getSecurityType());
		}
		return type;
	}

	private String getDestination() {
		String dest = null;
		if (parentPanelMulti != null) {
			dest = parentPanelMulti.getDestination();
		} else {
			dest = parentPanelSingle.getDestination();
		}
		return dest;
	}

	private String getExchange() {
		String exch = null;
		if (parentPanelMulti != null) {
			exch = parentPanelMulti.getExchange();
		} else {
			exch = parentPanelSingle.getExchange();
		}
		return exch;
	}

	private int getFromAccount() {
		int fromAccount = -1;
		if (parentPanelMulti != null) {
			fromAccount = parentPanelMulti.getFromAccount();
		} else {
			fromAccount = parentPanelSingle.getFromAccount();
		}
		return fromAccount;
	}

	private void recalculateQtyTotals(int legIndex) {
		if (parentPanelMulti != null) {
			parentPanelMulti.recalculateQtyTotal(legIndex);
		} else {
			parentPanelSingle.recalculateQtyTotal(legIndex);
		}
	}

	private void clearUnallocatedTrades() {
		if (parentPanelMulti != null) {
			parentPanelMulti.clearUnallocatedTrades();
		} else {
			parentPanelSingle.clearUnallocatedTrades();
		}
	}

	private void recalculateParentTotals() {
		if (parentPanelMulti != null) {
			parentPanelMulti.recalculateTotals();
		} else {
			parentPanelSingle.recalculateTotals();
		}
	}

	private void recalculateParentPercentage() {
		if (parentPanelMulti != null) {
			parentPanelMulti.recalculatePercentage();
		} else {
			parentPanelSingle.recalculatePercentage();
		}
	}

	private void updateParentTotalAveragePrice() {
		if (parentPanelMulti != null) {
			parentPanelMulti.setTotalAveragePrice();
		} else {
			parentPanelSingle.setTotalAveragePrice();
		}
	}

	private GregorianCalendar getSettleDate() {
		GregorianCalendar calendar = null;
		if (parentPanelMulti != null) {
			calendar = parentPanelMulti.getSettleDate();
		} else {
			calendar = parentPanelSingle.getSettleDate();
		}
		return calendar;
	}

	private boolean canOverrideAveragePrice() {
		boolean canOverride = false;
		if (parentPanelMulti != null) {
			// Allocation method 2 blocks the override even when the parent permits it.
			canOverride = (parentPanelMulti.canOverrideAveragePrice()) && (parentPanelMulti.getAllocMethod() != 2);
		} else {
			canOverride = (parentPanelSingle.canOverrideAveragePrice()) && (parentPanelSingle.getAllocMethod() != 2);
		}
		return canOverride;
	}

	// allows user to override avg price regardless of the allocation method
	private boolean canOverrideAveragePriceDisregardAllocationMethod() {
		boolean canOverride = false;
		if (parentPanelMulti != null) {
			canOverride = (parentPanelMulti.canOverrideAveragePrice());
		} else {
			canOverride = (parentPanelSingle.canOverrideAveragePrice());
		}
		return canOverride;
	}

	private String getAveragePricePrecisionFormat() {
		String format = OEFieldDouble.DECIMAL_PRECISION_NINE;
		if (parentPanelMulti != null) {
			format = parentPanelMulti.getAveragePricePrecisionFormat();
		} else {
			format = parentPanelSingle.getAveragePricePrecisionFormat();
		}
		return format;
	}

	private boolean isEnableCurrencyChoosing() {
		boolean enable = false;
		if (parentPanelMulti != null) {
			enable = parentPanelMulti.isEnableCurrencyChoosing();
		} else {
			enable = parentPanelSingle.isEnableCurrencyChoosing();
		}
		return enable;
	}

	private boolean isShowAllAccounts() {
		boolean showAll = false;
		if (parentPanelMulti != null) {
			showAll = parentPanelMulti.showAllAccounts();
		} else {
			showAll = parentPanelSingle.showAllAccounts();
		}
		return showAll;
	}

	/**
	 * When the price can be overridden, up to 12 fraction digits are shown. Otherwise the parent's
	 * pattern is used, with nine-digit precision when it returns null.
	 */
	private void setAvgPriceWithPrecision(double value) {
		if (canOverrideAveragePrice()) {
			avgPriceFormat.setMaximumFractionDigits(12);
		} else {
			String newPattern = getAveragePricePrecisionFormat();
			if (newPattern == null) {
				newPattern = OEFieldDouble.DECIMAL_PRECISION_NINE;
			}
			avgPriceFormat.applyPattern(newPattern);
		}
		avePriceField.setValue(value);
	}

	private void addListeners() {
		this.messageListener = OEMessageReceivedListener.newListener(this, this);
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
	}

	private void removeListeners() {
		EventRegistry.removeListener("OEMessageReceivedEvent", this);
		this.messageListener = null;
	}

	private void handleMessage2(OEMessage message) {
		//
		// list of PayReps from the server
		//
		final ArrayList<OEField> payRepsList = new ArrayList<OEField>();
		payRepsList.addAll(message.findFieldsVector(1293));
		Collections.sort(payRepsList, new StringComparator());
		// add a blank field for no selection
		final OEFieldString blank = new OEFieldString(0, "");
		payRepsList.add(0, blank);
		//
		// the default PayRep
		//
		this.companyDefaultPayRep = null;
		final OEField field = message.findField(1249);
		if (field != null) {
			this.companyDefaultPayRep = field.toString();
		}
		// Model replacement and selection run on the Swing event thread; the list is fully built
		// before the hand-off and not touched afterwards.
		SwingUtilities.invokeLater(() -> {
			payRepCombo.setModel(new DefaultComboBoxModel<OEField>(payRepsList.toArray(new OEField[payRepsList.size()])));
			setSelectedPayRep(true);			
		});
	}

	@Override
	public void handleMessage(OEMessageReceivedEvent e) {
		final OEMessage message = e.getMessage();
		final int type = message.getID();
		switch (type) {
			case 1292:
				// Only message 1292 is handled, and only when the pay rep feature was enabled when
				// the panel was created.
				if (payRepEnabled) {
					handleMessage2(message);
				}
				break;
			default:
				break;
		}
	}

	private void computeOtherFeeFromRate(OtherFeeRate updatedFeeRateOptional) {
		// Set for the whole computation and cleared in finally, even on an early return or
		// exception, so the fee writes below can be told apart from user edits.
		inCalculateOtherFees = true;
		try {
			// Captured before copyFrom so the reset below fires only when the rate type moves from
			// a computed one to flat/none, not when it was already flat.
			final boolean wasFlatOrNone = this.otherFeeRate.isRateTypeFlatOrNone();
			final boolean isAnyChanged = (updatedFeeRateOptional != null) && this.otherFeeRate.isChanged(updatedFeeRateOptional);
			if (isAnyChanged) {
				this.otherFeeRate.copyFrom(updatedFeeRateOptional);
			}
			// by default, disable editing
			feeAmountField.setEnabled(false);
			feeAmountField.setToolTipText(null);
			// The no-commission checkbox zeroes the fee only while the server connection allows
			// it; otherwise its state is ignored here.
			if (allowNoCommission() && noCommissionCheckbox.isSelected()) {
				setFeeAmountQuietly(0.0);
				return;
			}
			final String feeType = feeTypeCombo.getSelectedFeeType();
			// A null fee type (the blank entry) always yields a fee of 0.
			if (feeType == null) {
				setFeeAmountQuietly(0.0);
				return; // empty string selected
			}
			if (this.otherFeeRate.isRateTypeFlatOrNone()) {
				if ((updatedFeeRateOptional != null) && !wasFlatOrNone) {
					setFeeAmountQuietly(0.0); // reset
				}
				feeAmountField.setEnabled(true);
				return;
			}
			//
			// get amount for shares and price
			//
			final Currency executeCurrency = getExecuteCurrency();
			final Currency settleCurrency = getSettleCurrency();
			final double fxRate = settleFxRateField.getDouble();
			final int size = getNumShares();
			final double legAvgPriceExecuteCcy = getLegAveragePrice();
			final double legAvgPriceSettleCcy = convertCurrency(legAvgPriceExecuteCcy, executeCurrency, executeCurrency, settleCurrency, fxRate);
			feeAmountField.setEnabled(false);
			if (this.otherFeeRate.isPercentValid()) {
				// Percentage 0.0017 = 0.17%
				final double rate = this.otherFeeRate.getRatePercentValue();
				if (isZeroRate(rate)) {
					setFeeAmountQuietly(0.0);
					feeAmountField.setToolTipText("other fee rate: 0%");
				} else {
					final double fee;
					// if settle currency is selected to compute, then use settle amount
					if (feeCurrencyCombo.isSelectedSettleCurrency()) {
						// Example: rate 0.0017, price 50.0, size 100 gives 50.0 * 100 * 0.0017 =
						// 8.5. The settle price is used only when the fee currency combo is on
						// settle currency.
						fee = (legAvgPriceSettleCcy * size) * rate;
					} else {
						fee = (legAvgPriceExecuteCcy * size) * rate;
					}
					setFeeAmountQuietly(oeDecimalRound4(fee));
					// A formatting failure only loses the tooltip; the fee has already been set.
					try {
						final String rateStr = AllocateFeeRateDialog.formatPercent.format(rate * 100.);
						feeAmountField.setToolTipText("other fee rate: " + rateStr + "%");
					} catch (Exception ex) {
						// ignore
					}
				}
			} else if (this.otherFeeRate.isBPSValid()) {
				// Basis Points 1700 = 0.17
				feeCurrencyCombo.selectExecuteCurrency(); // force execution currency because share price is involved
				final double rate = this.otherFeeRate.getRateBPSValue();
				if (isZeroRate(rate)) {
					setFeeAmountQuietly(0.0);
					feeAmountField.setToolTipText("other fee rate: 0 BPS");
				} else {
					// Example: rate 17 gives 17 * .0001 = 0.0017, then * 100 shares * 50.0 = 8.5.
					// Options and futures options are further multiplied by the contract size.
					double fee = ((rate * .0001) * size) * legAvgPriceExecuteCcy;
					// account for options and futures options
					final SecurityType securityType = getSecurityType();
					if ((securityType == SecurityType.OPTION) || (securityType == SecurityType.FUTURE_OPTION)) {
						final int contractSize = OEUtil.getContractSize(symbolData);
						// A contract size of zero or less from symbolData falls back to 100.
						if (contractSize > 0) {
							fee = fee * contractSize;
						} else {
							fee = fee * 100.; // assume 100 contract size
						}
					}
					setFeeAmountQuietly(oeDecimalRound4(fee));
					try {
						final String rateStr = AllocateFeeRateDialog.formatDoubleCents.format(rate);
						feeAmountField.setToolTipText("other fee rate: " + rateStr + " BPS");
					} catch (Exception ex) {
						// ignore
					}
				}
			} else if (this.otherFeeRate.isCPSValid()) {
				// rate is an amount per share; the tooltip shows it in cents
				feeCurrencyCombo.selectExecuteCurrency(); // force execution currency
				final double rate = this.otherFeeRate.getRateCPSValue();
				if (isZeroRate(rate)) {
					setFeeAmountQuietly(0.0);
					feeAmountField.setToolTipText("other fee rate: 0 CPS");
				} else {
					// Example: rate 0.02 per share * 500 shares = 10.0. The tooltip shows 0.02 *
					// 100 = 2 cents.
					final double fee = rate * size;
					setFeeAmountQuietly(oeDecimalRound4(fee));
					try {
						final double cents = rate * 100.;
						final String centsStr = AllocateFeeRateDialog.formatDoubleCents.format(cents);
						feeAmountField.setToolTipText("other fee rate: " + centsStr + " CPS");
					} catch (Exception ex) {
						// ignore
					}
				}
			}
		} catch (Exception ex) {
			StringOut.printException(ex);
		} finally {
			inCalculateOtherFees = false;
		}
	}

	private static boolean isZeroRate(double rateValue) {
		// Any rate with magnitude below 0.00005 counts as zero, so a percent rate of 0.00004
		// produces a fee of 0 rather than a tiny amount.
		return Math.abs(rateValue) < .00005;
	}

	private void setFeeAmountField(Double fee) {
		if ((fee != null) && !Double.isNaN(fee)) {
			feeAmountField.setValue(fee);
		} else {
			feeAmountField.setText("");
		}
	}

	/**
	 * Saves and restores the flag instead of clearing it, so a call from inside
	 * computeOtherFeeFromRate leaves it true until that method's finally block. Null or NaN blanks
	 * the field.
	 */
	private void setFeeAmountQuietly(Double fee) {
		final boolean prev = inCalculateOtherFees;
		inCalculateOtherFees = true;
		try {
			if ((fee != null) && !Double.isNaN(fee)) {
				feeAmountField.setValue(fee);
			} else {
				feeAmountField.setText("");
			}
		} finally {
			inCalculateOtherFees = prev;
		}
	}
}
