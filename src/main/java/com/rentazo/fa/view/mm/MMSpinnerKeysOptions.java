/*
 * Holds the spinner-key settings: three increment amounts, each with an int type code, a size
 * increment and a size-multiple flag. Defaults are increments .01, .03 and -1, types 1, 1 and 2,
 * size 1000 and flag false. saveLayout writes all eight settings into a SettingsData under keys
 * prefixed with a view identifier, and loadLayout reads them back through the setters, passing
 * each field's current value as the second argument. Both methods build identical key strings, so
 * a key change must be made in both or stored settings stop being read.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.SettingsData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MMSpinnerKeysOptions
{
    /**
     * Key suffixes appended to the view identifier. Type keys append INCREMENT_TYPE_LID after the
     * increment suffix, so identifier "V1" gives "V1MMSKOFirstIncrementMMIncrementType" for the
     * first increment's type.
     */
    protected static final String FIRST_INCREMENT_LID = "MMSKOFirstIncrement"; 
    protected static final String SECOND_INCREMENT_LID = "MMSKOSecondIncrement";
    protected static final String THIRD_INCREMENT_LID = "MMSKOThirdIncrement-2";
    protected static final String SIZE_LID = "MMSKOSize";
    protected static final String SIZE_MULT_LID = "MMSKOSizeMult";
    private static final String INCREMENT_TYPE_LID = "MMIncrementType";

    protected double firstIncrementValue = .01;
    protected double secondIncrementValue = .03;
    protected double thirdIncrementValue = -1;
    /**
     * Integer type codes stored and restored alongside each increment value; nothing in this class
     * interprets them.
     */
    private int firstIncrementType = 1;
    private int secondIncrementType = 1;
    private int thirdIncrementType = 2;
    private boolean isSizeMultiple = false;
    /**
     * Default size step of 1000, saved and loaded as an int under SIZE_LID.
     */
    protected int sizeIncrementValue = 1000;
    
    
    /**
     * The logger uses a fixed category name rather than the class name; save and load debug lines
     * appear under it.
     */
    Logger log = LoggerFactory.getLogger("oe.montage.spinnerKeys");
    public double getFirstIncrementValue()
    {
        return this.firstIncrementValue;
    }
    public double getSecondIncrementValue()
    {
        return this.secondIncrementValue;
    }
    public double getThirdIncrementValue()
    {
        return this.thirdIncrementValue;
    }
    public int getSizeIncrementValue()
    {
        return this.sizeIncrementValue;
    }
    
    public void setSizeMultiple(boolean isMult)
    {
        this.isSizeMultiple=isMult;
    }
    public boolean isSizeMultiple()
    {
        return this.isSizeMultiple;
    }
    public int getFirstIncrementType()
    {
        return this.firstIncrementType;
    }
    public int getSecondIncrementType()
    {
        return this.secondIncrementType;
    }
    public int getThirdIncrementType()
    {
        return this.thirdIncrementType;
    }
 
    

    /**
     * Writes all eight settings; the debug line records only the three increment values.
     */
    public void saveLayout(final String uniqueViewIdentifier, final SettingsData inLayout)
    {
        log.debug(uniqueViewIdentifier+", 1st= "+this.getFirstIncrementValue()+", 2nd= "+this.getSecondIncrementValue()+", 3rd= "+this.getThirdIncrementValue());
        inLayout.putDouble(uniqueViewIdentifier + FIRST_INCREMENT_LID, this.getFirstIncrementValue());
        inLayout.putDouble(uniqueViewIdentifier + SECOND_INCREMENT_LID,this.getSecondIncrementValue());
        inLayout.putDouble(uniqueViewIdentifier + THIRD_INCREMENT_LID,this.getThirdIncrementValue());
        inLayout.putInt(uniqueViewIdentifier + SIZE_LID, this.getSizeIncrementValue());
        inLayout.putBoolean(uniqueViewIdentifier + SIZE_MULT_LID, this.isSizeMultiple());
        inLayout.putInt(uniqueViewIdentifier+FIRST_INCREMENT_LID+INCREMENT_TYPE_LID,this.getFirstIncrementType());
        inLayout.putInt(uniqueViewIdentifier+SECOND_INCREMENT_LID+INCREMENT_TYPE_LID,this.getSecondIncrementType());
        inLayout.putInt(uniqueViewIdentifier+THIRD_INCREMENT_LID+INCREMENT_TYPE_LID,this.getThirdIncrementType());
    }

    /**
     * Each read passes the field's current value as the second argument, and each result goes
     * through the matching setter; the debug line logs the increments after all reads finish.
     */
    public void loadLayout(final String uniqueViewIdentifier, final SettingsData inLayout)
    {
        this.setFirstIncrementValue(inLayout.getDouble(uniqueViewIdentifier + FIRST_INCREMENT_LID, this.getFirstIncrementValue()));
        this.setSecondIncrementValue(inLayout.getDouble(uniqueViewIdentifier + SECOND_INCREMENT_LID,this.getSecondIncrementValue()));
        this.setThirdIncrementValue(inLayout.getDouble(uniqueViewIdentifier + THIRD_INCREMENT_LID,this.getThirdIncrementValue()));
        this.setSizeIncrementValue(inLayout.getInt(uniqueViewIdentifier + SIZE_LID, this.getSizeIncrementValue()));
        this.setSizeMultiple(inLayout.getBoolean(uniqueViewIdentifier + SIZE_MULT_LID, this.isSizeMultiple()));
        this.setFirstIncrementType(inLayout.getInt(uniqueViewIdentifier+FIRST_INCREMENT_LID+INCREMENT_TYPE_LID,this.getFirstIncrementType()));
        this.setSecondIncrementType(inLayout.getInt(uniqueViewIdentifier+SECOND_INCREMENT_LID+INCREMENT_TYPE_LID,this.getSecondIncrementType()));
        this.setThirdIncrementType(inLayout.getInt(uniqueViewIdentifier+THIRD_INCREMENT_LID+INCREMENT_TYPE_LID,this.getThirdIncrementType()));
        log.debug(uniqueViewIdentifier+", 1st= "+this.getFirstIncrementValue()+", 2nd= "+this.getSecondIncrementValue()+", 3rd= "+this.getThirdIncrementValue());
    }

    /**
     * Setters store any value without range checks, including zero and negative values, and
     * loadLayout routes every restored value through them.
     */
    public void setFirstIncrementValue(double value)
    {
        this.firstIncrementValue=value;
        
    }
	public void setSecondIncrementValue(double value)
	{
	    this.secondIncrementValue=value;
        
	}

    public void setSizeIncrementValue(int value)
    {
        this.sizeIncrementValue=value;
        
    }
    public void setThirdIncrementValue(double value)
    {
        this.thirdIncrementValue=value;
        
    }
    public void setFirstIncrementType(int value)
    {
        this.firstIncrementType=value;
        
    }
	public void setSecondIncrementType(int value)
	{
	    this.secondIncrementType=value;
        
	}

    public void setThirdIncrementType(int value)
    {
        this.thirdIncrementType=value;
        
    }
 

}
