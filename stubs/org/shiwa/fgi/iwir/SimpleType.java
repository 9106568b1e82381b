// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public final class SimpleType implements DataType {
	public static final SimpleType INTEGER = new SimpleType("integer");
	public static final SimpleType DOUBLE = new SimpleType("double");
	public static final SimpleType FILE = new SimpleType("file");
	public static final SimpleType STRING = new SimpleType("string");

	private final String name;

	private SimpleType(String name) {
		this.name = name;
	}

	public int getNestingLevel() {
		return 0;
	}

	public DataType getSimpleType() {
		return this;
	}

	public String toString() {
		return name;
	}
}
