/*
 * A List of LocalRefGroup objects tied to a T24Record and one localRef field definition.
 * Positional add and remove go to the record first and then update the inner list at the same
 * index, which keeps the two in step; set and clear are built from those two operations. Reads,
 * iterators and sublists come straight from the inner list, and removal by object or by collection
 * throws UnsupportedOperationException.
 */
package com.fendenor.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class LocalRefList implements List<LocalRefGroup>{
	
	private final T24Record record;
	private final LocalRefFieldDefinition localRefField;
	private final  ArrayList<LocalRefGroup> _innerList = new ArrayList<LocalRefGroup>();
	
	protected LocalRefList(T24Record record, LocalRefFieldDefinition localRefField){
		this.record = record;
		this.localRefField = localRefField;
	}
	
	@Override
	public LocalRefGroup get(int index) {
		return  _innerList.get(index);
	}

	@Override
	public int size() {
		return _innerList.size();
	}
	
	@Override
	public boolean isEmpty() {
		return _innerList.isEmpty();
	}

	@Override
	public boolean contains(Object o) {		
		return _innerList.contains(o);
	}

	@Override
	public Iterator<LocalRefGroup> iterator() {
		return _innerList.iterator();
	}

	@Override
	public Object[] toArray() {
		return _innerList.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return _innerList.toArray(a);
	}

	/**
	 * Adds to the inner list only, without calling the record or naming the values.
	 */
	protected boolean _inner_add(LocalRefGroup g){
		return _innerList.add(g);
	}
	@Override
	public boolean add(LocalRefGroup g){
		// Anonymous groups are named from the field definition first, which throws on a count
		// mismatch before the record is reached. The group the record returns for index size() is
		// the one stored.
		if(g.isAnonymous()){
			g.nameValues(localRefField);
		}
		return _innerList.add(record._intInsertLocalRefGroup(g, _innerList.size()));
	}
	
	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(Collection<? extends LocalRefGroup> c) {
		boolean isModified = false;
		// Each element goes through add, so the result is true whenever c is non-empty.
		for(LocalRefGroup g : c){
			add(g);
			isModified = true;
		}
		return isModified;
	}

	@Override
	public boolean addAll(int index, Collection<? extends LocalRefGroup> c) {
		boolean isModified = false;
		for(LocalRefGroup g: c){
			// The index advances per element, so inserting g1 and g2 at 2 places them at 2 and 3
			// in order.
			add(index++, g);
			isModified = true;
		}
		return isModified;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		// Removes from the front one at a time, so each removal also reaches the record.
		while(size() > 0){
			remove(0);
		}
	}

	@Override
	public LocalRefGroup set(int index, LocalRefGroup element) {
		// Implemented as remove and then add at the same index, both through the record, and the
		// removed group is returned.
		LocalRefGroup olg = remove(index);
		add(index, element);
		return olg;
	}

	/**
	 * add is kept in sync with the indexes of the inner list
	 */
	@Override
	public void add(int index, LocalRefGroup element) {
		if(element.isAnonymous()){
			element.nameValues(localRefField);
		}
		_innerList.add(index, record._intInsertLocalRefGroup(element, index));
	}

	/**
	 * remove is kept in sync with the indexes of the inner list
	 */
	@Override
	public LocalRefGroup remove(int index) {
		// The record is updated first, so if that call throws, the inner list keeps the group.
		record.removeLocalRefGroup(localRefField, index);
		return _innerList.remove(index);
	}

	@Override
	public int indexOf(Object o) {
		return _innerList.indexOf(o);
	}

	@Override
	public int lastIndexOf(Object o) {
		return _innerList.lastIndexOf(o);
	}

	@Override
	public ListIterator<LocalRefGroup> listIterator() {
		return _innerList.listIterator();
	}

	@Override
	public ListIterator<LocalRefGroup> listIterator(int index) {
		return _innerList.listIterator(index);
	}

	@Override
	public List<LocalRefGroup> subList(int fromIndex, int toIndex) {
		return _innerList.subList(fromIndex, toIndex);
	}
}
