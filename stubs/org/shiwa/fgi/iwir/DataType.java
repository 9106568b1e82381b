// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public interface DataType {
	int getNestingLevel();

	DataType getSimpleType();
}
