/*
 * String leg attribute for prices that converts through a FractionalPriceValueTransformer set at
 * construction, and can be edited with a spinner renditor built on that transformer. The two
 * shorter constructors pass useStringTransformer as false, and getCopy passes every flag back
 * through the full constructor. getPopupHelp builds a price ladder from the leg's symbol data. It
 * lists up to 21 prices, each one tick lower, starting ten ticks above the market price, with the
 * market price unindented in the middle.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;

public class FractionalPriceLegAttribute extends StringLegAttribute {
	private boolean useSpinner = false;
	private boolean allowEmpty = false;
	private boolean useStringTransformer = false;

	public FractionalPriceLegAttribute(int ticketId, PairsLeg leg, String name) {
		this(false, ticketId, leg, name, false, false);
	}

	public FractionalPriceLegAttribute(int ticketId, PairsLeg leg, String name, boolean useSpinner, boolean allowEmpty) {
		this(false, ticketId, leg, name, useSpinner, allowEmpty);
	}

	public FractionalPriceLegAttribute(boolean useStringTransformer, int ticketId, PairsLeg leg, String name, boolean useSpinner, boolean allowEmpty) {
        super(ticketId, leg, name);

        // Only the constructor reads this flag to build the spinner renditor; calling
        // setUseSpinner later does not create one.
        setUseSpinner(useSpinner);
        this.allowEmpty = allowEmpty;
        this.useStringTransformer = useStringTransformer;

        // Must come before createSpinnerRenditor, which reads the transformer through
        // getValueTransformer.
        this.transform(new FractionalPriceValueTransformer(useStringTransformer));

        if (isUseSpinner()) createSpinnerRenditor(getValueTransformer());
    }
    
    public void setUseSpinner(boolean useSpinner) {
	    this.useSpinner = useSpinner;
    }

	public boolean isUseSpinner() {
		return useSpinner;
	}

	public void setAllowEmpty(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	public boolean isAllowEmpty() {
		return allowEmpty;
	}

    private void createSpinnerRenditor(final PairsValueTransformer valueTransformer) {
        SpinnerRenditor renditor = new SpinnerRenditor(valueTransformer);
        // allowEmpty is copied into the renditor once, here; setAllowEmpty afterwards does not
        // reach an existing renditor.
        renditor.setAllowEmpty(allowEmpty);
        setRenditor(renditor);
    }

	@Override
    public PairsLegAttribute getCopy() {
        FractionalPriceLegAttribute copy = new FractionalPriceLegAttribute(useStringTransformer, getTicketId(), getLeg(), getName(), isUseSpinner(), isAllowEmpty());
        return copyTo(copy);
    }

	@Override
	public String[] getPopupHelp() {
		if (getLeg().getSymbolData() != null) {
			// Calculate popup help based on symbol data rather than on the transformed renderer value.
		    // Get market data price for AD
			int priceID = getLeg().isBuySide() ? 34 : 35;
			PriceAD p = (PriceAD)getLeg().getSymbolData().getAttribute(priceID);
			Double mktPrice = p.getDoubleValue();
			
			// Get tick increment for price.
			Double tick = getLeg().getSymbolData().getTickIncrement(mktPrice);

			// Get a formatter.
			UniversalNumberFormat nf = new UniversalNumberFormat();
			nf.setPriceBases(getLeg().getSymbolData().getServerPriceBase(), getLeg().getSymbolData().getDisplayPriceBase());

			// Calculate the help strings.
			String[] helpArray = new String[21];

			// Move mktPrice so first help item calculates properly.
			mktPrice += (10 * tick);

			int count = 0;
			for (int i = 0; i < helpArray.length; i++) {
				// Stops before any negative price; market 2 with tick 0.5 lists 7.0 down to 0.0,
				// so 15 entries are written.
				if (mktPrice < 0) break;

				String pStr = nf.format(mktPrice);
				
				if (i == 10) {
					helpArray[i] = pStr;
				} else {
					helpArray[i] = "  " + pStr;
				}
				
				mktPrice -= tick;
				count++;
			}

			// Truncates only when the loop broke early; if the price goes negative only after the
			// last entry, count equals 21 and the full array is returned.
			if (mktPrice < 0 && count < helpArray.length) {
				String[] truncatedHelpArray = new String[count];
				System.arraycopy(helpArray, 0, truncatedHelpArray, 0, count);
				return truncatedHelpArray;
			} else {
				return helpArray;
			}
		} else {
			return super.getPopupHelp();
		}
	}
	
	/**
	 * Strips surrounding whitespace and bold HTML markup from the selected help entry.
	 * 
	 * @param value
	 * @return The cleaned selection text
	 */
	@Override
	public Object transformPopupHelpSelection(Object value) {
		 // value must not be null; trimming happens before the markup is removed.
		 String s = value.toString().trim();
		 s = s.replace("<html><b>", "");
		 s = s.replace("</b></html>", "");
		 return s;
	}
}
