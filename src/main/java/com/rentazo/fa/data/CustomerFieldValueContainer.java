/*
 * Holds the per-company values of one customer field for one symbol, keyed by
 * CustomerFieldCompanyID, and tracks when every company has answered. Incoming values and errors
 * go through getOrCreateAttributeData, which lazily builds one SymbolAttributeData of the field's
 * real class type per company key. A null key is replaced by the data source's home company in
 * getAttributeData and in every setter. Getters without a company argument, such as getValue, the
 * comparison methods and toString, read the home company's entry. The container completes when
 * addCompanyComplete has seen every connected company, or on error code 259, and it then sends
 * itself to any actor registered with notifyOnValueReturned.
 */
package com.rentazo.fa.data;

import akka.actor.ActorRef;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.util.StringOut;
import com.rentazo.util.UserContext;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class CustomerFieldValueContainer
{
	private final DataSource dataSource;
	private final TSymInfo tSymInfo;
	/**
	 * One attribute object per company key; entries are put only inside getOrCreateAttributeData,
	 * under a lock on this map, and removed only by clearAggrEntriesForCompany.
	 */
	private final HashMap<CustomerFieldCompanyID, SymbolAttributeData> attributeMap;
	private final CustomerFieldID customerFieldID;
	/**
	 * Upper-cased names of companies reported through addCompanyComplete, so matching against the
	 * connection's company list ignores case.
	 */
	private final HashSet<String> companiesWithValuesReturned;
	/**
	 * Only one actor is held; each call to notifyOnValueReturned replaces the previous one.
	 */
	private Optional<ActorRef> notifyRefOptional = Optional.empty();
	/**
	 * Set to true only by setAllValuesReturned and never cleared.
	 */
	private boolean allValuesReturned;

	public CustomerFieldValueContainer(DataSource dataSource, TSymInfo tSymInfo, CustomerFieldID inCustomerField)
	{
		this.dataSource = dataSource;
		this.tSymInfo = tSymInfo;
		customerFieldID = inCustomerField;
		attributeMap = new HashMap<>();
		companiesWithValuesReturned = new HashSet<>();
	}

	public void setErrorDescription(String inErrorDescription, CustomerFieldCompanyID inCompanyID)
	{
		// Creates the company's entry if it is absent, so a description can arrive before any
		// value.
		SymbolAttributeData symbolAttribute = getOrCreateAttributeData(inCompanyID);
		if (symbolAttribute != null)
		{
			symbolAttribute.setErrorDescription(inErrorDescription);
		}
	}

	public void setError(int inErrorCode, CustomerFieldCompanyID inCompanyID)
	{
		// Code 8217 first drops every aggregation-group entry for this company, and the entry for
		// inCompanyID is then fetched or recreated, so one that had an aggregation group starts
		// fresh. inCompanyID must be non-null on this path because its name is read directly.
		if (inErrorCode == 8217)
		{
			clearAggrEntriesForCompany(inCompanyID.getCompanyName());
		}

		SymbolAttributeData symbolAttribute = getOrCreateAttributeData(inCompanyID);
		if (symbolAttribute != null)
		{
			symbolAttribute.setError(inErrorCode);
			// Code 259 completes the container and notifies the actor at once, without waiting for
			// other companies.
			if (inErrorCode == 259)
			{
				setAllValuesReturned();
			}
		}
	}

	public void addCompanyComplete(String companyName)
	{
		// Upper-casing lets addCompanyComplete("acme") match "Acme" in the connection's list; each
		// call made after completion notifies the actor again.
		companiesWithValuesReturned.add(companyName.toUpperCase());
		if (haveAllCompaniesReturned())
		{
			setAllValuesReturned();
		}
	}

	/**
	 * Returns 0 when the home company has no entry yet.
	 */
	public int getError()
	{
		int error = 0;
		SymbolAttributeData symbolAttribute = getDefaultAttributeData();
		if (symbolAttribute != null)
		{
			error = symbolAttribute.getError();
		}
		return error;
	}

	public int getError(CustomerFieldCompanyID inCompanyID)
	{
		int error = 0;
		SymbolAttributeData symbolAttribute = getAttributeData(inCompanyID);
		if (symbolAttribute != null)
		{
			error = symbolAttribute.getError();
		}
		return error;
	}

	/**
	 * Returns an empty string rather than null when the company has no entry.
	 */
	public String getErrorDescription(CustomerFieldCompanyID inCompanyID)
	{
		String errorDescription = "";
		SymbolAttributeData symbolAttribute = getAttributeData(inCompanyID);
		if (symbolAttribute != null)
		{
			errorDescription = symbolAttribute.getErrorDescription();
		}
		return errorDescription;
	}

	public void setValue(Object inValue)
	{
		// Values of any other type are ignored without notice.
		if (inValue instanceof CustomerFieldValue)
		{
			setValue((CustomerFieldValue) inValue);
		}
	}

	public void setValue(CustomerFieldValue inFieldValue)
	{
		// The key comes from the value itself, company name plus aggregation group; a null key
		// falls back to the home company.
		CustomerFieldCompanyID companyID = inFieldValue.getCompanyNameAndAggregationGroup();
		SymbolAttributeData symbolAttribute = getOrCreateAttributeData(findCompanyID(companyID));
		if (symbolAttribute != null)
		{
			// Multi-value attributes receive the whole CustomerFieldValue, other types only the
			// extracted field value.
			if (symbolAttribute instanceof CustomerFieldMultiValueAD)
			{
				symbolAttribute.setValue(inFieldValue);
			}
			else
			{
				symbolAttribute.setValue(inFieldValue.getFieldValue());
			}
			symbolAttribute.setDisplayValue(inFieldValue.isDisplay());
		}
	}

	public void setValue(Object inValue, CustomerFieldCompanyID inCompanyID, boolean display)
	{
		SymbolAttributeData symbolAttribute = getOrCreateAttributeData(findCompanyID(inCompanyID));
		if (symbolAttribute != null)
		{
			symbolAttribute.setValue(inValue);
			symbolAttribute.setDisplayValue(display);
		}
	}

	/**
	 * Creates a missing entry by reflection, through the no-argument constructor of the field's
	 * real class type, and gives it the field's ID and title. Returns null when no class type is
	 * set or instantiation throws, and every caller then skips its update.
	 */
	private SymbolAttributeData getOrCreateAttributeData(CustomerFieldCompanyID companyID)
	{
		SymbolAttributeData symbolAttribute = null;
		// The lookup and the put run under one lock, so two threads cannot each create and store a
		// separate entry for the same company.
		synchronized (attributeMap)
		{
			symbolAttribute = getAttributeData(companyID);
			if (symbolAttribute == null)
			{
				if (getRealClassType() != null)
				{
					try
					{
						symbolAttribute = (SymbolAttributeData) getRealClassType().newInstance();
						if (symbolAttribute != null)
						{
							symbolAttribute.setID(customerFieldID.getID());
							symbolAttribute.setName(customerFieldID.getTitle());
							// Stored under the resolved key, so a null companyID lands on the home
							// company's entry that later lookups read.
							attributeMap.put(findCompanyID(companyID), symbolAttribute);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return symbolAttribute;
	}

	private SymbolAttributeData getDefaultAttributeData()
	{
		return getAttributeData(getDefaultCompany());
	}

	public SymbolAttributeData getAttributeData(CustomerFieldCompanyID companyID)
	{
		return attributeMap.get(findCompanyID(companyID));
	}

	private CustomerFieldCompanyID findCompanyID(CustomerFieldCompanyID inCompanyID)
	{
		CustomerFieldCompanyID returnCompanyID = inCompanyID;

		if (returnCompanyID == null)
		{
			returnCompanyID = getDefaultCompany();
		}
		return returnCompanyID;
	}

	/**
	 * Collects every entry whose company name and aggregation group equal the request's, ignoring
	 * case and treating null as empty, keyed by each entry's broker. For example, keys (Acme,
	 * null, B1) and (ACME, "", B2) both match a request for (acme, null) and give two values. When
	 * nothing matches, it returns null rather than an empty MultiValuedAD.
	 */
	public MultiValuedAD getMultiValuedAttributeData(CustomerFieldCompanyID inCompanyID)
	{
		MultiValuedAD mvAD = new MultiValuedAD();
		boolean valFound = false;
		inCompanyID = findCompanyID(inCompanyID);

		String inCompanyName = inCompanyID.getCompanyName();
		if (inCompanyName == null)
		{
			inCompanyName = "";
		}
		String inAggregationGroup = inCompanyID.getAggregationGroup();
		if (inAggregationGroup == null)
		{
			inAggregationGroup = "";
		}

		Set<CustomerFieldCompanyID> keys = attributeMap.keySet();
		for (CustomerFieldCompanyID id : keys)
		{
			String companyName = id.getCompanyName();
			if (companyName == null)
			{
				companyName = "";
			}
			String aggregationGroup = id.getAggregationGroup();
			if (aggregationGroup == null)
			{
				aggregationGroup = "";
			}
			if (companyName.equalsIgnoreCase(inCompanyName) && (aggregationGroup.equalsIgnoreCase(inAggregationGroup)))
			{
				mvAD.addValue(id.getBroker(), attributeMap.get(id));
				valFound = true;
			}
		}
		if (!valFound)
		{
			mvAD = null;
		}
		return mvAD;

	}

	private CustomerFieldCompanyID getDefaultCompany()
	{
		return dataSource.getHomeCompany();
	}

	public Object getPreviousValue()
	{
		Object previousValue = null;
		SymbolAttributeData symbolAttributeData = getDefaultAttributeData();
		if (symbolAttributeData != null)
		{
			previousValue = symbolAttributeData.getPreviousValue();
		}
		return previousValue;
	}

	public Object getValue()
	{
		return getValue(getDefaultCompany());
	}

	/**
	 * Returns the map's live key set, so later additions and removals show up in it.
	 */
	public Set<CustomerFieldCompanyID> getAllCompanies()
	{
		return attributeMap.keySet();
	}

	public Object getValue(CustomerFieldCompanyID inCompanyID)
	{
		Object value = null;
		// Unlike getAttributeData, a null inCompanyID returns null here instead of reading the
		// home company.
		if (inCompanyID != null)
		{
			SymbolAttributeData symbolAttributeData = getAttributeData(inCompanyID);
			if (symbolAttributeData != null)
			{
				value = symbolAttributeData.getValue();
			}
		}
		return value;
	}

	/**
	 * Each comparison method answers false when the home entry is missing, so isLessThan and
	 * isGreaterThanOrEqualTo can both be false for the same argument.
	 */
	public boolean isEqualTo(Comparable inSortable)
	{
		boolean returnValue = false;
		SymbolAttributeData symbolAttributeData = getDefaultAttributeData();
		if (symbolAttributeData != null)
		{
			returnValue = symbolAttributeData.compareTo(inSortable) == 0;
		}
		return returnValue;
	}

	public boolean isGreaterThan(Comparable inSortable)
	{
		boolean returnValue = false;
		SymbolAttributeData symbolAttributeData = getDefaultAttributeData();
		if (symbolAttributeData != null)
		{
			returnValue = symbolAttributeData.compareTo(inSortable) > 0;
		}
		return returnValue;
	}

	public boolean isGreaterThanOrEqualTo(Comparable inSortable)
	{
		boolean returnValue = false;
		SymbolAttributeData symbolAttributeData = getDefaultAttributeData();
		if (symbolAttributeData != null)
		{
			returnValue = symbolAttributeData.compareTo(inSortable) >= 0;
		}
		return returnValue;
	}

	public boolean isLessThan(Comparable inSortable)
	{
		boolean returnValue = false;
		SymbolAttributeData symbolAttributeData = getDefaultAttributeData();
		if (symbolAttributeData != null)
		{
			returnValue = symbolAttributeData.compareTo(inSortable) < 0;
		}
		return returnValue;
	}

	public boolean isLessThanOrEqualTo(Comparable inSortable)
	{
		boolean returnValue = false;
		SymbolAttributeData symbolAttributeData = getDefaultAttributeData();
		if (symbolAttributeData != null)
		{
			returnValue = symbolAttributeData.compareTo(inSortable) <= 0;
		}
		return returnValue;
	}

	public int compareTo(Object o)
	{
		// -1 when the home company has no entry, so an empty container sorts before the argument.
		int returnValue = -1;
		SymbolAttributeData symbolAttributeData = getDefaultAttributeData();
		if (symbolAttributeData != null)
		{
			returnValue = symbolAttributeData.compareTo(o);
		}
		return returnValue;
	}

	public boolean isNumberAttribute()
	{
		boolean isNumber = false;
		SymbolAttributeData symbolAttribute = getDefaultAttributeData();
		if (symbolAttribute != null)
		{
			isNumber = symbolAttribute.isNumberAttribute();
		}
		return isNumber;
	}

	public double getDoubleValue()
	{
		double returnValue = 0.0;
		SymbolAttributeData symbolAttribute = getDefaultAttributeData();
		// Only a NumberAD yields a value; any other type, or no entry, gives 0.0, which
		// isNumberAttribute can tell apart from a real zero.
		if (symbolAttribute instanceof NumberAD)
		{
			returnValue = ((NumberAD) symbolAttribute).getDoubleValue();
		}
		return returnValue;
	}

	public boolean isDisplayValue()
	{
		return isDisplayValue(getDefaultCompany());
	}

	public boolean isDisplayValue(CustomerFieldCompanyID inCompanyID)
	{
		if (inCompanyID == null)
		{
			inCompanyID = getDefaultCompany();
		}
		// A company with no entry counts as displayable.
		boolean isDisplay = true;
		SymbolAttributeData symbolAttributeData = getAttributeData(inCompanyID);
		if (symbolAttributeData != null)
		{
			isDisplay = symbolAttributeData.isDisplayValue();
		}
		return isDisplay;
	}

	/**
	 * Removes the named company's entries that have a non-empty aggregation group, matching names
	 * without regard to case, and keeps its plain entry. Keys are gathered first and removed
	 * afterwards, because removing from a HashMap while iterating its key set throws
	 * ConcurrentModificationException. A null inCompanyName matches nothing.
	 */
	public void clearAggrEntriesForCompany(String inCompanyName)
	{
		ArrayList<CustomerFieldCompanyID> entriesToRemove = new ArrayList<>();
		Set<CustomerFieldCompanyID> keys = attributeMap.keySet();
		for (CustomerFieldCompanyID id : keys)
		{
			String companyName = id.getCompanyName();
			String aggrGrp = id.getAggregationGroup();
			if ((companyName != null) && (companyName.equalsIgnoreCase(inCompanyName)))
			{
				if (!Util.isEmpty(aggrGrp))
				{
					entriesToRemove.add(id);
				}
			}
		}

		for (CustomerFieldCompanyID id : entriesToRemove)
		{
			attributeMap.remove(id);
		}
	}

	/**
	 * True only if every listed name, upper-cased, has been reported, and true for an empty list.
	 * With companies [Acme, Beta] and {ACME} reported it stays false until
	 * addCompanyComplete("beta") arrives.
	 */
	private boolean haveAllCompaniesReturned(Collection<String> companies)
	{
		boolean hasReturned = true;

		for (String company : companies)
		{
			if (!companiesWithValuesReturned.contains(company.toUpperCase()))
			{
				hasReturned = false;
				break;
			}
		}
		return hasReturned;
	}

	@Override
	public String toString()
	{
		String returnString = "";
		SymbolAttributeData symbolAttributeData = getDefaultAttributeData();
		if (symbolAttributeData != null)
		{
			// Error 259 shows "n/a" in place of any stored value; with no home entry the result is
			// an empty string.
			if (symbolAttributeData.getError()==259)
			{
				returnString = "n/a";
			}
			else
			{
				returnString = symbolAttributeData.toString();
			}
			
		}
		return returnString;
	}

	public String toString(UserContext userContext)
	{
		String returnString = "";
		SymbolAttributeData symbolAttributeData = getDefaultAttributeData();
		if (symbolAttributeData != null)
		{
			if (symbolAttributeData.getError()==259)
			{
				returnString = "n/a";
			}
			else
			{
				returnString = symbolAttributeData.toString(userContext);
			}
		}
		return returnString;
	}


	public void notifyOnValueReturned(ActorRef actorRef) 
	{
		// A null actorRef clears the registration. An actor registered after completion is told at
		// once, and one registered before waits for setAllValuesReturned.
		notifyRefOptional = Optional.ofNullable(actorRef);
		if (isAllValuesReturned())
		{
			notifyRefOptional.ifPresent(ref -> ref.tell(this, ActorRef.noSender()));
		}
	}

	private void setAllValuesReturned()
	{
		// Logs, sets the flag, then sends this container with no sender; it runs again on each
		// later completion trigger.
		StringOut.println("CustomerField "+customerFieldID.getTitle()+" for "+getTSymInfo().getSymbolDisplayWithExchange()+" all values have returned.");
		allValuesReturned = true;
		notifyRefOptional.ifPresent(ref -> ref.tell(this, ActorRef.noSender()));
	}

	public boolean isAllValuesReturned()
	{
		return allValuesReturned;
	}
	
	public CustomerFieldID getCustomerFieldID()
	{
		return customerFieldID;
	}
	
	public int getID()
	{
		return customerFieldID.getID();
	}

	public String getName()
	{
		return customerFieldID.getTitle();
	}

	private Class<?> getRealClassType()
	{
		return customerFieldID.getRealClassType();
	}

	public TSymInfo getTSymInfo()
	{
		return tSymInfo;
	}

	/**
	 * Reads the same flag as isAllValuesReturned.
	 */
	public boolean getHasValueReturned() 
	{
		return allValuesReturned;
	}

	private boolean haveAllCompaniesReturned() 
	{
		// The expected list is read fresh from the current server connection on each check, so
		// companies added to the connection later must also report.
		List<String> allCompanies = dataSource.getCurrentServerConnection().getCompanyNamesMinusIdeaLink();	
		
		return haveAllCompaniesReturned(allCompanies);
	}

	public void printValues(StringBuilder stringBuilder) 
	{
		// Append one tab-separated line per company with its value and any error
		String fieldTitle = customerFieldID.getTitle();
		Set<CustomerFieldCompanyID> companies = getAllCompanies();
		for (CustomerFieldCompanyID company : companies)
		{
			Object value = getValue(company);
			int error = getError(company);

			stringBuilder.append(fieldTitle).append("\t");
			stringBuilder.append(company).append("\t");
			// A missing value appends the text null, as StringBuilder.append(Object) does.
			stringBuilder.append(value).append("\t");
			if (error != 0)
			{
				// Codes print in hex, so 259 becomes "Error 0x103" followed by the description.
				stringBuilder.append("Error 0x").append(Integer.toHexString(error)).append(" ").append(getErrorDescription(company));
			}
			stringBuilder.append(System.lineSeparator());
		}
	}
}
