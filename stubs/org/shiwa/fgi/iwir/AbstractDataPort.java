// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public abstract class AbstractDataPort extends AbstractPort {
	private final String name;
	private final DataType type;

	AbstractDataPort(String name, DataType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public DataType getType() {
		return type;
	}

	String ref() {
		return (task == null ? "?" : task.getName())+"/"+name;
	}

	public String toString() {
		return name+" : "+type;
	}
}
