/*
 * A double-valued attribute whose number is recomputed on every read from a yield provider taken
 * from the MLSYieldCollection singleton, using the price held in a sibling price attribute of the
 * same parent SymbolData. Setting the ID chooses both that price attribute and the provider.
 * getValue, getDoubleValue, isYieldValueAvailable and toString all run checkCalculateYield before
 * answering. Once the symbol is judged not to be a yield symbol, the cached flag makes later reads
 * return at once, and toString shows a status text in place of the number whenever one was set.
 */
package com.rentazo.fa.data.mlsyield;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;

public class MLSYieldAD extends DoubleAD
{
    private static final boolean DEBUG = false;
    /**
     * Set once from the yieldDebugDisplay system property in the static block; when true, toString
     * returns the internal status text ahead of the normal display.
     */
    private static final boolean SHOW_DEBUG_DISPLAY;
    private static final String SUPPORTED_BUT_NOT_AVAIL = "--";
    /**
     * Three states: null means not yet decided, so checkCalculateYield keeps probing; FALSE stops
     * all later recalculation; TRUE skips the one-time readiness checks.
     */
    private Boolean isYieldSymbol;
    /**
     * When non-null, toString returns this text instead of the formatted yield; null means show
     * the number.
     */
    private String displayText;
    private String debugDisplay;
    private int priceAttrId;
    /**
     * Forces setValue on the first pass through the price lookup even when the new yield equals
     * the stored value, for example a first yield of 0.0.
     */
    private boolean yieldInitialized;
    private boolean yieldValueAvailable;
    /**
     * Stays -1 when the field ID is not one of the four handled in initProviderFields.
     */
    private int yieldProviderId;

    /**
     * Default constructor
     */
    public MLSYieldAD() {
        this.isYieldSymbol = null;
        this.displayText = null;
        this.debugDisplay = null;
        this.yieldInitialized = false;
        this.yieldValueAvailable = false;
        this.yieldProviderId = -1;
    }
    
    /**
     * Alternate constructor
     * @param fieldAttrId
     */
    public MLSYieldAD(final int fieldAttrId) {
        this();
        setID(fieldAttrId);
    }
    
    @Override
    public void setID(final int inFieldAttrId) {
        super.setID(inFieldAttrId);
        // Overriding setID keeps the price attribute and provider in step with the ID, whichever
        // constructor or caller sets it.
        initProviderFields(inFieldAttrId);
    }
    
    /**
     * initialize the price attribute and yield provider used by this field
     * @param inFieldAttrId
     */
    private void initProviderFields(final int inFieldAttrId) {
        // IDs pair up two ways: 4154 and 4157 read price attribute 35, 4155 and 4158 read 34; 4154
        // and 4155 use provider 195, 4157 and 4158 use 196. For example 4158 gives price 34 and
        // provider 196. Any other ID leaves both unchanged.
        if (inFieldAttrId == 4154 || inFieldAttrId == 4157) {
            this.priceAttrId = 35;
        }
        else if (inFieldAttrId == 4155 || inFieldAttrId == 4158) {
            this.priceAttrId = 34;
        }
        if (inFieldAttrId == 4154 || inFieldAttrId == 4155) {
            this.yieldProviderId = 195;
        }
        else if (inFieldAttrId == 4157 || inFieldAttrId == 4158) {
            this.yieldProviderId = 196;
        }
    }
    
    @Override
    public Object getValue()
    {
        return getDoubleValue();
    }
    
    @Override
    public double getDoubleValue()
    {
        // Recalculates on each read so the value follows the current price without a separate
        // update call; the superclass then returns whatever setValue stored.
        checkCalculateYield();
        return super.getDoubleValue();
    }
    
    /**
     * calculate the yield value from the current price, if available
     */
    void checkCalculateYield()
    {
        // Reset on every pass so it is true only when this call found a yield value.
        this.yieldValueAvailable = false;
        
        // A symbol already classified as non-yield returns here, keeping its last display text and
        // zero value.
        if (this.isYieldSymbol != null && !this.isYieldSymbol) {
            // not a yield symbol
            return;
        }
        
        this.debugDisplay = null;
        this.displayText = null;
        
        SymbolData sd = getParent();
        // Until the parent's request completes nothing is decided; the stored value is left as it
        // was.
        if (sd != null && sd.isRequestComplete()) {
            MLSYieldProvider provider = MLSYieldCollection.getSingleton().getYieldProvider(this.yieldProviderId);
            // First-time checks: a missing feature or provider, or a non-zero list request status,
            // mark the symbol non-yield for good; a provider not yet ready leaves the flag null so
            // a later read retries.
            if (this.isYieldSymbol == null) {
                if (MLSYieldCollection.isMLSFeatureSupported() == false) {
                    this.isYieldSymbol = Boolean.FALSE;
                    this.debugDisplay = "needs mls feature";
                    this.displayText = "";
                    setValue(0.0);
                    return;
                }
                if (provider == null) {
                    this.isYieldSymbol = Boolean.FALSE;
                    this.debugDisplay = "provider not enabled";
                    this.displayText = "";
                    setValue(0.0);
                    return;
                }
                // Returns without setValue, so the stored value stays while the placeholder text
                // is shown.
                if (provider.isYieldServiceReady() == false) {
                    this.debugDisplay = "yield service not ready";
                    this.displayText = SUPPORTED_BUT_NOT_AVAIL;
                    return;
                }
                else {
                    Integer status = provider.getYieldListRequestStatus();
                    if (status == null || status.intValue() != 0) {
                        this.isYieldSymbol = Boolean.FALSE;
                        this.debugDisplay = "yield service error";
                        this.displayText = "";
                        setValue(0.0);
                        return;
                    }
                }
            }
            else {
                // Even after classification, a provider no longer in the collection turns this
                // field off permanently.
                if (provider == null) {
                    this.isYieldSymbol = Boolean.FALSE;
                    this.debugDisplay = "provider not enabled";
                    this.displayText = "";
                    setValue(0.0);
                    return;
                }
            }
        
            if (this.isYieldSymbol == null) {
                // Membership is asked once per instance and cached, so later changes to the
                // provider's list do not reclassify it.
                this.isYieldSymbol = provider.isYieldSymbol(sd);
                if (!this.isYieldSymbol) {
                    this.debugDisplay = "not yield symbol";
                    this.displayText = "n/a";
                    setValue(0.0);
                    return;
                }
            }
            this.debugDisplay = null;
            this.displayText = null;
            
            // The stored value is kept so setValue runs only when the new yield really differs.
            double prevYield = super.getDoubleValue();
            double yield = prevYield;
            Double yieldValue = null;
            PriceAD priceAttr = (PriceAD)sd.getAttribute(this.priceAttrId);
            // A missing price attribute zeroes the value but leaves the flag as is, so the next
            // read tries again.
            if (priceAttr == null) {
                this.debugDisplay = "price missing";
                this.displayText = SUPPORTED_BUT_NOT_AVAIL;
                setValue(0.0);
                return;
            }
            // Non-Bloomberg symbols look up the yield by the price's long form; Bloomberg symbols
            // pass symbol, exchange and the double price instead.
            if (sd.isSubscribedThroughBloomberg() == false) {
                long longPrice = priceAttr.getLongValue();
                yieldValue = provider.getYieldValue(sd, longPrice);
            }
            else {
                double doublePrice = priceAttr.getDoubleValue();
                yieldValue = provider.getYieldValue(sd.getRentazoSymbol(), sd.getExchangeInt(), Double.valueOf(doublePrice));
            }

            if (yieldValue != null) {
                this.yieldValueAvailable = true;
                this.debugDisplay = null;
                this.displayText = null;
                yield = yieldValue.doubleValue();
            }
            else {
                // No yield for this price: the placeholder text is shown and 0.0 is stored.
                this.debugDisplay = "price not found";
                this.displayText = SUPPORTED_BUT_NOT_AVAIL;
                yield = 0.0;
            }
            // Writes when the yield moves by at least 5e-09, when the superclass reports no value
            // returned yet, or on the first calculation; 1.234567891 to 1.234567893 differs by
            // about 2e-09 and is not written after the first time.
            if (isChanged(prevYield, yield) || getHasValueReturned() == false || this.yieldInitialized == false) {
                this.yieldInitialized = true;
                setValue(yield);
            }
        }
        else {
            this.debugDisplay = "no sd";
            this.displayText = "";
        }
    }

    /**
     * compare two values to see if value has changed enough to warrant broadcast modification
     * @param value1
     * @param value2
     * @return
     */
    private boolean isChanged(final double value1, final double value2) {
        // Differences of 5e-09 or more count as a change; 1.0 against 1.000000004 does not.
        if (Math.abs(value1 - value2) >= 5e-09) {
            return true;
        }
        else {
            return false;
        }
    }

    
    /**
     * check to see if yield information is actually available
     * @return
     */
    public boolean isYieldValueAvailable()
    {
        // Called only to rerun checkCalculateYield so the flag reflects the current price.
        getDoubleValue();
        return this.yieldValueAvailable;
    }
    
    /**
     * 
     * @return String representation
     */
    @Override
    public String toString()
    {
        // Computing first refreshes displayText and debugDisplay, which decide which of the three
        // texts is returned.
        double dValue = getDoubleValue();
        if (SHOW_DEBUG_DISPLAY && this.debugDisplay != null) {
            return this.debugDisplay;
        }
        else if (this.displayText != null) {
            return this.displayText;
        }
        else {
            // always record yield accurately up to the 8th decimal place
            return NumberFormatUtil.roundDoubleToIgnoreParenthesis(dValue, 8);
        }
    }
    
    static {
        SHOW_DEBUG_DISPLAY = Boolean.getBoolean("yieldDebugDisplay");
    }
}
