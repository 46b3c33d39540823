/*
 * Wraps a numeric order-entry attribute around a Swing spinner whose type, range, step and blank
 * handling are chosen by the Flavor given to the constructor. Values flow both ways. User edits
 * fire stateChanged, which converts, rounds or clamps the spinner value and stores it through
 * setValue. Calls to setValue, setValueQuietly and setValueFromOE normalize a value, store it in
 * the parent attribute and then write it back into the spinner. Those write-backs are wrapped in
 * the blocked flag, so the spinner's own change event is not stored a second time. Several range
 * setters throw or log when the flavor or component does not match.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.Util;

import java.text.NumberFormat;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A numeric attribute backed by a JSpinner. The actual value of the attribute is stored in the
 * parent {@link PairsBasketAttribute}, but user manipulation of the attribute value is managed
 * via the JSpinner.
 * 
 */
public class SpinnerBasketAttribute extends PairsBasketAttribute implements ChangeListener
{
    
    //-------------------------------------------------------------------
    // Types
    //-------------------------------------------------------------------
    public enum Flavor
    {
        /**
         * Size valued spinner - integer
         */
        SIZE,
        
        /**
         * Price valued spinner
         */
        PRICE,
        
        /**
         * Amount
         */
        AMOUNT,
        
        /**
         * Double-valued
         */
        DOUBLE,
        
        /**
         * Integer value
         */
        INTEGER,
        
        /**
         * Percentage - integer value, shows 0 decimal places
         */
        PERCENT,
        
        /**
         * Fractional percentage
         */
        FRACTIONAL_PERCENT;
    }

    //-------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------
    
    private Flavor flavor;
    /**
     * Raised while this class pushes a value into the spinner, so stateChanged ignores the change
     * event caused by that write instead of storing the value again.
     */
    private boolean blocked = false;
    /**
     * Only settable for SIZE, through setRoundLot; when true, setValue and setValueQuietly round
     * sizes to a multiple of 100 before storing them.
     */
    private boolean isRoundLot = false;
    /**
     * Set for SIZE, PERCENT and INTEGER; it selects Integer rather than Double conversion in
     * stateChanged, setValue and setSpinnerValue. setDecimalPlaces clears it when it swaps a
     * PERCENT spinner for a double-valued one.
     */
    private boolean isIntegerValue = false;
    private boolean allowsNegative = true;
    /**
     * When true, a null value is stored in the parent as an empty string and shown as an empty
     * spinner.
     */
    private boolean allowsBlank = false;
    /**
     * Null means never set and acts like false; only when true does stateChanged store null for an
     * empty spinner value.
     */
    private Boolean allowsBlankFix = null;
    /**
     * Maximum decimal places applied by toValidFormatNumber; the default of -1 means values are
     * not rounded.
     */
    private int maxDecimals = -1;
    
    /**
     * Constructor - by default, allows negative values and empty values are NOT allowed
     * @param ticketId - ID of ticket this attribute is part of
     * @param name - name of attribute
     * @param flavor - flavor of spinner
     */
    public SpinnerBasketAttribute(Integer ticketId, String name, Flavor flavor)
    {
        this(ticketId, name, flavor, true);
    }
    
    /**
     * Constructor
     * @param ticketId - ID of ticket this attribute is part of
     * @param name - name of attribute
     * @param flavor - flavor of spinner
     * @param allowNegative - whether to allow negative values
     */
    public SpinnerBasketAttribute(Integer ticketId, String name, Flavor flavor, boolean allowNegative)
    {
    	this(ticketId, name, flavor, allowNegative, false);
    }
    
    
    /**
     * Constructor
     * @param ticketId - ID of ticket this attribute is part of
     * @param name - name of attribute
     * @param flavor - flavor of spinner
     * @param allowNegative - whether to allow negative values
     * @param allowBlank - whether to allow empty values
     */
    public SpinnerBasketAttribute(Integer ticketId, String name, Flavor flavor, boolean allowNegative, boolean allowBlank)
    {
        super(ticketId, name);
        this.flavor = flavor;
        this.allowsNegative = allowNegative;
        this.allowsBlank = allowBlank;
        // Each case builds one spinner and names it from the attribute name, lowercased and with
        // spaces removed, so "Max Qty" gives a SIZE spinner named
        // pairs.basket.attr.size.inc.maxqty.
        switch (flavor)
        {
            case SIZE:
                SizeIncrementEditor sizeIncrementEditor = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
                sizeIncrementEditor.setName("pairs.basket.attr.size.inc." + name.toLowerCase().replace(" ", ""));
                this.setComponent(sizeIncrementEditor);
                isIntegerValue = true;
                break;
                
            case PRICE:
                PriceIncrementEditor priceIncrementEditor = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false, allowNegative);
                priceIncrementEditor.setName("pairs.basket.attr.price.inc." + name.toLowerCase().replace(" ", ""));
                // Unlike the other blank-capable flavors, PRICE only switches empty values on when
                // allowsBlank is true, and then starts the spinner blank.
                if (allowsBlank)
                {
                	priceIncrementEditor.setAllowEmptyValue(allowsBlank);
                	priceIncrementEditor.setValue("");
                }
                this.setComponent(priceIncrementEditor);
                break;
                
            case AMOUNT:
                // Spans the whole double range with a step of 1000, so one up-click moves 0.0 to
                // 1000.0.
                NumberSpinner amountSpinner = new NumberSpinner(new SpinnerNumberModel(0.0,
                        -Double.MAX_VALUE,
                        Double.MAX_VALUE,
                        1000.));
                amountSpinner.setName("pairs.basket.attr.amount.spinner." + name.toLowerCase().replace(" ", ""));
                this.setComponent(amountSpinner);
                // Lets stateChanged round input to at most 4 decimals; the flavor is not PERCENT,
                // so the spinner just built is kept.
                setDecimalPlaces(2, 4);
                amountSpinner.setColumns(6);
                break;
                
            case PERCENT:
            	SizeIncrementEditor sizeIncrementEditor2 = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 3);
            	// The range is -100 to 100 when negatives are allowed, otherwise 0 to 100, in
            	// whole steps of 1.
            	sizeIncrementEditor2.setMinimum(allowsNegative ? -100. : 0.);
            	sizeIncrementEditor2.setMaximum(100.);
            	sizeIncrementEditor2.setIncrement(1);
            	sizeIncrementEditor2.setName("pairs.basket.attr.pct.spinner." + name.toLowerCase().replace(" ", ""));
            	sizeIncrementEditor2.setAllowEmptyValue(allowsBlank);
            	if (allowsBlank)
            	{
                	sizeIncrementEditor2.setValue("");
            	}
                this.setComponent(sizeIncrementEditor2);
            	isIntegerValue = true;
            	// With a max of 0 the integer spinner is kept; a later setDecimalPlaces call with
            	// a positive max replaces it with a double-valued spinner.
            	setDecimalPlaces(0, 0);
            	break;
            	
            case FRACTIONAL_PERCENT:
            	PriceIncrementEditor priceIncrementEditor2 = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 4, false, allowNegative);
            	priceIncrementEditor2.setName("pairs.basket.attr.fPct.inc." + name.toLowerCase().replace(" ", ""));
            	priceIncrementEditor2.setMinimum(allowsNegative ? -100. : 0.);
            	priceIncrementEditor2.setMaximum(100.);
            	priceIncrementEditor2.setIncrement(1.);
            	priceIncrementEditor2.setAllowEmptyValue(allowsBlank);
            	if (allowsBlank)
            	{
                	priceIncrementEditor2.setValue("");
            	}
                this.setComponent(priceIncrementEditor2);
            	// Values entered here are rounded to 2 decimals in stateChanged and clamped to the
            	// 0 or -100 to 100 bounds.
            	setDecimalPlaces(0, 2); // sets decimal places and move on
            	break;
            	
            case DOUBLE:
                NumberSpinner dblSpinner = new NumberSpinner();
                dblSpinner.setName("pairs.basket.attr.double.spinner." + name.toLowerCase().replace(" ", ""));
                this.setComponent(dblSpinner);
                break;
                
            case INTEGER:
            	SizeIncrementEditor sizeIncrementEditor3 = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
            	// Bounds are the full int range, or 0 to Integer.MAX_VALUE without negatives, so
            	// the bounds read back in stateChanged fit an int.
            	sizeIncrementEditor3.setMinimum(allowsNegative ? (double) Integer.MIN_VALUE : 0.);
            	sizeIncrementEditor3.setMaximum((double) Integer.MAX_VALUE);
            	sizeIncrementEditor3.setIncrement(1);
            	sizeIncrementEditor3.setName("pairs.basket.attr.int.spinner." + name.toLowerCase().replace(" ", ""));
            	sizeIncrementEditor3.setAllowEmptyValue(allowsBlank);
            	if (allowsBlank)
            	{
                	sizeIncrementEditor3.setValue("");
            	}
                this.setComponent(sizeIncrementEditor3);
            	isIntegerValue = true;
            	setDecimalPlaces(0, 0);
            	break;
            default:
                //do nothing
        }
        // Registered after the switch so the listener is attached to the component the chosen
        // flavor installed; a flavor that installs no spinner gets no listener.
        if (getComponent() instanceof JSpinner)
        {
            ((JSpinner)getComponent()).addChangeListener(this);
        }
    }
    
    /**
     * If true, an empty spinner value is passed on to the attribute as a null value.
     * 
     * @param allowsBlankFix
     */
	public void setAllowsBlankFix(boolean allowsBlankFix) 
	{
		this.allowsBlankFix = allowsBlankFix;
	}

	/**
	 * Applies only when the component is a NumberSpinner; other components are left unchanged.
	 */
	public void setColumnsDisplayed(int columns)
	{
		if (getComponent() instanceof NumberSpinner)
		{
			((NumberSpinner)this.getComponent()).setColumns(columns);
		}
	}
	
    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public void stateChanged(ChangeEvent evt)
    {
        // Ignores events caused by this class writing into the spinner; see setValue.
        if (blocked)
        {
            return;
        }
        
        Object src = evt.getSource();
        // Ignores events from a spinner that is no longer the component, such as one replaced by
        // setDecimalPlaces that still has this listener.
        if (!src.equals(getComponent()))
        {
            return;
        }
        
        try
        {
            Object obj = ((JSpinner) src).getValue();     
            // Integer path: convert the value, clamp it to the model bounds, then store it.
            if (this.isIntegerValue)
            {
                Integer v = toIntegerValue(obj);
                if (v != null  &&  (src instanceof JSpinner))
                {
                    SpinnerNumberModel model = (SpinnerNumberModel) ((JSpinner) src).getModel();
                    Comparable max = model.getMaximum();
                    Comparable min = model.getMinimum();
                    // Model bounds may be IncrementComparator objects or plain Doubles, so both
                    // are reduced to int; with a PERCENT range of 0 to 100, a spinner value of 250
                    // is stored as 100.
                    int imax = (max instanceof SizeIncrementEditor.IncrementComparator ?
                                ((SizeIncrementEditor.IncrementComparator) max).intValue() :
                                    ((Double) max).intValue());
                    int imin = (min instanceof SizeIncrementEditor.IncrementComparator ?
                            ((SizeIncrementEditor.IncrementComparator) min).intValue() :
                                ((Double) min).intValue());
                    v = Math.min(v,  imax);
                    v = Math.max(v,  imin);
                }
                setValue(v);
            }
            else
            {
                // Double path: round to maxDecimals, push the rounded number back into the spinner
                // so the display matches, then clamp and store.
                Double dbl = this.toDoubleValue(obj);
                if (dbl != null)
                {
                    // Round the spinner value and let the attribute follow it
                    Number num = toValidFormatNumber(dbl);
                	((JSpinner)src).setValue(num);
                	double v = num.doubleValue();
                	// Only PriceIncrementEditor models are clamped here, using their
                	// NeoSpinnerNumberModel bounds; a FRACTIONAL_PERCENT value of 120 is stored as
                	// 100.
                	if (src instanceof PriceIncrementEditor) // Checking for the min/max with the underlying model
                	{
                		PriceIncrementEditor pie = (PriceIncrementEditor) src;
                		NumberSpinner.NeoSpinnerNumberModel mo = (NumberSpinner.NeoSpinnerNumberModel)pie.getModel();
                		v = Math.min(v, (Double)mo.getMaximum());
                		v = Math.max(v, (Double)mo.getMinimum());
                	}
                	setValue(v);
                }
                else if (allowsBlankFix != null  &&  allowsBlankFix.booleanValue())
                {
                	setValue(null);
                }
            }
        }
        catch (Exception ex)
        {
            // Failures in conversion, casts or setValue are printed and swallowed, so the change
            // event completes normally.
            ex.printStackTrace();
        }
    }
    
    // Rounds the value to the configured maximum number of decimal places, if one was set
    private Number toValidFormatNumber(Double value)
    {
    	Number num = null;
        if (value != null)
        {
			try
			{
				// For AMOUNT, maxDecimals is 4, so 1.234567 goes through Util.strictRound with 4
				// places; a rounding failure is printed and null is returned.
				num = maxDecimals < 0 ? value : Util.strictRound(value, maxDecimals);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
        }
    	return num;
    }
    
    
    /* (non-Javadoc)
     * @see com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object v)
    {
        // SIZE values become non-negative integers, after optional round-lotting.
        if (this.flavor.equals(SpinnerBasketAttribute.Flavor.SIZE))
        {
            if (isRoundLot)
            {
                Long shares = toLongValue(v);
                if (shares != null)
                {
                    // Adds 50, then integer-divides by 100 to round half up: 149 gives 100, 150
                    // gives 200, and -260 gives 300 because the sign is dropped first.
                    v = ((Math.abs(shares) + 50) / 100) * 100;
                }
            }
            // The sign is dropped here as well, so -40 is stored as 40.
            v = v == null ? null : Math.abs(toIntegerValue(v));
        }
        else if (isIntegerValue)
        {
    		v = toIntegerValue(v);
    	}
        else
        {
    		v = toDoubleValue(v);
        }
        
        // A blank is stored in the parent as an empty string rather than null; setSpinnerValue
        // turns it back into null for the spinner.
        if (v == null  &&  allowsBlank)
        {
        	v = "";
        }
        
        // The parent is updated first, then the spinner is synced under the blocked flag so
        // stateChanged does not store the value again.
        super.setValue(v);
        blocked = true;
        setSpinnerValue(v);
        blocked = false;
    }
    
    
    /**
     * Same normalization as setValue, but the parent is updated through its quiet setter.
     */
    @Override
    public void setValueQuietly(Object v)
    {
        if (this.flavor.equals(SpinnerBasketAttribute.Flavor.SIZE))
        {
            if (isRoundLot)
            {
                Long shares = toLongValue(v);
                if (shares != null)
                {
                    v = ((Math.abs(shares) + 50) / 100) * 100;
                }
            }
            v = v == null ? null : Math.abs(toIntegerValue(v));
        }
        else if (isIntegerValue)
        {
    		v = toIntegerValue(v);
    	}
        else
        {
    		v = toDoubleValue(v);
        }
        
        if (v == null  &&  allowsBlank)
        {
        	v = "";
        }
        
        super.setValueQuietly(v);
        blocked = true;
        setSpinnerValue(v);
        blocked = false;
    }
    
    /**
     * Pushes an attribute value into the spinner: null is ignored and the spinner keeps showing
     * its old value, an allowed empty string blanks it, and other strings are parsed as int or
     * double according to isIntegerValue.
     */
    private void setSpinnerValue(Object v)
    {
        if (v == null) return;
        
        try
        {
            if (v instanceof String)
            {
            	// When blanks are not allowed, an empty string reaches parseInt or parseDouble,
            	// fails, and is logged below.
            	if (allowsBlank  &&  v.toString().isEmpty())
            	{
            		v = null;
            	}
            	else
            	{
	            	if (isIntegerValue)
	            	{
	            		v = Integer.parseInt((String) v);
	            	}
	            	else
	            	{
	            		v = Double.parseDouble((String) v);
	            	}
            	}
            }
            ((JSpinner) getComponent()).setValue(v);
        }
        catch (Exception e)
        {
            // Parse errors and values the spinner rejects are logged rather than thrown, leaving
            // the spinner unchanged.
            log.error("Unable to set " + this.getName() + " spinner value to: " + String.valueOf(v), e);
        }
    }
    
    /**
     * Reads the parent's stored value back instead of using oeValue, so the spinner shows whatever
     * the parent made of it; blocked keeps this write out of stateChanged.
     */
    @Override
    public void setValueFromOE(Object oeValue, boolean doQuietly)
    {
        // Keep the spinner in sync with the value taken from the order entry
        super.setValueFromOE(oeValue, doQuietly);
        blocked = true;
        setSpinnerValue(this.getValue());
        blocked = false;
    }
    
    /**
     * Stores max as the rounding limit used by stateChanged. For PERCENT with a max above 0, the
     * integer spinner is replaced by a new double-valued NumberSpinner with step 1, ranging 0 to
     * 100, or -100 to 100 with negatives. It gets this listener and double handling; settings made
     * on the previous spinner stay with that spinner.
     */
    public void setDecimalPlaces(int min, int max)
    {
    	this.maxDecimals = max;
        String pattern = "#,##0";
        if (min > 1 || max > 1)
        {
            pattern += ".";
            if (min > 1){
                for (int i = 0; i < min; i++)
                {
                    pattern += "0";
                }
            }
            if (max > 1){
                for (int i = min; i < max; i++)
                {
                    pattern += "#";
                }
            }
        }
        if (max > 0  &&  flavor.equals(Flavor.PERCENT))   // Decimal percent values need a double-valued spinner
        {
        	NumberSpinner pctSpinner = new NumberSpinner(new SpinnerNumberModel(0., 0., 100., 1.));
        	if (allowsNegative)
        	{
        		pctSpinner = new NumberSpinner(new SpinnerNumberModel(0., -100., 100., 1.));
        	}
        	this.setComponent(pctSpinner);
        	pctSpinner.addChangeListener(this);
        	this.isIntegerValue = false;
        }
    }

    /**
     * Returns the format of the spinner's JSpinner.NumberEditor, or null when the spinner uses
     * another editor.
     */
    public NumberFormat getFormatter()
    {
        if (((JSpinner) getComponent()).getEditor() instanceof JSpinner.NumberEditor)
        {
            JSpinner.NumberEditor editor = (JSpinner.NumberEditor) ((JSpinner) getComponent()).getEditor();
            return editor.getFormat();
        }
        else
        {
            return null;
        }
    }

    /**
     * Applies the default quietly and returns this attribute so the call can be chained.
     */
    @Override
    public PairsAttribute defaultValue(Object value)
    {
        this.setValueQuietly(value);
        return this;
    }
    
    /**
     * Takes effect on the next setValue or setValueQuietly; values already stored are not
     * re-rounded.
     */
    public void setRoundLot(boolean isRoundLot)
    {
        if (this.flavor != Flavor.SIZE)
        {
            throw new IllegalArgumentException("Round Lot only accepted for SIZE");
        }
        
        this.isRoundLot = isRoundLot;
    }
    
    
    /**
     * For PERCENT flavor spinner, allows setting max value of the percent pct
     * @param maxPct
     */
    public void setMaxPercent(int maxPct)
    {
    	if (this.flavor != Flavor.PERCENT)
    	{
    		throw new IllegalArgumentException("Max percent (int) only accepted for PERCENT");
    	}
    	((SizeIncrementEditor)this.getComponent()).setMaximum(maxPct);
    }
    
    
    /**
     * For PERCENT flavor spinner, allows setting min value of the percent pct
     * @param minPct
     */
    public void setMinPercent(int minPct)
    {
    	if (this.flavor != Flavor.PERCENT)
    	{
    		throw new IllegalArgumentException("Min percent (int) only accepted for PERCENT");
    	}
    	((SizeIncrementEditor)this.getComponent()).setMinimum(minPct);
    }
    
    
    /**
     * For FRACTIONAL_PERCENT flavor spinner, allows setting max value of the percent pct
     * @param maxPct
     */
    public void setMaxFractionalPercent(double maxPct)
    {
    	if (this.flavor != Flavor.FRACTIONAL_PERCENT)
    	{
    		throw new IllegalArgumentException("Max percent (double) only accepted for FRACTIONAL_PERCENT");
    	}
    	((PriceIncrementEditor)this.getComponent()).setMaximum(maxPct);
    }
    
    
    /**
     * For FRACTIONAL_PERCENT flavor spinner, allows setting min value of the percent pct
     * @param minPct
     */
    public void setMinFractionalPercent(double minPct)
    {
    	if (this.flavor != Flavor.FRACTIONAL_PERCENT)
    	{
    		throw new IllegalArgumentException("Min percent (double) only accepted for FRACTIONAL_PERCENT");
    	}
    	((PriceIncrementEditor)this.getComponent()).setMinimum(minPct);
    }
    
    
    /**
     * For FRACTIONAL_PERCENT flavor spinner, allows setting increment size of the percent pct
     * @param incr
     */
    public void setIncrementFractionalPercent(double incr)
    {
    	if (this.flavor != Flavor.FRACTIONAL_PERCENT)
    	{
    		throw new IllegalArgumentException("Increment percent (double) only accepted for FRACTIONAL_PERCENT");
    	}
    	((PriceIncrementEditor)this.getComponent()).setIncrement(incr);
    }
    
    
    /**
     * Works only on SizeIncrementEditor components, as built by the constructor for SIZE, PERCENT
     * and INTEGER; other spinners are left unchanged and an error is logged.
     */
    @SuppressWarnings("boxing")
	public void setMax(int max)
    {
    	if (this.getComponent() instanceof SizeIncrementEditor)
    	{
    		((SizeIncrementEditor)this.getComponent()).setMaximum(max);
    	}
    	else
    	{
    		Log.err(this, "Unable to set max on spinner, not supported");
    	}
    }
    
    
    /**
     * Same component restriction as setMax; other spinners keep their minimum.
     */
    @SuppressWarnings("boxing")
	public void setMin(int min)
    {
    	if (this.getComponent() instanceof SizeIncrementEditor)
    	{
    		((SizeIncrementEditor)this.getComponent()).setMinimum(min);
    	}
    	else
    	{
    		Log.err(this, "Unable to set min on spinner, not supported");
    	}
    }
    
    
    /**
     * Same component restriction as setMax; other spinners keep their step.
     */
    @SuppressWarnings("boxing")
	public void setStepSize(int step)
    {
    	if (this.getComponent() instanceof SizeIncrementEditor)
    	{
    		((SizeIncrementEditor)this.getComponent()).setIncrement(step);
    	}
    	else
    	{
    		Log.err(this, "Unable to set step size on spinner, not supported");
    	}
    }
    
    /**
     * Replaces the spinner's model; for integer flavors, stateChanged reads the bounds as Double
     * or IncrementComparator values, so the new model's bounds must be one of those for clamping
     * to work.
     */
    @SuppressWarnings("boxing")
	public void setModel(SpinnerNumberModel model)
    {
    	((JSpinner)this.getComponent()).setModel(model);
    }
}
