/*
 * Reads and writes a customer field's per-symbol value without storing it. Every accessor looks up
 * a CustomerFieldValueContainer in the CustomerFieldCollection singleton by user and domain, the
 * parent's TSymInfo and the attribute ID, then delegates to it. When no container exists, reads
 * give null, an empty string or false. setValue instead finds or creates a container keyed by user
 * data, TSymInfo and the ID passed to setCustomerFieldID.
 */
package com.rentazo.fa.data;

import akka.actor.ActorRef;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.customerfields.CustomerFieldCollection;
import com.rentazo.util.UserContext;

/**
 * 
 * This class serves to hold a particular symbol's value for
 * a customer field.
 */
public class CustomerFieldAD extends SymbolAttributeData
{
	/**
	 * Resolved lazily from the user data and kept once found.
	 */
	private UserAndDomain userAndDomain;
	private CustomerFieldID customerFieldID;
	
	/**
	 * Compare to implementation this should call
	 * the compareTo of whatever object we are holding.
	 */
	public int compareTo(final Object inObject) 
	{
        // Anything that is not a CustomerFieldAD gives -1. Values are cast to Comparable
        // unchecked, so a non-Comparable value raises ClassCastException. Nulls sort first: null
        // against 5 gives -1, 5 against null gives 1, and two nulls give 0.
        int compareValue = -1;
        if (inObject instanceof CustomerFieldAD) 
        {
            final CustomerFieldAD inAttribute = (CustomerFieldAD)inObject;
            final Comparable<Object> inValue = (Comparable<Object>)inAttribute.getValue();
            final Comparable<Object> myValue = (Comparable<Object>)getValue();
            if (myValue == null || inValue == null)
            {
                compareValue = (myValue == null) ? ((inValue == null) ? 0 : -1) : 1;
            }
            else
            {
                compareValue = myValue.compareTo(inValue);
            }
        }
        return compareValue;
	}
	
	/**
	 * Get value will pull current value from CustomerFieldCollection.
	 */
	public Object getValue() {
		// Each call repeats the collection lookup, so the result reflects the container's current
		// value rather than one taken earlier.
		Object returnValue = null;
		final CustomerFieldValueContainer customerAttribute = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
		if(customerAttribute != null) {
			returnValue = customerAttribute.getValue();
		}
		return returnValue;
	}
	
	/**
	 * Get value will pull current value from CustomerFieldCollection.
	 */
	public Object getValue(CustomerFieldCompanyID companyID)
	{
		Object returnValue = null;
		final CustomerFieldValueContainer customerAttribute = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
		if(customerAttribute != null)
		{
			returnValue = customerAttribute.getValue(companyID);
		}
		return returnValue;
	}
	
	/**
	 * Get Previous value will pull from the CustomerFieldCollection.
	 */
	public Object getPreviousValue() {
		Object returnValue = null;
		final CustomerFieldValueContainer customerAttribute = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
		if(customerAttribute != null) {
			returnValue = customerAttribute.getPreviousValue();
		}
		return returnValue;
	}
	
	public String toString(final UserContext userContext) {
		// Returns an empty string, not null, when no container exists.
		String returnValue = "";
		final CustomerFieldValueContainer customerAttribute = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
		if(customerAttribute != null) {
			returnValue = customerAttribute.toString(userContext);
		}
		return returnValue;
	}

  public String toString() {
    String returnValue = "";
    final CustomerFieldValueContainer customerAttribute = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
    if(customerAttribute != null) {
      returnValue = customerAttribute.toString();
    }
    return returnValue;
  }
	
	/**
	 * Customer Values will always be set to true because thats why this class is here.
	 */
	public boolean isCustomerField()
	{
		return true;}
	
	/**
	 * The attribute ID is the key for every read lookup, while setValue keys by CustomerFieldID
	 * instead.
	 */
	private int getIntID() {
		return getID().getAttributeID();
	}
	
	public SymbolAttributeData getAttributeData(final CustomerFieldCompanyID companyID)
	{
		SymbolAttributeData finalValue = null;
		final CustomerFieldValueContainer valueContainer = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
		if(valueContainer != null) {
			finalValue = valueContainer.getAttributeData(companyID);
		}
		return finalValue;
	}
	
	public Double getDoubleValue()	{
		Double finalValue = null;
		final CustomerFieldValueContainer valueContainer = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
		if(valueContainer != null) {
			finalValue = valueContainer.getDoubleValue();
		}
		return finalValue;
	}
	
	public MultiValuedAD getMultiValuedAttributeData(final CustomerFieldCompanyID companyID) {
		MultiValuedAD finalValue = null;
		final CustomerFieldValueContainer valueContainer = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
		
		if(valueContainer != null) {
			finalValue = valueContainer.getMultiValuedAttributeData(companyID);
		}
		
		return finalValue;
	}
	
	private UserAndDomain getUserAndDomain()
	{
		// While getUserData returns null, this stays null and is retried on the next call, and
		// lookups pass a null user key.
		if(userAndDomain == null && getUserData() != null) {
			userAndDomain = getUserData().getUserAndDomain();
		}
		return userAndDomain;
	}
	
	private TSymInfo getTSymInfo()
	{
		// Returns null without a parent. Otherwise the parent's TSymInfo is mapped through
		// getRentazoTSymInfo, so lookups use that form of the symbol.
		TSymInfo tSymInfo = null;
		if(getParent() != null) {
			tSymInfo = getParent().getTSymInfo();
			if(tSymInfo != null) {
				tSymInfo = tSymInfo.getRentazoTSymInfo();
			}
		}
		return tSymInfo;
	}

	public void notifyOnValueReturned(final ActorRef symbolProvider)
	{
		final CustomerFieldValueContainer valueContainer = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
		if(valueContainer != null) {
			valueContainer.notifyOnValueReturned(symbolProvider);
		}
	}
	
	public void setValue(final Integer value, final CustomerFieldCompanyID companyID, final boolean display) {
		// When the collection returns no container, a new one built from the same keys receives
		// the value. Either way the local update time is stamped afterwards.
		CustomerFieldValueContainer valueContainer = CustomerFieldCollection.getInstance().getOrCreateValueContainer(getUserData(), getTSymInfo(), getCustomerFieldID());
		if(valueContainer == null) {
			valueContainer = new CustomerFieldValueContainer(getUserData(), getTSymInfo(), getCustomerFieldID());
		}
		valueContainer.setValue(value, companyID, display);
		setLastUpdateLocalTime(System.currentTimeMillis());
	}

	public void setCustomerFieldID(final CustomerFieldID customerFieldID) {
		this.customerFieldID = customerFieldID;
	}
	
	private CustomerFieldID getCustomerFieldID() {
		return customerFieldID;
	}
	
	/**
	 * Whether the value container for this customer field
	 * has returned a value.
	 */
	public boolean getHasValueReturned() {
		boolean valueReturned = false;
		final CustomerFieldValueContainer valueContainer = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
		if(valueContainer != null) {
			valueReturned = valueContainer.getHasValueReturned();
		}
		return valueReturned;
	}
	
	/**
	 * This will let us know if an attribute is a number attribute.
	 */
	public boolean isNumberAttribute() {
		// Reports false when no container exists, so a field with no stored value is treated as
		// non-numeric.
		boolean isNumber = false;
		final CustomerFieldValueContainer valueContainer = CustomerFieldCollection.getInstance().getValueContainer(getUserAndDomain(), getTSymInfo(), getIntID());
		if(valueContainer != null) {
			isNumber = valueContainer.isNumberAttribute();
		}
		return isNumber;
	}
}
