package com.rentazo.fa.view.oe.nbasket.editor;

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
 * The <code>NBPriceBasketTableCellEditor</code> edits a price in a
 * <code>NumberField</code> and parses it with the price bases of the
 * row's symbol. An unparsable entry yields the last valid price.
 */
public class NBPriceBasketTableCellEditor extends DefaultCellEditor
{
    private static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
    
    /**
     * Returned whenever the text does not parse. Each edit starts it from the cell's initial text,
     * or 0.0 if that text does not parse.
     */
    private double lastValidPrice = 0.0;
    private SymbolData symbolData = null;
    
    public NBPriceBasketTableCellEditor()
    {
        super(new NumberField());
        setClickCountToStart(1);
        
        JComponent comp = (JComponent)getComponent();
        comp.setBorder(emptyBorder);
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        if (value instanceof OEBasketAttributeData)
        {
            // Not cleared, so a value that is not an OEBasketAttributeData keeps the previous
            // row's symbol.
            symbolData = ((OEBasketAttributeData)value).getParentBasketEntry().getSymbolDataBlocking();
        }
        
        lastValidPrice = 0.0;
        Component editor = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        getCellEditorValue();
        return editor;
    }
    
    public Object getCellEditorValue()
    {
        NumberField numberField = (NumberField)getComponent();
        // A new format is made per call, and price bases are applied only when a symbol is known.
        UniversalNumberFormat format = new UniversalNumberFormat();
        if (symbolData != null)
        {
            format.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
        }
        Number priceObj = null;
        try
        {
            priceObj = format.parse(numberField.getText());
        }
        catch (ParseException pe)
        {
            // Unparsable text gives the last price parsed during this edit, starting from the
            // cell's initial text.
            return Double.valueOf(lastValidPrice);
        }
        lastValidPrice = priceObj.doubleValue();
        return Double.valueOf(lastValidPrice);
    }
}
