package com.rentazo.fa.data.oe;

import com.google.common.base.Joiner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Helpers for fields: the terse names used in the one-line message log and their reverse lookup,
 * and small conversions used in streams.
 */
public final class OEFields {

	/** joins a terse field name and its value */
	public static final Joiner FIELD_JOINER = Joiner.on(": ");

	/** the int value of a long field */
	public static final Function<OEFieldLong, Integer> FTOI = field -> field == null ? null : field.getInteger();

	/** constant name to field id, built on first use */
	private static volatile Map<String, Integer> idsByName;

	private OEFields() {
	}

	/**
	 * @param fieldId field id
	 * @return a function making a string field of this id from its value
	 */
	public static Function<String, OEField> stof(final int fieldId) {
		return value -> new OEFieldString(fieldId, value);
	}

	/**
	 * @param fieldId field id
	 * @return the constant name of the field, or its number when it has no name
	 */
	public static String guessTerseFieldName(final Integer fieldId) {
		final String name = OEField.getFieldNameText(fieldId);
		return name.isEmpty() ? String.valueOf(fieldId) : name;
	}

	/**
	 * @param type the type field of a message
	 * @return the terse name of the type with its value
	 */
	public static String terseType(final OEField type) {
		if (type == null) {
			return "";
		}
		return FIELD_JOINER.join(guessTerseFieldName(type.getFieldId()), type.getTerseValue());
	}

	/**
	 * Reverse of {@link #guessTerseFieldName(Integer)}.
	 *
	 * @param name constant name of a field, or several names of it joined by ", "
	 * @return its field id, or -1 when no constant has this name
	 */
	public static int fieldIdOf(final String name) {
		if (name == null) {
			return -1;
		}
		Map<String, Integer> map = idsByName;
		if (map == null) {
			map = new HashMap<>();
			for (final Field field : OEField.getConstantFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
					try {
						map.putIfAbsent(field.getName(), field.getInt(null));
					} catch (IllegalAccessException e) {
						// not a readable constant
					}
				}
			}
			idsByName = map;
		}
		// guessTerseFieldName gives every constant name of an id, joined by ", ": any one names it
		final Integer id = map.get(name.split(",")[0].trim());
		return id == null ? -1 : id;
	}

	/**
	 * Compares the fields of one id in two messages; a missing field sorts first.
	 *
	 * @return negative, zero or positive as left's field is less than, equal to or greater than
	 *         right's
	 */
	public static int compareFields(final Integer fieldId, final OrderMessage left, final OrderMessage right) {
		final OEField leftField = left.getOEField(fieldId);
		final OEField rightField = right.getOEField(fieldId);
		if (leftField == null || rightField == null) {
			return (leftField == null ? 0 : 1) - (rightField == null ? 0 : 1);
		}
		return leftField.compareTo(rightField);
	}
}
