package fr.callalin.i3s.moteur2.iteration;

import fr.callalin.i3s.moteur2.processor.Processor;

import java.util.ArrayList;

/**
 * An iteration strategy operator of a processor, named as in the workflow description.
 */
public abstract class Operator implements OperatorNode {
	private final String name;
	private final Processor processor;
	private final Operator parent;
	private final ArrayList<OperatorNode> children = new ArrayList<OperatorNode>();

	/**
	 * The name is the description's tag, fixed by each subclass; parent is null at the root.
	 */
	protected Operator(String name, Processor processor, Operator parent) {
		this.name = name;
		this.processor = processor;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public Processor getProcessor() {
		return processor;
	}

	/**
	 * Null at the root of the tree.
	 */
	public Operator getParent() {
		return parent;
	}

	/**
	 * The list itself is returned; Workflow fills it with port leaves and nested operators in
	 * document order.
	 */
	public ArrayList<OperatorNode> getChildren() {
		return children;
	}

	public boolean isOperator() {
		return true;
	}
}
