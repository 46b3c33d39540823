package com.rentazo.fa.data.oe;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Creates the typed field for a field id read off the wire. Ids with a field class of their own
 * are listed here; the others take their type from the prefix of their constant name in
 * {@link OEMessageInfo} (sz string, i and l integer, d double, b boolean, sOE_..DATETIME date time,
 * sOE_..DATE date, sOE_..TIME time). Unknown ids give raw data fields.
 */
public final class OEFieldFactory {

	private static final Map<Integer, BiFunction<Integer, byte[], OEField>> CREATORS = new HashMap<>();

	static {
		// the generic types first, from the constant names ...
		for (Field field : OEMessageInfo.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
				continue;
			}
			final BiFunction<Integer, byte[], OEField> creator = creatorForName(field.getName());
			if (creator == null) {
				continue;
			}
			try {
				CREATORS.putIfAbsent(field.getInt(null), creator);
			} catch (IllegalAccessException e) {
				// not a readable constant
			}
		}

		// ... then the ids with a field class of their own
		CREATORS.put(1, OEFieldNumFields::new);
		CREATORS.put(13, OEFieldDate::new);
		CREATORS.put(14, OEFieldTime::new);
		CREATORS.put(17, OEFieldOrderID::new);
		CREATORS.put(25, OEFieldAction::new);
		CREATORS.put(26, OEFieldTradeType::new);
		CREATORS.put(27, OEFieldOrderType::new);
		CREATORS.put(29, OEFieldExchange::new);
		CREATORS.put(30, OEFieldRestrictions::new);
		CREATORS.put(31, OEFieldTerm::new);
		CREATORS.put(61, OEFieldPrice::new);
		CREATORS.put(62, OEFieldPrice::new);
		CREATORS.put(24615, OEFieldPrice::new);
		CREATORS.put(65298, OEFieldPrice::new);
		CREATORS.put(87, OEFieldAccountType::new);
		CREATORS.put(127, OEFieldOrderFlag::new);
		CREATORS.put(142, OEFieldDestination::new);
		CREATORS.put(150, OEFieldTreePath::new);
		CREATORS.put(186, OEFieldProactive::new);
		CREATORS.put(216, OEFieldDestinationTypeInfo::new);
		CREATORS.put(349, OEFieldDestinationTypeInfo::new);
		CREATORS.put(368, OEFieldStrategyGroup::new);
		for (int paramFieldID = 469; paramFieldID <= 472; paramFieldID++) {
			CREATORS.put(paramFieldID, OEFieldUserDefParam::new);
		}
		CREATORS.put(571, OEFieldSymbolAltId::new);
		CREATORS.put(787, OEFieldSubscribedSymbol::new);
		CREATORS.put(1344, OEFieldInstrumentType::new);
		CREATORS.put(1397, OEFieldOptionExerciseType::new);
		CREATORS.put(24838, OEFieldNetAveragePrice::new);
		CREATORS.put(245, OEFieldSecurityType::new);
		CREATORS.put(376, OEFieldOptionOpenClosed::new);
		CREATORS.put(378, OEFieldPutOrCall::new);
		CREATORS.put(504, OEFieldSymbolPrice::new);
		CREATORS.put(537, OEFieldTime::new);
		CREATORS.put(570, OEFieldSubscribedSymbol::new);
		CREATORS.put(672, OEFieldMessage::new);
		CREATORS.put(1275, OEFieldMessage::new);
		CREATORS.put(717, OEFieldPortfolioId::new);
		CREATORS.put(1221, OEFieldDateTime::new);
		CREATORS.put(1722, OEFieldAllocationStatus::new);
		CREATORS.put(38163, OEFieldDateTime::new);
		CREATORS.put(38168, OEFieldDateTime::new);
		CREATORS.put(65344, OEFieldSolicited::new);
		CREATORS.put(65402, OEFieldTrend::new);
		CREATORS.put(65454, OEFieldTrendPlusMinus::new);
	}

	private OEFieldFactory() {
	}

	private static BiFunction<Integer, byte[], OEField> creatorForName(String name) {
		if (name.startsWith("szOE")) {
			return OEFieldString::new;
		}
		if (name.startsWith("sOE")) {
			if (name.contains("DATETIME")) {
				return OEFieldDateTime::new;
			}
			if (name.contains("DATE")) {
				return OEFieldDate::new;
			}
			if (name.contains("TIME")) {
				return OEFieldTime::new;
			}
			return null;
		}
		if (name.startsWith("iOE") || name.startsWith("lOE")) {
			return OEFieldLong::new;
		}
		if (name.startsWith("dOE")) {
			return OEFieldDouble::new;
		}
		if (name.startsWith("bOE")) {
			return OEFieldBoolean::new;
		}
		return null;
	}

	/**
	 * @param fieldID field id
	 * @param data field data, may be null for an empty field
	 * @return the typed field
	 */
	public static OEField createField(int fieldID, byte[] data) {
		final BiFunction<Integer, byte[], OEField> creator = CREATORS.get(fieldID);
		if (creator != null) {
			try {
				return creator.apply(fieldID, data);
			} catch (RuntimeException e) {
				// data that does not fit the type is kept raw
			}
		}
		return new OEFieldData(fieldID, data);
	}

	/**
	 * @param fieldID field id
	 * @param buffer buffer positioned at the field data
	 * @param dataLen number of data bytes, read off the buffer
	 * @return the typed field
	 */
	public static OEField createField(int fieldID, ByteBuffer buffer, int dataLen) {
		final byte[] data = new byte[dataLen];
		buffer.get(data);
		return createField(fieldID, data);
	}
}
