// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

public abstract class AbstractPort {
	// the task this port was added to
	AbstractTask task;

	abstract String ref();
}
