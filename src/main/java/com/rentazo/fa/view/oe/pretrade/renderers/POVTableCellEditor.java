/*
 * Spinner-based table cell editor for a Strategy's POV that shows the stored fraction as a percent
 * and opens only on a double click. On commit it writes the entered percent back into the same
 * Strategy as a fraction capped at 1. The Strategy captured when editing begins is the one that is
 * changed and then returned as the editor value, so the table sees the change through that shared
 * object.
 */
package com.rentazo.fa.view.oe.pretrade.renderers;

import com.rentazo.fa.view.oe.pretrade.Strategy;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;

public class POVTableCellEditor extends AbstractCellEditor implements TableCellEditor, FocusListener
{

   /**
    * Always the JSpinner built in the constructor; because the field is typed as JComponent, each
    * use casts it back.
    */
   JComponent component = null;
   Strategy strategy = null;

   public POVTableCellEditor()
   {
      super();
      // Values are percents from 0 upward, in steps of 0.1.
      component = new JSpinner(new SpinnerNumberModel(0d, 0d, Double.MAX_VALUE, 0.1d));
      component.setBorder(new EmptyBorder(0, 0, 0, 0));
      JSpinner.NumberEditor editor = (JSpinner.NumberEditor) ((JSpinner) component).getEditor();
      // Add the listener to the text field
      editor.getTextField().addFocusListener(this);
   }

   public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row,
                                                final int column)
   {
      if (value instanceof Strategy)
      {
         strategy = (Strategy) value;
         // The value is stored as a fraction but edited as a percent, so 0.25 shows as 25.
         final double pov = strategy.getPOV();
         ((JSpinner) component).setValue(pov * 100);
      }
      return component;
   }

   /*
    * Override AbstractCellEditor.isCellEditable to only allow editing with
    * a double click.
    */
   @Override
   public boolean isCellEditable(final EventObject evt)
   {
      boolean rval = false;
      if (evt instanceof MouseEvent)
      {
         MouseEvent mouseEvent = (MouseEvent) evt;
         rval = mouseEvent.getClickCount() >= 2;
      }
      return rval;
   }

   public Object getCellEditorValue()
   {
      // Returns the same Strategy instance, because stopCellEditing has already applied the edit
      // to it.
      return strategy;
   }

   /*
    * Override AbstractCellEditor.stopCellEditing so that when the spinner
    * loses focus the focus change will cause the value to get updated internally.
    */
   @Override
   public boolean stopCellEditing()
   {
      try
      {
         ((JSpinner) component).commitEdit();
         Object value = ((JSpinner) component).getValue();
         if (value instanceof Double)
         {
            Double number = (Double) value;
            double pov = number.doubleValue();
            // A typed 150 becomes 1.5 and is held at 1; a typed 12.5 becomes 0.125.
            pov /= 100;
            if (pov > 1)
               pov = 1;
            else if (pov < 0)
               pov = .01;
            strategy.setPOV(pov);
         }
      }
      catch (ParseException e)
      {
         // Numeric entry was bogus. Don't stop editing!
         return false;
      }
      return super.stopCellEditing();
   }

   @Override
   public void focusGained(FocusEvent e)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            JSpinner.NumberEditor editor = (JSpinner.NumberEditor) ((JSpinner) component).getEditor();
            // Deferred so that the select-all runs after the current focus event is processed,
            // letting a new entry replace the old value.
            editor.getTextField().selectAll();
         }
      });

   }

   @Override
   public void focusLost(FocusEvent e)
   {
   }

}
