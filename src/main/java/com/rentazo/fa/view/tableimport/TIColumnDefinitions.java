/*
 * Keeps column definitions in insertion order, and iteration follows that order. Lookups that take
 * the first matching entry therefore favor entries added earlier.
 */
package com.rentazo.fa.view.tableimport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TIColumnDefinitions implements Iterable<TIColumnDefinitionEntry>
{
	private final List<TIColumnDefinitionEntry> definitions = new ArrayList<TIColumnDefinitionEntry>();

	public void addDefinition(TIColumnDefinitionEntry entry)
	{
		definitions.add(entry);
	}

	public void removeDefinition(TIColumnDefinitionEntry entry)
	{
		// TIColumnDefinitionEntry does not override equals, so only the same instance is removed.
		definitions.remove(entry);
	}

	public TIColumnDefinitionEntry get(int index)
	{
		return definitions.get(index);
	}

	public int count()
	{
		return definitions.size();
	}

	@Override
	public Iterator<TIColumnDefinitionEntry> iterator()
	{
		return definitions.iterator();
	}

	@Override
	public String toString()
	{
		return definitions.toString();
	}
}
