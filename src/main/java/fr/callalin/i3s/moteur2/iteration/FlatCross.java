/*
 * Flat-cross operator of an iteration strategy, read from a flat-cross element.
 */
package fr.callalin.i3s.moteur2.iteration;

import fr.callalin.i3s.moteur2.processor.Processor;

public class FlatCross extends Operator {
	public FlatCross(Processor processor, Operator parent) {
		super("flat-cross", processor, parent);
	}
}
