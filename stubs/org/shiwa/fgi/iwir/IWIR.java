// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public class IWIR {
	private final String name;
	private AbstractTask task;

	public IWIR(String name) {
		this.name = name;
	}

	public void setTask(AbstractTask task) {
		this.task = task;
	}

	public String toString() {
		return "iwir "+name+"\n"+(task == null ? "" : task.toString());
	}
}
