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
 * sOE_..DATE date, sOE_..TIME time), where the OE names win over the others of the same id. Ids
 * with no such constant, or read as another type than their constant's, are listed with the type
 * their readers ask for. Unknown ids give raw data fields.
 */
public final class OEFieldFactory {

	private static final Map<Integer, BiFunction<Integer, byte[], OEField>> CREATORS = new HashMap<>();

	static {
		// the generic types first, from the constant names ...
		for (String names : new String[] { "[a-z]+OE.*", ".*" }) {
			for (Field field : OEMessageInfo.class.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class || !field.getName().matches(names)) {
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

		// ... and the ids typed by their readers
		putAll(OEFieldLong::new, 55, 397, 438, 443, 495, 805, 900, 4450, 5906, 5957, 5961, 14088, 14101, 14102, 14120, 14121,
				24578, 24581, 24591, 24607, 24616, 24638, 24639, 24640, 24842, 65494, 65497, 65505);
		putAll(OEFieldString::new, 360, 411, 421, 440, 441, 459, 460, 467, 476, 521, 901, 902, 903, 908, 1128, 1129, 1814, 4353,
				4416, 5889, 5890, 5895, 5897, 5902, 5905, 5926, 5956, 5967, 6001, 6401, 6403, 8194, 14104, 14105, 14112,
				14119, 14128, 14129, 14130, 14132, 14137, 14138, 24585, 24633);
		putAll(OEFieldDouble::new, 4417, 4418, 4419, 5912, 5953, 5954, 14082, 14091, 14103, 24590, 24594, 24602, 65309);
		putAll(OEFieldPrice::new, 63, 68, 894, 24595, 24597, 24601, 24620, 24843, 24844, 65297, 65298, 65322);
		putAll(OEFieldBoolean::new, 163, 17936);
		CREATORS.put(253, OEFieldOrderID::new);
		CREATORS.put(1330, OEFieldAccountFlags::new);
		CREATORS.put(5891, OEFieldAccountsList::new);
		CREATORS.put(5955, OEFieldDateTime::new);
		// the IOI's sent and valid-until times and the IOI server's time (tIOI_...)
		putAll(OEFieldDateTime::new, 629, 630, 646);
	}

	private OEFieldFactory() {
	}

	private static void putAll(BiFunction<Integer, byte[], OEField> creator, int... fieldIDs) {
		for (int fieldID : fieldIDs) {
			CREATORS.put(fieldID, creator);
		}
	}

	private static BiFunction<Integer, byte[], OEField> creatorForName(String name) {
		if (name.matches("sz[A-Z].*")) {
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
		if (name.matches("[il][A-Z].*")) {
			return OEFieldLong::new;
		}
		if (name.matches("d[A-Z].*")) {
			return OEFieldDouble::new;
		}
		if (name.matches("b[A-Z].*")) {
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
