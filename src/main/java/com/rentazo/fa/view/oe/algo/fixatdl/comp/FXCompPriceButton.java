/*
 * Shows a button that reads a Last, Bid or Ask price from the order's symbol or its underlier and,
 * when pressed, copies that price into another control named by the definition. initComponent
 * builds the button lazily, picks the price attribute from the configured price type, sets the
 * caption and loads the current price. initActions needs the button to exist: it attaches the
 * click handler and resolves the target control. The button holds no value of its own, so
 * getControlValue returns null and setControlValue does nothing.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NControlPriceButtonT;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.util.Util;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class FXCompPriceButton extends FXComponent implements ActionListener {
    private final String SPACE = " ";

    private NControlPriceButtonT priceButtonControl = null;
    
    /**
     * Attribute key for the price read from symbol data. initComponent resets it from the
     * configured price type.
     */
    private int priceType = 116;
    
    private PriceButton priceButton = null;

    private FXComponent actionComponent = null;
    
    private boolean isUnderlierSymbol = false;

    public FXCompPriceButton(NControlPriceButtonT control) {
        super(control);
        priceButtonControl = control;
    }

    public void dispose() { 
    	super.dispose();
        if (priceButton != null) {
            priceButton.removeActionListener(this);
        }

        priceButton = null;
        priceButtonControl = null;
        actionComponent = null;
    }

    public JComponent getFocusComponent() { return priceButton; }
    
    public JComponent getFieldComponent() {
        initComponent();
        return priceButton;
    }

    public void initComponent() {
        if (priceButton == null) {
            priceButton = new PriceButton(SPACE);

            // An "Underlier." prefix is stripped and switches the price lookup to the underlier's
            // symbol data. For "Underlier.Bid", the remaining "Bid" selects the bid attribute.
            priceType = -1;
            String priceTypeString = priceButtonControl.getPriceType();
            if (priceTypeString != null) {
            	if (priceTypeString.startsWith("Underlier.")) {
        			priceTypeString = priceTypeString.substring("Underlier.".length());
        			isUnderlierSymbol = true;
            	}
            }
            // Matching ignores case. Any other type, including a null one, falls back to the
            // attribute and caption used for Last.
            if ("Bid".equalsIgnoreCase(priceTypeString)) {
            	priceType = 35;
                priceButton.setText("Bid");
            } else if ("Ask".equalsIgnoreCase(priceTypeString)) {
            	priceType = 34;
                priceButton.setText("Ask");
            } else {
            	priceType = 116;
                priceButton.setText("Last");
            }

            // A non-empty caption from the definition replaces the default Bid, Ask or Last text.
            String buttonText = priceButtonControl.getText();
            if (buttonText != null && buttonText.length() > 0) {
                priceButton.setText(buttonText);
            }
            
            setEnabled(true);
           
            initComponentValue();
        }
    }

    protected void setFieldComponentEnabled(boolean enable) {
        priceButton.setEnabled(enable);
    }

    private void initComponentValue() {
    	SymbolData sd = getPriceSymbolData();
   	    updatePricesFromSymbolData(sd);
    }

    private boolean allowMarketData() {
    	boolean allowMarketData = true;
    	
    	// Market data is allowed unless a master user exists and has market data disabled; with no
    	// master user it stays allowed.
    	if ((UserData.getMasterUser() != null) && UserData.getMasterUser().isMarketDataDisabled()) {
            allowMarketData = false;
        }
    	
    	return allowMarketData;
    }
    
    private SymbolData getPriceSymbolData() {
    	SymbolData sd = getSymbolData();
    	
    	if (isUnderlierSymbol) {
    		sd = getUnderlierSymbolData();
    	}
    	
    	return sd;
    }
    
    public void setControlValue(Object value) { } // cannot be set as it always just displays a market price

    public Object getControlValue() { return null; } // there is no associated value 
    
    public String toDisplayValue() { return priceButton.getPriceString(); }

    public Object getLastNotNullControlValue() { return null; }
    
    public void initActions() {
    	priceButton.addActionListener(this);
    	actionComponent = getComponent(priceButtonControl.getActionControlRef());
    }

    public void actionPerformed(ActionEvent e) {
    	if (actionComponent != null) {
    		if (! actionComponent.isEnabled()) {  // don't show a price if the dependent control is not enabled
    			return;
    		}

    		// The price is read again on each click, not taken from the value loaded when the
    		// button was built.
    		SymbolData sd = getPriceSymbolData();
    		updatePricesFromSymbolData(sd);

    		// A blank or all-space price string, as set when no symbol data or attribute is
    		// available, clears the target control instead of writing a price of 0.
    		String priceString = priceButton.getPriceString();
    		if (priceString != null) {
    			priceString = priceString.trim();
    			if (priceString.length() == 0) {
    				priceString = null;
    			}
    		}

    		if (priceString == null) {
    			actionComponent.setControlValue(null);
    		}else {
    			actionComponent.setControlValue(priceButton.getPrice());
        	}
    	}
    }

    private void updatePricesFromSymbolData(SymbolData symbolData) {
    	// Without symbol data, or with market data disabled, the price is reset to 0 with a
    	// one-space string.
    	if ((symbolData == null) || (! allowMarketData())) {
    		priceButton.setPrice(0.0, SPACE);
    	}else {
	    	double price = 0;
	    	String priceStr = SPACE;

	        // priceType selects which attribute to read. A missing attribute leaves the price at 0
	        // and the string as one space.
	        PriceAD priceAttr = (PriceAD) symbolData.getAttribute(priceType);
	        if (priceAttr != null) {
	        	price = priceAttr.getDoubleValue();
	        	priceStr = priceAttr.toString();
	        }

	    	priceButton.setPrice(price, priceStr);
    	}
    }
    
    private class PriceButton extends NColoredButton {
    	String priceString = null;
    	double price = 0;


        /**
         * The button starts with a one-space caption, is drawn gray when disabled and uses no
         * margins, so its size comes from the caption alone.
         */
        public PriceButton(String text) {
        	super(text);
        	setPaintDisabledGray(true);
        	setMargin(new Insets(0, 0, 0, 0));
        	setUseMargins(false);
        }

        @Override
        public void setText(String buttonText) {
        	super.setText(buttonText);
        }

        public void setPrice(double price, String priceString) {
        	if (Util.isEmpty(priceString)) {
        		priceString = "";  // use an empty string instead of null
        	}
        	this.price = price;
        	this.priceString = priceString;
        }

        public double getPrice() {
        	return price;
        }

        public String getPriceString() {
        	return priceString;
        }

        // make sure it always looks like a button (width >= height)
        public Dimension getPreferredSize() {
        	Dimension pref = super.getPreferredSize();
        	if (pref.width < pref.height) {
        		pref.width = pref.height;
        	}

        	return pref;
        }
        
        // minimum size follows the preferred size
        public Dimension getMinimumSize() {
    		return getPreferredSize();
    	}        
    }
}
