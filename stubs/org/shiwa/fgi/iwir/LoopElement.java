// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public class LoopElement extends AbstractDataPort {
	public LoopElement(String name, DataType type) {
		super(name, type);
	}
}
