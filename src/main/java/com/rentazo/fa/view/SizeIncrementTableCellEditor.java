/*
 * A table and tree cell editor that edits numbers with a SizeIncrementEditor spinner instead of
 * the text field given to its superclass. When the spinner uses its default editor, that editor's
 * text field selects all on focus. Losing focus stops editing unless a value was read within the
 * last 500 ms. With positiveOnly, a PositiveIntegerDocument filters typed characters and
 * NumberInvalidCharListener signals rejected ones. getCellEditorValue commits the spinner text and
 * returns a Long or an Integer depending on valueIsLong.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.common.ui.PositiveIntegerDocument;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
public class SizeIncrementTableCellEditor extends DefaultCellEditor {

	private final SizeIncrementEditor sizeSpinner = new SizeIncrementEditor();

	PositiveIntegerDocument posIntDoc = null;

	/**
	 * Time of the last getCellEditorValue call in milliseconds; it starts at 0, so the first focus
	 * loss always stops editing.
	 */
	private long lastEditTime;

	// focus loss within this many ms after an edit does not stop editing
	private static final long editTimeout = 500;  
	
	private boolean valueIsLong = false;

	public SizeIncrementTableCellEditor() {
		this(true);
	}

	public SizeIncrementTableCellEditor(boolean positiveOnly, boolean valueIsLong) {
		this(positiveOnly);
		this.valueIsLong = valueIsLong;
	}

	public SizeIncrementTableCellEditor(boolean positiveOnly) {
		// The text field only satisfies the superclass; both editor-component methods return the
		// spinner. For a text field the superclass sets clickCountToStart to 2, which
		// isCellEditable checks.
		super(new JTextField());
		JComponent texteditor = sizeSpinner.getEditor();
		// With any other editor type, no focus handling is added and posIntDoc stays null.
		if (texteditor instanceof JSpinner.DefaultEditor) {
			JFormattedTextField textField = ((JSpinner.DefaultEditor)texteditor).getTextField();
			textField.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					super.focusGained(e);
					final JTextComponent textComp = (JTextComponent)e.getSource();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							textComp.selectAll();
						}});
				}

				@Override
				public void focusLost(FocusEvent e) {
					long currentTime = System.currentTimeMillis();
					// With lastEditTime 10,000, a focus loss at 10,300 gives 9,800, not greater,
					// so editing goes on; at 10,600 it gives 10,100 and editing stops.
					if (currentTime - editTimeout > lastEditTime) {
						stopCellEditing();
						super.focusLost(e);
					}
				}
			});

			if (positiveOnly) {
				posIntDoc = new PositiveIntegerDocument(new NumberInvalidCharListener(textField), false);
				textField.setDocument(posIntDoc);
			}
		}
	}

	public JSpinner getSpinner() {
		return sizeSpinner;
	}
	
	public void addFocusOnChangeListener() {
		sizeSpinner.addFocusOnChangeListener();
	}
	
	public void addTransformAction(TextFieldTransformAction<Number> action) {
		sizeSpinner.addTransformAction(action);
		// Each key of the action is also accepted by the document; removeTransformAction takes the
		// keys back out.
		for (Character key : action.getKeys()) {
			posIntDoc.addCharacter(key);
		}
	}
	
	public void removeTransformAction(TextFieldTransformAction<Number> action) {
		sizeSpinner.removeTransformAction(action);
		for (Character key : action.getKeys()) {
			posIntDoc.removeCharacter(key);
		}
	}
	
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			return ((MouseEvent) anEvent).getClickCount() >= clickCountToStart;
		}
		return true;
	}

	@Override
	public Object getCellEditorValue() {
	   // Reading the value, as stopping the edit does, restarts the 500 ms window in which a focus
	   // loss is ignored.
	   lastEditTime = System.currentTimeMillis();
	   try {
		// On a parse failure the spinner keeps its last accepted value, and that is what is read
		// below.
		sizeSpinner.commitEdit();
	   } catch (ParseException e) {
	      // invalid value, ignore it
	   }
	   if (valueIsLong) {
		   return sizeSpinner.getLong();
	   } else {
	   	return sizeSpinner.getInteger();
	   }
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected,
            int row, int column) {
		
		sizeSpinner.setFont(table.getFont());
		try {
			if (value instanceof SingleOrderActionValue) {
				if (((SingleOrderActionValue)value).getCalculatorValue() != null) {
					sizeSpinner.setValue(((SingleOrderActionValue)value).getCalculatorValue().getInteger());
				} else {
					sizeSpinner.setValue("0");
				}
			} else if (value instanceof ColumnValue){
				sizeSpinner.setValue(((ColumnValue)value).getCalculatorValue().getInteger());
			} else {
				sizeSpinner.setValue(value);
			}
		} catch (IllegalArgumentException iae) {
			Number num = 0;
			if (value.toString() != null && value.toString().length() > 0) {
				if (valueIsLong) {
					num = Long.valueOf(value.toString());
				} else {
					num = Integer.valueOf(value.toString());
				}
			}
			sizeSpinner.setValue(num);
		}
		return sizeSpinner;
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
	                boolean leaf, int row) {

		try {
			sizeSpinner.setValue(value);
		} catch (IllegalArgumentException iae) {
			Number num = 0;
			if (value.toString() != null && value.toString().length() > 0) {
				if (valueIsLong) {
					num = Long.valueOf(value.toString());
				} else {
					num = Integer.valueOf(value.toString());
				}
			}
			sizeSpinner.setValue(num);
		}
		return sizeSpinner;
	}

	public void setMaximum(int max) {
		sizeSpinner.setMaximum(max);
	}
	
	public void setMinimum(int min) {
		sizeSpinner.setMinimum(min);
	}

    public void setLotSizeSpinning(boolean enableLotSizeSpinning){
        sizeSpinner.setLotSizeSpinning(enableLotSizeSpinning);
    }

	public void setStepSize(double step) {
		sizeSpinner.setIncrement(step);
	}

	public void setStepSize(SymbolData symbolData) {
		sizeSpinner.setIncrement(symbolData);
	}
	
	public Number getStepSize(){
	    return sizeSpinner.getIncrement();
	}

	/* inner classes */

	class NumberInvalidCharListener implements InvalidCharListener {
		JComponent component;

		public NumberInvalidCharListener(JComponent comp) {
			component = comp;
		}

		public void notifyInvalidChar(String sourceString, char offendingChar) {
			// '&', '(' and ',' are rejected without any signal; every other rejected character
			// beeps and flashes the field.
			switch (offendingChar) {
				// no alert for these characters
				case '&':
				case '(':
				case ',':
					return;
			}

			Toolkit.getDefaultToolkit().beep();

			// attempt to display the error by jumping colors
			Color backgroundColor = component.getBackground();
			// The field paints red at once, waits 30 ms, restores its color and waits 30 ms more,
			// holding the calling thread about 60 ms; interrupts during the waits are ignored.
			component.setBackground(Color.red);
			component.paintImmediately(component.getVisibleRect());
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}
			component.setBackground(backgroundColor);
			component.paintImmediately(component.getVisibleRect());
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}

		}
	}     
}
