/*
 * Shows an editor for one fee-rate object: four mutually exclusive radio buttons (none/flat,
 * percent, cents per unit, basis points), each with a value field. The constructor loads the
 * passed object into the controls, syncs which field is enabled, and shows the dialog. Any radio
 * change re-runs updateState. OK writes all three rate values and the chosen rate type back into
 * the same object before disposing. Cancel or any other action disposes without writing. Callers
 * read okButtonClicked() to learn whether the object was updated.
 */
package com.rentazo.allocationBunching.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class AllocateFeeRateDialog extends NDialog implements ActionListener
{
	private static final String PROMPT = "Auto-calculate Other Fees Amount using Rate:";
	private static final String TITLE = "Fee Rate";

	/**
	 * Both formats are static, so every dialog instance shares them; the static block below
	 * configures them once.
	 */
	static final DecimalFormat formatDoubleCents = new DecimalFormat();
	static final DecimalFormat formatPercent = new DecimalFormat();

	private final JRadioButton otherNoneOrFlatRadio = new JRadioButton("None or Flat Fee");
	private final JRadioButton otherPercentRadio = new JRadioButton("Percent Rate");
	private final JRadioButton otherCentsPerShareRadio = new JRadioButton("Cents Per Unit");
	private final JRadioButton otherBasisPointsRadio = new JRadioButton("Basis Points");

	private final JLabel otherNoneOrFlatField = new JLabel("[ No Rate ]");
	private final NumberField otherPercentField = new NumberField(formatPercent);
	private final NumberField otherCentsPerShareField = new NumberField(formatDoubleCents);
	private final NumberField otherBasisPointsField = new NumberField(formatDoubleCents);
	private final JLabel otherPercentHelp = new JLabel("(example: enter 0.015 for 1.5%)");
	private final JLabel otherCentsPerShareHelp = new JLabel("(example: enter 1 for one cent = 0.01)");

	/**
	 * One listener instance is attached to all three number fields, and dispose detaches it from
	 * each.
	 */
	private final InputFilterKeyListener inputFilterKeyListener = new InputFilterKeyListener();
	private final SelectAllFocusListener focusListener = new SelectAllFocusListener();

	private JButton okButton;
	private boolean okButtonClicked = false;
	/**
	 * Guards dispose so its body runs once even if dispose is reached both from an action and from
	 * the window close.
	 */
	private AtomicBoolean isDisposed = new AtomicBoolean(false);

	/**
	 * Read by loadFrom and mutated in place by saveTo; no copy is made, so the caller sees OK's
	 * changes through its own reference.
	 */
	private AllocateLegBasePanel.OtherFeeRate otherFeeRate;

	static
	{
		// Cents and basis points show up to four decimals, e.g. 1.23456 formats as 1.2346.
		formatDoubleCents.setMaximumFractionDigits(4);

		// Percent shows at least "0.00" and up to four decimals: 0 becomes 0.00, 0.5 becomes 0.50,
		// and 0.015 stays 0.015.
		formatPercent.setMinimumIntegerDigits(1);
		formatPercent.setMinimumFractionDigits(2);
		formatPercent.setMaximumFractionDigits(4);
	}

	public AllocateFeeRateDialog(Container parent, 
								 AllocateLegBasePanel.OtherFeeRate otherFeeRate)
	{
		super(parent, TITLE, true);
		this.otherFeeRate = otherFeeRate;
		JPanel mainPanel = initMainPanel();
		JPanel buttonBar = initButtonPanel();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
		View.changeFontStatic(getContentPane(), LAFSettings.getThemeFont());

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(true);
		pack();
		setDefaultLocation(parent);
		// loadFrom must come before updateState, because updateState enables fields from the radio
		// selection that loadFrom sets. updateState also overrides the field enabling done in
		// loadFrom; only the radios keep loadFrom's enable flags.
		loadFrom(otherFeeRate);
		updateState();
		setVisible(true);
	}

	/**
	 * Disposes of this dialog.
	 */
	@Override
	public void dispose()
	{
		// flag disposal status so the dialog is only disposed once
		if (isDisposed.compareAndSet(false, true))
		{
			// Listeners are removed only inside the guard, so a second dispose call neither
			// repeats super.dispose nor touches the fields.
			super.dispose();
			otherPercentField.removeKeyListener(inputFilterKeyListener);
			otherPercentField.removeFocusListener(focusListener);
			otherCentsPerShareField.removeKeyListener(inputFilterKeyListener);
			otherCentsPerShareField.removeFocusListener(focusListener);
			otherBasisPointsField.removeKeyListener(inputFilterKeyListener);
			otherBasisPointsField.removeFocusListener(focusListener);
		}
	}

	private JPanel initMainPanel()
	{
		// These are cleared here; loadFrom chooses the real selection later.
		otherNoneOrFlatRadio.setSelected(false);
		otherPercentRadio.setSelected(false);
		otherCentsPerShareRadio.setSelected(false);
		otherBasisPointsRadio.setSelected(false);
		ButtonGroup otherFeesRadioGroup = new ButtonGroup(); // mutually-exclusive
		otherFeesRadioGroup.add(otherNoneOrFlatRadio);
		otherFeesRadioGroup.add(otherPercentRadio);
		otherFeesRadioGroup.add(otherCentsPerShareRadio);
		otherFeesRadioGroup.add(otherBasisPointsRadio);
		initRadioOrCheckBox(otherNoneOrFlatRadio);
		initRadioOrCheckBox(otherPercentRadio);
		initRadioOrCheckBox(otherCentsPerShareRadio);
		initRadioOrCheckBox(otherBasisPointsRadio);

		otherPercentField.setValue(Double.valueOf(0.0));
		otherPercentField.setColumns(6);
		otherCentsPerShareField.setValue(Double.valueOf(0.0));
		otherCentsPerShareField.setColumns(6);
		otherBasisPointsField.setValue(Double.valueOf(0.0));
		otherBasisPointsField.setColumns(6);
		otherPercentHelp.setForeground(LAFSettings.getReadOnlyLabelColor());
		otherCentsPerShareHelp.setForeground(LAFSettings.getReadOnlyLabelColor());

		otherPercentField.addKeyListener(inputFilterKeyListener);
		otherPercentField.addFocusListener(focusListener);

		otherCentsPerShareField.addKeyListener(inputFilterKeyListener);
		otherCentsPerShareField.addFocusListener(focusListener);

		otherBasisPointsField.addKeyListener(inputFilterKeyListener);
		otherBasisPointsField.addFocusListener(focusListener);

		// ItemEvents fire for both the deselected and the selected button, so one switch runs
		// updateState twice. That is harmless, because updateState depends only on the current
		// selection.
		ItemListener selectionListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				updateState();
			}
		};
		otherNoneOrFlatRadio.addItemListener(selectionListener);
		otherPercentRadio.addItemListener(selectionListener);
		otherCentsPerShareRadio.addItemListener(selectionListener);
		otherBasisPointsRadio.addItemListener(selectionListener);

		NLabel header = new NLabel("Auto-calculate Other Fees Amount using Rate:             ");
		header.setFontBold();
		header.setFontSizeAdjustPct(1.2);

		// rate radio buttons, their fields and help labels, under a header
		CellConstraints cell = new CellConstraints();

		// Column 2 holds the radios, column 4 the value fields and column 6 the help labels, on
		// rows 2, 4, 6 and 8; the last column absorbs extra width.
		JPanel panel = new JPanel(new FormLayout("5dlu, left:default,         15dlu, fill:default, 4dlu, default, 5dlu:grow",
				"5dlu, default, 4dlu, default,        2dlu, default,          2dlu, default, 5dlu"));

		panel.add(otherNoneOrFlatRadio, cell.xy(2, 2));
		panel.add(otherPercentRadio, cell.xy(2, 4));
		panel.add(otherCentsPerShareRadio, cell.xy(2, 6));
		panel.add(otherBasisPointsRadio, cell.xy(2, 8));
		panel.add(otherNoneOrFlatField, cell.xy(4, 2));
		panel.add(otherPercentField, cell.xy(4, 4));
		panel.add(otherCentsPerShareField, cell.xy(4, 6));
		panel.add(otherBasisPointsField, cell.xy(4, 8));
		panel.add(otherPercentHelp, cell.xy(6, 4));
		panel.add(otherCentsPerShareHelp, cell.xy(6, 6));
		panel.setBorder(ViewDefaults.getTitleBorder());

		JPanel mainPanel = new JPanel(new FormLayout("5dlu,fill:default:grow,5dlu", "5dlu, default, 5dlu, default, 5dlu"));
		mainPanel.add(header, cell.xy(2, 2));
		mainPanel.add(panel, cell.xy(2, 4));

		setComponentNames();
		return mainPanel;
	}

	private void setComponentNames()
	{
		otherNoneOrFlatRadio.setName("radio.otherFeesRate.noneOrFlatFee");
		otherPercentRadio.setName("radio.otherFeesRate.percent");
		otherCentsPerShareRadio.setName("radio.otherFeesRate.centsPerShare");
		otherBasisPointsRadio.setName("radio.otherFeesRate.basisPoints");

		otherPercentField.setName("field.otherFeesRate.percent");
		otherCentsPerShareField.setName("field.otherFeesRate.centsPerShare");
		otherBasisPointsField.setName("field.otherFeesRate.basisPoints");
	}

	private JPanel initButtonPanel()
	{
		okButton = new JButton(OK_STRING);
		okButton.setOpaque(false);
		JButton cancelButton = new JButton(CANCEL_STRING);
		cancelButton.setOpaque(false);
		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		installKeyboardActions(okButton, cancelButton);
		return createButtonPanelNew(buttonList, true/* use standard dialog button widths */);
	}

	/**
	 * Resets every control to none/flat with zero values before applying the object, so no stale
	 * state survives. If an exception is thrown partway, such as a parse failure in commitEdit, it
	 * is printed and the remaining steps are skipped.
	 */
	private void loadFrom(AllocateLegBasePanel.OtherFeeRate otherFeeRate)
	{
		try
		{
			otherNoneOrFlatRadio.setSelected(true);
			otherPercentRadio.setSelected(false);
			otherCentsPerShareRadio.setSelected(false);
			otherBasisPointsRadio.setSelected(false);
			otherPercentField.setValue(Double.valueOf(0.0));
			otherCentsPerShareField.setValue(Double.valueOf(0.0));
			otherBasisPointsField.setValue(Double.valueOf(0.0));
			otherCentsPerShareRadio.setEnabled(otherFeeRate.isEnableCPS());
			otherCentsPerShareField.setEnabled(otherFeeRate.isEnableCPS());
			otherCentsPerShareHelp.setEnabled(otherFeeRate.isEnableCPS());
			otherBasisPointsRadio.setEnabled(otherFeeRate.isEnableBPS());
			otherBasisPointsField.setEnabled(otherFeeRate.isEnableBPS());

			String strValue;
			// Cents per unit is stored as a currency amount but edited in cents, so it is scaled
			// by 100: a stored 0.0125 shows as 1.25. saveTo divides by 100 to undo this.
			strValue = toDoubleStr(otherFeeRate.getRateCPSValue() * 100.0, formatDoubleCents);
			otherCentsPerShareField.setText(strValue);
			// Commits the text as the field's value so the field's value and its displayed text
			// agree.
			otherCentsPerShareField.commitEdit();
			strValue = toDoubleStr(otherFeeRate.getRateBPSValue(), formatDoubleCents);
			otherBasisPointsField.setText(strValue);
			otherBasisPointsField.commitEdit();
			strValue = toDoubleStr(otherFeeRate.getRatePercentValue(), formatPercent);
			otherPercentField.setText(strValue);
			otherPercentField.commitEdit();
			// The order sets priority: cents, then basis points, each only if enabled, then
			// percent. For example, a cents rate type with cents disabled falls to the later
			// checks and usually leaves none/flat selected.
			if (otherFeeRate.isRateTypeCPS() && otherFeeRate.isEnableCPS())
				otherCentsPerShareRadio.setSelected(true);
			else if (otherFeeRate.isRateTypeBPS() && otherFeeRate.isEnableBPS())
				otherBasisPointsRadio.setSelected(true);
			else if (otherFeeRate.isRateTypePercent())
				otherPercentRadio.setSelected(true);
		}
		catch (Exception ex)
		{
			StringOut.printException(ex);
		}
	}

	/**
	 * Resets to flat with zero values first, so each fallback below reads back the just-reset
	 * value rather than the object's earlier one. All three values are saved regardless of which
	 * radio is selected.
	 */
	private void saveTo(AllocateLegBasePanel.OtherFeeRate otherFeeRate)
	{
		try
		{
			otherFeeRate.setRateTypeFlatOrNone();
			otherFeeRate.setRatePercentValue(0.0);
			otherFeeRate.setRateCPSValue(0.0);
			otherFeeRate.setRateBPSValue(0.0);

			otherFeeRate.setRatePercentValue(getDoubleValue(otherPercentField, otherFeeRate.getRatePercentValue()));
			otherFeeRate.setRateBPSValue(getDoubleValue(otherBasisPointsField, otherFeeRate.getRateBPSValue()));
			// NaN separates a parse failure from a real value; only a real value is converted from
			// cents, e.g. 1.25 becomes 0.0125. Blank text returns 0.0, not NaN, so it stores zero.
			double cents = getDoubleValue(otherCentsPerShareField, Double.NaN);
			if (Double.isNaN(cents))
				cents = otherFeeRate.getRateCPSValue();
			else
				cents /= 100.0;
			otherFeeRate.setRateCPSValue(cents);

			// With no rate radio selected, the type stays flat/none from the reset above.
			if (otherPercentRadio.isSelected())
				otherFeeRate.setRateTypePercent();
			else if (otherCentsPerShareRadio.isSelected())
				otherFeeRate.setRateTypeCPS();
			else if (otherBasisPointsRadio.isSelected())
				otherFeeRate.setRateTypeBPS();
		}
		catch (Exception ex)
		{
			StringOut.printException(ex);
		}
	}

	// ------------------------------------------------------------------------
	// Implement ActionListener

	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Ignores events that arrive after the dialog has been disposed.
		if (isDisposed.get())
			return;

		if (event.getSource() == okButton)
		{
			// The flag is set before saving. saveTo catches its own exceptions, so dispose always
			// runs and OK still reports true even if saving failed partway.
			okButtonClicked = true;
			saveTo(otherFeeRate);
			dispose();
		}
		else
		{
			// Any source other than the OK button, such as Cancel, is treated as a cancel.
			okButtonClicked = false;
			dispose();
		}
	}

	/**
	 * return whether the OK button was clicked.
	 */
	public boolean okButtonClicked()
	{
		return okButtonClicked;
	}

	/**
	 * enables the rate field matching the selected radio button
	 */
	private void updateState()
	{
		// Disables every field, then enables exactly one; the button group allows at most one
		// selected radio, and none/flat is the fallback.
		otherNoneOrFlatField.setEnabled(false);
		otherPercentField.setEnabled(false);
		otherCentsPerShareField.setEnabled(false);
		otherBasisPointsField.setEnabled(false);
		if (otherPercentRadio.isSelected())
			otherPercentField.setEnabled(true);
		else if (otherCentsPerShareRadio.isSelected())
			otherCentsPerShareField.setEnabled(true);
		else if (otherBasisPointsRadio.isSelected())
			otherBasisPointsField.setEnabled(true);
		else
			otherNoneOrFlatField.setEnabled(true);
	}

	/**
	 * removes the margin and border of a radio button or check box.
	 */
	private void initRadioOrCheckBox(AbstractButton radioOrCheckBox)
	{
		radioOrCheckBox.setMargin(new Insets(0, 0, 0, 0));
		radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * get the double value from a textfield, or if illegal, then prevValue.
	 */
	private double getDoubleValue(NumberField field, double prevValue)
	{
		// Blank or whitespace-only text yields 0.0 without parsing.
		String text = field.getText();
		text = text.trim();
		if (text.length() == 0)
			return 0.0;
		try
		{
			field.commitEdit();
			double value = field.getDouble();
			// For example, "0.0000005" or any negative result is stored as 0.0, so saved rates are
			// never below zero.
			if (value < 0.000001) // very tiny or negative number, so force it to 0.0
				value = 0.0;
			return value;
		}
		catch (Exception ex)
		{
			// On a parse failure the exception is printed and the caller's fallback value is
			// returned.
			StringOut.printException(ex);
			return prevValue;
		}
	}

	private String toDoubleStr(double inRate, DecimalFormat format)
	{
		return format.format(inRate);
	}

	// ================================================================
	// INNER CLASSES
	// ================================================================
	private class InputFilterKeyListener extends KeyAdapter
	{
		@Override
		public void keyTyped(KeyEvent e)
		{
			// Drops minus signs, letters and whitespace before they reach the field, so a negative
			// value cannot be typed; digits and other punctuation such as '.' pass through.
			char key = e.getKeyChar();
			if ('-' == key || Character.isLetter(key) || Character.isWhitespace(key))
			{
				e.consume();
				return;
			}
		}
	}

	// ================================================================
	private static class SelectAllFocusListener implements FocusListener
	{
		/**
		 * Invoked when a component gains the keyboard focus.
		 */
		@Override
		public void focusGained(FocusEvent focusEvent)
		{
			Object src = focusEvent.getSource();
			if (src instanceof NumberField)
			{
				final NumberField field = (NumberField) src;
				// Selection is deferred until the current focus event has finished being handled,
				// so later focus handling does not undo it.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						ViewUtil.selectAll(field, null);
					}
				});
			}
		}

		/**
		 * Invoked when a component loses the keyboard focus.
		 */
		@Override
		public void focusLost(FocusEvent focusEvent)
		{
		}
	}

}
