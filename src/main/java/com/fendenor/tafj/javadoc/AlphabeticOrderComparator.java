/*
 * Gives subclasses a natural order by plain String comparison of the key each one supplies.
 */
package com.fendenor.tafj.javadoc;

public abstract class AlphabeticOrderComparator implements Comparable<AlphabeticOrderComparator> {
	protected abstract String getOrderingKey();

	@Override
	public int compareTo(AlphabeticOrderComparator o) {
		return getOrderingKey().compareTo(o.getOrderingKey());
	}
}
