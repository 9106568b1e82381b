// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public class Constraint {
	private final String name;
	private final String value;

	public Constraint(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String toString() {
		return name+"="+value;
	}
}
