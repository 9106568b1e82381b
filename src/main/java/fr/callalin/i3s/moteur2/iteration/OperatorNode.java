package fr.callalin.i3s.moteur2.iteration;

import java.util.ArrayList;

/**
 * A node of an iteration strategy tree: an operator, or an input port leaf.
 */
public interface OperatorNode {
	/**
	 * False for input port leaves, which have no children.
	 */
	boolean isOperator();

	ArrayList<OperatorNode> getChildren();
}
