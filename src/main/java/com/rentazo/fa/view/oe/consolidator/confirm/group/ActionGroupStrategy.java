/*
 * Decides how messages are keyed. getKey(target) builds a new key of the configured ActionGroupKey
 * subclass by reflection, and getGroupComparator gives the order for the resulting groups, falling
 * back to a shared default comparator when none is set.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;

import java.lang.reflect.Constructor;

public class ActionGroupStrategy {

	private static final Class<?>[] CONSTRUCTOR_PARAMS = { OrderConfirmMessage.class };

	public static final Class<?> DEFAULT_KEY_CLASS = SideActionGroupKey.class;

	public static final SideGroupComparator DEFAULT_GROUP_COMPARATOR = new SideGroupComparator();

	private Class<?> keyClass;

	private SideGroupComparator groupComparator;

	private ActionGroupKey key;

	public ActionGroupStrategy() {
		setKeyClass(DEFAULT_KEY_CLASS);
	}

	public ActionGroupStrategy(Class<?> keyClass) {
		setKeyClass(keyClass);
	}

	public ActionGroupKey getKey() {
		return key;
	}

	/**
	 * The key class needs a public constructor that takes one OrderConfirmMessage; if that
	 * constructor is missing or throws, the stack trace is printed and null is returned.
	 */
	public ActionGroupKey getKey(OrderConfirmMessage target) {
		Class<?> c = getKeyClass();
		try {
			Constructor<?> constr = c.getConstructor(CONSTRUCTOR_PARAMS);
			return (ActionGroupKey) constr.newInstance(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Class<?> getKeyClass() {
		return keyClass == null ? DEFAULT_KEY_CLASS : keyClass;
	}

	/**
	 * Rejects null and any class that is not an ActionGroupKey type, so after construction the key
	 * class is never null.
	 */
	public void setKeyClass(Class<?> keyClass) {
		if (keyClass != null && (ActionGroupKey.class.isAssignableFrom(keyClass))) {
			this.keyClass = keyClass;
		} else {
			throw new IllegalArgumentException("keyClass must be a type of ActionGroupKey subclass");
		}
	}

	public SideGroupComparator getGroupComparator() {
		return this.groupComparator == null ? DEFAULT_GROUP_COMPARATOR : groupComparator;
	}

	public void setGroupComparator(SideGroupComparator groupComparator) {
		this.groupComparator = groupComparator;
	}

}
