// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public class Task extends AbstractTask {
	private final String tasktype;

	public Task(String name, String tasktype) {
		super(name);
		this.tasktype = tasktype;
	}

	String header() {
		return "task "+getName()+" "+tasktype;
	}
}
