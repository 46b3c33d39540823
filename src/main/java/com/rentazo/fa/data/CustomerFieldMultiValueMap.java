package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class'es purpose is to have a means to add, and then get the values of a multi-value field.
 * The union form of this is a Map of Maps. The maps keys are the values MsgGroup and ValueIndex.
 */
class CustomerFieldMultiValueMap
{
	/**
	 * Maps group to index to value. A group entry exists only after its first put.
	 */
	private Map<Integer, Map<Integer, CustomerFieldValue>> valueMap;
	
	/**
	 * Constructor.
	 */
	public CustomerFieldMultiValueMap()
	{
		valueMap = new HashMap<>();
	}
	
	public synchronized void put( CustomerFieldValue value )
	{
		Map<Integer, CustomerFieldValue> indexMap;
		
		indexMap = valueMap.get( value.getMsgGroup() );
		if( indexMap == null )
		{
			indexMap = new HashMap<>();
			valueMap.put( value.getMsgGroup(), indexMap );
		}
		
		// A value with the same group and index replaces the earlier one.
		indexMap.put( value.getValueIndex(), value );
	}
	
	public synchronized Collection<CustomerFieldValue> values()
	{
		final ArrayList<CustomerFieldValue> returnList;
		final Set<Integer> msgGroups;
		Map<Integer, CustomerFieldValue> indexMap;
		
		returnList = new ArrayList<>();
		
		msgGroups = valueMap.keySet();
		for (Integer msgGroup : msgGroups)
		{
			indexMap = valueMap.get( msgGroup );
			// Values from all groups are flattened into one list, in hash map iteration order.
			returnList.addAll( indexMap.values() );
		}
		
		return returnList;
	}

	/**
	 * Returns a copy of each index map, taken while holding the lock.
	 */
    public synchronized Collection<Map<Integer, CustomerFieldValue>> getValues()
    {
    	final ArrayList<Map<Integer, CustomerFieldValue>> returnList;
		final Set<Integer> msgGroups;
		Map<Integer, CustomerFieldValue> indexMap;
		Map<Integer, CustomerFieldValue> returnIndexMap;
		
		returnList = new ArrayList<>();
		
		msgGroups = valueMap.keySet();
		for (Integer msgGroup : msgGroups)
		{
			indexMap = valueMap.get( msgGroup );
			returnIndexMap = new HashMap<>();
			// The maps are new, but the CustomerFieldValue objects in them are the same ones that
			// are stored.
			returnIndexMap.putAll( indexMap );
			returnList.add( returnIndexMap );
		}
		
		return returnList;
    }

}
