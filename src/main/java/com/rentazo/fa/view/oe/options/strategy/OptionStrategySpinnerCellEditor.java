/*
 * Edits leg size or ratio cells in the option strategy table with a positive-only spinner whose
 * minimum is 1. Each time editing starts, the spinner takes the table's font and the edited cell
 * is selected. The step increment is then looked up from the leg in that row, through the
 * enclosing table panel's model. A null cell value is replaced with the default leg size before
 * being loaded into the spinner model.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SizeIncrementTableCellEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * A <code>SizeIncrementTableCellEditor</code> which handles Numbers using a <code>NSpinner.</code>
 * 
 */
public class OptionStrategySpinnerCellEditor extends SizeIncrementTableCellEditor
{
	private static final boolean POSITIVE_ONLY = true;
	private static final int TICK_STEP_DEFAULT = 1;
	private static final int DEFAULT_VALUE = 100;
	private static final Border FOCUS_BORDER = BorderFactory.createLineBorder(Color.BLACK);
	
	private SizeIncrementEditor spinner;
	private int defaultSize = DEFAULT_VALUE;
	/**
	 * Chooses between the leg's quantity increment and its ratio increment.
	 */
	private boolean isSizeSpinner = false;

	/**
	 * Creates a spinner for use in a <code>JTable</code>.
	 */
	public OptionStrategySpinnerCellEditor(boolean isSizeSpinner)
	{
		super(POSITIVE_ONLY);
		
		spinner = (SizeIncrementEditor) this.getSpinner();
		this.setMinimum(TICK_STEP_DEFAULT);
		this.isSizeSpinner = isSizeSpinner;
	}
	
	/**
	 * Set the table cell spinner editor component.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		spinner.setFont(table.getFont()); // make the table's font get used by the
		// spinner
		
		spinner.setBorder(FOCUS_BORDER);
		
		table.setRowSelectionInterval(row, row);
		table.setColumnSelectionInterval(column, column);
		
        // The leg lookup works on model indices, so view indices are converted first in case the
        // table is sorted or its columns have moved.
        initSpinnerDefaults(table, table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
		
		if (value == null)
			value = defaultSize;
		
		setValue(value);
		
		return spinner;
	}

    /**
     * Initialize this spinner's default values based on whether it is a size or ratio spinner.
     * The increment falls back to TICK_STEP_DEFAULT if the leg gives none.
     */
    protected void initSpinnerDefaults(JTable table, int modelRow, int modelColumn)
    {
        Container container = table;
        int increment = 0;
        
        try
        {
            // Walks up the component parents; if no OptionStrategyTablePanel encloses the table,
            // the increment stays 0 and falls back to 1 below.
            while (container != null && !(container instanceof OptionStrategyTablePanel))
            {
                container = container.getParent();
            }
            
            if (container != null)
            {
                OptionStrategyLeg leg = ((OptionStrategyTablePanel) container).getStrategyModel().getLeg(modelRow);
                if (leg!= null)
                {
                    SymbolData sd = leg.getSymbol();
                    
                    if (isSizeSpinner)
                    {
                        increment = leg.getQuantitySpinnerIncrement(sd);
                    }
                    else
                    {
                        increment = leg.getRatioSpinnerIncrement(sd);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any lookup failure is printed and leaves the increment at its fallback.
            e.printStackTrace();
        }

        // A non-positive default set through setDefaultLegSize, such as 0, is reset to 100 here.
        if (defaultSize < 1)
        {
            defaultSize = DEFAULT_VALUE;
        }

        if (increment < 1)
        {
            increment = TICK_STEP_DEFAULT;
        }
        
        spinner.setIncrement(increment);
    }

	/**
	 * Set the value of the spinner model.
	 */
	public void setValue(Object value)
	{
		Object numberValue = null;
		// Numbers pass through unchanged; other values are parsed as a long from their text, so
		// "5" becomes 5L and "abc" leaves the spinner unchanged.
		if (value instanceof Number)
			numberValue = value;
		else if (value != null)
		{
			try
			{
				numberValue = Long.parseLong(value.toString());
			}
			catch (NumberFormatException nfe)
			{
				;
			}
		}
		if (numberValue != null)
		{
			try
			{
				// A value the model rejects with IllegalArgumentException is only printed.
				spinner.getModel().setValue(numberValue);
			}
			catch (java.lang.IllegalArgumentException ex)
			{
                ex.printStackTrace();
            }
		}
	}

	/**
	 * Return the spinner value.
	 */
	public Object getValue()
	{
		return this.getCellEditorValue();
	}

    public void setDefaultLegSize(int defaultLegSize)
    {
        this.defaultSize = defaultLegSize;
    }
	
}
