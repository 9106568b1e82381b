// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public class CollectionType implements DataType {
	private final DataType element;

	public CollectionType(DataType element) {
		this.element = element;
	}

	public int getNestingLevel() {
		return element.getNestingLevel()+1;
	}

	public DataType getSimpleType() {
		return element.getSimpleType();
	}

	public String toString() {
		return "collection/"+element;
	}
}
