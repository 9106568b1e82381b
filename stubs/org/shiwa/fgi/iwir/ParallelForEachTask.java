// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

public class ParallelForEachTask extends CompoundTask {
	// null until the first loop element is added
	private List<LoopElement> loopElements;

	public ParallelForEachTask(String name) {
		super(name);
	}

	public void addLoopElement(LoopElement loop) {
		List<LoopElement> list = loopElements == null ? new ArrayList<>() : loopElements;
		add(list, loop);
		loopElements = list;
	}

	public List<LoopElement> getLoopElements() {
		if (loopElements == null)
			throw new NullPointerException("task "+getName()+" has no loop element");
		return loopElements;
	}

	List<LoopElement> loops() {
		return loopElements == null ? List.of() : loopElements;
	}

	String header() {
		return "parallelForEach "+getName();
	}
}
