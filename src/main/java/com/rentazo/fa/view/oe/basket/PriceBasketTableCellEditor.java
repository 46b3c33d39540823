package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.view.NumberField;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * A cell editor for editing price values in baskets. The reason a special
 * editor is needed for price is because the parsing of the entered price
 * needs to be based on the priceBases for the symbol.
 */
public class PriceBasketTableCellEditor extends DefaultCellEditor
{
   protected static EmptyBorder emptyBorder = new EmptyBorder( 0, 0, 0, 0 );

   /**
    * Starts at 0, so a parse failure before any successful parse returns 0.0. The value carries
    * over between rows because one editor instance serves every row.
    */
   private double lastValidPrice = 0;
   /**
    * Set only when the edited value is an OEBasketAttributeData; otherwise the symbol from the
    * previously edited row stays in place.
    */
   private SymbolData symbolData = null;

   public PriceBasketTableCellEditor()
   {
      super( new NumberField() );
      // A single click starts editing instead of the default double click.
      setClickCountToStart( 1 );
      JComponent comp = (JComponent)getComponent();
      comp.setBorder( emptyBorder );
   }

   /**
    * Gets called when a cell value is ready to be edited. Get symbolData for
    * the row being edited so it can be used later to set the correct price
    * bases.
    * 
    * @param table -
    *           the table that is being edited.
    * @param value -
    *           the value being edited.
    * @param isSelected -
    *           is this cell currently selected.
    * @param row -
    *           the row being edited.
    * @param column -
    *           the column being edited.
    * @return the component to be used for editing.
    */
   public Component getTableCellEditorComponent( final JTable table, final Object value, final boolean isSelected,
         final int row, final int column )
   {
      // See if the symbolData is available for the row to be editted.
      if ( value instanceof OEBasketAttributeData )
      {
         symbolData =
               ( (OEBasketAttributeData)value ).getParentBasketEntry().getSymbolDataBlocking();
      }
      return super.getTableCellEditorComponent( table, value, isSelected, row, column );
   }

   /**
    * Converts the text entered into the text field into a double, parsed with
    * the price bases of the symbol when they are known.
    * 
    * @return a double containing the value entered.
    */
   public Object getCellEditorValue()
   {
      NumberField numberField = (NumberField)getComponent();

      // A fresh format on each call keeps one symbol's price bases from leaking into the next
      // parse. Without symbol data the format's default bases apply.
      UniversalNumberFormat format = new UniversalNumberFormat();
      if ( null != symbolData )
      {
         format.setPriceBases( symbolData.getServerPriceBase(),
                               symbolData.getDisplayPriceBase() );
      }

      Number priceObj = null;
      try
      {
         priceObj = format.parse( numberField.getText() );
      }
      catch ( ParseException pe )
      {
         // If it fails to parse then just return the last entered value.
         return new Double( lastValidPrice );
      }

      // Only a successful parse updates the fallback value.
      lastValidPrice = priceObj.doubleValue();

      return new Double( lastValidPrice );
   }
}
