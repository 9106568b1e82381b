/*
 * Cross operator of an iteration strategy, read from a cross element.
 */
package fr.callalin.i3s.moteur2.iteration;

import fr.callalin.i3s.moteur2.processor.Processor;

public class Cross extends Operator {
	public Cross(Processor processor, Operator parent) {
		super("cross", processor, parent);
	}
}
