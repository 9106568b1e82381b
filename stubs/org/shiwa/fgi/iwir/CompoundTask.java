// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

// common part of the tasks holding inner tasks and links
abstract class CompoundTask extends AbstractTask {
	private final List<AbstractTask> tasks = new ArrayList<>();
	private final List<AbstractPort[]> links = new ArrayList<>();

	CompoundTask(String name) {
		super(name);
	}

	public void addTask(AbstractTask task) {
		tasks.add(task);
	}

	public void addLink(AbstractPort from, AbstractPort to) {
		links.add(new AbstractPort[] {from, to});
	}

	void printBody(StringBuilder sb, String indent) {
		for (AbstractTask task:tasks)
			task.print(sb, indent);
		for (AbstractPort[] link:links)
			sb.append(indent).append("link ").append(ref(link[0])).append(" -> ").append(ref(link[1])).append('\n');
	}

	private static String ref(AbstractPort port) {
		return port == null ? "null" : port.ref();
	}
}
