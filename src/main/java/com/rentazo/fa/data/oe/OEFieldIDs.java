/*
 * Keeps one shared Integer per int constant of OEField, so each declared id boxes to the same
 * instance. createFieldMap reads the constants found by OEField.getConstantFields through
 * reflection into an immutable int-keyed map, held by a nested holder class. valueOf looks ids up
 * in that map, and the constants below call it during class initialization, so the map is built
 * then.
 */
package com.rentazo.fa.data.oe;

import java.lang.reflect.Field;

import org.eclipse.collections.api.map.primitive.ImmutableIntObjectMap;
import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;

/**
 * The OEFieldIDs class holds Integer versions of OE field ids. The instances are shared: {@link #valueOf(int)}
 * returns the Integer registered for each constant field id of {@link OEField}.
 */
public class OEFieldIDs {
	/**
	 * Each constant goes through valueOf, so when OEField declares the same id this is the very
	 * instance stored in the map.
	 */
	public static final Integer iOE_MESSAGE_TYPE_MASK = valueOf(681);
	public static final Integer iOE_TTYPE = valueOf(26);
	public static final Integer iOE_OTYPE = valueOf(27);
	public static final Integer szOE_DEST = valueOf(42);
	public static final Integer szOE_CURRENCY = valueOf(348);
	public static final Integer szOE_SYMBOL = valueOf(19);
	public static final Integer szOE_USER_NAME = valueOf(9);
	public static final Integer szMSG_KEY = valueOf(26931);
	public static final Integer szOE_MAIN_ORDER_ID = valueOf(253);
	public static final Integer iOE_SECURITY_TYPE = valueOf(245);
	public static final Integer dOE_PRICE = valueOf(61);
	public static final Integer dOE_PRICE_TRADE = valueOf(62);
	public static final Integer iOE_CONTRACT_SIZE = valueOf(1298);
	public static final Integer iOE_SHARES_LEAVES = valueOf(37);
	public static final Integer iOE_SHARES_CUMULATIVE = valueOf(438);
	public static final Integer iDAY_SHARES_COMPLETE = valueOf(26954);
	public static final Integer iOE_ACTION = valueOf(25);
	public static final Integer iOE_SHARES_TRADE = valueOf(36);
	public static final Integer iOE_SHARES = valueOf(22);
	public static final Integer iOE_OPTIONS_CONTRACTS = valueOf(65369);
	public static final Integer POS_ORIGINAL_QTY = valueOf(24638);
	public static final Integer iOE_POSITION = valueOf(65284);
	public static final Integer iOE_LONGSIDE_POSITION = valueOf(65388);
	public static final Integer iOE_SHORTSIDE_POSITION = valueOf(65389);
	public static final Integer dOE_LEG_RATIOQTY = valueOf(674);
	public static final Integer iOE_PUT_OR_CALL = valueOf(378);
	public static final Integer sOE_DATETIME = valueOf(110);
	public static final Integer dOE_TIME = valueOf(65091);
	public static final Integer dOE_TIME_DATE = valueOf(65103);
	public static final Integer dOE_GMT_TIME = valueOf(65092);
	public static final Integer iOE_CALCULATED_LEAVES = valueOf(36872);
	public static final Integer iOE_CALCULATED_PENDING = valueOf(36877);
	public static final Integer iOE_CALCULATED_COMPLETED = valueOf(36876);
	public static final Integer iOE_CALCULATED_EXPOSED = valueOf(36871);
	public static final Integer iOE_ANUMBER = valueOf(60);
	public static final Integer szOE_ACCOUNT = valueOf(24);
	public static final Integer iOE_AUM_ACCOUNT = valueOf(61746);
	public static final Integer iOE_ATYPE = valueOf(87);
	public static final Integer POS_AVERAGE_PRICE = valueOf(24601);
	public static final Integer dOE_TOTAL_AVERAGE_PRICE = valueOf(36870);
	public static final Integer MLS_REALIZED_SPREAD_PRICE = valueOf(426);
	public static final Integer MLS_SPREAD_PRICE = valueOf(360);
	public static final Integer iOE_HELD_STATE = valueOf(892);
	public static final Integer POS_PERCENT_COMPLETE = valueOf(24639);
	public static final Integer iPORTFOLIO_TARGET_STATE = valueOf(36904);
	public static final Integer bPORTFOLIO_TARGET_ACCEPTED = valueOf(36905);

	private OEFieldIDs() {

	}

	private static class LazyOEFieldIDs {
		/**
		 * The JVM initializes this nested class only when getOEFieldIDs first reads it, so the map
		 * is built once under class initialization locking.
		 */
		static final ImmutableIntObjectMap<Integer> oeFieldIDs = createFieldMap();

	}

	static ImmutableIntObjectMap<Integer> getOEFieldIDs() {
		return LazyOEFieldIDs.oeFieldIDs;
	}

	private static ImmutableIntObjectMap<Integer> createFieldMap() {
		Field[] fields = OEField.getConstantFields();
		// Sized to the number of constant fields; a repeated id simply replaces the entry for that
		// key.
		IntObjectHashMap<Integer> fieldIDs = new IntObjectHashMap<Integer>( fields.length );

		int  fieldId;
		for( int i=0;i<fields.length;i++){
			Field field = fields[i];
			try {
				// Field.getInt ignores its argument for static fields, so passing the Field itself
				// works for the constants; a field whose type cannot widen to int throws
				// IllegalArgumentException and is skipped.
				fieldId = field.getInt( field );
				// Key and value are the same id, and this boxed value is the instance valueOf
				// hands out.
				fieldIDs.put( fieldId, fieldId );
			} catch (IllegalArgumentException | IllegalAccessException e) {

			}
		}

		// The immutable copy cannot change after initialization, so lookups need no locking.
		return fieldIDs.toImmutable();
	}

	public static Integer valueOf( int oeFieldId ) {
		Integer integerId = getOEFieldIDs().get( oeFieldId );
		// Ids that OEField does not declare fall back to autoboxing, which may give an equal but
		// distinct Integer, so compare results with equals rather than ==.
		if( integerId == null )
			integerId = oeFieldId;
		return integerId;
	}



}
