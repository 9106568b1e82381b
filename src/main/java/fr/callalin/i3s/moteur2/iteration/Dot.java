/*
 * Dot operator of an iteration strategy, read from a dot element.
 */
package fr.callalin.i3s.moteur2.iteration;

import fr.callalin.i3s.moteur2.processor.Processor;

public class Dot extends Operator {
	public Dot(Processor processor, Operator parent) {
		super("dot", processor, parent);
	}
}
