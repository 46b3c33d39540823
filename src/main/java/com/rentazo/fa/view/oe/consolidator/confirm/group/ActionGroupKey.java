/*
 * Builds a grouping key from chosen fields of an order-confirm message. A subclass names the field
 * IDs in getKeys, and the constructor copies each field the message has into a sorted multimap
 * from ID to values. equals and hashCode compare a text form of those values, while compareTo
 * compares titles ignoring case, so hash-based and sorted containers can treat the same two keys
 * differently. matches tests whether a message's values fall within the key's values.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

import com.google.common.collect.Multimaps;
import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.TreeMultimap;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;

public abstract class ActionGroupKey implements Comparable {
	public static final Comparator DEFAULT_TITLE_COMPARATOR = createTitleComparator();

	private static Comparator createTitleComparator() {
		return new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				ActionGroupKey key1 = (ActionGroupKey) o1;
				ActionGroupKey key2 = (ActionGroupKey) o2;
				return key1.getTitle().compareToIgnoreCase(key2.getTitle());
			}
		};
	}

	/**
	 * TreeMultimap keeps IDs in ascending order and each ID's values in OEField's natural order,
	 * so getKey, getTitle and getKeyValue always walk a fixed order.
	 */
	private SortedSetMultimap<Integer, OEField> properties = Multimaps.synchronizedSortedSetMultimap(TreeMultimap.create());

	public ActionGroupKey(OrderConfirmMessage target) {
		initializeProperties(target);
	}

	/**
	 * Runs from the constructor, so an override can already use the properties map, but none of
	 * its own class's instance fields are set yet.
	 */
	protected void initializeProperties(OrderConfirmMessage target) {
		Integer[] keys = getKeys();
		for (Integer key : keys) {
			OEField field = target.getField(key);
			if (field != null) {
				properties.put(key, field);

			}
		}
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ActionGroupKey) {

			ActionGroupKey other = (ActionGroupKey) obj;

			return this.getKey().equals(other.getKey());
		} else {
			return false;
		}
	}

	/**
	 * For every ID in the key, all of the message's values for that ID must be among the key's
	 * values; a key with no properties matches nothing. Example: the key holds {A} for ID 42; a
	 * message with {A} gives true, and one with {A, B} gives false.
	 */
	public boolean matches(OrderConfirmMessage target) {
		boolean matches = false;
		for (Integer key : properties.keySet()) {
			SortedSet<OEField> keyValues = properties.get(key);
			SortedSet<OEField> testValues = target.getFieldList(key);
			matches = keyValues.containsAll(testValues);
			if (!matches) {
				break;
			}
		}
		return matches;

	}

	/**
	 * Produces text such as "26=[x]" or "42=[a];1244=[b]", because each ID's values print as a
	 * set; two keys with the same IDs and values give the same text and so are equal.
	 */
	private String getKey() {
		StringBuffer sb = new StringBuffer();
		for (Integer key : properties.keySet()) {
			Object value = properties.get(key);
			value = value == null ? "null" : value.toString();
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(key).append("=").append(value);
		}
		return sb.toString();
	}

	/**
	 * Each ID's values come back as a set, so the title joins only the OEFieldString values with
	 * ", ", and other field types add nothing to it.
	 */
	public String getTitle() {
		StringBuffer sb = new StringBuffer();
		for (Integer key : properties.keySet()) {
			Object value = properties.get(key);
			if (value instanceof String) {
				if (sb.length() > 1) {
					sb.append(", ");
				}
				sb.append(value);

			} else if (value instanceof Set) {
				Set values = (Set) value;

				for (Object aValue : values) {
					if ((aValue instanceof OEFieldString)) {
						if (sb.length() > 0) {
							sb.append(", ");
						}

						sb.append(aValue.toString());

					}
				}
			} else {
				value = value == null ? "null" : value.toString();
				if (sb.length() > 1) {
					sb.append(", ");
				}

			}
		}
		return sb.toString();
	}

	/**
	 * Returns the smallest value stored for the ID, or null when the key has none.
	 */
	public OEField getKeyValue(Integer key) {
		SortedSet<OEField> values = properties.get(key);
		if (values.size() > 0) {
			return values.first();
		}
		return null;
	}

	public void setKeyValue(Integer key, OEField field) {
		if (key != null && field != null) {
			properties.put(key, field);
		}

	}

	public abstract Integer[] getKeys();

	@Override
	public int compareTo(Object o) {
		return DEFAULT_TITLE_COMPARATOR.compare(this, o);
	}
}
