package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.PriceIncrementEditor;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Shows one price attribute of a SymbolData and, when clicked, copies that price into priceField
 * or, failing that, legPriceField.
 */
public class PriceButton extends NColoredButton implements ActionListener, NSymbolChangedListener
{

    // price as string
    private String priceString = " ";

    // price value
    private double price = 0;

    // attribute ID used for this price
    private int priceAttrId = -1;

    private SymbolData symbolData = null;

    private PriceIncrementEditor priceField = null;

    private PriceIncrementEditor legPriceField = null;

    /**
     * Contrstuctor
     * @param priceAttrId price attribute ID 
     * @param priceField price field to which to send price from button
     */
    public PriceButton(int priceAttrId, PriceIncrementEditor priceField)
    {
        this(priceAttrId, priceField, null);
    }
    
    /**
     * Contrstuctor
     * @param priceAttrId price attribute ID 
     * @param priceField price field to which to send price from button
     * @param legPriceField price field to which to send price from button for sec leg
     */
    public PriceButton(int priceAttrId, PriceIncrementEditor priceField, PriceIncrementEditor legPriceField)
    {
        super(" ");
        this.priceAttrId = priceAttrId;
        this.priceField = priceField;
        this.legPriceField = legPriceField;
        initPrivate();
    }

    private void initPrivate()
    {
        setPaintDisabledGray(true);
        setUseMargins(false);
        // The listener is added only when a target field exists; dispose removes it under the same
        // condition.
        if (priceField != null || legPriceField != null)
        {
            addActionListener(this);
        }
    }

    /**
     * Clears the price and sets the button text to " "
     */

    public void clearPrice()
    {
        setPrice(0, null);
    }
    
    public void dispose()
    {
        // Must run before symbolData is cleared: setSymbolData reads the current symbolData to
        // unregister it from the portfolio.
        setSymbolData(null);
        if (priceField != null || legPriceField != null)
        {
            removeActionListener(this);
        }
        symbolData = null;
        priceField = null;
        legPriceField = null;
    }

    // ------------------------------------------------------------------------
    public void setSymbolData(SymbolData sd)
    {
        SymbolData prevSymbolData = symbolData;
        symbolData = sd;

        // Same instance, including null to null: no listener changes, only a refresh.
        if (sd == prevSymbolData)
        {
            updatePrice(sd); // refresh even when the same SymbolData is set again
            return;
        }

        if (sd != null)
        {
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(sd.getSymbologyInfo(), this);
        }

        if (prevSymbolData != null)
        {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(prevSymbolData, this);
        }
        updatePrice(sd);
    }

    public void updatePrice(SymbolData sd)
    {
        double value = 0;
        String valueStr = null;
        if (sd != null)
        {
            PriceAD priceAttr = (PriceAD) sd.getAttribute(priceAttrId);
            if (priceAttr != null)
            {
                value = priceAttr.getDoubleValue();
                valueStr = priceAttr.toString();
            }
        }
        setPrice(value, valueStr);
    }

    private void setPrice(double price, String priceString)
    {
        // While market data is disabled nothing changes: price, priceString and the text keep
        // their old values, so clearPrice has no effect either.
        boolean marketDataDisabled = UserData.getMasterUser().isMarketDataDisabled();
        if (!marketDataDisabled)
        {
            this.price = price;
            // The field keeps null or empty as given; only the displayed text falls back to " ".
            this.priceString = priceString;
            if (priceString == null || priceString.length() == 0)
                priceString = " ";
            super.setText(priceString);
        }
    }

    /**
     * @return Returns the price.
     */
    public double getPrice()
    {
        return price;
    }

    /**
     * @return Returns the price string.
     */
    public String getPriceString()
    {
        return priceString;
    }

    /* (non-Javadoc)
     * @see javax.swing.AbstractButton#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        Dimension pref = super.getPreferredSize();
        FontMetrics fm = getFontMetrics(getFont());
        // Minimum width is that of "99,999.99" in the current font plus 6 pixels; longer prices
        // widen the button.
        int w = fm.stringWidth("99,999.99");    //at least this
        if (pref.width < (w + 6))   //pad for shadowing
            pref.width = w + 6;
        return pref;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.AbstractButton#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {
        // Minimum equals preferred, so layouts never shrink the button below it.
        return getPreferredSize();
    }

    public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
    {
        // Captured locally so the queued update uses the SymbolData current when the event
        // arrived; updates are skipped until its request completes.
        final SymbolData sd = symbolData;
        if (sd != null && sd.isRequestComplete())
        {
            SwingUtilities.invokeLater(()->updatePrice(sd));
        }
    }

    public int getChangeTypeMask()
    {
        return 28;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        double p = getPrice();
        // priceField wins when present and enabled; with neither enabled the click does nothing.
        if (priceField != null && priceField.isEnabled())
        {
            priceField.setValue(0.0d);  //clear out
            priceField.setValue(p);
        }
        else if (legPriceField != null && legPriceField.isEnabled())
        {
            legPriceField.setValue(0.0d);   //clear out
            legPriceField.setValue(p);
        }
    }
    
}
