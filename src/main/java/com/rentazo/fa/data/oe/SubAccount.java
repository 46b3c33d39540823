/*
 * A sub-account with a name, display name, memo and three custom texts. Equality and hash code
 * depend only on the system key, which is generated on first request from a counter shared by all
 * instances. BLANK_SUB_ACCOUNT is a shared placeholder with key "0" that reports itself as the
 * none entry.
 */
package com.rentazo.fa.data.oe;

import java.util.concurrent.atomic.AtomicLong;

public class SubAccount implements Cloneable {

	/**
	 * Seeded with the time at class load; for a seed of 1000, the first generated key is
	 * "{#}1001".
	 */
	private static final AtomicLong SEQUENCE_IDS = new AtomicLong(System.currentTimeMillis());

	public static final String SYSTEM_KEY_PREFIX = "{#}";
	/**
	 * An anonymous subclass, so equals, which compares classes, never matches it against a plain
	 * SubAccount even with the same key.
	 */
	public static final SubAccount BLANK_SUB_ACCOUNT = new SubAccount(null, "", null, null, null, null) {
		@Override
		public boolean isNoneSubAccount() {
			return true;
		}
	};

	static {
		// Set here so getSystemKey never spends a counter value on the placeholder.
		BLANK_SUB_ACCOUNT.setSystemKey("0");
	}

	private String systemKey;
	private String name;
	private String displayName;
	private String memo;
	private String customText1;
	private String customText2;
	private String customText3;

	public SubAccount() {
	}

	public SubAccount(String name, String displayName, String memo, String customText1, String customText2, String customText3) {
		setName(name);
		setDisplayName(displayName);
		setMemo(memo);
		setCustomText1(customText1);
		setCustomText2(customText2);
		setCustomText3(customText3);
	}

	public boolean isNoneSubAccount() {
		return false;
	}

	/**
	 * Forcing a new key changes equals and hashCode, so an instance should not be rekeyed while it
	 * sits in a hash-based collection.
	 */
	public void initSystemKey(boolean forceNewKey) {
		if (systemKey == null || forceNewKey) {
			long keyNum = SEQUENCE_IDS.incrementAndGet();
			systemKey = SYSTEM_KEY_PREFIX + Long.toString(keyNum);
		}
	}

	public String getSystemKey() {
		initSystemKey(false);
		return systemKey;
	}

	public void setSystemKey(String systemKey) {
		this.systemKey = systemKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// A blank name is kept as "", while the other text fields turn blank input into null.
		this.name = cleanString(name, false);
	}

	public void setDisplayName(String displayName) {
		this.displayName = cleanString(displayName, true);
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayName(boolean returnNameIfNoDisplayName) {
		String str = getDisplayName();
		if (str == null && returnNameIfNoDisplayName) {
			str = getName();
		}
		return str;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = cleanString(memo, true);
	}

	public String getCustomText1() {
		return customText1;
	}

	public void setCustomText1(String customText1) {
		this.customText1 = cleanString(customText1, true);
	}

	public String getCustomText2() {
		return customText2;
	}

	public void setCustomText2(String customText2) {
		this.customText2 = cleanString(customText2, true);
	}

	public String getCustomText3() {
		return customText3;
	}

	public void setCustomText3(String customText3) {
		this.customText3 = cleanString(customText3, true);
	}

	private String cleanString(String str, boolean emptyIsNull) {
		if (str != null) {
			str = str.trim();
			if (str.length() == 0 && emptyIsNull) {
				str = null;
			}
		}
		return str;
	}

	@Override
	public String toString() {
		String str = getDisplayName(true);
		if (str == null) {
			str = "";
		}
		return str;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		String key = getSystemKey();
		result = prime * result + (key == null ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		String thisKey = getSystemKey();
		String otherKey = ((SubAccount) obj).getSystemKey();

		if (thisKey == null) {
			return (otherKey == null);
		}
		return thisKey.equals(otherKey);
	}

	/**
	 * Shallow copy keeping the same system key, so the copy equals the original.
	 */
	@Override
	public Object clone() {
		Object copy = null;
		try {
			copy = super.clone();
			
		} catch (CloneNotSupportedException e) {
			// ignore
		}
		return copy;
	}
}
