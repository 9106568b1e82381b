package fr.callalin.i3s.moteur2.graph;

import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WorkflowEdge;

import java.util.Vector;

/**
 * A typed port of a processor with the data links that use it. The depth is the nesting level
 * of the data the processor takes or gives through it at each invocation.
 */
public abstract class Port {
	private final Processor processor;
	private final String name;
	private final Class type;
	private final int depth;
	/**
	 * Callers add edges to this list directly, as Workflow does for each link end.
	 */
	private final Vector<WorkflowEdge> edges = new Vector<WorkflowEdge>();

	protected Port(Processor processor, String name, Class type, int depth) {
		this.processor = processor;
		this.name = name;
		this.type = type;
		this.depth = depth;
	}

	public Processor getProcessor() {
		return processor;
	}

	public String getName() {
		return name;
	}

	public Class getType() {
		return type;
	}

	public int getDepth() {
		return depth;
	}

	public Vector<WorkflowEdge> getEdges() {
		return edges;
	}

	/**
	 * Returns the same list as getEdges().
	 */
	public Vector<WorkflowEdge> getWorkflowEdges() {
		return edges;
	}
}
