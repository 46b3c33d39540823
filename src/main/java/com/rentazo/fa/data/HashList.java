package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This is a presumably thread-safe class that implements List.  Unlike ArrayList
 * it supports quicker indexOf(...) type behavior by keeping a hashmap of each
 * entries and its indexes in the list.  Unlike LinkedHashSet, it supports random
 * access of values by index and contains(...) but also supports lists containing
 * the same item more than once.  This class doesn't technically implement all of
 * the required behavior of a List since subList(...) does not yield a
 * list that keeps the index map of the original list up to date. 
 */
public class HashList<E> implements List<E>
{
	/**
	 * The list holds the elements, and listMap maps each element to every position it occupies.
	 * listMap is only trusted while mapDirty is false.
	 */
	private ArrayList<E>										arrayList	= new ArrayList<E>();
	private HashMap<E, HashList<E>.HLIndexCollection>			listMap		= new HashMap<E, HashList<E>.HLIndexCollection>();
	/**
	 * Set by any change that shifts or replaces positions. Lookups then rebuild listMap from
	 * arrayList before reading it.
	 */
	private boolean												mapDirty;
	
	
	public HashList(int initialCapacity)
	{
	}

	public HashList()
	{
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#add(java.lang.Object)
	 */
	public synchronized boolean add(E element)
	{
		boolean changed = arrayList.add(element);
		// Appending at the end moves no existing index, so the map can be patched in place. If the
		// map is already dirty, the next rebuild picks the new element up.
		if (changed && !mapDirty)
		{
			HLIndexCollection currentValue = listMap.get(element);
			if (currentValue == null)
				listMap.put(element, new HLIndexCollection(arrayList.size() - 1));
			else
				currentValue.addIndex(arrayList.size() - 1);
		}
		return changed;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	public synchronized void add(int index, E element)
	{
		arrayList.add(index, element);
		// Inserting shifts every later element up by one, so the whole map is rebuilt on the next
		// lookup instead of being patched here.
		mapDirty = true;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#addAll(java.util.Collection)
	 */
	public synchronized boolean addAll(Collection<? extends E> c)
	{
		int currentSize = arrayList.size();
		boolean changed = arrayList.addAll(c);
		if (changed)
			mapDirty = true;
		return changed;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	public synchronized boolean addAll(int index, Collection<? extends E> c)
	{
		boolean changed = arrayList.addAll(index, c);
		if (changed)
			mapDirty = true;
		return changed;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#clear()
	 */
	public synchronized void clear()
	{
		arrayList.clear();
		listMap.clear();
		// Both stores are now empty, so the map is in step again without a rebuild.
		mapDirty = false;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#contains(java.lang.Object)
	 */
	public synchronized boolean contains(Object key)
	{
		if (mapDirty)
			reIndexMap();
		// Membership comes from the map keys, so it follows the elements' equals and hashCode.
		return listMap.containsKey(key);
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#containsAll(java.util.Collection)
	 */
	public synchronized boolean containsAll(Collection<?> c)
	{
		Iterator<?> e = c.iterator();
		while (e.hasNext())
		{
			if (!contains(e.next()))
				return false;
		}
		return true;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.List#get(int)
	 */
	public synchronized E get(int index)
	{
		return arrayList.get(index);
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public synchronized int indexOf(Object key)
	{
		if (mapDirty)
			reIndexMap();
		int foundIndex = -1;
		HLIndexCollection foundIndexInteger = listMap.get(key);
		if (foundIndexInteger != null)
			foundIndex = foundIndexInteger.intValue();
		return foundIndex;
	}
	
	
	/**
	 * Rebuilds listMap by walking arrayList in order, so each firstIndex is the lowest position.
	 * Null elements are not indexed here.
	 */
	private void reIndexMap()
	{
		if (mapDirty)
		{
			listMap.clear();
			for (int i = 0; i < arrayList.size(); i++)
			{
				E element = arrayList.get(i);
				if (element != null)
				{
					HLIndexCollection currentValue = listMap.get(element);
					if (currentValue == null)
						listMap.put(element, new HLIndexCollection(i));
					else
						currentValue.addIndex(i);
				}
			}
			mapDirty = false;
		}
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#isEmpty()
	 */
	public synchronized boolean isEmpty()
	{
		return arrayList.isEmpty();
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#iterator()
	 */
	public synchronized Iterator<E> iterator()
	{
		return arrayList.iterator();
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	public synchronized int lastIndexOf(Object key)
	{
		int lastIndex = -1;
		if (mapDirty)
			reIndexMap();
		HLIndexCollection indexCollection = listMap.get(key);
		if (indexCollection != null)
			lastIndex = indexCollection.getGreatestIndex();
		return lastIndex;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.List#listIterator()
	 */
	public synchronized ListIterator<E> listIterator()
	{
		return arrayList.listIterator();
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.List#listIterator(int)
	 */
	public synchronized ListIterator<E> listIterator(int index)
	{
		return arrayList.listIterator(index);
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#remove(java.lang.Object)
	 */
	public synchronized boolean remove(Object key)
	{
		boolean removed = arrayList.remove(key);
		// Marked dirty even if nothing matched, which costs only one extra rebuild.
		mapDirty = true;
		return removed;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.List#remove(int)
	 */
	public synchronized E remove(int index)
	{
		E removedItem = arrayList.remove(index);
		mapDirty = true;
		return removedItem;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#removeAll(java.util.Collection)
	 */
	public synchronized boolean removeAll(Collection<?> c)
	{
		boolean removed = arrayList.removeAll(c);
		mapDirty = true;
		return removed;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#retainAll(java.util.Collection)
	 */
	public synchronized boolean retainAll(Collection<?> c)
	{
		boolean modified = arrayList.retainAll(c);
		mapDirty = true;
		return modified;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	public synchronized E set(int index, E element)
	{
		E previousItem = arrayList.set(index, element);
		mapDirty = true;
		return previousItem;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#size()
	 */
	public synchronized int size()
	{
		return arrayList.size();
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.List#subList(int, int)
	 */
	public synchronized List<E> subList(int fromIndex, int toIndex)
	{
		return arrayList.subList(fromIndex, toIndex);
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#toArray()
	 */
	public synchronized Object[] toArray()
	{
		return arrayList.toArray();
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Collection#toArray(T[])
	 */
	public <T> T[] toArray(T[] a)
	{
		return arrayList.toArray(a);
	}
	
	
	/**
	 * Positions of one element. firstIndex is always set. allIndexes is created only on the second
	 * occurrence and then also contains firstIndex, so it lists every position.
	 */
	class HLIndexCollection
	{
		int firstIndex;
		ArrayList<Integer> allIndexes;

		
		public HLIndexCollection(int index)
		{
			firstIndex = index;
		}
		
		
		public boolean removeIndex(int index)
		{
			boolean isEmpty = true;
			if (allIndexes != null)
			{
				allIndexes.remove(index);
				isEmpty = allIndexes.isEmpty();
			}
			return isEmpty;
		}
		
		
		/**
		 * @return	True if this object is now empty, otherwise false. 
		 */
		public boolean removeLowestIndex()
		{
			boolean isEmpty = true;
			if (allIndexes != null)
			{
				Integer lowestIndex = firstIndex;
				isEmpty = false;
				for (Integer index : allIndexes)
					lowestIndex = Math.min(lowestIndex, index);
				allIndexes.remove(lowestIndex);
				if (allIndexes.isEmpty())
					allIndexes = null;
			}
			return isEmpty;
		}
		
		
		/**
		 * Scans every position because allIndexes is kept in insertion order, not sorted.
		 */
		public int getGreatestIndex()
		{
			int greatestIndex = firstIndex;
			if (allIndexes != null)
			{
				for (Integer index : allIndexes)
					greatestIndex = Math.max(greatestIndex, index);
			}
			return greatestIndex;
		}
		
		
		public int intValue()
		{
			return firstIndex;
	}
	
	
		public void addIndex(int i)
		{
			if (allIndexes == null)
			{
				allIndexes = new ArrayList<Integer>();
				// Seeds the list with firstIndex so allIndexes alone covers all positions. For
				// example, adding 4 to a first index of 1 gives [1, 4].
				allIndexes.add(firstIndex);
			}
			allIndexes.add(i);
		}
	}
}
