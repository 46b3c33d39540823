/*
 * Keeps an ArrayList together with a multimap from each element to the positions it occupies, so
 * contains, indexOf and lastIndexOf answer from the map instead of scanning. Each mutator updates
 * the map for every position that shifts, then changes the list. indexOf reads an element's first
 * stored position and lastIndexOf its last. retainAll is not supported.
 */
package com.rentazo.fa.data.tm.collections;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArrayIndexList<E> extends IndexList<E> {
	private final List<E> delegate;
	private final ArrayListMultimap<E, Integer> indexMap;

	public ArrayIndexList() {
		delegate = new ArrayList<>();
		indexMap = ArrayListMultimap.create(128, 1);
	}

	public ArrayIndexList(List<E> delegate) {
		this.delegate = delegate;
		indexMap = ArrayListMultimap.create(128, 1);

		// Positions are recorded in ascending order, so duplicates list their lowest index first.
		for (int i = 0; i < delegate.size(); i++) {
			indexMap.put(delegate.get(i), i);
		}
	}

	@Override
	protected List<E> delegate() {
		return delegate;
	}

	@Override
	public boolean add(E element) {
		final int newIndex = delegate().size();
		indexMap.put(element, newIndex);
		return super.add(element);
	}

	@Override
	public void add(int index, E element) {

		// Each element from index onward moves up one, so its stored position i is replaced by i +
		// 1 before the insert. Example: inserting at 1 into [a, b] changes b from 1 to 2.
		for (int i = index; i < delegate.size(); i++) {
			E indexElement = delegate.get(i);
			indexMap.remove(indexElement, i);
			indexMap.put(indexElement, i + 1);
		}

		putSorted(element, index);
		super.add(index, element);

	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		int index = delegate.size();

		for (E e : collection) {
			super.add(index, e);
			indexMap.put(e, index);
			index++;
		}

		return true;
	}

	@Override
	public E set(int index, E element) {
		E oldElement = super.set(index, element);
		indexMap.remove(oldElement, index);
		putSorted(element, index);
		return oldElement;
	}

	/**
	 * Walks the element's position list to the first entry not below index and inserts there, so
	 * positions [0, 4] with index 2 become [0, 2, 4]. The list the multimap returns is a live
	 * view, so adding to it updates the map.
	 */
	private void putSorted(E element, int index) {
		List<Integer> indexes = indexMap.get(element);
		int pos = 0;
		while (pos < indexes.size() && indexes.get(pos) < index) {
			pos++;
		}
		indexes.add(pos, index);
	}

	public List<Integer> allIndexOf(E key) {
		return indexMap.get(key);
	}

	@Override
	public int indexOf(Object element) {
		if (!indexMap.containsKey(element)) {
			return -1;
		}

		return indexMap.get((E) element).get(0);
	}

	@Override
	public int lastIndexOf(Object element) {
		if (indexMap.containsKey(element)) {
			return Iterables.getLast(indexMap.get((E) element), -1);
		}

		return -1;
	}

	@Override
	public E remove(int index) {
		// Positions after index shift down one before the element itself is removed; the removed
		// element's own entry is dropped by value, not by its slot in the position list.
		for (int i = index + 1; i < delegate.size(); i++) {
			E indexElement = delegate.get(i);
			indexMap.remove(indexElement, i);
			indexMap.put(indexElement, i - 1);
		}

		indexMap.remove(delegate.get(index), index);
		return super.remove(index);
	}

	@Override
	public boolean remove(Object object) {

		if (!indexMap.containsKey(object)) {
			return false;
		}

		List<Integer> indexes = indexMap.get((E) object);
		// Remove the first occurrence.
		int index = indexes.get(0);
		this.remove(index);

		return true;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean isSuccess = true;

		for (Object o : collection) {
			boolean isRemoved = this.remove(o);

			if (!isRemoved) {
				isSuccess = false;
			}
		}

		return isSuccess;
	}

	@Override
	public boolean contains(Object object) {
		return indexMap.containsKey(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {

		// An empty collection is handled by the underlying list.
		if (collection.isEmpty()) {
			// An empty argument is passed to the list, which returns true for it.
			return super.containsAll(collection);
		}

		for (Object o : collection) {
			if (!indexMap.containsKey(o)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void clear() {
		indexMap.clear();
		super.clear();
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		// If this is required, just loop over every item and call remove.
		throw new UnsupportedOperationException();
	}

}
