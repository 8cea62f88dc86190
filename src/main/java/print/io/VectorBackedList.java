/*
 * DerCollection that keeps DerConvertible items in a Vector in insertion order. get casts each
 * stored element back to DerConvertible.
 */
package print.io;

import java.util.Vector;

/**
 * Collection backed by a Vector.
 */
public class VectorBackedList extends DerCollection {

	public Vector items = new Vector();

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public DerConvertible get(int index) {
		return (DerConvertible) items.elementAt(index);
	}

	@Override
	public void add(DerConvertible item) {
		items.addElement(item);
	}
}
