/*
 * Keeps an ArrayList together with a primitive map from each element to a single int position, so
 * contains and indexOf answer without scanning. Because each element keeps only one position,
 * indexOf and lastIndexOf return the same stored value, and with duplicates that value is the one
 * most recently written. Mutators rewrite the stored positions of shifting elements before
 * changing the list. retainAll is not supported.
 */
package com.rentazo.fa.data.tm.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.collections.impl.map.mutable.primitive.ObjectIntHashMap;

public class MapIndexList<E> extends IndexList<E> {
	private final List<E> delegate;
	private final ObjectIntHashMap<E> indexMap;

	public MapIndexList() {
		delegate = new ArrayList<>();
		indexMap = new ObjectIntHashMap(128);
	}

	public MapIndexList(List<E> delegate) {
		this.delegate = delegate;
		indexMap = new ObjectIntHashMap(128);

		for (int i = 0; i < delegate.size(); i++) {
			// With duplicates, each later copy overwrites the earlier entry, so [a, b, a] stores a
			// at 2.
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

		// Every element at or after index moves up one; writing i + 1 over its entry keeps the map
		// in step with the insert.
		for (int i = index; i < delegate.size(); i++) {
			E indexElement = delegate.get(i);
			indexMap.put(indexElement, i + 1);
		}

		indexMap.put(element, index);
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
		// Drop the replaced element's entry if it pointed at this slot, keeping any remaining copy.
		if (indexMap.getIfAbsent(oldElement, -1) == index) {
			indexMap.remove(oldElement);
			// lastIndexOf scans the list, which already holds the new element at index; replacing
			// slot 2 of [a, b, a] with c re-points a to 0.
			int other = delegate.lastIndexOf(oldElement);
			if (other >= 0) {
				indexMap.put(oldElement, other);
			}
		}
		indexMap.put(element, index);
		return oldElement;
	}

	@Override
	public int indexOf(Object element) {

		if (!indexMap.containsKey(element)) {
			return -1;
		}

		return indexMap.get(element);
	}

	@Override
	public int lastIndexOf(Object element) {

		if (indexMap.containsKey(element)) {
			return indexMap.get(element);
		}

		return -1;
	}

	@Override
	public E remove(int index) {
		// Later elements shift down one, then the removed element's key is dropped unless a copy
		// remains.
		for (int i = index + 1; i < delegate.size(); i++) {
			E indexElement = delegate.get(i);
			indexMap.put(indexElement, i - 1);
		}

		E removedElement = super.remove(index);
		// After the list removal, a linear scan finds any remaining copy; for [a, b, a], removing
		// index 2 shifts nothing and then re-points a to 0.
		int other = delegate.lastIndexOf(removedElement);
		if (other >= 0) {
			indexMap.put(removedElement, other);
		} else {
			indexMap.remove(removedElement);
		}
		return removedElement;
	}

	@Override
	public boolean remove(Object object) {

		if (!indexMap.containsKey(object)) {
			return false;
		}

		// Removes the element at its single stored position, which with duplicates need not be its
		// first occurrence.
		int index = indexMap.get(object);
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
		if (collection.isEmpty()) {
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
