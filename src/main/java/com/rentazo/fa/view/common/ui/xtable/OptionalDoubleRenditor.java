package com.rentazo.fa.view.common.ui.xtable;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

/**
 * Combines a check box and a spinner in one panel. An unchecked box means no value, so the editor
 * returns null.
 */
public class OptionalDoubleRenditor extends XTableRenditor
{
	JCheckBox checkBox = new JCheckBox("", false);
	/**
	 * The model's minimum of 0.0 makes negative values rejected by the spinner.
	 */
	JSpinner spinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, Double.MAX_VALUE, 1.0));
	StrictRoundDecimalFormat f = new StrictRoundDecimalFormat();
	int decimalPlaces = 2;
	JPanel p = new JPanel(new BorderLayout());
	
	
	public OptionalDoubleRenditor()
	{
		p.add(checkBox, BorderLayout.WEST);
		p.add(spinner, BorderLayout.CENTER);
		// The spinner starts disabled to match the initially unchecked check box.
		spinner.setEnabled(false);
		checkBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (checkBox.isSelected())
				{
					// TODO get default value from cfg?
					spinner.setValue(23.98);
				}
				else
				{
					spinner.setValue("");
				}
				// The spinner is enabled only while the check box is selected.
				spinner.setEnabled(checkBox.isSelected());
			}
		});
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
			return StrictRoundDecimalFormat.format((Double) value, decimalPlaces);
		}
		else
		{
			return super.formatForRendering(value);
		}
	}
	
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The renderer returns the shared panel, not the superclass component, and records row,
		// column, value and row object from this call.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		this.row = row;
		col = column;
		this.value = value;
		@SuppressWarnings("unchecked")
		XTableModel<? extends XTableRow> model  = (XTableModel<? extends XTableRow>)table.getModel();
		rowObject = model.getRow(row);

		return p;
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
		// The editor returns the same panel instance as the renderer.
		return p;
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
		else
		{
			// TODO this should be moved to the TableModel
			try
			{
				// Unparseable text is logged, and the spinner keeps its previous value.
				numberValue = f.parse(value.toString()).doubleValue();
			} catch (ParseException e)
			{
				System.out.println("Unexpacted attribute value, unable to parse as Double: " + value);
			}
		}
		if (numberValue != null)
		{
			try
			{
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
	 * @return the rounded double in the spinner, or null if the check box
	 *         is not selected
	 */
	@Override
	public Object getCellEditorValue()
	{
		// An unchecked box clears the cell by returning null, whatever the spinner shows.
		if (!checkBox.isSelected())
		{
			return null;
		}
		else
		{
			try
			{
				// A parse failure is ignored, so the last valid model value is returned, rounded
				// to decimalPlaces.
				spinner.commitEdit();
			} catch (ParseException e)
			{
			}
			return Util.strictRound((Double) spinner.getValue(), decimalPlaces);
		}
	}

	
	public int getDecimalPlaces()
	{
		return decimalPlaces;
	}
	
	
	public void setDecimalPlaces(int decimalPlaces)
	{
		this.decimalPlaces = decimalPlaces;
		configureEditingFormatter();
	}
	
	
	/**
	 * With decimalPlaces 3 the pattern is "0.000", so 2.5 shows as "2.500". Until setDecimalPlaces
	 * is called, the spinner keeps its default editor.
	 */
	private void configureEditingFormatter()
	{
		String pattern = "0.";
		for (int i = 0; i < decimalPlaces; i++)
		{
			pattern += "0";
		}
		spinner.setEditor(new JSpinner.NumberEditor(spinner, pattern));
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

	
	/**
	 * A demo table with one read-only text column, one optional double column and one plain double
	 * column.
	 */
	public static void main(String[] args)
	{
		XTableColumn[] columns = { new XTableColumn("Col A"), 
				new XTableColumn("Col B", new OptionalDoubleRenditor()),
				new XTableColumn("Col C", new DoubleRenditor())
				};
		
		XTableModel<TestRow> model = new XTableModel<>(columns);
		XTable table = new XTable(model);
		
		model.addRow(new TestRow("One", 19.28, 0d));
		model.addRow(new TestRow("Two", 23.45, -67.34));
		
		JPanel p = new JPanel(new BorderLayout());
		p.add(table.getAnimatedScrollPaneLayer());
		
		try
		{
			// If Nimbus cannot be set, the failure is ignored and the default look and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e)
		{
		}
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(p);
		frame.pack();
		frame.setLocation(5, 200);
		frame.setTitle("Optional Double Table Cell");
		frame.setVisible(true);
		
		System.out.println("main() done");
	}
	
	
	public static class TestRow extends XTableRow
	{
		String name;
		Double numberOne;
		Double numberTwo;
		
		public TestRow(String name, Double numberOne, Double numberTwo)
		{
			this.name = name;
			this.numberOne = numberOne;
			this.numberTwo = numberTwo;
		}
		
		/**
		 * Col A is read-only.
		 */
		@Override
		public boolean isCellEditable(XTableColumn col)
		{
			return col.isNamed("Col B") || col.isNamed("Col C");
		}
		
		@Override
		public Object getRowId()
		{
			return hashCode();
		}
		
		@Override
		public Object getValueAt(XTableColumn col)
		{
			switch (col.getName())
			{
			case "Col A":
				return name;
			case "Col B":
				return numberOne;
			case "Col C":
				return numberTwo;
			default:
				// Unknown columns show an empty string.
				return "";
			}
		}
		
		@Override
		public void setValueAt(Object value, XTableColumn col)
		{
			switch (col.getName())
			{
			case "Col A":
				name = (value == null) ? null: value.toString();
				break;
			case "Col B":
				// Col B's editor returns a Double, or null when its box is unchecked, so this cast
				// holds for it.
				numberOne = (Double) value;
				break;
			case "Col C":
				numberTwo = (Double) value;
				break;
			default:
				break;
			}
		}
		
	}
}
