/*
 * Provides derived string fields that belong to a symbol and are computed from other fields of
 * that symbol. Subclasses supply calculateData and the ids of the fields they depend on. getValue
 * uses those ids to pull the widget's own last-update time forward to the newest dependency time,
 * so change detection keyed on that time treats the widget as updated whenever an input moves.
 * checkSubscribeFieldDependencies subscribes inputs the parent does not hold yet. Static helpers
 * compare doubles within a fixed tolerance and read numeric fields, yielding NaN or null when a
 * field is absent or not numeric.
 */
package com.rentazo.html.widget;

import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;

public abstract class WidgetAD extends StringAD {

	public WidgetAD(int inID, String name) {
		super(inID);
		this.fieldName = name;
	}
	
	public WidgetAD(SymbolData parent, int inID, String name) {
		super(parent, inID);
		this.fieldName = name;
	}
	
	public abstract Object calculateData();
	
	public abstract int[] getFieldDependencies();
	
	public long getTemporaryColoringEndTimestamp() { return 0; }
	
	private String fieldName;
	
	/**
	 * Returns the field name itself, not calculated data; the call matters for its side effect of
	 * refreshing the update time, which stays as is when there is no parent.
	 */
	public Object getValue() {
		SymbolData symbolData = getParent();
		if ( symbolData != null )
			checkFieldDependencyTimestamps(symbolData);
		return fieldName;
	}
	
    public String getFieldName() {
		return fieldName;
	}

	/**
	 * The update time only moves forward. With its own time 100 and dependency times 90 and 150 it
	 * becomes 150, while dependencies all older than 100 leave it untouched. Absent attributes are
	 * skipped, and a null or empty dependency list does nothing.
	 */
	public void checkFieldDependencyTimestamps(SymbolData symbolData) {
		int dependencies[] = getFieldDependencies();
		if ( dependencies != null && dependencies.length > 0 ) {
			long currentTimestamp = super.getLastUpdateLocalTime();
			long newestTimestamp = currentTimestamp;
			for ( Integer fieldIdInt : dependencies ) {
				SymbolAttributeData attr = symbolData.getAttribute(fieldIdInt);
				if ( attr != null ) {
					boolean isNormalField = !(attr instanceof CustomAD) && !(attr instanceof CustomerFieldAD);
					if ( isNormalField )
		                attr.getValue(); // read regular fields before checking their update time
					long attrUpdatedTime = attr.getLastUpdateLocalTime(); 
					if ( attrUpdatedTime > newestTimestamp )
						newestTimestamp = attrUpdatedTime;
				}
			}
			if ( newestTimestamp > currentTimestamp ) {
			    super.setLastUpdateLocalTime(newestTimestamp);
			}
		}
	}

	/**
	 * Only ids that have no attribute yet are subscribed, and ids that FieldIDList does not know
	 * are passed over without error.
	 */
	public void checkSubscribeFieldDependencies(SymbolData symbolData) {
		int dependencies[] = getFieldDependencies();
		if ( dependencies != null && dependencies.length > 0 ) {
			for ( Integer fieldIdInt : dependencies ) {
				SymbolAttributeData attr = symbolData.getAttribute(fieldIdInt);
				if ( attr == null ) {
					FieldID fieldID = FieldIDList.get(fieldIdInt);
					if ( fieldID != null ) {
						symbolData.subscribeFID(fieldID);
						attr = symbolData.getAttribute(fieldIdInt);
					}
				}
			}
		}
	}
	
	// epsilon
	private static final double EPSILON = 0.0000001;
	
	/**
	 * isZero treats anything within plus or minus 1e-7 as zero. Likewise isGT(1.00000005, 1.0) is
	 * false because the difference of 5e-8 does not exceed EPSILON.
	 */
	public static boolean isZero(double value) {
		return value >= -EPSILON && value <= EPSILON;
	}
	
	public static boolean isGT(double value1, double value2) {
		double diff = value1 - value2;
		return diff > EPSILON;
	}
	
	public static boolean isLT(double value1, double value2) {
		double diff = value2 - value1;
		return diff > EPSILON;
	}
	
	// utility methods
	
	protected static double getFieldPrice(SymbolData symbolData, int attrId) {
		// NaN marks a missing or non-numeric field, so callers must test with Double.isNaN before
		// comparing.
		double value = Double.NaN;
		SymbolAttributeData attr = symbolData.getAttribute(attrId);
		if ( attr instanceof NumberAD )
			value = ((NumberAD)attr).getDoubleValue();
		return value;
	}
	
	protected static NumberAD getNumberField(SymbolData symbolData, int attrId) {
		SymbolAttributeData attr = symbolData.getAttribute(attrId);
		if ( attr instanceof NumberAD )
			return (NumberAD)attr;
		else
			return null;
	}
}
