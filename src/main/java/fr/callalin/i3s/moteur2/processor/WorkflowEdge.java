package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.graph.Edge;

/**
 * A data link from an output port to an input port. Sources, constants and sinks have one port
 * named after them.
 */
public class WorkflowEdge extends Edge {
	private final String destPort;

	public WorkflowEdge(Processor source, String sourcePort, Processor dest, String destPort) {
		super(source, sourcePort, dest);
		// Ports are held by name; look them up on the source and dest processors.
		this.destPort = destPort;
	}

	public String getDestPort() {
		return destPort;
	}
}
