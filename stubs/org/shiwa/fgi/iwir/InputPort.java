// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public class InputPort extends AbstractDataPort {
	public InputPort(String name, DataType type) {
		super(name, type);
	}
}
