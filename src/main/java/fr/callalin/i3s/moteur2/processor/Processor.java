package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.graph.Edge;
import fr.callalin.i3s.moteur2.iteration.Operator;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A workflow node with named input and output ports, an optional iteration strategy and
 * coordination links to other processors.
 */
public class Processor {
	private final String name;
	/**
	 * Ports keep declaration order; a repeated name replaces the earlier port but keeps its
	 * position.
	 */
	private final LinkedHashMap<String, InputPort> inputPorts = new LinkedHashMap<String, InputPort>();
	private final LinkedHashMap<String, OutputPort> outputPorts = new LinkedHashMap<String, OutputPort>();
	private Operator strategy;
	// Null while the processor has no coordination link, as callers expect.
	private Vector<Edge> edgesFrom;
	/**
	 * Also null until a coordination link arrives here.
	 */
	private Vector<Edge> edgesTo;

	public Processor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Collection<InputPort> getInputPorts() {
		return inputPorts.values();
	}

	public Collection<OutputPort> getOutputPorts() {
		return outputPorts.values();
	}

	public InputPort getInputPort(String name) {
		return inputPorts.get(name);
	}

	public OutputPort getOutputPort(String name) {
		return outputPorts.get(name);
	}

	public void addInputPort(InputPort port) {
		inputPorts.put(port.getName(), port);
	}

	public void addOutputPort(OutputPort port) {
		outputPorts.put(port.getName(), port);
	}

	public Operator getStrategy() {
		return strategy;
	}

	/**
	 * Replaces any earlier strategy; null means the description gave none.
	 */
	public void setStrategy(Operator strategy) {
		this.strategy = strategy;
	}

	/**
	 * Null, not empty, when there are no coordination links.
	 */
	public Vector<Edge> getEdgesFrom() {
		return edgesFrom;
	}

	public Vector<Edge> getEdgesTo() {
		return edgesTo;
	}

	/**
	 * Adds a coordination link from this processor to <tt>dest</tt>.
	 */
	public void coordinate(Processor dest) {
		Edge edge = new Edge(this, null, dest);
		// Each call adds a new edge, so a repeated link appears twice; the same edge sits in both
		// processors' vectors.
		if (edgesFrom == null)
			edgesFrom = new Vector<Edge>();
		edgesFrom.add(edge);
		if (dest.edgesTo == null)
			dest.edgesTo = new Vector<Edge>();
		dest.edgesTo.add(edge);
	}

	public boolean isInput() {
		return false;
	}

	public boolean isOutput() {
		return false;
	}

	public boolean isConstant() {
		return false;
	}
}
