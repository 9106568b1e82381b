/*
 * Input port of a processor that is also a leaf of its iteration strategy tree, so operators can
 * hold ports among their children.
 */
package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.iteration.OperatorNode;

import java.util.ArrayList;

/**
 * An input port, also a leaf of its processor's iteration strategy.
 */
public class InputPort extends Port implements OperatorNode {
	public InputPort(Processor processor, String name, Class type, int depth) {
		super(processor, name, type, depth);
	}

	public boolean isOperator() {
		return false;
	}

	/**
	 * A new empty list each call: a leaf has no children, and adding to this list changes nothing.
	 */
	public ArrayList<OperatorNode> getChildren() {
		return new ArrayList<OperatorNode>();
	}

	@Override
	public String toString() {
		return getProcessor().getName() + ":" + getName();
	}
}
