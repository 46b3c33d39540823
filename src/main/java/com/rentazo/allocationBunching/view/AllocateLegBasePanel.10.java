package com.rentazo.allocationBunching.view;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.oe.CurrencyConverter;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

	/**
	 * Colour used for values edited while changeAllocation is true.
	 */
	private Color changedColor = Color.RED;

	private final JSpinner percentSpinner = new JSpinner();
	private final SizeIncrementEditor numSharesSpinner = new SizeIncrementEditor();

	private final JCheckBox noCommissionCheckbox = new JCheckBox();

	private final JRadioButton centsRadio = new JRadioButton();
	private final JRadioButton basisPointsRadio = new JRadioButton();
	private final JRadioButton flatRateRadio = new JRadioButton();
	private final NumberField centsField = new NumberField(formatDoubleCents);
	private final NumberField basisPointsField = new NumberField(formatDoubleCents);
	private final NumberField flatRateField = new NumberField(formatDouble);

	private final FeeTypeComboBox feeTypeCombo = new FeeTypeComboBox(true, true);
	private final NumberField feeAmountField = new NumberField(formatDouble);
	private final NColoredButton feeRateCalcButton = new NColoredButton();

	private final NumberField totalCommPlusFeesField = new NumberField(formatDouble);

	private final CurrencyCodeComboBox executeCurrencyCombo = new CurrencyCodeComboBox(false, false);
	private final CurrencyCodeComboBox settleCurrencyCombo = new CurrencyCodeComboBox(false, false);
	private final ExecuteSettleCurrencyComboBox flatRateCurrencyCombo = new ExecuteSettleCurrencyComboBox();
	private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();

	private final MultiAllocateAccountPanel parentPanelMulti;
	private final AllocateAccountPanel parentPanelSingle;
	private OEMessage origMessage = null;
	/**
	 * Stays -1 until a leg is assigned.
	 */
	private int legIndex = -1;

	private final OtherFeeRate otherFeeRate;

	private boolean changeAllocation = false;

	private class CommissionTypeListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The component state is updated before the totals are computed, so the totals see the
			// current radio selections and enabled fields.
			updateComponentState();
			computeTotals(false);
			clearUnallocatedTrades();
		}
	}

	private class NumSharesChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {

			int size = getUpdatedNumShares();
			double percent;
			if (parentPanelMulti != null) {

				// While leveling is on, percent is not recomputed from shares. The leveling state
				// is only marked dirty, and it is cleared again once the parent total is exactly
				// 100.
				if (parentPanelMulti.getLevelingEnabled()) {

					parentPanelMulti.setLevelingDirty(true);

				} else {
					percent = getPercentFromShares(size);

					// need to set percent value in spinner
					setPercentShares(percent);

				}

				computeTotals(true);

				// recalculate leg totals
				if (CompanyBrand.isSAC()) {
					int legIndex = getLegIndex();
					recalculateQtyTotals(legIndex);
				}

				recalculateParentPercentage();

				recalculateParentTotals();

				clearUnallocatedTrades();

				if (parentPanelMulti.getLevelingEnabled() && parentPanelMulti.getTotalPercent() == 100d) {
					parentPanelMulti.setLevelingDirty(false);
				}

			}

			// single allocate
			else {
				if (changeAllocation) {
					JSpinner spinner = numSharesSpinner;
					JSpinner.DefaultEditor defEditor = (JSpinner.DefaultEditor) spinner.getEditor();
					JFormattedTextField textField = defEditor.getTextField();
					textField.setForeground(changedColor);
				}

				// In the SAC branch for single allocation, the percent spinner is not updated from
				// the share count.
				if (CompanyBrand.isSAC()) {

					computeTotals(true);
					int legIndex = getLegIndex();
					recalculateQtyTotals(legIndex);
				} else {

					percent = getPercentFromShares(size);

					// need to set percent value in spinner
					setPercentShares(percent);

					computeTotals(true);

				}

				recalculateParentTotals();

				clearUnallocatedTrades();
			}

		}
	}

	private class PercentSharesChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {

			double percent = getUpdatedPercentShares();
			int size;
			if (parentPanelMulti != null) {

				if (parentPanelMulti.getLevelingEnabled()) {
					parentPanelMulti.setLevelingDirty(true);
				} else {
					// Shares are derived from the percent. When the parent returns a non-zero
					// adjustment, the share count is set a second time with it added.
					size = getSharesFromPercent(percent);

					// reset numSharesSpinner with calculated value
					setNumShares(size);

					// distribute mods
					int mod = parentPanelMulti.getModIf100Percent();
					if (mod != 0) {
						size += mod;
						setNumShares(size);
					}
				}

				computeTotals(true);

				recalculateParentTotals();

				clearUnallocatedTrades();
			}

			// single allocate
			else {
				if (changeAllocation) {
					JSpinner spinner = percentSpinner;
					JSpinner.DefaultEditor defEditor = (JSpinner.DefaultEditor) spinner.getEditor();
					JFormattedTextField textField = defEditor.getTextField();
					textField.setForeground(changedColor);
				}

				size = getSharesFromPercent(percent);

				// reset numSharesSpinner with calculated value
				setNumShares(size);

				// distribute mods
				int mod = parentPanelSingle.getModIf100Percent();
				if (mod != 0) {
					size += mod;
					setNumShares(size);
				}

				computeTotals(true);

				recalculateParentTotals();

				clearUnallocatedTrades();
			}
		}
	}

	private static class DocumentSizeFilter extends DocumentFilter {
		private int maxLength;
		public DocumentSizeFilter(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public void insertString(DocumentFilter.FilterBypass fb, int offset, String stringToInsert,
				AttributeSet attributesForInsertedCharacters) throws BadLocationException {
			// Over-long inserts are dropped entirely, not cut down to fit.
			if ((fb.getDocument().getLength() + stringToInsert.length()) <= maxLength) {
				super.insertString(fb, offset, stringToInsert, attributesForInsertedCharacters);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}

		@Override
		public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String stringToReplace,
				AttributeSet attributesForInsertedCharacters) throws BadLocationException {
			// The new length is the current length plus the inserted text minus the replaced span.
			// With length 8, max 10, replacing 2 characters with 4 gives 10, which is allowed. Any
			// edit over the limit is rejected whole, with a beep, rather than truncated.
			if ((fb.getDocument().getLength() + stringToReplace.length() - length) <= maxLength) {
				super.replace(fb, offset, length, stringToReplace, attributesForInsertedCharacters);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}

	}

	private class InputFilterKeyListener extends KeyAdapter {
		@Override
		public void keyTyped(KeyEvent e) {
			Object src = e.getSource();
			if (changeAllocation && (src instanceof JTextField)) {
				((JTextField) src).setForeground(changedColor);
			}

			// allow number for JNumberFields
			// as long as it isn't a '-' sign and the key isn't a letter or
			// whitespace.
			// Other symbols will automatically be filtered out.
			char key = e.getKeyChar();
			// Consuming '-' means negative values can never be typed into these fields. Letters
			// and whitespace are dropped here, and other symbols are left to the field's
			// formatter.
			if ('-' == key || (Character.isLetter(key)) || Character.isWhitespace(key)) {
				e.consume();
			}
		}
	}

	private class ChangeBackgroundKeyListener extends KeyAdapter {
		@Override
		public void keyTyped(KeyEvent e) {
			Object src = e.getSource();
			if (changeAllocation && (src instanceof JTextField)) {
				((JTextField) src).setForeground(changedColor);
			}
		}
	}

	private static class SpinnerFocusListener implements FocusListener {
		private final JSpinner spinner;

		/**
		 * Initialize focus listener for <code>JSpinner</code> control (on focus
		 * gained selects whole text in editing component and on focus lost does
		 * nothing).
		 * 
		 * @param spinner
		 *            Spinner for which to listen to.
		 */
		public SpinnerFocusListener(JSpinner spinner) {
			super();
			this.spinner = spinner;
		}

		@Override
		public void focusGained(FocusEvent focusEvent) {
			// Deferred so the select-all runs after the focus event has finished processing,
			// instead of being undone by caret placement during focus handling.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Assumes the spinner uses a JSpinner.NumberEditor. Any other editor throws a
					// ClassCastException here.
					JFormattedTextField textField = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();
					ViewUtil.selectAll(textField, spinner);

				}
			});
		}

		@Override
		public void focusLost(FocusEvent focusEvent) {
			// do nothing
		}
	}

	private class MyChangeModeComboRenderer extends BasicComboBoxRenderer {
		private JComboBox combobox = null;

		public MyChangeModeComboRenderer(JComboBox combobox) {
			this.combobox = combobox;
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			if (combobox != null && combobox.hasFocus() && !combobox.isPopupVisible()) {
				Graphics2D g2d = (Graphics2D) g;

				// One pixel is taken off the width and height so the right and bottom edges of the
				// rectangle fall inside the component.
				Rectangle2D rectangle = new Rectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1);

				g2d.setColor(Color.DARK_GRAY);
				// A dash array of { 1 } draws a dotted focus outline, one pixel on and one pixel
				// off.
				g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 1 },
						0));
				g2d.draw(rectangle);
			}
		}
	}

	/*
	 * Combo box choosing between the execute currency and the settle currency.
	 */
	private class ExecuteSettleCurrencyComboBox extends JComboBox {

		class WrapperItem {
			private final boolean isSettle;

			public WrapperItem(boolean isSettle) {
				this.isSettle = isSettle;
			}

			public boolean isSettle() {
				return isSettle;
			}

			public boolean isExecute() {
				return !isSettle;
			}

			@Override
			public String toString() {
				if (isSettle) {
					Currency c = getSettleCurrency();
					if (c != null && c.getName() != null) {
						return MessageFormat.format("Settle ({0})", new Object[] { c.getName() });
					}
					return "Settle Curr";
				}
				Currency c = getExecuteCurrency();
				if (c != null && c.getName() != null) {
					return MessageFormat.format("Exec  ({0})", new Object[] { c.getName() });
				}
				return "Exec Curr";
			}

			public String toStringCurrencyCode() {
				if (isSettle) {
					Currency c = getSettleCurrency();
					if (c != null && c.getName() != null) {
						return c.getName();
					}
					return "Settle Curr";
				}
				Currency c = getExecuteCurrency();
				if (c != null && c.getName() != null) {
					return c.getName();
				}
				return "Exec Curr";
			}

			/**
			 * Equality and hash depend only on isSettle. Any two execute items, or any two settle
			 * items, are equal, which lets lastSelected be matched against the items in the model.
			 * 1231 and 1237 are the values Boolean.hashCode uses.
			 */
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + (isSettle ? 1231 : 1237);
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				WrapperItem other = (WrapperItem) obj;
				if (isSettle != other.isSettle)
					return false;
				return true;
			}

		}

		private Renderer myRenderer = new Renderer();

		private Object lastSelected = null;

		public ExecuteSettleCurrencyComboBox() {
			super();
			setModel(new DefaultComboBoxModel());
			// Item order is fixed: index 0 is execute and index 1 is settle. selectExecuteCurrency
			// and selectSettleCurrency rely on this order.
			addItem(new WrapperItem(false));
			addItem(new WrapperItem(true));
			// The prototype value sets the combo's width from a short string instead of from the
			// longer toString() labels.
			setPrototypeDisplayValue("mmmmm");

			ListCellRenderer origRenderer = super.getRenderer();
			myRenderer.setOriginalRenderer(origRenderer);
			setRenderer(myRenderer);
		}

		private class Renderer implements ListCellRenderer {
			ListCellRenderer origRenderer = null;

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// An index below zero is the closed combo's own display area. Only the currency
				// code is shown there, while the popup list shows the full label.
				if (index < 0 && value instanceof WrapperItem) {
					// Don't draw the '()' part of the toString()
					value = ((WrapperItem) value).toStringCurrencyCode();
				}

				return origRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}

			public void setOriginalRenderer(ListCellRenderer origRenderer) {
				this.origRenderer = origRenderer;
			}
		}

		public void setEnabled(boolean enabled) {
			boolean wasEnabled = super.isEnabled();
			super.setEnabled(enabled);

			// Disabling clears the selection, but lastSelected keeps the previous non-null choice
			// because setSelectedItem ignores null for that purpose.
			if (!enabled) {
				setSelectedItem(null);
			}

			// On re-enabling, the last choice is restored. If nothing was ever chosen, it defaults
			// to settle.
			if (!wasEnabled && enabled) {
				if (lastSelected != null) {
					setSelectedItem(lastSelected);
				}
				if (getSelectedItem() == null) {
					selectSettleCurrency();
				}
			}
		}

		public Currency getCurrency() {
			// A disabled combo reports no currency. An enabled combo with no selection falls back
			// to the settle currency.
			if (!isEnabled())
				return null;

			WrapperItem item = (WrapperItem) getSelectedItem();
			if (item == null) {
				return getSettleCurrency();
			} else {
				return item.isSettle() ? getSettleCurrency() : getExecuteCurrency();
			}
		}

		public boolean isSelectedSettleCurrency() {
			if (!isEnabled())
				return false;

			WrapperItem item = (WrapperItem) getSelectedItem();

			if (item == null) {
				return false;
			} else {
				return item.isSettle();
			}
		}

		public boolean isSelectedExecuteCurrency() {
			if (!isEnabled())
				return false;

			WrapperItem item = (WrapperItem) getSelectedItem();

			if (item == null) {
				return false;
			} else {
				return item.isExecute();
			}
		}

		public void selectExecuteCurrency() {
			setSelectedIndex(0);
		}

		public void selectSettleCurrency() {
			setSelectedIndex(1);
		}

		@Override
		public void setSelectedIndex(int index) {
			super.setSelectedIndex(index);
		}

		public void setSelectedItem(Object anObject) {
			if (anObject != null) {
				lastSelected = anObject;
			}
			super.setSelectedItem(anObject);
		}
	}

	private Currency getExecuteCurrency() {
		return executeCurrencyCombo.getSelectedCurrency();
	}

	private Currency getSettleCurrency() {
		return settleCurrencyCombo.getSelectedCurrency();
	}

	/**
	 * Convert 'amount' per 'amountCurrency' to settleCurrency to include fx
	 * rate.
	 * 
	 * @param amount
	 *            The amount to convert.
	 * @param amountCurrency
	 *            The currency of amount.
	 * @param executeCurrency
	 *            The execute currency the amount is first converted to.
	 * @param settleCurrency
	 *            The currency to convert amount to.
	 * @param settleFxRate
	 *            The fxRate applied to reach the settleCurrency.
	 * @return The converted amount.
	 */
	private double convertCurrency(double amount, Currency amountCurrency, Currency executeCurrency,
			Currency settleCurrency, double settleFxRate) {

		double value = amount;

		// The amount is returned unchanged when it is zero, the fx rate is zero, its currency is
		// null or it is already in the settle currency. Otherwise it is first converted into the
		// execute currency when it differs, then multiplied by settleFxRate. For example, 10 in
		// the execute currency at a rate of 1.5 gives 15.
		if (amount != 0D && settleFxRate != 0D && amountCurrency != null
				&& !amountCurrency.equals(settleCurrency)) {

			if (!amountCurrency.equals(executeCurrency) && executeCurrency != null) {
				try {
					CurrencyConverter currencyConverter = OEFieldPrice.getCurrencyConveter();
					if (currencyConverter != null) {
						value = currencyConverter.convertCurrency(amount, origMessage.getSymbol(),
								amountCurrency.getName(), executeCurrency.getName(), true);
					}
				} catch (Exception e) {
					value = amount;
					e.printStackTrace();
				}
			}

			if (value != 0D) {
				value = value * settleFxRate;
			}

		}

		return value;
	}

	private void updateComponentState() {

		boolean allowCentsPerShare = isAllowCentsPerShare();

		boolean enableCommission = !noCommissionCheckbox.isSelected();

		centsRadio.setEnabled(enableCommission && allowCentsPerShare);
		centsField.setEnabled(enableCommission && allowCentsPerShare);
		basisPointsRadio.setEnabled(enableCommission);
		basisPointsField.setEnabled(enableCommission);
		flatRateRadio.setEnabled(enableCommission);
		flatRateField.setEnabled(enableCommission);
		// Enabled only for a flat-rate commission. Disabling it also clears its selection, as its
		// setEnabled shows.
		flatRateCurrencyCombo.setEnabled(enableCommission && flatRateRadio.isSelected());

		// With no commission, every commission radio and the fee type are cleared, so a later
		// re-enable starts with nothing selected.
		if (!enableCommission) {
			// clear out any selections
			centsRadio.setSelected(false);
			basisPointsRadio.setSelected(false);
			flatRateRadio.setSelected(false);

			feeTypeCombo.setSelectedFeeType(null);
		} else {

			// no cents per share for currencies other than USD and CAD
			if (centsRadio.isSelected() && !allowCentsPerShare) {
				basisPointsRadio.setSelected(true);
			}

		}

		// keep centsField visible irrespective of the no commission checkbox
		centsField.setVisible(centsRadio.isSelected() || !enableCommission);
		basisPointsField.setVisible(basisPointsRadio.isSelected());
		flatRateField.setVisible(flatRateRadio.isSelected());

		totalCommPlusFeesField.setEnabled(enableCommission);

		otherFeeRate.setEnableCommission(enableCommission);
		otherFeeRate.setEnableCPS(allowCentsPerShare);

		// These broad enables are overridden below according to the selected fee type, so this
		// block must stay before the fee-type checks.
		feeTypeCombo.setEnabled(enableCommission);
		feeAmountField.setEnabled(enableCommission);
		feeCurrencyCombo.setEnabled(enableCommission);
		feeRateCalcButton.setEnabled(enableCommission);
		feeAmountField.setVisible(true);

		if (feeTypeCombo.isEnabled()) {

			String feeType = feeTypeCombo.getSelectedFeeType();

			if (feeType != null) {

				feeAmountField.setEnabled(true);
				feeRateCalcButton.setEnabled(true);
				feeCurrencyCombo.setEnabled(true);

				// For computed rate types, the fee amount is not editable. For BPS and CPS, the
				// fee currency is also fixed.
				if (!otherFeeRate.isRateTypeFlatOrNone()) {
					feeAmountField.setEnabled(false);
					if (otherFeeRate.isRateTypeBPS() || otherFeeRate.isRateTypeCPS()) {
						feeCurrencyCombo.setEnabled(false);
					}
				}
			} else {

				// should be cleared when feeType is null
				otherFeeRate.setRateTypeFlatOrNone();

				feeAmountField.setEnabled(false);

				// should be disabled when feeType is null
				feeRateCalcButton.setEnabled(false);
				feeCurrencyCombo.setEnabled(false);

				// With no fee type, the rate is reset to flat-or-none and the amount is cleared
				// without triggering the usual change handling, as the method name implies.
				setFeeAmountQuietly(null);
			}

		}

		updateFxRateState();
	}

	private boolean isAllowCentsPerShare() {

		Currency execCurrency = getExecuteCurrency();
		String execCurrencyCode = null;
		if (execCurrency != null) {
			execCurrencyCode = execCurrency.getName();
		}

		// A null execute currency allows cents per share. Codes are compared ignoring case.
		boolean allowCentsPerShare = execCurrencyCode == null
				|| "USD".equalsIgnoreCase(execCurrencyCode)
				|| "CAD".equalsIgnoreCase(execCurrencyCode);

		return allowCentsPerShare;
	}

}
