/*
 * Holds a leg's share size as a long that setValue keeps nonnegative. It is edited with a shared
 * size renditor and a popup of preset sizes. When this leg's symbol attribute changes,
 * attributeChanged reloads the size increment from the order default settings for that symbol.
 * setValue treats the string "Unlock" as a command and, with round lot on, rounds to the nearest
 * 100 before storing the absolute value. setMinimumValue and setMaximumValue update both this
 * attribute and the shared renditor.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.table.SizeRenditor;

public class SizeLegAttribute extends IntegerLegAttribute {
	
	/**
	 * Popup entries appear in the order they are listed here.
	 */
	static String[] defaultHelp = {
		"100", "200", "300", "400", "500", "600", "700", "800", "900",//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$//$NON-NLS-9$
		"_",//$NON-NLS-1$
		"1000", "2000", "3000", "4000", "5000", "6000", "7000", "8000", "9000",//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$//$NON-NLS-9$
		"_",//$NON-NLS-1$
		"10000",//$NON-NLS-1$
	};

	/**
	 * Off by default, so sizes are stored as entered until setRoundLot(true) is called.
	 */
	private boolean isRoundLot = false;
	
    private static final int DEFAULT_SIZE_INCREMENT = 100;

    private  int sizeIncrement = DEFAULT_SIZE_INCREMENT;

    /**
     * Static, so the limits and the increment set through one instance affect the renditor for all
     * of them.
     */
    private static final SizeRenditor sizeRenditor = new SizeRenditor();
    
    public SizeLegAttribute(Integer ticketId, PairsLeg leg, String name) {
        super(ticketId, leg, name);
		setPopupHelp(defaultHelp);
		setRenditor(sizeRenditor);
		setUseTypeAhead(false);
		// Goes through this class's override, so the shared renditor also gets the minimum of 0.
		setMinimumValue(0L);
    }

    public PairsLegAttribute getCopy() {
        SizeLegAttribute copy = new SizeLegAttribute(getTicketId(), getLeg(), getName());
        // The increment and the round lot flag are copied directly because the constructor resets
        // neither of them from the source.
        copy.sizeIncrement = sizeIncrement;
        copy.isRoundLot = isRoundLot;
        return super.copyTo(copy);
    }
    
    public int getSizeIncrement() {
    	return sizeIncrement;
    }
    
    public void setSizeIncrement(int sizeIncrement) {
    	this.sizeIncrement = sizeIncrement;
    }

    public void attributeChanged(PairsAttribute attribute) {
        if (attribute instanceof SymbolLegAttribute) {
            SymbolLegAttribute symbolAttr = (SymbolLegAttribute)attribute;
            // Compares by identity, so only the symbol attribute of this same leg object triggers
            // a reload.
            if (symbolAttr.getLeg() == getLeg()) {
                // This is our symbol, update increment from OESettings
                SymbolData symbolData = symbolAttr.getSymbolData();
                if (symbolData != null) {
                    OrderDefaultSet defaults = OESettingsData.getDefaults().getOrderDefaultSet(
                            symbolData.getSymbologyInfo().getSubscribedString());

                    if (defaults != null) {
                        // Reads "oe.default.size" with a fallback of "100". The shared renditor is
                        // updated only while it is visible, since a hidden renditor gets the
                        // increment when it is displayed.
                        sizeIncrement = USNumberFormatUtil.parseInt(
                                defaults.getProperty("oe.default.size", 
                                        Integer.toString(DEFAULT_SIZE_INCREMENT), true));
	                    // only set if already visible, otherwise it is set when
	                    // the renditor is displayed anyway.
	                    if (getRenditor().isVisible()) {
	                    	((SizeRenditor)getRenditor()).setSizeIncrement(sizeIncrement);
	                    }
                    }
                }
            }
        }
    }
    
    
    /**
     * "Unlock" unlocks the attribute.  With round lot on, the size is rounded to
     * the nearest 100 shares; the stored size is always positive.
     */
    public void setValue(Object value) {
    	// "Unlock" must match exactly, including case. It unlocks the attribute and stores
    	// nothing.
    	if (value instanceof String  && "Unlock".compareTo((String)value) == 0) {
    		setLocked(false);
    		return;
    	}
    	
    	if (isRoundLot) {
        	Long shares = toLongValue(value);
	        if (shares != null) {
		        // Adds 50 and then uses integer division, which rounds half up: 149 becomes 100,
		        // 150 becomes 200, and -260 becomes 300 because the sign is dropped first.
		        value = ((Math.abs(shares.longValue()) + 50) / 100) * 100;
	        }
    	}
    	Long lValue = toLongValue(value);
    	// A value that cannot be read as a long is ignored, and the previous size stays.
    	if (lValue != null) {
	    	// Stores the absolute value, so -300 is kept as 300.
	    	value = (value == null) ? null : Long.valueOf(Math.abs((lValue.longValue())));
	    	super.setValue(value);
    	}
    }

	/**
	 * Only the round lot branch changes the value here; otherwise the value goes to the superclass
	 * exactly as given.
	 */
	public void setValueQuietly(Object value) {
		if (isRoundLot) {
			Long shares = toLongValue(value);
	        if (shares != null) {
		        value = ((Math.abs(shares.longValue()) + 50) / 100) * 100;
	        }
		}
		super.setValueQuietly(value);
	}

	public void setRoundLot(boolean isRoundLot) {
		this.isRoundLot = isRoundLot;
	}
	
	/**
	 * The shared renditor gets the same limit, so every size attribute's editor shows this bound.
	 */
	public void setMinimumValue(long minimumValue) {
		super.setMinimumValue(minimumValue);
		sizeRenditor.setMinimumValue(minimumValue);
	}
	public void setMaximumValue(long maximumValue) {
		super.setMaximumValue(maximumValue);
		sizeRenditor.setMaximumValue(maximumValue);
	}
	
	
}
