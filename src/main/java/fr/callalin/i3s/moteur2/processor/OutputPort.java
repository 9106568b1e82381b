/*
 * Output port of a processor; the public constructor is all it adds to Port.
 */
package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.graph.Port;

public class OutputPort extends Port {
	public OutputPort(Processor processor, String name, Class type, int depth) {
		super(processor, name, type, depth);
	}
}
