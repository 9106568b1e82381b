// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public class BlockScope extends CompoundTask {
	public BlockScope(String name) {
		super(name);
	}

	String header() {
		return "blockScope "+getName();
	}
}
