/*
 * Wraps an enumeration field whose stored integer is an account category, translating between that
 * integer and the AccountCategoryEnum constants with their display strings. Reads go through
 * getCategory or the static getDisplayString, which look the value up and fall back to CUST when
 * no constant matches. Writes go through setCategory, which stores the constant's value and treats
 * null as CUST. The nested enum's lookup accepts an enum, a Number or a string, and tries display
 * text before the constant name.
 */
package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

public class OEFieldCustomerOrFirm extends OEFieldEnumeration {

    /**
     * Default Ctor.
     */
    protected OEFieldCustomerOrFirm() {
        super();
    }

    /**
     * Allow copy up ctor.
     * 
     * @param field
     */
    public OEFieldCustomerOrFirm(OEField field) {
        super(field);
    }

    /**
     * Constructor.
     * 
     * @param fieldID -
     *            the field id.
     * @param number -
     *            the value.
     */
    public OEFieldCustomerOrFirm(int fieldID, int number) {
        super(fieldID, number);
    }

    /**
     * Constructor.
     * 
     * @param fieldID
     *            Field ID to assign to the field.
     * @param data
     *            Data to assign to the field.
     * @see com.rentazo.fa.data.oe.OEFieldData#OEFieldData(int, byte[])
     */
    public OEFieldCustomerOrFirm(int fieldID, byte[] data) {
        super(fieldID, data);
    }

    /**
     * Constructor.
     * 
     * @param fieldID -
     *            the field id.
     * @param data -
     *            the data.
     * @param dataLen
     *            the data len.
     */
    public OEFieldCustomerOrFirm(int fieldID, ByteBuffer data, int dataLen) {
        super(fieldID, data, dataLen);
    }

    /**
     * 
     * @param fieldID
     * @param category
     */
    public OEFieldCustomerOrFirm(int fieldID, AccountCategoryEnum category) {
    	// Stores 0 first, and setCategory then overwrites it, so a null category still ends up as
    	// CUST's value 0.
    	super(fieldID, 0);
    	this.setCategory(category);
	}

	/**
     * Get a user friendly display string.
     */
    @Override
    public String getDisplayString() {
        return getDisplayString(this.getInteger());
    }

    /**
     * Get a user friendly display string for the given value.
     */
    public static String getDisplayString(int value) {
        AccountCategoryEnum category = AccountCategoryEnum.lookupValue(value);
        // An unmatched value such as 6, which no constant uses, displays as CUST's string rather
        // than as the number.
        if(category==null){
        	category = AccountCategoryEnum.getDefault();
        }
        return category.getDisplayString();
    }

	public void setCategory(AccountCategoryEnum category){
		if(category==null){
			// Mapping null to CUST keeps the stored integer one of the enum's values.
			category = AccountCategoryEnum.CUST;
		}
		super.setInteger(category.getValue());
	}

	public AccountCategoryEnum getCategory(){
		AccountCategoryEnum category= null;
		int value = this.getInteger();
		category = AccountCategoryEnum.lookupValue(value);
        if(category==null){
        	category = AccountCategoryEnum.getDefault();
        }
        return category;		
	}
	
	/**
	 * Declaration order differs from value order: CUST is 0, FIRM 1, FIRM_BD 2, CUST_BD 3, FIRM_MM
	 * 4, CUST_MM 5, PRIN 7 and NMEM 8, with 6 unused.
	 */
	public enum AccountCategoryEnum {
		
		CUST(OrderEntryFieldStrings.ACCT_CATEGORY_CUST, 0),
		CUST_BD(OrderEntryFieldStrings.ACCT_CATEGORY_CUST_BD, 3),
		CUST_MM(OrderEntryFieldStrings.ACCT_CATEGORY_CUST_MM, 5),
		FIRM(OrderEntryFieldStrings.ACCT_CATEGORY_FIRM, 1),
		FIRM_BD(OrderEntryFieldStrings.ACCT_CATEGORY_FIRM_BD, 2),
		FIRM_MM(OrderEntryFieldStrings.ACCT_CATEGORY_FIRM_MM, 4),
		PRIN(OrderEntryFieldStrings.ACCT_CATEGORY_PRIN, 7),
		NMEM(OrderEntryFieldStrings.ACCT_CATEGORY_NMEM, 8);

		private String displayString;

		private int value;

		private AccountCategoryEnum(String displayString, int value){
			this.displayString = displayString;
			this.value = value;
		}

		public static AccountCategoryEnum getDefault(){
			return AccountCategoryEnum.CUST;
		}

		public String getDisplayString(){
			return displayString;
		}

		public int getValue(){
			return value;
		}

		@Override
		public String toString(){
			return this.getDisplayString();
		}

		public static AccountCategoryEnum lookupDisplayString(String display){
			if(display!=null) {
				AccountCategoryEnum[] all = AccountCategoryEnum.values();
				for(AccountCategoryEnum item : all){
					// Matching ignores case, so any capitalisation of a display string finds its
					// constant.
					if(display.equalsIgnoreCase(item.getDisplayString())){
						return item;
					}
				}
			}
			return null;
		}

		public static AccountCategoryEnum lookupValue(int value){
			AccountCategoryEnum[] all = AccountCategoryEnum.values();
			for(AccountCategoryEnum item : all){
				// Linear scan over all constants; returns null on no match, and the callers above
				// substitute the default.
				if(value==item.getValue()){
					return item;
				}
			}
			return null;
		}

		public static AccountCategoryEnum lookup(Object obj){
			if(obj==null){
				return null;
			}
			AccountCategoryEnum category = null;
			try {
				if(obj instanceof AccountCategoryEnum){
					category = (AccountCategoryEnum)obj;
				} else {
					if(obj instanceof Number){
						// intValue truncates, so 3.9 becomes 3 and finds CUST_BD.
						int value = ((Number)obj).intValue();
						category = AccountCategoryEnum.lookupValue(value);
					} else {
						String str = obj.toString();
						category = AccountCategoryEnum.lookupDisplayString(str);
						if(category==null){
							// valueOf needs the exact constant name such as "FIRM_MM" and
							// otherwise throws IllegalArgumentException, which the catch below
							// turns into a printed stack trace and a null result.
							category = AccountCategoryEnum.valueOf(str);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return category;
		}
	}
}
