// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public class OutputPort extends AbstractDataPort {
	public OutputPort(String name, DataType type) {
		super(name, type);
	}
}
