/*
 * A plain mutable holder that pairs a Swing component with a string and, optionally, a SymbolData;
 * the constructors only fill fields through the setters, and no value is checked.
 */
package com.rentazo.fa.view.transfer;

import com.rentazo.fa.data.SymbolData;

import javax.swing.JComponent;

public class NSymbolTransferableData
{

    private String string;
    private JComponent component;
    private SymbolData symbol;

    public NSymbolTransferableData(JComponent component, String string)
    {
        // The symbol stays null with this constructor until setSymbolData is called.
        setComponent(component);
        setString(string);
    }

    public NSymbolTransferableData(JComponent component, String string, SymbolData symbol)
    {
        // The setters run in a different order than in the other constructor, but each sets an
        // independent field, so the order has no effect.
        setSymbolData(symbol);
        setComponent(component);
        setString(string);
    }

    public void setSymbolData(SymbolData symbol)
    {
        this.symbol = symbol;
    }

    public SymbolData getSymbolData()
    {
        return this.symbol;
    }

    public String getString()
    {
        return string;
    }

    public void setString(String string)
    {
        this.string = string;
    }

    public JComponent getComponent()
    {
        return component;
    }

    public void setComponent(JComponent component)
    {
        this.component = component;
    }
}
