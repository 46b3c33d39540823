package com.rentazo.fa.view.common.ui.xtable;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.algoGenetics.documents.AGFloatDocument;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Draws and edits a double value
 */
public class DoubleRenditor extends XTableRenditor
{
	/**
	 * In spinner mode this field is repointed to the spinner's own text component each time the
	 * editor is rebuilt. In text mode it holds the plain text field.
	 */
	JTextComponent textField;
	final JSpinner spinner;
	private SpinnerFocusListener spinnerFocusListener;
	private StrictRoundDecimalFormat format = new StrictRoundDecimalFormat();
	private int decimalPlaces = 2;
	private Integer minDecimalPlaces = null;
	private double stepSize = 1.0;
	
	
	public DoubleRenditor()
	{
		this(true, false);
	}
	
	
	public DoubleRenditor(boolean useSpinner, boolean allowBlank)
	{
		// The spinner is null exactly when useSpinner is false. Methods that call the spinner
		// directly require spinner mode.
		if (useSpinner)
		{
			// this constructor enforces a minimum value of 0
			spinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, Double.MAX_VALUE, stepSize));
			configureEditor(spinner);
		}
		else
		{
			textField = new JTextField(5);
			textField.setDocument(new AGFloatDocument(""));
			configureEditor(textField);
			spinner = null;
		}
		// This must run after the spinner or text field is assigned, because it branches on which
		// one exists.
		configureEditingFormatter(decimalPlaces);
	}

	
	@Override
	protected String formatForRendering(Object value)
	{
		if (value == null)
		{
			return "";
		}
		else if (value instanceof Double)
		{
			if (((Double) value).isNaN())
			{
				return "";
			}
			// Rendering uses decimalPlaces only; minDecimalPlaces affects just the spinner's edit
			// pattern.
			int decs = decimalPlaces;
			return StrictRoundDecimalFormat.format((Double) value, decs);
		}
		else
		{
			return super.formatForRendering(value);
		}
	}
	
	
	/**
	 * Sets the value of the current table cell to value.
	 * 
	 * @param table
	 *        - the table being edited
	 * @param value
	 *        - the value of the cell to be edited
	 * @param isSelected
	 *        - true if the cell is to be rendered with highlighting
	 * @param row
	 *        - the row of the cell being edited
	 * @param column
	 *        - the column of the cell being edited
	 * @return the component for editing
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// The step size is reapplied on every edit so that a model installed through
		// setSpinnerModel still uses it.
		double ticks = stepSize;
		
		if (spinner != null)
		{
			((SpinnerNumberModel) spinner.getModel()).setStepSize(ticks);
			setSpinnerValue(value);
			return spinner;
		}
		else
		{
			if (value instanceof Double)
			{
				// With decimalPlaces 2, the value 3.14159 becomes "3.14".
				String f = "%." + decimalPlaces + "f";
				value = String.format(f, (Double) value);
			}
			textField.setText((value == null) ? "" : value.toString());
			return textField;
		}
	}
	
	
	/**
	 * Set the value in spinner. The value is usually a Double, but may
	 * also be given as text; this method determines the type and, if
	 * necessary, parses the value to be reflected by spinner.
	 * 
	 * @param value
	 *        value to be edited by spinner.
	 */
	public void setSpinnerValue(Object value)
	{
		Double numberValue = null;
		if (value instanceof Double)
		{
			numberValue = (Double) value;
		}
		else if (value != null)
		{
			// TODO this should be moved to the TableModel
			try
			{
				// Unparseable text is logged, and the spinner keeps its previous value.
				numberValue = format.parse(value.toString()).doubleValue();
			} catch (ParseException e)
			{
				System.out.println("Unexpacted attribute value, unable to parse as Double: " + value);
			}
		}
		if (numberValue != null)
		{
			try
			{
				// The model rejects values outside its bounds, for example below the minimum of 0.
				// The error is printed and the old value stays.
				spinner.getModel().setValue(numberValue);
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the value contained in this TableCellEditor
	 * 
	 * @return the rounded double in the spinner, or the text of the text
	 *         field when no spinner is used
	 */
	@Override
	public Object getCellEditorValue()
	{
		if (spinner != null)
		{
			try
			{
				// This pushes typed text into the model. A parse failure is ignored, so the last
				// valid value is returned, rounded to decimalPlaces.
				spinner.commitEdit();
			} catch (ParseException e)
			{
			}
			return Util.strictRound((Double) spinner.getValue(), decimalPlaces);
		}
		else
		{
			// In text mode the result is the raw String, not a Double.
			return textField.getText();
		}
	}
	
	
	public int getDecimalPlaces()
	{
		return decimalPlaces;
	}
	
	
	public void setDecimalPlaces(int decimalPlaces)
	{
		this.decimalPlaces = decimalPlaces;
		configureEditingFormatter(decimalPlaces);
	}
	
	
	public Integer getMinDecimalPlaces()
	{
		return minDecimalPlaces;
	}
	
	
	public void setMinDecimalPlaces(Integer minDecimalPlaces)
	{
		this.minDecimalPlaces = minDecimalPlaces;
		configureEditingFormatter(decimalPlaces);
	}

	
	public void setStepSize(Double d)
	{
		stepSize = d;
		if (spinner != null)
		{
			((SpinnerNumberModel) spinner.getModel()).setStepSize(d);
		}
	}
	public Double getStepSize()
	{
		return stepSize;
	}
	
	
	private void configureEditingFormatter(int decimals)
	{
		if (spinner != null)
		{
			// With decimals 4 and minDecimalPlaces 2 the pattern is "0.00##", so 1.5 shows as
			// "1.50" and 1.23456 as "1.2346".
			String pattern = "0.";
			if (minDecimalPlaces != null)
			{
				for (int i = 0; i < decimals; i++)
				{
					if (i < minDecimalPlaces)
					{
						pattern += "0";
					}
					else
					{
						pattern += "#";
					}
				}
			}
			else
			{
				for (int i = 0; i < decimals; i++)
				{
					pattern += "0";
				}
			}
			JTextComponent spinnerTextField = null;
			// The listener is created once. On later rebuilds it is first detached from the
			// outgoing text component.
			if (spinnerFocusListener == null)
			{
				spinnerFocusListener = new SpinnerFocusListener();
			}
			else
			{
				spinnerTextField = NSwingUtils.getSpinnerTextComponent(spinner);
				if (spinnerTextField != null)
				{
					spinnerTextField.removeFocusListener(spinnerFocusListener);
				}
			}
			spinner.setEditor(new JSpinner.NumberEditor(spinner, pattern));
			spinnerTextField = NSwingUtils.getSpinnerTextComponent(spinner);
			if (spinnerTextField != null)
			{
				spinnerTextField.addFocusListener(spinnerFocusListener);
				// This keeps textField pointing at the spinner's current text component.
				textField = spinnerTextField;
			}
		}
		else
		{
			((AGFloatDocument) textField.getDocument()).setDecimalPlaces(decimals);
		}
	}

	
	/**
	 * Selecting all text on focus means typing replaces the whole value.
	 */
	private class SpinnerFocusListener implements FocusListener
	{
		// TODO - include this method in the XTable implementation when
		// the renderer is created?
		@Override
		public void focusGained(FocusEvent e)
		{
			selectAll();
		}
		
		
		@Override
		public void focusLost(FocusEvent e)
		{
			// do nothing
		}
		
		
		private void selectAll()
		{
			// This is deferred until the focus event has been handled, so later processing of that
			// event does not override the selection.
			SwingUtilities.invokeLater(() ->
			{
				// The component is looked up again because the editor may have been rebuilt since
				// the listener was attached.
				JTextComponent textField = NSwingUtils.getSpinnerTextComponent(spinner);
				if (textField != null)
				{
					NSwingUtils.selectAll(textField);
				}
			});
		}
	}
	

	public void addChangeListener(ChangeListener listener)
	{
		spinner.addChangeListener(listener);
	}
	
	
	public void removeChangeListener(ChangeListener listener)
	{
		spinner.removeChangeListener(listener);
	}
	
	
	public void setSpinnerModel(SpinnerNumberModel model)
	{
		spinner.setModel(model);
	}
	
	
}
