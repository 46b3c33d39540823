package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * The flag is inverted relative to the name: TRUE (1) means uncovered and FALSE (0) means covered.
 */
public class OEFieldCoverOrUnCover extends OEFieldBoolean {
	public static final String UNCOVERED_STR = OrderEntryFieldStrings.BOOLEAN_UNCOVER_STRING;

  public static final String COVERED_STR = OrderEntryFieldStrings.BOOLEAN_COVER_STRING;
	
	
  /**
   * Static and private, shadowing the parent's strings, so only this class's getDisplayString uses
   * them.
   */
  private static final String TRUE_STRING = UNCOVERED_STR;

  private static final String FALSE_STRING = COVERED_STR;

	/**
	 * Default Ctor that is <b>not</b> part of the public API.
	 * <p>
	 * Subclasses use this to get a field partially intialized, then override with the
	 * necessary values.
	 */
	protected OEFieldCoverOrUnCover() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 * 
	 * @param field
	 */
	public OEFieldCoverOrUnCover(OEField field) {
		super(field);
	}

	/**
	 * @param fieldID
	 * @param bool
	 */
	public OEFieldCoverOrUnCover(int fieldID, boolean bool) {
		super(fieldID, bool);
	}

	/**
	 * @param fieldID
	 * @param data
	 */
	public OEFieldCoverOrUnCover(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	/**
	 * Constructor.
	 * 
	 * @param fieldID
	 *            - the field id.
	 * @param data
	 *            - the data.
	 * @param dataLen
	 *            - the number of bytes that represents the data value.
	 */
	public OEFieldCoverOrUnCover(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * Get a user friendly display string.
	 */
	@Override
	public String getDisplayString() {
		if (OEFieldBoolean.TRUE == this.getInteger()) {
			returnValue = TRUE_STRING;
		} else {
			returnValue = FALSE_STRING;
		}
		return returnValue;
	}

	/**
	 * Whether this field represents a covered position.
	 * 
	 * @return true if covered.
	 */
	public boolean isCovered() {
		// Any value other than 1, including NONE (-1), counts as covered.
		if (OEFieldBoolean.TRUE == this.getInteger()) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isUncovered() {
		if (OEFieldBoolean.TRUE == this.getInteger()) {
			return true;
		} else {
			return false;
		}
	}
  
	/**
	 * Set the Covered Value
	 */

	public void setCovered() {
		this.setBoolean(false);
	}

	/**
	 * Set Uncovered Value
	 */

	public void setUncovered() {
		this.setBoolean(true);
	}
	/**
	 * Returns an OEFieldCoverOrUnCover that represents the given value, parsed by
	 * {@link #getUnderlierPosIntFromValue(Object)}.
	 *  
	 * @return The position field
	 */
	 
	
	public static OEFieldCoverOrUnCover getUnderlierPosFieldFromValue(Object value){
		// Field id 395. The field starts covered, and only a parsed position of exactly 1 switches
		// it to uncovered.
		OEFieldCoverOrUnCover field = new OEFieldCoverOrUnCover(395,false);
		field.setCovered();
		int position = getUnderlierPosIntFromValue(value);
		if(position == 1)
			field.setUncovered();
		return field;
	}
	/**
	 * Parses the given value and returns an integer representing the position flag
	 * (1 for uncovered, 0 for covered).
	 */
	 
	public static int getUnderlierPosIntFromValue(Object value){
		int position = 0;
		if(value != null) {
			// OEFieldLong values, including every OEFieldBoolean, are read through getInteger
			// before the generic Number check.
			if(value instanceof OEFieldLong) {
				position = ((OEFieldLong)value).getInteger();
			} else {
				if(value instanceof Boolean){
					boolean bvalue = ((Boolean) value).booleanValue();
					if(bvalue)
						position = 1;
				} else {
					if(value instanceof Number) {
						// Fractions truncate, so 1.9 gives 1.
						position = ((Number)value).intValue();
					} else {
						// Any other object counts as uncovered only if it matches the uncover
						// string, ignoring case. Anything else, including the cover string, gives
						// 0.
						String str = value.toString();
						if(str!=null && str.equalsIgnoreCase(OrderEntryFieldStrings.BOOLEAN_UNCOVER_STRING))
							position = 1;
					}
				}
			}
		}
		// Out-of-range input clamps to covered, so 2 or -1 yields 0. Null input also yields 0.
		if(position != 1 && position!= 0)
			position = 0;
		return position;
	}

}
